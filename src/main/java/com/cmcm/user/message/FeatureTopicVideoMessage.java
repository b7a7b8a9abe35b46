/*
 * Loads topic video lists from /topic/getTopicVideoList and builds a Result of topics, each
 * holding one card per video. onRawResultContent checks the reply status and hands the root object
 * to parseResult, which walks data.doclist, keeps topics whose order is positive and odd and that
 * carry enough videos, and keeps the kept topics sorted by order. The request body is a signed map
 * with a fixed location type. The constructor neither sets a callback nor calls build().
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureTopicVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * Smallest videoinfo array a topic needs to be kept: 1 in SDK mode, 3 otherwise.
     */
    private static final int minVideoCount = (CommonConflict.isSdkMode ? 1 : 3);

    protected FeatureTopicVideoMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/getTopicVideoList";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(rawContent);
            if (json.optInt("status") == 200) {
                setResultObject(parseResult(json));
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Missing or non-object nodes at any level are skipped rather than failing, so a malformed
     * reply yields a shorter or empty topic list instead of status 2.
     */
    private Result parseResult(JSONObject root) {
        Result result = new Result();
        JSONObject dataNode = root.optJSONObject("data");
        if (dataNode != null) {
            JSONArray docList = dataNode.optJSONArray("doclist");
            // A data node without a doclist array yields no topics.
            for (int i = 0; docList != null && i < docList.length(); i++) {
                JSONObject topicWrapper = docList.optJSONObject(i);
                if (topicWrapper != null) {
                    TopicVideoInfo topicInfo = new TopicVideoInfo();
                    JSONObject topicInfoNode = topicWrapper.optJSONObject("topicinfo");
                    if (topicInfoNode != null) {
                        int order = topicInfoNode.optInt("order");
                        // only topics with a positive odd order are taken
                        if (order >= 0 && order % 2 != 0) {
                            topicInfo.order = order;
                            topicInfo.topicId = topicInfoNode.optString("topicid");
                            topicInfo.topicName = topicInfoNode.optString("topicname");
                            topicInfo.desc = topicInfoNode.optString("desc");
                            topicInfo.img = topicInfoNode.optString("img");
                            // The colour is chosen by the index in doclist, not by the position in
                            // the result, so dropped entries still use up colour slots; if entry 0
                            // is dropped, the first kept topic gets the colour for index 1.
                            topicInfo.color = TopicUtil.getTopicColor(i);
                            JSONArray videoList = topicWrapper.optJSONArray("videoinfo");
                            if (videoList != null) {
                                // The count uses the raw array length, including entries that are
                                // not objects, so a topic with three entries of which one is not
                                // an object passes the check but ends up with two cards.
                                if (videoList.length() >= minVideoCount) {
                                    for (int j = 0; j < videoList.length(); j++) {
                                        JSONObject videoWrapper = videoList.optJSONObject(j);
                                        if (videoWrapper != null) {
                                            VideoDataInfo video = VideoDataInfo.fromJson(videoWrapper);
                                            CardDataBO cardData = new CardDataBO();
                                            // Each video gets its own card holding just that one
                                            // video, always with index 1.
                                            cardData.index = 1;
                                            cardData.videos.add(video);
                                            topicInfo.cardList.add(cardData);
                                        }
                                    }
                                    result.topicList.add(topicInfo);
                                    // Sorts ascending by order after each addition; orders 5, 1
                                    // and 3 end up as 1, 3, 5. Both orders are non-negative here,
                                    // so the subtraction cannot overflow.
                                    Collections.sort(result.topicList, new Comparator<TopicVideoInfo>() {
                                        @Override
                                        public int compare(TopicVideoInfo obj1, TopicVideoInfo obj2) {
                                            if (obj1 == null || obj2 == null) {
                                                return 0;
                                            }
                                            return obj1.order - obj2.order;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap();
        // The location type id is sent as the string "101" in the signed map.
        params.put("location_type_id", String.valueOf(101));
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public static class Result {
        public List<TopicVideoInfo> topicList = new ArrayList();

        public Result() {
        }
    }
}
