package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Realtime Database location (see FirebaseDatabase). Values are turned into JSON
 * by Gson; a null value removes.
 */
public class DatabaseReference extends Query {
    private static final Gson GSON = new Gson();
    private static long lastPushTime, pushCount;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(db, childPath);
    }

    /**
     * A child with a new key; keys made later sort after earlier ones.
     */
    public synchronized DatabaseReference push() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return child(String.format("-%013d%05d", now, pushCount));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        db.set(path, GSON.toJsonTree(value));
    }

    /**
     * Writes only the given keys; the node's other children stay.
     */
    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
    }

    public void removeValue() {
        setValue(null);
    }
}
