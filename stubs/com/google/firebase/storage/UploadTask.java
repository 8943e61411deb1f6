package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's upload: copies the file on a thread of its own, reporting on the
 * main thread. Nothing here cancels an upload.
 */
public class UploadTask {
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The upload starts at once, so a listener added after an outcome is posted never hears it,
     * whereas a Firebase task still calls late listeners.
     */
    UploadTask(File source, File target) {
        new Thread(() -> {
            target.getParentFile().mkdirs();
            long done = 0, total = source.length();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    TaskSnapshot snapshot = new TaskSnapshot(done += read, total, null);
                    main.post(() -> progressListeners.forEach(listener -> listener.onProgress(snapshot)));
                }
            } catch (IOException e) {
                // This passes the IOException itself, where Firebase passes a StorageException.
                main.post(() -> failureListeners.forEach(listener -> listener.onFailure(e)));
                return;
            }
            // The download URL is a local file Uri.
            TaskSnapshot snapshot = new TaskSnapshot(done, done, Uri.fromFile(target));
            main.post(() -> successListeners.forEach(listener -> listener.onSuccess(snapshot)));
        }).start();
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    /**
     * The listener is dropped; Firebase would register it.
     */
    public UploadTask addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    public class TaskSnapshot {
        private final long bytesTransferred, totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
