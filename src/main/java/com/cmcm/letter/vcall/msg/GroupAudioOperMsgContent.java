/*
 * A chat message content type, registered through its message tag, that parses JSON text into an
 * action, an operator id, a reason code, a time and a list of users. The constructor keeps the raw
 * text, which toString returns unchanged, and parses it at once. The ACTION_ constants hold action
 * strings that the parsed action can be compared against, and the REASON_ constants hold reason
 * codes. Users are built with the same field mapping as the onlineList reply, and index is
 * additionally set to the seat position.
 */
package com.cmcm.letter.vcall.msg;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@CMMessageTag("calvatra:familychatroom")
public class GroupAudioOperMsgContent extends CMBaseMsgContent {

    /**
     * Holds the literal text of the "action" field, so a message whose action is "shut" equals
     * ACTION_MUTE.
     */
    public static String ACTION_MUTE = "shut";

    public static String ACTION_UNMUTE = "open";

    public static String ACTION_CLEAR = "clear";

    public static String ACTION_OUTLINE = "outline";

    public static String ACTION_ONLINE = "online";

    /**
     * Compared with the "reason" field; a message without a reason reads as 0, which matches none
     * of these.
     */
    public static int REASON_BY_SELF = 1;
    public static int REASON_BY_DROP = 2;
    public static int REASON_BY_SYSTEM = 3;

    private String content;
    private String action;
    private String operUid;
    /**
     * Starts as an empty list, so getUserList returns a list rather than null even when parsing
     * fails.
     */
    private ArrayList<GroupAudioUser> userList = new ArrayList<>();

    private int reason;
    private long time;

    public GroupAudioOperMsgContent(String content) {
        this.content = content;
        // Parsing runs in the constructor, so the getters hold parsed values as soon as the object
        // exists.
        parse(content);
    }

    /**
     * Any exception, including one from malformed JSON, is caught and ignored, leaving the fields
     * as they were: on the first parse, action and operUid stay null and reason and time stay 0.
     */
    public void parse(String content) {

        try {
            JSONObject jsonObject = new JSONObject(content);
            this.action = jsonObject.optString("action");
            this.operUid = jsonObject.optString("operid");
            this.reason = jsonObject.optInt("reason");
            this.time = jsonObject.optLong("time");
            this.userList = parseUserList(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Skips entries that are not JSON objects; with no "list" array the result is an empty list.
     */
    private ArrayList<GroupAudioUser> parseUserList(JSONObject data) {
        if (data == null) {
            return null;
        }

        ArrayList<GroupAudioUser> users = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        if (array != null && array.length() > 0) {
            int size = array.length();

            for (int i = 0; i < size; i++) {
                GroupAudioUser user = parseUserData(array.optJSONObject(i));

                if (user != null) {
                    users.add(user);
                }
            }
        }

        return users;
    }

    /**
     * Returns null for a missing entry; otherwise absent fields take the optX defaults, with role
     * defaulting to 2.
     */
    private GroupAudioUser parseUserData(JSONObject data) {
        if (data == null) return null;

        GroupAudioUser user = new GroupAudioUser();

        String uid = data.optString("uid");
        String nickname = data.optString("nickname");
        String face = data.optString("face");
        int voice = data.optInt("voice");
        int position = data.optInt("position");
        int userLevel = data.optInt("user_level");
        int anchorLevel = data.optInt("anchor_level");
        int voiceType = data.optInt("voice_type");
        int role = data.optInt("role", 2);

        user.uid = uid;
        user.nickname = nickname;
        user.face = face;
        // Nonzero voice means muted: voice 2 gives true, voice 0 gives false.
        user.muted = (voice != 0);

        user.role = role;
        user.seatNo = position;
        // Index is set to the seat position as well, so both hold the same number.
        user.index = position;
        user.level = String.valueOf(userLevel);
        user.anchorLevel = anchorLevel;
        user.voiceType = voiceType;
        user.isVcallIng = true;

        return user;
    }


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOperUid() {
        return operUid;
    }

    public void setOperUid(String operUid) {
        this.operUid = operUid;
    }

    public ArrayList<GroupAudioUser> getUserList() {
        return userList;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserList(ArrayList<GroupAudioUser> userList) {
        this.userList = userList;
    }

    @Override
    public String toString() {
        // Returns the raw text given to the constructor, not rebuilt JSON; the setters do not
        // change it.
        return content;
    }
}
