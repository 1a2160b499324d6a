// Stand-in for Firebase's RemoteMessage: a push read from the extras of a messaging intent.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase's RemoteMessage also has getNotification, getMessageId and getSentTime, which this
 * class lacks.
 */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    /** Every extra but the sender and Firebase's own keys becomes a data entry, as text. */
    RemoteMessage(Bundle extras) {
        Bundle b = extras == null ? Bundle.EMPTY : extras;
        from = b.getString("from");
        for (String key : b.keySet()) {
            if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")
                    || key.equals("collapse_key") || key.equals("message_type")) continue;
            Object valor = b.get(key);
            data.put(key, valor == null ? null : valor.toString());
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
