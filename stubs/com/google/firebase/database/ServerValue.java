/*
 * Stands in for the Firebase Realtime Database client's ServerValue (in-memory, in the app's
 * process): TIMESTAMP is a placeholder that the database turns into the time of the write in ms.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
