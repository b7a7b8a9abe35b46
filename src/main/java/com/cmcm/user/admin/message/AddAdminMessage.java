/*
 * Sends a signed POST to the API's add-manager path naming a user and a video, and turns the JSON
 * "status" of the reply into an integer result code.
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
 * 添加房管理
 */
public class AddAdminMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String userId;
    private String videoId;

    /**
     * build() runs last, once both ids and the callback are set, so anything it triggers that
     * reads them gets the values passed here.
     */
    public AddAdminMessage(String userId, String videoId, AsyncActionCallback callback){
        super(false);
        this.userId = userId;
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/manager/addmanager";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> args = new HashMap<>();
        args.put("userid", userId);
        args.put("videoid", videoId);
        // Common parameters go in after userid and videoid, so a common key of the same name would
        // replace them; a null map leaves only the two ids.
        HashMap<String, String> addArgs = AppUtil.getCommonParams();
        if (addArgs != null) {
            args.putAll(addArgs);
        }
        // The string returned by SignatureGen.sign, not the map itself, becomes the POST body.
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
            // optInt gives 0 when "status" is missing or not a number, which matches no branch and
            // ends in 2.
            int status = jsonObject.optInt("status");

            if (status == 200) {
                return 1;
            } else if (status == 2005) {
                return 2;
            } else if (status == 2006) {
                return 7;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
