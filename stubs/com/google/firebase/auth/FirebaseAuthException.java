// Stand-in for Firebase Auth's FirebaseAuthException (the Firebase SDK isn't served here): why a
// sign-in failed (wrong password, unknown user).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    FirebaseAuthException(String message) {
        super(message);
    }
}
