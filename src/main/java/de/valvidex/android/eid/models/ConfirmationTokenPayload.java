/*
 * Wraps one confirmation token string; it has no getter and keeps the reference it is given.
 */
package de.valvidex.android.eid.models;

public class ConfirmationTokenPayload {
    String confirmationToken;
    public ConfirmationTokenPayload(String confirmationToken) {
        this.confirmationToken = confirmationToken;
    }
}
