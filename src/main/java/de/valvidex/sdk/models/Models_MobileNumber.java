package de.valvidex.sdk.models;

/** Body of the request that sends the ident code by SMS. */
public class Models_MobileNumber {
    private final String mobileNumber;

    public Models_MobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
