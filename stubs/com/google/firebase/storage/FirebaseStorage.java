package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage, which is not served here: files are stored in a folder on this
 * machine, firebase-storage under the system's temporary folder.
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
