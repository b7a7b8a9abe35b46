/*
 * Posts a signed request from the logged-in user to add one or more users to a group. The uids are
 * sent as one JSON array string, along with a comment and the IM SDK instance id. One constructor
 * takes a single uid and a comment; the other takes a list and keeps the comment as "". Reply
 * statuses 403, 407, 432 and 413 map to their own result codes, 200 gives 1, and anything else
 * gives 2.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Starts as "" so the list constructor sends an empty comment; the single-user constructor
     * replaces it with whatever it is given.
     */
    private String comment = "";
    private JSONArray uidsToAdd;
    private String groupId;

    public GroupApplyMessage(String groupId, String uidToAdd, String comment,
                             AsyncActionCallback cb) {
        super(false);
        this.groupId = groupId;
        // A single uid becomes a one-element array, so "u1" becomes ["u1"].
        uidsToAdd = new JSONArray();
        uidsToAdd.put(uidToAdd);
        this.comment = comment;
        addSignature();
        build();
        setCallback(cb);
    }

    public GroupApplyMessage(String groupId, List<String> uidstoAdd,
                             AsyncActionCallback cb) {
        super(false);
        this.groupId = groupId;
        uidsToAdd = new JSONArray();
        // Copies the uids in list order; an empty list gives [].
        for (int i = 0; i < uidstoAdd.size(); i++) {
            uidsToAdd.put(uidstoAdd.get(i));
        }
        addSignature();
        build();
        setCallback(cb);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getAddMemberRequestUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("gid", groupId);
        map.put("uid", AccountManager.getInstance().getUserId());
        // JSONArray.toString gives the compact form, for example ["a","b"].
        map.put("uidtoadd", uidsToAdd.toString());
        map.put("comment", comment);
        map.put("cmimDeviceId", "" + CMIMSDK.getInstance().getInstanceId());
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            map.put("chatSystem", "3");
        }
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return 2;
        }

        try {
            JSONObject response = new JSONObject(responseString);
            // Status mapping: 403→8, 407→7, 432→4, 413→11, any other non-200 status→2, and 200→1.
            if (response.optInt("status") == 403) {
                return 8;
            } else if (response.optInt("status") == 407) {
                return 7;
            } else if (response.optInt("status") == 432) {
                return 4;
            } else if (response.optInt("status") == 413) {
                return 11;
            } else if (response.optInt("status") != 200) {
                return 2;
            }
            return 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
