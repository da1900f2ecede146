// Stand-in for Firebase's DataSnapshot (the Firebase SDK isn't served here): an unchangeable copy
// of one node of the in-memory tree, read with the SDK's bean mapping rules (see BeanMapper).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** The children in key order; none for a missing node or a leaf. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : Tree.children(node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The node as the class's value (null for a missing node). */
    public <T> T getValue(Class<T> valueType) {
        return BeanMapper.convert(Tree.toPlain(node), valueType);
    }

    Object node() {
        return node;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + Tree.toPlain(node) + " }";
    }
}
