/*
 * Requests the topic list for a location type id and converts the reply into a CardDataBO whose
 * data holds one TopicVideoInfo per topic object. The constructor stores the id before calling
 * addSignature(), build(), setPriority(-5) and setCallback(). getPostTextParam signs that id, and
 * onRawResultContent parses a status-200 reply through parseTopicList.
 */
package com.cmcm.user.topic.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFlowMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int locationTypeId;

    public TopicFlowMessage(int locationTypeId, AsyncActionCallback callback) {
        super(false);
        this.locationTypeId = locationTypeId;
        addSignature();
        build();
        setPriority(-5);
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/getTopic";
    }

    // 1: success, 2: failure
    @Override
    public int onRawResultContent(String content) {
        // Returns 1 and stores the CardDataBO only for non-empty JSON with status 200. Empty text,
        // another status or malformed JSON gives 2.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.optInt("status") == 200) {
                CardDataBO bo = new CardDataBO();
                bo.data = parseTopicList(obj);
                setResultObject(bo);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * A missing or non-array "data" yields an empty list, and entries that are not JSON objects
     * are skipped. Colour comes from the array index i, not the output position, so skipped
     * entries leave gaps: data [topicA, null, topicB] gives two items coloured getTopicColor(0)
     * and getTopicColor(2). Missing string fields become empty strings, and a missing isfollow
     * becomes 0.
     */
    private static List<TopicVideoInfo> parseTopicList(JSONObject obj) {

        List<TopicVideoInfo> topicVideoInfos = new ArrayList<TopicVideoInfo>();
        JSONArray doclist = obj.optJSONArray("data");
        if (doclist != null) {
            for (int i = 0; i < doclist.length(); i++) {
                JSONObject docobj = doclist.optJSONObject(i);
                if (docobj != null) {
                    TopicVideoInfo topicVideoInfo = new TopicVideoInfo();
                    topicVideoInfo.topicId = docobj.optString("topicid");
                    topicVideoInfo.topicName = docobj.optString("topicname");
                    topicVideoInfo.isFollow = docobj.optInt("isfollow", 0);
                    topicVideoInfo.color = TopicUtil.getTopicColor(i);
                    topicVideoInfo.img = docobj.optString("img");
                    topicVideoInfo.desc = docobj.optString("desc");
                    topicVideoInfos.add(topicVideoInfo);
                }
            }
        }

        return topicVideoInfos;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postParam = new HashMap<String, String>();
        // The id is sent as decimal text, e.g. 2 becomes "2".
        postParam.put("location_type_id", locationTypeId + "");
        return SignatureGen.buildSignedParam(postParam);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
