/*
 * Requests a page of topics for an interests value from the discovery topiclist endpoint, with the
 * page size fixed at 9, and stores the reply as a JSONObject. The caller's mode picks the spi
 * entry: 1 and 2 each send a different code, and any other value sends none. All fields are
 * assigned before build() is called, and the message is marked batchable.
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

   public class QuerySearchTopicInterestMsg extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;
    private int interests;
    private int spiMode;

    public QuerySearchTopicInterestMsg(int pageIndex, int interests,
                                       AsyncActionCallback callback, int mode) {
        super(true);
        this.pageIndex = pageIndex;
        this.pageSize = 9;
        this.interests = interests;
        this.spiMode = mode;

        this.setCallback(callback);
        setCanBatch(true);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/discovery/topiclist";
    }

    /**
     * Example: page 3, interests 5 and mode 2 give page_index=3, page_size=9, interests=5 and
     * spi=016 in the map handed to SignatureGen.signParams.
     */
    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_index", "" + this.pageIndex);
        params.put("page_size", "" + this.pageSize);
        params.put("interests", "" + this.interests);
        if (spiMode == 1) {
            params.put("spi", "015");
        } else if (spiMode == 2) {
            params.put("spi", "016");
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
