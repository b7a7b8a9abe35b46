/*
 * Posts a signed request carrying a campaign id to the MaterialJump info endpoint and turns the
 * reply's data.url into a Uri. The constructor stores the id and callback before calling build, so
 * getPostTextParam can already see the id. onRawResultContent stores a Result and returns 1 only
 * for a status of 200; every other case returns 2.
 */
package com.cmcm.cmlive.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CampaignAdMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String campaignId;

    public static class Result {
        public Uri url;
    }

    public CampaignAdMessage(String campaignId, AsyncActionCallback callback) {
        super(true);
        this.campaignId = campaignId;
        setCallback(callback);
        // build runs last so the fields above are set when the request is assembled.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/MaterialJump/info";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are used; the campaign id travels only in the signed POST body.
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("campaign", this.campaignId);
        // The map is passed through SignatureGen.sign, and its output is the body that is sent.
        return SignatureGen.sign(param);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Any other status, or JSON that cannot be parsed, falls through to return 2 with no
            // result stored.
            if (jsonObject.optInt("status") == 200) {
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                Result result = new Result();
                // A missing data object throws inside the try, so the catch logs it and 2 is
                // returned.
                result.url = Uri.parse(jsonObject2.optString("url"));
                setResultObject(result);
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }
}
