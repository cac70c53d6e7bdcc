package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage: the bucket is the folder {@code <firebase.stub.dir>/storage} on
 * this machine (the Java system property {@code firebase.stub.dir}). With the property unset every
 * download fails, as offline.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
