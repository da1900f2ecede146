// Stand-in for Firebase Storage (the Firebase SDK isn't served here): the files of a bucket URL
// live in a folder of their own under a base folder. The system property "firebase.storageDir"
// names the base folder; without it, "firebase-storage" in the app's files folder (or, with no
// app, in the Java temp folder) is used.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.DemoData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    public static final String PROPERTY = "firebase.storageDir";

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(url);
            if (storage == null) {
                storage = new FirebaseStorage(url);
                INSTANCES.put(url, storage);
            }
            return storage;
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The bucket's folder: its URL with every character but letters, digits, '.', '_' and '-' made '_'. */
    File bucketDir() {
        String base = System.getProperty(PROPERTY);
        File baseDir;
        if (base != null) {
            baseDir = new File(base);
        } else {
            Context app = DemoData.application();
            baseDir = new File(app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir")), "firebase-storage");
        }
        return new File(baseDir, bucket.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

}
