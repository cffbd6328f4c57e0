// Stand-in for Firebase Messaging (Google's push service can't be reached here): the token is a
// random id made once on the device and kept in this stand-in's own preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A new token is also handed to the app's messaging service, which calls onNewToken. */
    public synchronized Task<String> getToken() {
        Context context = FirebaseInitProvider.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
            context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                    .setPackage(context.getPackageName()).putExtra("token", token));
        }
        return Tasks.forResult(token);
    }
}
