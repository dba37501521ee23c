package de.valvidex.sdk.models;

/** Body of the request that sends the ident code by e-mail. */
public class Models_Email {
    private final String email;

    public Models_Email(String email) {
        this.email = email;
    }
}
