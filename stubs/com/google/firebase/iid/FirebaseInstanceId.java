/*
 * Stand-in for Firebase Instance ID. The real one needs an initialised FirebaseApp, Google Play
 * services and Google's servers; this one generates the instance token itself, one per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
