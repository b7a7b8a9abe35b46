/*
 * Fetches a list of group details for one uid from ServerAddressUtils.getGroupListUrl and sets it
 * as the result object. The signed POST text matches the created-groups request: uid, IM SDK
 * instance id and, when groups are enabled, "chatSystem" 3. This request also calls
 * setCanBatch(true) before build. onRawResultContent returns 1 for status 200. It returns 2 for an
 * empty body, another status or a JSON error.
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

public class UserInGroupListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String uid;

    public UserInGroupListMessage(String uid, AsyncActionCallback cb) {
        super(false);
        this.uid = uid;
        addSignature();

        setCanBatch(true);
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGroupListUrl();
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

            // The list stays null unless both "data" and "grps" exist, so a result of 1 can carry
            // a null result object, and callers must check for null.
            List<GroupDetailBo> groupList = null;
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray grps = data.optJSONArray("grps");

                if (grps != null) {
                    // An empty "grps" array gives an empty list, while a missing array leaves the
                    // result null.
                    groupList = new ArrayList<>();
                    for (int i = 0; i < grps.length(); i++) {
                        JSONObject j = grps.optJSONObject(i);
                        // fromJson results are added unchecked, so the list has one element per
                        // array entry.
                        groupList.add(GroupDetailBo.fromJson(j));
                    }
                }
            }

            setResultObject(groupList);

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
