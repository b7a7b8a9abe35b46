// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service that hands each push message it is started with to onMessageReceived;
// send() is the messaging server's delivery: a message sent to this install's token reaches the app's MESSAGING_EVENT service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Delivers a data message to the install holding the token; false when no install here holds it. */
    public static boolean send(String token, Map<String, String> data) {
        android.app.Application app = FirebaseInstanceId.application();
        if (app == null || token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) {
            return false;
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getConstructor().newInstance();
                service.onMessageReceived(new RemoteMessage(extras));
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
