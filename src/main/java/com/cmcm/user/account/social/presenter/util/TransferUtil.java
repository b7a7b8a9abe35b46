/*
 * Converts between platform display names from SocialConst.SnsName and numeric string codes, one
 * method per direction. Both methods use the same six pairs, so a known name converts to a code
 * and back to the same name. Null, empty or unrecognised input gives an empty string.
 */
package com.cmcm.user.account.social.presenter.util;

import android.text.TextUtils;

public class TransferUtil {
    /**
     * 根据接口平台 SnsName 转化为SnsCode
     */
    public static String getSnsCode(String snsName) {
        // Matching uses equals, so it is exact and case-sensitive: "YouTube" gives "102", while
        // "youtube" or "YouTube " gives "".
        String snsCode = "";

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches equals.
        if (TextUtils.isEmpty(snsName)) {
            return snsCode;
        }

        if (snsName.equals(SocialConst.SnsName.Instagram.displayName)) {
            snsCode = "105";
        } else if (snsName.equals(SocialConst.SnsName.Twitter.displayName)) {
            snsCode = "103";
        } else if (snsName.equals(SocialConst.SnsName.YouTube.displayName)) {
            snsCode = "102";
        } else if (snsName.equals(SocialConst.SnsName.Facebook.displayName)) {
            snsCode = "101";
        } else if (snsName.equals(SocialConst.SnsName.Phone.displayName)) {
            snsCode = "104";
        } else if (snsName.equals(SocialConst.SnsName.Email.displayName)) {
            snsCode = "108";
        }

        return snsCode;
    }


    /**
     * 根据 SnsCode 转化为SnsName
     */
    public static String getSnsNameByCode(String snsCode) {
        // Codes are compared as strings, not numbers, so "0105" or " 105" matches nothing and
        // returns "".
        String snsName = "";

        if (TextUtils.isEmpty(snsCode)) {
            return snsName;
        }

        if (snsCode.equals("105")) {
            snsName = SocialConst.SnsName.Instagram.displayName;
        } else if (snsCode.equals("103")) {
            snsName = SocialConst.SnsName.Twitter.displayName;
        } else if (snsCode.equals("102")) {
            snsName = SocialConst.SnsName.YouTube.displayName;
        } else if (snsCode.equals("101")) {
            snsName = SocialConst.SnsName.Facebook.displayName;
        } else if (snsCode.equals("104")) {
            snsName = SocialConst.SnsName.Phone.displayName;
        } else if (snsCode.equals("108")) {
            snsName = SocialConst.SnsName.Email.displayName;
        }

        return snsName;
    }
}
