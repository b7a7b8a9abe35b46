/*
 * Mutable chat-message model holding display flags, sender attributes, an optional gift payload
 * and the relationship fields between the two sides of a private chat. selfToInt and giftToInt
 * turn the isSelf and isGiftMsg flags into 1 or 0, so a gift message gives 1 and any other message
 * gives 0.
 */
package com.cmcm.letter.view.BO;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

public class ChatInfo {

    // 消息显示优先级
    public int priority = 0;

    //是否可见
    public boolean isVisible = true;

    //消息序号
    public int index = 0;

    //发送人等级
    public int level = 0;

    public int chatType;

    //是否是vip
    public boolean isVip = false;

    public boolean isSelf = false;


    /**
     * Returns 1 for a message the current user sent and 0 otherwise; info must not be null.
     */
    public static int selfToInt(ChatInfo info) {
        return info.isSelf ? 1 : 0;
    }

    public int msgCount = 0;

    /**
     * 是否为礼物消息
     */
    public boolean isGiftMsg = false;
    /**
     * 礼物消息内容
     */
    public GiftV2 giftInfo;

    public static int giftToInt(ChatInfo info) {
        return info.isGiftMsg ? 1 : 0;
    }

    /**
     * 匿名
     */

    public boolean isAnonymous = false;

    /**
     * 消息内容
     */
    public String text = "";

    // 私信双方关系信息，由RejectedInfoMessage解析
    public int isBlack;
    public int followOff;
    public boolean sidHasChatRid;
    public boolean ridHasChatSid;
    public int relation;
    public boolean sendStrangerGT20;
    public boolean isFirstChat;
    public int inBubble;
    public String wornBadge;
    public int allowNewUserOneTimeMsg;
    public boolean transAvailable;
    public GiftV2 firstChatGift;
}
