/*
 * Asks whether a family group has a red dot to show, posting only the signed family_id. On status
 * 200 it delivers a Result whose flag tells the callback so. The constructor stops after
 * setCallback and does not call build().
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTaskStatusMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String familyId;

    public GroupTaskStatusMessage(String groupId, AsyncActionCallback callback) {
        super(false);
        this.familyId = groupId;
        addSignature();
        setCallback(callback);
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getRedHotUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("family_id", familyId);
        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");
            if (status != 200)
                return 2;

            JSONObject data = json.optJSONObject("data");
            int isRedDot = data.optInt("redhot");
            Result result = new Result();
            // Only the exact value 1 sets the flag: 0, 2 or a missing redhot (read as 0) all give
            // false.
            result.hasRedHot = isRedDot == 1;
            setResultObject(result);
            return 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Wrapper handed to the callback as the result object; its single field holds the parsed red
     * dot flag.
     */
    public static class Result {
        public boolean hasRedHot;
    }
}
