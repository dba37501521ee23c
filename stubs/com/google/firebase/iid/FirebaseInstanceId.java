/*
 * Stand-in for Firebase's instance-id service (outside code, not rebuilt here): there is no
 * Firebase project behind this app's runs; the stand-in issues this installation's push token
 * itself, once, as the service does for an app instance.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this installation. */
    public String getToken() {
        return token;
    }
}
