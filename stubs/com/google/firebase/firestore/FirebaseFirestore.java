/*
 * Stand-in for Cloud Firestore: a small working replacement holding its collections in memory, one
 * store per process. A snapshot listener hears of each change to its query's result later, on the
 * main thread, as with the real client.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<QueryDocumentSnapshot>> collections = new HashMap<>();
    private final List<Query.Watch> watches = new ArrayList<>();
    private int documentCount = 0;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    List<QueryDocumentSnapshot> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, name -> new ArrayList<>());
    }

    QueryDocumentSnapshot addDocument(String collectionPath, Map<String, Object> data) {
        QueryDocumentSnapshot document = new QueryDocumentSnapshot("doc" + (++documentCount), new HashMap<>(data));
        documents(collectionPath).add(document);
        for (Query.Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
        return document;
    }

    void addWatch(Query.Watch watch) {
        watches.add(watch);
    }

    void removeWatch(Query.Watch watch) {
        watches.remove(watch);
    }

    boolean isWatching(Query.Watch watch) {
        return watches.contains(watch);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
