/*
 * Holds one chat message's text, time, originator and sender name, all set once in the constructor
 * and only read afterwards.
 */
package de.valvidex.sdk.models;

import java.util.Date;

/** One chat message, from the user or the agent. */
public class Models_ChatMessage {
    private final String text;
    private final Date date;
    private final String originator;
    private final String name;

    public Models_ChatMessage(String text, Date date, String originator, String name) {
        this.text = text;
        this.date = date;
        this.originator = originator;
        this.name = name;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the same Date object that was passed to the constructor, so changing it changes this
     * message's time.
     */
    public Date getDate() {
        return date;
    }

    public String getOriginator() {
        return originator;
    }

    public String getName() {
        return name;
    }
}
