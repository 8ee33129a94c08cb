/*
 * Stands in for the Firebase Realtime Database client's DataSnapshot (in-memory database in the
 * app's process): an unchanging value of a path, its children ordered as the query orders them,
 * read as String, Long, Double, Boolean, Map or an object of public fields (mapped with Gson).
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    // A Map field (a write-only ServerValue.TIMESTAMP placeholder) meeting a stored number stays null.
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (!Map.class.isAssignableFrom(type.getRawType())) return null;
            final TypeAdapter<T> maps = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    maps.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.BEGIN_OBJECT) return maps.read(in);
                    in.skipValue();
                    return null;
                }
            };
        }
    }).create();

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** path may hold several segments, as "a/b/c". */
    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.get(segments.size() - 1), FirebaseDatabase.at(value, path), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** By the ordered child's value, then by key; by key alone without orderByChild. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object k : ((Map<?, ?>) value).keySet()) children.add(child((String) k));
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int byValue = orderBy == null ? 0 : Query.compare(a.child(orderBy).value, b.child(orderBy).value);
                return byValue != 0 ? byValue : Query.compareKeys(a.key, b.key);
            }
        });
        return children;
    }

    public Object getValue() {
        // Stored lists come back as maps keyed "0", "1" and so on; the library returns a List when
        // the keys are mostly consecutive integers.
        return copy(value);
    }

    /** Children that the class lacks are ignored; fields without a child keep their default. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == Object.class || Map.class.isAssignableFrom(type)) return (T) copy(value);
        // Gson sets fields directly, so getters, setters and a no-argument constructor are not
        // needed here; the library maps through them and throws when the class has no such
        // constructor.
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }
}
