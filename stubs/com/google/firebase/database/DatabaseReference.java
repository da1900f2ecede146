// Stand-in for Firebase's DatabaseReference (the Firebase SDK isn't served here): a location in
// one in-memory database; paths may hold several segments separated by "/".
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    /**
     * Takes any segment; the SDK throws a DatabaseException for paths holding '.', '#', '$', '['
     * or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Tree.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key: 8 characters of time, then 12 random ones, so later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    public String getKey() {
        return key();
    }

    /**
     * Writes at once and returns an already succeeded task; the SDK's task completes only once the
     * server accepts the write.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        StringBuilder key = new StringBuilder(new String(time));
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(lastRandom[i]));
        }
        return key.toString();
    }

    @Override
    public String toString() {
        return database + "/" + String.join("/", path);
    }
}
