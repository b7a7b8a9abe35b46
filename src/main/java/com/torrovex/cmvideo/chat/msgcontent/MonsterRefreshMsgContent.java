/*
 * Parses a JSON string into the public fields act_id, volume_total, volume_left, m_status and
 * level when constructed, and prints them through toString. The class has no encode or parcel path
 * of its own; parse can also be called again on an existing instance.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * 魔怪数据刷新的消息
 */
@CMMessageTag(value = "calvatra:monsterrefreshmsg")
public class MonsterRefreshMsgContent extends CMBaseMsgContent {

    /**
     * 活动ID
     */
    public String act_id;

    /**
     * 魔怪血量总数
     */
    public long volume_total;

    /**
     * 魔怪剩余血量
     */
    public long volume_left;
    /**
     * 魔怪状态
     */
    public int m_status;

    /**
     * 魔怪等级
     */
    public int level;

    public MonsterRefreshMsgContent(String content) {
        parse(content);
    }

    /**
     * Only the JSONObject constructor can throw, and any exception, including one for null or
     * malformed content, is swallowed before a field is assigned, so a failed parse leaves all
     * fields unchanged; missing keys give 0 or an empty string.
     */
    public void parse(String content) {

        try {
            JSONObject json = new JSONObject(content);
            act_id = json.optString("act_id");
            volume_total = json.optLong("volume_total");
            volume_left = json.optLong("volume_left");
            m_status = json.optInt("m_status");
            level = json.optInt("level");
        } catch (Exception e) {
        }

    }

    @Override
    public String toString() {
        return "MonsterRefreshMsgContent{" +
                "act_id='" + act_id + '\'' +
                ", volume_total=" + volume_total +
                ", volume_left=" + volume_left +
                ", m_status=" + m_status +
                ", level=" + level +
                '}';
    }
}
