/*
 * Builds and posts Android status-bar notifications for pushed messages, picture pushes and
 * private letters, and reports each outcome to tracers. showPushNotification turns a push payload
 * map into a NotifyCommonParam, and getNotifyStyle picks one of four layouts. The built
 * Notification goes to loadImagesAndNotify, which loads the images that layout needs. When an
 * ImageLoadStatus reports all of them ready, postNotifyTask notifies on a background thread.
 * Letters go through buildNotifyContent and notifyAndTrack instead. Every posting path shares the
 * lazily fetched static notificationManager, checks isInQuietPeriod before notify, and uses the
 * notification id as its PendingIntent request code.
 */
package com.cmcm.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cm.common.common.DimenUtils;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.Env;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.UriUtils;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.ShineUIHelper;
import com.torrovex.push.PushHelper;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.receiver.NotificationClearBroadCastReceiver;
import com.torrovex.push.common.receiver.NotificationClickBroadcastReceiver;
import com.torrovex.push.common.utils.PushDefine;
import com.torrovex.push.common.utils.PushLog;
import com.torrovex.push.fcmpush.report.FcmPushReport;
import com.live.royal.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import com.cmcm.live.utils.CommonsSDK;

/**
 * Static-only helper with no instance state; everything it keeps lives in static fields shared by
 * every caller and thread.
 */
public class NotificationCommon {

    /**
     * Shared NotificationManager cache, filled lazily by whichever posting path first finds it
     * null; every notify call in this class goes through it.
     */
    public static NotificationManager notificationManager;

    public static String notiCashEnoughKey = "noti_cash_enough";
    private static String localKeyTitle = "local_key_title";
    private static String localKeyContent = "local_key_content";
    private static String localKeyLogo = "local_key_logo";


    /**
     * Intent extra keys for letter notifications; showLetterNotification writes them into the
     * inner intent that the click broadcast carries under value_intent, so any reader of that
     * intent has to use the same strings.
     */
    public static String letterKeyType = "letter_key_type";
    public static String letterKeyUid = "letter_key_uid";
    public static String letterKeyUserInfo = "letter_key_userinfo";
    public static String letterKeyUserMsgCloudValue = "letter_key_user_msg_cloud_value";
    public static String letterKeyEnforceTargetPage = "letter_key_enforce_target_page";
    public static String letterKeyExtraVid = "letter_key_extra_vid";
    public static String letterKeyExtraLetter = "letter_key_extra_letter";

    /**
     * Extra keys for the letter title, content and avatar URL, also written into that inner intent
     * by showLetterNotification.
     */
    private static String letterKeyTitle = "letter_key_title";
    private static String letterKeyContent = "letter_key_content";
    private static String letterKeyImgUrl = "letter_key_imgurl";



    /**
     * Quiet window after an upgrade, in seconds: 5 * 60 = 300. isInQuietPeriod adds it to an
     * upgrade time that is also in seconds, so both must stay in the same unit.
     */
    public static int quietSeconds = 5 * 60;
    public static int defaultLevel = 1;
    /**
     * Readiness flags, one per image slot. Each image callback in loadImagesAndNotify sets its own
     * flag and then asks isReadyFor, and the callback that completes the set for the current style
     * posts the notification. A new instance is made for every call, so flags never carry over
     * between notifications.
     */
    public static class ImageLoadStatus {
        public boolean smallImageReady;
        public boolean largeImageReady;
        public boolean rightImageReady;
        public boolean bigImageReady;
        public boolean expandImageReady;
        public boolean collapseImageReady;
        /**
         * Chooses the required flags from the same getNotifyStyle result that picked the layout.
         * Example: with largeImageUrl set the style is 3, so posting waits for the large, small,
         * right and big images, while expandImageReady and collapseImageReady are ignored. Any
         * other style value returns false, so nothing posts.
         */
        public boolean isReadyFor(NotifyCommonParam param) {
            int style = getNotifyStyle(param);
            switch (style) {
                case 3: // 大图片样式
                    return (largeImageReady && smallImageReady && rightImageReady && bigImageReady);
                case 2: // 折叠样式
                    // Style 2 needs only the two disk images, because loadImagesAndNotify returns
                    // before it starts the small, large or right image loads for this style.
                    return (collapseImageReady && expandImageReady);
                case 1: // 折行文字样式
                case 0: // 默认样式
                    // Styles 1 and 0 share the three avatar-row images and never wait for a big
                    // picture.
                    return largeImageReady && smallImageReady && rightImageReady;
                default:
                    return false;
            }

        }
    }

    /**
     * Returns true while fewer than quietSeconds have passed since the recorded upgrade time, and
     * always false in debug builds. The clock is divided by 1000 to match the upgrade time in
     * seconds. Example: upgrade at 1,000,000 s and now 1,000,200 s gives 1,000,300 > 1,000,200, so
     * posting is suppressed for another 100 seconds.
     */
    public static boolean isInQuietPeriod() {
        if(CommonConflict.isDebug) return false;
        StringBuilder logBuilder = new StringBuilder(256);
        logBuilder.append("createNotify ")
                .append(" BloodEyeApplication.getInstance().getUpgradeTime() = ")
                .append(BloodEyeApplication.getInstance().getUpgradeTime()).append(" System.currentTimeMillis() = ")
                .append(System.currentTimeMillis());
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        return BloodEyeApplication.getInstance().getUpgradeTime() + quietSeconds > currentTimeSeconds;
    }

    /**
     * Builds the layout used by letter notifications. Null or empty texts become empty, the small
     * image gets the round launcher icon and the time slot gets currentTimeText. Returns null
     * without a context. showLetterNotification later overrides the small and large images per
     * notification type.
     */
    public static RemoteViews createCommonRemoteViews(Context ctx, String title, String content) {
        if(ctx == null){
             return null;
        }
        if (TextUtils.isEmpty(title)){
            title = "";
        }
        if (TextUtils.isEmpty(content)){
            content = "";
        }

        RemoteViews remoteViews = new RemoteViews(Env.getPackageName(ctx), R.layout.my_notifcation);
        // The large image slot is made visible here; showLetterNotification fills it with a
        // type-specific icon or avatar.
        remoteViews.setViewVisibility(R.id.notifi_large_image, View.VISIBLE);


        remoteViews.setImageViewBitmap(R.id.notifi_small_image, loadCircleBitmap(ctx, R.mipmap.ic_launcher));
        remoteViews.setTextViewText(R.id.notifi_title, title);
        remoteViews.setTextViewText(R.id.notifi_content, content);
        remoteViews.setTextViewText(R.id.notifi_time, currentTimeText(ctx));
        return remoteViews;
    }

    /**
     * Registers one channel with high importance. It needs API 26, so callers must gate it on the
     * SDK level as createNotificationChannels does.
     */
    @TargetApi(26)
    private static void createChannel(String id, String name, Context ctx) {
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(mChannel);
    }

    /**
     * Creates the three channels with ids broadcast, event and direct, each named from a string
     * resource. It does nothing below Android O. showPushNotification reads the importance of the
     * channel NotiShowConfig.getDeliveryMode returns, so that id has to be one created here.
     */
    public static void createNotificationChannels(Context ctx){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = ctx.getResources().getString(R.string.noti_channel_broadcast);
            createChannel(("broadcast"), name, ctx);

            name = ctx.getResources().getString(R.string.noti_channel_event);
            createChannel(("event"), name, ctx);

            name = ctx.getResources().getString(R.string.noti_channelL_direct);
            createChannel(("direct"), name, ctx);
        }
    }

    /**
     * Entry point for a received push. The quiet-period and context checks run first. Then the
     * payload is parsed and a notification id is taken from NotifiShowManager, and the target page
     * decides which extras go into the inner intent. Each failure reports action 6 with its own
     * error code (9 quiet, 10 no context, 11 no page, 12 to 15 bad page extras, 26 channel
     * blocked) and returns without showing anything; success ends in postNotifyAndReport.
     */
    public static void showPushNotification(Context ctx, Map<String, Object> map, PushMessage pushMessage){
        if (isInQuietPeriod()) {
            String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
            reportMsgAction2(pushId, 6, pushMessage.source, pushMessage, 9, "刚升级五分钟内不允许弹通知");
            return;
        }
        if (ctx == null) {
            String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
            reportMsgAction2(pushId, 6, pushMessage.source, pushMessage, 10, "还未初始化");
            return;
        }
        // notiType is 0 for an ordinary push and 7 when the target page is 20; reportClickedIntent
        // later tracks clicks only for these two types.
        int notiType = 0;
        if (20 == parseIntOrDefault(map.get("gcm_key_to_page"))) {
            notiType = 7;
        }
        // The parsed param carries everything the later steps read: texts, image URLs, target
        // page, source and the attached PushMessage.
        NotifyCommonParam params = initNotifyCommonParam(map);
        NotifiShowManager.NotiCommInfo commInfo = null;
        // getNotiInfo supplies the id used for notify and for both PendingIntent request codes,
        // plus a uid that becomes channelId; postNotifyMainTask hands both back through
        // addNotiInfo after posting.
        commInfo = NotifiShowManager.getInstance().getNotiInfo(notiType, params.uid, "");
        params.notificationId = commInfo.notificationId;
        params.channelId = commInfo.uid;

        PushLog.getInstance();
        PushLog.log("getNotiId notificationId = " + params.notificationId
                + " uid = " + params.uid);
        // parseIntOrDefault yields -1 when gcm_key_to_page is missing, empty or not a number, so
        // such payloads stop here with code 11.
        if (-1 == params.toPage ) {
            String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
            reportMsgAction2(pushId, 6, pushMessage.source, pushMessage, 11, "跳转页为-1");
            return;
        }

        // Inner intent that the click receiver gets wrapped under value_intent.
        // reportClickedIntent reads these same keys, so renaming any of them breaks click
        // tracking.
        Intent intent = new Intent();
        intent.putExtra("noti_key_type", notiType);
        intent.putExtra("gcm_key_to_page", params.toPage);
        intent.putExtra("gcm_key_push_category", params.pushCategory);
        intent.putExtra("gcm_key_push_id", params.pushId);
        intent.putExtra("notification_id", params.notificationId);
        intent.putExtra("gcm_key_content", params.content);
        intent.putExtra("key_push_from", params.pushFrom);
        intent.putExtra("key_push_message", params.pushMessage);
        // Stored as 1 or 0 so the click report can send whether the app's top activity had state 2
        // when the push arrived.
        intent.putExtra("key_forground",
                isProcessForeground(BloodEyeApplication.getInstance().getTopActivity()) ? 1 : 0);

        boolean isSuc = false;
        // Only pages 1, 2, 3, 4, 20, 23 and 100 need extra fields; any other page continues with
        // just the common extras.
        switch(params.toPage){
            case 2:
            case 3:
            case 20:
            case 100:
                // Video-type pages need both gcm_key_vid and gcm_key_uid. Page 20 also needs
                // gcm_key_feed_id, which then replaces vid, so addNotiInfo stores the feed id.
                // Example: page 20 with vid and uid but no feed id leaves isSuc false and reports
                // code 12.
                params.isVideoPush = true;
                params.vid = stringOrNull(map.get("gcm_key_vid"));
                // 用户uid
                params.uid = stringOrNull(map.get("gcm_key_uid"));
                // imageUrl is filled only for pages 2, 3, 4, 20 and 100. On every other page it
                // stays null, and loadImagesAndNotify puts the round launcher icon in the large
                // image slot.
                params.imageUrl = stringOrNull(map.get("gcm_key_image_url"));
                if (!TextUtils.isEmpty(params.vid) && !TextUtils.isEmpty(params.uid)) {
                    intent.putExtra("gcm_key_vid", params.vid);
                    intent.putExtra("gcm_key_uid", params.uid);
                    if (params.toPage == 20) {
                        String feedId = stringOrNull(map.get("gcm_key_feed_id"));
                        if(!TextUtils.isEmpty(feedId)){
                            isSuc = true;
                            intent.putExtra("gcm_key_feed_id", feedId);
                            params.vid = feedId;
                        }
                    } else {
                        isSuc = true;
                    }
                }
                if(!isSuc){
                    String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                    reportMsgAction2(pushId, 6, pushMessage.source, pushMessage,
                            12, "解析跳转video页参数失败");
                    return;
                }
                break;
            // Streamer page: only gcm_key_uid is required; a missing uid reports code 13.
            case 4:
                params.isVideoPush = true;
                params.uid = stringOrNull(map.get("gcm_key_uid"));
                params.imageUrl = stringOrNull(map.get("gcm_key_image_url"));
                if (!TextUtils.isEmpty(params.uid)) {
                    intent.putExtra("gcm_key_uid", params.uid);
                    isSuc = true;
                }
                if(!isSuc){
                    String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                    reportMsgAction2(pushId, 6, pushMessage.source, pushMessage,
                            13, "解析跳转播主页参数失败");
                    return;
                }
                break;
            // Activity page: the URL is also kept in params.url, because postNotifyMainTask
            // reports it as the landing page when toPage is 1. A missing URL reports code 14.
            case 1:
                params.isVideoPush = false;
                String url = stringOrNull(map.get("gcm_key_url"));
                if(!TextUtils.isEmpty(url)){
                    isSuc = true;
                    intent.putExtra("gcm_key_url", url);
                    params.url = url;
                }
                if(!isSuc){
                    String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                    reportMsgAction2(pushId, 6, pushMessage.source, pushMessage,
                            14, "解析跳转活动页参数失败");
                    return;
                }
                break;
            // Topic page needs both id and name. This case does not use isSuc; it returns directly
            // with code 15 when either value is empty.
            case 23:
                String topicId = stringOrNull(map.get("gcm_key_topic_id"));
                String topicName = stringOrNull(map.get("gcm_key_topic_name"));

                if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(topicName)) {
                    String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                    reportMsgAction2(pushId, 6, pushMessage.source, pushMessage,
                            15, "解析跳转话题页参数失败");
                    return;
                }
                intent.putExtra("gcm_key_topic_id", topicId);
                intent.putExtra("gcm_key_topic_name", topicName);
                break;
            default:
                break;
        }

        if (ctx == null) {
            String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
            reportMsgAction2(pushId, 6, pushMessage.source, pushMessage, 10, "还未初始化");
            return;
        }

        // A tap never opens an activity directly: it goes as a broadcast to
        // NotificationClickBroadcastReceiver with the inner intent under value_intent.
        Intent clickIntent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClickBroadcastReceiver.class);
        clickIntent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        clickIntent.putExtra("value_intent", intent);
        // The request code is the notification id, so each notification id has its own
        // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras when the same id is used for a
        // later push.
        PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, params.notificationId,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        // From Android O the builder needs a channel. If the user set that channel's importance to
        // none, the push is reported with code 26 and dropped before any image is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotiShowConfig.getDeliveryMode(notiType);
            builder = new NotificationCompat.Builder(ctx, channelId);
            // Lazy fill of the shared manager, needed here because the channel lookup comes before
            // any notify.
            if (null == notificationManager) {
                notificationManager = (NotificationManager) BloodEyeApplication.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager.getNotificationChannel(channelId).getImportance()
                    == NotificationManager.IMPORTANCE_NONE) {
                String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                reportMsgAction2(pushId, 6, pushMessage.source, pushMessage, 26, "用户在系统内关闭了通知功能");
                return;
            }
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }
        // Settings shared by every push style: auto-cancel on tap, default sound, max priority and
        // the current time as the timestamp.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.notification_logo);

        // The delete intent carries the same id, push id, type, source and message as the click
        // path. It uses the same request code but targets a different receiver class, so it does
        // not replace the click PendingIntent.
        Intent deleteIntent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClearBroadCastReceiver.class);
        deleteIntent.setAction("com.cmcm.notification.NotificationClearBroadCastReceiverAction");
        deleteIntent.putExtra("notification_id", params.notificationId);
        deleteIntent.putExtra("gcm_key_push_id", params.pushId);
        deleteIntent.putExtra("noti_key_type", notiType);
        deleteIntent.putExtra("key_push_from", params.pushFrom);
        deleteIntent.putExtra("key_push_message", params.pushMessage);
        builder.setDeleteIntent(PendingIntent.getBroadcast(ctx, params.notificationId,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        postNotifyAndReport(ctx, builder, params, notiType, pushMessage);
    }

    @NonNull
    public static String getDefaultChannelId() {
        // Returns the channel id that NotiShowConfig maps to type 3.
        return NotiShowConfig.getDeliveryMode(3);
    }

    /**
     * Normalises map values: null and values whose toString is empty both become null, anything
     * else becomes its toString. Example: Integer 5 becomes the string 5, and an empty string
     * becomes null.
     */
    private static String stringOrNull(Object value) {
        return value != null && !TextUtils.isEmpty(value.toString()) ? value.toString() : null;
    }

    /**
     * Parses the value's toString as a decimal int and returns -1 for null, empty or unparsable
     * input. Integer.parseInt does not trim, so a value with a leading space such as " 5" also
     * gives -1. showPushNotification relies on -1 meaning the target page is missing.
     */
    public static int parseIntOrDefault(Object value) {
        if (null != value && !TextUtils.isEmpty(value.toString())) {
            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Copies the push payload map into a fresh NotifyCommonParam. notificationId, channelId and
     * the page-specific fields are left for showPushNotification to fill. Missing keys become null
     * strings and -1 for numeric keys, and multiLines is true only when its value parses to
     * exactly 1.
     */
    private static NotifyCommonParam initNotifyCommonParam(Map<String, Object> params) {
        NotifyCommonParam param = new NotifyCommonParam();
        param.isVideoPush = false;

        param.title = stringOrNull(params.get("gcm_key_title"));
        param.content = stringOrNull(params.get("gcm_key_content"));
        String pushCategory = stringOrNull(params.get("gcm_key_push_category"));
        // parseType turns the category string into the int stored in pushCategory; category 1 gets
        // its content rewritten below.
        param.pushCategory = PushDefine.MessagePushType.parseType(pushCategory);

        StringBuilder builder = new StringBuilder(256);
        builder.append("NotificationCommon :: initNotifyCommonParam() params: pushCategory = [")
                .append(pushCategory).append("]");
        // For category 1 with a logged-in account, the content becomes the gcm_pre_content string
        // formatted with the account nickname, a space, then the original content. A null content
        // turns into the letters null after the space, because string concatenation prints null
        // that way.
        if(1 == param.pushCategory) {
            if (AccountManager.getInstance().isLoggedIn()) {
                param.content = BloodEyeApplication.getInstance().getString(
                        R.string.gcm_pre_content, AccountManager.getInstance().getCurrentAccount().nickname) + " " + param.content;
            }
        }

        param.uid = stringOrNull(params.get("gcm_key_uid"));
        param.toPage = parseIntOrDefault(params.get("gcm_key_to_page"));
        param.pushId = stringOrNull(params.get("gcm_key_push_id"));
        param.largeImageUrl = stringOrNull(params.get("gcm_key_large_img_url"));
        param.rightImageUrl = stringOrNull(params.get("gcm_key_right_img_url"));
        param.leftSmallIconUrl = stringOrNull(params.get("gcm_key_left_small_icon_url"));
        param.expandImageUrl = stringOrNull(params.get("gcm_key_large_img_expanded_url"));
        param.collapseImageUrl = stringOrNull(params.get("gcm_key_large_img_collapse_url"));
        param.multiLines = parseIntOrDefault(params.get("gcm_key_mult_lines")) == 1;
        // pushFrom is -1 when the key is missing, which is neither 5 nor any value the reports
        // treat specially.
        param.pushFrom = parseIntOrDefault(params.get("key_push_from"));

        Object pushMessage = params.get("key_push_message");
        // The PushMessage is taken only when the value really is one; otherwise param.pushMessage
        // stays null.
        if (null != pushMessage && pushMessage instanceof PushMessage) {
            param.pushMessage = (PushMessage) pushMessage;
        }
        return param;
    }

    /**
     * Picks the layout by priority: a large image URL wins (3), then a pair of expand and collapse
     * URLs (2, both needed), then the multi-line flag (1), else plain (0). Example: largeImageUrl
     * and expandImageUrl both set gives 3, and the expand URL is not used.
     */
    private static int getNotifyStyle(NotifyCommonParam param) {
        if (!TextUtils.isEmpty(param.largeImageUrl)) {
            return 3; // 大图片显示样式
        } else if (!TextUtils.isEmpty(param.expandImageUrl)
                && !TextUtils.isEmpty(param.collapseImageUrl)) {
            return 2; //折叠样式
        } else if (param.multiLines) {
            return 1; // 多行折行样式
        } else {
            return 0;
        }

    }

    /**
     * Builds the RemoteViews for the chosen style and passes them to loadImagesAndNotify, which
     * posts only once its images are ready. Texts are written here before any image arrives, so
     * later callbacks only change image slots and visibility.
     */
    private static void postNotifyAndReport(Context ctx, NotificationCompat.Builder builder, NotifyCommonParam params,
                                           int notiType, PushMessage pushMessage) {
        int notifyStyle = getNotifyStyle(params);
        switch (notifyStyle) {
            case 3: { // 大图片显示样式
                if (null == ctx) {
                    return;
                }
                String bigTitle = "";
                String bigContent = "";
                if (!TextUtils.isEmpty(params.title)) {
                    bigTitle = params.title;
                }
                if (!TextUtils.isEmpty(params.content)) {
                    bigContent = params.content;
                }
                String currentTimeStr = currentTimeText(ctx);
                // The views are assigned to the built Notification's public fields, so the image
                // callbacks later change the same RemoteViews objects this notification holds.
                Notification bigNotification = builder.build();
                RemoteViews defaultView = new RemoteViews(Env.getPackageName(ctx), R.layout.notification_style_default);
                bigNotification.contentView = defaultView;
                defaultView.setTextViewText(R.id.time, currentTimeStr);
                defaultView.setTextViewText(R.id.title, bigTitle);
                defaultView.setTextViewText(R.id.content, bigContent);
                RemoteViews largeContentView = new RemoteViews(Env.getPackageName(ctx),
                        R.layout.notification_style_large_content);
                bigNotification.bigContentView = largeContentView;
                largeContentView.setTextViewText(R.id.time, currentTimeStr);
                largeContentView.setTextViewText(R.id.title, bigTitle);
                largeContentView.setTextViewText(R.id.content, bigContent);
                // largeContentView is passed as the main view, so the big picture lands in its
                // image_expand slot; defaultView goes in as the collapse view and receives only
                // the avatar images.
                loadImagesAndNotify(ctx, bigNotification, largeContentView, defaultView, params, notiType);
                break;
            }
            case 2: // 折叠样式
                if (null == ctx) {
                    return;
                }
                Notification notification = builder.build();
                // Collapse and expand layouts get no text here; their pictures come from disk
                // files through loadDiskFile.
                RemoteViews collapseView = new RemoteViews(Env.getPackageName(ctx), R.layout.notification_style_large_collapse);
                notification.contentView = collapseView;
                RemoteViews expandView = new RemoteViews(Env.getPackageName(ctx), R.layout.notification_style_large_expand);
                notification.bigContentView = expandView;
                loadImagesAndNotify(ctx, notification, expandView, collapseView, params, notiType);
                break;
            case 1: // 多行文字样式
                // Multi-line style builds its own two views in showFoldLineNotification, which
                // then calls loadImagesAndNotify itself.
                showFoldLineNotification(ctx, builder, params, notiType);
                break;
            case 0: // 默认样式
                if (null == ctx) {
                    return;
                }
                String oriTitle = "";
                String oriContent = "";
                if (!TextUtils.isEmpty(params.title)) {
                    oriTitle = params.title;
                }
                if (!TextUtils.isEmpty(params.content)) {
                    oriContent = params.content;
                }
                RemoteViews remoteViews = new RemoteViews(Env.getPackageName(ctx), R.layout.notification_style_default);
                remoteViews.setTextViewText(R.id.title,oriTitle);
                remoteViews.setTextViewText(R.id.content, oriContent);
                remoteViews.setTextViewText(R.id.time, currentTimeText(ctx));
                // Plain style sets the view on the builder before build and passes null as the
                // collapse view, so every image callback updates only remoteViews.
                builder.setContent(remoteViews);
                loadImagesAndNotify(ctx, builder.build(), remoteViews, null, params, notiType);
                break;
            default:
                // getNotifyStyle returns only 0 to 3, so this branch, which reports code 16, is
                // not reached with the current mapping.
                reportMsgAction2(pushMessage.getValue(PushDefine.MessageKey.PUSH_ID),
                        6, pushMessage.source, pushMessage,
                        16, "没有此样式 style = " + notifyStyle);
                break;
        }
    }

    private static void postNotifyTask(final Notification notification, final NotifyCommonParam param, final int notiType){
        // Single funnel for posting from every image callback in loadImagesAndNotify.
        postNotifyMainTask(notification, param, notiType);
    }

    /**
     * Posts on BackgroundThread and checks the quiet period again there, since image loading can
     * finish after showPushNotification's first check. On success it notifies under
     * param.notificationId and records the notification with NotifiShowManager. It then sends the
     * landing-page report (toPage 1 only), the kewl_150001 shown event and action 5 through
     * reportMsgAction2.
     */
    private static void postNotifyMainTask(final Notification notification, final NotifyCommonParam param, final int notiType) {
        if (null == notification || null == param) {
            return;
        }

        BackgroundThread.post(new Runnable(){
            @Override
            public void run() {
                // In the quiet period the prepared notification is dropped; code 9 is reported
                // only when a PushMessage is attached.
                if(isInQuietPeriod()){
                    if(null != param){
                        PushMessage pushMessage = param.pushMessage;
                        if(null != pushMessage){
                            String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                            NotificationCommon.reportMsgAction2(pushId, 6,
                                    pushMessage.source, pushMessage, 9, "刚升级五分钟内不允许弹通知");
                        }
                    }
                } else {
                    if (null == notificationManager) {
                        notificationManager = (NotificationManager) BloodEyeApplication.getInstance()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    // Posting under an id that is already shown replaces that notification instead
                    // of adding a second one.
                    notificationManager.notify(param.notificationId, notification);

                    PushLog.getInstance();
                    PushLog.log("save");
                    // Passes empty strings for the two name fields that the letter path fills in
                    // notifyAndTrack, and stores vid in the last position where the letter path
                    // passes an empty string.
                    NotifiShowManager.getInstance().addNotiInfo(notiType, param.channelId, param.notificationId,
                            param.uid, "", "", param.vid);

                    if (null != param) {
                        // Only the activity page reports a landing page, with flag 1 for shown;
                        // reportClickedIntent sends flag 2 for the click.
                        if (1 == param.toPage) {
                            AppActivityReport.reportLandingPage(param.url, param.title, param.pushId,
                                    param.imageUrl, param.pushCategory,
                                    param.pushId, 1);
                        }

                        String pform = "";
                        // pform is fcm only when pushFrom is 5, the same source value for which
                        // reportMsgAction2 forwards reports; every other source sends an empty
                        // pform.
                        if (5 == param.pushFrom) {
                            pform = "fcm";
                        }

                        BaseTracer baseTracer = new BaseTracerImpl("kewl_150001").putString("notifyid",
                                param.pushId);
                        baseTracer.put("pushtype", param.pushCategory);
                        // f_userid falls back to the literal no when the push has no uid.
                        baseTracer.putString("wenan", param.content)
                                .putString("userid2", AccountManager.getInstance().getUserId())
                                .putString("f_userid", TextUtils.isEmpty(param.uid) ? "no" : param.uid)
                                .putString("pform", pform)
                                .report();

                        reportMsgAction2(param.pushId, 5, param.pushFrom,
                                param.pushMessage, 0, "");

                    }
                }
            }
        });
    }


    /**
     * Loads every image the style needs and posts once ImageLoadStatus says all are in place.
     * Style 2 loads only the collapse and expand files and returns. Style 3 starts the large disk
     * picture and then, like styles 0 and 1, also handles the small icon, the large avatar and the
     * right image. A slot with an empty URL is hidden or defaulted and marked ready at once. A
     * disk picture that fails never sets its flag, so that notification is never posted; only
     * codes 17 to 19 are reported.
     */
    private static void loadImagesAndNotify(final Context ctx, final Notification notification,
                                            final RemoteViews remoteViews, final RemoteViews remoteCollapseViews,
                                            final NotifyCommonParam params, final int notiType) {
        if (null == ctx || null == notification || null == params) {
            return;
        }
        // One status object for all callbacks of this call. The disk callbacks set their flags
        // directly, while the avatar callbacks set theirs inside MainThreadHandler.post.
        final ImageLoadStatus loadStatus = new ImageLoadStatus();
        int notifyStyle = getNotifyStyle(params);
        if (notifyStyle == 2) {
            // The collapse picture is handed to the view as a file URI, so it must exist as a
            // non-empty file before its flag is set.
            Commons.loadDiskFile(params.collapseImageUrl, new ImageUtils.LoadDiskFileCallback() {
                @Override
                public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
                    String url2 = params.collapseImageUrl;

                    Uri imgUri = null;
                    File dstPicFile = null;
                    File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                    File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                    // The cached file comes from CommonsSDK.getDiskFile. If it lies inside the app
                    // cache directory, it is copied under the same name into the external
                    // fresco_cache folder; otherwise its own path is used. A URI is built only
                    // when the resulting file exists and is non-empty, so a failed copy leaves
                    // imgUri null.
                    if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                        File sourceFile = CommonsSDK.getDiskFile(url2);
                        if (null != sourceFile && sourceFile.exists() && sourceFile.isFile() && sourceFile.length() > 0) {
                            StringBuilder dstPath = new StringBuilder();
                            dstPath.append(appFileDir.getAbsolutePath()).append(File.separator).append(sourceFile.getName());
                            if (sourceFile.getAbsolutePath().contains(BloodEyeApplication.getInstance().getCacheDir().getAbsolutePath())) {
                                ShineUIHelper.FileUtils.copyFile(sourceFile.getAbsolutePath(), dstPath.toString());
                            } else {
                                dstPath.setLength(0);
                                dstPath.append(sourceFile.getAbsolutePath());
                            }
                            dstPicFile = new File(dstPath.toString());
                            StringBuilder logSB = new StringBuilder(256);
                            logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                    .append(" url = ").append(url2)
                                    .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                    .append(" size = [").append(dstPicFile.length()).append("]");
                            if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                    && dstPicFile.length() > 0) {
                                imgUri = UriUtils.fromFile(dstPicFile);
                                // Read and write access to the URI is granted to the
                                // com.android.systemui package, which renders the RemoteViews and
                                // opens the file itself.
                                BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                        imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }

                    // Only a resolved URI marks the collapse slot ready; with a null URI the
                    // callback ends silently and the pair never completes.
                    if (null != imgUri) {
                        if (null != remoteCollapseViews) {
                            remoteCollapseViews.setImageViewUri(R.id.image_collapse, imgUri);
                        }
                        loadStatus.collapseImageReady = true;
                        // Whichever of the two disk callbacks finishes second sees both flags set
                        // and posts.
                        if (loadStatus.isReadyFor(params)) {
                            postNotifyTask(notification, params, notiType);
                        }
                    }
                }

                @Override
                public void onLoadFailed(String url, FailReason failReason) {
                    // A failure reports code 17 only when a PushMessage is attached. The flag
                    // stays false, so the notification is never posted.
                    PushMessage pushMessage = params.pushMessage;
                    if (null != pushMessage) {
                        String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                        NotificationCommon.reportMsgAction2(pushId, 6, pushMessage.source,
                                pushMessage, 17, "下载collapseImg失败；ImgUrl =" + params.collapseImageUrl);
                    }

                }
            });
            // Same file handling as the collapse picture, but the URI goes into image_expand of
            // remoteViews and sets expandImageReady; failure reports code 18.
            Commons.loadDiskFile(params.expandImageUrl, new ImageUtils.LoadDiskFileCallback() {
                @Override
                public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
                    String url2 = params.expandImageUrl;
                    Uri imgUri = null;
                    File dstPicFile = null;
                    File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                    File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                    if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                        File sourceFile = CommonsSDK.getDiskFile(url2);
                        if (null != sourceFile && sourceFile.exists()
                                && sourceFile.isFile() && sourceFile.length() > 0) {
                            StringBuilder dstPath = new StringBuilder();
                            dstPath.append(appFileDir.getAbsolutePath())
                                    .append(File.separator)
                                    .append(sourceFile.getName());
                            if (sourceFile.getAbsolutePath().contains(BloodEyeApplication
                                    .getInstance().getCacheDir().getAbsolutePath())) {
                                ShineUIHelper.FileUtils.copyFile(sourceFile
                                        .getAbsolutePath(), dstPath.toString());
                            } else {
                                dstPath.setLength(0);
                                dstPath.append(sourceFile.getAbsolutePath());
                            }

                            dstPicFile = new File(dstPath.toString());

                            StringBuilder logSB = new StringBuilder(256);
                            logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                    .append(" url = ").append(url2)
                                    .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                    .append(" size = [").append(dstPicFile.length()).append("]");

                            if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                    && dstPicFile.length() > 0) {
                                imgUri = UriUtils.fromFile(dstPicFile);
                                BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                        imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }
                    if (null != imgUri) {
                        if (null != remoteViews) {
                            remoteViews.setImageViewUri(R.id.image_expand, imgUri);
                        }
                        loadStatus.expandImageReady = true;
                        if (loadStatus.isReadyFor(params)) {
                            postNotifyTask(notification, params, notiType);
                        }
                    }
                }

                @Override
                public void onLoadFailed(String url, FailReason failReason) {
                    PushMessage pushMessage = params.pushMessage;
                    if (null != pushMessage) {
                        String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                        NotificationCommon.reportMsgAction2(pushId, 6, pushMessage.source,
                                pushMessage, 18, "下载expandImg失败；ImgUrl =" + params.expandImageUrl);
                    }

                }
            });
            // Style 2 stops here, so the small, large and right images are never loaded, and
            // isReadyFor does not wait for them.
            return;

        } else if (notifyStyle == 3) {
            // Style 3 resolves the large picture the same way, writes it to image_expand of the
            // big layout and sets bigImageReady, or reports code 19 on failure. It then continues
            // to the three avatar slots below.
            Commons.loadDiskFile(params.largeImageUrl, new ImageUtils.LoadDiskFileCallback() {
                @Override
                public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
                    String url2 = params.largeImageUrl;
                    Uri imgUri = null;
                    File dstPicFile = null;
                    File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                    File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                    if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                        File sourceFile = CommonsSDK.getDiskFile(url2);
                        if (null != sourceFile && sourceFile.exists()
                                && sourceFile.isFile() && sourceFile.length() > 0) {
                            StringBuilder dstPath = new StringBuilder();
                            dstPath.append(appFileDir.getAbsolutePath())
                                    .append(File.separator)
                                    .append(sourceFile.getName());
                            if (sourceFile.getAbsolutePath().contains(BloodEyeApplication
                                    .getInstance().getCacheDir().getAbsolutePath())) {
                                ShineUIHelper.FileUtils.copyFile(sourceFile
                                        .getAbsolutePath(), dstPath.toString());
                            } else {
                                dstPath.setLength(0);
                                dstPath.append(sourceFile.getAbsolutePath());
                            }

                            dstPicFile = new File(dstPath.toString());

                            StringBuilder logSB = new StringBuilder(256);
                            logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                    .append(" url = ").append(url2)
                                    .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                    .append(" size = [").append(dstPicFile.length()).append("]");

                            if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                    && dstPicFile.length() > 0) {
                                imgUri = UriUtils.fromFile(dstPicFile);
                                BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                        imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }
                    if (null != imgUri) {
                        if (null != remoteViews) {
                            remoteViews.setImageViewUri(R.id.image_expand, imgUri);
                        }
                        loadStatus.bigImageReady = true;
                        if (loadStatus.isReadyFor(params)) {
                            postNotifyTask(notification, params, notiType);
                        }
                    }
                }

                @Override
                public void onLoadFailed(String url, FailReason failReason) {
                    PushMessage pushMessage = params.pushMessage;
                    if (null != pushMessage) {
                        String pushId = pushMessage.getValue(PushDefine.MessageKey.PUSH_ID);
                        NotificationCommon.reportMsgAction2(pushId, 6, pushMessage.source,
                                pushMessage, 19, "下载largeImg失败；ImgUrl =" + params.largeImageUrl);
                    }

                }
            });
        }

        // No small icon URL: the slot is hidden in both views and marked ready at once, which
        // posts right away only if the other required flags are already set.
        if (TextUtils.isEmpty(params.leftSmallIconUrl)) {
            remoteViews.setViewVisibility(R.id.small_image, View.GONE);
            if (null != remoteCollapseViews) {
                remoteCollapseViews.setViewVisibility(R.id.small_image, View.GONE);
            }
            loadStatus.smallImageReady = true;
            if (loadStatus.isReadyFor(params)) {
                postNotifyTask(notification, params, notiType);
            }
        } else {
            // Avatars are requested at 50 dp converted to pixels, for example 150 px square at a
            // density of 3.
            int imageSize = DimenUtils.dpToPx(ctx, 50.0f);
            Commons.loadImageWithSize(params.leftSmallIconUrl, new
                    ImageSize(imageSize, imageSize), new
                    ImageUtils.LoadImageCallback() {
                        @Override
                        public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                            // Callbacks move to the main thread before touching views and flags. A
                            // loaded bitmap is cropped round by toCircleBitmap for each view,
                            // while a null bitmap or a failed load hides the slot. Every outcome
                            // sets smallImageReady, so the small icon never blocks posting.
                            if (null != loadedImage) {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != remoteViews) {
                                            remoteViews.setViewVisibility(R.id.small_image, View.VISIBLE);
                                            remoteViews.setImageViewBitmap(R.id.small_image, toCircleBitmap(loadedImage));
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setViewVisibility(R.id.small_image, View.VISIBLE);
                                            remoteCollapseViews.setImageViewBitmap(R.id.small_image, toCircleBitmap(loadedImage));
                                        }
                                        loadStatus.smallImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });
                            } else {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (null != remoteViews) {
                                            remoteViews.setViewVisibility(R.id.small_image, View.GONE);
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setViewVisibility(R.id.small_image, View.GONE);
                                        }
                                        loadStatus.smallImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (null != remoteViews) {
                                        remoteViews.setViewVisibility(R.id.small_image, View.GONE);
                                    }
                                    if (null != remoteCollapseViews) {
                                        remoteCollapseViews.setViewVisibility(R.id.small_image, View.GONE);
                                    }
                                    loadStatus.smallImageReady = true;
                                    if (loadStatus.isReadyFor(params)) {
                                        postNotifyTask(notification, params, notiType);
                                    }
                                }
                            });

                        }
                    });
        }

        // The large avatar comes from params.imageUrl, which only some target pages set. Without
        // it both views get the round launcher icon and the slot is ready at once.
        if (TextUtils.isEmpty(params.imageUrl)) {
            remoteViews.setImageViewBitmap(R.id.large_image,
                    loadCircleBitmap(ctx, R.mipmap.ic_launcher));
            if (null != remoteCollapseViews) {
                remoteCollapseViews.setImageViewBitmap(R.id.large_image, loadCircleBitmap(ctx, R.mipmap.ic_launcher));
            }
            loadStatus.largeImageReady = true;
            if (loadStatus.isReadyFor(params)) {
                postNotifyTask(notification, params, notiType);
            }
        } else {
            int imageSize = DimenUtils.dpToPx(ctx, 50.0f);
            Commons.loadImageWithSize(params.imageUrl, new
                    ImageSize(imageSize, imageSize), new
                    ImageUtils.LoadImageCallback() {
                        @Override
                        public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                            // Success shows the cropped avatar, and a null bitmap or a failed load
                            // falls back to the round launcher icon. All three outcomes set
                            // largeImageReady, so this slot never blocks posting.
                            if (null != loadedImage) {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != remoteViews) {
                                            remoteViews.setImageViewBitmap(R.id.large_image, toCircleBitmap(loadedImage));
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setImageViewBitmap(R.id.large_image, toCircleBitmap(loadedImage));
                                        }
                                        loadStatus.largeImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });
                            } else {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != remoteViews) {
                                            remoteViews.setImageViewBitmap(R.id.large_image, loadCircleBitmap(ctx,
                                                    R.mipmap.ic_launcher));
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setImageViewBitmap(R.id.large_image, loadCircleBitmap(ctx,
                                                    R.mipmap.ic_launcher));
                                        }
                                        loadStatus.largeImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != remoteViews) {
                                        remoteViews.setImageViewBitmap(R.id.large_image, loadCircleBitmap(ctx,
                                                R.mipmap.ic_launcher));
                                    }
                                    if (null != remoteCollapseViews) {
                                        remoteCollapseViews.setImageViewBitmap(R.id.large_image, loadCircleBitmap(ctx,
                                                R.mipmap.ic_launcher));
                                    }
                                    loadStatus.largeImageReady = true;
                                    if (loadStatus.isReadyFor(params)) {
                                        postNotifyTask(notification, params, notiType);
                                    }
                                }
                            });

                        }
                    });
        }

        // Right image: hidden when there is no URL, a null bitmap or a failed load; a loaded
        // bitmap is shown with rounded corners through toRoundRectBitmap. Every outcome sets
        // rightImageReady.
        if (TextUtils.isEmpty(params.rightImageUrl)) {
            remoteViews.setViewVisibility(R.id.right_img, View.GONE);
            if (null != remoteCollapseViews) {
                remoteCollapseViews.setViewVisibility(R.id.right_img, View.GONE);
            }
            loadStatus.rightImageReady = true;
            if (loadStatus.isReadyFor(params)) {
                postNotifyTask(notification, params, notiType);
            }
        } else {
            int imageSize = DimenUtils.dpToPx(ctx, 50.0f);
            Commons.loadImageWithSize(params.rightImageUrl, new
                    ImageSize(imageSize, imageSize), new
                    ImageUtils.LoadImageCallback() {
                        @Override
                        public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                            if (null != loadedImage) {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (null != remoteViews) {
                                            remoteViews.setViewVisibility(R.id.right_img, View.VISIBLE);
                                            remoteViews.setImageViewBitmap(R.id.right_img, toRoundRectBitmap(loadedImage));
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setViewVisibility(R.id.right_img, View.VISIBLE);
                                            remoteCollapseViews.setImageViewBitmap(R.id.right_img, toRoundRectBitmap(loadedImage));
                                        }
                                        loadStatus.rightImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });

                            } else {
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (null != remoteViews) {
                                            remoteViews.setViewVisibility(R.id.right_img, View.GONE);
                                        }
                                        if (null != remoteCollapseViews) {
                                            remoteCollapseViews.setViewVisibility(R.id.right_img, View.GONE);
                                        }
                                        loadStatus.rightImageReady = true;
                                        if (loadStatus.isReadyFor(params)) {
                                            postNotifyTask(notification, params, notiType);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (null != remoteViews) {
                                        remoteViews.setViewVisibility(R.id.right_img, View.GONE);
                                    }
                                    if (null != remoteCollapseViews) {
                                        remoteCollapseViews.setViewVisibility(R.id.right_img, View.GONE);
                                    }
                                    loadStatus.rightImageReady = true;
                                    if (loadStatus.isReadyFor(params)) {
                                        postNotifyTask(notification, params, notiType);
                                    }
                                }
                            });

                        }
                    });
        }

    }



    /**
     *  将bitmap 裁成圆形
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        // Null input is returned as is. The output is a square as wide as the shorter side: the
        // variable named radius holds that side, and the circle drawn uses half of it as its
        // radius. Example: a 120 x 80 input gives an 80 x 80 output whose circle is centred at
        // (40, 40) and shows the left 80 columns of the source.
        if (null == bitmap) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿


        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int radius  = Math.min(imageWidth, imageHeight);


        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The circle is drawn first because SRC_IN keeps source pixels only where the destination
        // is already opaque. Integer halves mean an odd side such as 81 gives a centre and radius
        // of 40, leaving the last row and column transparent.
        canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn from its top-left corner without scaling, so a wide or tall image is
        // cropped rather than centred.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
    /**
     * Decodes a drawable resource and crops it the same way as toCircleBitmap. Each call decodes
     * the resource again, and a resource that BitmapFactory cannot decode yields null, which the
     * callers pass straight to setImageViewBitmap.
     */
    public static Bitmap loadCircleBitmap(Context context, int resId){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
        if (null == bitmap) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int radius  = Math.min(imageWidth, imageHeight);
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 将bitmap 裁成 圆角形（右图）
     */
    public static Bitmap toRoundRectBitmap(Bitmap bitmap) {
        // Same top-left square crop as toCircleBitmap, but keeps a rounded square whose corner
        // radius is fixed at 12 pixels whatever the size. Example: a 150 x 200 image becomes 150 x
        // 150 with 12 px corners. Null input returns null.
        if (null == bitmap) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿


        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int minLenth = Math.min(imageWidth, imageHeight);


        Bitmap output = Bitmap.createBitmap(minLenth, minLenth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0, 0, minLenth, minLenth);
        int roundPx = 12;
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }


    /**
     * Formats the current clock time for the notification's time slot. A configuration language
     * ending in zh selects the pattern ah:mm, which puts the am/pm marker before the hour; any
     * other language gets h:mm a, for example 3:05 PM.
     */
    private  static String currentTimeText(Context ctx) {
        SimpleDateFormat simple = null;
        String tmpLanguage = ctx.getResources().getConfiguration().locale.getLanguage();
        String languageLocal;
        if (tmpLanguage.endsWith("zh")) {
            languageLocal = "ah:mm";
        } else {
            languageLocal = "h:mm a";
        }
        Date currentDate = new Date(System.currentTimeMillis());
        simple = new SimpleDateFormat(languageLocal);
        return simple.format(currentDate);

    }

    /**
     * Mutable holder that carries one notification through the whole pipeline.
     * initNotifyCommonParam and showPushNotification fill it, and getNotifyStyle, the image loader
     * and postNotifyMainTask read it. The show*Notification helpers take one filled by their
     * caller.
     */
    public static class NotifyCommonParam {
        /**
         * Used for notify and for the PendingIntent request codes; together with channelId it is
         * handed back to NotifiShowManager after posting.
         */
        public int notificationId;
        public String channelId;

        public int pushCategory;
        public String pushId;
        public String title;
        public String content;
        /**
         * largeImageUrl, expandImageUrl, collapseImageUrl and multiLines together decide the
         * layout in getNotifyStyle.
         */
        public String largeImageUrl;

        public String uid;
        public boolean isVideoPush;
        public int toPage;
        public String vid;
        /**
         * Avatar for the large image slot, separate from largeImageUrl, which is the big picture
         * of style 3.
         */
        public String imageUrl;
        public String url;

        public String expandImageUrl;
        public String collapseImageUrl;
        public String rightImageUrl;
        public String leftSmallIconUrl;
        public boolean multiLines;

        /**
         * Source of the push; 5 is the only value for which reports are forwarded and pform
         * becomes fcm.
         */
        public int pushFrom;
        public PushMessage pushMessage;
    }

    /**
     * Click-side counterpart of postNotifyMainTask, fed the inner intent built in
     * showPushNotification. Only types 0 and 7 are tracked. The target page maps to the report id
     * kid: pages 1 to 9 and 20 keep their number, page 11 becomes 10, and anything else becomes 0,
     * which skips the tracer and the action report. Example: toPage 11 sends kid 10, while toPage
     * 23 sends nothing.
     */
    public static void reportClickedIntent(Intent nowIntent){
        if (null == nowIntent) {
            return;
        }
        int notiType = nowIntent.getIntExtra("noti_key_type", 0);
        if (notiType != 0
                && notiType != 7) {
            return;
        }
        int toPage = nowIntent.getIntExtra("gcm_key_to_page", 0);

        String userId = nowIntent.getStringExtra("gcm_key_uid");
        String url = nowIntent.getStringExtra("gcm_key_url");
        String pushTitleText = nowIntent.getStringExtra("gcm_key_title");
        String imageUrl = nowIntent.getStringExtra("gcm_key_image_url");
        int pushCategory = nowIntent.getIntExtra("gcm_key_push_category",
                0);
        String pushId = nowIntent.getStringExtra("gcm_key_push_id");
        String vid = nowIntent.getStringExtra("gcm_key_vid");
        // Missing extras default to page 0, category 0, source 1 and foreground 0; with source 1
        // the action report posted below is not forwarded.
        int pushFrom = nowIntent.getIntExtra("key_push_from", 1);

        int isForground = nowIntent.getIntExtra("key_forground", 0);
        Parcelable pushObj = nowIntent.getParcelableExtra("key_push_message");
        PushMessage pushMessage = null;
        if (pushObj != null && pushObj instanceof PushMessage) {
            pushMessage = (PushMessage) pushObj;
        }

        // An absent video id is sent as an empty string rather than null.
        vid = (null == vid) ? "" : vid;
        String pushContent = nowIntent.getStringExtra("gcm_key_content");

        int kid;
        switch (toPage) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 20:
                kid = toPage;
                break;
            case 11:
                kid = 10;
                break;
            default:
                kid = 0;
                break;
        }

        // The landing-page report runs for toPage 1 with flag 2, next to flag 1 sent when the
        // notification was shown.
        if (1 == toPage) {
            AppActivityReport.reportLandingPage(url, pushTitleText, pushId, imageUrl,
                    pushCategory, pushId, 2);
        }

        if (kid != 0) {
            String pform = "";
            if (5 == pushFrom) {
                pform = "fcm";
            }

            // 统计上报
            BaseTracer baseTracer = new BaseTracerImpl("kewl_150002");
            // The report carries kid, push id and type, the content, both user ids, the video id
            // and whether the app was in the foreground when the push arrived.
            baseTracer.put("kid", kid);
            BaseTracer notifyTracer = baseTracer.putString("notifyid", pushId);
            notifyTracer.put("pushtype", pushCategory);
            BaseTracer userTracer = notifyTracer.putString("beuserid", userId)
                    .putString("wenan", pushContent)
                    .putString("userid2", AccountManager.getInstance().getUserId())
                    .putString("f_userid", userId)
                    .putString("liveid2", vid);
            userTracer.put("source", isForground);
            userTracer.putString("pform", pform)
                    .report();

            // Action 2 is sent for clicks; the shown path sends 5 and every failure sends 6.
            reportMsgAction2(pushId, 2, pushFrom, pushMessage, 0, "");
        }
    }

    /**
     * Reports without waiting: the work is posted to BackgroundThread, and only pushes with source
     * 5 reach FcmPushReport, while every other source is dropped. Callers pass error code 0 and an
     * empty message on success.
     */
    public static void reportMsgAction2(final String pushId, final int action, final int pushFrom, final PushMessage pushMessage,
                                              final int errorCode, final String errorMsg) {
        StringBuilder builder = new StringBuilder(256);

        builder.append("NotificationCommon :: reportMsgAction() params: pushId = [").append(pushId).
                append("], action = [").append(action).
                append("], pushFrom = [").append(pushFrom).
                append("], pushMessage = [").append(pushMessage).append("]");

        BackgroundThread.post(new Runnable(){
            @Override
            public void run() {
                if(5 == pushFrom){
                    FcmPushReport.getInstance().reportAction(action, pushMessage, errorCode, errorMsg);
                }
            }
        });
    }


    /**
     *  判断app 是否在前台
     */
    private static boolean isProcessForeground(Activity act) {
        // A null activity means there is no top activity and counts as not foreground; otherwise
        // only activity state 2 from BloodEyeApplication counts.
        if (act == null) {
            return false;
        }
        BloodEyeApplication appIns = BloodEyeApplication.getInstance();
        int state = appIns.getActivityState(act);
        return (state == 2);
    }


    /**
     * Shows a multi-line text notification of type 6 for a param filled by the caller. The inner
     * intent carries only the id and type, so reportClickedIntent skips it. Posting then follows
     * showFoldLineNotification and loadImagesAndNotify, including the quiet-period check in
     * postNotifyMainTask.
     */
    public static void showSimpleNotification(final NotifyCommonParam params) {
        if (null == params) {
            return;
        }
        // Uses the application instance as context, so no activity is needed.
        Context appCtx = BloodEyeApplication.getInstance();
        final int pushNotifId = params.notificationId;
        int notiType = 6;
        Intent notiIntent = new Intent();
        notiIntent.putExtra("notification_id", pushNotifId);
        notiIntent.putExtra("noti_key_type", notiType);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotiShowConfig.getDeliveryMode(notiType);
            builder = new NotificationCompat.Builder(appCtx, channelId);
        } else {
            builder = new NotificationCompat.Builder(appCtx);
        }

        Intent intent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClickBroadcastReceiver.class);
        intent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        intent.putExtra("value_intent", notiIntent);

        // The request code is the caller-supplied notificationId; reusing an id with
        // FLAG_UPDATE_CURRENT refreshes the earlier PendingIntent's extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(appCtx, pushNotifId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        showFoldLineNotification(appCtx, builder, params, notiType);
    }

    /**
     * Picture-only notification of type 6 built from the collapse and expand disk pictures. Both
     * must resolve to URIs before anything is posted, and the callback that completes the pair
     * checks the quiet period and notifies. Load failures are ignored, so one missing picture
     * means no notification and no report. No NotifiShowManager record or tracer event is written
     * on this path.
     */
    public static void showBigPicNotification(final NotifyCommonParam params) {
        if (null == params) {
            return;
        }
        Context appCtx = BloodEyeApplication.getInstance();
        final int pushNotifId = params.notificationId;
        int notiType = 6;
        Intent notiIntent = new Intent();
        notiIntent.putExtra("notification_id", pushNotifId);
        notiIntent.putExtra("noti_key_type", notiType);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotiShowConfig.getDeliveryMode(notiType);
            builder = new NotificationCompat.Builder(appCtx, channelId);
        } else {
            builder = new NotificationCompat.Builder(appCtx);
        }

        Intent intent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClickBroadcastReceiver.class);
        intent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        intent.putExtra("value_intent", notiIntent);

        PendingIntent contentIntent = PendingIntent.getBroadcast(appCtx, pushNotifId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews collapseView = new RemoteViews(Env.getPackageName(appCtx), R.layout.notification_big_pic_collapse);
        notification.contentView = collapseView;
        final RemoteViews expandView = new RemoteViews((Env.getPackageName(appCtx)), R.layout.notification_big_pic_expand);
        notification.bigContentView = expandView;
        final Notification finalNotification = notification;
        // Index 0 is set by the collapse callback and index 1 by the expand callback; both must be
        // true before notify.
        final boolean[] isLoadImageSuccess = new boolean[2]; // [0] collapse ,[1] expand 图片集合是否加载成功
        Commons.loadDiskFile(params.collapseImageUrl, new ImageUtils.LoadDiskFileCallback() {
            @Override
            public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
               // Same disk resolution as in loadImagesAndNotify: copy out of the cache directory
               // into fresco_cache, grant the system UI access, then use the file URI.
               String url2 = params.collapseImageUrl;
                Uri imgUri = null;
                File dstPicFile = null;
                File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                    File sourceFile = CommonsSDK.getDiskFile(url2);
                    if (null != sourceFile && sourceFile.exists() && sourceFile.isFile() && sourceFile.length() > 0) {
                        StringBuilder dstPath = new StringBuilder();
                        dstPath.append(appFileDir.getAbsolutePath()).append(File.separator).append(sourceFile.getName());
                        if (sourceFile.getAbsolutePath().contains(BloodEyeApplication.getInstance().getCacheDir().getAbsolutePath())) {
                            ShineUIHelper.FileUtils.copyFile(sourceFile.getAbsolutePath(), dstPath.toString());
                        } else {
                            dstPath.setLength(0);
                            dstPath.append(sourceFile.getAbsolutePath());
                        }
                        dstPicFile = new File(dstPath.toString());
                        StringBuilder logSB = new StringBuilder(256);
                        logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                .append(" url = ").append(url2)
                                .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                .append(" size = [").append(dstPicFile.length()).append("]");
                        if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                && dstPicFile.length() > 0) {
                            imgUri = UriUtils.fromFile(dstPicFile);
                            BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                    imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                }
                if (null != imgUri) {
                    collapseView.setImageViewUri(R.id.image_collapse, imgUri);
                    isLoadImageSuccess[0] = true;
                    if (isLoadImageSuccess[0] && isLoadImageSuccess[1]) {
                        // The quiet period is checked when both pictures are in, not when the
                        // method was called.
                        if (!isInQuietPeriod()) {
                            if (notificationManager == null) {
                                notificationManager = (NotificationManager) BloodEyeApplication.getInstance()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                            }
                            notificationManager.notify(pushNotifId, finalNotification);
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(String url, FailReason failReason) {
            }

        });
        // The expand picture follows the same steps and fills image_expand and index 1.
        Commons.loadDiskFile(params.expandImageUrl, new ImageUtils.LoadDiskFileCallback() {
            @Override
            public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
                String url2 = params.expandImageUrl;
                Uri imgUri = null;
                File dstPicFile = null;
                File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                    File sourceFile = CommonsSDK.getDiskFile(url2);
                    if (null != sourceFile && sourceFile.exists()
                            && sourceFile.isFile() && sourceFile.length() > 0) {
                        StringBuilder dstPath = new StringBuilder();
                        dstPath.append(appFileDir.getAbsolutePath())
                                .append(File.separator)
                                .append(sourceFile.getName());
                        if (sourceFile.getAbsolutePath().contains(BloodEyeApplication
                                .getInstance().getCacheDir().getAbsolutePath())) {
                            ShineUIHelper.FileUtils.copyFile(sourceFile
                                    .getAbsolutePath(), dstPath.toString());
                        } else {
                            dstPath.setLength(0);
                            dstPath.append(sourceFile.getAbsolutePath());
                        }

                        dstPicFile = new File(dstPath.toString());

                        StringBuilder logSB = new StringBuilder(256);
                        logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                .append(" url = ").append(url2)
                                .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                .append(" size = [").append(dstPicFile.length()).append("]");

                        if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                && dstPicFile.length() > 0) {
                            imgUri = UriUtils.fromFile(dstPicFile);
                            BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                    imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                }

                if (null != imgUri) {
                    expandView.setImageViewUri(R.id.image_expand, imgUri);
                    isLoadImageSuccess[1] = true;
                    if (isLoadImageSuccess[0] && isLoadImageSuccess[1]) {
                        if (!isInQuietPeriod()) {
                            if (notificationManager == null) {
                                notificationManager = (NotificationManager) BloodEyeApplication.getInstance()
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                            }
                            notificationManager.notify(pushNotifId, finalNotification);
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(String url, FailReason failReason) {
            }

        });

    }

    /**
     * Picture-and-text notification of type 6. Both layouts get time, title, content and the round
     * launcher icon at once, and only the expand picture is loaded. The notification posts as soon
     * as that picture resolves outside the quiet period; a failed load posts and reports nothing.
     */
    public static void showBigPicTextNotification(final NotifyCommonParam params) {
        if (null == params) {
            return;
        }
        Context appCtx = BloodEyeApplication.getInstance();
        final int pushNotifId = params.notificationId;
        int notiType = 6;
        Intent notiIntent = new Intent();
        notiIntent.putExtra("notification_id", pushNotifId);
        notiIntent.putExtra("noti_key_type", notiType);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotiShowConfig.getDeliveryMode(notiType);
            builder = new NotificationCompat.Builder(appCtx, channelId);
        } else {
            builder = new NotificationCompat.Builder(appCtx);
        }

        Intent intent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClickBroadcastReceiver.class);
        intent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        intent.putExtra("value_intent", notiIntent);

        PendingIntent contentIntent = PendingIntent.getBroadcast(appCtx, pushNotifId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.notification_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews collapseView = new RemoteViews(Env.getPackageName(appCtx), R.layout.notification_big_pic_text_collapse);
        notification.contentView = collapseView;
        // One timestamp string is shared by both layouts so they show the same time.
        String currentTimeStr = currentTimeText(appCtx);
        collapseView.setTextViewText(R.id.time,currentTimeStr);
        collapseView.setTextViewText(R.id.title,params.title);
        collapseView.setTextViewText(R.id.content, params.content);
        collapseView.setImageViewBitmap(R.id.large_image, loadCircleBitmap(appCtx, R.mipmap.ic_launcher));

        final RemoteViews expandView = new RemoteViews((Env.getPackageName(appCtx)), R.layout.notification_big_pic_text_expand);
        notification.bigContentView = expandView;
        expandView.setTextViewText(R.id.time,currentTimeStr);
        expandView.setTextViewText(R.id.title,params.title);
        expandView.setTextViewText(R.id.content, params.content);
        expandView.setImageViewBitmap(R.id.large_image, loadCircleBitmap(appCtx, R.mipmap.ic_launcher));

        final Notification finalNotification = notification;
        Commons.loadDiskFile(params.expandImageUrl, new ImageUtils.LoadDiskFileCallback() {
            @Override
            public void onLoaded(String url, Bitmap loadedImage, File targetFile) {
                String url2 = params.expandImageUrl;
                Uri imgUri = null;
                File dstPicFile = null;
                File appFileDir = BloodEyeApplication.getInstance().getExternalFilesDir("fresco_cache");
                File appCacheDir = BloodEyeApplication.getInstance().getCacheDir();

                if (!TextUtils.isEmpty(url2) && null != appCacheDir && null != appFileDir) {
                    File sourceFile = CommonsSDK.getDiskFile(url2);
                    if (null != sourceFile && sourceFile.exists()
                            && sourceFile.isFile() && sourceFile.length() > 0) {
                        StringBuilder dstPath = new StringBuilder();
                        dstPath.append(appFileDir.getAbsolutePath())
                                .append(File.separator)
                                .append(sourceFile.getName());
                        if (sourceFile.getAbsolutePath().contains(BloodEyeApplication
                                .getInstance().getCacheDir().getAbsolutePath())) {
                            ShineUIHelper.FileUtils.copyFile(sourceFile
                                    .getAbsolutePath(), dstPath.toString());
                        } else {
                            dstPath.setLength(0);
                            dstPath.append(sourceFile.getAbsolutePath());
                        }

                        dstPicFile = new File(dstPath.toString());

                        StringBuilder logSB = new StringBuilder(256);
                        logSB.append("LocalPicPushMgr :: onLoadingComplete() : ")
                                .append(" url = ").append(url2)
                                .append(" targetFile = [").append(dstPicFile.getAbsolutePath()).append("]")
                                .append(" size = [").append(dstPicFile.length()).append("]");

                        if (null != dstPicFile && dstPicFile.exists() && dstPicFile.isFile()
                                && dstPicFile.length() > 0) {
                            imgUri = UriUtils.fromFile(dstPicFile);
                            BloodEyeApplication.getInstance().grantUriPermission("com.android.systemui",
                                    imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                }

                // The collapse view never waits for a picture, so the expand picture alone decides
                // whether the notification posts.
                if (null != imgUri) {
                    expandView.setImageViewUri(R.id.image_expand, imgUri);
                    if (!isInQuietPeriod()) {
                        if (notificationManager == null) {
                            notificationManager = (NotificationManager) BloodEyeApplication.getInstance()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        notificationManager.notify(pushNotifId, finalNotification);
                    }
                }
            }

            @Override
            public void onLoadFailed(String url, FailReason failReason) {
            }

        });

    }

    /**
     * Builds the multi-line layouts: the default layout collapsed and the fold-line layout
     * expanded, both with the same title, content and time. Null texts become empty. Images and
     * posting are left to loadImagesAndNotify, which picks the images to wait for from
     * getNotifyStyle(params), not from these layouts.
     */
    private static void showFoldLineNotification(Context ctx, NotificationCompat.Builder builder, NotifyCommonParam params,
                                                 int notiType) {
        if (null == ctx || null == params) {
            return;
        }

        String oriTitle = "";
        String oriContent = "";
        if (!TextUtils.isEmpty(params.title)) {
            oriTitle = params.title;
        }
        if (!TextUtils.isEmpty(params.content)) {
            oriContent = params.content;
        }
        String currentTimeStr = currentTimeText(ctx);
        Notification notification = builder.build();
        RemoteViews collapseView = new RemoteViews(Env.getPackageName(ctx), R.layout.notification_style_default);
        notification.contentView = collapseView;
        collapseView.setTextViewText(R.id.time, currentTimeStr);
        collapseView.setTextViewText(R.id.title,oriTitle);
        collapseView.setTextViewText(R.id.content, oriContent);

        final RemoteViews expandView = new RemoteViews((Env.getPackageName(ctx)), R.layout.notification_style_fold_line);
        notification.bigContentView = expandView;
        expandView.setTextViewText(R.id.time, currentTimeStr);
        expandView.setTextViewText(R.id.title,oriTitle);
        expandView.setTextViewText(R.id.content, oriContent);

        // The expanded view is passed as the main view and the collapsed one as the collapse view,
        // so the avatar callbacks update both.
        loadImagesAndNotify(ctx, notification, expandView, collapseView, params, notiType);

    }


    /**
     * 显示信件通知
     * @param letterMsgType 多条未读消息的文案取决于最后一条消息是什么
     */
    public static void showLetterNotification(int notiType, String title, String content, final UserInfo userInfo, int letterMsgType, int enforceTargetPage, String extraInfo) {
        // Private-letter path, separate from loadImagesAndNotify. It needs a UserInfo and stops
        // silently in the quiet period. It takes an id per type, user and group from getNotiInfo,
        // builds the text with buildNotifyContent and shows it in the common letter layout. Type
        // 1, and type 2 with inbox bar config 1, post at once with a fixed icon; other type 2
        // cases and types 4 and 5 post after the avatar loads or fails; any other type builds the
        // notification but never posts it.
        if(null == userInfo){
            return;
        }
        StringBuilder tmpLogStr = new StringBuilder(256);
        tmpLogStr.append("createNotify ")
                .append(" BloodEyeApplication.getInstance().getUpgradeTime() = ")
                .append(BloodEyeApplication.getInstance().getUpgradeTime()).
                append(" System.currentTimeMillis() = ").append(System.currentTimeMillis());
        if (isInQuietPeriod()) {
            return;
        }

        Context appCtx = BloodEyeApplication.getInstance();

        Intent notiIntent = new Intent();
        notiIntent.putExtra("noti_key_type", notiType);
        notiIntent.putExtra(letterKeyImgUrl, userInfo.icon);
        notiIntent.putExtra(letterKeyUid, userInfo.userId);
        notiIntent.putExtra(letterKeyUserInfo, userInfo);

        notiIntent.putExtra(letterKeyEnforceTargetPage, enforceTargetPage);
        if (!TextUtils.isEmpty(extraInfo)) {
            // MessageTools splits the extra info into a video id and a letter count; both are
            // added only when the string is non-empty.
            notiIntent.putExtra(letterKeyExtraVid, MessageTools.parseVid(extraInfo));
            notiIntent.putExtra(letterKeyExtraLetter, MessageTools.parseLetterCount(extraInfo));
        }



        // This lookup passes userInGroup, while the push path passes an empty string.
        NotifiShowManager.NotiCommInfo commInfo = NotifiShowManager.getInstance().getNotiInfo(notiType, userInfo.userId, userInfo.userInGroup);
        int inboxBarType = NotiShowConfig.getInboxBarConfig();
        notiIntent.putExtra(letterKeyUserMsgCloudValue, inboxBarType);

        // The inbox bar config is read once and used for the content, the title, the icon choice
        // and the click extra, so all of them agree for this notification.
        String newContent = buildNotifyContent(notiType, userInfo.userNickName, content, commInfo, inboxBarType, letterMsgType);


        // Type 2 with inbox bar config 1 replaces the title with a fixed string, alongside the
        // sender-name list that buildNotifyContent returns in that case.
        title = notiType == 2 && inboxBarType == 1 ?
                BloodEyeApplication.getInstance().getString(R.string.letter_chat_noti_user_title) : title;

        notiIntent.putExtra(letterKeyContent,newContent);
        notiIntent.putExtra(letterKeyTitle,title);

        // The same id is used for notify, for the click and delete request codes, and for the
        // notification_id extra.
        int notifyintId = commInfo.notificationId;
        notiIntent.putExtra("notification_id", notifyintId);

        Intent intent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClickBroadcastReceiver.class);
        intent.setAction("com.cmcm.notification.NotificationClickBroadcastReceiverAction");
        intent.putExtra("value_intent", notiIntent);
        PendingIntent contentIntent = PendingIntent.getBroadcast(appCtx, notifyintId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = createCommonRemoteViews(appCtx, title, newContent);

        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NotiShowConfig.getDeliveryMode(notiType);
            builder = new Notification.Builder(appCtx, channelId);
        } else {
            builder = new Notification.Builder(appCtx);
        }

        builder.setContent(remoteViews).setAutoCancel(true).setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis()).setSmallIcon
                (R.drawable.notification_logo);

        Intent deleteIntent = new Intent(BloodEyeApplication.getInstance(),
                NotificationClearBroadCastReceiver.class);
        deleteIntent.setAction("com.cmcm.notification.NotificationClearBroadCastReceiverAction");
        deleteIntent.putExtra("notification_id", notifyintId);
        deleteIntent.putExtra("noti_key_type", notiType);

        builder.setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        notification.deleteIntent = PendingIntent.getBroadcast(appCtx, notifyintId,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Assigning flags replaces whatever the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The small image is hidden by default; only type 1 shows it, with the badge icon
        // AccountInfo returns for 3.
        remoteViews.setViewVisibility(R.id.notifi_small_image, View.GONE);

        if (notiType == 1) {
            // Type 1 takes its large icon from MessageConst for the user id and posts right away.
            remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap(appCtx, MessageConst.getIconRes(userInfo.userId)));
            remoteViews.setViewVisibility(R.id.notifi_small_image, View.VISIBLE);
            remoteViews.setImageViewBitmap(R.id.notifi_small_image, loadCircleBitmap(appCtx, AccountInfo.getBadgeIcon(3)));
            notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
        } else if (notiType == 2) {

            if(inboxBarType == 1){
                remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap(appCtx, R.drawable.live_inbox_calvatra_ico));
                notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
            }  else {
                // Avatar load for type 2: the round avatar on success, otherwise default_icon.
                // Each outcome moves to the main thread before editing the view and posting, so
                // notifyAndTrack runs once per load.
                int imageSize = DimenUtils.dpToPx(appCtx, 50.0f);
                Commons.loadImageWithSize(userInfo.icon, new
                        ImageSize(imageSize, imageSize), new ImageUtils
                        .LoadImageCallback() {
                    @Override
                    public void onLoadFailed(String url, View view, FailReason failReason) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap
                                        (appCtx, R.drawable.default_icon));
                                notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                            }
                        });
                    }

                    @Override
                    public void onLoaded(String url, View view, Bitmap loadedImage) {
                        if (null != loadedImage) {
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    remoteViews.setImageViewBitmap(R.id.notifi_large_image, toCircleBitmap(loadedImage));
                                    notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                                }
                            });

                            // Returning here keeps the fallback below from also running and
                            // posting a second time.
                            return;
                        }

                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap
                                        (appCtx, R.drawable.default_icon));
                                notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                            }
                        });

                    }
                });
            }



        } else if (notiType == 4 || notiType == 5) {
            // Group types 4 and 5 load the avatar the same way, with default_group_avatar as the
            // fallback.
            int imageSize = DimenUtils.dpToPx(appCtx, 50.0f);
            Commons.loadImageWithSize(userInfo.icon, new
                    ImageSize(imageSize, imageSize), new ImageUtils
                    .LoadImageCallback() {
                @Override
                public void onLoadFailed(String url, View view, FailReason failReason) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap
                                    (appCtx, R.drawable.default_group_avatar));
                            notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                        }
                    });
                }

                @Override
                public void onLoaded(String url, View view, Bitmap loadedImage) {
                    if (null != loadedImage) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                remoteViews.setImageViewBitmap(R.id.notifi_large_image, toCircleBitmap(loadedImage));
                                notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                            }
                        });

                        return;
                    }

                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            remoteViews.setImageViewBitmap(R.id.notifi_large_image, loadCircleBitmap
                                    (appCtx, R.drawable.default_group_avatar));
                            notifyAndTrack(appCtx, notification, commInfo, notiType, userInfo.userNickName);
                        }
                    });

                }
            });
        }
    }

    /**
     * 根据消息发送类型设置通知内容
     * @param senderName 发送者的名字
     * @param content 通知内容 即通知的最后一条消息
     * @param commInfo 通知信息
     * @param msgType 最后一条消息的类型 多条通知时，最终文案与此值有关
     */
    private static String buildNotifyContent(int notiType, String senderName, String content, NotifiShowManager.NotiCommInfo commInfo, int inboxBarType, int msgType) {
        // Builds the visible text for a letter notification. For type 2 with inbox bar config 1 it
        // lists senders: senderName first, then every other name in commInfo.messages, joined by
        // the divider string. Example: sender A with messages B, A, C gives A, B and C separated
        // by the divider, and with no other names just A. Type 4 formats group texts from
        // repeatCount and msgType; all other cases return content unchanged.
        Context appCtx = BloodEyeApplication.getInstance();
        String newContent = content;

        if(notiType == 2){
            if(inboxBarType == 1){
                int count = 0;
                String names = "";
                for (String msg : commInfo.messages) {
                    // Entries equal to the sender are skipped, so the sender is never listed
                    // twice.
                    if (TextUtils.equals(msg, senderName)) {//遇到自己，直接跳过
                        continue;
                    }

                    if (count != 0) {
                        names = names + appCtx.getString(R.string.letter_chat_noti_user_divide) + msg;
                    } else {
                        names = msg;
                    }
                    count++;
                }
                PushLog.getInstance();
                PushLog.log("newContent = " + names);
                if(!TextUtils.isEmpty(names)){
                    newContent = senderName + appCtx.getString(R.string.letter_chat_noti_user_divide) + names;

                } else {
                    newContent = senderName;
                }

                PushLog.getInstance();
                PushLog.log("newContent aa= " + newContent);
            }
        } else if(notiType == 4){
            // With a positive repeatCount the texts include a count of repeatCount + 1 passed as a
            // string; for example, 2 gives 3.
            if(commInfo.repeatCount > 0){
                // Types 1048589 and 1048585 pick noti_group_content2, or content4 when the sender
                // name is empty. Type 1048614 always picks content6, which has no name. Other
                // types pick content1, or content6 without a name.
                if (msgType == 1048589 || msgType == 1048585) {
                    if (TextUtils.isEmpty(senderName)) {
                        newContent = appCtx.getString(R.string.noti_group_content4,
                                (commInfo.repeatCount + 1) + "", content);
                    } else {
                        newContent = appCtx.getString(R.string.noti_group_content2,
                                (commInfo.repeatCount + 1) + "", senderName, content);
                    }
                } else if (msgType == 1048614) {
                    newContent = appCtx.getString(R.string.noti_group_content6,
                            (commInfo.repeatCount + 1)+"", content);
                } else {
                    if (TextUtils.isEmpty(senderName)) {
                        newContent = appCtx.getString(R.string.noti_group_content6, (commInfo.repeatCount + 1) + "", content);
                    } else {
                        newContent = appCtx.getString(R.string.noti_group_content1, (commInfo.repeatCount + 1) + "", senderName, content);
                    }
                }
            } else {
                // Without a repeat count, types 1048589 and 1048585 pick content3, or content7
                // without a name. The name-prefixed noti_group_content is used only when a name
                // exists and the type is neither 1048614 nor 1048611. Otherwise the raw content is
                // shown.
                if (msgType == 1048589 || msgType == 1048585) {
                    if (TextUtils.isEmpty(senderName)) {
                        newContent = appCtx.getString(R.string.noti_group_content7, content);
                    } else {
                        newContent = appCtx.getString(R.string.noti_group_content3, senderName, content);
                    }
                } else if (msgType != 1048614
                        && !TextUtils.isEmpty(senderName)
                        && msgType != 1048611) {
                    newContent = appCtx.getString(R.string.noti_group_content, senderName, content);
                } else {
                    newContent = content;
                }

            }
        }

        return newContent;

    }

    /**
     * 显示通知并统计上报
     */
    private static void notifyAndTrack(Context ctx, Notification notification,
            NotifiShowManager.NotiCommInfo commInfo, int notiType,
            String senderName) {
        // Posts a letter notification and records it. The quiet period is checked again because
        // the avatar callbacks can run after showLetterNotification's own check. After notify it
        // stores the entry in NotifiShowManager with the sender name and sends kewl_pmessage_barsh
        // with the chat type from LetterChatAct.mapChatType.
        if (isInQuietPeriod()) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context
                    .NOTIFICATION_SERVICE);
        }


        // Posting under an id already shown replaces that notification.
        notificationManager.notify(commInfo.notificationId, notification);
        NotifiShowManager.getInstance().addNotiInfo(notiType, commInfo.uid,
                commInfo.notificationId,  commInfo.sourceUid, commInfo.channel, senderName, "");

        // Type 2 gives 1 when the inbox bar config is 0 and 2 otherwise; every other type gives 0.
        int inboxType = notiType != 1 && notiType == 2
                ? (NotiShowConfig.getInboxBarConfig() == 0 ? 1 : 2) : 0;

        BaseTracer baseTracer = new BaseTracerImpl("kewl_pmessage_barsh");
        baseTracer.put("kid", LetterChatAct.mapChatType(notiType, commInfo.sourceUid));
        baseTracer.put("type1", inboxType);
        baseTracer.putString("uid", commInfo.sourceUid)
                .putString("userid2", AccountManager.getInstance().getUserId())
                .report();
    }

    /**
     * Forwards a country change to PushHelper on BackgroundThread, so the calling thread never
     * waits for it.
     */
    public static void notifyPushHelper(final String country) {
        BackgroundThread.post(new Runnable(){
            @Override
            public void run() {
                PushHelper.onCountryChange(country);
            }
        });
    }

}
