/* Stand-in for the Realtime Database's error type; the in-memory tree refuses no read. */
package com.google.firebase.database;

public class DatabaseError {
}
