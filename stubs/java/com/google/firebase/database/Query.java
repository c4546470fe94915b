// Stand-in for Firebase Realtime Database's Query (Firebase is not available here): a location of the in-memory database, in key order, with listeners.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;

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

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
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
