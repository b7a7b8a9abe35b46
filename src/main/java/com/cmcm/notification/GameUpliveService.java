/*
 * Runs as a started, unbound foreground service while a game broadcast is live. Each start command
 * builds a notification, using a channel on Android O and later, and promotes the service to the
 * foreground with it. It then keeps the ResultReceiver passed in the "callback" extra. When the
 * service is destroyed, that receiver is sent result code 1 with no data.
 */
package com.cmcm.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

public class GameUpliveService extends Service {

    ResultReceiver callback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Calls startForeground on every start command, so the service enters the foreground as soon
     * as it is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_id = NotiShowConfig.getDeliveryMode(9);
            builder = new Notification.Builder(this, channel_id);
        } else {
            builder = new Notification.Builder(this);
        }
        String name = ApplicationDelegate.getApplication().getString(R.string.guide_follow_noti_title);
        String description = ApplicationDelegate.getApplication().getString(R.string.live_game_broadcast_started);
        builder.setContentTitle(name);
        builder.setContentText(description);
        builder.setSmallIcon(R.drawable.notification_logo);
        startForeground(1, builder.build());
        // A restart with a null intent keeps the receiver stored by an earlier start.
        if (intent != null) {
            callback = (ResultReceiver) intent.getParcelableExtra("callback");
        }
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.send(1, null);
        }
    }
}
