/*
 * Requests the topic list from the API's Topic/getTopicList path and parses each entry into a
 * VideoTopicInfo. One flag chooses between two list kinds. The flag given to the constructor is
 * sent as gtopic and also copied into the Result, so the callback can tell which list the topics
 * belong to.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTopicRequest extends SessionManager.BaseSessionHttpMsg2 {
    private final String className = VideoTopicRequest.class.getCanonicalName();
    private boolean gTopic;

    public VideoTopicRequest(boolean gtopic, AsyncActionCallback callback) {
        super(false);
        this.gTopic = gtopic;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        String url = ServerAddressUtils.getApiBaseUrl()+"/Topic/getTopicList";
        return url;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        // gtopic is "2" when the flag is true and "0" otherwise. No other value is ever sent.
        String gtVal = "0";
        if (gTopic) {
            gtVal = "2";
        }
        params.put("gtopic", gtVal);
        String postParams = SignatureGen.buildSignedParams(params);
        return postParams;
    }

    @Override
    public int onRawResultContent(String content) {
        int ret = 1;
        try {
            JSONObject obj = new JSONObject(content);
            // getJSONArray throws when data is missing or is not an array, so such a body gives
            // status 2 and a null result.
            JSONArray ja = obj.getJSONArray("data");
            Result r = new Result();
            r.topics  = parseTopics(ja);
            r.gTopic = gTopic;
            setResultObject(r);
        } catch (JSONException e) {
            ret = 2;
            setResultObject(null);
        }

        return ret;
    }

    private static List<VideoTopicInfo> parseTopics(JSONArray json) {
        List<VideoTopicInfo> topics = new ArrayList<VideoTopicInfo>();
        // A null or empty array returns an empty, non-null list.
        if (json == null || json.length() == 0) {
            return topics;
        }
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jb = json.getJSONObject(i);
                VideoTopicInfo v = new VideoTopicInfo();
                v.topicId = jb.optInt("topicid", 0);
                v.topicName = jb.optString("topicname", "");
                v.topicIcon= jb.optString("img", "");
                v.bgColor = jb.optString("bgcolor", "");

                String tagStr = jb.optString("desc", "");
                // tags are separated by ";;;"
                String[] tagsA = tagStr.split(";;;");
                // An empty desc still splits into one empty string, so topicTags then holds a
                // single "" entry. A desc of "a;;;b" gives ["a", "b"].
                v.topicTags.addAll(Arrays.asList(tagsA));
                topics.add(v);
            }
        } catch (Throwable e) {
        }

        // Any error in the loop is swallowed, so the returned list holds the topics parsed before
        // that error.
        return topics;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * Result is an inner, non-static class, so it must be created from within a request instance,
     * as onRawResultContent does.
     */
    public class Result {
        public List<VideoTopicInfo> topics;
        public boolean gTopic;

        public Result() {

        }


    }
}
