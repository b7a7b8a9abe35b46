/*
 * Forwards a notification tap by taking the intent wrapped in the value_intent extra, retargeting
 * it to NotificationCommonAct and starting that activity. A missing wrapper does nothing but the
 * log call.
 */
package com.torrovex.push.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.notification.NotificationCommonAct;
import com.cmcm.util.LogUtils;

public class NotificationClickBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("NotificationClickBroadcastReceiver :: onReceive() params: context = [").append(context)
                .append("], intent = [").append(intent).append("]");
        if (intent != null) {
            // The wrapped intent is redirected to the common notification activity
            Intent value = (Intent) intent.getParcelableExtra("value_intent");
            if (value != null) {
                // setClass keeps the wrapped intent's extras and action but replaces its target
                // component.
                value.setClass(context, NotificationCommonAct.class);
                value.setFlags(335544320);
                context.startActivity(value);
            }
        }
        LogUtils.log();
    }
}
