/*
 * Stands in for the Firebase Realtime Database client's DatabaseReference (in-memory, in the app's
 * process): a path in the tree, written at once; the returned tasks have already succeeded.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, String.join("/", FirebaseDatabase.segments(path)), null, false, null);
    }

    /** path may hold several segments, as "a/b/c". */
    public DatabaseReference child(String path) {
        // Keys are not checked here; the library throws when a path holds '.', '#', '$', '[' or
        // ']'.
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last segment of the path; null for the root. */
    public String getKey() {
        return key();
    }

    /**
     * Stores a String, number, Boolean, Map, List or object (its public fields, nulls left out);
     * null removes. ServerValue.TIMESTAMP anywhere becomes the current time in milliseconds.
     */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }
}
