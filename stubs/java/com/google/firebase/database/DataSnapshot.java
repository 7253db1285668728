/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: one child of a location and its value as
 * parsed from JSON (maps, lists, strings, numbers and booleans).
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
