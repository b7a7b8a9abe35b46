/*
 * Wakes on the local-picture push broadcast and hands the work to LocalPicPushJobService, ignoring
 * any intent whose action differs.
 */
package com.cmcm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LocalPicPushReceiver extends BroadcastReceiver {
    public LocalPicPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        {
            StringBuilder sb = new StringBuilder();
            sb.append("LocalPicPushReceiver :: onReceive() params: ")
                    .append("context = [").append(context).append("], ")
                    .append("intent = [").append(intent).append("]");
        }

        if (intent == null || !TextUtils.equals("com.cmcm.live.local_pic_push_receiver", intent.getAction())) {
            return;
        }

        // Only enqueues, so the notification is decided in the job service instead of inside
        // onReceive.
        LocalPicPushJobService.enqueueLocalPicPush();
    }
}
