/*
 * Creates a group on the server and turns the reply into a GroupDetailBo for the caller. The
 * constructor builds the member id array once, leaving out the logged-in user, then signs and
 * builds the request before attaching the callback. getPostTextParam sends that array and an empty
 * tag array along with the name and description. onRawResultContent accepts status 200 or 431 and
 * fills a GroupDetailBo from the reply's data object, with the current user set as owner.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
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

public class GroupCreateMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String name;
    private String desc;
    /**
     * tags is never filled in this class, so "tags" is always posted as an empty JSON array.
     */
    private JSONArray tags = new JSONArray();
    private List<String> members;
    private JSONArray memberIds;

    public GroupCreateMessage(String name, String desc, List<String> members,
                              AsyncActionCallback callback) {
        super(false);
        this.name = name;
        this.members = members;
        this.desc = desc;
        memberIds = new JSONArray();
        // The members list and each entry in it must be non-null, because size() and equals() are
        // called on them. For example, members ["a","me","b"] with current user "me" produce mbrs
        // ["a","b"].
        for (int i = 0; i < this.members.size(); i++) {
            if (!this.members.get(i).equals(AccountManager.getInstance().getUserId())) {
                memberIds.put(this.members.get(i));
            }
        }
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGroupCreateUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        // The uid is read from AccountManager at the moment the body is built, not when the
        // message was constructed.
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("name", this.name);
        params.put("desc", this.desc);
        params.put("mbrs", memberIds.toString());
        params.put("tags", tags.toString());
        params.put("cmimDeviceId", ""+CMIMSDK.getInstance().getInstanceId());
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.signParams(params);
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        try {
            JSONObject obj = new JSONObject(rawContent);
            int status = obj.optInt("status");
            // Status 431 is treated the same as 200: both build the group object and return 1. Any
            // other status returns 2.
            if (status == 200 || status == 431) {
                JSONObject data = obj.optJSONObject("data");
                GroupDetailBo groupBo = new GroupDetailBo();
                UserInfo userInfo = new UserInfo();
                // The returned gid fills both userId and userInGroup of the group's UserInfo.
                userInfo.userId = data.optString("gid");
                userInfo.userInGroup = data.optString("gid");
                userInfo.userNickName = data.optString("name");
                userInfo.icon = data.optString("avatar");
                userInfo.userType = 4;
                groupBo.userInfo = userInfo;
                groupBo.desc = data.optString("desc");
                groupBo.invitePolicy = data.optInt("invitepolicy");
                // The owner is taken as the local user rather than from the reply, and the role is
                // set to the normal status constant.
                groupBo.ownerUid = AccountManager.getInstance().getUserId();
                groupBo.role = GroupDetailBo.normalStatus;
                setResultObject(groupBo);
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }
}
