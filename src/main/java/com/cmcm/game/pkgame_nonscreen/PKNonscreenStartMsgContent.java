/*
 * Message model for the start of a PK, read from a JSON string with opt lookups, so an absent key
 * gives 0 for numbers and an empty string for text instead of failing. When the strike array is
 * present, each of its elements becomes a PKStrikeInfoData holding its duration, ratio and start
 * time. A string that is not valid JSON throws at the first step. The exception is caught, every
 * field stays at its default, and the strike list stays empty.
 */
package com.cmcm.game.pkgame_nonscreen;

import com.cmcm.game.pkgame.data.PKStrikeInfoData;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:simplepkstartmsg")
public class PKNonscreenStartMsgContent extends CMBaseMsgContent {
    private int pktime;//pk倒计时时间。
    private String pkid;//simple pk的id
    private String vid;//主播的直播id
    private String uid;//主播的uid
    private String nickname;//主播的昵称
    private String sex;//主播性别
    private String face;//主播头像
    private String backUrl;//背景图片url
    /**
     * Starts empty, so a start message without strike entries returns an empty list, not null.
     */
    private ArrayList<PKStrikeInfoData> strikeInfoList = new ArrayList<PKStrikeInfoData>();

    public PKNonscreenStartMsgContent() {
    }

    public PKNonscreenStartMsgContent(String str) {
        try {

            JSONObject object = new JSONObject(str);
            pktime = object.optInt("pk_time");
            pkid = object.optString("pk_id");
            vid = object.optString("live_id");
            uid = object.optString("uid");
            nickname = object.optString("nickname");
            sex = object.optString("sex");
            face = object.optString("face");
            backUrl = object.optString("back_url");
            // optJSONArray gives null for a missing or non-array strike key, and the check below
            // treats that like an empty list.
            JSONArray strikeInfoJsonArray = object.optJSONArray("strike");
            if (strikeInfoJsonArray != null && strikeInfoJsonArray.length() > 0) {
                for (int i = 0; i < strikeInfoJsonArray.length(); i++) {
                    PKStrikeInfoData strikeContent = new PKStrikeInfoData();
                    // ratio is kept as text, while duration and starttime are read as ints that
                    // default to 0 when absent.
                    strikeContent.duration = strikeInfoJsonArray.optJSONObject(i).optInt("duration");
                    strikeContent.ratio = strikeInfoJsonArray.optJSONObject(i).optString("ratio");
                    strikeContent.startTime = strikeInfoJsonArray.optJSONObject(i).optInt("starttime");
                    strikeInfoList.add(strikeContent);
                }
            }


            // 读取其他通用数据
            readCommonDataFromJson(object);
        } catch (JSONException e) {
        	e.getMessage();
        }
    }

    public int getPktime() {
        return pktime;
    }

    public void setPktime(int pktime) {
        this.pktime = pktime;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public ArrayList<PKStrikeInfoData> getStrikeInfoList() {
        return strikeInfoList;
    }

    public void setStrikeInfoList(ArrayList<PKStrikeInfoData> strikeInfoList) {
        this.strikeInfoList = strikeInfoList;
    }

}
