/*
 * Stands in for the Firebase Realtime Database client's ValueEventListener (in-memory database in
 * the app's process): called on the main looper with the value of a path or query.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
