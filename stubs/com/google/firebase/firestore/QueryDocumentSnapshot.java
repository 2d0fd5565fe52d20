/* Stand-in for Cloud Firestore's document in a query's result. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike Firestore, dotted paths do not reach nested maps.
     */
    public Object get(@NonNull String field) {
        return data.get(field);
    }
}
