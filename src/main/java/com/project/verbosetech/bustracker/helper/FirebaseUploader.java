/*
 * Sends one local file to the root of Firebase Storage and forwards the upload task's events to an
 * UploadListener. Progress arrives as a whole percent, success with the download URL, failure with
 * the exception message, and cancellation with no data. The target name is fixed at construction.
 * setReplace, called before uploadImage, decides whether that exact name is overwritten or a
 * timestamped name is used instead. Because the listeners are added without an executor, the Tasks
 * library runs them on the main thread.
 */
package com.project.verbosetech.bustracker.helper;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;

/**
 * Uploads one file to Firebase Storage under the given name and reports how it goes.
 */
public class FirebaseUploader {
    private final UploadListener listener;
    private final String name;
    /**
     * Starts false, so by default each upload gets its own timestamped name.
     */
    private boolean replace;

    public FirebaseUploader(UploadListener listener, String name) {
        this.listener = listener;
        this.name = name;
    }

    // With replace off, the file goes under a fresh name beside the given one.
    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void uploadImage(Context context, File file) {
        // For example, the name "avatar" becomes "avatar_1234" when currentTimeMillis returns
        // 1234, so two uploads made at different milliseconds don't collide.
        String target = replace ? name : name + "_" + System.currentTimeMillis();
        FirebaseStorage.getInstance().getReference().child(target).putFile(Uri.fromFile(file))
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot snapshot) {
                        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes
                        // gives 51200 / 2048 = 25. The long result is then cast to an int percent.
                        listener.onUploadProgress((int) (100 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount()));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        listener.onUploadSuccess(snapshot.getDownloadUrl().toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // getMessage can return null, in which case the listener receives null.
                        listener.onUploadFail(e.getMessage());
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        listener.onUploadCancelled();
                    }
                });
    }

    public interface UploadListener {
        void onUploadSuccess(String url);

        void onUploadFail(String error);

        void onUploadProgress(int progress);

        void onUploadCancelled();
    }
}
