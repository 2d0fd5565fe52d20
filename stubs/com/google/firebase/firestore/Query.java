/* Stand-in for Cloud Firestore's query: equality filters, one ordering and a limit. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> equalities;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> equalities,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.equalities = equalities;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(@NonNull String field, Object value) {
        List<Object[]> more = new ArrayList<>(equalities);
        more.add(new Object[]{field, value});
        return new Query(firestore, collectionPath, more, orderField, direction, limit);
    }

    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        // Replaces any earlier ordering; Firestore adds each orderBy as a further sort key.
        return new Query(firestore, collectionPath, equalities, field, direction, limit);
    }

    /**
     * Zero or less means no limit here, while Firestore throws for it.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, equalities, orderField, direction, limit);
    }

    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(listener);
        firestore.addWatch(watch);
        watch.refresh();
        return () -> firestore.removeWatch(watch);
    }

    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.documents(collectionPath)) {
            boolean matches = true;
            for (Object[] equality : equalities) {
                // A missing field counts as null here, so whereEqualTo(field, null) also matches
                // documents lacking it, unlike Firestore.
                matches &= Objects.equals(document.get((String) equality[0]), equality[1]);
            }
            if (matches && (orderField == null || document.get(orderField) != null)) {
                result.add(document);
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = (a, b) -> compare(a.get(orderField), b.get(orderField));
            result.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Mixed types throw ClassCastException here; Firestore orders them by type.
        return ((Comparable) a).compareTo(b);
    }

    /** One snapshot listener: the first snapshot holds the result as ADDED, then each change to it. */
    final class Watch {
        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> lastResult;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void refresh() {
            List<QueryDocumentSnapshot> result = run();
            List<DocumentChange> changes = new ArrayList<>();
            if (lastResult != null) {
                for (QueryDocumentSnapshot document : lastResult) {
                    if (!result.contains(document)) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, document));
                    }
                }
            }
            for (QueryDocumentSnapshot document : result) {
                if (lastResult == null || !lastResult.contains(document)) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                }
            }
            if (lastResult != null && changes.isEmpty()) {
                return;
            }
            lastResult = result;
            // Holds only the changes, without the full result Firestore's snapshot also carries.
            QuerySnapshot snapshot = new QuerySnapshot(changes);
            firestore.post(() -> {
                if (firestore.isWatching(this)) {
                    listener.onEvent(snapshot, null);
                }
            });
        }
    }
}
