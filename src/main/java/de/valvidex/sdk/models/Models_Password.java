package de.valvidex.sdk.models;

/** Body of the request that sets the password of the signing account. */
public class Models_Password {
    private final String password;
    private final String passwordConfirmation;

    public Models_Password(String password, String passwordConfirmation) {
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }
}
