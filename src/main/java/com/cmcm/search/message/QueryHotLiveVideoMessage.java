/*
 * Requests one page of hot live videos from the discovery hotlive endpoint and keeps the parsed
 * JSON reply as the message result. The constructor fixes the page size at 30 and the spi mode at
 * 1, registers the callback and calls build() only after those fields are set. The POST body is
 * the signed map of page index, page size and spi entry, and no GET parameters are sent.
 */
package com.cmcm.search.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryHotLiveVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;
    private int spiMode;

    public QueryHotLiveVideoMessage(int pageIndex, AsyncActionCallback callback) {
        super(true);
        this.pageIndex = pageIndex;
        this.pageSize = 30;
        this.spiMode = 1;

        this.setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/discovery/hotlive";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_index", "" + this.pageIndex);
        params.put("page_size", "" + this.pageSize);
        // spiMode is set to 1 in the constructor and never changed, so the spi entry is always
        // added.
        if (spiMode == 1) {
            params.put("spi", "016");
        }
        return SignatureGen.signParams(params);
    }

    /**
     * Null or empty content and content that is not a JSON object both return 2; a parsed object
     * is stored with setResultObject and returns 1.
     */
    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        } else {
            //解析返回值
            try {
                JSONObject result = new JSONObject(resultContent);
                setResultObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // Returning null means no query-string parameters are supplied.
        return null;
    }
}
