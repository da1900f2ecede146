// Stand-in for Firebase Storage (the Firebase SDK isn't served here): the files of a bucket URL
// live in a folder of their own under a base folder. The system property "firebase.storageDir"
// names the base folder; without it, "firebase-storage" in the app's files folder (or, with no
// app, in the Java temp folder) is used. A bucket folder that doesn't exist yet starts with the
// bucket's files of the demo data ("storage" in com.google.firebase.DemoData).
package com.google.firebase.storage;

import android.content.Context;
import android.util.Base64;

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
        File dir = new File(baseDir, bucket.replaceAll("[^A-Za-z0-9._-]", "_"));
        if (!dir.exists() && dir.mkdirs()) {
            seed();
        }
        return dir;
    }

    /** Uploads the demo files of this bucket: path -> {"data": base64, "metadata": {key: value}}. */
    private void seed() {
        Object buckets = DemoData.get().get("storage");
        Object files = buckets instanceof Map ? ((Map<?, ?>) buckets).get(bucket) : null;
        if (!(files instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) files).entrySet()) {
            Map<?, ?> file = (Map<?, ?>) entry.getValue();
            StorageMetadata.Builder metadata = new StorageMetadata.Builder();
            if (file.get("metadata") instanceof Map) {
                for (Map.Entry<?, ?> pair : ((Map<?, ?>) file.get("metadata")).entrySet()) {
                    metadata.setCustomMetadata((String) pair.getKey(), (String) pair.getValue());
                }
            }
            getReference().child((String) entry.getKey()).putBytes(Base64.decode((String) file.get("data"), Base64.DEFAULT), metadata.build());
        }
    }

}
