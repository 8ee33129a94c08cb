/*
 * Stands in for the Firebase Realtime Database client's OnDisconnect (in-memory, in the app's
 * process): the value is kept for a disconnection that never comes while the process runs.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {

    Object value;

    OnDisconnect() {
    }

    public Task<Void> setValue(Object value) {
        this.value = value;
        return Tasks.forResult(null);
    }
}
