/*
 * Turns the raw "msg" string of an FCM push into a PushMessage whose pushType is 5, or returns
 * null.
 */
package com.torrovex.push.fcmpush.util;

import android.text.TextUtils;

import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.common.base.AbstractPushMessageParser;
import com.torrovex.push.common.bean.PushMessage;

public class FcmPushMessageParser extends AbstractPushMessageParser {

    /**
     * Returns null for null or non-String content, for an empty string, and when PushMessage.parse
     * returns false. Because result starts false, an empty string never reaches parse.
     */
    public static PushMessage parse(Object content) {
        boolean result = false;
        PushMessage pm = null;
        if (content == null || !(content instanceof String)) {
            return null;
        }
        String msg = (String) content;
        LogHelper.d("FcmPushMessageParser", "parseMessage ->content = " + msg);
        if (!TextUtils.isEmpty(msg)) {
            pm = new PushMessage();
            pm.pushType = 5;
            result = pm.parse(msg);
        }

        if (result) {
            return pm;

        } else {
            return null;
        }
    }

}
