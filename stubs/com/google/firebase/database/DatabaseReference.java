/* Stand-in for the Realtime Database's reference to one path of the tree kept by FirebaseDatabase. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(database, String.join("/", FirebaseDatabase.segments(path + "/" + pathString)));
    }

    /**
     * The returned task is already complete in this stub; the real client completes it only once
     * the server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        database.write(childWrites(update));
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    Map<String, Object> childWrites(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(path + "/" + entry.getKey(), entry.getValue());
        }
        return writes;
    }

    FirebaseDatabase getDatabase() {
        return database;
    }
}
