/*
 * Loads a group's details for the logged-in user. The constructor stores the gid, attaches the
 * callback, then signs and builds. getPostTextParam sends gid, uid and the IM device id, adding
 * chatSystem only when the IM SDK has groups enabled. onRawResultContent turns a 200 reply's data
 * object into a GroupDetailBo through GroupDetailBo.fromJson and stores it as the result.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoMessage extends SessionManager.BaseSessionHttpMsg2  {

    private String gid;

    public GroupInfoMessage(String gid, AsyncActionCallback callback) {
        super(false);
        this.gid = gid;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGroupInfoUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", gid);
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("cmimDeviceId", ""+CMIMSDK.getInstance().getInstanceId());
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * A 404 status returns 4, which lets callers tell a missing group apart from other failures.
     * Status 200 returns 1. Anything else, including an empty body or bad JSON, returns 2.
     */
    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        try {
            JSONObject obj = new JSONObject(rawContent);
            if (obj.optInt("status") == 404) {
                return 4;
            }

            if (obj.optInt("status") == 200) {
                JSONObject data = obj.optJSONObject("data");
                // Parsing of the data object is left entirely to GroupDetailBo.fromJson. The
                // reply's data is passed even if it is absent.
                GroupDetailBo groupBo = GroupDetailBo.fromJson(data);
                setResultObject(groupBo);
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
