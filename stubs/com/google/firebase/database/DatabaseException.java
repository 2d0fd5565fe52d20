/* Stand-in for the Realtime Database's error on a value that does not fit the type asked for. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
