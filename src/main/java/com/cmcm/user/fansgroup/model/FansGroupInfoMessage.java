/*
 * Fetches one page of fan group info for a user from /fansGroup/info, with userID, page and count
 * as query parameters. FansGroupUtils.INSTANCE.parseFansGroupInfo turns the data object into a
 * FansGroupInfo, which is stored as the result. The raw data is also logged for the first page
 * only.
 */
package com.cmcm.user.fansgroup.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.fansgroup.FansGroupUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FansGroupInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    /**
     * Page number sent as is; values of 1 or below also turn on the data logging in
     * onRawResultContent.
     */
    private int page;
    private int count;


    public FansGroupInfoMessage(String userId, int page, int count, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        this.page = page;
        this.count = count;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fansGroup/info";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.optJSONObject("data");
            // data may be null here, since optJSONObject returns null when the key is absent. The
            // parser's handling of that decides the result.
            FansGroupInfo info = FansGroupUtils.INSTANCE.parseFansGroupInfo(data);
            // The logging has its own catch, so a logging failure cannot turn a parsed response
            // into a failure.
            try {
                if (page <= 1 && data != null) {
                    KewlLiveLogger.log("onRequestFansGroupInfo[" + data.toString() + "]");
                }
            } catch (Exception e) {
            }
            setResultObject(info);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
