package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's realtime database: one JSON tree in memory. A listener hears its path's
 * value at once and after every write that touches it, on the main thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final JsonObject root = new JsonObject();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(path, listener);
    }

    synchronized void forget(ValueEventListener listener) {
        listeners.remove(listener);
    }

    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        JsonObject parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        // Firebase's setValue(null) deletes the node; here a JSON null stays in the tree, along
        // with its parents.
        parent.add(keys[keys.length - 1], new Gson().toJsonTree(value));
        // This fires even when the value is unchanged; Firebase calls a listener only when its
        // data changes.
        listeners.forEach((listener, other) -> {
            if ((path + "/").startsWith(other + "/") || (other + "/").startsWith(path + "/")) {
                deliver(other, listener);
            }
        });
    }

    private void deliver(String path, ValueEventListener listener) {
        JsonElement value = root;
        for (String key : path.split("/")) {
            value = value instanceof JsonObject ? ((JsonObject) value).get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(value == null ? null : value.deepCopy());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
