package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Realtime Database snapshot (see FirebaseDatabase): getValue maps the node's keys
 * onto a class's fields by name, through Gson.
 */
public class DataSnapshot {
    /**
     * Keys sort as plain strings here, while the Realtime Database puts keys that parse as 32-bit
     * integers first, in numeric order.
     */
    static final Comparator<Map.Entry<String, JsonElement>> BY_KEY = Map.Entry.comparingByKey();
    private static final Gson GSON = new Gson();
    private final JsonElement value;
    private final Comparator<Map.Entry<String, JsonElement>> order;

    DataSnapshot(JsonElement value, Comparator<Map.Entry<String, JsonElement>> order) {
        this.value = value;
        this.order = order;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(value.getAsJsonObject().entrySet());
            entries.sort(order);
            for (Map.Entry<String, JsonElement> entry : entries) {
                children.add(new DataSnapshot(entry.getValue(), BY_KEY));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return GSON.fromJson(value, valueType);
    }
}
