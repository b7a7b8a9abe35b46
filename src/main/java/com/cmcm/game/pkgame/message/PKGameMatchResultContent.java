/*
 * Holds the fields of a message tagged calvatra:pkgamematchmsg, parsed once from a JSON string in
 * the String constructor. Besides scalar ids, names, room and stream details and two timings, it
 * builds a list of PKStrikeInfoData from the optional "strike" array. The rest of the class is
 * getters and setters that read and replace these fields directly, including the list itself, and
 * a toString.
 */
package com.cmcm.game.pkgame.message;

import android.annotation.SuppressLint;

import com.cmcm.game.pkgame.data.PKStrikeInfoData;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag(value = "calvatra:pkgamematchmsg")
@SuppressLint("ParcelCreator")
public class PKGameMatchResultContent extends CMBaseMsgContent {
    private int result;
    private String pkid;
    private String vid;
    private String uid;
    private String nickname;
    private String face;
    private int main;
    private String link_sig;
    private String pktitle;
    private String punish;
    private String roomid;
    private String streamid;
    private int punishtime;
    private int pktime;
    /**
     * Starts empty and is only appended to by the String constructor. getStrikeInfoList returns
     * this same list and setStrikeInfoList swaps in the caller's list, so changes made through
     * either are shared with the caller.
     */
    private ArrayList<PKStrikeInfoData> strikeInfoList = new ArrayList<>();
    /**
     * The -1 survives only the no-argument constructor. The String constructor overwrites it with
     * optInt("surrender"), which yields 0, not -1, when the key is missing.
     */
    private int surrender = -1;
    private String toUid = "";

    /**
     * Only the JSONObject constructor throws JSONException here, before any field is read.
     * Malformed text therefore leaves every field at its default, with surrender at -1 and the
     * list empty.
     */
    public PKGameMatchResultContent(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            result = jsonObject.optInt("result", 0);
            pkid = jsonObject.optString("pkid");
            vid = jsonObject.optString("vid");
            uid = jsonObject.optString("uid");
            nickname = jsonObject.optString("nickname");
            face = jsonObject.optString("face");
            main = jsonObject.optInt("main");
            link_sig = jsonObject.optString("link_sig");
            pktitle = jsonObject.optString("pktitle");
            punish = jsonObject.optString("punish");
            roomid = jsonObject.optString("roomid");
            streamid = jsonObject.optString("streamid");
            punishtime = jsonObject.optInt("punishtime");
            pktime = jsonObject.optInt("pktime");
            JSONArray jsonArray = jsonObject.optJSONArray("strike");
            // A missing or non-array "strike" makes optJSONArray return null and leaves the list
            // empty. The length check only skips an empty loop.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PKStrikeInfoData item = new PKStrikeInfoData();
                    // Each entry must be a JSON object. optJSONObject(i) returns null otherwise,
                    // and calling optInt on null throws NullPointerException, which the
                    // JSONException handler does not catch. For
                    // {"duration":30,"ratio":"2","starttime":10} the item gets duration 30, ratio
                    // "2" and startTime 10.
                    item.duration = jsonArray.optJSONObject(i).optInt("duration");
                    item.ratio = jsonArray.optJSONObject(i).optString("ratio");
                    item.startTime = jsonArray.optJSONObject(i).optInt("starttime");
                    strikeInfoList.add(item);
                }
            }
            surrender = jsonObject.optInt("surrender");
            toUid = jsonObject.optString("toUid");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public PKGameMatchResultContent() {
    }

    @Override
    public String toString() {
        // toUid is not part of this text.
        return "PKGameMatchResultContent{" +
                "result=" + result +
                ", pkid='" + pkid + '\'' +
                ", vid='" + vid + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", face='" + face + '\'' +
                ", main=" + main +
                ", link_sig='" + link_sig + '\'' +
                ", pktitle='" + pktitle + '\'' +
                ", punish='" + punish + '\'' +
                ", roomid='" + roomid + '\'' +
                ", streamid='" + streamid + '\'' +
                ", punishtime=" + punishtime +
                ", pktime=" + pktime +
                ", strikeInfoList=" + strikeInfoList +
                ", surrender=" + surrender +
                '}';
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public String getLink_sig() {
        return link_sig;
    }

    public void setLink_sig(String link_sig) {
        this.link_sig = link_sig;
    }

    public String getPktitle() {
        return pktitle;
    }

    public void setPktitle(String pktitle) {
        this.pktitle = pktitle;
    }

    public String getPunish() {
        return punish;
    }

    public void setPunish(String punish) {
        this.punish = punish;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getStreamid() {
        return streamid;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }

    public int getPunishtime() {
        return punishtime;
    }

    public void setPunishtime(int punishtime) {
        this.punishtime = punishtime;
    }

    public int getPktime() {
        return pktime;
    }

    public void setPktime(int pktime) {
        this.pktime = pktime;
    }

    public int getSurrender() {
        return surrender;
    }

    public void setSurrender(int surrender) {
        this.surrender = surrender;
    }

    public ArrayList<PKStrikeInfoData> getStrikeInfoList() {
        return strikeInfoList;
    }

    public void setStrikeInfoList(ArrayList<PKStrikeInfoData> strikeInfoList) {
        this.strikeInfoList = strikeInfoList;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }
}
