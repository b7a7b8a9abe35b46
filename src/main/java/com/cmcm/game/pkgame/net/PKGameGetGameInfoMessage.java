/*
 * Loads PK settings for a video from /livePk/getpkinfo, posting the video id and the current user
 * id. A status-200 reply is read into a Result holding a diamond count, a win count, a simple-PK
 * switch, a logo URL and content text. That Result goes to setResultObject before the method
 * returns 1. Any other status, empty content or malformed JSON returns 2.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameGetGameInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;

    public PKGameGetGameInfoMessage(String videoId, final AsyncActionCallback cb) {
        super(true);
        this.videoId = videoId;
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/getpkinfo";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("uid", "" + AccountManager.getInstance().getUserId());
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            Result pkResult = new Result();
            pkResult.diamonds = data.optInt("diamond");
            pkResult.winCount = data.optInt("wincount");
            // Only the exact value 1 turns simplePkOn on; a missing key falls back to 0, and a
            // value such as 2 also reads as off.
            pkResult.simplePkOn = data.optInt("simplepk_on", 0) == 1;
            // optString gives an empty string, not null, when logo or content is missing.
            pkResult.logoUrl = data.optString("logo");
            pkResult.content = data.optString("content");
            setResultObject(pkResult);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Every field is assigned on each successful parse, with 0 or an empty string standing in for
     * keys the reply lacks.
     */
    public class Result {
        public boolean simplePkOn;
        public int diamonds;
        public int winCount;
        public String logoUrl;
        public String content;
    }
}
