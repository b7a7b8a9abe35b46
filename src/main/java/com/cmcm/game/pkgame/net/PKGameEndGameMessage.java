/*
 * Reports the end of a PK to /livePk/over, posting the video id, PK id, isGame value and the
 * current account's user id as a signed body. The constructor fills the fields and then calls
 * addSignature, setCallback and build. onRawResultContent returns 1 only for status 200 and sets
 * no result object.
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

public class PKGameEndGameMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String pkId;
    /**
     * The initializer of 0 is always overwritten, because the only constructor assigns isGame from
     * its argument.
     */
    private int isGame = 0;

    public PKGameEndGameMessage(String videoId, String pkId, int isGame, final AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.pkId = pkId;
        this.isGame = isGame;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/over";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        param.put("pkid", pkId);
        // The user id is read from AccountManager each time the body is built, not captured in the
        // constructor.
        param.put("vuid", "" + AccountManager.getInstance().getUserId());
        param.put("isgame", "" + isGame);
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        // Empty or null content returns 2 before any JSON parsing is tried.
        if (TextUtils.isEmpty(content)) return 2;

        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            result.optJSONObject("data");
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

    }

}
