/*
 * Sends a signed request carrying a topic id and an integer type to /topic/subTopic. On a
 * status-200 reply it stores the parsed JSON as the result and posts a TopicSubscribeEvent with
 * the same id and type on the default EventBus.
 */
package com.cmcm.user.topic.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.topic.event.TopicSubscribeEvent;
import com.torrovex.cmvideo.chat.SignatureGen;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubscribeMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String topicId;

    private int type;

    public TopicSubscribeMessage(String topicId, int type, AsyncActionCallback callback) {
        super(true);
        this.topicId = topicId;
        this.type = type;
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/subTopic";
    }

    // 1: success, 2: failure; on success a TopicSubscribeEvent is posted
    @Override
    public int onRawResultContent(String content) {
        // Empty text, another status or malformed JSON returns 2 and posts nothing. The event
        // carries the values given to the constructor, not values read from the reply.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.optInt("status") == 200) {
                setResultObject(obj);
                EventBus.getDefault().post(new TopicSubscribeEvent(topicId, type));
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postParam = new HashMap<String, String>();

        postParam.put("topicid", topicId);
        // type is sent as decimal text with no range check, e.g. 1 becomes "1".
        postParam.put("type", type + "");
        return SignatureGen.buildSignedParam(postParam);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
