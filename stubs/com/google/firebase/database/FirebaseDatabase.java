// Stand-in for the Firebase Realtime Database (the Firebase SDK isn't served here): one in-memory
// JSON tree per database URL, started from the demo data file (see com.google.firebase.DemoData).
// Listeners get the tree's current data and again after every write that changes what they see;
// every callback is posted to the main looper, as the SDK delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.DemoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static Object owner;

    private final String url;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String url, Object root) {
        this.url = url;
        this.root = root;
    }

    /** The default database (the one that holds users/<uid>): the demo data's "defaultDatabase". */
    public static FirebaseDatabase getInstance() {
        Object url = DemoData.get().get("defaultDatabase");
        return getInstance(url == null ? "default" : (String) url);
    }

    /**
     * Any string is taken as the URL here, even the fallback "default"; the SDK throws a
     * DatabaseException for a URL it cannot parse.
     */
    public static FirebaseDatabase getInstance(String url) {
        synchronized (INSTANCES) {
            Object app = DemoData.application();
            if (app != owner) {
                INSTANCES.clear();
                owner = app;
            }
            FirebaseDatabase db = INSTANCES.get(url);
            if (db == null) {
                Object databases = DemoData.get().get("databases");
                Object tree = databases instanceof Map ? ((Map<?, ?>) databases).get(url) : null;
                db = new FirebaseDatabase(url, Tree.fromPlain(tree));
                INSTANCES.put(url, db);
            }
            return db;
        }
    }

    /**
     * Takes any path; the SDK throws a DatabaseException for paths holding '.', '#', '$', '[' or
     * ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.segments(path));
    }

    // ---- tree access for references and queries

    synchronized void write(List<String> path, Object value) {
        Object node = Tree.fromPlain(BeanMapper.serialize(value));
        root = Tree.set(root, path, 0, node);
        for (Registration r : new ArrayList<>(registrations)) {
            r.update();
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, null);
        if (!once) {
            registrations.add(r);
        }
        r.update();
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener);
        registrations.add(r);
        r.update();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public String toString() {
        return "FirebaseDatabase(" + url + ")";
    }

    /** One listener and what it last saw. */
    private final class Registration {
        private final Query query;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private boolean delivered;
        private Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void update() {
            Object view = query.view(root);
            if (delivered && Objects.equals(view, last)) {
                return;
            }
            Object before = last;
            delivered = true;
            last = view;
            if (valueListener != null) {
                DataSnapshot snapshot = new DataSnapshot(query.key(), view);
                post(() -> valueListener.onDataChange(snapshot));
                return;
            }
            // onChildMoved is never called, as children here always stay in key order; the SDK
            // calls it when a child's sort position changes.
            Map<String, Object> old = Tree.children(before);
            Map<String, Object> now = Tree.children(view);
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                String previousKey = previous;
                if (!old.containsKey(entry.getKey())) {
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!entry.getValue().equals(old.get(entry.getKey()))) {
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = entry.getKey();
            }
        }
    }
}
