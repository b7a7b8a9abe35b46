/*
 * Posts a target and a stream id to /livePk/invite in a signed body, with no user id added. The
 * reply counts as success, returning 1, only when status is 200 and data.success equals 1; every
 * other reply returns 2. No result object is set.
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

public class PKGameInviteMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String target;
    private String streamId;

    public PKGameInviteMessage(String target, String streamId, final AsyncActionCallback callback) {
        super(true);
        this.target = target;
        this.streamId = streamId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/invite";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("target", target);
        param.put("streamid", streamId);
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
            // Success requires both status 200 and data.success == 1; a reply with no data object
            // counts as a failure.
            JSONObject data = result.optJSONObject("data");
            // For example, status 200 with data {"success":0} returns 2, and so does status 500
            // with success 1.
            boolean inviteSuccess = data != null && data.optInt("success") == 1 ? true : false;
            if (status != 200 || !inviteSuccess) return 2;
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
