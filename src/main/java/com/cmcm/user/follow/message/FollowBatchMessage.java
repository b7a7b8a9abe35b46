/*
 * Bundles four follow-page feed requests (short-video head, followed videos, follow
 * recommendations and followed topics) into one signed POST to a batch endpoint. The constructor
 * builds the four sub-messages, but first resets the shared home-page paging id and config
 * version, because two of them read those values when they are created. getPostTextParam then
 * nests each sub-message's own POST parameters in a JSON entry tagged with a request id and its
 * API URL. onRawResultContent checks only the top-level status and passes the raw response string
 * on as the result.
 */
package com.cmcm.user.follow.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.FollowShortVideoHeadMessage;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.message.QueryFollowVideoMessage;
import com.cmcm.user.topic.message.TopicFollowVideoListMessage;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowBatchMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Sub-requests in the order they are serialized into the batch body; null entries are skipped
     * when the body is built.
     */
    private ArrayList<SessionManager.BaseSessionHttpMsg2> messages = new ArrayList<>();
    public FollowBatchMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        setCanBatch(false);
        addSignature();

        // Reset before the head message is built, because that message takes lastPageId as its
        // paging argument, so the batch always asks for the first page.
        HomePageDataMgr.getInstance().lastPageId = "0";
        FollowShortVideoHeadMessage followShortVideoHeadMessage = new FollowShortVideoHeadMessage("8", HomePageDataMgr.getInstance().lastPageId, null);
        // Stored and then read straight back on the next line, so the followed-video query always
        // starts from version 1.
        HomePageDataMgr.getInstance().setConfigVersion("10", 1);
        QueryFollowVideoMessage queryFollowVideoMessage = new QueryFollowVideoMessage(HomePageDataMgr.getInstance().getConfigVersion("10"), 30, null);
        QueryFollowRecommendVideoMessage queryFollowRecommendVideoMessage = new QueryFollowRecommendVideoMessage(null);
        TopicFollowVideoListMessage topicFollowVideoListMessage = new TopicFollowVideoListMessage(null);
        messages.clear();
        messages.add(followShortVideoHeadMessage);
        messages.add(queryFollowVideoMessage);
        messages.add(queryFollowRecommendVideoMessage);
        messages.add(topicFollowVideoListMessage);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/batch/custom";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        // A fresh random id is generated on every call, so two calls never produce the same body;
        // the whole map, including the JSON under "p", goes through signParams.
        params.put("uniqid", UUID.randomUUID().toString());
        params.put("p", buildRequestsJson());
        return SignatureGen.signParams(params);
    }

    /**
     * Produces an array of objects shaped like {"rid":"recommend","api":"<sub url>","post":{...}},
     * one per non-null message.
     */
    private String buildRequestsJson() {
        JSONArray array = new JSONArray();

        try {
            for(SessionManager.BaseSessionHttpMsg2 msg : messages){
                if(msg == null){
                    continue;
                }

                JSONObject sub = new JSONObject();

                Map<String, Object> paramPair = new HashMap<>();
                // The sub-message's encoded POST string is parsed back into pairs so it can be
                // nested as a JSON object rather than sent as one string.
                paramPair.putAll(SignatureGen.parseParams(msg.getPostTextParamPub()));

                if (paramPair.size() > 0) {
                    for (Map.Entry<String, Object> entry : paramPair.entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        sub.put(entry.getKey(), entry.getValue());
                    }
                }

                JSONObject requests = new JSONObject();
                // Stays empty for any message that is not one of the four known types.
                String rid = "";
                if(msg instanceof FollowShortVideoHeadMessage){
                    rid = "shortVideos";
                }else if(msg instanceof QueryFollowVideoMessage){
                    rid = "myfollowedvideos";
                }else if(msg instanceof QueryFollowRecommendVideoMessage){
                    rid = "recommend";
                }else if(msg instanceof TopicFollowVideoListMessage){
                    rid = "myfollowedTopics";
                }

                requests.put("rid", rid);
                requests.put("api", msg.getBaseUrl());
                requests.put("post", sub);
                array.put(requests);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * Returns 1 only when the response parses and "status" is 200; an empty body, a parse failure
     * or any other status returns 2. The result object is the raw string, not parsed JSON.
     */
    @Override
    public int onRawResultContent(String responseContent) {
        if (TextUtils.isEmpty(responseContent)) {
            return 2;
        }
        int ret = 2;
        try {
            JSONObject response = new JSONObject(responseContent);
            int status = response.optInt("status");
            if (status == 200) {
                ret = 1;
                setResultObject(responseContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
