/*
 * Requests one page of a group's member list. The constructor takes the gid from
 * group.userInfo.userId and keeps the page number, then sets the callback, signs and builds.
 * getPostTextParam posts gid, the current uid, the page as "cur" and the IM fields. The reply is
 * not parsed here: the raw body is stored as the result for the caller to decode.
 */
package com.cmcm.letter.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberMessage extends SessionManager.BaseSessionHttpMsg2 {

    private GroupDetailBo group;
    /**
     * The default of 1 is always overwritten by the constructor argument.
     */
    private int page = 1;
    private String gid;

    public GroupMemberMessage(GroupDetailBo group, int page, AsyncActionCallback callback) {
        super(false);
        this.group = group;
        this.page = page;
        // group.userInfo must be non-null, because the gid is read from it here.
        gid = group.userInfo.userId;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getGroupMembersUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", gid);
        params.put("uid", AccountManager.getInstance().getUserId());
        // The page is sent as the "cur" field, so page 3 posts cur "3".
        params.put("cur", "" + page);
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
     * Returns 1 for every input, including an empty or null body. Success here only means the raw
     * text was handed over unchecked.
     */
    @Override
    public int onRawResultContent(String rawContent) {
        setResultObject(rawContent);
        return 1;
    }
}
