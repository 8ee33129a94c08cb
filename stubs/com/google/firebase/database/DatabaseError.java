/*
 * Stands in for the Firebase Realtime Database client's DatabaseError (in-memory database in the
 * app's process, which never cancels a read, so nothing makes one yet).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
