/* Stand-in for Cloud Firestore's error type; the in-memory store refuses no query. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
