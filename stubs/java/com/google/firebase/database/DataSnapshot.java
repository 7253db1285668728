/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: one child of a location, its key and its
 * value as parsed from JSON (maps, lists, strings, numbers and booleans).
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
