/*
 * Carries a host rank change through the chat room as a tagged message. It is built either by
 * parsing an incoming JSON string or from explicit field values. parse reads the scalar fields and
 * builds a LeaderBoardInfo from the "host_ranks" array. send writes only the core rank fields back
 * out under the same keys that parse reads. isValid accepts rank types 1 to 4.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tag string identifies this message type for the message framework.
 */
@CMMessageTag("calvatra:livehostrank")
@SuppressLint("ParcelCreator")
public class LeaderBoardChangeContentMessage extends CMBaseMsgContent {

    public int msgType;//消息类型
    public String rank;//展示rank
    public int rankType;//榜单类型
    public int upOrDown;//上榜还是下榜
    public int rankChange;//排名变化
    public int rankGap;//排名间差距
    public int anchorLevel;//主播等级
    public String flashText;//排名变化Text
    public String linkUrl;//跳转Url
    public String actId;//活动Id
    public int actType;//活动类型（礼物tabId）
    public int stars_num; //星星数
    public int position;  //位置

    /**
     * Starts as an empty info, so readers never see null even when parsing fails.
     */
    public LeaderBoardInfo leaderBoardInfo = new LeaderBoardInfo();

    /**
     * If the string is not valid JSON, every field keeps its default value.
     */
    public LeaderBoardChangeContentMessage(String cminmsg) {
        parse(cminmsg);
    }


    /**
     * isMaster goes into the inherited mIsMaster. leaderBoardInfo stays the empty default, because
     * only parse fills it.
     */
    public LeaderBoardChangeContentMessage(int msgType, String rank, int rankType, int upOrDown, int rankChange, int rankGap, int anchorLevel, String flashText, String linkUrl, String actId, int actType, boolean isMaster, int stars_num, int position) {
        setPriority(PRIORITY_NORMAL);
        this.msgType = msgType;
        this.rank = rank;
        this.rankType = rankType;
        this.upOrDown = upOrDown;
        this.rankChange = rankChange;
        this.rankGap = rankGap;
        this.anchorLevel = anchorLevel;
        this.flashText = flashText;
        this.linkUrl = linkUrl;
        this.actId = actId;
        this.actType = actType;
        this.mIsMaster = isMaster;
        this.stars_num = stars_num;
        this.position = position;
    }

    /**
     * The opt* getters return 0 or an empty string for missing keys, so only malformed JSON
     * throws, and that error is swallowed.
     */
    public void parse(String inmsg) {
        try {
            JSONObject jsonObject = new JSONObject(inmsg);
            msgType = jsonObject.optInt("hostrank_type");
            rank = jsonObject.optString("rank");
            // The key names differ from the field names: "pos_type" fills rankType and "rank_type"
            // fills upOrDown. send uses the same pairing.
            rankType = jsonObject.optInt("pos_type");
            upOrDown = jsonObject.optInt("rank_type");
            rankChange = jsonObject.optInt("rank_change");
            rankGap = jsonObject.optInt("gap_between");
            anchorLevel = jsonObject.optInt("anchor_level");
            flashText = jsonObject.optString("rank_change_text");
            linkUrl = jsonObject.optString("link");
            actId = jsonObject.optString("activity_id");
            actType = jsonObject.optInt("gift_tab");
            stars_num = jsonObject.optInt("stars_num");
            position = jsonObject.optInt("position");

            // The info is built locally and assigned at the end, so the field is replaced only
            // when the whole parse completes.
            LeaderBoardInfo leaderBoardInfo = new LeaderBoardInfo();
            JSONArray jsonArray = jsonObject.optJSONArray("host_ranks");
            if (jsonArray != null) {
                ArrayList<ContributionUserInfo> list = new ArrayList<>();
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped without stopping the
                    // loop.
                    if (jsonObject1 != null) {
                        ContributionUserInfo uinfo = new ContributionUserInfo();
                        uinfo.rank = jsonObject1.optInt("rank");
                        uinfo.uid = jsonObject1.optString("uid");
                        uinfo.nickname = jsonObject1.optString("nickname");
                        uinfo.face = jsonObject1.optString("face");
                        uinfo.level = jsonObject1.optInt("level");
                        uinfo.anchorLevel = jsonObject1.optInt("anchor_level");
                        uinfo.diamondNum = jsonObject1.optInt("diamond_num");
                        list.add(uinfo);
                    }
                }
                leaderBoardInfo.contributionList.addAll(list);
            }
            // "position" is read twice, into the position field and into homePosition.
            leaderBoardInfo.homePosition = jsonObject.optInt("position");
            leaderBoardInfo.rankLeftTime = jsonObject.optInt("first_surplus_time");
            // rankType is copied into the info, and LeaderBoardBoxView reads it from there to
            // choose its finish code.
            leaderBoardInfo.rankType = rankType;
            this.leaderBoardInfo = leaderBoardInfo;
        } catch (Exception e) {
            return;
        }
    }

    public boolean isValid() {
        // A missing "pos_type" parses as 0 and makes the message invalid.
        if (rankType != 1 && rankType != 2 && rankType != 3 && rankType != 4){
            return false;
        }

        return true;
    }

    /**
     * Only the first seven fields are sent, so a receiver parsing this message gets defaults for
     * flashText, link, activity, stars, position and host_ranks. Errors while building the JSON
     * are swallowed.
     */
    public void send() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hostrank_type", msgType);
            jsonObject.put("rank", rank);
            jsonObject.put("pos_type", rankType);
            jsonObject.put("rank_type", upOrDown);
            jsonObject.put("rank_change", rankChange);
            jsonObject.put("gap_between", rankGap);
            jsonObject.put("anchor_level", anchorLevel);
            sendMsgToChatRoom(jsonObject.toString());
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public String toString() {
        return "LeaderBoardChangeContentMessage{" +
                "msgType=" + msgType +
                ", rank=" + rank +
                ", rankType=" + rankType +
                ", upOrDown=" + upOrDown +
                ", rankChange=" + rankChange +
                ", rankGap=" + rankGap +
                ", anchorLevel=" + anchorLevel +
                ", flashText=" + flashText +
                ", linkUrl=" + linkUrl +
                ", actId=" + actId +
                ", actType=" + actType +
                ", stars_num=" + stars_num +
                ", position=" + position +
                ", leaderBoardInfo=" + leaderBoardInfo +
                '}';
    }
}
