/*
 * Submits a family group update (icon, name and detail for a given group and user) as a signed
 * POST. On status 200 the reply's redpkt_id string becomes the result and the code is 1. Five
 * specific server statuses are passed through unchanged as the return code so the callback can
 * tell them apart. Every other status, an empty body or a parse error gives 2. The constructor
 * does not call build().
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

public class GroupUpdateMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String groupId, name, tuid, detail, iconId;

    /**
     * Arguments are stored by position: ownerId to group_id, memberId to tuid, image to icon_id,
     * message to name and desc to detail.
     */
    public GroupUpdateMessage(String ownerId, String memberId, String image, String message, String desc, AsyncActionCallback callback) {
        super(false);
        this.groupId = ownerId;
        this.tuid = memberId;
        this.iconId = image;
        this.name = message;
        this.detail = desc;
        addSignature();
        setCallback(callback);
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getFamilyUpgradeUrl();
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("tuid", tuid);
        params.put("icon_id", iconId);
        params.put("name", name);
        params.put("detail", detail);

        return SignatureGen.sign(params);
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("status") == 200) {
                JSONObject data = json.optJSONObject("data");
                // A missing redpkt_id still returns 1, with optString's fallback value as the
                // result.
                String redId = data.optString("redpkt_id");
                setResultObject(redId);
                return 1;
            }
            // Example: a reply with status 52000 returns 52000 and sets no result object.
            if (json.optInt("status") == 35221) {
                return 35221;
            }
            if (json.optInt("status") == 52000) {
                return 52000;
            }
            if (json.optInt("status") == 51000) {
                return 51000;
            }
            if (json.optInt("status") == 35232) {
                return 35232;
            }
            if (json.optInt("status") == 35215)
                return 35215;
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
