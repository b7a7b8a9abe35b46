/*
 * Extracts a login verification code from an SMS body, returning only the first four-digit run and
 * only when the text mentions royallive.
 */
package com.cmcm.user.login.presenter.sms;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeUtil
{

    /**
     * 提取验证码 需要正则匹配 royallive 关键字 不能误抓
     */
    public static String extractSmsCode(String msgBody)
    {
        if (TextUtils.isEmpty(msgBody)) {
            return null;
        }
        // Lowercasing first makes the keyword check case-insensitive, so "RoyalLive" and
        // "ROYALLIVE" both match.
        msgBody = msgBody.toLowerCase();
        String smsCode = null;
        if (msgBody.contains("royallive")) {
            Pattern pattern = Pattern.compile("(\\d{4})");
            Matcher matcher = pattern.matcher(msgBody);
            // find() returns the first four consecutive digits anywhere in the text, so "royallive
            // code 123456" yields "1234". A body with no such run leaves smsCode null.
            if (matcher.find()) {
                smsCode = matcher.group(0);
            }
        }
        return smsCode;

    }


}
