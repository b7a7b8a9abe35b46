/*
 * Parses a JSON string into public fields for an activity's ranking state: actId, currentRank,
 * currentValue, listNumber, channelName and addValue. The constructor runs parse once and toString
 * prints the result.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * 活动生命周期相关信息
 */
@CMMessageTag(value = "calvatra:commonanorefbatchmsg")
public class NoticeCommonMsgContent extends CMBaseMsgContent {

    //活动唯一id
    public String actId;

    //当前pk主播排名，-1代表未上榜
    public int currentRank;

    //当前pk主播星光数量
    public int currentValue;

    //上榜数量
    public int listNumber;

    //频道名
    public String channelName;

    //活动增加的星光
    public int addValue;

    public NoticeCommonMsgContent(String content) {
        parse(content);
    }

    /**
     * Only the JSONObject constructor can throw, and that exception is swallowed with every field
     * untouched, so a failed parse at construction leaves currentRank 0 rather than the -1 a
     * missing key would give.
     */
    public void parse(String content) {

        try {
            JSONObject json = new JSONObject(content);
            // Field actId comes from key "act_id"; the other keys match their field names.
            actId = json.optString("act_id");
            currentRank = json.optInt("currentRank", -1);
            currentValue = json.optInt("currentValue", -1);
            listNumber = json.optInt("listNumber");
            channelName = json.optString("channelName");
            addValue = json.optInt("addValue", -1);
        } catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return "NoticeCommonMsgContent{" +
                "actId='" + actId + '\'' +
                ", currentRank=" + currentRank +
                ", currentValue=" + currentValue +
                ", listNumber=" + listNumber +
                ", channelName='" + channelName + '\'' +
                ", addValue=" + addValue +
                '}';
    }
}
