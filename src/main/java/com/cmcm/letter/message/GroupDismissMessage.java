/*
 * Asks the server to delete a group on behalf of the logged-in user. The constructor stores the
 * gid, signs and builds, then sets the callback. getPostTextParam sends uid, gid and the IM device
 * id, adding chatSystem only when groups are enabled in the IM SDK. The reply is reduced to 1 when
 * its status is 200 and to 2 in every other case.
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

public class GroupDismissMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String gid;

    public GroupDismissMessage(String gid, AsyncActionCallback callback) {
        super(false);
        this.gid = gid;
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getFamilyDeleteUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        // The uid comes from the current account each time the body is built.
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("gid", this.gid);
        params.put("cmimDeviceId", ""+CMIMSDK.getInstance().getInstanceId());
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.signParams(params);
    }

    /**
     * An empty body, malformed JSON, a missing status (read as 0) or any status other than 200
     * each return 2. No result object is set.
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
