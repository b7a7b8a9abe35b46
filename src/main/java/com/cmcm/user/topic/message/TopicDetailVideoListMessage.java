/*
 * Builds a signed POST request for one page of a topic's information and turns the server's JSON
 * reply into a result. The constructor stores type, topic id and page, then calls addSignature(),
 * build() and setCallback() in that order. getPostTextParam reads the stored fields to form the
 * signed parameters, and onRawResultContent decides success from the reply's status field.
 */
package com.cmcm.user.topic.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

    // 1 selects the "8"/"8016" position ids, anything else "9"/"8019"
    private int type;

    private String topicId;

    private int page;

    public TopicDetailVideoListMessage(int type, String topicId, int page, AsyncActionCallback callback) {
        super(true);
        this.type = type;
        this.topicId = topicId;
        this.page = page;
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/getTopicInfo";
    }

    // 1: success, 2: failure
    @Override
    public int onRawResultContent(String content) {
        // Success needs non-empty text that parses as JSON with status 200, and the whole parsed
        // object becomes the result. Example: {"status":404} returns 2, and so does a reply with
        // no status at all, because optInt gives 0. Malformed JSON also returns 2 after its stack
        // trace is printed.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.optInt("status") == 200) {
                setResultObject(obj);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * No GET parameters here; every request field is built in getPostTextParam.
     */
    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postParam = new HashMap<String, String>();

        postParam.put("pid", type == 1 ? "8" : "9");
        postParam.put("posid", type == 1 ? "8016" : "8019");
        postParam.put("topicid", topicId);
        // Page is sent as decimal text, e.g. 3 becomes "3", and page size is always "10".
        postParam.put("page", page + "");
        postParam.put("pageSize", "10");

        // The unsigned map is handed to SignatureGen, and its returned string is what this method
        // supplies.
        return SignatureGen.buildSignedParam(postParam);
    }
}
