/*
 * Asks the server to raise a group's member limit and returns the new limit. The request is built
 * from the gid plus the current user as tuid, then signed. Unlike most sibling messages, it sends
 * no IM device id or chatSystem field. onRawResultContent maps a few specific statuses to their
 * own return codes before checking for success.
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

public class GroupExpansionMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String gid;

    public GroupExpansionMessage(String gid, AsyncActionCallback callback) {
        super(false);
        this.gid = gid;
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getFreeUpdateLimitUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("tuid", AccountManager.getInstance().getUserId());
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String,String> getGetTextParam() {
        return null;
    }

    /**
     * Statuses are checked in order: 403 returns 8, 451 returns 5, 456 returns 4, 200 returns 1,
     * and anything else returns 2. Empty or malformed bodies also return 2.
     */
    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(rawContent);

            if (obj.optInt("status") == 403) {
                return 8;
            }
            if (obj.optInt("status") == 451) {
                return 5;
            }
            if (obj.optInt("status") == 456) {
                return 4;
            }

            if (obj.optInt("status") == 200) {
                JSONObject data = obj.optJSONObject("data");
                // limitcount is stored as a string rather than an int, so a reply such as
                // {"limitcount":100} gives the result object "100".
                String countExpand = data.optString("limitcount");
                setResultObject(countExpand);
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
