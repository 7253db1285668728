/*
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), which
 * needs a Firebase project, Google Play services and a network that this build has none of.
 * Topic subscriptions are kept in this process and answered with a real, completed Task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic, even null or badly formed, is stored, where the real client rejects invalid
        // topic names.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** The topics subscribed so far in this process. */
    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
