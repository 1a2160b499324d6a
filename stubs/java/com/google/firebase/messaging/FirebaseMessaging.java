// Stand-in for Firebase's FirebaseMessaging (topic subscriptions).
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topicos = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Keeps the topic among this device's subscriptions; the call is logged. */
    public void subscribeToTopic(String topic) {
        // Firebase returns a Task and subscribes on its servers.
        topicos.add(topic);
        Log.d("FirebaseMessaging", "subscribe to topic " + topic);
    }

    /** Removes the topic from this device's subscriptions; the call is logged. */
    public void unsubscribeFromTopic(String topic) {
        topicos.remove(topic);
        Log.d("FirebaseMessaging", "unsubscribe from topic " + topic);
    }
}
