package com.cm.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.torrovex.push.fcmpush.manager.FcmManager;

/**
 * The push token of this install and the sender id of the push project.
 */
public class FcmUtils {

    public static String getToken(Context context) {
        String token = FcmManager.getInstance().getToken2();
        return token == null ? "" : token;
    }

    /**
     * The sender id from the app's push configuration resources, or "" when it has none.
     */
    public static String getSenderId(Context context) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        String senderId = context.getString(id);
        return TextUtils.isEmpty(senderId) ? "" : senderId;
    }
}
