/*
 * Sends edited group settings to the server. The constructor copies the name, avatar, description,
 * invite policy and tag ids out of a GroupDetailBo into private fields. getPostTextParam posts
 * those copies with the current uid and IM fields. onRawResultContent stores the reply's status
 * code as the result object and returns 1 only when that status is 200.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoUpdateMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String gid;
    private String name;
    private String avatar;
    private String desc;
    /**
     * Defaults to "". It is replaced only by a non-empty constructor argument, so a null or empty
     * chInfo leaves the chinfo field out of the request.
     */
    private String chInfo = "";
    private JSONArray tags = new JSONArray();
    private int invitePolicy;

    /**
     * Values are read from group once, here. Later changes to the GroupDetailBo are not seen by
     * this message, and group.userInfo and group.tags must be non-null.
     */
    public GroupInfoUpdateMessage(GroupDetailBo group, String chInfo,
                                  AsyncActionCallback callback) {
        super(false);
        gid = group.userInfo.userId;
        name = group.userInfo.userNickName;
        desc = group.desc;
        avatar = group.userInfo.icon;
        invitePolicy = group.invitePolicy;
        // Only each tag's tagId is kept. For example, tags with ids 3 and 7 are posted as "[3,7]".
        for (int i = 0; i < group.tags.size(); i++) {
            tags.put(group.tags.get(i).tagId);
        }
        if (chInfo != null && chInfo.length() > 0) {
            this.chInfo = chInfo;
        }
        addSignature();
        build();

        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.updateGroupInfoUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("gid", this.gid);
        // The invite policy int is sent as a string, for example 1 becomes "1".
        params.put("invitepolicy", "" + this.invitePolicy);
        params.put("desc", this.desc);
        params.put("name", this.name);
        params.put("avatar", this.avatar);
        params.put("tags", this.tags.toString());
        if (!TextUtils.isEmpty(this.chInfo)) {
            params.put("chinfo", this.chInfo);
        }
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
        int status = 0;
        try {
            JSONObject obj = new JSONObject(rawContent);
            status = obj.optInt("status");
            // The status is stored before it is checked, so callers can read non-200 codes such as
            // 403 from the result even though the return value is 2. Empty bodies and malformed
            // JSON set no result.
            setResultObject(status);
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
