package com.google.firebase.database;

/**
 * Stand-in for Firebase's realtime-database listener.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
