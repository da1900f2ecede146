// Stand-in for Firebase Auth (the Firebase SDK isn't served here): a plain sign-in service that
// checks e-mail and password against the "accounts" list of the demo data (see
// com.google.firebase.DemoData). The signed-in user is kept in memory until signOut() or until a
// new Application starts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.DemoData;

import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Object owner;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        Object app = DemoData.application();
        if (instance == null || app != owner) {
            owner = app;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Succeeds for an account of the demo data with this e-mail and password; fails with a
     * FirebaseAuthException otherwise. An empty e-mail or password throws IllegalArgumentException.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        Object accounts = DemoData.get().get("accounts");
        if (accounts instanceof List) {
            for (Object item : (List<?>) accounts) {
                Map<?, ?> account = (Map<?, ?>) item;
                if (String.valueOf(account.get("email")).equalsIgnoreCase(email)) {
                    if (String.valueOf(account.get("password")).equals(password)) {
                        FirebaseUser user = new FirebaseUser((String) account.get("uid"), (String) account.get("email"));
                        currentUser = user;
                        source.setResult(() -> user);
                    } else {
                        source.setException(new FirebaseAuthException(
                                "The password is invalid or the user does not have a password."));
                    }
                    return source.getTask();
                }
            }
        }
        source.setException(new FirebaseAuthException(
                "There is no user record corresponding to this identifier."));
        return source.getTask();
    }
}
