/*
 * Posts a signed "chatmsg" statement request for a family group on behalf of the logged-in
 * account. On status 200 it passes the reply's expire_time as a Long result; every other outcome
 * gives 2. The account id is read once in the constructor, and the constructor does not call
 * build().
 */
package com.cmcm.letter.message;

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

public class GroupStatementMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String type, familyId, tuid;

    public GroupStatementMessage(String groupId, AsyncActionCallback callback) {
        super(false);
        this.familyId = groupId;
        this.type = "chatmsg";
        // getCurrentAccount() is dereferenced directly, so an account must be logged in when the
        // message is created.
        this.tuid = AccountManager.getInstance().getCurrentAccount().userId;
        addSignature();
        setCallback(callback);
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getSetReadyUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("family_id", familyId);
        params.put("type", type);
        params.put("tuid", tuid);

        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject obj = json.optJSONObject("data");
                // optLong gives 0 when expire_time is missing, so a 200 reply with an empty data
                // object yields a result of 0.
                long time = obj.optLong("expire_time");
                setResultObject(time);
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
