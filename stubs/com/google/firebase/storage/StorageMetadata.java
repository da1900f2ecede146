// Stand-in for Firebase Storage's StorageMetadata (the Firebase SDK isn't served here): the
// custom metadata (string pairs) kept with a stored file.
package com.google.firebase.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class StorageMetadata {
    final Map<String, String> customMetadata;

    StorageMetadata(Map<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private final Map<String, String> customMetadata = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(new LinkedHashMap<>(customMetadata));
        }
    }
}
