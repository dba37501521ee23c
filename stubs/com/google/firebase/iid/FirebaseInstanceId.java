/*
 * Stand-in for Firebase's instance-id service (outside code, not rebuilt here): there is no
 * Firebase project behind this app's runs, so no token is ever issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this installation; none without the Firebase service. */
    public String getToken() {
        return null;
    }
}
