/* Stand-in for the Realtime Database's writes that the server applies when the client disconnects. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class OnDisconnect {

    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        reference.getDatabase().keepUntilDisconnect(reference.childWrites(update));
        return Tasks.forResult(null);
    }
}
