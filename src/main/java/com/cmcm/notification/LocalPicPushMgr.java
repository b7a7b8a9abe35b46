/*
 * Builds the parameters for the local picture push and for the Middle East login reminder, and
 * holds the helpers that the job service and receiver rely on. A lazily created shared instance
 * carries the three small icon URLs the reminder needs; the other helpers are static. The content
 * chosen depends on the device's ISO country code and on the local_push_count_ar counter in
 * ServiceConfigManager. getPushType picks the layout from the SDK value. cancelAlarm stops the
 * alarm whose broadcast reaches LocalPicPushReceiver.
 */
package com.cmcm.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.ServerImageUtils;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.utils.PushDefine;
import com.live.royal.R;

public class LocalPicPushMgr {
    private static LocalPicPushMgr instance;
    private String smallIcon1;
    private String smallIcon2;
    private String smallIcon3;

    /**
     * Resolves the three day icons once, which is why buildLoginNotifyParam is an instance method
     * reached through getInstance.
     */
    public LocalPicPushMgr() {
        smallIcon1 = ServerImageUtils.getImageUrl("push_small_icon_1.png");
        smallIcon2 = ServerImageUtils.getImageUrl("push_small_icon_2.png");
        smallIcon3 = ServerImageUtils.getImageUrl("push_small_icon_3.png");
    }

    /**
     * Each URL getter runs the base host through HostDefine.replaceHost and appends a fixed path;
     * getBannerUrl and getIconUrl choose among these getters by country.
     */
    private static String getDefaultPushImageUrl() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171704/content/71885ed97e61ca520aeaf9d9370de3c0.jpg";
    }

    private static String getPushImageUrlA() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171704/content/71885ed97e61ca520aeaf9d9370de3c0.jpg";
    }

    private static String getPushImageUrlB() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171704/content/71885ed97e61ca520aeaf9d9370de3c0.jpg";
    }

    private static String getPushImageUrlC() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171704/content/71885ed97e61ca520aeaf9d9370de3c0.jpg";
    }

    private static String getDefaultPushIconUrl() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171703/content/6aa6acfe06cf9503b55328f4c25dc2d1.jpg";
    }

    private static String getPushIconUrlA() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171703/content/6aa6acfe06cf9503b55328f4c25dc2d1.jpg";
    }

    private static String getPushIconUrlB() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171703/content/6aa6acfe06cf9503b55328f4c25dc2d1.jpg";
    }

    private static String getPushIconUrlC() {
        return HostDefine.replaceHost("http://static.example") + "/static/201905171703/content/6aa6acfe06cf9503b55328f4c25dc2d1.jpg";
    }


    /**
     * Creates the shared instance on the first call while holding the class lock, so concurrent
     * callers all get the same object.
     */
    public static LocalPicPushMgr getInstance() {
        synchronized (LocalPicPushMgr.class) {
            if (instance == null) {
                synchronized (LocalPicPushMgr.class) {
                    instance = new LocalPicPushMgr();
                }
            }
            return instance;
        }
    }

    /**
     * Builds the same parameters the job service would choose for this region and reports them to
     * tracking; nothing here posts a notification. A null result, such as a reminder count outside
     * 1 to 3, skips both reports.
     */
    public final void showNotification() {
        NotificationCommon.NotifyCommonParam params = null;
        if (GlobalEnv.isMiddleEastCountry(GlobalEnv.getIsoCountryCode())) {
            params = buildLoginNotifyParam();
        } else {
            params = buildDefaultNotifyParam();
        }
        if (params == null)
            return;

        String source = "";
        // Both builders set pushFrom to 5, so pform is "fcm" for every report made here.
        if (params.pushFrom == 5) {
            source = "fcm";
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_150002");
        tracer.put("kid", 0);
        tracer.put("notifyid", params.notificationId);
        tracer.put("pushtype", params.pushCategory);
        tracer.putString("beuserid", "")
                .putString("wenan", params.content)
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("f_userid", "")
                .putString("liveid2", "")
                .putString("source", "")
                .putString("pform", source)
                .report();
        NotificationCommon.reportMsgAction2("" + params.notificationId, 2, params.pushFrom, params.pushMessage, 0, "");
    }

    /**
     * Default picture notification: the collapsed icon and expanded banner are chosen by country,
     * with the same category 11, id 7000 and pushFrom 5 as the reminder.
     */
    static NotificationCommon.NotifyCommonParam buildDefaultNotifyParam() {
        NotificationCommon.NotifyCommonParam params = new NotificationCommon.NotifyCommonParam();
        params.collapseImageUrl = getIconUrl();
        params.expandImageUrl = getBannerUrl();
        params.title = BloodEyeApplication.getInstance().getString(R.string.local_pic_push_title);
        params.content = BloodEyeApplication.getInstance().getString(R.string.local_pic_push_content);
        params.pushCategory = 11;
        params.notificationId = 7000;
        params.pushFrom = 5;
        return params;
    }

    /**
     * Day reminder chosen by local_push_count_ar: 1, 2 and 3 select the matching title, text and
     * right icon, and 0 or any other value returns null, so callers show nothing. Example: a count
     * of 2 gives the day-2 strings and smallIcon2.
     */
    final NotificationCommon.NotifyCommonParam buildLoginNotifyParam() {
        NotificationCommon.NotifyCommonParam params = new NotificationCommon.NotifyCommonParam();
        int localPushCount = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("local_push_count_ar", 0);
        int titleId = 0;
        int contentId = 0;
        switch (localPushCount) {
            case 1:
                titleId = R.string.push_login_title_day_1;
                contentId = R.string.push_login_title_content_day_1;
                params.rightImageUrl = smallIcon1;
                break;
            case 2:
                titleId = R.string.push_login_title_day_2;
                contentId = R.string.push_login_title_content_day_2;
                params.rightImageUrl = smallIcon2;
                break;
            case 3:
                titleId = R.string.push_login_title_day_3;
                contentId = R.string.push_login_title_content_day_3;
                params.rightImageUrl = smallIcon3;
                break;
            default:
                return null;
        }

        params.title = BloodEyeApplication.getInstance().getString(titleId);
        params.content = BloodEyeApplication.getInstance().getString(contentId);
        params.pushCategory = 11;
        params.notificationId = 7000;
        params.pushFrom = 5;
        params.multiLines = true;
        // Copies the id, category "11", content and right icon into a PushMessage, which
        // showNotification passes on to reportMsgAction2.
        PushMessage pushMessage = new PushMessage();
        pushMessage.putField(PushDefine.MessageKey.PUSH_ID, ""+params.notificationId);
        pushMessage.putField(PushDefine.MessageKey.PUSH_TYPE, "11");
        pushMessage.putField(PushDefine.MessageKey.CONTENT, params.content);
        pushMessage.putField(PushDefine.MessageKey.RIGHT_IMG_URL, params.rightImageUrl);
        params.pushMessage = pushMessage;
        return params;
    }

    /**
     * Picks the layout from the last character of the SDK value: '0' to '7' gives 1, and any other
     * character or an empty value gives 2. Example: a value ending in '5' gives 1, while one
     * ending in '9' or 'x' gives 2.
     */
    static int getPushType() {
        String value = Commons.getSdkValue(BloodEyeApplication.getInstance());
        if (TextUtils.isEmpty(value)) {
            return 2;
        }
        char last = value.charAt(value.length() - 1);
        if (last >= '0' && last <= '7') {
            return 1;
        }
        return 2;
    }

    /**
     * Country checks run in the order Indonesia, Taiwan, Vietnam, and every other code gets the
     * default URL; getIconUrl uses the same order.
     */
    private static String getBannerUrl() {
        String iso = GlobalEnv.getIsoCountryCode();
        if (GlobalEnv.isIndonesia(iso)) {
            return getPushImageUrlA();
        } else if (GlobalEnv.isTaiwan(iso)) {
            return getPushImageUrlB();
        } else if (GlobalEnv.isVietnam(iso)) {
            return getPushImageUrlC();
        } else {
            return getDefaultPushImageUrl();
        }
    }

    private static String getIconUrl() {
        String iso = GlobalEnv.getIsoCountryCode();
        if (GlobalEnv.isIndonesia(iso)) {
            return getPushIconUrlA();
        } else if (GlobalEnv.isTaiwan(iso)) {
            return getPushIconUrlB();
        } else if (GlobalEnv.isVietnam(iso)) {
            return getPushIconUrlC();
        } else {
            return getDefaultPushIconUrl();
        }
    }

    public static boolean isLocalPicPushEnabled() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("local_pic_push", false);
    }

    /**
     * Reads login_complete_once, defaulting to false; the job service stops pushing once it is
     * true.
     */
    public static boolean hasLoggedIn() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("login_complete_once", false);
    }

    public static boolean isSpecialRegion() {
        return GlobalEnv.isMiddleEastCountry(GlobalEnv.getIsoCountryCode());
    }

    /**
     * AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so the
     * receiver class, action and request code 0 must match the ones used when scheduling. Any
     * exception is printed and swallowed.
     */
    public static void cancelAlarm() {
        try {
            Context context = BloodEyeApplication.getInstance();
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            Intent receiverIntent = new Intent(context, LocalPicPushReceiver.class);
            receiverIntent.setAction("com.cmcm.live.local_pic_push_receiver");

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
