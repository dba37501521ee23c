/*
 * Holds one request_step string, which the no-argument constructor leaves null and the other
 * constructor sets.
 */
package de.valvidex.android.eid.models;

public class RequestStepPayload {
    String request_step;

    public RequestStepPayload() {

    }

    public RequestStepPayload(String request_step) {
        this.request_step = request_step;
    }
}
