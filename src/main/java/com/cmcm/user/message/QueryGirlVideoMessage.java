/*
 * Requests one page of the /live/girls list and keeps the response as a JSONObject. The
 * constructor fixes the page size at 30, stores the page and type, and registers the callback,
 * then calls build() last. The overrides supply the URL and query parameters and send no POST
 * body. The raw response becomes result code 1 when it parses as JSON and 2 otherwise.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryGirlVideoMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int page;

    private int pageSize;

    private int spiType;

    public QueryGirlVideoMessage(int page, AsyncActionCallback callback, int type) {
        super(true);
        this.page = page;
        this.pageSize = 30;
        this.spiType = type;

        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/girls";
    }

    @Override public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", "" + pageSize);
        params.put("page", "" + page);
        params.put("pid", "8");
        params.put("posid", "8005");

        // Only a type of 1 adds the spi parameter; any other value leaves it out.
        if (spiType == 1) {
            params.put("spi", "016");
        }

        return params;
    }

    @Override public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(s);
                setResultObject(jsonObject);
                return 1;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
