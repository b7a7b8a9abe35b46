/*
 * Requests the online user list of an audio room from the audioBeam onlineList endpoint. It parses
 * the reply into a Result with room ids, a heartbeat interval, an IM type, the seated users and an
 * optional drawing game progress. getPostTextParam signs the room id, a fixed type of "1" and the
 * first-visit flag given to the constructor. onRawResultContent accepts only status 200 and hands
 * the data object to parseResult, which is public and static so the same data shape can be parsed
 * without sending a request. A result is stored and 1 returned only when parseResult gives
 * non-null; otherwise the method returns 2.
 */
package com.cmcm.letter.vcall.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAudioBeamListMessage extends SessionManager.BaseSessionHttpMsg2 {
    public static class Result {
        public String roomId;
        public String chatRoomId;
        public int tcLine;
        public int heartInterval;    // 心跳时间
        public int imType;    // im类型

        /**
         * Starts empty, so a reply with no "list" array gives an empty list rather than null.
         */
        public ArrayList<GroupAudioUser> userList = new ArrayList<GroupAudioUser>();

        /**
         * Holds a default instance unless parseResult finds a "progress" object.
         */
        public DrawingGameProgressInfo progressInfo = new DrawingGameProgressInfo();

    }

    private String roomId;
    /**
     * Passed through unchanged as the "isfirst" parameter; no conversion or check is applied.
     */
    private String isFirst;

    public GroupAudioBeamListMessage(String roomId, String isFirstCome, AsyncActionCallback callback) {
        super(false);
        this.roomId = roomId;
        this.isFirst = isFirstCome;
        this.addSignature();
        this.setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/audioBeam/onlineList";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("roomid", roomId);
        // The type is fixed to "1" here, while the other audioBeam messages send a type chosen by
        // the caller.
        maps.put("type", "1");
        maps.put("isfirst", isFirst);

        return SignatureGen.buildSignedParams(maps);
    }


    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) return 2;

        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject data = json.optJSONObject("data");

                // A missing or non-object "data" makes parseResult return null, so the method
                // falls through to return 2.
                Result latestResult = parseResult(data);

                if (latestResult != null) {
                    setResultObject(latestResult);

                    return 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }


    /**
     * Returns null only for null input; any other object yields a Result, even an empty one, whose
     * missing fields take the optX defaults: empty strings for ids, 0 for the numbers, and 4 for
     * tcLine.
     */
    public static Result parseResult(JSONObject data) {
        if (data == null) {
            return null;
        }

        Result result = new Result();

        int tcLine = data.optInt("is_tcline", 4);
        String roomId = data.optString("roomid");
        int heartInterval = data.optInt("heart_interval");
        String chatRoomId = data.optString("chatroomid");
        int imType = data.optInt("im_type");

        JSONArray array = data.optJSONArray("list");
        if (array != null && array.length() > 0) {
            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects give a null item and are skipped, so the list
                // can be shorter than the array.
                GroupAudioUser user = item != null ? new GroupAudioUser() : null;

                if (item != null) {
                    String uid = item.optString("uid");
                    String nickname = item.optString("nickname");
                    String face = item.optString("face");
                    int voice = item.optInt("voice");
                    int position = item.optInt("position");
                    int userLevel = item.optInt("user_level");
                    int anchorLevel = item.optInt("anchor_level");
                    int voiceType = item.optInt("voice_type");
                    // Role defaults to 2 when the entry has no role field.
                    int role = item.optInt("role", 2);

                    user.uid = uid;
                    user.nickname = nickname;
                    user.face = face;
                    // Any nonzero voice marks the user muted: voice 1 gives muted true, while
                    // voice 0 or a missing field gives false.
                    user.muted = voice != 0;

                    user.role = role;
                    user.seatNo = position;
                    // The numeric level is kept as text, so user_level 15 becomes "15".
                    user.level = String.valueOf(userLevel);
                    user.anchorLevel = anchorLevel;
                    user.voiceType = voiceType;
                    // Every parsed user is flagged as in the call, whatever the entry contains.
                    user.isVcallIng = true;
                }

                if (user != null) {
                    result.userList.add(user);
                }
            }
        }

        result.tcLine = tcLine;
        result.roomId = roomId;
        result.heartInterval = heartInterval;
        result.chatRoomId = chatRoomId;
        result.imType = imType;

        JSONObject progressObj = data.optJSONObject("progress");
        if (progressObj != null) {
            // Replaces the default progress instance only when the reply includes a progress
            // object; otherwise the one created in Result stays.
            DrawingGameProgressInfo progressInfo = DrawingGameProgressInfo.fromJson(progressObj);
            result.progressInfo = progressInfo;
        }

        return result;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

}
