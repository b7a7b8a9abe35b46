/*
 * Handles the broadcast sent when a notification is dismissed. For key types 0 and 7 it reports
 * the dismissal with the push id, push source and attached message. For any intent carrying a
 * notification id, it removes that id from the shown-notification tracker.
 */
package com.torrovex.push.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cmcm.notification.NotifiShowManager;
import com.cmcm.notification.NotificationCommon;
import com.torrovex.push.common.bean.PushMessage;

public class NotificationClearBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("NotificationClearBroadCastReceiver :: onReceive() params: context = [").append(context)
                .append("], intent = [").append(intent).append("]");
        if (intent != null) {
            // -1 marks an intent without a notification id, which skips the removal below.
            int notiKeyId = intent.getIntExtra("notification_id", -1);
            int notiKeyType = intent.getIntExtra("noti_key_type", 0);
            String str;
            int orgType;
            int pushFrom;
            int condition;
            if (notiKeyType == 0 || notiKeyType == 7) {
                str = intent.getStringExtra("gcm_key_push_id");
                orgType = 3;
                pushFrom = intent.getIntExtra("key_push_from", 1);
                condition = 0;
                // Only a PushMessage is passed on. Any other Parcelable, or a missing extra,
                // reports a null message.
                Parcelable value = intent.getParcelableExtra("key_push_message");
                PushMessage pushMessage = null;
                if (value != null) {
                    if (value instanceof PushMessage) {
                        pushMessage = (PushMessage) value;
                    }
                }
                NotificationCommon.reportMsgAction2(str, orgType, pushFrom, pushMessage, condition, "");
            }
            // Removal runs for every key type, whether or not a report was sent above.
            if (notiKeyId != -1) {
                NotifiShowManager.getInstance();
                NotifiShowManager.removeNotiId(notiKeyType, notiKeyId);
            }
        }
    }
}
