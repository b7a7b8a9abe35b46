/*
 * Session HTTP request to /Growth/getGrowthThanks that sends a video id and a thanks id as a POST
 * body signed by SignatureGen. The constructor stores both ids before calling addSignature() and
 * build(), then sets the callback. A JSON status of 200 maps to 1. Empty content, any other
 * status, or bad JSON maps to 2.
 */
package com.cmcm.user.anchor.level;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastRewardThanksMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;
    private String thanksId;

    public BroadcastRewardThanksMessage(String videoId, String thanksId, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.thanksId = thanksId;
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Growth/getGrowthThanks";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("videoid", videoId);
        map.put("thanks_id", thanksId);
        // The two ids are the only signed fields, under the keys videoid and thanks_id.
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String content) {
        // Null or empty content fails at once without parsing.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject js = new JSONObject(content);
            int status = js.optInt("status");
            if (status == 200) {
                return 1;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
