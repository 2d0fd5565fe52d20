/* Stand-in for Cloud Firestore's collection; add() is how another client writes a document. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, new ArrayList<>(), null, Direction.ASCENDING, 0);
    }

    public Task<DocumentReference> add(@NonNull Map<String, Object> data) {
        // Already complete here; Firestore's task completes once the server has the write.
        return Tasks.forResult(new DocumentReference(firestore.addDocument(collectionPath, data).getId()));
    }
}
