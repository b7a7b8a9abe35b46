/*
 * HTTP message asking the server to blacklist a user for the current account. It sends a signed
 * POST body with the host id, the target uid and any watermark parameters. The response handler
 * returns 1 on success and 2 otherwise. On success, it also posts a task to the IO thread that
 * mutes the user through DataManager. The constructor sets the callback before build.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.IOThreadHandler;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.db.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToBlacklistMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String blackUid = null;

    public AddToBlacklistMessage(String blackUserId, AsyncActionCallback callback) {
        super(false);
        this.blackUid = blackUserId;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/setHostidBlack";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();

        // The host id is the logged-in user's id, read when the body is built.
        map.put("hostid", AccountManager.getInstance().getUserId());
        map.put("blackuid", blackUid);

        // Watermark entries are merged after the message's own keys, so a watermark key named
        // hostid or blackuid would replace that value.
        HashMap<String, String> waterMask = AppUtil.getWaterMaskParams();
        if (waterMask != null) {
            map.putAll(waterMask);
        }

        // SignatureGen.sign turns the finished map into the posted text.
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Success needs both an outer status of 200 and data.status of 1. For example,
     * {"status":200,"data":{"status":1}} returns 1, while a data.status of 0 or any other value
     * returns 2.
     */
    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }

        try {
            JSONObject response = new JSONObject(responseString);
            int stat = response.optInt("status");
            if (stat == 200) {
                JSONObject bodyNode = response.optJSONObject("data");
                int status = bodyNode.optInt("status");
                if (1 == status) {
                    // 1:成功
                    IOThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            DataManager.getInstance();
                            DataManager.muteUser(blackUid,
                                    AccountManager.getInstance().getUserId());
                        }
                    });
                    return 1;
                } else if (0 == status) {
                    // 0;失败
                    return 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
