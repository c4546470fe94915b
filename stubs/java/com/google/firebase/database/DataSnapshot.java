// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase is not available here): a copy of the data at a location.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final JsonElement data;
    private final Comparator<Map.Entry<String, JsonElement>> childOrder;

    DataSnapshot(DatabaseReference ref, @Nullable JsonElement data, Comparator<Map.Entry<String, JsonElement>> childOrder) {
        this.ref = ref;
        this.data = data;
        this.childOrder = childOrder;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    /** The data as an instance of valueType (fields matched by name), or null when nothing is here. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return data == null ? null : FirebaseDatabase.GSON.fromJson(data, valueType);
    }

    /** The children, in the order of the query this snapshot came from (key order otherwise). */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof JsonObject) {
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(((JsonObject) data).entrySet());
            Collections.sort(entries, childOrder);
            for (Map.Entry<String, JsonElement> entry : entries) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue(), Query.KEY_ORDER));
            }
        }
        return children;
    }
}
