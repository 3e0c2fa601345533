package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Firebase Storage upload (see FirebaseStorage). On the main looper it reads the
 * uri's bytes through the application's ContentResolver and writes them to the reference's file
 * in chunks, telling the progress listeners after each, then the success or failure listeners.
 */
public class UploadTask {
    private static final int CHUNK = 64 * 1024;
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(StorageReference ref, Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> upload(ref, uri));
    }

    private void upload(StorageReference ref, Uri uri) {
        byte[] bytes;
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
            ref.file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(ref.file)) {
                for (int done = 0; done < bytes.length; ) {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(new TaskSnapshot(ref, done, bytes.length));
                    }
                }
            }
        } catch (Exception e) {
            // Listeners get the raw I/O or resolver exception, not a StorageException as from the
            // real SDK.
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(e);
            }
            return;
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
            listener.onSuccess(new TaskSnapshot(ref, bytes.length, bytes.length));
        }
    }

    /**
     * Listeners added after the posted upload has run are never called, unlike a real task, which
     * calls late listeners with its result.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred, totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
