/*
 * Wraps one mobile number string in a field named mobile that only the constructor sets.
 */
package de.valvidex.android.eid.models;

public class MobileNumberPayload {
    String mobile;
    public MobileNumberPayload(String mobile) {
        this.mobile = mobile;
    }
}
