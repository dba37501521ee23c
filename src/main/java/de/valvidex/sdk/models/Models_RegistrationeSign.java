package de.valvidex.sdk.models;

/** Body of the request that registers the signing account of a session. */
public class Models_RegistrationeSign {
    private final String sessionId;
    private final String transactionId;

    public Models_RegistrationeSign(String sessionId, String transactionId) {
        this.sessionId = sessionId;
        this.transactionId = transactionId;
    }
}
