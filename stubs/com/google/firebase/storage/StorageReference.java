package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for a Firebase Storage location (see FirebaseStorage): a file.
 */
public class StorageReference {
    final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        // The stub fails with FileNotFoundException, where the real SDK fails with a
        // StorageException for an object that does not exist.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(missing());
    }

    public Task<Void> delete() {
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(missing());
    }

    private FileNotFoundException missing() {
        return new FileNotFoundException("Object does not exist at location: " + file);
    }
}
