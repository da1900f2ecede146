// Stand-in for Firebase Auth's FirebaseAuthException (the Firebase SDK isn't served here): why a
// sign-in failed, e.g. ERROR_WRONG_PASSWORD or ERROR_USER_NOT_FOUND.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
