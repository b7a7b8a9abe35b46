// Stand-in for Firebase Instance ID (com.google.firebase.iid): no server can issue a push token here, so there is none.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token, or null while none was issued (always, here). */
    public String getToken() {
        return null;
    }
}
