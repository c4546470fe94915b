// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase is not available here): a location in the in-memory database, written through Gson.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The location at pathString ("a" or "a/b/c") under this one. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A new child whose key sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    /** The last part of the path, or null for the root. */
    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here with value: an object is stored as its fields (by name, as Gson
     * writes them); null removes the data.
     */
    public void setValue(@Nullable Object value) {
        Map<List<String>, JsonElement> writes = new LinkedHashMap<>();
        writes.put(path, toJson(value));
        database.write(writes);
    }

    /** Sets each value at its key, a path relative to this location, in one change. */
    public void updateChildren(@NonNull Map<String, Object> update) {
        Map<List<String>, JsonElement> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(child(entry.getKey()).path, toJson(entry.getValue()));
        }
        database.write(writes);
    }

    private static JsonElement toJson(Object value) {
        return value == null ? null : FirebaseDatabase.GSON.toJsonTree(value);
    }
}
