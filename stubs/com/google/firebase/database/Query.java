// Stand-in for Firebase's Query (the Firebase SDK isn't served here): a path in one in-memory
// database, optionally ordered by key and limited to its last n children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    /** Children are always in key order here, so this only marks the query as ordered. */
    public Query orderByKey() {
        return new Query(database, path, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What this query sees of the tree. */
    Object view(Object root) {
        Object node = Tree.get(root, path);
        if (limitToLast <= 0 || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(Tree.children(node).entrySet());
        TreeMap<String, Object> last = new TreeMap<>(Tree.KEY_ORDER);
        for (Map.Entry<String, Object> entry : children.subList(Math.max(0, children.size() - limitToLast), children.size())) {
            last.put(entry.getKey(), entry.getValue());
        }
        return last;
    }
}
