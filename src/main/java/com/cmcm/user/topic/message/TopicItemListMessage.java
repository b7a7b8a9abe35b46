/*
 * Loads a topic set and flattens it into a Result: a share URL plus a list holding an optional
 * header image string followed by one TopicVideoInfo per topic. The request carries no parameters
 * of its own, since both parameter methods return null. onRawResultContent passes status-200
 * replies to parseTopicSet.
 */
package com.cmcm.user.topic.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.topic.bean.TopicVideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicItemListMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * items is a mixed-type list that may start with a String before the TopicVideoInfo entries,
     * so readers must check each element's type before casting.
     */
    public static class Result {
        public String shareUrl;
        // header image url (if any) followed by TopicVideoInfo items
        public List<Object> items = new ArrayList<Object>();
    }

    public TopicItemListMessage(AsyncActionCallback callback) {
        super(true);
        addSignature();
        build();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/topic/getTopicSet";
    }

    // 1: success, 2: failure
    @Override
    public int onRawResultContent(String content) {
        // Stores a Result and returns 1 only for non-empty JSON with status 200; otherwise returns
        // 2.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.optInt("status") == 200) {
                setResultObject(parseTopicSet(obj));
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * With no data object, the Result keeps a null shareUrl and empty items; with data but no
     * shareurl key, the URL becomes an empty string. Example: image "h" and two doclist objects
     * give items ["h", topic1, topic2]. An empty image leaves only the two topics, so index 0 is
     * not always the header.
     */
    private static Result parseTopicSet(JSONObject obj) {
        Result result = new Result();
        List<Object> items = new ArrayList<Object>();
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            String image = data.optString("image");
            if (!TextUtils.isEmpty(image)) {
                items.add(image);
            }
            result.shareUrl = data.optString("shareurl");

            JSONArray doclist = data.optJSONArray("doclist");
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
                        // A missing num counts as 0; unlike the other topic parsers, no colour is
                        // assigned here.
                        topicVideoInfo.num = docobjObj.optInt("num", 0);
                    }
                    JSONArray uinfo = docobj.optJSONArray("uinfo");
                    for (int j = 0; uinfo != null && j < uinfo.length(); j++) {
                        JSONObject uinfoObj = uinfo.optJSONObject(j);
                        if (uinfoObj != null) {
                            // One cover is added per object in uinfo, and an object without
                            // smallcover adds an empty string.
                            topicVideoInfo.smallCovers.add(uinfoObj.optString("smallcover"));
                        }
                    }
                    items.add(topicVideoInfo);
                }
            }
        }
        result.items.addAll(items);
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

}
