/*
 * Sends a GET request that carries a roomid query parameter and expects a JSON array of history
 * segments, each with a url and a timestamp. The raw body is turned into a Result that is stored
 * with setResultObject, and parseSegmentList offers the same element parsing for callers that
 * already hold a JSONArray.
 */
package com.torrovex.cmvideo.chat.request.result;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistorySegmentResult extends SessionManager.BaseSessionHttpMsg2 {
    private String roomId;

    /**
     * roomId is stored before build() is called, so it is already set if build reads
     * getGetTextParam.
     */
    public ChatHistorySegmentResult(String roomId, AsyncActionCallback callback) {
        super(true);
        this.roomId = roomId;
        setCallback(callback);
        setWrapToImCon(false);
        userGETMethod();
        build();
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("roomid", this.roomId);
        return hashMap;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/getMsgIndexFile";
    }

    /**
     * An empty or null body and text that is not a JSON array both return 2; only a successful
     * parse stores a Result and returns 1.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            setResultObject(parseSegments(new JSONArray(content)));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    private static Result parseSegments(JSONArray arr) {
        Result result = new Result();
        result.segments = new ArrayList<ChatHistorySegment>();
        int len = arr.length();
        // Elements that are not JSON objects make optJSONObject return null, so they are dropped
        // and the list can be shorter than the array.
        for (int i = 0; i < len; i++) {
            ChatHistorySegment segment = parseSegment(arr.optJSONObject(i));
            if (segment != null) {
                result.segments.add(segment);
            }
        }
        return result;
    }

    public static ArrayList<ChatHistorySegment> parseSegmentList(JSONArray arr) {
        ArrayList<ChatHistorySegment> segmentList = new ArrayList<ChatHistorySegment>();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            ChatHistorySegment segment = parseSegment(arr.optJSONObject(i));
            if (segment != null) {
                segmentList.add(segment);
            }
        }
        return segmentList;
    }

    private static ChatHistorySegment parseSegment(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ChatHistorySegment segment = new ChatHistorySegment();
        // org.json opt getters fill defaults: a missing timestamp gives 0, and a missing url gives
        // an empty string.
        segment.timestamp = obj.optLong("timestamp");
        segment.url = obj.optString("url");
        return segment;
    }

    public static class Result {
        public ArrayList<ChatHistorySegment> segments;
    }

    public static class ChatHistorySegment {
        public String url;
        public long timestamp;

        /**
         * Two segments are equal when their url strings match, whatever their timestamps.
         */
        @Override
        public boolean equals(Object obj) {
            ChatHistorySegment that = (ChatHistorySegment) obj;
            return this.url.equals(that.url);
        }
    }
}
