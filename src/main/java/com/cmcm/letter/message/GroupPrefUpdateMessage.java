/*
 * Sends a user's notification mode and pin choice for one group as a signed POST and reports only
 * whether the server answered with status 200. The constructor stores the three values before
 * addSignature and build run. getPostTextParam turns them into strings next to the current
 * account's user id and the IM device id. onRawResultContent maps the reply to 1 or 2 without
 * setting a result object.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPrefUpdateMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String groupId;
    private int notifyMode;
    private int pinned;

    public GroupPrefUpdateMessage(String gid, int notifymode, int pin, AsyncActionCallback callback) {
        super(false);

        groupId = gid;
        notifyMode = notifymode;
        pinned = pin;
        setCallback(callback);
        addSignature();
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.setGroupPrefUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", groupId);
        params.put("uid", AccountManager.getInstance().getUserId());
        // Both ints are sent as decimal text, e.g. a notifyMode of 2 becomes "2".
        params.put("notifymode", notifyMode + "");
        params.put("pin", pinned + "");
        params.put("cmimDeviceId", CMIMSDK.getInstance().getInstanceId() + "");
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            // A reply without a status reads as 0 and so falls through to 2.
            int status = json.optInt("status");
            if (status == 200) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

}
