/*
 * Sends a signed POST to the API's gag path carrying a user id, a video id and an operation type,
 * and maps the reply to 1 only on status 200, else 2.
 */
package com.cmcm.user.admin.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁言
 */
public class ForbidSpeakMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Sent as the decimal string under "optype"; this class passes it on without interpreting it.
     */
    private int opType;
    private String userId;
    private String videoId;

    public ForbidSpeakMessage(String userId, String videoId, int opType, AsyncActionCallback callback){
        super(false);
        this.userId = userId;
        this.videoId = videoId;
        this.opType = opType;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/manager/gag";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> args = new HashMap<>();
        args.put("userid", userId);
        // Unlike the add and remove manager messages in this package, the video id goes under the
        // key "vid".
        args.put("vid", videoId);
        args.put("optype", String.valueOf(opType));
        // Common parameters are merged last, so any same-named key overrides userid, vid or optype
        // before signing.
        HashMap<String, String> addArgs = AppUtil.getCommonParams();
        if (addArgs != null) {
            args.putAll(addArgs);
        }
        String mm = SignatureGen.sign(args);
        return mm;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            int status = jsonObject.optInt("status");
            // Every other outcome, including a missing status, which optInt reads as 0, or
            // unparsable JSON, falls through to 2.
            if (status == 200) {
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
