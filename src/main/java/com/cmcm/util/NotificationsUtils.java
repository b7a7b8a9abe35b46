/*
 * Posts local notifications and schedules the daily check-in reminder alarm. showNotification
 * builds and posts a notification with id 100 at once. showCheckInNotification fills a RemoteViews
 * layout, re-arms the next reminder through scheduleCheckInAlarm, and posts notification id 200
 * only after its asynchronous image loads have reported back; the image callbacks share a two-slot
 * flag array. The alarm is cancelled and armed with a PendingIntent built the same way in both
 * places (CheckInReceiver, the check-in action, request code 100), so the two must stay identical
 * for the cancel to match. isNotificationOpAllowed separately asks AppOpsManager, by reflection,
 * whether this package may post notifications.
 */
package com.cmcm.util;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cm.common.common.DimenUtils;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Env;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInCmsInfo;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.receiver.CheckInReceiver;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.torrovex.push.common.receiver.NotificationClickBroadcastReceiver;
import com.live.royal.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keeps no fields and every method is static. Apart from isNotificationOpAllowed, which takes its
 * context as an argument, the methods get their context from BloodEyeApplication or
 * ApplicationDelegate.
 */
public class NotificationsUtils {

    /**
     * Returns whether the app-ops check for posting notifications gives MODE_ALLOWED for this
     * app's uid and the package name from Env. The hidden checkOpNoThrow method and the
     * OP_POST_NOTIFICATION field are looked up by reflection, so any lookup or call failure counts
     * as not allowed. Only API levels below KitKat skip the check and report true.
     */
    public static boolean isNotificationOpAllowed(Context context){
        // AppOpsManager exists from API 19 (KitKat), so older versions have nothing to query and
        // are treated as allowed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = Env.getPackageName(context);
        int uid = appInfo.uid;
        // Stays at -1 only if the reflective call does not complete, and in that case a catch
        // block has already returned false.
        int op = -1;
        try {
            Class clazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrow = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field field = clazz.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument; the result is the
            // numeric op code handed to checkOpNoThrow.
            int value = (Integer) field.get(Integer.class);
            // checkOpNoThrow reports a denied op through the mode it returns, such as MODE_IGNORED
            // or MODE_ERRORED, rather than by throwing.
            op = (int)checkOpNoThrow.invoke(appOps, value, uid, pkg);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }

        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not allowed.
        return (op == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Posts a plain notification with the given title and content and then reports one tracer
     * event, unless the quiet period is active. The notification id and the click request code are
     * both 100, so a second call replaces the earlier notification rather than adding another.
     */
    public static void showNotification(final String title, final String content) {
        boolean isQuietPeriod = NotificationCommon.isInQuietPeriod();
        // During the quiet period nothing is shown and nothing is reported.
        if (isQuietPeriod) {
            return;
        }
        final Context context = BloodEyeApplication.getInstance();

        final RemoteViews views = NotificationCommon.createCommonRemoteViews(context, title, content);
        // 这里的logo图标 是大图标
        views.setImageViewResource(R.id.notifi_large_image, R.mipmap.ic_launcher);

        // This inner intent names no target. It travels as the value_intent extra of a broadcast
        // to NotificationClickBroadcastReceiver, carrying noti_key_type 3 and notification_id 100
        // as its own extras.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("noti_key_type", 3);
        intent.putExtra("notification_id", 100);
        Intent clickIntent = new Intent(BloodEyeApplication.getInstance(), NotificationClickBroadcastReceiver.class);
        clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        clickIntent.putExtra("value_intent", intent);
        // Request code 100 keeps this PendingIntent apart from the check-in notification's, which
        // uses 200. FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras
        // with the ones set above.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android O every notification needs a channel, so the default channel id from
        // NotificationCommon is used; the older builder takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotificationCommon.getDefaultChannelId();
            builder = new Notification.Builder(context, channelId);
        }
        else {
            builder = new Notification.Builder(context);
        }

        final Notification notification = builder
                .setContent(views)
                .setAutoCancel(true)// 设置可以清除
                .setDefaults(Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())// 发送时间
                .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                .setContentIntent(pendingIntent) // 响应点击事件
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is always 100, a repeat call updates this notification in place.
        mNotificationManager.notify(100, notification);

        // Logs status 1 under kewl_task_notification with the current user id, after the
        // notification has been handed to NotificationManager.
        BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("status", 1);
        tracer.report();
    }

    // 显示签到通知, 图片异步加载
    public static void showCheckInNotification(final CheckInInfo checkInfo) {
        // A null check-in state shows nothing and leaves the pending alarm untouched.
        if(checkInfo == null){
            return;
        }
        // In the quiet period the method returns before cancelling or re-arming, so the alarm
        // armed earlier stays in place.
        boolean isQuietPeriod = NotificationCommon.isInQuietPeriod();
        if (isQuietPeriod) {
            return;
        }
        // Today's push content supplies the title and the text. An empty title falls back to the
        // app name, and empty content falls back to CheckInUtil.getPushContent().
        final CheckInCmsInfo info = CheckInUtil.getTodayPushInfo();
        final Context context = ApplicationDelegate.getContext();
        final String title = !TextUtils.isEmpty(info.title) ? info.title : ApplicationDelegate.getContext().getString(com.cmcm.livesdk.R.string.app_name);
        final String content = TextUtils.isEmpty(info.content) ? CheckInUtil.getPushContent() : info.content;

        final RemoteViews views = NotificationCommon.createCommonRemoteViews(context, title, content);

        // This reward text is what the image loader receives as the source for the large left
        // image below.
        final String last  = CheckInUtil.getRewardText(checkInfo);

        // Both images are requested at 50dp square, converted to pixels for this device's density;
        // at density 3.0 that is 150px.
        final int dimen = DimenUtils.dpToPx(context, 50);


        // 清除之前推送
        try {
            // Cancels any alarm armed earlier by scheduleCheckInAlarm. The component, action and
            // request code 100 match that method, which is what lets AlarmManager.cancel find the
            // alarm. A failure here is printed and skipped, so the notification still goes out.
            Intent intent = new Intent(ApplicationDelegate.getContext(), CheckInReceiver.class);
            intent.setAction("com.cmcm.live.receiver.checkin");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationDelegate.getContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) ApplicationDelegate.getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 连续推送逻辑
        final CheckInCmsInfo nextInfo = CheckInUtil.getTomorrowPushInfo();
        // isTodayContinue marks the next reminder as an extra one at the default time, which is
        // scheduled for today if that time has not yet passed. An extra push is allowed only while
        // the stored two-day count is below 2. Example: with count 1, isPushNext true and a
        // morning push today, the count becomes 2, so the next call takes the else branch and
        // clears push-next.
        boolean isTodayContinue = false;
        int continueCount = CheckInPresenter.getTwoDaysPushCount();
        if (CheckInPresenter.isPushNext() && continueCount < 2) {
            // A morning push today, or (below) afternoon pushes on both days, overrides
            // nextInfo.pushTime with DEFAULT_PUSH_TIME and adds one to the count.
            if (!info.isPushInAfternoon()) {
                isTodayContinue = true;
                nextInfo.pushTime = CheckInCmsInfo.DEFAULT_PUSH_TIME;
                CheckInPresenter.setTwoDaysPushCount(CheckInPresenter.getTwoDaysPushCount() + 1);
            } else if (nextInfo.isPushInAfternoon()) {
                isTodayContinue = true;
                nextInfo.pushTime = CheckInCmsInfo.DEFAULT_PUSH_TIME;
                CheckInPresenter.setTwoDaysPushCount(CheckInPresenter.getTwoDaysPushCount() + 1);
            }
        } else {
            // Runs once the count has reached 2 or push-next is already off. Nothing in this
            // method resets the count.
            CheckInPresenter.setPushNext(false);
        }
        // Read after any override, so a continued push takes the hour and minute of the default
        // time.
        int hour = nextInfo.getPushHour();
        int minute = nextInfo.getPushMinute();
        StringBuilder sb = new StringBuilder();
        sb.append("下一次推送时间 ：").append(hour).append(":").append(minute);
        // isTomorrow is true here. Without continuation the alarm therefore lands tomorrow at
        // nextInfo's time; with continuation it lands today if that time is still ahead, otherwise
        // tomorrow.
        scheduleCheckInAlarm(hour, minute, true, isTodayContinue);

        // 这里组装 notification
        final boolean[] loaded = {false, !(info.pushType == 2 && !TextUtils.isEmpty(info.imageUrl))};// 图片加载结束, 正常加载 2 张图
        // The notification is posted once, with id 200, by whichever image callback finishes
        // last, whether loaded or failed. Slot 1 starts as finished when there is no right image.
        CommonsSDK.loadImageWithSize(last, new ImageSize(dimen, dimen), new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String s, View view, final Bitmap bitmap) {
                // The large-image slot 0 is completed by one of three paths. A decoded bitmap is
                // drawn as a circle; a null bitmap or a load failure falls back to the launcher
                // icon.
                if (bitmap != null) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Setting the flag before the check matters. If the right image has
                            // already finished, this runnable is the one that posts; otherwise it
                            // only updates views and leaves posting to the right image's runnable.
                            loaded[0] = true;
                            views.setImageViewBitmap(R.id.notifi_large_image, NotificationCommon.toCircleBitmap(bitmap));
                            if (!loaded[0] || !loaded[1]) {
                                return;
                            }
                            if (context == null || views == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("noti_key_type", 3);
                            intent.putExtra("notification_id", 200);
                            Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                            clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                            clickIntent.putExtra("value_intent", intent);
                            // Request code 200 differs from showNotification's 100, so each
                            // notification's tap delivers its own value_intent.
                            // FLAG_UPDATE_CURRENT refreshes the extras on a repeat.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = NotificationCommon.getDefaultChannelId();
                                builder = new Notification.Builder(context, channelId);
                            }
                            else {
                                builder = new Notification.Builder(context);
                            }

                            final Notification notification = builder
                                    .setContent(views)
                                    .setAutoCancel(true)// 设置可以清除
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setWhen(System.currentTimeMillis())// 发送时间
                                    .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                    .setContentIntent(pendingIntent) // 响应点击事件
                                    .build();

                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 200 replaces any earlier check-in notification instead of
                            // stacking a new one.
                            mNotificationManager.notify(200, notification);

                            BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                    putString("userid2", AccountManager.getInstance().getUserId());
                            tracer.put("status", 1);
                            tracer.report();

                            // Besides the tracer event, two check-in reports go out for each
                            // posted notification. The first report is given the check-in count
                            // plus one.
                            CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                            CheckInReport.reportPushReceive();
                        }
                    });
                } else {
                    // A null bitmap without an error still completes slot 0, with the launcher
                    // icon drawn instead, so the notification is not held back. The rest of this
                    // runnable matches the bitmap case.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            loaded[0] = true;
                            views.setImageViewResource(R.id.notifi_large_image, R.mipmap.ic_launcher);
                            if (!loaded[0] || !loaded[1]) {
                                return;
                            }
                            if (context == null || views == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("noti_key_type", 3);
                            intent.putExtra("notification_id", 200);
                            Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                            clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                            clickIntent.putExtra("value_intent", intent);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = NotificationCommon.getDefaultChannelId();
                                builder = new Notification.Builder(context, channelId);
                            }
                            else {
                                builder = new Notification.Builder(context);
                            }

                            final Notification notification = builder
                                    .setContent(views)
                                    .setAutoCancel(true)// 设置可以清除
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setWhen(System.currentTimeMillis())// 发送时间
                                    .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                    .setContentIntent(pendingIntent) // 响应点击事件
                                    .build();

                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(200, notification);

                            BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                    putString("userid2", AccountManager.getInstance().getUserId());
                            tracer.put("status", 1);
                            tracer.report();

                            CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                            CheckInReport.reportPushReceive();
                        }
                    });
                }

            }

            @Override
            public void onLoadFailed(String s, View view, FailReason reason) {
                // A failed load completes slot 0 the same way as a null bitmap, so a bad reward
                // image does not stop the notification.
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        loaded[0] = true;
                        views.setImageViewResource(R.id.notifi_large_image, R.mipmap.ic_launcher);
                        if (!loaded[0] || !loaded[1]) {
                            return;
                        }
                        if (context == null || views == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("noti_key_type", 3);
                        intent.putExtra("notification_id", 200);
                        Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                        clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                        clickIntent.putExtra("value_intent", intent);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String channelId = NotificationCommon.getDefaultChannelId();
                            builder = new Notification.Builder(context, channelId);
                        }
                        else {
                            builder = new Notification.Builder(context);
                        }

                        final Notification notification = builder
                                .setContent(views)
                                .setAutoCancel(true)// 设置可以清除
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setWhen(System.currentTimeMillis())// 发送时间
                                .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                .setContentIntent(pendingIntent) // 响应点击事件
                                .build();

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(200, notification);

                        BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                putString("userid2", AccountManager.getInstance().getUserId());
                        tracer.put("status", 1);
                        tracer.report();

                        CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                        CheckInReport.reportPushReceive();
                    }
                });
            }
        });

        // The right-hand image is loaded only for push type 2 with a non-empty URL. This is the
        // same condition that left slot 1 false above; for any other push, the large image alone
        // gates posting.
        if (info.pushType == 2 && !TextUtils.isEmpty(info.imageUrl)) {
            // Made visible before the load so that a loaded bitmap shows. The null-bitmap and
            // failure paths both hide it again with GONE.
            views.setViewVisibility(R.id.right_img, View.VISIBLE);
            CommonsSDK.loadImageWithSize(info.imageUrl, new ImageSize(dimen, dimen), new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String s, View view, final Bitmap bitmap) {
                    if (bitmap != null) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Slot 1 completes here. The bitmap is drawn with rounded corners
                                // rather than the circle used for the large image.
                                loaded[1] = true;
                                views.setImageViewBitmap(R.id.right_img, NotificationCommon.toRoundRectBitmap(bitmap));
                                if (!loaded[0] || !loaded[1]) {
                                    return;
                                }
                                if (context == null || views == null) {
                                    return;
                                }

                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("noti_key_type", 3);
                                intent.putExtra("notification_id", 200);
                                Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                                clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                                clickIntent.putExtra("value_intent", intent);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Notification.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String channelId = NotificationCommon.getDefaultChannelId();
                                    builder = new Notification.Builder(context, channelId);
                                }
                                else {
                                    builder = new Notification.Builder(context);
                                }

                                final Notification notification = builder
                                        .setContent(views)
                                        .setAutoCancel(true)// 设置可以清除
                                        .setDefaults(Notification.DEFAULT_SOUND)
                                        .setWhen(System.currentTimeMillis())// 发送时间
                                        .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                        .setContentIntent(pendingIntent) // 响应点击事件
                                        .build();

                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.notify(200, notification);

                                BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                        putString("userid2", AccountManager.getInstance().getUserId());
                                tracer.put("status", 1);
                                tracer.report();

                                CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                                CheckInReport.reportPushReceive();
                            }
                        });
                    } else {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // A null bitmap completes slot 1 and removes the right image from
                                // the layout, leaving only the large image.
                                loaded[1] = true;
                                views.setViewVisibility(R.id.right_img, View.GONE);
                                if (!loaded[0] || !loaded[1]) {
                                    return;
                                }
                                if (context == null || views == null) {
                                    return;
                                }

                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("noti_key_type", 3);
                                intent.putExtra("notification_id", 200);
                                Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                                clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                                clickIntent.putExtra("value_intent", intent);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Notification.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String channelId = NotificationCommon.getDefaultChannelId();
                                    builder = new Notification.Builder(context, channelId);
                                }
                                else {
                                    builder = new Notification.Builder(context);
                                }

                                final Notification notification = builder
                                        .setContent(views)
                                        .setAutoCancel(true)// 设置可以清除
                                        .setDefaults(Notification.DEFAULT_SOUND)
                                        .setWhen(System.currentTimeMillis())// 发送时间
                                        .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                        .setContentIntent(pendingIntent) // 响应点击事件
                                        .build();

                                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.notify(200, notification);

                                BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                        putString("userid2", AccountManager.getInstance().getUserId());
                                tracer.put("status", 1);
                                tracer.report();

                                CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                                CheckInReport.reportPushReceive();
                            }
                        });
                    }

                }

                @Override
                public void onLoadFailed(String s, View view, FailReason reason) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // A failure is handled like a null bitmap. Slot 1 completes with the
                            // right image gone, and posting proceeds if slot 0 is already done.
                            loaded[1] = true;
                            views.setViewVisibility(R.id.right_img, View.GONE);
                            if (!loaded[0] || !loaded[1]) {
                                return;
                            }
                            if (context == null || views == null) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("noti_key_type", 3);
                            intent.putExtra("notification_id", 200);
                            Intent clickIntent = new Intent(ApplicationDelegate.getContext(), NotificationClickBroadcastReceiver.class);
                            clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
                            clickIntent.putExtra("value_intent", intent);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelId = NotificationCommon.getDefaultChannelId();
                                builder = new Notification.Builder(context, channelId);
                            }
                            else {
                                builder = new Notification.Builder(context);
                            }

                            final Notification notification = builder
                                    .setContent(views)
                                    .setAutoCancel(true)// 设置可以清除
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setWhen(System.currentTimeMillis())// 发送时间
                                    .setSmallIcon(R.drawable.notification_logo)//设置小图标，在顶部系统栏上显示的小图标
                                    .setContentIntent(pendingIntent) // 响应点击事件
                                    .build();

                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.notify(200, notification);

                            BaseTracer tracer = DualTracerImpl.create("kewl_task_notification").
                                    putString("userid2", AccountManager.getInstance().getUserId());
                            tracer.put("status", 1);
                            tracer.report();

                            CheckInReport.reportTaskDetail(checkInfo.count + 1, 3, 1, 0);
                            CheckInReport.reportPushReceive();
                        }
                    });
                }
            });
        }

    }

    /**
     * Arms a one-shot CheckInReceiver broadcast at pushHour:pushMinute in the default time zone,
     * today or tomorrow. With isContinue, today is kept unless the time has passed; otherwise the
     * alarm moves to tomorrow if the time has passed or isTomorrow is true. Example with a 20:00
     * target: at 09:30, continue gives today 20:00 and non-continue with isTomorrow gives tomorrow
     * 20:00; at 21:10, both give tomorrow.
     */
    public static void scheduleCheckInAlarm(int pushHour, int pushMinute, boolean isTomorrow, boolean isContinue) {
        // The clock is read twice, a moment apart. pushTime below adds the gap between currentTime
        // and the target onto systemTime, so it can fall a few milliseconds before todayPush.
        long systemTime = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.setTimeZone(TimeZone.getDefault());

        // 设置当天推送时间
        mCalendar.set(Calendar.HOUR_OF_DAY, pushHour);
        mCalendar.set(Calendar.MINUTE, pushMinute);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        long todayPush = mCalendar.getTimeInMillis();
        if (isContinue) {
            // A current time equal to the target counts as not passed, so the alarm is set for
            // that very moment.
            if (!(currentTime > todayPush)) {
                todayPush = mCalendar.getTimeInMillis();
            } else {
                // 改成明天
                mCalendar.add(Calendar.DATE, 1);
                todayPush = mCalendar.getTimeInMillis();
            }
        } else {
            // 如果已经到过推送时间
            if (currentTime > todayPush || isTomorrow) {
                mCalendar.add(Calendar.DATE, 1);
                todayPush = mCalendar.getTimeInMillis();
            }
        }

        // 报警的时间
        long pushTime = systemTime + (todayPush - currentTime);

        try {
            Intent intent = new Intent(ApplicationDelegate.getContext(), CheckInReceiver.class);
            intent.setAction("com.cmcm.live.receiver.checkin");
            // Uses the same component, action and request code as the cancel in
            // showCheckInNotification. FLAG_CANCEL_CURRENT discards any existing matching
            // PendingIntent and creates a new one for the alarm below.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationDelegate.getContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) ApplicationDelegate.getContext().getSystemService(Context.ALARM_SERVICE);
            // RTC counts wall-clock time and does not wake the device; the broadcast is delivered
            // when the device is next awake. From API 19, set() may deliver inexactly.
            am.set(AlarmManager.RTC, pushTime, pendingIntent);
            StringBuilder sb = new StringBuilder();
            sb.append("当前推送时间：").append(pushHour).append(":").append(pushMinute)
                    .append("正确时间：").append(todayPush)
                    .append("定时：").append(pushTime);
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the caller gets no signal of it.
            e.printStackTrace();
        }
    }

}
