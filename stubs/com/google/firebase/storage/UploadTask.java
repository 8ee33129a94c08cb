/*
 * Stand-in for com.google.firebase.storage.UploadTask: an upload of the FirebaseStorage stand-in,
 * already finished when it is returned; its listeners are called on the main looper.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {

    private final TaskSnapshot snapshot;
    private final Exception error;

    UploadTask(TaskSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
    }

    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) {
            post(new Runnable() { public void run() { listener.onSuccess(snapshot); } });
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            post(new Runnable() { public void run() { listener.onFailure(error); } });
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * This is a file Uri of the local copy here, where the real snapshot gave an https
         * download URL.
         */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
