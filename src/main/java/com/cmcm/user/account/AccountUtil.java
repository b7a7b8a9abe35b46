/*
 * Checks user profile input: a nickname gets a numeric result code, and a gender selection gets a
 * yes/no answer.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.login.view.ui.GenderSelectLayout;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import java.util.regex.Pattern;

public class AccountUtil {
    /**
     * Returns 0 if valid, 1 if too short, 2 if too long, 3 if the content is rejected.
     */
    public static int validateNickname(String newNickName) {
        // newNickName must be non-null, because trim is called on it directly.
        int ret = 0;
        newNickName = StringUtil.normalize(newNickName.trim());
        // Length is counted on the trimmed, normalized text by UserUtils.countChars. The accepted
        // range is 2 to 20 inclusive.
        int length = UserUtils.countChars((CharSequence) newNickName);
        if (length < 2) {
            ret = 1;
        } else if (length > 20) {
            ret = 2;
        } else {
            // The name is rejected if it fully matches the illegal-name pattern or if WordChecker
            // flags it. The pattern is recompiled from its string form on every call.
            boolean b = !(Pattern.compile(UserUtils.ILLEGAL_NAME_PATTERN.toString()).matcher(newNickName).matches() || WordChecker.getInstance().checkText(newNickName, ""));
            if (!b) {
                ret = 3;
            }
        }
        return ret;
    }

    public static boolean isValidGender(GenderSelectLayout.GENDER gender, String genderStr) {
        String genderCrc = genderStr;
        // A known gender value replaces genderStr, so the result is true for MALE, FEMALE or
        // SECRET even when genderStr is empty.
        if (gender == GenderSelectLayout.GENDER.MALE) {
            genderCrc = "1";
        } else if (gender == GenderSelectLayout.GENDER.FEMALE) {
            genderCrc = "0";
        } else if (gender == GenderSelectLayout.GENDER.SECRET) {
            genderCrc = "-1";
        }
        // For any other gender value, the result depends only on whether genderStr is null or
        // empty.
        return !TextUtils.isEmpty(genderCrc);
    }
}
