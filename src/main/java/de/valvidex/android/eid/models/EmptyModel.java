/*
 * Has no fields; its constructor only calls the Object constructor.
 */
package de.valvidex.android.eid.models;

public class EmptyModel {
    public EmptyModel() {
        super();
    }
}
