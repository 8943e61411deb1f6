package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for a place in Firebase Storage: a file in FirebaseStorage's folder.
 */
public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), file);
    }
}
