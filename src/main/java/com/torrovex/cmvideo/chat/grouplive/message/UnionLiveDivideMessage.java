/*
 * Builds a session HTTP request that posts a video id to the gift calculation endpoint and reads
 * back one object with diamond and follower totals. The constructor stores the id, registers the
 * callback and calls build(). onRawResultContent returns 1 for success or 2 for failure and stores
 * a DivideData as the result object.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询连麦分成信息
 */
public class UnionLiveDivideMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;

    public UnionLiveDivideMessage(String videoId, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    /**
     * Only JSON parsing sits inside the try, so a malformed reply returns 2 at once. Status 200
     * returns 1 even without a "data" object, and then no result object is set.
     */
    @Override
    public int onRawResultContent(String rawResult) {
        // 1: 成功, 2: 失败
        JSONObject jsonObject;
        int retCode;
        try {
            jsonObject = new JSONObject(rawResult);

            retCode = jsonObject.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        if (retCode == 200) {
            // succeed
            JSONObject data = jsonObject.optJSONObject("data");
            if (null != data) {
                DivideData pkData = new DivideData();
                // optLong and optInt give 0 for missing keys, so absent totals read as zero.
                pkData.divideDiamond = data.optLong("groupdividediamond");
                pkData.divideFollowers = data.optInt("groupdividefollowers");
                setResultObject(pkData);
            }
            return 1;
        }
        return 2;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/gift/tqavcalc";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        try {
            // An empty or null videoId leaves the body empty.
            if (!TextUtils.isEmpty(videoId))
                sb.append("vid=" + URLEncoder.encode(videoId, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString().trim();
    }

    /**
     * Holds the two totals read from the reply; both start at 0.
     */
    public static class DivideData {
        public long divideDiamond = 0;

        public int divideFollowers = 0;
    }
}
