/*
 * Builds the signed POST request that saves a user's profile to the editprofile endpoint. The
 * constructor joins the interests, stores the account, and calls build. getPostTextParam sends
 * each profile field plus the visibility flags. onRawResultContent returns 1 on success and 2 on
 * failure, and the success result object is null.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileMessage extends SessionManager.BaseSessionHttpMsg2 {
    private AccountInfo accountInfo;
    private String interestText = "";

    public EditProfileMessage(AccountInfo accountInfo, AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        this.accountInfo = accountInfo;
        // Joins interests with commas and no trailing separator, e.g. [music, travel] gives
        // "music,travel"; an empty list leaves "".
        for (int i = 0; i < accountInfo.interests.size(); i++) {
            this.interestText += ((String) accountInfo.interests.get(i));
            if (i != accountInfo.interests.size() - 1) {
                this.interestText += ",";
            }
        }
        // build() comes last, after every field that getPostTextParam reads has been assigned.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/home/editprofile";
    }

    @Override
    protected String getPostTextParam() {
        Map<String, String> params = new HashMap();
        params.put("tuid", this.accountInfo.userId);
        params.put("nickname", this.accountInfo.nickname);
        params.put("sex", this.accountInfo.sex);
        params.put("birthday", this.accountInfo.birthday);
        params.put("usign", this.accountInfo.accessToken);
        params.put("work", this.accountInfo.work);
        params.put("school", this.accountInfo.school);
        params.put("usign", this.accountInfo.accessToken);
        params.put("interest", this.interestText);
        // The server expects the inverse of each local flag
        params.put("show_birthday", String.valueOf(!this.accountInfo.showBirthday ? 1 : 0));
        params.put("show_interest", String.valueOf(!this.accountInfo.showInterest ? 1 : 0));
        params.put("show_work", String.valueOf(!this.accountInfo.showWork ? 1 : 0));
        params.put("show_school", String.valueOf(!this.accountInfo.showSchool ? 1 : 0));
        params.put("show_distance", String.valueOf(!this.accountInfo.showDistance ? 1 : 0));
        return SignatureGen.sign(params);
    }

    @Override
    protected int onRawResultContent(String resultContent) {
        // Success needs a non-empty body that parses as JSON with status 200; an empty body,
        // malformed JSON or any other status gives 2.
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }
        try {
            if (new JSONObject(resultContent).optInt("status") != 200) {
                return 2;
            }
            setResultObject(null);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        // No query parameters; everything travels in the signed POST body.
        return null;
    }
}
