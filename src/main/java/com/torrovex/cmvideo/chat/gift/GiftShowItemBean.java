/*
 * Holds one gift event for display: who sent it, which gift, who receives it, and the text, logo
 * and background used to show it. The copy constructor duplicates a bean for a new display, while
 * the two reset methods return a reused bean to its starting display state so it can be refilled.
 * hasGradeId and isStarMessage derive flags from the string fields, and toString dumps most fields
 * as space-separated name= value pairs.
 */
package com.torrovex.cmvideo.chat.gift;

import android.text.TextUtils;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.view.ServerImageUtils;

public class GiftShowItemBean {
    private final Object lock = new Object();
    /**
     * slot and index start at -1, meaning no position yet; resetForIndex assigns index, and both
     * reset methods put slot back to -1.
     */
    public int slot = -1;
    public int index = -1;

    public String userId; // 用户id
    public String userName; // 用户名
    public String userLogo; // 用户头像
    public int userVerifyType;

    public String giftUrl;
    public String giftIcon; // 礼物图标
    public String giftName; // 礼物名称
    public String giftId; // 礼物ID

    public String msgContentGold;
    /**
     * zipUrl and the receiver fields default to empty strings, not null, until a caller or the
     * copy constructor sets them.
     */
    public String zipUrl = "";

    public int animationType;
    /**
     * A gradeId of "0" counts as no grade in hasGradeId, the same as null or empty; reset restores
     * this value along with gradeCount 0.
     */
    public String gradeId = "0";
    public int gradeCount = 0;
    public int quantity = 1;

    /**
     * comboStep, repeatCount and sendMode all start at 1; reset keeps repeatCount at 1 while
     * resetForIndex sets it to 0.
     */
    public int comboStep = 1;
    public int repeatCount = 1;
    public int sendMode = 1;

    public boolean mine = false; // 是否自己播放的礼物

    public boolean enabled = true;
    public int priority = 0;

    public boolean selected;

    public String userItemKey;
    public int itemGold;
    public int flags;

    public String receiverUid = ""; // 接收礼物用户id
    public String receiverName = ""; // 接收礼物用户名
    public String receiverLogo = "";  // 接收礼物用户头像
    public CommonsSDK.GiftType giftType = CommonsSDK.GiftType.COMMON;
    public boolean giftOnFailed = false;
    public boolean sending = false;
    public int retryCount = 0;
    public String messageType = "";

    public int extraType = -1;
    public int extraValue = -1;
    public int extraCode = -1;
    public int lockType = 0;
    public String familyIcon;
    public String showContent;
    public String showLogo;
    /**
     * Both default URLs are built once, when the class loads, by appending a file name to the
     * getCmsBaseUrl() base; each new bean points its show fields at them.
     */
    public static final String DEFAULT_BG_URL = ServerImageUtils.getCmsBaseUrl() + "giftinfo_bg_default.png.png";
    public String showContentBg = DEFAULT_BG_URL;
    public String showTxtColor = "#ffffde00";
    public static final String DEFAULT_HEAD_URL = ServerImageUtils.getCmsBaseUrl() + "giftinfo_head_default.png";
    public String showHeadBg = DEFAULT_HEAD_URL;

    public GiftShowItemBean() {
    }
    /**
     * Copies the sender, gift, receiver and show fields from bean, which must not be null. slot,
     * index, quantity, enabled, priority, selected and sending are not copied and keep their
     * defaults, and flags is set to the fixed 0xa1 instead of the source value.
     */
    public GiftShowItemBean(GiftShowItemBean bean) {
        this.userId = bean.userId;
        this.userName = bean.userName;
        this.userLogo = bean.userLogo;
        this.userVerifyType = bean.userVerifyType;

        this.giftUrl = bean.giftUrl;
        this.giftIcon = bean.giftIcon;
        this.giftName = bean.giftName;
        this.giftId = bean.giftId;
        this.msgContentGold = bean.msgContentGold;

        this.zipUrl = bean.zipUrl;
        this.animationType = bean.animationType;
        this.mine = bean.mine;
        this.gradeId = bean.gradeId;
        this.gradeCount = bean.gradeCount;
        this.sendMode = bean.sendMode;
        this.comboStep = bean.comboStep;
        this.repeatCount = bean.repeatCount;

        this.userItemKey = bean.userItemKey;
        this.itemGold = bean.itemGold;
        this.flags = 0xa1;
        this.receiverUid = bean.receiverUid;
        this.receiverName = bean.receiverName;
        this.receiverLogo = bean.receiverLogo;
        this.giftType = bean.giftType;
        this.giftOnFailed = bean.giftOnFailed;
        this.retryCount = bean.retryCount;
        this.messageType = bean.messageType;
        this.extraType = bean.extraType;
        this.extraValue = bean.extraValue;
        this.extraCode = bean.extraCode;
        this.lockType = bean.lockType;
        this.familyIcon = bean.familyIcon;
        this.showContent = bean.showContent;
        this.showLogo = bean.showLogo;
        this.showContentBg = bean.showContentBg;
        this.showTxtColor = bean.showTxtColor;
        this.showHeadBg = bean.showHeadBg;
    }

    /**
     * Prepares the bean for the given list position: unlike reset it sets index, sets repeatCount
     * to 0, and leaves gradeId, gradeCount, lockType and familyIcon untouched.
     */
    public final void resetForIndex(int index) {
        this.slot = -1;
        this.index = index;
        this.userItemKey = "";
        this.comboStep = 1;
        this.repeatCount = 0;
        this.sendMode = 1;
        this.animationType = 0;
    }

    /**
     * Clears per-display state but keeps index and all sender, gift and receiver fields, so the
     * bean can be refilled for another show.
     */
    public final void reset() {
        this.slot = -1;
        this.userItemKey = "";
        this.gradeId = "0";
        this.gradeCount = 0;
        this.comboStep = 1;
        this.repeatCount = 1;
        this.sendMode = 1;
        this.animationType = 0;
        this.lockType = 0;
        this.familyIcon = "";
    }


    public final String getZipUrl() {
        return this.zipUrl;
    }

    /**
     * True only when gradeId has text other than "0": for example "12" gives true, while null, ""
     * and "0" give false.
     */
    public final boolean hasGradeId() {
        if (!TextUtils.isEmpty(this.gradeId)
                && !TextUtils.equals("0", this.gradeId)) {
            return true;
        }
        return false;
    }

    public final boolean isStarMessage() {
        // Compares messageType exactly, so a null or differently cased value gives false.
        return TextUtils.equals(this.messageType, "StarMsgContent");
    }

    /**
     * Lists fields in a fixed order, some under other labels (mZipUrl, isMine, rUid, rName, rLogo,
     * gradeID); giftType is printed through getPayload, so it must not be null here.
     */
    public String toString() {
        StringBuilder msg = new StringBuilder();
        msg.append("userId").append("= ")
                .append(this.userId).append(" ")
                .append("userName").append("= ")
                .append(this.userName).append(" ")
                .append("userLogo").append("= ")
                .append(this.userLogo).append(" ")
                .append("userVerifyType").append("= ")
                .append(this.userVerifyType).append(" ")
                .append("giftUrl").append("= ")
                .append(this.giftUrl).append(" ")
                .append("giftIcon").append("= ")
                .append(this.giftIcon).append(" ")
                .append("giftId").append("= ")
                .append(this.giftId).append(" ")
                .append("giftName").append("= ")
                .append(this.giftName).append(" ")
                .append("msgContentGold").append("= ")
                .append(this.msgContentGold).append(" ")
                .append("mZipUrl").append("= ")
                .append(this.zipUrl).append(" ")
                .append("animationType").append("= ")
                .append(this.animationType).append(" ")
                .append("isMine").append("= ")
                .append(this.mine).append(" ")
                .append("userItemKey").append("= ")
                .append(this.userItemKey).append(" ")
                .append("itemGold").append("= ")
                .append(this.itemGold).append(" ")
                .append("rUid").append("= ")
                .append(this.receiverUid).append(" ")
                .append("rName").append("= ")
                .append(this.receiverName).append(" ")
                .append("rLogo").append("= ")
                .append(this.receiverLogo).append(" ")
                .append("giftOnFailed").append("= ")
                .append(this.giftOnFailed).append(" ")
                .append("giftType").append("= ")
                .append(this.giftType.getPayload()).append(" ")
                .append("gradeID").append("= ")
                .append(this.gradeId).append(" ")
                .append("gradeCount").append("= ")
                .append(this.gradeCount).append(" ")
                .append("messageType").append("= ")
                .append(this.messageType).append(" ")
                .append("lockType").append("= ")
                .append(this.lockType).append(" ")
                .append("familyIcon").append("= ")
                .append(this.familyIcon).append(" ")
                .append("showContent").append("= ")
                .append(this.showContent).append(" ")
                .append("showLogo").append("= ")
                .append(this.showLogo).append(" ")
                .append("showContentBg").append("= ")
                .append(this.showContentBg).append(" ")
                .append("showTxtColor").append("= ")
                .append(this.showTxtColor).append(" ")
                .append("showHeadBg").append("= ")
                .append(this.showHeadBg).append(" ")
                .append("retryCount").append("= ")
                .append(this.retryCount);

        return msg.toString();

    }
}
