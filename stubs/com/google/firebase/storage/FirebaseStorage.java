package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Firebase Storage: stored objects are files under a local folder, the one that the
 * system property firebase.storage.dir names or else the application's files/storage, and their
 * download URLs are file: URLs of those files.
 */
public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        String dir = System.getProperty("firebase.storage.dir");
        return new FirebaseStorage(dir != null ? new File(dir)
                : new File(ActivityThread.currentApplication().getFilesDir(), "storage"));
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(root, path));
    }

    /**
     * The stored object that a download URL of getDownloadUrl points at.
     */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(Uri.parse(url).getPath()));
    }
}
