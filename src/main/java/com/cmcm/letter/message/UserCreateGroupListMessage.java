/*
 * Fetches a list of group details for one uid from the URL given by
 * ServerAddressUtils.getOwnGroupListUrl and sets it as the result object. The POST text carries
 * the uid, the IM SDK instance id and, when groups are enabled in the SDK, "chatSystem" 3. The
 * signature is added before build. onRawResultContent returns 1 with a possibly empty list for
 * status 200. It returns 2 for an empty body, another status or a JSON error.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCreateGroupListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String uid;

    public UserCreateGroupListMessage(String uid, AsyncActionCallback callback) {
        super(false);
        this.uid = uid;

        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getOwnGroupListUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.uid);
        params.put("cmimDeviceId",CMIMSDK.getInstance().getInstanceId() + "");
        // Without group support enabled, the "chatSystem" key is left out entirely rather than
        // sent with another value.
        if(CMIMSDK.getInstance().isGroupEnabled()){
            params.put("chatSystem","3");
        }
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("status") != 200) {
                return 2;
            }

            JSONObject data = json.optJSONObject("data");
            // A missing "data" or "grps" yields an empty list.
            JSONArray grps = data != null ? data.optJSONArray("grps") : null;

            List<GroupDetailBo> groupList = new ArrayList<>();
            for (int i = 0; grps != null && i < grps.length(); i++) {
                JSONObject j = grps.optJSONObject(i);
                // Each result of GroupDetailBo.fromJson is added with no null check, so the list
                // has one element per array entry.
                groupList.add(GroupDetailBo.fromJson(j));
            }

            // Callers always get a non-null list on result 1, unlike the in-group request, which
            // sets null when the array is missing.
            setResultObject(groupList);

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
