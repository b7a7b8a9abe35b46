package com.torrovex.cmvideo.chat.activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.util.ContentFilter;
import com.cmcm.util.UaHelper;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.ChatInfocUtil;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.PkgameSendGiftReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

/**
 * Audience-side chat fragment for a live room. It routes clicks on the room controls, shows the
 * recharge dialog, restyles the input bar for danmaku and landscape mode, and decides what a back
 * press closes.
 */
public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    private static String TAG = "ChatFraWatchLive";
    protected View rootView;
    protected ChatGiftFragmentV2 giftFragment;
    protected TextView anchorTitleView;
    protected CMVideoPlayerActivity playerActivity;
    protected TextView countView;
    protected RelativeLayout bottomBarLayout;

    boolean isSwitching = false;
    protected boolean isPaused = false;
    /**
     * 横屏布局
     */
    private View landscapeView;
    private RechargeBaseDialogFragment rechargeDialog = null;
    protected TriviaLiveController triviaController = null;
    private boolean isWarningShowing = false;

    private int retryCount = 0;

    private boolean isLoading = false;
    protected Handler mainHandler;
    private boolean isPlayingRecord;
    private int lastPosition = 0;
    View bottomBar;
    private CheckBox autoReplyCheckBox;
    TextView announcementText;
    private PKAudienceControl pkAudienceControl;

    FirstRechargeManager firstRechargeManager;

    private boolean isBoardShown;

    ViewGroup vcallContainer;

    private boolean hostVisible;

    VcallUnionAudienceControl unionAudienceControl;

    /**
     * 7 人连麦
     */
    SevenVcallAudienceControl sevenVcallControl;

    private short buyGoldType;

    private boolean isVcallShowing;
    private boolean isWaitingVcall;

    /**
     * 录屏
     */
    private RecordDialog recordDialog;

    LiveDataManager liveDataManager;
    private VCallSimpleAlertDialogFragment vcallAlertDialog;

    private boolean bonusEnabled;
    private TurnplateFragment turnplateFragment;

    /**
     * Time of the last accepted tap on the danmaku switch. It is used only for the 500 ms debounce
     * in onClick.
     */
    private long lastClickTime2;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.user_title || id == R.id.img_user_head)) {
            // In SDK mode the delegate opens the user card and the method returns, so no follow
            // dialog appears and no head-click report is sent.
            if (isSdkMode() && sdkDelegate != null) {
                sdkDelegate.openUserCard("" + videoInfo.ownerUid, true, false);
                return;
            }
            CMVideoPlayerActivity playerActivity = this.playerActivity;
            AccountInfo info = null;
            if (playerActivity != null) {
                if (playerActivity.currentFragment != null) {
                    info = this.playerActivity.currentFragment.hostInfo;
                }
            }
            showFollowDialog(hostVisible, info);
            InfocUtil.reportHeadClick(reportVid, !isUnionVcall() ? 1 : 2, 1, 1);
            PostALGDataUtil.postFunctionActive(1701);
        }
        else if (id == R.id.kcoin_and_praise_container || id == R.id.kcoin_container) {
            showRankList(1);
            PostALGDataUtil.postFunctionActive(1706);
        }
        else if (id == R.id.layout_rank_item || id == R.id.leader_board_flash_view) {
            showLeaderBoard(true);
        }
        else if (id == R.id.star_num) {
            showRankList(2);
            PostALGDataUtil.postFunctionActive(1707);
        }
        else if (id == R.id.img_close) {
            boolean back = true;
            if (this.chatCallBack != null) {
                this.chatCallBack.exitLive(back);
            }
            PostALGDataUtil.postFunctionActive(1705);
        }
        else {
            if (id == R.id.send_button) {
                KewlLiveLogger.log("ChatFraWatchLive:onSendClick uid: " + AccountManager.getInstance().getUserId() + " vid: " + currentVid);
                // The checks run in this order: talk ban, admin ban, then login. Each one returns
                // before the input text is read, so a blocked user's text stays in the box.
                if (isTalkForbidden) {
                    CustomToast.showTextRes(hostActivity, R.string.chat_forbid_me_talk, 1000);
                    return;
                }
                if (isAdminForbidden) {
                    CustomToast.showTextRes(hostActivity, R.string.admin_forbid_user, 1000);
                    hideSoftInput();
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 8);
                    return;
                }
                String content = inputController.getInputText();
                if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
                    String c = content.replaceAll("\u3000", "");
                    if (TextUtils.isEmpty(c)) {
                        return;
                    }
                    content = StringUtil.trimBlank(content);
                }
                if (!TextUtils.isEmpty(content)) {
                    ApplicationDelegate.getApplication().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onAllAnchorsInteracted();
                    ApplicationDelegate.getApplication().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onSingleAnchorInteracted();
                    // Both ContentFilter gates run before anything is queued. A rejected message
                    // shows a system tip instead, and is neither reported nor counted in
                    // lastPosition.
                    if (!ContentFilter.getInstance().shouldRun()) {
                        super.showSystemMessage(new GlobalForbidMsgContent(0, getString(R.string.send_repeat_tip), null, null, null, 0));
                        return;
                    }
                    if (!ContentFilter.getInstance().markText(content)) {
                        super.showSystemMessage(new GlobalForbidMsgContent(0, getString(R.string.same_content_tip), null, null, null, 0));
                        return;
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    // Filtering and sending run on the background thread, not the UI thread.
                    final String to = content;
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public void run() {
                            filterSendText(to);
                        }
                    });

                    ChatInfocUtil.reportChatEvent(currentVid, getChatReportSource());
                    // Counts messages handed to the background sender. Rejected or empty input
                    // does not increment it.
                    ++lastPosition;
                }
            } else if (id == R.id.gift_icon) {
                // The gift target is chosen in this order: union vcall, then seven-person vcall,
                // then the PK target, but only while a PK game has started. The gift panel opens
                // in every case.
                if (isUnionVcall() && unionAudienceControl != null) {
                    unionAudienceControl.syncGiftTarget();
                } else if (isSevenVcall() && sevenVcallControl != null) {
                    sevenVcallControl.resetCurrentUser();
                } else if (giftFragment != null) {
                    if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
                        pkAudienceControl.giftTarget = pkAudienceControl.buildGiftTarget(false);
                    }
                }
                PkgameSendGiftReport.reportGiftClick(1);
                showGiftPanel();
                PostALGDataUtil.postFunctionActive(1717);
            } else if (id == R.id.promotion_img) {
                hideSoftInput();
                if (AccountManager.getInstance().isLoggedIn()) {
                    showPromotion(v);
                } else {
                    ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 5);
                }
            }
            else if (id == R.id.txt_invite || id == R.id.img_invite) {
                if (isSdkMode()) {
                    if (inviteData != null && sdkDelegate != null) {
                        // Only invite type 1 maps to presentType 1. Every other type is sent as 0.
                        int presentType = (inviteData.type == 1) ? 1 : 0;
                        sdkDelegate.openInvite(inviteData.targetId, presentType);
                    }
                }
                else {
                    onFollowClicked();
                }
            }
            else if (id == R.id.iv_official_follow) {
                onFollowClicked();
            }
            else if (id == R.id.official_host_layout) {
                CMVideoPlayerActivity playerActivity = this.playerActivity;
                AccountInfo info = null;
                if (playerActivity != null) {
                    if (playerActivity.currentFragment != null) {
                        info = this.playerActivity.currentFragment.hostInfo;
                    }
                }
                showFollowDialog(hostVisible, info);
            }
            else if (id == R.id.screen_switch_btn) {
                toggleScreenOrientation();
            } else if (id == R.id.rl_share_life || id == R.id.share_num_life || id == R.id.layout_share_life) {
                showShareLife(1);
                if (triviaController != null) triviaController.reportClick(2, 9);
            } else if (id == R.id.rl_share || id == R.id.layout_share) {
                // Opening the share panel restarts retryCount from zero.
                isPlayingRecord = true;
                retryCount = 0;
                toggleSharePanel();
                if (triviaController != null) triviaController.reportClick(2, 8);
                PostALGDataUtil.postFunctionActive(1716);
            }
            else if (id == R.id.layout_chat_small || id == R.id.layout_chat) {
                if (!inputController.isInputShowing()) {
                    showChatInput();
                    PostALGDataUtil.postFunctionActive(1712);
                } else {
                    inputController.hideInput(0);
                }
                if (triviaController != null) triviaController.reportClick(2, 11);
            }
            else if (id == R.id.danmaku_switch_checkbox) {
                // 防止快速连续点击
                long currentTimeMillis = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted tap are dropped. The timestamp moves
                // only on accepted taps. With taps every 400 ms, the taps at 0 and 800 ms toggle
                // and the one at 400 ms does not.
                if (currentTimeMillis - lastClickTime2 < 500) {
                    return;
                }
                lastClickTime2 = currentTimeMillis;
                if (this.inputController != null) {
                    this.inputController.toggleDanmaku();
                }
            } else if (id == R.id.task_bonus_layout) {
                if (taskBonusInfo != null)
                    openTaskBonus();
            }
        }
    }

    final void onFollowClicked() {
        // The follow is recorded in the service config before the vcall check, so it is marked
        // even when the vcall path returns early.
        ServiceConfigManager.getInstance(hostActivity).markFollowed(getReportKey());
        // While a vcall is active, only the vcall state is refreshed. No follow request and no
        // reports are sent.
        if (vcallActive) {
            refreshVcallState();
            return;
        }
        followHost();
        PostALGDataUtil postALGDataUtil = new PostALGDataUtil();
        String str = videoInfo.vid;
        postALGDataUtil.postFollow(str, videoInfo.userId);
        if (triviaController != null)
            triviaController.reportClick(2, 10);
        PostALGDataUtil.postFunctionActive(1702);
    }

    @Override
    public final void onRechargeStatusChanged(final int status) {
        // Posted to the UI handler so the callback can arrive on any thread. The manager field is
        // read again when the Runnable runs.
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (ChatFraWatchLive.this.firstRechargeManager != null) {
                    FirstRechargeManager manager = ChatFraWatchLive.this.firstRechargeManager;
                    int rechargeStatus = status;
                    if (FirstRechargeManager.isFirstRecharge()) {
                        // Status 2 selects dialog type 2. Every other status selects type 1.
                        manager.showFirstRechargeDialog(rechargeStatus == 2 ? 2 : 1);
                    } else {
                        if (manager.operationListener != null) {
                            manager.operationListener.refresh();
                        }
                    }
                    // Reported whether or not this is a first recharge.
                    FirstRechargeReport.report(manager.liveId, rechargeStatus, 2, 2);
                }
            }
        });
    }

    @Override
    protected final void updateLandscapeMode(boolean showBoard) {
        super.updateLandscapeMode(showBoard);
        // Saved so updateLayoutVisibility can reapply the same input style later.
        this.isBoardShown = showBoard;
        refreshInputStyle(showBoard);
    }

    private void refreshInputStyle(boolean showBoard) {
        // Returns when the fragment is no longer alive, so the views below are not touched.
        if (!isAlive()) {
            return;
        }
        if (showBoard) {
            loadDanmakuEffect();
            applyDanmakuBackground();
            updateInputHint(showBoard);
        } else {
            // Clearing the special type here means the next board-mode styling falls through to
            // the equipped effect instead of reusing 175 or 176.
            specialDanmakuType = 0;
            autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_off);
            updateInputHint(showBoard);
            bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg);
        }
    }

    /**
     * Special types 175 and 176 take priority over the equipped effect. An unrecognised effect id
     * falls back to the account: VIP first, then a level-derived type of 3020, then the default
     * background.
     */
    final void applyDanmakuBackground() {
        int specialGameType = specialDanmakuType;
        if (specialGameType == 175 || specialGameType == 176) {
            if (specialGameType == 175) {
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_valentine1_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            } else if (specialGameType == 176) {
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_valentine2_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            }
        } else {
            int danmakuType = EffectListManager.getInstance().getEffectByType("1");
            if (danmakuType == 3003) {
                // vip
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.vip_live_input_barrage_open);

            } else if (danmakuType == 3020) {
                // level 9
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3030) {
                // level 100
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv100_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3050) {
                // level 115
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv115_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3040) {
                // fans danmaku
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_fans_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 0 || danmakuType == 3010) {
                // default type background
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            } else {
                if (AccountManager.getInstance().getCurrentAccount().isVip()) {
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.vip_live_input_barrage_open);
                } else if (DanmakuManager.getUserDanmakuType(AccountManager.getInstance().getCurrentAccount().levelRight) == 3020) {
                    // level 9
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
                } else {
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
                }
            }
        }
    }

    final void updateInputHint(boolean isSquareScreen) {
        // Reset on every call so the -6800 colour set for effect 3030 does not remain after the
        // effect changes.
        announcementText.setTextColor(-1);
        // false gives the plain chat hint. true gives the free danmaku hint, or the hint with the
        // danmaku gold price filled in.
        if (!isSquareScreen) {
            announcementText.setHint(R.string.chat_hint);
        } else {
            int specialGameType = specialDanmakuType;
            if (specialGameType == 175 || specialGameType == 176) {
                announcementText.setTextColor(-1);
            } else if (EffectListManager.getInstance().getEffectByType("1") == 3030) {
                announcementText.setTextColor(-6800);
            }
            if (isFreeDanmaku()) {
                announcementText.setHint(R.string.danmaku_hint_free);
            } else {
                announcementText.setHint(ApplicationDelegate.getApplication().getString(R.string.danmaku_hint, Integer.valueOf(GiftsListManagerV2.getInstance().danmakuGold)));
            }
        }
    }

    @Override
    public final void onLiveEnded() {
        // Posted so the dialog is created on the main handler's thread. Level 102 is passed with
        // no text.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatFraWatchLive.this.showRechargeDialog(102, (String) null);
            }
        });

    }

    /**
     * 显示充值界面
     */
    @Override
    public final void showRechargeDialog(int level, String txt) {
        // No dialog while paused, and no second dialog while one is already visible.
        if (this.isPaused) {
            return;
        }
        if (this.rechargeDialog != null && this.rechargeDialog.isVisible()) {
            return;
        }

        // Portrait is restored before the dialog appears. The vcall view stays hidden until the
        // dialog is dismissed.
        if (isLandscape()) {
            toggleScreenOrientation();
        }
        setVcallVisible(false);
        this.rechargeDialog = CalvaTraClient.getInstance().liveInterface.createRechargeDialog(level, txt);
        if (this.rechargeDialog != null) {
            this.rechargeDialog.setRechargeChannel(buyGoldType);
            this.rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setVcallVisible(true);
                    // Clearing the field lets the visibility check at the top accept the next
                    // request. The gift panel balance is refreshed after a recharge.
                    ChatFraWatchLive.this.rechargeDialog = null;
                    if (ChatFraWatchLive.this.giftFragment != null) {
                        ChatFraWatchLive.this.giftFragment.refreshBalance();
                    }
                    releaseFirstRecharge();
                }
            });
            this.rechargeDialog.setRechargeResultListener(new RechargeBaseDialogFragment.OnRechargeResunltListener() {
                @Override
                public void onRechargeResult() {
                    // The result can arrive after this fragment or the turnplate has been
                    // detached, so both are checked before the coin text is written.
                    if (ChatFraWatchLive.this.isAlive() && ChatFraWatchLive.this.isAdded()) {
                        if (ChatFraWatchLive.this.turnplateFragment != null) {
                            TurnplateFragment fragment = ChatFraWatchLive.this.turnplateFragment;
                            if (fragment.isAlive() && fragment.isAdded()) {
                                if (fragment.coinText != null) {
                                    fragment.coinText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
                                }
                            }
                        }
                    }
                }
            });
            this.rechargeDialog.show(this.getChildFragmentManager(), TAG);
        }

    }

    private void toggleScreenOrientation() {
        // Mode 1 switches to landscape. Requested orientation 0 is Android's landscape constant
        // and 1 is portrait.
        if (screenMode == 1) {
            screenMode = screenModeLandscape;
            hostActivity.setRequestedOrientation(0);
        } else {
            screenMode = screenModePortrait;
            hostActivity.setRequestedOrientation(1);
        }
    }

    /**
     * 弹幕开关
     *
     * @param open 弹幕开关设置
     */
    @Override
    public final void onDanmakuVisibilityChanged(boolean open) {
        this.danmakuEnabled = open;
        refreshDanmakuView();
        if (this.entryManager != null) {
            this.entryManager.refreshEntries();
        }
        // The PK state is refreshed only while a PK game is running and a vcall is being waited
        // for.
        if (isInPkGame() && isWaitingVcall) {
            refreshPkGameState();
        }

    }

    private void updateLayoutVisibility(boolean show) {
        // In landscape only landscapeView is toggled. In portrait the bottom panel uses INVISIBLE,
        // so its space is kept.
        if(screenMode == screenModeLandscape) {
            if (landscapeView != null) {
                landscapeView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } else {
            if (bottomBar != null) {
                refreshInputStyle(isBoardShown);
            }

            if (bottomPanel != null) {
                bottomPanel.setVisibility(show ? View.VISIBLE: View.INVISIBLE);
            }
            // Entry buttons are hidden when hiding is requested, or while the bonus view, the
            // share switch or a panel is showing.
            boolean buttonVisibilityControlByPlayer = !show || bonusEnabled
                    || isSwitching || isPanelShowing();
            entryManager.setEntriesVisible(!buttonVisibilityControlByPlayer);
        }
    }

    @Override
    public final boolean onBackPressed() {
        CRLog.init();
        // A back press closes one layer at a time in this order and returns true if something was
        // closed. false lets the host handle it.
        if (isSwitching) {
            toggleSharePanel();
            return true;
        }
        if (isActive && isExpanded()) {
            if (hostActivity != null &&
                    hostActivity.getRequestedOrientation() == 0) {
                collapseInLandscape();
            } else {
                collapseInPortrait();
            }
            return true;
        }
        if (isActive && bonusEnabled) {
            inputController.resetInput(0);
            setControlsVisible(true, -1);
            updateLayoutVisibility(true);
            setBottomBarVisible(true);
            updateBonusPanel(false);
            return true;
        }
        if (isActive && vcallAlertDialog != null && vcallAlertDialog.visible) {
            dismissVcallAlert();
            return true;
        }
        if (isPanelShowing()) {
            hidePanel();
            return true;
        }
        if (isPopupShowing()) {
            this.popupController.dismiss();
            return true;
        }
        if (isWarningShowing) {
            if (this.hostActivity != null && this.hostActivity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) this.hostActivity).currentFragment.closeWarning();
            }
            return true;
        }
        if (isLoading) {
            if (this.hostActivity != null && this.hostActivity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) this.hostActivity).currentFragment.cancelLoading();
            }
            return true;
        }
        return false;
    }

    private void setVcallShowing(boolean show) {
        // The translation animates only on a real change. Landscape visibility is reapplied on
        // every call.
        if (this.isVcallShowing != show) {
            this.isVcallShowing = show;
            animateTranslation(this.isVcallShowing);
        }
        updateLandscapeViewVisibility(this.isVcallShowing);
    }


    /**
     * 只有横屏情况下，才会影响观众端的横屏view
     */
    private void updateLandscapeViewVisibility(boolean isVcallShowing) {
        // Has no effect in portrait.
        if (screenMode == screenModeLandscape) {
            if (landscapeView != null) {
                if (isVcallShowing) {
                    landscapeView.setVisibility(View.INVISIBLE);
                } else {
                    landscapeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void refreshVcallStatus() {
        if (this.recordDialog != null && this.recordDialog.isShowing()) {
            // An open recording is finished with reason 2 and dropped when the vcall status
            // changes.
            this.recordDialog.finishRecording(2);
            this.recordDialog = null;
        }
        if (this.giftFragment != null) {
            this.giftFragment.dismissVipDialog();
        }
        dismissPopups();
        hideSoftInput();
        if (this.guideController != null) {
            this.guideController.hide();
        }
        cancelToast();
    }

    @Override
    public final void onPraiseCountChanged(long praiseCount) {
        if (this.praiseView != null) {
            this.praiseView.setPraiseCount(formatCount(praiseCount));
        }
    }

    private void positionBubbleView(View bubbleView) {
        // Continues only when there is no data manager or the "bubble_guide" flag is shown. A null
        // view or a missing entry also stops here.
        if (liveDataManager != null && !liveDataManager.isShown("bubble_guide")) {
            return;
        }
        if (bubbleView == null) {
            return;
        }
        ConfigEntry configEntry = entryManager.getEntry(103);
        if (configEntry == null || configEntry.view == null) {
            return;
        }

        View v = configEntry.view;
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int screenWidth = DimenUtils.getScreenWidth();
        // Example: with a screen width of 1080, an entry x of 900 and a width of 100, the gap is
        // 80. With a density of 3, 10 dp is 30, giving a margin of 50. A negative result becomes 4
        // dp.
        int distanceToRightEdge = screenWidth - location[0] - v.getWidth();
        if (distanceToRightEdge <= 0) { // 容错
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleView
                .getLayoutParams();
        int right = distanceToRightEdge - DimenUtils.dpToPx(10.0F);

        if (right < 0) {
            right = DimenUtils.dpToPx(4.0F);
        }

        params.setMarginEnd(right);

        // Entries in group 4 override the computed margin with a negative 10 dp.
        if (configEntry.group == 4) {
            params.setMarginEnd(-DimenUtils.dpToPx(10.0F));
        }
        bubbleView.setLayoutParams(params);
        bubbleView.setVisibility(View.VISIBLE);
    }

    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            String tag = ChatFraWatchLive.TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);
            if (getAnchorLeaveView() == null) {
                return;
            }
            if (show && playerActivity != null) {
                CMVideoPlayerFragment currentFragment = playerActivity.currentFragment;
                if (currentFragment != null) {
                    // The preview image is copied only into an empty cover, so an existing cover
                    // is kept.
                    if (currentFragment.coverView.getDrawable() == null && currentFragment.previewImageView != null) {
                        currentFragment.coverView.setImageDrawable(currentFragment.previewImageView.getDrawable());
                    }
                }
            }
            getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    interface IndexCallback {
        void onResult(int index);
    }

    final static class BeamInfo {
        public int alpha;
        public int duration;
        public int height;
        public int rotation;
        public String subtitle;
        public String title;
        public int width;
        int offsetX;
        int offsetY;
        int endX;
        int endY;
        public int width2;
        public int height2;

        private BeamInfo() {}
    }

    final static class LiveStateType {
        public static final int OPTION_6 = 6;
        public static final int OPTION_1 = 1;
        public static final int OPTION_2 = 2;
        public static final int TYPE_THREE = 3;
        public static final int OPTION_4 = 4;
        public static final int TYPE_FIVE = 5;
        public static final int TYPE_NINE = 9;
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_SEVEN = 7;
        public static final int TYPE_TEN = 10;
        private static final int[] ALL_TYPES = new int[]{OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        protected LiveStateType() {}

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            return (int[]) ALL_TYPES.clone();
        }
    }

}
