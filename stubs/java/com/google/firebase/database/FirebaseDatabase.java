// Stand-in for Firebase Realtime Database (Firebase is not available here): one in-memory JSON tree per process; listeners are called on the main looper after each change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private long pushCount;

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    static List<String> parsePath(String path) {
        List<String> parts = new ArrayList<>();
        // Splits on slashes and drops empty parts without checking the characters, while Firebase
        // rejects a path holding '.', '#', '$', '[' or ']' with a DatabaseException.
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** 8 characters of the time, then 12 of a running count, so later keys sort after earlier ones. */
    synchronized String nextPushId() {
        char[] id = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        // The last 12 characters come from a count that starts at zero in each process, while
        // Firebase's push ids use random characters there, stepped up only within one millisecond,
        // so ids here are predictable and repeat across runs.
        long count = pushCount++;
        for (int i = 19; i >= 8; i--) {
            id[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(id);
    }

    /** A copy of the data at path, or null when there is none. */
    synchronized JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** Puts value at path (null removes the data there) and tells the listeners. */
    void write(List<String> path, JsonElement value) {
        synchronized (this) {
            put(path, value);
        }
        postDispatch();
    }

    private void put(List<String> path, JsonElement value) {
        boolean remove = value == null || value.isJsonNull()
                || (value.isJsonObject() && value.getAsJsonObject().size() == 0);
        List<JsonObject> parents = new ArrayList<>();
        JsonObject node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            JsonElement next = node.get(key);
            if (!(next instanceof JsonObject)) {
                if (remove) {
                    return;
                }
                next = new JsonObject();
                node.add(key, next);
            }
            node = (JsonObject) next;
        }
        String last = path.get(path.size() - 1);
        if (!remove) {
            node.add(last, value);
            return;
        }
        node.remove(last);
        // A location with no children holds no data, so emptied parents go too.
        for (int i = parents.size() - 1; i >= 0 && node.size() == 0; i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    void register(Query query, Object listener) {
        registrations.add(new Registration(query, listener));
        postDispatch();
    }

    void unregister(Object listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    private void postDispatch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : registrations) {
                    registration.dispatch();
                }
            }
        });
    }

    /** One listener on one query, with the data it was last told about. */
    private final class Registration {

        final Query query;
        final Object listener;
        boolean removed;
        private boolean delivered;
        private JsonElement lastValue;
        private Map<String, JsonElement> lastChildren = new LinkedHashMap<>();

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void dispatch() {
            if (removed) {
                return;
            }
            JsonElement current = read(query.path);
            if (listener instanceof ValueEventListener) {
                if (!delivered || (current == null ? lastValue != null : !current.equals(lastValue))) {
                    delivered = true;
                    lastValue = current;
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getRef(), current));
                }
                return;
            }
            dispatchChildEvents((ChildEventListener) listener, current);
        }

        /**
         * Tells removed children first, then walks the new order: a child not seen before is added,
         * one with other data is changed, one out of place is moved, each after its predecessor.
         */
        private void dispatchChildEvents(ChildEventListener childListener, JsonElement current) {
            List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
            if (current instanceof JsonObject) {
                children.addAll(((JsonObject) current).entrySet());
            }
            Collections.sort(children, Query.KEY_ORDER);
            Map<String, JsonElement> now = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> child : children) {
                now.put(child.getKey(), child.getValue());
            }
            Map<String, JsonElement> before = lastChildren;
            lastChildren = now;
            List<String> shown = new ArrayList<>(before.keySet());
            DatabaseReference ref = query.getRef();
            for (Map.Entry<String, JsonElement> old : before.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    shown.remove(old.getKey());
                    childListener.onChildRemoved(new DataSnapshot(ref.child(old.getKey()), old.getValue()));
                }
            }
            for (int i = 0; i < children.size() && !removed; i++) {
                String key = children.get(i).getKey();
                String previous = i == 0 ? null : children.get(i - 1).getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), children.get(i).getValue());
                if (!before.containsKey(key)) {
                    shown.add(i, key);
                    childListener.onChildAdded(snapshot, previous);
                    continue;
                }
                if (!before.get(key).equals(children.get(i).getValue())) {
                    childListener.onChildChanged(snapshot, previous);
                }
                if (shown.indexOf(key) != i) {
                    shown.remove(key);
                    shown.add(i, key);
                    childListener.onChildMoved(snapshot, previous);
                }
            }
        }
    }
}
