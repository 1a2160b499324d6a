// Stand-in for Firebase's FirebaseMessagingService: a push arrives as a start with the
// MESSAGING_EVENT intent, a new token as a start with the NEW_TOKEN intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Firebase's service also has onDeletedMessages, onMessageSent and onSendError, which this class
 * lacks.
 */
public class FirebaseMessagingService extends Service {

    /** Pushes are handled one at a time off the main thread, as the real service does. */
    private static final ExecutorService FILA = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FILA.execute(() -> {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
