/*
 * Posts the current user's decision on adding uidtoadd to group gid at the inviter's request. The
 * decision is sent as opinion "true" or "false", together with the IM SDK instance id and, when
 * group support is on, a chatSystem flag. Reply statuses map to distinct result codes. On 200, the
 * data string is stored as the result object.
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

/**
 * 群邀请确认包
 */
public class GroupApplyConfrimMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String inviter;
    private String uidToAdd;
    private String groupId;
    private boolean opinion;

    public GroupApplyConfrimMessage(String groupId, String inviter, String uidToAdd, boolean opinion,
                                    AsyncActionCallback cb) {
        super(false);
        this.groupId = groupId;
        this.inviter = inviter;
        this.uidToAdd = uidToAdd;
        // Stores the decision that getPostTextParam turns into the opinion text.
        this.opinion = opinion;

        addSignature();
        build();
        setCallback(cb);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getAddMemberConfirmUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", AccountManager.getInstance().getUserId());
        map.put("inviter", inviter);
        map.put("gid", groupId);
        // Concatenating the boolean gives the text "true" or "false".
        map.put("opinion", "" + opinion);
        map.put("uidtoadd", uidToAdd);
        map.put("cmimDeviceId", "" + CMIMSDK.getInstance().getInstanceId());

        // chatSystem "3" is added only when the SDK reports group support.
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

            // Status mapping: 431→6, 433→7, 221→5, 222→8, 404→4, 224→9, 413→11, 200→1, and any
            // other status→2.
            int stat = response.optInt("status");
            if (stat == 431) {
                return 6;
            } else if (stat == 433) {
                return 7;
            } else if (stat == 221) {
                return 5;
            } else if (stat == 222) {
                return 8;
            } else if (stat == 404) {
                return 4;
            } else if (stat == 224) {
                return 9;
            } else if (stat == 413) {
                return 11;
            } else if (stat != 200) {
                return 2;
            } else {
                // optString returns "" when data is absent, and that empty string still becomes
                // the result object.
                String group_chat_id = response.optString("data");
                setResultObject(group_chat_id);
                return 1;
            }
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
