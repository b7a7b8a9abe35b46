/*
 * Runs queued local-picture push work in the background and decides which notification, if any, to
 * show. enqueueLocalPicPush queues an intent with a fixed action. onHandleWork drops any intent
 * without that action, and it stops once the login_complete_once flag is set. Middle East users
 * get the day-numbered login reminder from LocalPicPushMgr, with the alarm cancelled on login or
 * once the stored count reaches 3. Everyone else gets the default picture notification in one of
 * two layouts.
 */
package com.cmcm.notification;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FixedJobIntentService;
import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;

public class LocalPicPushJobService extends FixedJobIntentService {

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("LocalPicPushService :: onHandleIntent() params: ")
                .append("intent = [").append(intent).append("]");

        if (intent == null || !TextUtils.equals("com.cmcm.live.local_pic_push_service", intent.getAction())) {
            return;
        }

        LocalPicPushMgr mgr = LocalPicPushMgr.getInstance();

        {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("LocalPicPushMgr :: showNotification() hasLogin = ")
                    .append(LocalPicPushMgr.hasLoggedIn());
        }

        if (LocalPicPushMgr.hasLoggedIn())
            return;

        if (LocalPicPushMgr.isSpecialRegion()) {

            if (AccountManager.getInstance().isLoggedIn()) {
                LocalPicPushMgr.cancelAlarm();
                return;
            }

            // At a count of exactly 3 the alarm is cancelled but the day-3 reminder below is still
            // shown; above 3, buildLoginNotifyParam returns null and nothing is shown.
            if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("local_push_count_ar", 0) >= 3) {
                LocalPicPushMgr.cancelAlarm();
            }

            NotificationCommon.NotifyCommonParam params = mgr.buildLoginNotifyParam();
            if (params != null)
                NotificationCommon.showSimpleNotification(params);

            return;
        }

        NotificationCommon.NotifyCommonParam params = LocalPicPushMgr.buildDefaultNotifyParam();
        // getPushType only returns 1 or 2, so one of the two layouts is always shown.
        int pushType = LocalPicPushMgr.getPushType();
        if (pushType == 1) {
            NotificationCommon.showBigPicNotification(params);
        } else if (pushType == 2) {
            NotificationCommon.showBigPicTextNotification(params);
        }
    }

    public static void enqueueLocalPicPush() {
        Context context = BloodEyeApplication.getInstance();
        Intent service = new Intent();
        service.setAction("com.cmcm.live.local_pic_push_service");
        // JobIntentService expects the same job id on every enqueue for one service class, so
        // 10112 must stay fixed.
        enqueueWork(context, LocalPicPushJobService.class, 10112, service);
    }
}
