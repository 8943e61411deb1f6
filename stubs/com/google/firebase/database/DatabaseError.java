package com.google.firebase.database;

/**
 * Stand-in for Firebase's realtime-database error; the in-memory tree makes none.
 */
public class DatabaseError {
}
