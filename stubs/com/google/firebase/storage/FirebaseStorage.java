/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage, the cloud file store that can't be had
 * here: files are kept under the app's files folder, named by their reference's path.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(app.getApplicationContext().getFilesDir(), "storage"), "");
    }
}
