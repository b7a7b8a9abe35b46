/*
 * Requests a family's icon list for a target user and parses the reply with
 * GroupIconList.fromJson. The constructor stores familyId and tuid, signs the request and attaches
 * the callback. getPostTextParam sends the two ids as a signed form body. onRawResultContent
 * separates a 404 status from other failures.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GroupIconList;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupIconListMessage extends SessionManager.BaseSessionHttpMsg2  {
    private String tuid;
    private String familyId;

    public GroupIconListMessage(String familyId, String tuid, AsyncActionCallback callback) {
        super(false);
        this.familyId = familyId;
        this.tuid = tuid;
        addSignature();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getFamilyIconListUrl();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("family_id", familyId);
        params.put("tuid", tuid);
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String,String> getGetTextParam() {
        return null;
    }

    /**
     * Status 404 returns 4 and status 200 returns 1 after setting the parsed list. Any other
     * status, an empty body or malformed JSON returns 2.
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
                // The data object is passed to GroupIconList.fromJson as is, even when it is null.
                GroupIconList iconList = GroupIconList.fromJson(data);
                setResultObject(iconList);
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
