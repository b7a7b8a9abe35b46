/*
 * Posts an open or closed flag for a video to /livePk/inviteManage. The signed body carries the
 * video id, the flag as "1" or "0", and the current user id. onRawResultContent treats status 200
 * as success with 1 and anything else, including empty or unparsable content, as 2; no result
 * object is set.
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

public class PKGameInviteManageMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private boolean open;

    public PKGameInviteManageMessage(String videoId, boolean open, final AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        this.open = open;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/inviteManage";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("vid", videoId);
        // open=true is sent as open=1 and false as open=0; no other values are possible.
        param.put("open", open ? "1" : "0");
        param.put("uid", AccountManager.getInstance().getUserId() + "");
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
            // The reply's data is never read, so the status alone decides the outcome.
            if (status != 200) return 2;
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
