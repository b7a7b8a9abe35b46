/*
 * Bridges room messages and a GiftAnimator. Each static converter turns one message type into a
 * GiftShowItemBean, and showGift feeds the converted item to the animator. The instance methods
 * pass settings, results and queries on to the animator field; while that field is null they do
 * nothing or return a fixed fallback. Both fields are assigned from outside, and only
 * isBigGiftType reads animatorCallback.
 */
package com.torrovex.cmvideo.chat.giftanim;

import android.text.TextUtils;
import android.util.Pair;

import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.calvatra.immsgmodel.BirthdayAnimMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.GiftsFallMsgContent;
import com.calvatra.immsgmodel.GuardinMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;
import com.calvatra.immsgmodel.MonopolyDiceMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;
import com.calvatra.immsgmodel.WarAnimMsgContent;

import io.rong.imlib.model.MessageContent;

public class GiftAnimatorHelper {

    /**
     * Read only by isBigGiftType; while it is null that check reports false.
     */
    public GiftAnimator.GiftAnimatorInterface animatorCallback;
    /**
     * Target of every forwarding method; each one checks it for null first, so it may be assigned
     * or cleared at any time.
     */
    public GiftAnimator animator;

    public final void setAnimatorFlag(boolean flag) {
        if (this.animator != null) {
            // Writes the animator's isLiveShow field directly, not through a setter.
            this.animator.isLiveShow = flag;
        }
    }

    public final void setAnimatorState(boolean flag) {
        if (this.animator != null) {
            this.animator.setFullScreenMode(flag);
        }

    }

    public final void setAnimatorKey(String key) {
        if (this.animator != null) {
            // The key goes to removeLeaveUserGifts, so this drops that key's gifts rather than
            // storing it.
            this.animator.removeLeaveUserGifts(key);
        }

    }

    public final void clearAnimator() {
        if (this.animator != null) {
            this.animator.release();
        }

    }

    public final Pair<Integer, Integer> getCounts() {
        if (this.animator == null) {
            // Without an animator the caller still gets a usable pair, (1, 1), instead of null.
            return new Pair<>(1, 1);
        } else {
            Pair<Integer, Integer> pair = this.animator.getCounts();
            return pair;
        }
    }

    public final void playGiftResult(GiftShowItemBean item, GiftAnimResult result) {
        if (this.animator != null) {
            this.animator.onGiftAnimResult(item, result);
        }

    }

    public final boolean isAnimating() {
        // Reports the animator's isTeachShowing state, and false when there is no animator.
        return this.animator != null ? this.animator.isTeachShowing() : false;
    }

    public final void release() {
        if (this.animator != null) {
            // Forwards to onTeachClick rather than to the animator's release, which clearAnimator
            // calls.
            this.animator.onTeachClick();
        }

    }

    public final boolean isBigGiftType() {
        if (this.animatorCallback == null) {
            return false;
        } else {
            // getMode is called twice, so a mode that changes between the calls can shift the
            // outcome; only modes 4 and 8 count.
            return this.animatorCallback.getMode() == 4 || this.animatorCallback.getMode() == 8;
        }
    }

    /**
     * Hands a received room message to the animator; a missing animator ignores it.
     */
    public final void showGift(MessageContent content) {
        if (this.animator != null) {
            // The converted item may be null when the message type is not handled, and it still
            // goes to the animator along with the fixed -1 argument.
            this.animator.showGift(convertMsg(content), -1);
        }
    }

    /**
     * Converts a received room message by its type; other types give null.
     */
    public static GiftShowItemBean convertMsg(MessageContent content) {
        // The instanceof chain also covers a null message, which matches no branch and falls
        // through to null.
        if (content instanceof GiftMsgContent) {
            return convertGiftMsg((GiftMsgContent) content);
        } else if (content instanceof StarMsgContent) {
            return convertStar((StarMsgContent) content);
        } else if (content instanceof GiftsFallMsgContent) {
            return convertGiftsFall((GiftsFallMsgContent) content);
        } else if (content instanceof GuardinMsgContent) {
            return convertGuardin((GuardinMsgContent) content);
        } else if (content instanceof JoinChatroomMsgContent) {
            return convertJoinChatroom((JoinChatroomMsgContent) content);
        } else if (content instanceof BirthdayAnimMsgContent) {
            return convertBirthdayAnim((BirthdayAnimMsgContent) content);
        } else if (content instanceof WarAnimMsgContent) {
            return convertWarAnim((WarAnimMsgContent) content);
        } else if (content instanceof MonopolyDiceMsgContent) {
            return convertMonopolyDice((MonopolyDiceMsgContent) content);
        } else if (content instanceof LiveTipsMsgContent) {
            return convertLiveTips((LiveTipsMsgContent) content);
        }
        return null;
    }

    /**
     * Copies the sender, gift, receiver and display fields one to one, then derives the counts,
     * the key and the gold figures.
     */
    public static GiftShowItemBean convertGiftMsg(GiftMsgContent giftMsg) {
        if (giftMsg == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = giftMsg.getUid();
        itemBean.userName = giftMsg.getName();
        itemBean.userLogo = giftMsg.getLogo();
        itemBean.userVerifyType = giftMsg.getVerifyType();
        itemBean.giftUrl = giftMsg.getGiftImage();
        itemBean.giftIcon = giftMsg.getParam1();
        itemBean.giftName = giftMsg.getParam2();
        itemBean.giftId = giftMsg.getGiftId();
        itemBean.msgContentGold = giftMsg.getGold();
        itemBean.zipUrl = giftMsg.getGiftUrl();
        itemBean.animationType = giftMsg.getAnimationType();
        itemBean.mine = giftMsg.getIsMine();
        itemBean.gradeId = giftMsg.getGradeID();
        itemBean.gradeCount = giftMsg.getGradeCount();
        // A count of 0 leaves comboStep, repeatCount and sendMode at the bean's own defaults.
        if (giftMsg.getGiftCount() != 0) {
            itemBean.comboStep = giftMsg.getGiftCount();
            itemBean.repeatCount = giftMsg.getGiftCount();
            // sendMode is the grade count times the gift count when a grade count is given: a
            // grade count of 5 with 3 gifts gives 15, and a grade count of 0 with 3 gifts gives 3.
            itemBean.sendMode = giftMsg.getGradeCount() > 0 ? giftMsg.getGradeCount() * giftMsg.getGiftCount() : giftMsg.getGiftCount();
        }
        // The key joins the sender id, param2 and the order stamp, so repeats of the same gift
        // from one sender differ only by the stamp.
        itemBean.userItemKey = giftMsg.getUid() + giftMsg.getParam2() + giftMsg.getOrderStamp();
        int gold = 0;
        int originValue = 0;

        // A gold string that is not a whole number, or is null, makes parseInt throw; the catch
        // leaves both values at 0. For example, "12" sets itemGold and extraType to 12, and "abc"
        // sets both to 0.
        try {
            gold = Integer.parseInt(giftMsg.getGold());
            originValue = gold;
        } catch (Exception ignored) {

        }

        itemBean.itemGold = gold;
        itemBean.extraType = originValue;
        // Every converter here sets this same flags value.
        itemBean.flags = 161;
        itemBean.receiverUid = giftMsg.getrUid();
        itemBean.receiverName = giftMsg.getrName();
        itemBean.receiverLogo = giftMsg.getrLogo();
        itemBean.giftType = giftMsg.getGiftType();
        itemBean.giftOnFailed = true;
        itemBean.retryCount = giftMsg.getTryCount();
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // class name.
        itemBean.messageType = TextUtils.isEmpty(giftMsg.getMessageType()) ? "GiftMsgContent" : giftMsg.getMessageType();
        itemBean.extraValue = giftMsg.getOriginPrice();
        itemBean.extraCode = giftMsg.getExpAdd();
        itemBean.lockType = giftMsg.getLockType();
        // familyIcon is set only when common data is present; otherwise the bean keeps its
        // default.
        if (giftMsg.getCommonData() != null) {
            itemBean.familyIcon = giftMsg.getCommonData().familyBadgeUrl;
        }

        itemBean.showContent = giftMsg.getShowContent();
        itemBean.showLogo = giftMsg.getShowLogo();
        itemBean.showContentBg = giftMsg.getShowContentBg();
        itemBean.showTxtColor = giftMsg.getShowTxtColor();
        itemBean.showHeadBg = giftMsg.getShowHeadBg();
        return itemBean;
    }

    /**
     * No sender is taken from this message; the user fields are blanked, and the gift comes from
     * the message's image, logo, id and archive URL.
     */
    public static GiftShowItemBean convertGiftsFall(GiftsFallMsgContent giftsfall) {
        if (giftsfall == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = "";
        itemBean.userName = "";
        itemBean.userLogo = "";
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = giftsfall.getGiftImage();
        itemBean.giftIcon = giftsfall.getLogo();
        itemBean.giftName = "GiftsFallMsgContent";
        itemBean.giftId = giftsfall.getId();
        itemBean.msgContentGold = "0";
        itemBean.zipUrl = giftsfall.getZipUrl();
        itemBean.animationType = 500000;
        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        // The current time ends the key, so two identical messages get distinct keys unless they
        // arrive in the same millisecond.
        itemBean.userItemKey = giftsfall.getId() + giftsfall.getZipUrl() + System.currentTimeMillis();
        itemBean.itemGold = 0;
        itemBean.extraType = 0;
        // Only this converter takes priority from the message, using its type.
        itemBean.priority = giftsfall.getType();
        itemBean.flags = 161;
        itemBean.giftOnFailed = true;
        itemBean.messageType = "GiftsFallMsgContent";
        itemBean.showContent = "";
        itemBean.showLogo = "";
        return itemBean;
    }

    /**
     * Apart from the sender's id, name and avatar, every field is fixed, including the archive
     * location.
     */
    public static GiftShowItemBean convertGuardin(GuardinMsgContent giftMsg) {
        if (giftMsg == null) {
            return null;
        } else {
            GiftShowItemBean itemBean = new GiftShowItemBean();
            itemBean.userId = giftMsg.getUid();
            itemBean.userName = giftMsg.getName();
            // An empty or null avatar becomes "", so userLogo is never null here.
            itemBean.userLogo = TextUtils.isEmpty(giftMsg.getAvatar()) ? "" : giftMsg.getAvatar();
            itemBean.userVerifyType = 0;
            itemBean.giftUrl = "";
            itemBean.giftIcon = "";
            itemBean.giftName = "GuardinMsgContent";
            itemBean.giftId = "GuardinMsgContent";
            itemBean.msgContentGold = "0";
            boolean conflictEnabled = CommonConflict.enabled;
            // The archive address is a fixed path appended to the host that HostDefine.replaceHost
            // returns.
            itemBean.zipUrl = HostDefine.replaceHost("http://assets.example") + "/live/emoji/2017-03-10_12:58:14/gudia3.zip";

            itemBean.animationType = 6500;
            itemBean.mine = false;
            itemBean.comboStep = 0;
            itemBean.repeatCount = 0;
            itemBean.sendMode = 0;
            itemBean.userItemKey = giftMsg.getUid() + System.currentTimeMillis();
            itemBean.itemGold = 0;
            itemBean.extraType = 0;
            itemBean.flags = 161;
            itemBean.messageType = "GuardinMsgContent";
            itemBean.showContent = "";
            itemBean.showLogo = "";
            return itemBean;
        }
    }

    public static GiftShowItemBean convertJoinChatroom(JoinChatroomMsgContent joinChatroomMsgContent) {
        if (joinChatroomMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = joinChatroomMsgContent.getUid();
        itemBean.userName = joinChatroomMsgContent.getName();
        itemBean.userLogo = joinChatroomMsgContent.getLogo();
        itemBean.userVerifyType = joinChatroomMsgContent.getVerifyType();
        itemBean.giftUrl = "";
        itemBean.giftIcon = "";
        itemBean.giftName = "JoinChatroomMsgContent " + joinChatroomMsgContent.getJoinEffect();
        itemBean.msgContentGold = "0";
        // The first entry of a non-empty effect list wins; a null or empty list falls back to the
        // single effect source.
        if (joinChatroomMsgContent.getJoinEffectSrcList() != null && joinChatroomMsgContent.getJoinEffectSrcList().size() > 0) {
            itemBean.zipUrl = (String) joinChatroomMsgContent.getJoinEffectSrcList().get(0);
        } else {
            itemBean.zipUrl = joinChatroomMsgContent.getJoinEffectSrc();
        }

        // Effect 2506 selects animation type 6700, and every other effect, unknown ones included,
        // selects 6500.
        itemBean.animationType = joinChatroomMsgContent.getJoinEffect() == 2506 ? 6700 : 6500;
        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        itemBean.userItemKey = joinChatroomMsgContent.getUid() + System.currentTimeMillis();
        itemBean.itemGold = 0;
        itemBean.extraType = 0;
        itemBean.flags = 161;
        itemBean.messageType = "JoinChatroomMsgContent";
        // The display text and logo mirror the sender's name and logo copied above.
        itemBean.showContent = itemBean.userName;
        itemBean.showLogo = itemBean.userLogo;
        return itemBean;
    }

    /**
     * Takes the sender and archive URL from the message. It sets priority rather than extraType,
     * and it leaves giftId unset.
     */
    public static GiftShowItemBean convertBirthdayAnim(BirthdayAnimMsgContent joinChatroomMsgContent) {
        if (joinChatroomMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = joinChatroomMsgContent.getUid();
        itemBean.userName = joinChatroomMsgContent.getName();
        itemBean.userLogo = joinChatroomMsgContent.getLogo();
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = "";
        itemBean.giftIcon = "";
        itemBean.giftName = "BirthdayAnimMsgContent";
        itemBean.msgContentGold = "0";
        itemBean.zipUrl = joinChatroomMsgContent.getZipUrl();
        itemBean.animationType = 6700;
        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        itemBean.userItemKey = joinChatroomMsgContent.getUid() + System.currentTimeMillis();
        itemBean.itemGold = 0;
        itemBean.priority = 0;
        itemBean.flags = 161;
        itemBean.messageType = "BirthdayAnimMsgContent";
        itemBean.showContent = "";
        itemBean.showLogo = "";
        return itemBean;
    }

    /**
     * Mirrors convertGiftMsg, but the gold figures come from getStar and the message type is
     * fixed. No retry count is copied.
     */
    public static GiftShowItemBean convertStar(StarMsgContent starMsgContent) {
        if (starMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = starMsgContent.getUid();
        itemBean.userName = starMsgContent.getMyName();
        itemBean.userLogo = starMsgContent.getLogo();
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = starMsgContent.getGiftImage();
        itemBean.giftIcon = starMsgContent.getParam1();
        itemBean.giftName = starMsgContent.getParam2();
        itemBean.msgContentGold = starMsgContent.getStar();
        itemBean.zipUrl = starMsgContent.getGiftUrl();
        itemBean.animationType = starMsgContent.getAnimationType();
        itemBean.mine = starMsgContent.getIsMine();
        itemBean.gradeId = starMsgContent.getGradeID();
        itemBean.gradeCount = starMsgContent.getGradeCount();
        if (starMsgContent.getGiftCount() != 0) {
            itemBean.comboStep = starMsgContent.getGiftCount();
            itemBean.repeatCount = starMsgContent.getGiftCount();
            // Same rule as for gifts: a grade count of 2 with 4 gifts gives 8, and without a grade
            // count it gives 4.
            itemBean.sendMode = starMsgContent.getGradeCount() > 0 ? starMsgContent.getGradeCount() * starMsgContent.getGiftCount() : starMsgContent.getGiftCount();
        }
        itemBean.userItemKey = starMsgContent.getUid() + starMsgContent.getParam2() + starMsgContent.getOrderStamp();
        int gold = 0;
        int originValue = 0;

        try {
            // A star value that is not a whole number leaves itemGold and extraType at 0.
            gold = Integer.parseInt(starMsgContent.getStar());
            originValue = gold;
        } catch (Exception ignored) {

        }
        itemBean.itemGold = gold;
        itemBean.extraType = originValue;
        itemBean.flags = 161;
        itemBean.receiverUid = starMsgContent.getrUid();
        itemBean.receiverName = starMsgContent.getrName();
        itemBean.receiverLogo = starMsgContent.getrLogo();
        itemBean.giftType = starMsgContent.getGiftType();
        itemBean.giftOnFailed = true;
        itemBean.messageType = "StarMsgContent";
        itemBean.extraValue = starMsgContent.getOriginPrice();
        itemBean.extraCode = starMsgContent.getExpAdd();
        itemBean.lockType = starMsgContent.getLockType();
        if (starMsgContent.getCommonData() != null) {
            itemBean.familyIcon = starMsgContent.getCommonData().familyBadgeUrl;
        }

        itemBean.showContent = starMsgContent.getShowContent();
        itemBean.showLogo = starMsgContent.getShowLogo();
        itemBean.showContentBg = starMsgContent.getShowContentBg();
        itemBean.showTxtColor = starMsgContent.getShowTxtColor();
        itemBean.showHeadBg = starMsgContent.getShowHeadBg();
        return itemBean;
    }

    /**
     * Nothing is read from the message beyond the null check. zipUrl is left unset and the key is
     * "", so every item from this converter has the same key.
     */
    public static GiftShowItemBean convertWarAnim(WarAnimMsgContent warAnimMsgContent) {
        if (warAnimMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = "";
        itemBean.userName = "";
        itemBean.userLogo = "";
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = "";
        itemBean.giftIcon = "";
        itemBean.giftName = "WarAnimMsgContent";
        itemBean.msgContentGold = "0";
        itemBean.animationType = 6500;

        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        itemBean.userItemKey = "";
        itemBean.itemGold = 0;
        itemBean.priority = 0;
        itemBean.flags = 161;
        itemBean.messageType = "WarAnimMsgContent";
        // Both values were just set to "", so the display text and logo are empty.
        itemBean.showContent = itemBean.userName;
        itemBean.showLogo = itemBean.userLogo;
        return itemBean;
    }

    /**
     * Maps the sender and gift fields from the message and takes the animation type from it, not
     * from a fixed value.
     */
    public static GiftShowItemBean convertMonopolyDice(MonopolyDiceMsgContent monopolyDiceMsgContent) {
        if (monopolyDiceMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = monopolyDiceMsgContent.getmSendId();
        itemBean.userName = monopolyDiceMsgContent.getmSendName();
        itemBean.userLogo = monopolyDiceMsgContent.getmSendImg();
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = "";
        itemBean.giftIcon = monopolyDiceMsgContent.getGiftImg();
        itemBean.giftName = monopolyDiceMsgContent.getGiftName();
        itemBean.msgContentGold = "0";
        itemBean.zipUrl = monopolyDiceMsgContent.getZipUrl();
        itemBean.animationType = monopolyDiceMsgContent.getGiftAnimType();

        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        itemBean.userItemKey = "";
        itemBean.itemGold = 0;
        itemBean.priority = 0;
        // Only this converter sets sending to true.
        itemBean.sending = true;
        itemBean.flags = 161;
        itemBean.messageType = "MonopolyDiceMsgContent";
        itemBean.showContent = itemBean.userName;
        itemBean.showLogo = itemBean.userLogo;
        return itemBean;
    }

    /**
     * Only the archive URL comes from the message; the rest is fixed or blank.
     */
    public static GiftShowItemBean convertLiveTips(LiveTipsMsgContent liveTipsMsgContent) {
        if (liveTipsMsgContent == null) {
            return null;
        }
        GiftShowItemBean itemBean = new GiftShowItemBean();
        itemBean.userId = "";
        itemBean.userName = "";
        itemBean.userLogo = "";
        itemBean.userVerifyType = 0;
        itemBean.giftUrl = "";
        itemBean.giftIcon = "";
        itemBean.giftName = "LiveTipsMsgContent";
        itemBean.msgContentGold = "0";
        itemBean.zipUrl = liveTipsMsgContent.getRewardTypeSrc();
        itemBean.animationType = 6500;

        itemBean.mine = false;
        itemBean.comboStep = 0;
        itemBean.repeatCount = 0;
        itemBean.sendMode = 0;
        // The key is just the current time in milliseconds, so two tips in the same millisecond
        // share a key.
        itemBean.userItemKey = "" + System.currentTimeMillis();
        itemBean.itemGold = 0;
        itemBean.extraType = 0;
        itemBean.flags = 161;
        itemBean.messageType = "LiveTipsMsgContent";
        itemBean.showContent = itemBean.userName;
        itemBean.showLogo = itemBean.userLogo;
        return itemBean;
    }
}
