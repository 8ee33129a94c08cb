/*
 * Stands in for the Firebase Realtime Database client's DatabaseError (in-memory database in the
 * app's process, which never cancels a read, so nothing makes one).
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
