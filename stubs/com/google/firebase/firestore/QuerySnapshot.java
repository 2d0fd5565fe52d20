/* Stand-in for Cloud Firestore's query snapshot: the changes since the listener's last one. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentChange> documentChanges;

    QuerySnapshot(List<DocumentChange> documentChanges) {
        this.documentChanges = documentChanges;
    }

    @NonNull
    public List<DocumentChange> getDocumentChanges() {
        return documentChanges;
    }
}
