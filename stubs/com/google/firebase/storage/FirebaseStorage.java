package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage: files in firebase-storage under the temporary folder.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
