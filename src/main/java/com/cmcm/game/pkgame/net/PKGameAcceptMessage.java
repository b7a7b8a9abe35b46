/*
 * Posts an accept-or-reject answer to /livePk/accept on the API base URL. The constructor stores
 * the target, stream id, accept and block flags and a reject code, then calls addSignature,
 * setCallback and build in that order. getPostTextParam turns those fields into a signed POST
 * body. onRawResultContent judges the reply by its status alone and sets no result object.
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

public class PKGameAcceptMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String target;
    private String streamId;
    private boolean accept;
    private int rejectRes;
    private boolean block;

    /**
     * All five fields are assigned before addSignature, setCallback and build run, the same order
     * each public constructor in these messages follows.
     */
    public PKGameAcceptMessage(String target, String streamId, boolean accept,
                               boolean block, int rejectRes, final AsyncActionCallback callback) {
        super(true);
        this.target = target;
        this.streamId = streamId;
        this.accept = accept;
        this.rejectRes = rejectRes;
        this.block = block;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/accept";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("target", target);
        param.put("streamid", streamId);
        // Booleans go out as "1" or "0", and rejectRes is sent as decimal text even when accept is
        // true; for example accept=true with rejectRes=0 gives accept=1, rejectres=0.
        param.put("accept", accept ? "1" : "0");
        param.put("rejectres", rejectRes + "");
        param.put("block", block ? "1" : "0");
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    // returns 1 on success, 2 on failure
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;

        try {
            JSONObject result = new JSONObject(content);
            // optInt yields 0 when status is missing or not a number, so such a reply also takes
            // the 2 branch.
            int status = result.optInt("status");
            if (status != 200) return 2;
            return 1;
        } catch (JSONException e) {
            // Malformed JSON prints its stack trace and returns 2, the same code a non-200 status
            // produces.
            e.printStackTrace();
            return 2;
        }
    }
}
