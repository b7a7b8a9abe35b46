/*
 * Builds a treasure-box (tip) message from a JSON string: the constructor hands the text to parse,
 * which copies top-level keys into public fields and reads three image and color settings from a
 * nested styleConfig object. Missing string keys become empty strings and missing number keys
 * become 0, because optString and optInt fall back to those defaults. Any exception during parsing
 * is caught inside parse, so construction never throws for bad input.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.cmcm.util.LogUtils;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

/**
 * 宝箱消息(打赏)
 */
@CMMessageTag("calvatra:treasureboxmsgcontent")
public class TreasureboxMsgContent extends CMBaseMsgContent {
    /**
     * +treasureType:宝箱样式
     * +treasureTitle:宝箱文案
     * +treasureContent:宝箱内容
     * +treasureImg:宝箱图片样式
     * +treasureName:宝箱备注
     * +senderUid:发送者uid
     * +senderNickName:发送者昵称
     * +senderAvatar:发送者头像
     * +packetType:范围类型
     * +count:红包数量
     * +perMill:权限值
     * +appkey:业务唯一标识
     * +senderShortID:短ID
     * +animationUrl:动画
     */
    public String packetId;
    public int treasureType;
    public String treasureTitle;
    public String treasureContent;
    public String treasureImg;
    public String senderUid;
    public String senderNickName;
    public String senderAvatar;
    public int packetType;
    public int count;
    public int perMill;
    public String appkey;
    /**
     * Read from the vId key, which the field list above does not name.
     */
    public String vId;
    public String treasureName;
    public String senderShortID;
    public String animationUrl;

    /**
     * Filled only when the payload has a styleConfig object; otherwise these three stay null
     * rather than becoming empty strings.
     */
    public String styleConfigRobImg;
    public String styleConfigResultImg;
    public String styleConfigButtonColor;

    public TreasureboxMsgContent(String content) {
        parse(content);
    }

    public void parse(String content) {
        try {
            // If content is not valid JSON, this constructor throws before any field is assigned,
            // so every field keeps its previous value.
            JSONObject jo = new JSONObject(content);
            packetId = jo.optString("packetId");
            vId = jo.optString("vId");
            treasureType = jo.optInt("treasureType");
            treasureTitle = jo.optString("treasureTitle");
            treasureContent = jo.optString("treasureContent");
            treasureImg = jo.optString("treasureImg");
            treasureName=jo.optString("treasureName");
            senderUid = jo.optString("senderUid");
            senderNickName = jo.optString("senderNickName");
            senderAvatar = jo.optString("senderAvatar");
            packetType = jo.optInt("packetType");
            count = jo.optInt("count");
            perMill = jo.optInt("perMill");
            appkey = jo.optString("appkey");
            senderShortID = jo.optString("senderShortID");
            animationUrl = jo.optString("animationUrl");
            JSONObject jo1 = jo.optJSONObject("styleConfig");
            if (jo1 != null) {
                styleConfigRobImg = jo1.optString("robImg");
                styleConfigResultImg = jo1.optString("resultImg");
                styleConfigButtonColor = jo1.optString("buttonColor");
            }
            LogUtils.log();
        } catch (Exception ignore) {

        }

    }

}
