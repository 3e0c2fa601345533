package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database: one in-memory JSON tree (Gson's JsonObject nodes) per
 * application. Listeners are called back on the main looper, as the real SDK calls back
 * asynchronously on the main thread; value listeners stay attached until removed and hear of
 * every change at, above or below their path.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Application app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final JsonObject root = new JsonObject();
    final List<Map.Entry<Query, ValueEventListener>> attached = new ArrayList<>();

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    void deliver(Query query, ValueEventListener listener) {
        mainHandler.post(() -> listener.onDataChange(query.snapshot()));
    }

    /**
     * Writes value at path (JsonNull removes it, and parents left empty go too), then tells the
     * listeners whose path lies on the same branch.
     */
    void set(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            root.entrySet().clear();
            if (value.isJsonObject()) {
                value.getAsJsonObject().entrySet().forEach(e -> root.add(e.getKey(), e.getValue()));
            }
        } else {
            put(root, path, 0, value);
        }
        for (Map.Entry<Query, ValueEventListener> listener : attached) {
            List<String> heard = listener.getKey().path;
            int common = Math.min(heard.size(), path.size());
            if (heard.subList(0, common).equals(path.subList(0, common))) {
                deliver(listener.getKey(), listener.getValue());
            }
        }
    }

    private static void put(JsonObject node, List<String> path, int i, JsonElement value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value.isJsonNull()) {
                node.remove(key);
            } else {
                node.add(key, value);
            }
            return;
        }
        JsonElement child = node.get(key);
        if (!(child instanceof JsonObject)) {
            if (value.isJsonNull()) {
                return;
            }
            child = new JsonObject();
            node.add(key, child);
        }
        put((JsonObject) child, path, i + 1, value);
        if (child.getAsJsonObject().size() == 0) {
            node.remove(key);
        }
    }
}
