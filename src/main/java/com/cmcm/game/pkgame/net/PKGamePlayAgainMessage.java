/*
 * Answers a livePk play-again invitation by POSTing the target, the stream id and an accept flag,
 * signed, to the retryinvite endpoint. The constructor takes no callback and installs one that
 * does nothing, so callers learn no outcome. The reply is still classified, returning 1 only when
 * status is 200 and data.success is 1.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGamePlayAgainMessage extends SessionManager.BaseSessionHttpMsg2{
    private String target;
    private String streamId;

    private boolean accept;

    public PKGamePlayAgainMessage(String target, String streamId, boolean accept) {
        super(true);
        this.target = target;
        this.streamId = streamId;
        this.accept = accept;
        addSignature();
        // Nothing is reported back to whoever created this message; the result code is dropped
        // here.
        setCallback(new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, Object resultObj) {

            }
        });
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/retryinvite";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("target", target);
        map.put("streamid", streamId);
        // The boolean travels as "1" for accept and "0" for decline.
        map.put("accept", accept?"1":"0");
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String json) {
        if (TextUtils.isEmpty(json)) {
            return 2;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            // "data" is read before status is checked, so an error reply may have no "data" object
            // and it can be null here.
            JSONObject data = jsonObject.optJSONObject("data");
            // Both checks must hold: {"status":200,"data":{"success":0}} returns 2, and so does a
            // status of 500 with success 1.
            boolean success = data != null && data.optInt("success") == 1 ? true : false;
            if (status == 200 && success) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
