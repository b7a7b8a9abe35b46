/*
 * Asks the server to remove a user from a group, acting as the logged-in user. The constructor
 * stores the group id and target uid, signs the request, sets the callback and builds it. The form
 * body carries uid, gid, uidtodel and the IM device id, plus chatSystem when the IM SDK has groups
 * enabled. onRawResultContent returns 1 for status 200 and 2 for everything else.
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

public class GroupMemberDeleteMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String gid;
    private String uidToDelete;

    public GroupMemberDeleteMessage(String gid, String uidToDelete, AsyncActionCallback callback) {
        super(false);
        this.gid = gid;
        this.uidToDelete = uidToDelete;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        // Uses the family quit endpoint. Which member leaves is decided by the uidtodel field
        // compared with uid.
        return ServerAddressUtils.getFamilyQuitUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("gid", gid);
        params.put("uidtodel", uidToDelete);
        params.put("cmimDeviceId", ""+CMIMSDK.getInstance().getInstanceId());
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String,String> getGetTextParam() {
        return null;
    }

    /**
     * No result object is set. An empty body, unparseable JSON, a missing status (read as 0) or a
     * status other than 200 all return 2.
     */
    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        int status = 0;
        try {
            JSONObject obj = new JSONObject(rawContent);
            status = obj.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        if (status == 200) {
            return 1;
        }
        else {
            return 2;
        }
    }
}
