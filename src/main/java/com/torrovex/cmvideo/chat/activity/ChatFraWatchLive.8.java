package com.torrovex.cmvideo.chat.activity;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.dialog.ThanksgivingDialog;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.calvatra.immsgmodel.GiftMsgContent;

import io.rong.imlib.model.MessageContent;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
        PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {
    protected TextView anchorTitleView;
    VcallUnionAudienceControl unionAudienceControl;
    protected boolean bottomBarVisible;
    private long startTimeMillis;
    private FrameLayout rootFrame;
    private ServiceConfigManager serviceConfig;
    private ChatFraSdk.CMVideoPlayerFraDelegate playerDelegate;
    private boolean bonusEnabled;
    private TextView liveTimeView;
    private RecordDialog recordDialog;
    SevenVcallAudienceControl sevenVcallControl;
    CashDialog cashDialog;
    FirstRechargeManager firstRechargeManager;
    private ImageView audienceLevelView;
    private View.OnClickListener acceptClickListener;
    private View.OnClickListener confirmClickListener;
    private String inviteSource;
    private String inviteTarget;
    private int inviteType;
    private BeamInfo firstBeamInfo;
    private ViewGroup overlayContainer;
    ImageView overlayIconView;
    boolean isLinked;
    private Toast overlayToast;
    private VCallSimpleAlertDialogFragment vCallSimpleAlertDialogFragment;
    private boolean audienceHangup;
    private boolean hostVisible;
    boolean vcallAcceptPending;
    private UserInfo2 pendingInfo;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected View rootView;
    protected ViewGroup containerView;
    protected ChatGiftFragmentV2 giftFragment;
    private Boolean isFavorite = Boolean.FALSE;
    boolean isSwitching = false;
    protected boolean isPaused = false;
    private AtomicBoolean isDestroyed = new AtomicBoolean(false);
    boolean isNetworkAvailable = true;
    protected boolean isEntryEnabled = true;
    protected Handler mainHandler;
    protected VCallState vcallState;
    private boolean isReapply;
    private Runnable inviteRunnable;
    private boolean inviteFlag;
    private Runnable acceptRunnable;

    /**
     * Shows or hides the anchor-leave view. Nothing happens when that view is null.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(this.show);
            if (getAnchorLeaveView() != null) {
                if (this.show && (playerActivity != null)) {
                    CMVideoPlayerFragment f = playerActivity.currentFragment;
                    // The live cover is copied only while the leave cover has no image, so an
                    // image already set is kept.
                    if (f != null && f.leaveCoverView.getDrawable() == null && f.coverView != null) {
                        f.leaveCoverView.setImageDrawable(f.coverView.getDrawable());
                    }
                }
                getAnchorLeaveView().setVisibility(this.show ? View.VISIBLE : View.GONE);
            }
        }
    }

    static final class BeamInfo {
        public String title;
        public String subtitle;
        public int width;
        public int height;
        public int alpha;
        public int rotation;
        public int duration;
        public int width2;
        public int height2;
        int endX;
        int endY;
        int offsetX;
        int offsetY;

        private BeamInfo() {}
    }

    final class UserInfo2 {
        String label;
        int index;
        int index2;
        int index3;
        String url;
        String url2;
        String extra;

        /**
         * The index fields do not follow argument order. index takes the third argument, index2
         * the fourth and index3 the first.
         */
        public UserInfo2(int index, String label, int index2, int index3, String url, String url2, String extra) {
            this.label = label;
            this.index = index2;
            this.index2 = index3;
            this.index3 = index;
            this.url = url;
            this.url2 = url2;
            this.extra = extra;
        }
    }

    static final class LiveStateType {
        public static final int APPLY_GUIDE = 1;
        public static final int APPLIED = 2;
        public static final int APPLY_TIMEOUT = 3;
        public static final int ANCHOR_DISABLED = 4;
        public static final int ACCEPT_GUIDE = 5;
        public static final int ANCHOR_HANGUP = 6;
        public static final int ANCHOR_LAGGY = 7;
        public static final int CONNECT_FAILED = 8;
        public static final int INVITED = 9;
        public static final int INVITE_CANCELLED = 10;

        /**
         * getValues() returns a clone, so callers cannot change this shared array.
         */
        private static final int[] ALL_TYPES = {APPLY_GUIDE, APPLIED, APPLY_TIMEOUT, ANCHOR_DISABLED, ACCEPT_GUIDE,
                ANCHOR_HANGUP, ANCHOR_LAGGY, CONNECT_FAILED, INVITED, INVITE_CANCELLED};

        public static int[] getValues() {
            return (int[]) ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

    protected enum VCallState {
        IDLE, APPLIED, ACCEPTED, INVITED, ACCEPTED_INVITE
    }

    interface IndexCallback {
        void onResult(int index);
    }

    private void sendEndSignal(boolean needSave, String timeText) {
        // Every condition here short-circuits, so isDestroyed flips from false to true only when
        // all earlier checks pass. A second call then takes the hide branch. If the flag flips but
        // isMinimized() is true, the flag stays set and the view is still hidden.
        if (!needSave || isMoreMenuShowing() || bonusEnabled
                || isSwitching || isLiveClosed() || isGamePanelShowing() || !isDestroyed.compareAndSet(false, true)
                || isMinimized()) {
            liveTimeView.setVisibility(View.GONE);

        } else {
            positionBubbleView(liveTimeView);
            liveTimeView.setText(timeText);

            long time = System.currentTimeMillis();
            serviceConfig.setSendgiftToastTime(AccountManager.getInstance().getUserId(), time);
            // Queues message 19 five seconds after the text is shown.
            mainHandler.sendEmptyMessageDelayed(19, 5000L);
        }
    }

    @Override
    public final void updateImageUrls(String narrowUrl, String originalUrl) {
        super.updateImageUrls(narrowUrl, originalUrl);
    }

    @Override
    public final int getVideoOrientation() {
        // Defaults to 1 while videoInfo is not set.
        return videoInfo != null ? videoInfo.orientation : 1;
    }

    @Override
    public final void onGiftShown(GiftShowItemBean giftItem) {
        if (giftItem == null) {
            return;
        }
        // isFavorite is used once and then reset, so the dialog is built once per flag.
        if (isFavorite && canShowThanksgiving) {
            thanksgivingDialog = new ThanksgivingDialog(playerActivity, false, "", thanksgivingData);
            isFavorite = false;
        }
        if (giftEntryView != null) {
            giftEntryView.setEnabled(true);
        }
        if (giftItem.sending) {
            handleSentGift();
        }
    }

    @Override
    public final void onGiftHidden(GiftShowItemBean giftItem) {
        if (giftItem == null) {
            return;
        }
        boolean mine = giftItem.mine;
        // Only the user's own gifts with animation type 1004 read the first-castle flag. The flag
        // is cleared as soon as it is read true, so it triggers once.
        if (giftItem.animationType == 1004 && mine) {
            isFavorite = ConfigManager.getInstance().isFirstCastle(false);
            if (isFavorite) {
                ConfigManager.getInstance().clearFirstCastle(false);
                ConfigManager.getInstance().setDanmakuThink();
            }
        }
        if (giftEntryView != null) {
            giftEntryView.setEnabled(false);
        }
    }

    @Override
    public final Rect getVcallViewRect(String nick) {
        // Returns null unless a seven call is active and its control exists.
        if (sevenVcallControl != null && isSevenVcall()) {
            return sevenVcallControl.getUserViewRect(nick);
        }
        return null;
    }

    @Override
    public final void onBonusMessage(BonusMsgContent bonusMsgContent) {
        super.onBonusMessage(bonusMsgContent);
        refreshViews();
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        releaseWatchResources();
    }

    private void releaseWatchResources() {
        super.releaseResources();
        dismissDialogs(recordDialog);
        // The record dialog is dropped after dismissal, so it is not reused.
        if (recordDialog != null) {
            recordDialog.dismissDialog();
            recordDialog = null;
        }

        if (unionAudienceControl != null && unionAudienceControl.getApplyListDialog() != null) {
            unionAudienceControl.getApplyListDialog().dismiss();
        }

        if (auxController != null) {
            auxController.release();
            auxController = null;
        }

        if (isPanelActive() && activePanel != null) {
            activePanel.close();
        }

        pauseVcallUnion();
    }

    @Override
    protected final void dismissDialogs(RecordDialog dialog) {
        super.dismissDialogs(dialog);
        // The bar, headers and gift panel are restored only if the gift panel was open during the
        // live.
        if (isLiveShowing && bonusEnabled) {
            bottomControlBar.setBarVisibility(View.VISIBLE);
            updateGiftPanel(true, -1);
            updateLayoutVisibility(true);
            showHeaderViews(true);
            updateInputBar(false);
        }
        refreshViews();

        if (popupManager != null) {
            popupManager.dismiss();
        }

        if (menuManager != null) {
            menuManager.dismiss();
        }

        // Each dialog is dropped after dismissal, so a later call skips it.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            infoDialog = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (giftFragment != null) {
            giftFragment.dismissVipDialog();
        }
        if (promoManager != null) {
            promoManager.hide();
        }

        dismissPopups();

        if (cashDialog != null) {
            cashDialog.dismissDialog();
        }
    }

    protected final void hideGiftPanel(boolean show) {
        updateGiftPanel(show, -1);
    }

    /**
     * A show value of true hides the panel, and false opens it. bonusEnabled ends up true while
     * the panel is open. A which of -1 means no tab is chosen. If videoInfo is null, nothing
     * changes.
     */
    protected final void updateGiftPanel(boolean show, int which) {
        if (videoInfo == null) {
            return;
        }
        // The send target is chosen only when opening. The order is union call, then seven call,
        // then a running PK, and null otherwise.
        if (!show && giftFragment != null) {
            if (isUnionVcall() && unionAudienceControl != null) {
                giftFragment.setSendTarget(unionAudienceControl.getGiftTarget());
            } else if (isSevenVcall() && sevenVcallControl != null) {
                giftFragment.setSendTarget(sevenVcallControl.getGiftTarget());
            } else if (pkAudienceControl != null && pkAudienceControl.isPkRunning) {
                giftFragment.setSendTarget(pkAudienceControl.giftTarget);
            } else {
                giftFragment.setSendTarget((SendGiftTargetInfo) null);
            }
        }

        if (giftFragment != null) {
            // A tab is selected only when opening with a real index. Otherwise the panel is just
            // shown or hidden.
            if (which == -1 || show) {
                giftFragment.setPanelHidden(show);
            } else {
                giftFragment.showAtTab(which);
            }
            bonusEnabled = !show;
        }

        // The delegate is told even when giftFragment is null. In that case it receives the
        // previous bonusEnabled value.
        if (playerDelegate != null) {
            playerDelegate.onGiftPanelShown(bonusEnabled);
        }
    }

    @Override
    public final boolean isGiftPanelShowing() {
        return giftFragment != null && !giftFragment.isHidden;
    }

    @Override
    public final void onChatMessage(MessageContent content) {
        // Messages are dropped once the live is closed or messages are disabled. Minimizing blocks
        // them only while the network is available.
        boolean isActive = !isLiveClosed() && (!isNetworkAvailable || !isMinimized()) && isMessageEnabled();
        if (!isActive) {
            return;
        }
        super.onChatMessage(content);
        if (content instanceof GiftMsgContent) {
            GiftMsgContent gift = (GiftMsgContent) content;
            // Only gifts with a non-zero animation type trigger the guide charge message.
            if (firstRechargeManager != null && gift.getAnimationType() != 0) {
                firstRechargeManager.sendGuideChargeMessage(2);
            }
        }
    }

    @Override
    public final int onLetterSysMessage(LetterSysMsgContent letterSysMsgContent) {
        // The status goes from 2 to 1 before display, so the same object is not handled a second
        // time. The anchor info refreshes 600 ms later.
        if (letterSysMsgContent != null && letterSysMsgContent.type == 3 &&
                letterSysMsgContent.status == 2) {
            letterSysMsgContent.status = 1;
            showLetterMessage(letterSysMsgContent);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    refreshAnchorInfo();
                }
            }, 600L);
        }
        return 2;
    }

    @Override
    public final int onChargePrizeMessage(final ChargePrizeMsgContent content) {
        new StringBuilder("CharFraWhatchlive::onReceive ").append(content);
        if (content != null) {
            showChargePrizeMessage(content);
        }
        return 1;
    }

    @Override
    public final int onSittingRewardMessage(final SittingRewardMsgContent content) {
        // Posted to the main handler, so the reward is shown on the main thread. A null content is
        // passed on as it is.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                showSittingReward(content);
            }
        });
        return 1;
    }

    @Override
    public final void onGameTextUpdate(String text, int totalDuration) {
        // The stored value only ever rises. A smaller or equal total leaves the level image
        // unchanged.
        if (audienceLevelView != null && firstBeamInfo != null && firstBeamInfo.title.equals(text)
                && firstBeamInfo.width < totalDuration) {
            firstBeamInfo.width = totalDuration;
            audienceLevelView.setImageBitmap(UserUtils.getLevelBitmap(firstBeamInfo.width));
        }
    }

    final void dismissVcallAlert() {
        if (vCallSimpleAlertDialogFragment != null && vCallSimpleAlertDialogFragment.visible) {
            vCallSimpleAlertDialogFragment.setPanelVisible(false);

            // The frame is hidden 200 ms after the panel, so the panel hides first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (rootFrame != null) {
                        rootFrame.setVisibility(View.GONE);
                    }
                }
            }, 200L);

            bottomControlBar.setBarVisibility(View.VISIBLE);

            updateLayoutVisibility(true);
            showHeaderViews(true);
        }

        // Cancelled even when no alert was visible.
        if (overlayToast != null) {
            overlayToast.cancel();
        }
    }

    /**
     * A tipId of 0 matches no state and is ignored. Nothing runs unless the dialog fragment exists
     * and this fragment is attached.
     */
    private void switchCallState(int tipId, boolean hide) {
        if (vCallSimpleAlertDialogFragment == null || tipId == 0
                || getActivity() == null || !isAdded()) {
            return;
        }

        String tips = "";
        // states that open the alert panel show no toast
        boolean hasTip = true;
        switch (tipId) {
            case LiveStateType.APPLY_GUIDE:
                vCallSimpleAlertDialogFragment.showAlert(getString(R.string.vcall_audience_apply_guide),
                        R.drawable.line_apply, getString(R.string.vcall_audience_apply_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerActivity.currentFragment.setVcallApplyEnabled(false);

                                bottomBarVisible = false;
                                // Request code 7 must match the check in
                                // onRequestPermissionsResult. bottomBarVisible is cleared first,
                                // so a grant from this button takes the applyVcall() path.
                                PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
                            }
                        });
                hasTip = false;
                break;
            case LiveStateType.APPLIED:
                vCallSimpleAlertDialogFragment.showAlertWithTwoButtons(getString(R.string.vcall_audience_applied_guide),
                        R.drawable.line_apply, null, null, getString(R.string.vcall_audience_applied_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendInteractEntry(false);
                                setVcallState(VCallState.IDLE);

                                playerActivity.currentFragment.setVcallApplyEnabled(true);
                                BaseTracer tracer = new BaseTracerImpl("kewl_quxiaolianxian");
                                tracer.put("kid", 2);
                                tracer.put("mSdkTypeForReport", videoInfo.sdkType);
                                tracer.report();
                            }
                        });
                hasTip = false;
                break;
            case LiveStateType.APPLY_TIMEOUT:
                tips = getString(R.string.vcall_audience_apply_cancelled_timeout);
                break;
            case LiveStateType.ANCHOR_DISABLED:
                tips = getString(R.string.vcall_audience_apply_cancelled_anchor_disabled);
                break;
            case LiveStateType.ACCEPT_GUIDE:
                vCallSimpleAlertDialogFragment.showAlert(getString(R.string.vcall_audience_accept_guide),
                        R.drawable.line_apply, null, null);
                hasTip = false;
                break;
            case LiveStateType.ANCHOR_HANGUP:
                tips = getString(R.string.vcall_anchor_hangup);
                break;

            case LiveStateType.ANCHOR_LAGGY:
                tips = getString(R.string.vcall_anchor_laggy);
                break;

            case LiveStateType.CONNECT_FAILED:
                tips = getString(R.string.vcall_connect_failed);
                break;

            case LiveStateType.INVITED: {
                VCallSimpleAlertDialogFragment dialog = vCallSimpleAlertDialogFragment;
                String invitedText = getString(R.string.vcall_audience_invited);
                String acceptText = getString(R.string.btn_accept);
                String rejectText = getString(R.string.btn_reject);
                if (dialog.alertContentView != null) {
                    dialog.alertContentView.setVisibility(View.GONE);
                }
                if (dialog.inviteContentView != null) {
                    dialog.inviteContentView.setVisibility(View.VISIBLE);
                }
                if (dialog.inviterAvatarView != null) {
                    dialog.inviterAvatarView.displayImage(inviteSource, R.drawable.default_icon);
                }
                if (dialog.inviterVerifyView != null) {
                    int verifyIcon = AccountInfo.getVerifyIcon(verifyType);
                    if (verifyIcon != AccountInfo.NO_VERIFY_ICON) {
                        dialog.inviterVerifyView.setImageResource(verifyIcon);
                        dialog.inviterVerifyView.setVisibility(View.VISIBLE);
                    } else {
                        dialog.inviterVerifyView.setVisibility(View.GONE);
                    }
                }
                if (dialog.inviterNameView != null) {
                    dialog.inviterNameView.setText(inviteTarget);
                }
                if (dialog.inviterLevelView != null) {
                    dialog.inviterLevelView.setImageBitmap(UserUtils.getLevelBitmap(inviteType));
                }
                if (dialog.inviteMessageView != null) {
                    dialog.inviteMessageView.setText(invitedText);
                }
                if (dialog.acceptButton != null) {
                    dialog.acceptButton.setText(acceptText);
                    dialog.acceptListener = acceptClickListener;
                }
                if (dialog.rejectButton != null) {
                    dialog.rejectButton.setText(rejectText);
                    dialog.rejectListener = confirmClickListener;
                }
                hasTip = false;
                break;
            }

            case LiveStateType.INVITE_CANCELLED:
                tips = getString(R.string.vcall_anchor_cancel_invite);
                break;

            default:
                break;
        }

        if (hasTip) {
            dismissVcallAlert();

            // The toast is kept in a field so dismissVcallAlert() can cancel it later.
            overlayToast = ToastUtils.makeText(ApplicationDelegate.getApplication(), tips, Toast.LENGTH_LONG);
            overlayToast.show();
        } else {
            closeOtherPanels();
            // The panel opens only when hide is false and it is not already visible. The bottom
            // bar, layout and headers are hidden before the frame and panel are shown.
            if (!hide && !vCallSimpleAlertDialogFragment.visible) {
                closeOtherPanels();
                bottomControlBar.setBarVisibility(View.INVISIBLE);

                updateLayoutVisibility(false);
                showHeaderViews(false);

                rootFrame.setVisibility(View.VISIBLE);
                vCallSimpleAlertDialogFragment.setPanelVisible(true);
            }
        }
    }

    /**
     * The two-minute timer (1000 * 60 * 2 = 120000 ms) and the apply reports run only for calls
     * that are neither seven nor union. Those two types instead report through reportVcallStop(1,
     * 0).
     */
    private void applyVcall() {
        sendInteractEntry(true);
        setVcallState(VCallState.APPLIED);
        if (!isSevenVcall() && !isUnionVcall()) {
            mainHandler.postDelayed(inviteRunnable, 1000 * 60 * 2);

            BaseTracer tracer = new BaseTracerImpl("kewl_faqilianxian");
            tracer.put("kid", 2);
            tracer.put("verify_type", AccountManager.getInstance().getCurrentAccount().isVerified);
            tracer.put("mSdkTypeForReport", videoInfo.sdkType);
            tracer.report();

            // Cleared after one report, so the reapply event is sent once per set.
            if (isReapply) {
                isReapply = false;
                BaseTracer tracer2 = new BaseTracerImpl("kewl_zaicishenqing");
                tracer2.put("mSdkTypeForReport", videoInfo.sdkType);
                tracer2.report();
            }
        } else {
            reportVcallStop(1, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant goes to the pending invite only when both pendingInfo and bottomBarVisible are
        // set. Otherwise it applies for a new call.
        if (requestCode == 7
                && !PermissionUtil.hasAnyPermissionMissing(permissions)) {
            if (pendingInfo != null && bottomBarVisible) {
                UserInfo2 pi = pendingInfo;
                handleAcceptedInvite(pi);
            } else {
                applyVcall();
            }
        } else {
            if (sevenVcallControl != null) {
                // compareAndSet clears each requesting flag only if it is currently true.
                sevenVcallControl.isRequestingPermission.compareAndSet(true, false);
            }

            if (unionAudienceControl != null) {
                unionAudienceControl.isRequestingPermission.compareAndSet(true, false);
            }

            PermissionUtil.showPermissionDeniedDialog(playerActivity, permissions, false, 291);
        }
    }

    private void closeOtherPanels() {
        if (isSwitching) {
            exitSwitching();
        }
        if (isGamePanelShowing()) {
            closeGamePanel();
        }
        // Closing the gift panel here also restores the bar, layout and headers it had hidden.
        if (bonusEnabled) {
            bottomControlBar.setBarVisibility(View.VISIBLE);
            updateGiftPanel(true, -1);
            updateLayoutVisibility(true);
            showHeaderViews(true);
        }
        // An open recording is finished with code 2 before the dialog is dropped.
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.finishRecording(2);
            recordDialog = null;
        }
        // hideInput() runs at most once per 1.5 s, measured from startTimeMillis.
        if (isInputShowing() && System.currentTimeMillis() - startTimeMillis > 1500L) {
            startTimeMillis = System.currentTimeMillis();
            hideInput();
        }
        updateInputBar(false);
    }

    /**
     * IDLE and ACCEPTED_INVITE show the same entry icon, chosen by isEntryEnabled. APPLIED,
     * ACCEPTED and INVITED show the loading icon.
     */
    private void resetCallFlags() {
        int iconId = R.drawable.line_off;
        switch (vcallState) {
            case IDLE:
                iconId = isEntryEnabled ? R.drawable.line_on_new : R.drawable.line_on;
                break;
            case APPLIED:
                iconId = R.drawable.line_loading;
                break;
            case ACCEPTED:
                iconId = R.drawable.line_loading;
                break;
            case INVITED:
                iconId = R.drawable.line_loading;
                break;
            case ACCEPTED_INVITE:
                iconId = isEntryEnabled ? R.drawable.line_on_new : R.drawable.line_on;
                break;
            default:
                break;
        }

        if (overlayIconView != null) {
            overlayIconView.setImageResource(iconId);
        }
    }

    @Override
    public final void showOverlayContainer() {
        if (isOverlayBlocked()) {
            return;
        }
        if (viewStateController != null) {
            viewStateController.refresh();
        }

        overlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs 2 s later. inviteFlag is updated before the visibility check, so a later call with the
     * same value is skipped even if no view was changed.
     */
    protected final void setVcallMic(final boolean open) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (UIUtil.isViewDetached(overlayIconView) || inviteFlag == open) {
                    return;
                }

                inviteFlag = open;
                // The animation case counts only while invited and while the alert frame is on
                // screen.
                boolean showAnim = vcallState == VCallState.INVITED
                        && rootFrame.getVisibility() == View.VISIBLE;
                if (!isSwitching
                        && !bonusEnabled
                        && !isMoreMenuShowing() && !showAnim) {
                    return;
                }

                // Only opening restores scale and alpha to 1. Closing changes nothing.
                if (open) {
                    overlayIconView.setScaleX(1.0f);
                    overlayIconView.setScaleY(1.0f);
                    overlayIconView.setAlpha(1.0f);
                }
            }
        }, 2000L);
    }

    /**
     * A repeated call with the current state returns at once, so none of its side effects run
     * again. If the fragment is detached, vcallState keeps its old value.
     */
    protected final void setVcallState(VCallState state) {
        if (vcallState == state) {
            return;
        }

        if (getActivity() == null || !isAdded()) {
            return;
        }
        vcallState = state;
        // Runs before the switch so the entry icon already shows the new state when the alert
        // content changes.
        resetCallFlags();
        switch (state) {
            case IDLE:
                dismissVcallAlert();
                mainHandler.removeCallbacks(inviteRunnable);
                mainHandler.removeCallbacks(acceptRunnable);
                switchCallState(LiveStateType.APPLY_GUIDE, true);
                break;
            case APPLIED:
                switchCallState(LiveStateType.APPLIED, true);
                break;
            // ACCEPTED and INVITED share one branch. Both reset the hangup, host and pending
            // flags, drop the timed runnables and load the accept guide.
            case ACCEPTED:
            case INVITED:
                audienceHangup = false;
                hostVisible = false;
                vcallAcceptPending = false;
                mainHandler.removeCallbacks(inviteRunnable);
                mainHandler.removeCallbacks(acceptRunnable);
                switchCallState(LiveStateType.ACCEPT_GUIDE, true);
                break;
            // Only this state passes hide=false, so it is the only one here that can open the
            // alert panel. The others just load content.
            case ACCEPTED_INVITE:
                switchCallState(LiveStateType.INVITED, false);
                break;
            default:
                break;
        }

        // The mic reset happens only when the call returns to IDLE while not linked.
        if (state == VCallState.IDLE && !isLinked) {
            setVcallMic(false);
        }

        if (viewStateController != null) {
            viewStateController.sendEvent(101);
            viewStateController.refresh();
        }
    }
}
