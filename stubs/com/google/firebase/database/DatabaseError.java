package com.google.firebase.database;

/**
 * Stand-in for a Realtime Database error (see FirebaseDatabase); the in-memory tree raises none.
 */
public class DatabaseError {
}
