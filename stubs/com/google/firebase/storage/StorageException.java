// Stand-in for Firebase Storage's StorageException (the Firebase SDK isn't served here): the
// failure of a storage task, e.g. a file that doesn't exist.
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message) {
        super(message);
    }

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
