/*
 * Receives FCM data messages and passes the string under the "msg" key to FcmPushMessageHandler. A
 * message with no data, with data but no "msg" key, or one that throws while being handled is not
 * processed. Each of these three cases is reported to SensorsTracerUtils.trackPushIllegal with its
 * own code: 21, 23 or 24.
 */
package com.torrovex.push.fcmpush.service;

import com.cm.kinfoc.base.SensorsTracerUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.fcmpush.process.FcmPushMessageHandler;

import java.util.Map;

public class FcmPushService extends FirebaseMessagingService {

    private static final String TAG = "FcmPushService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            new StringBuilder("fcm消息已到达：").append(System.currentTimeMillis());
            LogHelper.d(TAG, "onMessageReceived -> remoteMessage =" + remoteMessage);
            // Null and empty data maps take the same path and are reported with code 21.
            if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Map<String, String> map = remoteMessage.getData();
                // Messages without "msg" are treated as coming from another sender, reported with
                // code 23 and the message id, and then dropped.
                if (map.containsKey("msg")) {
                    LogHelper.d(TAG, "onMessageReceived -> message from FCM");
                    String msg = map.get("msg");
                    FcmPushMessageHandler.onMessageReceived(msg);
                } else {
                    // 不是我们的消息
                    SensorsTracerUtils.trackPushIllegal(23, "FcmPushService => 不是我们的消息" + " msgId =" + remoteMessage.getMessageId());
                }
            } else {
                SensorsTracerUtils.trackPushIllegal(21, "FcmPushService => remoteMessage.getData() = null");
            }
        } catch (Throwable e) {
            SensorsTracerUtils.trackPushIllegal(24, "FcmPushService => 有异常");
            LogHelper.d(TAG, "onMessageReceived -> catch =" + remoteMessage);
        }
    }
}
