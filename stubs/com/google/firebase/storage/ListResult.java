// Stand-in for Firebase Storage's ListResult (the Firebase SDK isn't served here): the files
// (items) and folders (prefixes) directly under one reference, by name.
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> items;
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
