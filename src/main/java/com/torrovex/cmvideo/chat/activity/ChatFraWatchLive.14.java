package com.torrovex.cmvideo.chat.activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncImageView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.util.UserUtils;
import com.cmcm.vcall.VCall;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.leaderboard.ContributionUserInfo;
import com.torrovex.cmvideo.chat.liveleaderboard.LiveLeaderBoardReport;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.VCallAudienceView;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallControlPositionMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallSwitchJoinTypeMsgContent;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Field;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {
    private static String TAG = "ChatFraWatchLive";
    protected RelativeLayout bottomBarLayout;
    private PKAudienceControl pkAudienceControl;
    ViewGroup vcallContainer;
    Rect clipRect;
    SevenVcallAudienceControl sevenVcallControl;
    FirstRechargeManager firstRechargeManager;
    protected ViewGroup contentContainer;
    protected ChatGiftFragmentV2 giftFragment;

    private boolean cameraMaskExpanded;
    private ViewGroup cameraLayout;
    private ImageView cameraMaskImage;
    private AsyncImageView avatarView;
    private View avatarBackground;
    private ImageView likeIconView;
    private ImageView giftIconView;
    private RotateAnimation loadingAnimation;
    /**
     * Posted to show or hide the anchor-leave view. It does nothing when that view is absent.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean z) {
            this.show = z;
        }

        public final void run() {
            String str = TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(this.show);
            if (getAnchorLeaveView() != null) {
                if (this.show && playerActivity != null) {
                    CMVideoPlayerFragment cMVideoPlayerFragment = playerActivity.playerFragment;
                    // The background drawable is copied onto the cover only when the cover is
                    // still empty and a background exists. An existing cover is never replaced.
                    if (!(cMVideoPlayerFragment == null || cMVideoPlayerFragment.coverImage.getDrawable() != null || cMVideoPlayerFragment.backgroundImage == null)) {
                        cMVideoPlayerFragment.coverImage.setImageDrawable(cMVideoPlayerFragment.backgroundImage.getDrawable());
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE.
                getAnchorLeaveView().setVisibility(this.show ? 0 : 8);
            }
        }
    }

    interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    /**
     * Full screen is left first. The bottom panel is rebuilt only while the fragment is active.
     */
    public final void refreshVcallState() {
        if (isFullScreen()) {
            toggleScreenOrientation();
        }
        if (isActive()) {
            initBottomPanel(anchorUid, roomId, getChildFragmentManager());
        }
    }

    private void hideFirstRecharge() {
        if (this.firstRechargeManager == null) {
            return;
        }
        this.firstRechargeManager.hide();
    }

    @Override
    public final void onReceiveMessage(MessageContent messageContent) {
        super.onReceiveMessage(messageContent);
    }

    @Override
    public final void onPKGameRankChange(PKGameRankChangeMsgContent pKGameRankChangeMsgContent) {
        PKAudienceControl pKAudienceControl = this.pkAudienceControl;
        // The control, the rank list and uiControl must all be present. Otherwise the message is
        // neither reported nor shown.
        if (pKAudienceControl != null && pKGameRankChangeMsgContent.getmPkListData() != null && pKAudienceControl.uiControl != null) {
            // Any pending positionRunnable is cancelled before the new rank is applied.
            pKAudienceControl.mainHandler.removeCallbacks(pKAudienceControl.positionRunnable);
            LiveCommonReport.reportMessage(pKGameRankChangeMsgContent);
            int i = 0;
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            int incr2 = 0;
            // The entry whose uid equals myUid (case ignored) supplies my score and increment.
            // Every other entry overwrites the opponent values, so with more than two entries the
            // last non-matching one wins. If no entry matches, my score stays 0.
            while (i < pKGameRankChangeMsgContent.getmPkListData().size()) {
                if (pKAudienceControl.myUid.equalsIgnoreCase(((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).uid)) {
                    i2 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).score;
                    i4 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).incr;
                } else {
                    i3 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).score;
                    incr2 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).incr;
                }
                i++;
            }
            // Both scores must be non-decreasing against the stored marks, or the whole message is
            // dropped, increments included. With stored 120/80, a message carrying 110/90 changes
            // nothing. With 130/80 it is applied.
            if (pKAudienceControl.myMask <= ((long) i2) && pKAudienceControl.otherMask <= ((long) i3)) {
                pKAudienceControl.myMask = (long) i2;
                pKAudienceControl.otherMask = (long) i3;
                pKAudienceControl.uiControl.setIncrements(i4, incr2);
                pKAudienceControl.uiControl.setScores(i2, i3);
                pKAudienceControl.uiControl.updateProgress(i2, i3, true);
            }
        }
    }

    @Override
    public final void onPKGameHostRank(PKGameHostRankContent pKGameHostRankContent) {
        super.onPKGameHostRank(pKGameHostRankContent);
        if (this.pkAudienceControl != null) {
            this.pkAudienceControl.updateHostRank(pKGameHostRankContent);
        }
    }

    private boolean hostVisible;

    @Override
    protected final boolean checkVideoInfo() {
        boolean checked = super.checkVideoInfo();
        LogHelper.logDebug(TAG, "checkVideoInfo = " + checked);
        return checked;
    }

    @Override
    protected final void showContributorDialog(ContributionUserInfo contributionUserInfo) {
        if (contributionUserInfo != null) {
            this.anchorDialog = createAnchorDialog(this.dialogSource, getDialogCallback());
            boolean isSelf = TextUtils.equals(contributionUserInfo.uid, AccountManager.getInstance().getUserId());
            AnchorBaseDialog.OnAnchorDialogListener listener = null;
            if (isSelf) {
                // The dialog listener is passed only while not recording. During recording the
                // dialog gets null. Viewing oneself uses the shorter overload, without nick, face
                // or role.
                Dialog a = this.anchorDialog.createDialog(this.appContext, contributionUserInfo.uid, this.roomId, this.anchorUid, this.isHost, true, this.hostVisible, !isRecording() ? this.anchorDialogListener : listener);
                if (a != null && isActive()) {
                    a.show();
                }
            } else {
                Dialog a2 = this.anchorDialog.createDialog(this.appContext, contributionUserInfo.uid, this.roomId, this.anchorUid, contributionUserInfo.nickName, contributionUserInfo.face, this.isHost, this.isManager, this.userRole, this.isVcallOn, this.hostVisible, !isRecording() ? this.anchorDialogListener : listener);
                if (a2 != null && isActive()) {
                    a2.show();
                }
            }
            // Reported whenever both videoInfo and roomInfo are set, whether or not a dialog was
            // shown.
            if (this.videoInfo != null && this.roomInfo != null) {
                LiveLeaderBoardReport.reportBikiniAction(23, this.videoInfo.videoId, this.videoInfo.hostUid, contributionUserInfo.uid);
            }
        }
    }

    @Override
    protected final String getVideoId() {
        // Returns "" rather than null when no video info is loaded.
        return this.videoInfo == null ? "" : this.videoInfo.videoId;
    }

    @Override
    protected final String getHostUid() {
        if (this.videoInfo == null) {
            return "";
        }
        return this.videoInfo.hostUid;
    }


    @Override
    public final ChatGiftFragmentV2 getGiftFragment() {
        return this.giftFragment;
    }


    @Override
    public final void setCallTip(String str) {
        // Nothing is shown while the fragment is inactive.
        if (!isActive()) {
            return;
        }
        // The previous tip is cancelled so that only one call tip is on screen at a time.
        if (this.callTipToast != null) {
            this.callTipToast.cancel();
        }
        this.callTipToast = makeCallTipToast(str);

        try {
            this.callTipToast.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveCommonReport.reportSingleClick(36, 1, ChatFraWatchLive.this.roomId, 0);
                    ChatFraWatchLive.onCallTipClicked(ChatFraWatchLive.this);
                }
            });
            // Reads the toast's private mTN and then its mParams by reflection. A missing field
            // throws and is caught below. The toast is then still shown, with its default window
            // flags.
            Object toastHandler = getFieldValue(this.callTipToast, "mTN");
            if (toastHandler != null) {
                Object params = getFieldValue(toastHandler, "mParams");
                if (params != null && params instanceof WindowManager.LayoutParams) {
                    // NOT_FOCUSABLE | KEEP_SCREEN_ON, without NOT_TOUCHABLE, so the toast receives clicks
                    ((WindowManager.LayoutParams) params).flags = 136;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callTipToast.show();
    }

    /**
     * Only looks up fields declared on the target's runtime class itself, not on its superclasses.
     * getDeclaredField throws NoSuchFieldException when the name is absent.
     */
    private static Object getFieldValue(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = target.getClass().getDeclaredField(fieldName);
        if (declaredField != null) {
            declaredField.setAccessible(true);
            return declaredField.get(target);
        }
        return null;
    }


    @Override
    public final void performGiftClick() {
        if (this.giftIconView != null) {
            this.giftIconView.performClick();
        }
    }


    /**
     * Toggles giftIconView and does nothing when it is null.
     */
    private void setShareButtonVisible(boolean b) {
        if (this.giftIconView != null) {
            int i;
            ImageView imageView = this.giftIconView;
            if (b) {
                i = 0;
            } else {
                i = 8;
            }
            imageView.setVisibility(i);
        }
    }

    @Override
    public final void onNineVcallSwitchJoinType(final NineVcallSwitchJoinTypeMsgContent nineVcallSwitchJoinTypeMsgContent) {
        super.onNineVcallSwitchJoinType(nineVcallSwitchJoinTypeMsgContent);
        // Join-type changes reach the seven-seat control only in nine-vcall mode, after the base
        // class has handled them.
        if (isNineVcallMode() && this.sevenVcallControl != null) {
            this.sevenVcallControl.setJoinState(nineVcallSwitchJoinTypeMsgContent.getJointype(), null, false);

        }
    }

    @Override
    public final void onNineVcallControlPosition(NineVcallControlPositionMsgContent nineVcallControlPositionMsgContent) {
        super.onNineVcallControlPosition(nineVcallControlPositionMsgContent);
        if (isNineVcallMode() && this.sevenVcallControl != null) {
            this.sevenVcallControl.updateSeatClosed(nineVcallControlPositionMsgContent.getIndex(), nineVcallControlPositionMsgContent.getClose(), nineVcallControlPositionMsgContent.getJointype());

        }
    }

    /**
     * Does nothing unless vcallContainer exists. The other overlay views are used without null
     * checks, so they must be set whenever the container is. cameraMaskExpanded is reset in both
     * branches.
     */
    final void setVideoOverlayVisible(boolean z) {
        if (this.vcallContainer != null) {
            this.cameraMaskExpanded = false;
            if (z) {
                this.avatarView.setVisibility(View.VISIBLE);
                this.avatarBackground.setVisibility(View.VISIBLE);
                this.likeIconView.setVisibility(View.VISIBLE);
                this.likeIconView.startAnimation(this.loadingAnimation);
                this.giftIconView.setVisibility(View.VISIBLE);
                this.avatarView.displayImage(AccountManager.getInstance().getCurrentAccount().faceUrl, R.drawable.default_icon);
                this.cameraLayout.setVisibility(8);
                this.cameraMaskImage.setVisibility(8);
                // The container ignores clicks while the overlay is shown and takes them again
                // once it is hidden.
                this.vcallContainer.setClickable(false);
                return;
            }
            this.avatarView.setVisibility(8);
            this.avatarBackground.setVisibility(8);
            this.likeIconView.clearAnimation();
            this.likeIconView.setVisibility(8);
            // The gift icon stays visible in both states.
            this.giftIconView.setVisibility(View.VISIBLE);
            this.cameraLayout.setVisibility(8);
            this.cameraMaskImage.setVisibility(8);
            this.vcallContainer.setClickable(true);
        }
    }

    @Override
    public final void resetAudienceVcall() {
        if (this.videoInfo != null) {
            // leftSeatNum is narrowed to int for the join button.
            updateJoinButton(true, true, 0, 0, "", 0, this.videoInfo.hostUid, this.videoInfo.gender, this.videoInfo.gradeLevel, (int) this.videoInfo.leftSeatNum);
            resetVcallState();
            showFanBeams(false, 0);
        }
    }

    private void hideFanBeamViews() {
        if (this.audienceView != null) {
            this.audienceView.setVisibility(View.GONE);
        }
        if (this.audienceView2 != null) {
            this.audienceView2.setVisibility(View.GONE);
        }
    }

    /**
     * left, top, width, height and video* hold the stream geometry as received. The view* fields
     * hold the on-screen rect later used as layout params.
     */
    static final class BeamInfo {
        public String uid;
        public String nick;
        public int level;
        public int videoWidth;
        public int videoHeight;
        public int width;
        public int height;
        public int left;
        public int top;
        int viewWidth;
        int viewHeight;
        int viewLeft;
        int viewTop;

        private BeamInfo() {
        }

    }

    private ViewGroup audienceView;
    private ViewGroup audienceView2;
    private ImageView audienceLevelView;
    private TextView audienceNickView;
    private ImageView audienceLevelView2;
    private TextView audienceNickView2;

    private BeamInfo firstBeamInfo;
    /**
     * Second beam slot. showVCallAudience fills it only while the first slot holds a different
     * uid.
     */
    private BeamInfo rightDataHolder;

    /**
     * Acts only while the video is live. The local call is stopped only when hostVisible. Union
     * and nine modes also end the union call. Both beam slots are always cleared.
     */
    @Override
    public final void onHostVcallStop() {
        if (this.videoInfo != null && this.videoInfo.isLive()) {
            if (this.hostVisible) {
                stopVcall(VCall.StopReason.HOST_QUIT);
                if (isUnionVcallMode()) {
                    endVcallSession();
                }
            }
            if (isUnionVcallMode() || isNineVcallMode()) {
                stopVcallUnion("", true);
            }
            this.firstBeamInfo = null;
            this.rightDataHolder = null;
        }
    }

    /**
     * uid must be non-null. When it is the current user and hostVisible, the own call is stopped
     * and the method returns early, per mode.
     */
    public final void setCallSubtitle(String uid) {
        if (this.videoInfo != null && this.videoInfo.isLive()) {
            if (this.hostVisible && uid.equals(AccountManager.getInstance().getUserId())) {
                stopVcall(VCall.StopReason.HOST_QUIT);
                this.clipRect = null;
                if (isUnionVcallMode()) {
                    endVcallSession();
                    stopVcallUnion(uid, false);
                    return;
                } else if (isNineVcallMode()) {
                    stopVcallUnion(uid, false);
                    return;
                } else {
                    // In plain mode vcallContainer is used without a null check.
                    this.vcallContainer.setVisibility(View.GONE);
                    return;
                }
            }
            if (!isUnionVcallMode() && !isNineVcallMode()) {
                // Plain mode: the leaving user's slot is emptied. If the first slot leaves, the
                // second moves up. With first A and second B, A leaving gives first B and second
                // empty. Beams are hidden before re-showing so the views are relaid out.
                if (this.firstBeamInfo != null && uid.equals(this.firstBeamInfo.uid)) {
                    showFanBeams(false, 0);
                    if (this.rightDataHolder != null) {
                        this.firstBeamInfo = this.rightDataHolder;
                        this.rightDataHolder = null;
                    } else {
                        this.firstBeamInfo = null;
                    }
                    showFanBeams(true, 0);
                    // The report flag is reset only when the first slot changes.
                    setReportFlag(false);
                } else if (this.rightDataHolder != null && uid.equals(this.rightDataHolder.uid)) {
                    showFanBeams(false, 0);
                    this.rightDataHolder = null;
                    showFanBeams(true, 0);
                }
                updateVcallLayout(false);
                return;
            }
            stopVcallUnion(uid, false);
        }
    }

    /**
     * Runs only while live, added, and in neither audio nor screen mode. Beams are visible only
     * when isShow is true and the first slot is filled.
     */
    private void showFanBeams(boolean isShow, int pKType) {
        if (this.videoInfo != null && this.videoInfo.isLive() && isAdded() && !this.videoInfo.isAudioMode() && !this.videoInfo.isScreenMode()) {
            boolean visible;
            if (isShow && this.firstBeamInfo != null) {
                visible = true;
            } else {
                visible = false;
            }
            if (this.audienceView == null) {
                return;
            }
            // The shared enabled flag is updated before the hide path returns.
            VCallAudienceView.getInstance().enabled = visible;
            if (!visible) {
                this.audienceView.setVisibility(View.GONE);
                // audienceView2 is used unchecked, so it must exist whenever audienceView does.
                this.audienceView2.setVisibility(View.GONE);
                return;
            }
            // pKType 0 places the first beam at its stored view rect, player position 1. Types 1
            // and 2 copy vcallContainer's params and differ only in the top-margin flag. Only type
            // 2 moves the player to position 2.
            if (pKType == 0) {
                FrameLayout.LayoutParams tempParamsA = new FrameLayout.LayoutParams(this.firstBeamInfo.viewWidth, this.firstBeamInfo.viewHeight);
                tempParamsA.leftMargin = this.firstBeamInfo.viewLeft;
                tempParamsA.topMargin = this.firstBeamInfo.viewTop;
                this.audienceView.setLayoutParams(tempParamsA);
                if (getAudienceVcallPlayer() != null) {
                    getAudienceVcallPlayer().setPosition(this.firstBeamInfo.uid, 1);
                }
            } else {
                FrameLayout.LayoutParams tempParamsA = null;
                if (pKType == 1) {
                    FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) this.vcallContainer.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 19) {
                        tempParamsA = new FrameLayout.LayoutParams(tempParams);
                    }
                    tempParamsA.topMargin = VcallDimensUtils.getPreviewTopMargin(false, ApplicationDelegate.getApplication());
                    this.audienceView.setLayoutParams(tempParamsA);
                } else if (pKType == 2) {
                    FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) this.vcallContainer.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 19) {
                        tempParamsA = new FrameLayout.LayoutParams(tempParams);
                    }
                    tempParamsA.topMargin = VcallDimensUtils.getPreviewTopMargin(true, ApplicationDelegate.getApplication());
                    this.audienceView.setLayoutParams(tempParamsA);
                    if (getAudienceVcallPlayer() != null) {
                        getAudienceVcallPlayer().setPosition(this.firstBeamInfo.uid, 2);
                    }
                }
            }
            // Concatenating with "" makes a null nick display as the text null.
            this.audienceNickView.setText("" + this.firstBeamInfo.nick);
            this.audienceLevelView.setImageBitmap(UserUtils.getLevelBitmap(this.firstBeamInfo.level));
            this.audienceView.setVisibility(View.VISIBLE);
            // The second beam always takes player position 2.
            if (this.rightDataHolder != null && !TextUtils.isEmpty(this.rightDataHolder.uid)) {
                FrameLayout.LayoutParams temps1 = new FrameLayout.LayoutParams(this.rightDataHolder.viewWidth, this.rightDataHolder.viewHeight);
                temps1.leftMargin = this.rightDataHolder.viewLeft;
                temps1.topMargin = this.rightDataHolder.viewTop;
                this.audienceView2.setLayoutParams(temps1);
                this.audienceNickView2.setText("" + this.rightDataHolder.nick);
                this.audienceLevelView2.setImageBitmap(UserUtils.getLevelBitmap(this.rightDataHolder.level));
                this.audienceView2.setVisibility(View.VISIBLE);
                if (getAudienceVcallPlayer() != null) {
                    getAudienceVcallPlayer().setPosition(this.rightDataHolder.uid, 2);
                }
            }
            // A fanclick=1 event is reported each time beams are shown.
            BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
            tracer.putInt("fanclick", 1);
            BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.videoId);
            tracer1.putInt("sdk_type", 2);
            tracer1.report();
        }
    }

    /**
     * pos 0 selects the first slot and any other value the second. An empty slot makes this a
     * no-op. videoInfo must be set whenever a slot is filled.
     */
    public final void clickFanBeam(int pos) {
        BeamInfo tempBeam;
        if (pos == 0) {
            tempBeam = this.firstBeamInfo;
            if (tempBeam != null) {
                showUserInfo(tempBeam.uid, tempBeam.nick);
                BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
                tracer.putInt("fanclick", 2);
                BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.videoId);
                tracer1.putInt("sdk_type", 2);
                tracer1.report();
            }
            return;
        }
        tempBeam = this.rightDataHolder;
        if (tempBeam != null) {
            showUserInfo(tempBeam.uid, tempBeam.nick);
            BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
            tracer.putInt("fanclick", 2);
            BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.videoId);
            tracer1.putInt("sdk_type", 2);
            tracer1.report();
        }
    }

    private void showVCallAudience(
            final int index,
            final int top,
            final int left,
            final int width,
            final int height,
            final int videoWidth,
            final int videoHeight,
            final String uid,
            final String nick,
            final int level) {
        KewlLiveLogger.log(TAG, "onVCallAudienceCome :: showVCallUnion() params: index  : " + index + "  top = [" + top + "], left = [" + left + "], width = [" + width + "], height = [" + height + "], videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], uid = [" + uid + "], nick = [" + nick + "], level = [" + level + "]" + " thread = " + Thread.currentThread().getName());
        new StringBuilder("setVCallAudienceData: ").append(Log.getStackTraceString(new Throwable()));
        // These defaults are replaced by chatCallBack's screen size when present. Nothing is
        // stored unless both sizes are positive.
        int height2 = DimenUtils.getNavigationBarHeight();
        int screenWidth = DimenUtils.getScreenWidth();
        if (this.chatCallBack != null) {
            height2 = this.chatCallBack.getScreenHeight();
            screenWidth = this.chatCallBack.getScreenWidth();
        }
        if (screenWidth > 0 && height2 > 0) {
            Rect tmpRect;
            // A uid different from the first slot's is laid out in the second rect. A new or
            // repeated uid uses the first.
            if (this.firstBeamInfo != null && !this.firstBeamInfo.uid.equals(uid)) {
                if (isPlayerReady()) {
                    tmpRect = new Rect();
                    // Once the player is ready, the rect comes from fixed preview geometry. With
                    // bigImageWidth 600 and previewWidth 200, it spans left 600 to right 800,
                    // width 200. Otherwise updateRect derives it from the stream geometry.
                    tmpRect.left = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication());
                    tmpRect.top = VcallDimensUtils.getPreviewTop(true, ApplicationDelegate.getApplication());
                    tmpRect.right = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
                    tmpRect.bottom = VcallDimensUtils.getPreviewTop(true, ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewHeight(ApplicationDelegate.getApplication());
                    VCallAudienceView.getInstance().secondRect = tmpRect;
                } else {
                    VCallAudienceView.getInstance().updateRect(1,
                            top, left, width, height, videoWidth, videoHeight, screenWidth, height2);
                    tmpRect = VCallAudienceView.getInstance().secondRect;
                }
            } else if (isPlayerReady()) {
                tmpRect = new Rect();
                tmpRect.left = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication());
                tmpRect.top = VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getApplication());
                tmpRect.right = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
                tmpRect.bottom = VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewHeight(ApplicationDelegate.getApplication());
                VCallAudienceView.getInstance().firstRect = tmpRect;
            } else {
                VCallAudienceView.getInstance().updateRect(0,
                        top, left, width, height, videoWidth, videoHeight, screenWidth, height2);
                tmpRect = VCallAudienceView.getInstance().firstRect;
            }
            BeamInfo tmpBeamInfo = new BeamInfo();
            tmpBeamInfo.videoWidth = videoWidth;
            tmpBeamInfo.videoHeight = videoHeight;
            tmpBeamInfo.left = left;
            tmpBeamInfo.top = top;
            tmpBeamInfo.width = width;
            tmpBeamInfo.height = height;
            tmpBeamInfo.uid = uid;
            tmpBeamInfo.nick = nick;
            tmpBeamInfo.level = level;
            int start = 0;
            // A null rect leaves every view dimension at 0.
            tmpBeamInfo.viewLeft = tmpRect == null ? 0 : tmpRect.left;
            tmpBeamInfo.viewTop = tmpRect == null ? 0 : tmpRect.top;
            tmpBeamInfo.viewWidth = tmpRect == null ? 0 : tmpRect.width();
            if (tmpRect != null) {
                start = tmpRect.height();
            }
            tmpBeamInfo.viewHeight = start;
            // The same uid as the first slot refreshes that slot. Anyone else overwrites the
            // second, so a third viewer replaces the current second.
            if (this.firstBeamInfo == null || this.firstBeamInfo.uid.equals(tmpBeamInfo.uid)) {
                this.firstBeamInfo = tmpBeamInfo;
            } else {
                this.rightDataHolder = tmpBeamInfo;
            }
            playAudienceStream(uid);
        }
    }

    @Override
    public final void onVCallAudienceCome(
            final int index,
            final int top,
            final int left,
            final int width,
            final int height,
            final int videoWidth,
            final int videoHeight,
            final String uid,
            final String nick,
            final int level,
            final String extra) {
        // getUserId must be non-null here.
        boolean isSelf = AccountManager.getInstance().getUserId().equals(uid);
        int position = 1;
        // In plain mode, our own arrival only repositions the beams with type 1. No stream is
        // played.
        if (isSelf && !isUnionVcallMode() && !isNineVcallMode()) {
            showFanBeams(true, 1);
            return;
        }
        // When the host view is up and the container is visible in plain mode, the beams use type
        // 2 and the loading indicator is left alone.
        if (this.hostVisible && this.vcallContainer.getVisibility() == 0 && !isUnionVcallMode() && !isNineVcallMode()) {
            showVCallAudience(index, top, left, width, height, videoWidth, videoHeight, uid, nick, level);
            showFanBeams(true, 2);
            return;
        }
        showVcallLoading(false, 0L);
        showVCallAudience(index, top, left, width, height, videoWidth, videoHeight, uid, nick, level);
        if (!isUnionVcallMode() && !isNineVcallMode()) {
            showFanBeams(true, 0);
        } else {
            // Union mode takes position 2 once union users exist, otherwise 1. Nine mode uses the
            // message index as the position.
            if (isUnionVcallMode()) {
                if (getUnionUserCount() > 0) {
                    position = 2;
                }
            } else {
                position = index;
            }
            startVcallUnion(position, top, left, width, height, videoWidth, videoHeight, uid, nick, level, extra, false);
        }
        // The video offset follows the first slot's width, even when the newcomer went into the
        // second slot.
        super.updateVideoOffset(this.firstBeamInfo.viewWidth, 0);
    }
}
