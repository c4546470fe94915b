// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase is not available here): a copy of the data at a location.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final JsonElement data;

    DataSnapshot(DatabaseReference ref, @Nullable JsonElement data) {
        this.ref = ref;
        this.data = data;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    /** The data as an instance of valueType (fields matched by name), or null when nothing is here. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        // Gson fills fields directly, while Firebase also maps getters and setters and requires a
        // no-argument constructor.
        return data == null ? null : FirebaseDatabase.GSON.fromJson(data, valueType);
    }

    /** The children, in key order. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof JsonObject) {
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(((JsonObject) data).entrySet());
            Collections.sort(entries, Query.KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : entries) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
