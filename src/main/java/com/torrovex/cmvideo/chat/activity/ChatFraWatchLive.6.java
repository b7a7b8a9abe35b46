package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.util.ContentFilter;
import com.cmcm.util.UaHelper;
import com.cmcm.vcall.VCall;
import com.cmcm.view.RTLPopupWindow;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.util.KCoinInfo;

import de.greenrobot.event.EventBus;

public class ChatFraWatchLive extends ChatFraCM implements
        View.OnClickListener, PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    protected TriviaLiveController triviaController = null;

    VcallUnionAudienceControl unionAudienceControl;

    interface IndexCallback {
        void onResult(int index);
    }

    protected enum VCallState {
        IDLE, APPLIED, ACCEPTED,INVITED,ACCEPTED_INVITE
    }

    protected CMVideoPlayerActivity playerActivity;

    protected View rootView;
    protected Handler mainHandler;

    protected ChatGiftFragmentV2 giftFragment;

    protected ImageView anchorAvatarView;
    protected TextView countView;
    private TextView anchorNameView;

    static final class LiveStateType {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int FIFTH = 5;
        public static final int SIXTH = 6;
        public static final int SEVENTH = 7;
        public static final int EIGHTH = 8;
        public static final int NINTH = 9;
        public static final int TENTH = 10;

        private static final int[] VALUES = new int[] {
                FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH, TENTH
        };

        /**
         * A copy is returned so callers cannot change the shared table.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected LiveStateType() {

        }
    }

    private ServiceConfigManager serviceConfig;

    private long lastClickTime = 0L;
    protected boolean isPaused = false;
    protected RelativeLayout bottomBarLayout;

    private RechargeBaseDialogFragment rechargeDialog = null;
    TextView announcementText;

    protected VCallState vcallState;
    private boolean hostVisible;
    boolean attached = false;

    private Handler uiHandler;
    private Runnable acceptRunnable;
    ObjectAnimator rotateAnimator;
    boolean isLinked;
    private PKAudienceControl pkAudienceControl;

    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean empty) {
            this.show = empty;
        }

        @Override
        public void run() {
            String tag = TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);

            // Before the leave overlay is shown, the player's snapshot is copied into an empty
            // cover image, so the last frame stays visible behind it.
            if (getAnchorLeaveView() != null) {
                if (show) {
                    if (playerActivity != null) {
                        CMVideoPlayerFragment fragment = playerActivity.playerFragment;
                        if (fragment != null) {
                            if (fragment.coverImageView.getDrawable() == null) {
                                if (fragment.snapshotView != null) {
                                    fragment.coverImageView.setImageDrawable(fragment.snapshotView.getDrawable());
                                }
                            }
                        }
                    }
                }

                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 领取首充的管理类
     */
    FirstRechargeManager firstRechargeManager;

    BasePayMgr payManager;

    //七人视频管理类
    SevenVcallAudienceControl sevenVcallControl;
    //vcall邀请管理
    private VcallInviteManager vcallInviteManager;
    private MyRippleView rippleView;
    LiveDataManager liveDataManager;

    private IndexCallback callback;
    ScreenRecorder screenRecorder;
    View bottomBar;

    private View notifyEntryView;
    private boolean isBoardShown;

    private void updateControlsVisibility(boolean showAnnouncement) {

        // In the hidden view mode, nothing is toggled, not even the announcement.
        if (viewMode == hiddenViewMode) {
            return;
        }
        if (announcementLayout != null) announcementLayout.setVisibility(showAnnouncement ? View.VISIBLE : View.GONE);

        if (bottomControlView != null) {
            // INVISIBLE keeps the bottom controls' space while the announcement covers them.
            bottomControlView.setVisibility(showAnnouncement ? View.INVISIBLE : View.VISIBLE);
        }

        if (isLandscape() && notifyEntryView != null) {
            refreshInputStyle(isBoardShown);
        }
        if (!isLandscape() && bottomBar != null) {
            refreshInputStyle(isBoardShown);
        }

        // The text is refreshed only when the announcement is being hidden, so the static label
        // shows the latest content.
        if (announcementManager != null && !showAnnouncement) {
            String msg = announcementManager.getContent();
            announcementText.setText(msg);
        }
        // Link mode follows the announcement only during a call, and never in multi-beam or group
        // rooms.
        if (hostVisible && !isMultiBeamLive() && !isGroupLive()) {
            setLinkMode(!showAnnouncement);
        }
        if (showAnnouncement) {
            sendEndSignal(false, "");
        }

        if (viewMode == sideViewMode) {
            landscapeControl.setShown(!showAnnouncement);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        onLivePause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (anchorDialogHelper != null) {
            anchorDialogHelper.dismiss();
        }
        if (rechargeDialog != null) {
            rechargeDialog.refresh();
        }
        if (vcallInviteManager != null) {
            vcallInviteManager.onResume();
        }
        // First recharge is released before being refreshed, so its state is rebuilt on every
        // resume.
        releaseFirstRecharge();
        refreshFirstRecharge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        if (liveTipManager != null) {
            liveTipManager.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        // An active call is stopped outright. A pending application is withdrawn only while still
        // APPLIED, so an accepted or invited state is not cancelled here.
        if (hostVisible) {//VCall连线中通知停止
            stopVcall(VCall.StopReason.USER_QUIT);
        } else if(isLinked) {//申请中的取消
            if (vcallState == VCallState.APPLIED) {
                requestVcall(false);
            }
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
        uiHandler.removeCallbacksAndMessages(null);

        if (bottomControlView != null) {
            bottomControlView.setActive(false);
            bottomControlView.release();
        }

        // Buffered messages are handled before the buffer is cleared, so nothing already received
        // is dropped without being processed.
        if (pendingMsgBuffer != null) {
            handleBufferedMessages(pendingMsgBuffer.drain());
            pendingMsgBuffer.clear();
        }
        if (screenRecorder != null) {
            screenRecorder.release();
            screenRecorder = null;
        }

        if (pkAudienceControl != null) {
            pkAudienceControl.isDestroyed = true;
            pkAudienceControl.stopPk();
            // The PK control is unregistered only if it was registered, since it may never have
            // subscribed.
            if (EventBus.getDefault().isRegistered(pkAudienceControl)) {
                EventBus.getDefault().unregister(pkAudienceControl);
            }
            if (pkAudienceControl.pkCountDown != null) {
                pkAudienceControl.pkCountDown.stop();
            }
        }
        if (payManager != null) {
            payManager.release();
        }
        // Leaving any room marks the first watch as done.
        serviceConfig.putBoolean("user_first_watch_live", false);
        mainHandler.removeCallbacksAndMessages(null);
        if (chatMsgManager != null) {
            chatMsgManager.release();
        }
        if (giftAnimManager != null) {
            giftAnimManager.release();
        }
        if (giftFragment != null) {
            giftFragment.releaseResources();
        }

        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(acceptRunnable);

        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        ContentFilter.getInstance().clear();
        releaseRoom(roomId);

        if (liveTipManager != null) {
            liveTipManager.dismiss();
        }
        if (liveTimer != null) {
            liveTimer.cancel();
        }
        releaseControllers();

        if (unionAudienceControl != null) {
            unionAudienceControl.release();
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.release();
        }

        if (triviaController != null) {
            triviaController.setState(2, 12);
            TriviaLiveController controller = this.triviaController;
            if (controller.answeredQuestions != null) {
                // Starting from 0 means a first answered question above 1 also counts as a gap.
                // Values are compared in iteration order. For example, [1, 2, 4] gives 4 - 2 = 2,
                // so lost = 1, while [1, 2, 3] keeps lost = 2. Here 1 means yes and 2 means no, as
                // in the outbegin field.
                int lastQuestion = 0;
                int lost = 2;
                // 题号不连续时记为漏题
                for (Integer question : controller.answeredQuestions) {
                    if (question.intValue() - lastQuestion > 1) {
                        lost = 1;
                    }
                    lastQuestion = question;
                }
                BaseTracer tracer = new BaseTracerImpl("kewl_trivia_rongyun").putString("userid2", AccountManager.getInstance().getUserId());
                tracer.putInt("inbegin", controller.inBeginState);
                BaseTracer tracer1 = tracer.putString("question2", controller.answeredQuestions.toString());
                tracer1.putInt("outbegin", controller.outBeginCount <= 0 ? 2 : 1);
                // The lost flag is reported only for inBeginState 2 with at least one out-of-begin
                // count. Every other case reports 2.
                tracer1.putInt("islost", controller.inBeginState == 2 && controller.outBeginCount > 0 ? lost : 2);
                tracer1.putString("userid3", controller.videoInfo == null ? "" : controller.videoInfo.hostUid)
                        .putString("vid", controller.videoInfo != null ? controller.videoInfo.vid : "").report();
            }
        }
        if (keyboardManager != null) {
            keyboardManager.removeListener(this);
        }

        if (firstRechargeManager != null) {
            // The listener is dropped before the dialog and timers are torn down, so nothing from
            // the recharge manager calls back into this fragment during teardown.
            firstRechargeManager.listener = null;
            if (firstRechargeManager.dialog != null) {
                if (firstRechargeManager.dialog.isShowing()) {
                    firstRechargeManager.dialog.dismiss();
                }
                firstRechargeManager.dialog = null;
            }
            if (firstRechargeManager.rechargeTimer != null) {
                firstRechargeManager.rechargeTimer.cancel();
                firstRechargeManager.rechargeTimer = null;
            }
            if (firstRechargeManager.tipTimer != null) {
                firstRechargeManager.tipTimer.cancel();
                firstRechargeManager.tipTimer = null;
            }
            // Resetting the first-recharge time to 0 means the next room starts its first-recharge
            // timing fresh.
            AccountManager.getInstance().setFirstRechargeTime(0L);
            firstRechargeManager = null;
        }
        if (vcallInviteManager != null) {
            vcallInviteManager.destroy(isPaused);
            vcallInviteManager = null;
        }

        if (liveDataManager != null) {
            liveDataManager.release();
            liveDataManager = null;
        }
        callback = null;
        removePendingMessages();
        clearLiveState();

        releaseDelayedTasks();
        UaHelper.release();
    }

    @Override
    public final void startAnnouncement() {
        if (announcementManager == null) {
            return;
        }
        // This does nothing if already showing. The click time is stamped only when the
        // announcement actually starts.
        if (!announcementManager.isShowing()) {
            announcementManager.setState(1);
            // In landscape, the announcement starts collapsed.
            if (isLandscape()) {
                announcementManager.setExpanded(false);
            }
            updateControlsVisibility(true);
            lastClickTime = System.currentTimeMillis();
        }
    }

    private void stopAnnouncement() {
        if (announcementManager == null) {
            return;
        }
        if (announcementManager.isShowing()) {
            announcementManager.setState(0);
            updateControlsVisibility(false);
        }
    }

    private void animateTranslation(final boolean isHide) {
        int height = rootView.getHeight();
        rootView.setVisibility(View.VISIBLE);
        // Keyframes: hiding runs 0, 0, -height (up and out), showing runs -height, 0, 0 (down into
        // place), over 200 ms. The view is made visible first so the slide-in can be seen.
        rotateAnimator = ObjectAnimator.ofFloat(rootView, "translationY",
                new float[]{isHide ? 0 : -height, 0, isHide ? -height : 0}).setDuration(200);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHide) {
                    // INVISIBLE rather than GONE keeps the view's layout space, so getHeight stays
                    // valid for the next slide.
                    rootView.setVisibility(View.INVISIBLE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateAnimator.start();
        // The field is cleared right after start, so the running animation cannot be reached or
        // cancelled through it later.
        rotateAnimator = null;
    }

    @Override
    public final void onCoinUpdate(int type, String giftCount, String hostCurrentCoin) {
        // Updates of type 7000 leave every counter and view untouched.
        if (type == 7000) {
            return;
        }
        KewlLiveLogger.log("updateKcoin  GiftMsgContent:" + hostCurrentCoin + " old mHostKCoin:" + hostKCoin);
        // giftCount must parse as an int, or this throws NumberFormatException. Each gift adds
        // diff * coinRate to the session total. For example, with coinRate 2 and giftCount "5",
        // sessionKCoin rises by 10.
        int diff = Integer.valueOf(giftCount);
        // With no server total, the host total grows by the same amount as the session. With one,
        // the larger of it and the local total is kept. So a local 130 is not lowered by a server
        // "120", and host coins never go backwards here.
        if (TextUtils.isEmpty(hostCurrentCoin)) {
            hostKCoin += coinRate * diff;
            sessionKCoin += diff * coinRate;
        } else {
            hostKCoin = Math.max(Integer.valueOf(hostCurrentCoin), hostKCoin);
            sessionKCoin += diff * coinRate;
        }

        if (chatCallBack != null) {
            chatCallBack.onCoinChanged(sessionKCoin);
        }

        if (hostInfoLayout != null) {
            hostInfoLayout.setCoinCount("" + hostKCoin);
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.updateCoinCount("" + sessionKCoin);
        }

    }

    @Override
    public final void onCoinInfoUpdate(KCoinInfo kCoinInfo) {

        if (kCoinInfo != null) {
            KewlLiveLogger.log("initKcoin   kCoinInfo.mHostCurrencyNum:" + kCoinInfo.hostCurrencyNum + " old mHostKCoin:" + hostKCoin + " hostid " + kCoinInfo.hostId + " mBoZhuUid " + hostUid);
            // Coin info for any host other than the current one is ignored, so a late reply for
            // another room cannot overwrite these counters.
            if (TextUtils.equals(kCoinInfo.hostId, hostUid)) {
                // Counts only ever grow through this path. Rate and bonus are taken as sent.
                hostKCoin = Math.max(kCoinInfo.hostCurrencyNum, hostKCoin);
                receivedCount = Math.max(kCoinInfo.receivedCount, receivedCount);
                sessionKCoin = Math.max(kCoinInfo.sessionCurrencyNum, sessionKCoin);
                coinRate = kCoinInfo.coinRate;
                coinBonus = kCoinInfo.coinBonus;
            }
        } else {
            hostKCoin = 0;
            sessionKCoin = 0;
            receivedCount = 0;
            coinRate = 1;
            coinBonus = 0;
        }
        if (chatCallBack != null) {
            chatCallBack.onCoinChanged(sessionKCoin);
        }

        if (hostInfoLayout != null) {
            hostInfoLayout.setCoinCount("" + hostKCoin);
        }

        if (starCountText != null) {
            starCountText.setText(formatCount((long) receivedCount));
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.updateCoinCount("" + sessionKCoin);
        }
    }

    @Override
    public final void showAnchorDialog(HeadIcon icon, boolean isAnchor) {
        // Any earlier dialog helper is dismissed before a new one replaces it, so two profile
        // dialogs are not left open.
        if (anchorDialogHelper != null) {
            anchorDialogHelper.dismiss();
        }
        anchorDialogHelper = createFollowDialog(context, getDialogCallback());
        if (anchorDialogHelper == null) {
            return;
        }
        if (isAnchor) {
            Dialog dialog = anchorDialogHelper.buildAnchorDialog(ownerActivity, icon.uid,
                    hostName, hostUid,
                    liveVid, isAnchor, hostVisible, isLiteMode() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            String ownerName = hostName;
            // Official icons show the official name as the owner instead of the host name.
            if (icon.isOfficial) {
                ownerName = icon.officialName;
            }

            anchorDialogHelper.isOfficial = icon.isOfficial;
            anchorDialogHelper.hostMode = false;
            anchorDialogHelper.refresh();

            Dialog dialog = anchorDialogHelper.buildUserDialog(ownerActivity, icon.uid,
                    ownerName, hostUid,
                    icon.nickName, icon.faceUrl,
                    liveVid, hostFace,
                    liveType, roomMode,
                    hostVisible, isLiteMode() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
                anchorDialogHelper.setUserCallback(userDialogCallback);
            }
        }
    }


    @Override
    public final void showAnchorDialogWithPair(Pair<String, String> pair, boolean isAnchor) {
        anchorDialogHelper = createFollowDialog(context, getDialogCallback());
        if (anchorDialogHelper == null) {
            return;
        }
        if (isAnchor) {
            Dialog dialog = anchorDialogHelper.buildAnchorDialog(ownerActivity, pair.first,
                    hostName, hostUid,
                    liveVid, isAnchor, hostVisible,
                    isLiteMode() ? null : anchorDialogListener);
            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            Dialog dialog = anchorDialogHelper.buildUserDialog(ownerActivity, pair.first,
                    hostName, hostUid,
                    pair.second, "",
                    liveVid, hostFace,
                    liveType, roomMode,
                    hostVisible, isLiteMode() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
                anchorDialogHelper.setUserCallback(userDialogCallback);
            }
        }
    }

    @Override
    public final void showOfficialChannelPopup(OfficialChannelListInfo info, boolean autoDismiss) {
        if (!isActivityAlive()) {
            return;
        }
        officialChannelInfo = info;
        if (officialChannelInfo != null && isActivityAlive()) {
            // 判定弹框是否显示
            if (officialPopup != null && officialPopup.isShowing()) {
                // 数据更新
                officialAdapter.setData(officialChannelInfo);
                LinearLayoutManager mgr = (LinearLayoutManager) officialRecyclerView.getLayoutManager();
                mgr.scrollToPositionWithOffset(officialChannelInfo.selectedIndex, 0);
                return;
            }

            //未生成高宽忽略
            if (anchorNameView.getWidth() != 0) {
                View mMenuView = LayoutInflater.from(context).inflate(R.layout.official_channel_list_pop, null);
                officialRecyclerView = (RecyclerView) mMenuView.findViewById(R.id.recycler_view);
                LinearLayoutManager mgr = new LinearLayoutManager(playerActivity);
                mgr.setAutoMeasureEnabled(false);
                officialRecyclerView.setLayoutManager(mgr);
                officialAdapter = new OfficialChannelAdapter(context, officialChannelInfo, hostName);
                officialAdapter.itemClickCallBack = new OfficialChannelAdapter.ItemClickCallBack() {

                    @Override
                    public void onItemClick(View v, int pos) {
                        // Any click, selection, touch or dismissal removes the delayed message 50,
                        // which is queued 5 s after showing when autoDismiss is set. Interacting
                        // therefore keeps the popup from that delayed step.
                        mainHandler.removeMessages(50);
                        if (officialPopup != null) {
                            officialPopup.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(View v, int position) {
                        mainHandler.removeMessages(50);
                    }
                };
                officialRecyclerView.setAdapter(officialAdapter);
                mgr.scrollToPositionWithOffset(officialChannelInfo.selectedIndex, 0);

                // 默认宽度时加上名字的宽度
                if (officialPopupWidth == DimenUtils.dp2px(74.0F)) {
                    officialPopupWidth = officialPopupWidth + anchorNameView.getWidth();
                }
                officialPopup = new RTLPopupWindow(mMenuView, officialPopupWidth, DimenUtils.dp2px(405.0F));
                officialPopup.setTouchable(true);
                officialPopup.setFocusable(true);
                officialPopup.setOutsideTouchable(true);
                // A background drawable is set so outside-touch dismissal takes effect on older
                // Android versions.
                officialPopup.setBackgroundDrawable(new BitmapDrawable());
                officialPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mainHandler.removeMessages(50);
                    }
                });
                officialRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mainHandler.removeMessages(50);
                        return false;
                    }
                });
                officialPopup.showAsDropDown(officialAnchorView);

                if (autoDismiss) {
                    mainHandler.sendEmptyMessageDelayed(50, 5000L);
                }
            }
        }
    }


    @Override
    public final void updateFollowIcon(OfficialChannelListInfo info) {
        if (info != null) {

            if (followButton != null && isActivityAlive()) {
                // A followStatus of 1 shows the followed icon. Any other value shows the add icon
                // and the follow guide.
                if (info.followStatus == 1) {
                    followButton.setImageResource(R.drawable.official_followed);
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setImageResource(R.drawable.follow_add_ico);
                    followButton.setVisibility(View.VISIBLE);
                    showFollowGuide();
                }
            }
        }

    }

    @Override
    public final void onOfficialSwitch(String uid, long playingOfficialId) {
        // The switch toast is suppressed while a call is on screen.
        if (hostVisible) {
            return;
        }
        showToast(ApplicationDelegate.getContext().getString(R.string.toast_official_switch_live));
    }

    @Override
    public final void updateVideoDataInfo(VideoDataInfo newInfo) {

        if (newInfo == null) {
            return;
        }

        if (!isActivityAlive()) {
            return;
        }

        // During a call, only the programme fields of the current info change, and the info object
        // itself is kept.
        if (hasActiveCall()) {
            if (isHostLive()) {
                boolean isTopicSame = false;
                // The same vid means the host topic did not change, so nothing is reset.
                if (videoDataInfo != null && newInfo != null) {
                    if (TextUtils.equals(videoDataInfo.vid, newInfo.vid)) {
                        isTopicSame = true;
                    }
                }
                if (!isTopicSame) {
                    // A new topic while the host is live clears the programme id to 0 and switches
                    // back to the host and follow views.
                    videoDataInfo.programmeInfo.access_programme_id(0, 2);
                    videoDataInfo.notifyDataChanged();
                    updateRoomInfo();
                    setProgrammeViewVisible(false);
                    if (!isGroupLive() && !isAudioLive()) {
                        setHostViewVisible(true);
                        setFollowViewVisible(true);
                    }
                }
            } else {
                int programId = newInfo.programmeId;
                String programName = newInfo.programmeName;
                videoDataInfo.programmeInfo.access_programme_id(programId, 2);
                videoDataInfo.programmeInfo.access_programme_name(programName, 2);
                videoDataInfo.notifyDataChanged();
                updateRoomInfo();
                initOfficialHostInfo();
                setHostViewVisible(false);
                setFollowViewVisible(false);

                if (!isGroupLive() && !isAudioLive()) {
                    setProgrammeViewVisible(true);
                } else {
                    setProgrammeViewVisible(false);
                }
                updateTopicInfo();
                if (programmeHelper != null) {
                    programmeHelper.load("" + videoDataInfo.programmeId, false, false);
                }
            }
        } else {
            // With no call, the room state is reset. The info is swapped only when a chat callback
            // exists to receive it.
            if (newInfo != null && videoDataInfo != null) {
                resetLiveState(false, 0L);
                if (chatCallBack != null) {
                    videoDataInfo = newInfo;
                    chatCallBack.onVideoInfoChanged(newInfo);
                }
            }
        }
    }

}
