/*
 * Requests one page of videos from followed users at /live/getUserFollowersVideo with a signed
 * POST, and stores the whole parsed reply as the result.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFollowVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;
    private int pageSize;

    public QueryFollowVideoMessage(int page, int size, AsyncActionCallback callback) {
        super(false);
        this.page = page;
        // Every request asks for 30 entries per page.
        this.pageSize = 30;
        setCallback(callback);
        this.setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/getUserFollowersVideo";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            setResultObject(new JSONObject(rawContent));
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap();
        params.put("page", "" + this.page);
        params.put("pagesize", "" + this.pageSize);
        params.put("pid", "8");
        params.put("posid", "8013");
        // putAll runs after the fixed keys, so a stat parameter with the same name as page,
        // pagesize, pid or posid would replace that value before signing.
        params.putAll(CommonsSDK.getStatParams());
        return SignatureGen.signParams(params);
    }
}
