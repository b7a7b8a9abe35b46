/*
 * HTTP request that reports where one or two users' pictures sit inside a video's mixed stream.
 * The constructor turns every coordinate and size into a decimal string, then attaches the
 * callback and calls build(). getGetTextParam packs the layout into a JSON array sent as tqavinfo
 * alongside vid. The reply is only checked to be a JSON object and yields an empty Result.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryVCallSetTqavUserMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * 视频ID
     */
    private String vid;

    /**
     * 用户ID
     */
    private String uid;

    /**
     * uid用户画面区域的x坐标
     */
    private String interviewX;
    /**
     * uid用户画面区域的y坐标
     */
    private String interviewY;
    /**
     * uid用户画面区域的宽度
     */
    private String interviewWidth;

    /**
     * uid用户画面区域的高度
     */
    private String interviewHeight;

    /**
     * 对应用户
     */
    private String peerUid;
    /**
     * peerUid用户画面区域的x坐标
     */
    private String peerInterviewX;
    /**
     * peerUid用户画面区域的y坐标
     */
    private String peerInterviewY;
    /**
     * peerUid用户画面区域的宽度
     */
    private String peerInterviewWidth;

    /**
     * peerUid用户画面区域的高度
     */
    private String peerInterviewHeight;

    /**
     * 源窗口宽度
     */
    private String streamWidth;

    /**
     * 源窗口高度
     */
    private String streamHeight;


    /**
     * All int arguments are stored through String.valueOf, so they reach the JSON as strings, e.g.
     * 360 becomes "360"; peerUid may be null to send a single entry.
     */
    public QueryVCallSetTqavUserMessage(String vid, String uid, int interviewX,
                                        int interviewY, int interviewWidth, int interviewHeight,
                                        int streamWidth, int streamHeight,
                                        String peerUid, int peerInterviewX,
                                        int peerInterviewY, int peerInterviewWidth,
                                        int peerInterviewHeight,
                                        AsyncActionCallback callback) {
        super(true);
        this.vid = vid;
        this.uid = uid;
        this.interviewX = String.valueOf(interviewX);
        this.interviewY = String.valueOf(interviewY);
        this.interviewWidth = String.valueOf(interviewWidth);
        this.interviewHeight = String.valueOf(interviewHeight);

        this.peerUid = peerUid;
        this.peerInterviewX = String.valueOf(peerInterviewX);
        this.peerInterviewY = String.valueOf(peerInterviewY);
        this.peerInterviewWidth = String.valueOf(peerInterviewWidth);
        this.peerInterviewHeight = String.valueOf(peerInterviewHeight);

        this.streamWidth = String.valueOf(streamWidth);
        this.streamHeight = String.valueOf(streamHeight);

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/setNewTqavUser";
    }

    @Override
    public String getPostTextParam() {
        // Nothing goes in a POST body; everything is sent as query parameters.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> params = new HashMap<>();

        JSONObject uidJSONObject = new JSONObject();
        JSONObject peerUidJSONObject = new JSONObject();
        JSONArray tqavJSONArray = new JSONArray();
        try {
            // The uid entry holds the user's box inside the stream plus the stream size.
            uidJSONObject.put("uid", uid);
            uidJSONObject.put("interviewx", interviewX);
            uidJSONObject.put("interviewy", interviewY);
            uidJSONObject.put("interviewwidth", interviewWidth);
            uidJSONObject.put("interviewheight", interviewHeight);

            // Both entries carry the same stream width and height, taken from the single pair
            // given to the constructor.
            uidJSONObject.put("streamwidth", streamWidth);
            uidJSONObject.put("streamheight", streamHeight);

            // With no peer the peer object is dropped, so the array holds only the uid entry; with
            // a peer it holds two entries, uid first.
            if (peerUid != null) {
                peerUidJSONObject.put("uid", peerUid);
                peerUidJSONObject.put("interviewx", peerInterviewX);
                peerUidJSONObject.put("interviewy", peerInterviewY);
                peerUidJSONObject.put("interviewwidth", peerInterviewWidth);
                peerUidJSONObject.put("interviewheight", peerInterviewHeight);

                peerUidJSONObject.put("streamwidth", streamWidth);
                peerUidJSONObject.put("streamheight", streamHeight);
            } else {
                peerUidJSONObject = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // E.g. uid "u1" with box 0, 0, 360, 640 in a 720 by 1280 stream and no peer gives a
        // one-element array whose object has uid "u1", interviewx "0", interviewy "0",
        // interviewwidth "360", interviewheight "640", streamwidth "720" and streamheight "1280".
        tqavJSONArray.put(uidJSONObject);
        if (peerUidJSONObject != null)
            tqavJSONArray.put(peerUidJSONObject);

        params.put("vid", vid);
        params.put("tqavinfo", tqavJSONArray.toString());
        return params;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // Empty or null content returns 2 without storing a result.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        Result resultObject;
        try {
            resultObject = new Result();
            // Parsing only confirms the reply is a JSON object; a JSONException returns 2,
            // otherwise an empty Result is stored and 1 is returned.
            JSONObject jsonObject = new JSONObject(rawContent);

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        setResultObject(resultObject);
        return 1;
    }

    public static class Result {

    }
}
