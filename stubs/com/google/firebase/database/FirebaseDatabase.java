/*
 * Stands in for the Firebase Realtime Database client: an in-memory database in the app's process.
 * One tree of values (String, Long, Double, Boolean and maps of them) per running Application,
 * started from the seed file in the app's assets (the data that only the server writes).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    // In ASCII order, so that push keys sort as the numbers they encode.
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;
    private static long lastPushTime, pushCount;

    private final FirebaseApp app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Listening> listenings = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        try (Reader in = new InputStreamReader(app.getApplicationContext().getAssets().open("database-seed.json"), "UTF-8")) {
            root = normalize(new Gson().fromJson(in, Map.class), 0);
        } catch (IOException e) {
            root = null; // no seed: the database starts empty
        }
    }

    /** The database of the running Application; a new Application gets a new one. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || instance.app != current) instance = new FirebaseDatabase(current);
        return instance;
    }

    /** Accepted; the data lives as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object get(String path) {
        return at(root, path);
    }

    /** Writes (null removes), then calls back every live listener whose result this changed. */
    synchronized void set(String path, Object value) {
        root = put(root, segments(path), 0, normalize(value, System.currentTimeMillis()));
        for (Listening l : listenings) {
            Object now = l.once ? null : l.query.evaluate();
            if (!l.once && !(now == null ? l.last == null : now.equals(l.last))) deliver(l, now);
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Listening l = new Listening(query, listener, once);
        listenings.add(l);
        deliver(l, query.evaluate());
    }

    synchronized void stopListening(String path, ValueEventListener listener) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening l = it.next();
            if (l.listener == listener && l.query.path.equals(path)) it.remove();
        }
    }

    /** Posts the value as it is now to the main looper; dropped if the listener is gone by then. */
    private void deliver(final Listening l, Object value) {
        l.last = value;
        final DataSnapshot snapshot = new DataSnapshot(l.query.key(), value, l.query.orderBy);
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!listenings.contains(l)) return;
                    if (l.once) listenings.remove(l);
                }
                l.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Listening {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Listening(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    /** 8 characters of time, then 12 of a counter: keys sort in the order they were made. */
    static synchronized String pushKey() {
        long time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime);
        long count = ++pushCount;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, time >>= 6) key[i] = CHARS.charAt((int) (time & 63));
        // A running count fills the last 12 characters here, where the library's push keys use
        // random characters, raised by one within the same millisecond.
        for (int i = 19; i >= 8; i--, count >>= 6) key[i] = CHARS.charAt((int) (count & 63));
        return new String(key);
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object at(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    /** Copy on write: a stored map never changes, so snapshots share them safely. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>(node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap());
        String key = segments.get(i);
        Object child = put(map.get(key), segments, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** A value as stored: whole numbers as Long, others Double; lists and objects (public fields) as maps. */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d % 1 != 0 || Math.abs(d) > 1e15 && !(value instanceof Long) ? (Object) d : (Object) ((Number) value).longValue();
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            // The local clock is used here, where the library stores the server's time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now; // ServerValue.TIMESTAMP
            for (Map.Entry<?, ?> e : in.entrySet()) map.put(String.valueOf(e.getKey()), normalize(e.getValue(), now));
        } else if (value instanceof List) {
            List<?> in = (List<?>) value;
            for (int i = 0; i < in.size(); i++) map.put(String.valueOf(i), normalize(in.get(i), now));
        } else {
            // Only public fields are written here; the library also writes what public getters
            // return.
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    map.put(f.getName(), normalize(f.get(value), now));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        map.values().removeAll(Collections.singleton(null));
        return map.isEmpty() ? null : map;
    }
}
