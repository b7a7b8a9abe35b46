/*
 * Parses a JSON string into public fields describing a status change: act_id, m_id, the two volume
 * counts, left_show_time, m_status, monster_res_tag and level. The constructor runs parse once,
 * parse may be called again to overwrite the fields, and toString prints them all.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * 魔怪状态变化的消息
 */
@CMMessageTag(value = "calvatra:monsterstatuschange")
public class MonsterStatusChangeMsgContent extends CMBaseMsgContent {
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
     * 魔怪id
     */
    public String m_id;

    /**
     * m_status状态还剩余的时间
     */
    public long left_show_time;

    /**
     * 魔怪资源标签
     */
    public String monster_res_tag;

    /**
     * 魔怪等级
     */
    public int level;

    public MonsterStatusChangeMsgContent(String content) {
        parse(content);
    }

    /**
     * Only the JSONObject constructor can throw, and the catch swallows any exception before a
     * field is assigned, so null or malformed content leaves every field unchanged. A missing long
     * or int key gives 0, a missing string key an empty string.
     */
    public void parse(String content) {

        try {
            JSONObject json = new JSONObject(content);
            act_id = json.optString("act_id");
            m_id = json.optString("m_id");
            volume_total = json.optLong("volume_total");
            volume_left = json.optLong("volume_left");
            left_show_time = json.optLong("left_show_time");
            m_status = json.optInt("m_status");
            monster_res_tag = json.optString("monster_res_tag");
            level = json.optInt("level");
        } catch (Exception e) {
        }

    }

    /**
     * monster_res_tag is printed without quotes, unlike act_id and m_id.
     */
    @Override
    public String toString() {
        return "MonsterStatusChangeMsgContent{" +
                "act_id='" + act_id + '\'' +
                ", volume_total=" + volume_total +
                ", volume_left=" + volume_left +
                ", m_status=" + m_status +
                ", m_id='" + m_id + '\'' +
                ", left_show_time=" + left_show_time +
                ", monster_res_tag=" + monster_res_tag +
                ", level=" + level +
                '}';
    }
}
