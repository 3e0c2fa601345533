package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Realtime Database query (see FirebaseDatabase): the node at path, its children
 * ordered by key, or by one child's value and kept between startAt and endAt.
 */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy, start, end;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.deliver(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.attached.add(Map.entry(this, listener));
        db.deliver(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.attached.removeIf(entry -> entry.getValue() == listener);
    }

    DataSnapshot snapshot() {
        JsonElement node = db.root;
        for (String key : path) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        node = node == null ? null : node.deepCopy();
        if (orderBy == null || !(node instanceof JsonObject)) {
            return new DataSnapshot(node, DataSnapshot.BY_KEY);
        }
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
            String value = orderValue(child);
            if ((start == null || value != null && value.compareTo(start) >= 0)
                    && (end == null || value != null && value.compareTo(end) <= 0)) {
                kept.add(child.getKey(), child.getValue());
            }
        }
        Comparator<Map.Entry<String, JsonElement>> byChild = Comparator.comparing(this::orderValue,
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        return new DataSnapshot(kept, byChild.thenComparing(DataSnapshot.BY_KEY));
    }

    private String orderValue(Map.Entry<String, JsonElement> child) {
        JsonElement value = child.getValue().isJsonObject() ? child.getValue().getAsJsonObject().get(orderBy) : null;
        // Every primitive becomes text and compares as a string, so 10 sorts before 9. The real
        // database orders null, false, true, then numbers, then strings.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
