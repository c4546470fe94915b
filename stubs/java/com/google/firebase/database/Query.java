// Stand-in for Firebase Realtime Database's Query (Firebase is not available here): a location of the in-memory database, in key or child order, with listeners.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    /** Keys that are 32-bit integers come first, in numeric order; other keys follow in text order. */
    static final Comparator<Map.Entry<String, JsonElement>> KEY_ORDER = new Comparator<Map.Entry<String, JsonElement>>() {
        @Override
        public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
            return compareKeys(a.getKey(), b.getKey());
        }
    };

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChildPath;

    Query(FirebaseDatabase database, List<String> path, @Nullable String orderByChildPath) {
        this.database = database;
        this.path = path;
        this.orderByChildPath = orderByChildPath;
    }

    /**
     * Children ordered by the value at path under each child: missing values first, then false,
     * true, numbers, strings and objects; equal values by key.
     */
    @NonNull
    public Query orderByChild(@NonNull String path) {
        return new Query(database, this.path, path);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** The listener gets the current data at once (on the main looper) and again after every change. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    /** The listener gets every existing child as added at once (on the main looper), then each change. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        database.unregister(listener);
    }

    Comparator<Map.Entry<String, JsonElement>> childOrder() {
        if (orderByChildPath == null) {
            return KEY_ORDER;
        }
        final List<String> childPath = FirebaseDatabase.parsePath(orderByChildPath);
        return new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int byValue = compareValues(valueAt(a.getValue(), childPath), valueAt(b.getValue(), childPath));
                return byValue != 0 ? byValue : compareKeys(a.getKey(), b.getKey());
            }
        };
    }

    private static JsonElement valueAt(JsonElement node, List<String> childPath) {
        for (String key : childPath) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(key);
        }
        return node;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (rankA == 3) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        } else if (rankA == 4) {
            return a.getAsString().compareTo(b.getAsString());
        }
        return 0;
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean() ? 2 : 1;
            }
            return primitive.isNumber() ? 3 : 4;
        }
        return 5;
    }

    private static int compareKeys(String a, String b) {
        Integer intA = asInt(a);
        Integer intB = asInt(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        } else if (intA != null) {
            return -1;
        } else if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
