/*
 * Carries one failure reason string, which the constructor sets and nothing here reads.
 */
package de.valvidex.android.eid.models;

public class FailurePayload {
    String failedReason;
    public FailurePayload(String failedReason) {
        this.failedReason = failedReason;
    }
}
