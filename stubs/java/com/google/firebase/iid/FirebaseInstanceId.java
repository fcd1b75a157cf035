/*
 * Stand-in for firebase-iid's com.google.firebase.iid.FirebaseInstanceId: the served one gets its
 * token from Google Play services for a configured Firebase project, neither of which is here. This
 * one holds the token last handed to FirebaseInstanceIdService.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, or null before the push service has handed one over. */
    public String getToken() {
        return token;
    }
}
