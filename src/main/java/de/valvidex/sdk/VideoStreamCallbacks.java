/*
 * Callbacks a host activity implements; WaitingScreenFragment calls onPageReady when its page
 * finishes.
 */
package de.valvidex.sdk;

import de.valvidex.sdk.util.SessionHandler;

public interface VideoStreamCallbacks {
    void sendChatMessage(CharSequence message, SessionHandler sessionHandler);

    void onPageReady(int pageNo);

    void onFinished();
}
