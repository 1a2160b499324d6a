// Stand-in for Firebase's FirebaseInstanceId: the push token is made on this device and kept in
// its preferences until the app data is cleared.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A finished task with the token. The first call makes it and hands it to the app's messaging
     * service (onNewToken), as Firebase does with a new token.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is a random UUID made here, unlike Firebase, whose token comes from its
            // servers.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            for (ResolveInfo r : context.getPackageManager().queryIntentServices(evento, 0)) {
                context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .setClassName(context.getPackageName(), r.serviceInfo.name).putExtra("token", token));
            }
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
