/*
 * Fetches one group's notification mode and pin setting over a signed POST and writes them back
 * into the GroupDetailBo given at construction. The constructor stores that object, attaches the
 * callback, then calls addSignature and build. getPostTextParam takes the group id from the
 * object. onRawResultContent updates the same object and hands it over as the result, so the
 * caller's instance is changed in place.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPrefGetMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Supplies the gid for the request and receives disturb and top from the reply; it is the
     * caller's object, not a copy.
     */
    private GroupDetailBo groupDetail;

    private GroupPrefGetMessage(GroupDetailBo groupDetailInfo, AsyncActionCallback callback) {
        super(true);

        this.groupDetail = groupDetailInfo;
        setCallback(callback);
        addSignature();
        build();
    }

    public GroupPrefGetMessage(GroupDetailBo groupDetailInfo, AsyncActionCallback callback, byte ignored) {
        this(groupDetailInfo, callback);
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getGroupPrefUrl();
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", groupDetail.userInfo.userId);
        params.put("cmimDeviceId", CMIMSDK.getInstance().getInstanceId() + "");
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            // chatSystem is sent only while the IM SDK reports groups enabled; otherwise the key
            // is left out of the signed map.
            params.put("chatSystem", "3");
        }
        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject obj = json.optJSONObject("data");
                // optInt yields 0 for a missing key, so a reply of
                // {"status":200,"data":{"notifymode":1}} sets disturb to 1 and top to 0 and
                // returns 1.
                int notiMode = obj.optInt("notifymode");
                int mINTop = obj.optInt("pin");
                groupDetail.disturb = notiMode;
                groupDetail.top = mINTop;
                setResultObject(groupDetail);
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
