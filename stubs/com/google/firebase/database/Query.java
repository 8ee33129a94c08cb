/*
 * Stands in for the Firebase Realtime Database client's Query (in-memory, in the app's process):
 * the children of a path, ordered by one child's value or by key, optionally only those whose
 * child equals a value, read once or followed live with listeners called on the main looper.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final String path;
    final String orderBy;
    private final boolean filtered;
    private final Object equal;

    Query(FirebaseDatabase database, String path, String orderBy, boolean filtered, Object equal) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, filtered, equal);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public Query equalTo(double value) {
        return new Query(database, path, orderBy, true, value);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderBy, true, value);
    }

    /** Called back now and after every change of this query's result, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    /** Accepted; everything is always in memory. */
    public void keepSynced(boolean keepSynced) {
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The value at the path, or with equalTo the map of the matching children (null if none). */
    @SuppressWarnings("unchecked")
    Object evaluate() {
        Object value = database.get(path);
        if (!filtered) return value;
        Map<String, Object> out = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = FirebaseDatabase.at(e.getValue(), orderBy == null ? "" : orderBy);
                if (rank(v) < 4 && compare(v, equal) == 0) out.put(e.getKey(), e.getValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Missing first, then false, true, numbers, strings, and maps last. */
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Keys that are whole numbers first, by number; then the others as strings. */
    static int compareKeys(String a, String b) {
        boolean na = a.matches("-?\\d{1,9}"), nb = b.matches("-?\\d{1,9}");
        if (na && nb) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return na != nb ? (na ? -1 : 1) : a.compareTo(b);
    }
}
