/*
 * Stand-in for the Firebase Realtime Database: a small working replacement holding one in-memory
 * tree per process. Writes change the tree at once; value listeners hear of every change to the
 * value at their path (at, above or below the written one) later, on the main thread, as with the
 * real client. goOffline() ends the connection, and the server then applies the onDisconnect()
 * writes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Map<String, Object>> disconnectWrites = new ArrayList<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Ends this client's connection: the server applies the writes kept by onDisconnect(). */
    public void goOffline() {
        for (Map<String, Object> writes : disconnectWrites) {
            write(writes);
        }
        disconnectWrites.clear();
    }

    void keepUntilDisconnect(Map<String, Object> writes) {
        disconnectWrites.add(writes);
    }

    /** Writes each path's value (null removes it), then tells the listeners whose value changed. */
    void write(Map<String, Object> writes) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(read(registration.path));
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> entry : writes.entrySet()) {
            root = put(root, segments(entry.getKey()), 0, normalise(entry.getValue(), now));
        }
        for (int i = 0; i < before.size(); i++) {
            Registration registration = registrations.get(i);
            Object after = read(registration.path);
            if (!Objects.equals(before.get(i), after)) {
                deliver(registration, after);
            }
        }
    }

    Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    void listen(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        registrations.add(registration);
        deliver(registration, read(path));
    }

    void stopListening(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    private void deliver(Registration registration, Object value) {
        mainHandler.post(() -> {
            if (!registrations.contains(registration)) {
                return;
            }
            if (registration.once) {
                registrations.remove(registration);
            }
            registration.listener.onDataChange(new DataSnapshot(value));
        });
    }

    /** Copies the maps along the path, so that values read before a write keep their content. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(copy.get(keys.get(index)), keys, index + 1, value);
        if (child == null || (child instanceof Map && ((Map<?, ?>) child).isEmpty())) {
            copy.remove(keys.get(index));
        } else {
            copy.put(keys.get(index), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    private static Object normalise(Object value, long now) {
        if (value == ServerValue.TIMESTAMP) {
            return now;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object child = normalise(entry.getValue(), now);
                if (child != null) {
                    copy.put(entry.getKey(), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
