/*
 * Requests a room's praise count from the API's getvideopraise path and parses data.praise into a
 * VideoPraiseCount. When the JSON cannot be read, the result object is still set, with a count of
 * 0.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVideoPraise extends SessionManager.BaseSessionHttpMsg2 {
    private String roomId;

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomid", roomId);
        HashMap<String, String> sParams = CommonsSDK.getStatParams();
        params.putAll(sParams);
        String newParams = SignatureGen.buildSignedParams(params);
        return newParams;
    }

    @Override
    public int onRawResultContent(String content) {
        VideoPraiseCount count = new VideoPraiseCount();
        int status;

        try {
            JSONObject jsObject = new JSONObject(content);
            JSONObject dataObject = jsObject.getJSONObject("data");
            // praise is read as a string and then parsed, so {"data":{"praise":"12"}} gives 12 and
            // a missing praise key gives 0.
            int praiseCount = Integer.parseInt(dataObject.optString("praise", "0"));
            status = 1;
            count.praiseCount = praiseCount;
        } catch (JSONException e) {
            // A missing data object or malformed JSON gives status 2 and a zero count rather than
            // a null result.
            status = 2;
            count.praiseCount = 0;
        }

        setResultObject(count);
        return status;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/getvideopraise";
    }

    /**
     * The constructor is protected and sets no callback, so instances are made only from
     * subclasses or from this package.
     */
    protected RequestVideoPraise() {
        super(false);
    }
}
