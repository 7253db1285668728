/*
 * Stand-in for Firebase Realtime Database's DatabaseReference at the root. A child listener gets
 * onChildAdded for each child of the root object in the data file, on the main thread, as the
 * real client delivers its first load; a file that can't be read or parsed cancels the listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DatabaseReference {
    DatabaseReference() {
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<?, ?> root;
                try (InputStream in = DatabaseReference.class.getResourceAsStream(FirebaseDatabase.DATA_FILE)) {
                    if (in == null) throw new java.io.FileNotFoundException(FirebaseDatabase.DATA_FILE);
                    // Gson reads every JSON number as a Double, whereas Firebase returns whole
                    // numbers as Long.
                    root = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
                } catch (java.io.IOException | JsonSyntaxException e) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                String previous = null;
                // Children arrive in the order of the file, not in Firebase's key order.
                for (Map.Entry<?, ?> child : root.entrySet()) {
                    listener.onChildAdded(new DataSnapshot(child.getValue()), previous);
                    previous = String.valueOf(child.getKey());
                }
            }
        });
        return listener;
    }
}
