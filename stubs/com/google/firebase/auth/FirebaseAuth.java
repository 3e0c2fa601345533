package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

/**
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here. Nobody is signed in
 * until signIn, the stand-in's own call for tests and runs, signs a user in. The state lives as
 * long as the application does.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Application app;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The stand-in's sign-in: the given user is signed in from now on.
     */
    public void signIn(String uid, String displayName) {
        currentUser = new FirebaseUser(uid, displayName);
    }
}
