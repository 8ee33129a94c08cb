/*
 * Stand-in for com.google.firebase.storage.StorageReference: a path in the FirebaseStorage stand-in.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(root, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Writes the bytes to the file of this path; the task's snapshot gives that file's Uri. */
    public UploadTask putBytes(byte[] bytes) {
        // The file is written on the calling thread before this returns, unlike the real upload,
        // which runs in the background.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file)), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }
}
