// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase is not available here): a location in the in-memory database, written through Gson.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** The location at pathString ("a" or "a/b/c") under this one. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        // Keys are not checked here, while Firebase throws DatabaseException for paths holding
        // '.', '#', '$', '[' or ']'.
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
        database.write(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
    }
}
