// Stand-in for Firebase's DatabaseException (the Firebase SDK isn't served here): thrown when a
// value can't be mapped to or from the database's JSON tree.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
