/*
 * Submits a finished eat game for sharing and receives a share link. The request sends vid, the
 * video URL, an image URL and the score. The signed POST body adds a "__sign__" MD5 digest from
 * createSignature, which also folds in the current user id from AccountManager. onRawResultContent
 * fills a Result with the status code and a success flag, but stores it and returns 1 only when
 * status is 200 and a "data" object is present.
 */
package com.cmcm.game.eat.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.MD5Util;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EatGameShareMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * The fields start as empty strings, and the constructor overwrites them with whatever the
     * caller passes, including null.
     */
    private String vid = "";
    private String videoUrl = "";
    private String imageUrl = "";
    private String score = "";

    public EatGameShareMessage(String vid, String videoUrl, String shot, String score, AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        this.videoUrl = videoUrl;
        // The shot argument is what gets sent as image_url.
        this.imageUrl = shot;
        this.score = score;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/LiveGameEat/gameShare";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("video_url", videoUrl);
        params.put("image_url", imageUrl);
        params.put("score", score);
        // Only vid, score and tuid go into the digest; video_url and image_url are sent beside it
        // without being signed.
        params.put("__sign__", createSignature());
        return SignatureGen.sign(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String resContent) {
        if (TextUtils.isEmpty(resContent)) {
            return 2;
        }
        try {
            Result result = new Result();
            JSONObject jsonObject = new JSONObject(resContent);
            result.statusCode = jsonObject.optInt("status");
            if (result.statusCode == 200) {
                // success is set before the data check, so a 200 reply without "data" still
                // returns 2, and that Result is never stored.
                result.success = true;
                JSONObject obj = jsonObject.optJSONObject("data");
                if (obj != null) {
                    result.shareUrl = obj.optString("share_url", "");
                    setResultObject(result);
                    return 1;
                }
            } else {
                // A non-200 Result is likewise dropped: 2 is returned without calling
                // setResultObject, so statusCode is never stored on this path.
                result.success = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private String createSignature() {
        String KEY_STR = CommonConflict.isAlternateBuild ? "ALT_SIGN_KEY_PLACEHOLDER" : "SIGN_KEY_PLACEHOLDER";

        // Sorted keys give the order score, tuid, vid. For score "30", tuid "7" and vid "v1", the
        // input is "score=30&tuid=7&vid=v1" followed directly by the key.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("vid", vid);
        map.put("score", score);
        // The user id is read when the signature is built, not when the message is constructed.
        map.put("tuid", AccountManager.getInstance().getUserId());
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(key).append("=").append(map.get(key));
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return MD5Util.encryptString(sb.append(KEY_STR).toString());

    }

    public static class Result {
        public int statusCode;
        public boolean success = false;
        public String shareUrl = "";

        @Override
        public String toString() {
            return "statusCode = " + statusCode
                            + " success = " + success
                            + " shareUrl = " + shareUrl;
        }
    }
}
