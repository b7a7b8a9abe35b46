package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.anchor.level.AnchorLevelDialogManager;
import com.torrovex.cmvideo.chat.FirstGuideInARManager;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.calvatra.immsgmodel.GiftMsgContent;

/**
 * Callback for the first up-live guide: reports guide events, closes the guide, and replays the
 * level-up dialog and rank flipper once a gift arrives.
 */
final class ChatFraUpliveFirstGuideCallback implements FirstGuideInARManager.IFirstUpLiveGuideCallBack {
    final ChatFraUplive owner;

    ChatFraUpliveFirstGuideCallback(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    /**
     * Reports act=1 with zeroed sender, gift and price, so both guide events share one record
     * layout; nothing is reported without videoDataInfo.
     */
    @Override
    public final void onGuideShown() {
        if (this.owner.videoDataInfo != null) {
            BaseTracer tracer = DualTracerImpl.create("kewl_lm_onecoin").set("uid", AccountManager.getInstance().getUserId());
            tracer.setInt("act", 1);
            BaseTracer vidTracer = tracer.set("vid", this.owner.videoDataInfo.vid);
            vidTracer.setInt("senduid", 0);
            vidTracer.setInt("giftid", 0);
            vidTracer.setInt("price", 0);
            vidTracer.report();
        }
    }

    @Override
    public final void onGuideFinished(boolean success) {
        // The guide view is hidden before any message is appended, so the pending guide message
        // does not appear while the guide is still on screen.
        this.owner.guideView.stop();
        ChatFraUplive.notifyFirstGuideFinished(this.owner);
        // On failure the pending guide message is never appended.
        if (success) {
            this.owner.appendMessage(this.owner.pendingGuideMsg);
        }
    }

    /**
     * A null gift skips only the effect, chat line and report; the level-up and rank steps below
     * still run.
     */
    @Override
    public final void onGiftReceived(GiftMsgContent giftMsgContent) {
        if (giftMsgContent != null) {
            this.owner.playGiftEffect(giftMsgContent.getAnimationType(), giftMsgContent.getGold(), giftMsgContent.getTotalDiamond());
            this.owner.addGiftMessage(giftMsgContent);
            // The act=2 record reuses the act=1 layout and fills sender uid, gift id and gold
            // price from the gift.
            if (this.owner.videoDataInfo != null) {
                BaseTracer tracer = DualTracerImpl.create("kewl_lm_onecoin").set("uid", AccountManager.getInstance().getUserId());
                tracer.setInt("act", 2);
                tracer.set("vid", this.owner.videoDataInfo.vid).set("senduid", giftMsgContent.getUid()).set("giftid", giftMsgContent.getGiftId()).set("price", giftMsgContent.getGold()).report();
            }
        }
        // The level-up dialog shows only when a level-up is pending and its info is present.
        if (this.owner.hasPendingLevelUp && this.owner.levelUpInfo != null) {
            // The dialog manager is created lazily once and reused on later gifts.
            if (this.owner.anchorLevelDialogManager == null) {
                this.owner.anchorLevelDialogManager = new AnchorLevelDialogManager(this.owner.activity, this.owner.uiHandler, new ChatFraUpliveGuideFlavorClickListener(this));
            }
            this.owner.anchorLevelDialogManager.showLevelUp(this.owner.levelUpInfo);
            ChatFraUplive.resetLevelUp(this.owner);
            ChatFraUplive.freeLevelUpInfo(this.owner);
        }
        if (this.owner.leaderBoardRankView != null) {
            // Start rotating the rank text if it is not flipping yet
            LeaderBoardRankView rankView = this.owner.leaderBoardRankView;
            // Flipping starts only when the view is attached, not already flipping, and has
            // non-empty rank text to rotate.
            if (rankView.flipper != null && !rankView.flipper.isFlipping() && rankView.isAttachedToWindow() && rankView.rankText != null
                    && !TextUtils.isEmpty(rankView.rankText.getText())) {
                rankView.flipper.showNext();
                rankView.flipper.setAutoStart(true);
                // The interval is in milliseconds, so the rank rotates every 5 seconds.
                rankView.flipper.setFlipInterval(5000);
                rankView.flipper.startFlipping();
            }
        }
    }
}
