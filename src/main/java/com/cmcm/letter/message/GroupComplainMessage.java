/*
 * Sends a complaint about a group and reports whether the server accepted it. The constructor
 * stores the group id and complaint text, attaches the callback, then signs and builds.
 * getPostTextParam turns those fields into a signed form body. onRawResultContent reduces the
 * reply to 1 for success or 2 for any failure.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupComplainMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String gid;
    private String content;

    public GroupComplainMessage(String gid, String content, AsyncActionCallback callback) {
        super(false);
        this.gid = gid;
        this.content = content;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getComplainUrl();
    }

    /**
     * The screenshot field is always sent empty. chatSystem is only added when the IM SDK reports
     * groups as enabled.
     */
    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("content", content);
        params.put("scrnshot", "");
        // The "" + prefix turns the SDK instance id into a string, whatever its numeric type.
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
     * Only a JSON reply whose status is 200 counts as success. For example {"status":500} yields
     * 2. A reply with no status field also yields 2, because optInt falls back to 0.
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
