package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's signed-in user (see FirebaseAuth).
 */
public class FirebaseUser {
    private final String uid, displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
