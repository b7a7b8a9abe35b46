/*
 * Fetches the discovery video list and keeps the parsed JSONObject reply as the message result.
 * The POST body is a signed map that, because the constructor always sets spiMode to 1, holds only
 * the spi entry. The message registers its callback, is marked batchable and is built at the end
 * of the constructor.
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

   public class QuerySearchVideoListMsg extends SessionManager.BaseSessionHttpMsg2 {
    private int spiMode;


    public QuerySearchVideoListMsg(AsyncActionCallback callback) {
        super(true);
        this.spiMode = 1;
        this.setCallback(callback);
        setCanBatch(true);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/discovery/videolist";
    }

    /**
     * No paging fields are sent; the map holds the spi entry alone.
     */
    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        if (spiMode == 1) {
            params.put("spi", "015");
        }
        return SignatureGen.signParams(params);
    }

    /**
     * Null, empty or unparsable content returns 2; a parsed object is stored and 1 is returned.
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
        return null;
    }
}
