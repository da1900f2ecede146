// Stand-in for Firebase's DatabaseError (the Firebase SDK isn't served here): the reason a
// listener was cancelled. The in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
