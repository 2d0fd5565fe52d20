/* Stand-in for Cloud Firestore's change to a query's result. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class DocumentChange {

    /**
     * Lacks Firestore's MODIFIED type; edits are never reported here.
     */
    public enum Type {
        ADDED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
