/*
 * Posts a list of string-to-count entries to the API's /test/messagestream path, sending a body
 * signed by SignatureGen and ignoring the response content.
 */
package com.torrovex.cmvideo.chat.messagestream;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportHashMapMessage extends SessionManager.BaseSessionHttpMsg2 {

    private List<Map.Entry<String, Integer>> entries;


    public ReportHashMapMessage(List<Map.Entry<String, Integer>> top20) {
        super(false);
        this.entries = top20;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/test/messagestream";
    }

    @Override
    public String getPostTextParam() {
        // Counts become decimal strings; if two entries share a key, the later one overwrites the
        // earlier, and the list order is lost in the hash map.
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Integer> entry : entries){
            map.put(entry.getKey(), entry.getValue() + "");
        }
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Returns 0 whatever the server sends, so the response body is not parsed.
     */
    @Override
    public int onRawResultContent(String content) {
        return 0;
    }

}
