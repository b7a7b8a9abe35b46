/*
 * Fetches a topic list from /topic/getTopicFollowList and turns it into a CardDataBO whose data is
 * a list of TopicVideoInfo, each carrying its videos as single-video cards. The constructor runs
 * addSignature(), build(), setCanBatch(true) and setCallback(). getPostTextParam sends fixed pid
 * and posid values, and onRawResultContent hands status-200 replies to the public static
 * parseFollowVideos, which other code can also call on a reply object.
 */
package com.cmcm.user.topic.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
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

public class TopicFollowVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public TopicFollowVideoListMessage(AsyncActionCallback callback) {
        super(false);
        addSignature();
        build();
        setCanBatch(true);
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/getTopicFollowList";
    }

    // 1: success, 2: failure
    @Override
    public int onRawResultContent(String content) {
        // Returns 1 and stores the CardDataBO only for non-empty JSON with status 200. Anything
        // else, including malformed JSON, returns 2.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.optInt("status") == 200) {
                CardDataBO bo = new CardDataBO();
                bo.data = parseFollowVideos(obj);
                setResultObject(bo);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Walks data.doclist, and a missing data object or doclist gives an empty list. Each object
     * entry yields one TopicVideoInfo even when its topicinfo is absent; in that case the topic
     * fields stay at their defaults and isFollow is not set. Example: a doclist with topic A
     * holding three videos and topic B holding none gives two items, A with three cards and B with
     * none.
     */
    public static List<TopicVideoInfo> parseFollowVideos(JSONObject obj) {

        List<TopicVideoInfo> topicVideoInfos = new ArrayList<TopicVideoInfo>();
        JSONObject dataObj = obj.optJSONObject("data");
        if (null != dataObj) {
            JSONArray doclist = dataObj.optJSONArray("doclist");
            for (int i = 0; doclist != null && i < doclist.length(); i++) {
                JSONObject docobj = doclist.optJSONObject(i);
                if (docobj != null) {
                    TopicVideoInfo topicVideoInfo = new TopicVideoInfo();
                    JSONObject docobjObj = docobj.optJSONObject("topicinfo");
                    if (null != docobjObj) {
                        topicVideoInfo.topicId = docobjObj.optString("topicid");
                        topicVideoInfo.topicName = docobjObj.optString("topicname");
                        topicVideoInfo.desc = docobjObj.optString("desc");
                        topicVideoInfo.img = docobjObj.optString("img");
                        // Colour follows the doclist index, so a skipped non-object entry still
                        // uses up a colour slot.
                        topicVideoInfo.color = TopicUtil.getTopicColor(i);
                        // Marked as followed without reading any flag from the reply.
                        topicVideoInfo.isFollow = 1;
                    }
                    JSONArray videoinfo = docobj.optJSONArray("videoinfo");
                    for (int j = 0; videoinfo != null && j < videoinfo.length(); j++) {
                        JSONObject videoinfoObj = videoinfo.optJSONObject(j);
                        if (videoinfoObj != null) {
                            VideoDataInfo videoDataInfo = VideoDataInfo.fromJson(videoinfoObj);
                            // Each video gets its own card with index 1 and exactly one video, so
                            // cardList ends up with one card per object entry in videoinfo.
                            CardDataBO card = new CardDataBO();
                            card.index = 1;
                            card.videos.add(videoDataInfo);
                            topicVideoInfo.cardList.add(card);
                        }
                    }
                    topicVideoInfos.add(topicVideoInfo);
                }
            }
        }
        return topicVideoInfos;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postParam = new HashMap<String, String>();

        // No request-specific input: pid and posid are fixed strings.
        postParam.put("pid", "8");
        postParam.put("posid", "8015");

        return SignatureGen.buildSignedParam(postParam);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }
}
