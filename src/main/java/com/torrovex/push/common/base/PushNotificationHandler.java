/*
 * Turns an incoming PushMessage into a shown notification or a rejection report. handle checks the
 * in-app and system notification settings, copies the common message fields into a map under
 * gcm_key_ names, then checks page-specific fields chosen by the ACTION value. A failed check
 * calls NotificationCommon.reportMsgAction2 with 6 and a distinct number, then returns. A message
 * that passes every check reaches showPushNotification with the map and the message, and actions
 * other than 1, 2, 3, 4, 20, 23 and 100 need no extra fields.
 */
package com.torrovex.push.common.base;

import android.text.TextUtils;

import com.cmcm.BloodEyeApplication;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.PermissionUtil;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.utils.CommonPushUtil;
import com.torrovex.push.common.utils.PushDefine;
import com.torrovex.push.common.utils.PushLog;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationHandler implements IPushHandle {
    @Override
    public final void handle(PushMessage message) {
        PushLog.getInstance();
        PushLog.log("PushNotificationHandler process");
        // The failure numbers come in the order 2, 26, 3, 4, 5, 6, 7, 8 down the method, and the
        // first failing check decides which one is reported.
        if (!CommonPushUtil.isPushAllowed(message)) {
            NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                    6, message.source, message, 2, "用户在app内关闭了通知");
            return;
        }
        // Checked after the in-app setting, so a message blocked in both places is reported with
        // 2, not 26.
        if (!PermissionUtil.isNotificationEnabled()) {
            NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                    6, message.source, message, 26, "用户在系统内关闭了通知功能");
            return;
        }
        boolean isSuccess;
        // The map collects every value handed to showPushNotification: common fields here,
        // page-specific fields from the action branches below.
        Map<String, Object> map = new HashMap();
        isSuccess = false;
        if (message != null) {
            map.put("gcm_key_push_id", message.getValue(PushDefine.MessageKey.PUSH_ID));
            map.put("gcm_key_to_page", message.getValue(PushDefine.MessageKey.ACTION));
            map.put("gcm_key_title", message.getValue(PushDefine.MessageKey.TITLE));
            map.put("gcm_key_content", message.getValue(PushDefine.MessageKey.CONTENT));
            map.put("gcm_key_push_category", message.getValue(PushDefine.MessageKey.PUSH_TYPE));
            map.put("gcm_key_large_img_url", message.getValue(PushDefine.MessageKey.LARGE_IMG_URL));
            map.put("gcm_key_large_img_collapse_url", message
                    .getValue(PushDefine.MessageKey.LARGE_IMG_COLLAPSE_URL));
            map.put("gcm_key_large_img_expanded_url", message
                    .getValue(PushDefine.MessageKey.LARGE_IMG_EXPANDED_URL));
            map.put("gcm_key_left_small_icon_url", message.getValue(PushDefine.MessageKey.LEFT_SMALL_ICON_URL));
            map.put("gcm_key_right_img_url", message.getValue(PushDefine.MessageKey.RIGHT_IMG_URL));
            map.put("gcm_key_mult_lines", message.getValue(PushDefine.MessageKey.MULT_LINES));
            // Besides string fields the map carries the message source and the PushMessage itself,
            // so its values are typed Object.
            map.put("key_push_from", message.source);
            map.put("key_push_message", message);
            isSuccess = true;
        }
        if (!isSuccess) {
            NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                    6, message.source, message, 3, "从消息中解析公共字段失败");
            return;
        }
        // action is read once here and decides which branch below adds fields; values are compared
        // as exact strings.
        String action = message.getValue(PushDefine.MessageKey.ACTION);
        PushLog.getInstance();
        PushLog.log("PushNotificationHandler process action = " + action);
        // A missing or empty ACTION is rejected with code 4, before any page is matched.
        if (TextUtils.isEmpty(action)) {
            NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                    6, message.source, message, 4, "消息中action为null");
            return;
        }
        // Action 1 adds only the message URL under gcm_key_url; failure here is reported with 5.
        if (action.equals("1")) {    //活动页
            if (message == null) {
                isSuccess = false;
            } else {
                isSuccess = true;
                map.put("gcm_key_url", message.getValue(PushDefine.MessageKey.URL));
            }
            PushLog.getInstance();
            PushLog.log("PushNotificationHandler process COMPAIGN_DATA isSuccess = " + isSuccess);
            if (!isSuccess) {
                NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                        6, message.source, message, 5, "从消息中解析活动页参数失败");
                return;
            }
        } else if (action.equals("3") || action.equals("2") || action.equals("20") || action
                .equals("100")) {    // 回放页， 直播页， 小视频
            isSuccess = false;
            if (message != null) {
                // pageAction reads the same ACTION key as action, so it is non-empty here and the
                // equals calls below cannot hit null.
                String pageAction = message.getValue(PushDefine.MessageKey.ACTION);
                String pushType = message.getValue(PushDefine.MessageKey.PUSH_TYPE);
                // A message is silent when the player status is not 1 and isPushTypeTwo accepts
                // its push type; a silent message keeps isSuccess false and is reported with 6.
                boolean isSilentPush = CommonPushUtil.getPlayerStatus() != 1 && PushDefine.MessagePushType.isPushTypeTwo
                        (pushType);
                if (!isSilentPush) {
                    String uid = message.getValue(PushDefine.MessageKey.UID);
                    String vid = message.getValue(PushDefine.MessageKey.VID);
                    String feedId = message.getValue(PushDefine.MessageKey.FEED_ID);
                    StringBuilder builder = new StringBuilder();
                    builder.append("PushNotificationHandler :: parseVideoParam() action = [ ")
                            .append(pageAction)
                            .append(" ], uid = [")
                            .append(uid)
                            .append("], vid = [")
                            .append(vid)
                            .append("], feedId = [")
                            .append(feedId)
                            .append("]");
                    // A video from the logged-in user's own uid keeps isSuccess false;
                    // TextUtils.equals also counts two null ids as equal, so a message with no uid
                    // fails while no user id is set.
                    if (!TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                        map.put("gcm_key_vid", vid);
                        map.put("gcm_key_uid", uid);
                        // The message URL goes under gcm_key_image_url here, unlike action 1,
                        // which stores it as gcm_key_url.
                        map.put("gcm_key_image_url", message.getValue(PushDefine.MessageKey.URL));
                        map.put("gcm_key_feed_id", feedId);
                        // Code 2 is dropped if the video is playing. Code 20 needs a non-empty
                        // feed id and an available feed. Codes 3 and 100 pass.
                        if (pageAction.equals("2")) {
                            isSuccess = !CommonPushUtil.isVideoPlaying(uid, vid);
                        } else if (TextUtils.equals(pageAction,
                                "20")) { //shortvideo
                            if (!TextUtils.isEmpty(feedId)) {
                                isSuccess = CommonPushUtil.canShowShortVideoPush(uid, feedId);
                            }
                        } else {
                            isSuccess = true;
                        }
                    }
                }
            }
            PushLog.getInstance();
            PushLog.log("PushNotificationHandler process REPLAY_PAGE LIVE_PAGE SHORT_VIDEO_PAGE " +
                    "isSuccess = " + isSuccess);
            // Every video action that did not set isSuccess true, including silent pushes,
            // own-user videos and playing videos, ends here with 6.
            if (!isSuccess) {
                NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                        6, message.source, message, 6, "从消息中解析video参数失败");
                return;
            }
        } else if (action.equals("4")) {    //主播页
            isSuccess = false;
            if (message != null) {
                // The UID field is the target user; a message naming the logged-in user's own id
                // fails with 7.
                String roomId = message.getValue(PushDefine.MessageKey.UID);
                if (!TextUtils.equals(roomId, AccountManager.getInstance().getUserId())) {
                    isSuccess = true;
                    map.put("gcm_key_uid", roomId);
                    map.put("gcm_key_image_url", message.getValue(PushDefine.MessageKey.URL));
                }
            }
            PushLog.getInstance();
            PushLog.log("PushNotificationHandler process BROADCASTER_PAGE isSuccess = " +
                    isSuccess);
            if (!isSuccess) {
                NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                        6, message.source, message, 7, "从消息中解析播主页参数失败");
                return;
            }
        } else if (action.equals("23")) {    //话题页
            isSuccess = false;
            if (message != null) {
                String topicId = message.getValue(PushDefine.MessageKey.TOPIC_ID);
                String topicName = message.getValue(PushDefine.MessageKey.TOPIC_NAME);
                // Both topic id and topic name must be non-empty; either one missing gives 8.
                if (!(TextUtils.isEmpty(topicId))) {
                    if (!TextUtils.isEmpty(topicName)) {
                        isSuccess = true;
                        map.put("gcm_key_topic_id", topicId);
                        map.put("gcm_key_topic_name", topicName);
                    }
                }
            }
            PushLog.getInstance();
            PushLog.log("PushNotificationHandler process parseTopicDetailParam isSuccess = " +
                    isSuccess);
            if (!isSuccess) {
                NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID),
                        6, message.source, message, 8, "从消息中解析话题页参数失败");
                return;
            }
        } else {
            // Any other action still produces a notification, with only the common fields in the
            // map.
            PushLog.getInstance();
            PushLog.log("PushNotificationHandler process others ");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("创建通知：").append(System.currentTimeMillis());
        // Reached only when no check returned early; the notification is built with the
        // application context.
        NotificationCommon.showPushNotification(BloodEyeApplication.getInstance()
                .getApplicationContext(), map, message);
    }
}
