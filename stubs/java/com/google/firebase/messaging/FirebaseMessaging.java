// Stand-in for Firebase's FirebaseMessaging (topic subscriptions).
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Nothing subscribes to topics here, so there is nothing to remove; the call is logged. */
    public void unsubscribeFromTopic(String topic) {
        Log.d("FirebaseMessaging", "unsubscribe from topic " + topic);
    }
}
