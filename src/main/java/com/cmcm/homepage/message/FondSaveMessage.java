/*
 * Posts a broadcast id and a tag id to /fond/saveFond as a signed parameter string. On any
 * non-empty reply it sets the guide red-point state to 1 and passes the raw text on as the result.
 */
package com.cmcm.homepage.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class FondSaveMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String broadcastId;
    private String tagId;

    public FondSaveMessage(AsyncActionCallback callback, String broadcastId, String tagId) {
        super(true);

        this.broadcastId = broadcastId;
        this.tagId = tagId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fond/saveFond";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fond_broadcast_id", broadcastId);
        params.put("fond_tag_id", tagId);
        // Both ids are signed together; a null id still goes into the HashMap as a null value.
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }
        // The red-point update happens only on a non-empty reply and before the result is stored,
        // so an empty reply leaves the state unchanged.
        GuideDataManager.getInstance().updateRedPointState(1);
        setResultObject(s);
        return 1;
    }
}
