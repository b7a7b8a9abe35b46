package com.torrovex.cmvideo.chat.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncCircleImageView;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.PermissionUtil;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.request.param.NewTaskLiveRefreshMessage;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.VCallAudienceView;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.cmvideo.chat.view.RecordShareFragment;
import com.torrovex.money.BasePayMgr;
import java.util.List;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack,
        CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    /**
     * Shows or hides the anchor-leave loading view.
     */
    final class ShowAnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        ShowAnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            String tag = TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);
            // Does nothing when there is no anchor leave view.
            if (getAnchorLeaveView() != null) {
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment fragment = playerActivity.currentFragment;
                    // Before showing, an empty cover image takes the preview image's drawable.
                    if (fragment != null && fragment.coverImage.getDrawable() == null && fragment.previewImage != null) {
                        fragment.coverImage.setImageDrawable(fragment.previewImage.getDrawable());
                    }
                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Keeps an invite until the camera and microphone permission result returns.
     */
    final class PendingInvite {
        String id;
        int type;
        int position;
        int mode;
        String name;
        String avatar;
        String extra;

        public PendingInvite(int mode, String id, int type, int position, String name, String avatar, String extra) {
            this.id = id;
            this.type = type;
            this.position = position;
            this.mode = mode;
            this.name = name;
            this.avatar = avatar;
            this.extra = extra;
        }
    }

    static final class LiveStateType {

        protected LiveStateType() {
        }

        public static final int OPTION_1 = 1;
        public static final int OPTION_2 = 2;
        public static final int TYPE_THREE = 3;
        public static final int OPTION_4 = 4;
        public static final int TYPE_FIVE  = 5;
        public static final int OPTION_6 = 6;
        public static final int TYPE_SEVEN  = 7;
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_NINE  = 9;
        public static final int TYPE_TEN   = 10;

        private static final int[] ALL_TYPES = {OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        public static int[] getValues() {
            // Returns a copy, so callers cannot change the shared array.
            return (int[]) ALL_TYPES.clone();
        }
    }

    interface IndexCallback{
        void onResult(int result);
    }

    private IndexCallback callback;
    private AsyncCircleImageView anchorAvatarView2;
    LiveDataManager liveDataManager;

    private WatchShareFragment shareFragment;
    /**
     * 分享区
     */
    private FrameLayout giftFrame;
    protected boolean bottomBarVisible;
    protected RelativeLayout bottomBarLayout;
    protected TextView anchorTitleView;
    private TextView anchorNameView;
    protected CMVideoPlayerActivity playerActivity;
    protected ViewGroup containerView;
    private int bonusCount;
    private long lastClickTime = 0L;
    protected Handler mainHandler;
    Runnable anchorLeaveRunnable;

    protected ChatGiftFragmentV2 giftFragment;

    private boolean isGiftShowing;
    private boolean eatGameStarting;
    private boolean hostVisible;
    boolean isSwitching = false;
    private boolean isMicOn = false;
    protected boolean isPaused = false;
    BasePayMgr payManager;
    private boolean isVcallShowing;
    private ChatFraSdk.CMVideoPlayerFraDelegate playerDelegate;
    private boolean isLandscape;
    private boolean bonusEnabled;
    ScreenRecorder screenRecorder;
    private RecordDialog recordDialog;
    private RecordShareFragment recordShareFragment;
    private PendingInvite pendingInfo;
    private RechargeBaseDialogFragment rechargeDialog = null;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    protected TriviaLiveController triviaController = null;
    private int retryCount = 0;
    private int lastTriviaId = 0;


    @Override
    public final void toggleShareFragment() {
        liveTracker.record(101);
        hideKeyboard();
        if (!isMicOn) {
            initShareFragment();
        }

        // The share bar is toggled only when isMicOn is set and the fragment's activity is still
        // alive; the delegate and apply frame below are updated either way.
        if(shareFragment != null && shareFragment.isActivityAlive() && isMicOn) {
            shareFragment.setBonusCount(bonusCount);
            shareFragment.shareScene = computeShareScene();
            shareFragment.openType = 1;
            // Each call flips the share bar state, but a pending capture share always forces it
            // open, so two taps during a capture do not close it.
            isSwitching = !isSwitching;
            if (shareCaptureRequested) {
                isSwitching = true;
            }

            if (isSwitching) {
                giftFrame.setVisibility(View.VISIBLE);
                if (videoInfo != null) {
                    new BaseTracerImpl("kewl_190003")
                            .put("kid", "2")
                            .put("source", "1")
                            .put("liveid2", videoInfo.vid)
                            .put("userid2", AccountManager.getInstance().getUserId())
                            .report();
                }
            } else {
                giftFrame.setVisibility(View.GONE);
            }
            if (isSwitching) {
                sendEndSignal(false, "");
            }

            // One share type per open, in this priority: gift, then eat game, then trivia, then
            // default. The gift and eat game flags are cleared here, so they apply to one open
            // only.
            if (isGiftShowing) {
                shareFragment.setShareType(528);
                isGiftShowing = false;
            } else if (eatGameStarting) {
                shareFragment.setShareType(530);
                eatGameStarting = false;
                shareFragment.openType = 24;
            } else if(isTriviaLive()) {
                shareFragment.setShareType(532);
            } else {
                shareFragment.setShareType(0);
            }

            // outAppShare is consumed here, and its open type can still be replaced by the capture
            // or trivia branches below.
            if (outAppShare) {
                outAppShare = false;
                shareFragment.openType = 6;
            }

            // The capture share works on a copy of the video info, so the capture image URL does
            // not leak into the shared videoInfo.
            if(shareCaptureRequested) {
                VideoDataInfo video = videoInfo.copy();
                video.proxy.access_videocapture(captureImageUrl, 2);
                video.refreshFromProxy();
                shareFragment.bindVideo(
                        isLandscapeScreen(),
                        video,
                        1);
                shareFragment.openType = 8;
            } else if(isTriviaLive() && triviaController != null) {
                VideoDataInfo video = videoInfo.copy();
                String inviteContent = CloudConfigDefine.getLiveTriviaShareText(
                        triviaController.getMoneyText().replace("$", ""));
                final TriviaConfigureBo bo = triviaController.configureBo;

                // retryCount picks the trivia share variant: 2 uses slot 1, 3 uses slot 2 with the
                // winner text, 4 uses slot 3 with the money text, and any other value uses slot 4
                // with the default share URL. A picture is applied only when the configuration
                // returns a non-empty one.
                if (retryCount == 2) {
                    if(TextUtils.isEmpty(inviteContent)) {
                        inviteContent = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt1,
                                triviaController.getMoneyText().replace("$", ""));
                    }

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(1, inviteContent);
                        video.proxy.access_title(shareTitle, 2);
                        String shareUrl = bo.getShareUrl(1, videoInfo.shareUrl);
                        video.proxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(1, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.proxy.access_videocapture(sharePic, 2);
                        }
                    }
                } else if (retryCount == 3) {
                    String replace = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt2,
                            AccountManager.getInstance().getCurrentAccount().nickName,
                            triviaController.winner);

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(1, replace);
                        video.proxy.access_title(shareTitle, 2);
                        new StringBuilder().append(lastTriviaId);
                        String shareUrl = bo.getShareUrl(2, videoInfo.shareUrl);
                        video.proxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(2, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.proxy.access_videocapture(sharePic, 2);
                        }
                    }

                    shareFragment.openType = 19;
                } else if (retryCount == 4) {
                    String replace = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt3,
                            triviaController.getMoneyText());

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(3, replace);
                        video.proxy.access_title(shareTitle, 2);
                        new StringBuilder().append(lastTriviaId);
                        String shareUrl = bo.getShareUrl(3, videoInfo.shareUrl);
                        video.proxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(3, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.proxy.access_videocapture(sharePic, 2);
                        }
                    }

                    shareFragment.openType = 18;
                } else if (videoInfo != null) {
                    if (TextUtils.isEmpty(inviteContent)) {
                        inviteContent = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_5);
                    }

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(4, inviteContent);
                        video.proxy.access_title(shareTitle, 2);
                        String shareUrl = bo.getDefaultShareUrl(videoInfo.shareUrl);
                        video.proxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(4, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.proxy.access_videocapture(sharePic, 2);
                        }
                    }
                }
                video.refreshFromProxy();
                shareFragment.bindVideo(
                        isLandscapeScreen(),
                        video,
                        0);
                shareFragment.openTriviaShare();
            } else {
                shareFragment.bindVideo(
                        isLandscapeScreen(),
                        videoInfo,
                        0);
            }
            // Cleared only after binding, so the capture image is used for exactly one open.
            shareCaptureRequested = false;
            shareFragment.animateBar(Boolean.valueOf(isSwitching));
            updateLayoutVisibility(!isSwitching);
            bottomMenu.updateVisibility(isSwitching ? View.INVISIBLE : View.VISIBLE);
            if (isSwitching) {
                if (isUserCardShowing()) {
                    showUserCard(false);
                }
            }

            if (isInputPanelShowing()) {
                inputPanel.setVisibility(View.GONE);
                setInputBarVisible(false);
            }
        }

        if(playerDelegate != null) {
            playerDelegate.onShareShown(isSwitching);
        }

        // The apply frame is touched only when it is not GONE, so a hidden frame stays hidden when
        // the share bar closes.
        if(unionAudienceControl != null && unionAudienceControl.getApplyFrame() != null &&
                unionAudienceControl.getApplyFrame().getVisibility() != View.GONE) {
            unionAudienceControl.getApplyFrame().setVisibility(isSwitching ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void showInputPanel() {
        // The callback is reset on every call, so an orientation result left from an earlier call
        // never updates the layout.
        super.showInputPanel();
        callback = null;

        if (inputPanel == null) {
            return;
        }

        // In landscape the panel opens only after the screen turns; a rotation result of 2 leaves
        // the layout unchanged.
        if(isLandscapeScreen() && !isInputPanelShowing()) {
            callback = new IndexCallback() {
                @Override
                public final void onResult(int result) {
                    if (result != 2) {
                        updateInputLayout();
                    }
                }
            };
            toggleScreenOrientation();
        } else {
            updateInputLayout();
        }
    }

    /**
     * Toggles the input panel and, while it is open, closes the share bar, gift panel and overlay
     * and hides the bottom menu. Expects shareFragment and giftFragment to exist already.
     */
    private void updateInputLayout() {
        hideKeyboard();

        boolean isShow = !isInputPanelShowing();
        if (isShow) {
            inputController.reset();
            inputPanel.setVisibility(View.VISIBLE);
            inputPanel.requestFocus();
        } else {
            inputPanel.setVisibility(View.GONE);
        }

        boolean isInput = isInputPanelShowing();
        if (isInput) {
            sendEndSignal(false, "");
        }

        // isSwitching must go false together with the bar, or the next touch outside would try to
        // close an already closed share bar.
        if(shareFragment.isBarShowing()) {
            isSwitching = false;
            shareFragment.animateBar(Boolean.FALSE);
        }

        if(!giftFragment.isHidden) {
            updateBottomBar(true, -1);
        }

        if(isOverlayShowing()){
            onTurnplateClosed();
            clearOverlay();
        }

        updateLayoutVisibility(!isInput);
        bottomMenu.updateVisibility(isInput ? View.INVISIBLE : View.VISIBLE);
        setInputBarVisible(isInput);

        if(playerDelegate != null) {
            playerDelegate.onInputShown(isInput);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isPaused = false;

        if (payManager != null) {
            payManager.handleActivityResult(requestCode, resultCode, data);
        }

        // 直播录屏
        if(requestCode == 4660 && resultCode == -1) {
            if(screenRecorder != null) {
                screenRecorder.setPlayerHolder(playerActivity.currentFragment.playerHolder);
                screenRecorder.setProjectionResult(resultCode, data);

                recordDialog = new RecordDialog(playerActivity);
                recordDialog.callback = this;
                recordDialog.liveId = liveId;
                recordDialog.anchorId = anchorId;
                recordDialog.show();
            }
        }

        // While the record share dialog is showing, it alone takes the result; the recharge,
        // share, gift and permission handling below is skipped for this call.
        if(recordShareFragment != null && recordShareFragment.isDialogShowing()) {
            recordShareFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (rechargeDialog != null) {
            rechargeDialog.onActivityResult(requestCode, resultCode, data);
        }

        if (shareFragment != null) {
            // Fragments started from this activity get request codes with extra bits above the low
            // 16, so only the low 16 bits go to the share fragment; for example 0x10004 & 0xFFFF
            // is 4. Recharge and gift dialogs get the full code.
            shareFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
        }

        if(giftFragment != null){
            giftFragment.onActivityResult(requestCode, resultCode, data);
        }

        // After the camera and microphone permission screen returns with every permission granted,
        // a stored invite is accepted only while the bottom bar is visible; otherwise the audio
        // permission is requested.
        if (requestCode == 291 &&
                !PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicrophonePermissions)) {
            if(pendingInfo != null && bottomBarVisible) {
                handleAcceptedInvite(pendingInfo);
            } else {
                requestAudioPermission();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onStatusListUpdate(List<Object> dataList) {
        if (liveDataManager != null) {
            liveDataManager.loadItems(dataList);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void refreshLiveData() {
        if (liveDataManager != null) {
            liveDataManager.refresh(true, 0);
        }
    }

    public final void requestNewTaskRefresh() {
        // No refresh is requested when hasAccountFlag() is true.
        if (hasAccountFlag()) {
            return;
        }

        NewTaskLiveRefreshMessage newTaskInfoMessage = new NewTaskLiveRefreshMessage(liveId,  new AsyncActionCallback() {
            @Override
            public final void onResult(final int errCode, final Object object) {
                // The result may arrive off the main thread, so the UI work is posted to
                // mainHandler and dropped if the activity is gone by then.
                if (errCode == 1 && object != null &&
                        object instanceof NewTaskLiveRefreshMessage.NewTaskRefreshInfo) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public final void run() {
                            if (isActivityAlive()) {
                                NewTaskLiveRefreshMessage.NewTaskRefreshInfo info = (NewTaskLiveRefreshMessage.NewTaskRefreshInfo) object;
                                onNewTaskInfo(info);
                                if (info.redCount == 1) {
                                    if (taskEntryView != null) {
                                        taskEntryView.showRedDot();
                                    }
                                    // Removing before sending keeps one pending message 41 at
                                    // most, 5 seconds after the latest red dot.
                                    mainHandler.removeMessages(41);
                                    mainHandler.sendEmptyMessageDelayed(41, 5000L);
                                }
                                if (info != null && info.lastTime > 0) {
                                    mainHandler.removeMessages(38);
                                    // lastTime is in seconds; 30 becomes a 30000 ms delay for
                                    // message 38, replacing any earlier one.
                                    mainHandler.sendEmptyMessageDelayed(38, info.lastTime * 1000);
                                }
                            }
                        }
                    });
                }
            }
        });
        newTaskInfoMessage.setTag(getHttpTag());
        HttpManager.getInstance();
        HttpManager.send(newTaskInfoMessage);
    }

    /**
     * true hides the input bar and false shows it; INVISIBLE keeps its layout space.
     */
    private void setInputBarVisible(boolean flag) {
        if (inputBar != null) {
            inputBar.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public final void onVcallEnabled(boolean enabled) {
        if (vcallEntry != null) {
            // INVISIBLE rather than GONE, so the call entry keeps its place in the layout.
            vcallEntry.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final void updateAnchorViews() {
        // show anchor name view
        if (anchorNameView != null && !TextUtils.isEmpty(anchorName)) {
            anchorNameView.setText(anchorName);
        }

        // show anchor icon view
        if (anchorAvatarView2 != null) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.wornBadge)) {
                anchorAvatarView2.setVirefiedImg(videoInfo.wornBadge);
            }

            if (!TextUtils.isEmpty(anchorFace)) {
                anchorAvatarView2.loadImage(anchorFace, R.drawable.default_icon);
            } else {
                anchorAvatarView2.setImageResource(R.drawable.default_icon);
            }

            // Official lives hide the anchor avatar; the branch for other lives below shows it
            // again.
            if (isOfficialLive()) {
                anchorAvatarView2.setVisibility(View.GONE);
            }
        }

        if (isOfficialLive()) {
            if (officialIcon != null) {
                officialIcon.setVisibility(View.VISIBLE);
                officialIcon.setIcon(R.drawable.official_live_icon);
            }
            if(officialTag != null){
                officialTag.setVisibility(View.VISIBLE);
            }

            if (topBar != null) {
                topBar.setBackgroundResource(R.drawable.official_live_top_bg);
            }
            // Official lives show the programme name, cut to 13 characters and without a width
            // limit. Other lives keep the full name within 80 dp at 14 sp.
            if (anchorNameView != null && videoInfo != null) {
                anchorNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                anchorNameView.setMaxWidth(Integer.MAX_VALUE);
                anchorNameView.setTextSize(12);
                anchorNameView.setText(videoInfo.programmeName);
                // The width is read after layout, so it is posted. For example, a 200 px name on a
                // density 3 screen gives 200 + 222 = 422 px.
                anchorNameView.post(new Runnable() {
                    @Override
                    public final void run() {
                        topBarWidth = anchorNameView.getWidth()
                                + DimenUtils.dpToPx(74);
                    }
                });
            }

            if (!TextUtils.isEmpty(anchorFace) && officialAvatar != null) {
                officialAvatar.loadImage(anchorFace, R.drawable.default_icon);
            }
            if (!TextUtils.isEmpty(anchorName) && officialName != null) {
                officialName.setText(anchorName);
            }
        } else {
            if (officialIcon != null) {
                officialIcon.setVisibility(View.GONE);
            }

            if(topBar != null){
                topBar.setBackgroundResource(R.drawable.play_user_bg);
            }

            if (officialTag != null) {
                officialTag.setVisibility(View.GONE);
            }

            if(anchorAvatarView2 != null){
                anchorAvatarView2.setVisibility(View.VISIBLE);
            }

            if(anchorNameView != null) {
                anchorNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                anchorNameView.setMaxWidth(DimenUtils.dpToPx(80));
                anchorNameView.setTextSize(14);
            }
        }
    }

    private long startTimeMillis;
    Rect clipRect;
    VcallUnionAudienceControl unionAudienceControl;

    /**
     * Returns true when the touch is used here, false when it should go on. Each open panel is
     * closed one per touch, in this order: user card, share bar, overlay, input panel, bonus
     * panel.
     */
    protected final boolean onTouchOutside(final MotionEvent event) {
        if(!isReady) return false;
        if (isLandscape) {
            return false;
        }

        // Touches within 1 second of lastClickTime are ignored.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return false;
        }
        // dismiss watcher's dialog fragment
        if (isUserCardShowing()) {
            showUserCard(false);
        }

        if(isSwitching) {
            toggleShareFragment();
            return false;
        }

        if(isOverlayShowing()){
            onTurnplateClosed();
            clearOverlay();
            return false;
        }

        if(isInputPanelShowing()) {
            showInputPanel();
            return false;
        }

        // 关闭bonustask
        if (bonusEnabled) {
            dismissBonusPanel();
            return false;
        }

        resetVcallState2();

        // common action
        if (isBarrageMode()) {
            // In barrage mode a lift or cancel opens input at most once per 1.5 seconds, and every
            // event is consumed.
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    && System.currentTimeMillis() - startTimeMillis > 1500) {
                startTimeMillis = System.currentTimeMillis();
                sendChatMessage();
            }
            return true;
        }

        if (isLiveEnded) {
            return false;
        }

        if(screenMode == vcallScreenMode) {
            if (isVcallShowing) {
                setPanelVisibility(false);
            } else {
                setPanelVisibility(true);
            }
            return false;
        }

        // vcall
        if (hostVisible) {
            // A press inside the host's call window is passed on, so that window gets its own
            // touch.
            if (clipRect != null && clipRect.contains((int)event.getX(), (int)event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return false;
                }
            }
        }

        new StringBuilder("watch heart on focus change listener has focus onTouch = action ").append(event.getAction());
        CRLog.init();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 显示点赞效果
                // Directly deals with the press start event, indicating that
                // the user finger is still on the screen.
                if(praiseView != null){
                    praiseView.setIsHeartPressed(true);
                    praiseView.setHeartClickedState(true);
                    praiseView.setPressedTime(System.currentTimeMillis());
                    praiseView.resetPraise();
                    praiseView.startPraise();
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Holding for 1 second runs anchorLeaveRunnable; lifting, cancelling or any other
                // action removes it first.
                mainHandler.postDelayed(anchorLeaveRunnable, 1000L);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Deals with the press up, indicating that
                // the user is done clicking
                if(praiseView != null){
                    praiseView.setHeartClickedState(false);
                    praiseView.setIsHeartPressed(false);
                    praiseView.stopPraise();
                }
                // remove callback
                mainHandler.removeCallbacks(anchorLeaveRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                float startMoveX = touchDownX;
                float startMoveY = touchDownY;
                float endMoveX = event.getX();
                float endMoveY = event.getY();

                // Moving more than 40 px on either axis from the press point cancels the long
                // press, so a drag does not trigger it.
                boolean isMoving = Math.abs(startMoveX - endMoveX) > 40 || Math.abs(startMoveY - endMoveY) > 40;
                if (isMoving) {
                    mainHandler.removeCallbacks(anchorLeaveRunnable);
                }
                break;
            default:
                // remove callback
                mainHandler.removeCallbacks(anchorLeaveRunnable);
                break;
        }

        // 扇子区域单独处理
        if (VCallAudienceView.getInstance().enabled && videoInfo != null && !isInVcall()) {
            Rect clipRect = VCallAudienceView.getInstance().leftRect;
            if (clipRect != null && clipRect.contains((int)event.getX(), (int)event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickFanBeam(0);
                }
            }
            clipRect = VCallAudienceView.getInstance().rightRect;
            if (clipRect != null && clipRect.contains((int)event.getX(), (int)event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickFanBeam(1);
                }
            }
        }
        return true;
    }

    @Override
    public final boolean canStartVcall(boolean showTips) {
        if(isSwitching) {
            if(showTips) {
                toggleShareFragment();
            }
            return false;
        }

        if(isInputPanelShowing()) {
            if(showTips) {
                showInputPanel();
            }
            return false;
        }

        if (bonusEnabled) {
            if(showTips) {
                dismissBonusPanel();
            }
            return false;
        }

        if(isUserCardShowing()){
            if(showTips) {
                showUserCard(false);
            }
            return false;
        }

        if(recordDialog != null && recordDialog.isShowing()) {
            recordDialog.finishRecording(2);
            recordDialog = null;
            return false;
        }

        if(isOverlayShowing()){
            if(showTips) {
                clearOverlay();
                onTurnplateClosed();
            }
            return false;
        }

        if(bottomPanel != null && bottomPanel.isVisible()) {
            if(showTips) {
                bottomPanel.close();
            }
            return false;
        }

        if (popupDialog != null && popupDialog.isShowing()) {
            if (showTips) {
                dismissPopupDialog();
            }
            return false;
        }
        resetVcallState2();
        return true;
    }

    @Override
    protected final void dismissBonusPanel() {
        // The views are restored only if bonusEnabled is still set after the base class has closed
        // the panel.
        super.dismissBonusPanel();
        if (bonusEnabled) {
            bottomMenu.updateVisibility(View.VISIBLE);
            updateBottomBar(true, -1);
            updateLayoutVisibility(true);
            showChatList(true);
            setInputBarVisible(false);
        }
    }

    /**
     * Opens the chat input, or asks the user to log in first.
     */
    private void sendChatMessage() {
        // Does nothing in landscape or before the room is ready; a logged-out user is sent to
        // login instead.
        if(isLandscape) return;
        if(!isReady) return;
        if (!AccountManager.getInstance().isLoggedIn()) {
            ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 5);
            return;
        }

        SessionManager.getInstance().requestAuthToken();

        // Muted users are blocked only outside barrage mode; barrage input is still allowed.
        if (isForbidTalk && !isBarrageMode()) {
            CustomToast.showText(activityContext, getResources().getString(R.string.chat_forbid_me_talk), 1000);
            return;
        }

        if(isBarrageMode()){
            setInputEnabled(Boolean.FALSE);
        } else {
            setInputEnabled(Boolean.TRUE);
        }

        // Both branches toggle the keyboard the same way; each also clears isLandscape afterwards.
        if (inputManager.keyboardShown) {
            if (isKeyboardShowing()) {
                hideKeyboard();
            } else {
                startLiveInput();
            }
            isLandscape = false;
            return;
        }

        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            startLiveInput();
        }
        isLandscape = false;
    }

    private void setInputEnabled(Boolean isEnabled) {
        if(inputManager != null){
            inputManager.setBarrageMode(isEnabled);
            isEnabled.booleanValue();
            inputManager.setBarrageMode(isEnabled);
        }
    }

}
