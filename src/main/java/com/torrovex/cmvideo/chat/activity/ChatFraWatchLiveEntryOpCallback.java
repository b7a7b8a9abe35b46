package com.torrovex.cmvideo.chat.activity;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UaHelper;
import com.cmcm.view.RoundProgressBar;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManagerClosure3;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.torrovex.money.GPBillingReporter;
import android.view.View;

/**
 * Entry-manager callback for the watch screen; each int type identifies one entry, and the same
 * codes are switched on in all four methods below.
 */
final class ChatFraWatchLiveEntryOpCallback implements IEntryManager.OpCallback {
    final ChatFraWatchLive this$0;

    ChatFraWatchLiveEntryOpCallback(ChatFraWatchLive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onEntryShown(int type) {
        // Most cases return directly; only 110 and 111 break out of the switch to reach the
        // message-panel step at the end.
        switch (type) {
            case 17:
                this.this$0.setInviteVcallVisible(true);
                return;
            case 101:
                // Type 101 is handled by the outer fragment itself.
                ChatFraWatchLive.openBottomEntry(this.this$0);
                return;
            case 102:
                // Button-backed entries replay a click on the existing view, so they share its
                // handler; a null view makes the entry a no-op.
                if (this.this$0.screenSwitchButton != null) {
                    this.this$0.screenSwitchButton.performClick();
                    return;
                }
                return;
            case 103:
                // Group live takes priority over seven-seat vcall when both hold; either way the
                // gift panel opens afterwards.
                if (this.this$0.isUnionLive() && this.this$0.unionAudienceControl != null) {
                    this.this$0.unionAudienceControl.showApplyList();
                } else if (this.this$0.isSevenVcall() && this.this$0.sevenVcallControl != null) {
                    this.this$0.sevenVcallControl.showApplyList();
                }
                this.this$0.showGiftPanel();
                return;
            case 104:
                // Clicks only when closed, so showing never toggles an already open share bar
                // closed.
                if (this.this$0.shareLayout != null && !this.this$0.isSwitching) {
                    this.this$0.shareLayout.performClick();
                    return;
                }
                return;
            case 105:
                if (this.this$0.lifeShareLayout != null) {
                    this.this$0.lifeShareLayout.performClick();
                    return;
                }
                return;
            case 106:
                if (this.this$0.recordButton != null) {
                    this.this$0.recordButton.performClick();
                    return;
                }
                return;
            case 107:
                if (this.this$0.shareButton != null) {
                    this.this$0.shareButton.performClick();
                    return;
                }
                return;
            case 108:
                // 0 is View.VISIBLE; the guide step runs only while the guide is on screen, but
                // the function-active report is always posted.
                if (this.this$0.guideView != null && this.this$0.guideView.getVisibility() == View.VISIBLE) {
                    ChatFraWatchLive.requestVcall(this.this$0);
                }
                PostALGDataUtil.postFunctionActive(1715);
                return;
            // Falls through to the isMessagePanelOpen check after the switch.
            case 110:
            case 111:
                break;
            case 113:
                if (this.this$0.firstRechargeManager != null) {
                    // The reporter is reset and advanced one step before the dialog opens, so the
                    // funnel for this dialog starts from clean stats.
                    if (this.this$0.payManager != null) {
                        GPBillingReporter gpBillingRep = this.this$0.payManager.getReporter();
                        if (gpBillingRep != null) {
                            gpBillingRep.clearOrderIds();
                            gpBillingRep.resetStats();
                            gpBillingRep.setSource(107, null);
                            gpBillingRep.advanceStep(1);
                            gpBillingRep.finishStep(true, 0L, 0L, 0L, 0L, null, null, true);
                        }
                    }
                    this.this$0.firstRechargeManager.showFirstRechargeDialog(4);
                    return;
                }
                return;
            case 114:
                if (this.this$0.videoInfo != null) {
                    // Room and host ids come from videoInfo, so the report is skipped when it is null;
                    // follow state is sent as 1 for following, 2 otherwise.
                    GiftSendReport.INSTANCE.report(90, -1, 4, 2, "", "", -1, "", "-1", -1, "", this.this$0.videoInfo.vid, this.this$0.videoInfo.userId, -1, -1, -1, "", "", Boolean.TRUE.equals(this.this$0.isFollowing) ? 1 : 2, 2);
                }
                // Preselects the combo gift, then restarts the countdown ring on the 114 entry
                // view.
                if (!(this.this$0.giftFragment == null || this.this$0.firstRechargeManager == null || this.this$0.firstRechargeManager.giftCombo == null)) {
                    this.this$0.giftFragment.selectGift(this.this$0.firstRechargeManager.giftCombo);
                    FirstRechargeManager firstRechargeManager = this.this$0.firstRechargeManager;
                    if (firstRechargeManager.entryManager != null) {
                        ConfigEntry entryGoldGift = firstRechargeManager.entryManager.findEntry(114);
                        if (!(entryGoldGift == null || entryGoldGift.view == null)) {
                            RoundProgressBar progressBar = (RoundProgressBar) entryGoldGift.view.findViewById(R.id.value_1_gold_gift_countdown);
                            // Cancels any running timer first so two timers never drive the same
                            // progress bar.
                            if (firstRechargeManager.progressTimer != null) {
                                firstRechargeManager.progressTimer.cancel();
                            }
                            if (progressBar != null) {
                                // Colors are packed ARGB ints; 855638016 is 0x33000000, black at
                                // about 20% alpha.
                                progressBar.setCircle1ProgressColor(-16716289);
                                progressBar.setCircleColor(855638016);
                                // Max 5000 sets the ring's full scale.
                                progressBar.setMax(5000);
                                progressBar.setRoundWidth(DeviceUtils.dp2px(ApplicationDelegate.getContext(), 2.0f));
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // The timer is created even when progressBar is null, so it must
                            // tolerate a null bar.
                            firstRechargeManager.progressTimer = new FirstRechargeManagerClosure3(firstRechargeManager, progressBar);
                            firstRechargeManager.progressTimer.start();
                        }
                    }
                }
                ApplicationDelegate.getContext().getApplicationContext();
                UaHelper.getInstance();
                UaHelper.reportCoinEvent("send_gift", 1);
                return;
            case 115:
                LiveCommonReport.reportSingleClick(35, 1, this.this$0.videoId, 0);
                return;
            case 116:
                ChatFraWatchLive.reportDrawCastleClick(1);
                if (this.this$0.firstRechargeManager != null) {
                    if (FirstRechargeManager.isCastleActive()) {
                        int activeType = AccountManager.getInstance().getOptionalInfo().status;
                        // castleType 1 opens the list page, 2 the index page; any other value does
                        // nothing.
                        if (activeType == 1) {
                            this.this$0.openWebUrl(FirstRechargeManager.buildListUrl(this.this$0.hostUid, this.this$0.videoId));
                            return;
                        } else if (activeType == 2) {
                            this.this$0.openWebUrl(FirstRechargeManager.buildIndexUrl(this.this$0.hostUid, this.this$0.videoId));
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only for 110 and 111; updates the chat entry only while the input panel is closed.
        if (!this.this$0.isInputPanelShowing()) {
            this.this$0.updateChatEntry();
        }
    }

    @Override
    public final void onEntryHidden(int type) {
        // Types 105-107 and 113-116 need no teardown when hidden.
        switch (type) {
            case 17:
                this.this$0.setInviteVcallVisible(false);
                return;
            case 101:
                this.this$0.collapseBottomEntries();
                return;
            case 103:
                this.this$0.hideGiftPanel(true);
                return;
            case 104:
                // Mirrors show: clicks only while open, closing the share bar.
                if (!(this.this$0.shareLayout == null || !this.this$0.isSwitching)) {
                    this.this$0.shareLayout.performClick();
                    return;
                }
                return;
            case 105:
            case 106:
            case 107:
            case 113:
            case 114:
            case 115:
            case 116:
                return;
            case 108:
                this.this$0.refreshLayout();
                return;
            case 110:
                break;
            case 111:
                // 111 acts only when the panel is open and never falls through to the shared step.
                if (!this.this$0.isInputPanelShowing()) {
                    return;
                }
                this.this$0.updateChatEntry();
                return;
            default:
                return;
        }
        // Reached only for 110, updating the chat entry while the input panel is open, the reverse of the
        // show path.
        if (this.this$0.isInputPanelShowing()) {
            this.this$0.updateChatEntry();
        }
    }

    @Override
    public final boolean canShow(int type) {
        switch (type) {
            case 17:
                // The invite report fires whenever the entry qualifies, so every canShow call for
                // 17 may report again.
                if (this.this$0.isSevenVcall() && this.this$0.isInviteVcallEnabled()) {
                    InviteVcallReport.reportVideoInvite(this.this$0.videoInfo, 1, 0);
                }
                if (!this.this$0.isSevenVcall() || !this.this$0.isInviteVcallEnabled()) {
                    return false;
                }
                return true;
            case 101:
                if (this.this$0.isAudioLive() || this.this$0.isLandscape() || !this.this$0.bottomEntryLayout.canShowFoldEntries()) {
                    return false;
                }
                return true;
            case 102:
                if (!this.this$0.isAudioLive() || !this.this$0.screenSwitchEnabled) {
                    return false;
                }
                return true;
            case 103:
                // The builder result is discarded; only the condition below matters.
                // In landscape the landscape button group carries its own gift button.
                new StringBuilder("WATCH_GIFT : ").append(!this.this$0.canShowControls || !this.this$0.isLandscape());
                if (!this.this$0.canShowControls || !this.this$0.isLandscape()) {
                    return true;
                }
                return false;
            case 104:
                // Tools are offered only when invite vcall is not in use, the inverse of type 17.
                if (!this.this$0.isSevenVcall() || !this.this$0.isInviteVcallEnabled()) {
                    return true;
                }
                return false;
            case 105:
                return this.this$0.isLandscape();
            case 106:
                // Recording is blocked only when a recorder exists and the device lacks support; a
                // null recorder skips this check.
                if (this.this$0.screenRecorder != null && !ScreenRecorder.isSupported()) {
                    return false;
                }
                if (this.this$0.isLandscape() || this.this$0.isRecording()) {
                    return false;
                }
                return true;
            case 107:
                if (this.this$0.isShareDisabled() || this.this$0.isLandscape()) {
                    return false;
                }
                return true;
            case 108:
                // Needs call mode 1, portrait, video mode, loaded videoInfo and a single-host room.
                if (this.this$0.getCallMode() == 1 && !this.this$0.isLandscape() && !this.this$0.isAudioLive() && this.this$0.videoInfo != null && !this.this$0.isUnionLive() && !this.this$0.isSevenVcall()) {
                    return true;
                }
                return false;
            case 110:
                // 110 and 111 are mutually exclusive by orientation, landscape and portrait.
                return this.this$0.isLandscape();
            case 111:
                return !this.this$0.isLandscape();
            case 113:
                if (this.this$0.firstRechargeManager != null) {
                    FirstRechargeManager firstRechargeManager = this.this$0.firstRechargeManager;
                    // Shown only for a first recharge, and suppressed while castle is active or
                    // the recharge guide (type 114) shows.
                    boolean isCastleActive = FirstRechargeManager.isCastleActive() || firstRechargeManager.shouldShowRechargeGuide() ? false : FirstRechargeManager.isFirstRecharge();
                    if (isCastleActive) {
                        return true;
                    }
                }
                return false;
            case 114:
                if (this.this$0.firstRechargeManager != null) {
                    return this.this$0.firstRechargeManager.shouldShowRechargeGuide();
                }
                return false;
            case 115:
                if (this.this$0.videoInfo == null || !this.this$0.videoInfo.isLive() || this.this$0.isLandscape() || this.this$0.isPkPlaying() || this.this$0.videoInfo.liveStatus != 0 || this.this$0.isReplayMode()) {
                    return false;
                }
                return true;
            case 116:
                if (this.this$0.firstRechargeManager != null) {
                    return FirstRechargeManager.isCastleActive();
                }
                return false;
            default:
                return true;
        }
    }

    @Override
    public final boolean canDisplay(int type) {
        // Without the live data manager every entry is allowed; otherwise its per-type flag decides.
        if (this.this$0.liveDataManager == null) {
            return true;
        }
        return this.this$0.liveDataManager.isShownById(type);
    }
}
