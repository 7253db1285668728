/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which needs a
 * Firebase project and a network. The database's content is the JSON data file
 * firebase-database.json beside this stand-in (stubs/resources), read each time a listener asks.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    static final String DATA_FILE = "/firebase-database.json";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        // Always returns the instance, even with no FirebaseApp initialized, where the real
        // getInstance throws.
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
