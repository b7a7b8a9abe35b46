package com.torrovex.cmvideo.chat.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.imageloader.AsyncCircleImageView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.turnplate.PlateDataManager;
import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.data.TurnplateBo;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.dialog.LevelUpDialog1;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.task.CheckInResultManager;
import com.cmcm.user.view.RollingTextView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UaHelper;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.PressAlphaImageView;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.cmvideo.chat.view.RecordShareFragment;

import de.greenrobot.event.EventBus;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
        PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface,
        IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback,
        VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {
    private static String TAG = "ChatFraWatchLive";
    protected boolean liveFlag;
    protected RelativeLayout anchorInfoLayout;
    protected TextView anchorTitleView;
    protected ImageView anchorAvatarView;
    protected RelativeLayout bottomBarLayout;
    ViewGroup vcallContainer;
    VcallUnionAudienceControl unionAudienceControl;
    private boolean closeFlag;
    private View anchorAreaView;
    private ServiceConfigManager serviceConfig;
    private AsyncCircleImageView anchorAvatarView2;
    private TextView anchorNameView;
    private ChatFraSdk.CMVideoPlayerFraDelegate playerDelegate;
    private LowMemImageView animatedImage;
    private WatchShareFragment shareFragment;
    ScreenRecorder screenRecorder;
    private RecordDialog recordDialog;
    private RecordShareFragment recordShareFragment;
    private View guideView;
    SevenVcallAudienceControl sevenVcallControl;
    private TurnplateFragment turnplateFragment;
    private TurnPlateData turnPlateData;
    CashDialog cashDialog;
    private boolean cashFlag;
    private CheckInResultManager checkInManager;
    LiveDataManager liveDataManager;
    boolean flagHs;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected View rootViewTop;
    protected ViewGroup contentContainer;
    protected ChatGiftFragmentV2 giftFragment;
    protected boolean isPaused = false;
    private RechargeBaseDialogFragment rechargeDialog = null;
    private boolean flagGX = false;
    boolean attached = false;
    private boolean giftEnabled = false;
    private boolean checkFlag = false;
    protected Handler mainHandler;
    Runnable firstRunnable;
    Runnable initRunnable;
    Runnable dismissRunnable;
    LevelUpDialog1.DialogActionInterF levelUpListener;
    private boolean flagHv;

    /**
     * Shows or hides the anchor-leave view. When showing, it first copies the video cover drawable
     * into the current fragment's cover image, but only if that image is still empty. A missing
     * player activity skips the copy but still toggles visibility.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show\uff1a ").append(show);
            if (getAnchorLeaveView() != null) {
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment current = playerActivity.currentFragment;
                    if (current != null && current.coverImageView.getDrawable() == null && current.videoCoverView != null) {
                        current.coverImageView.setImageDrawable(current.videoCoverView.getDrawable());
                    }
                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Constructor parameters are stored out of order: uid goes to index, sex to index2 and rank to
     * index3.
     */
    final class UserInfo2 {
        String label;
        int index;
        int index2;
        int index3;
        String url;
        String url2;
        String extra;

        public UserInfo2(int rank, String name, int uid, int sex, String avatar, String avatarFrame, String title) {
            label = name;
            index = uid;
            index2 = sex;
            index3 = rank;
            url = avatar;
            url2 = avatarFrame;
            extra = title;
        }
    }

    static final class LiveStateType {
        public static final int OPTION_1 = 1;
        public static final int OPTION_2 = 2;
        public static final int TYPE_THREE = 3;
        public static final int OPTION_4 = 4;
        public static final int TYPE_FIVE = 5;
        public static final int OPTION_6 = 6;
        public static final int TYPE_SEVEN = 7;
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_NINE = 9;
        public static final int TYPE_TEN = 10;

        private static final int[] ALL_TYPES = new int[]{
                OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE,
                OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN
        };

        /**
         * Returns a copy, so callers cannot alter the shared array.
         */
        public static int[] getValues() {
            return ALL_TYPES.clone();
        }
    }

    interface IndexCallback {
        void onResult5(int position);
    }

    @Override
    public final void setPlayerFraDelegate(ChatFraSdk.CMVideoPlayerFraDelegate p) {
        playerDelegate = p;
    }

    /**
     * Does nothing, and reports nothing, when no share fragment exists.
     */
    @Override
    public final void onCaptureShare(String url) {
        if (shareFragment != null) {
            shareRequested = true;
            shareUrl = url;
            hideShareLayer();
            refreshShareView();
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot2");
            tracer.put("kid", 2);
            tracer.report();
        }
    }

    /**
     * Unlike a cancel, a finished share also clears share state and resets the vcall state.
     */
    @Override
    public final void onCaptureShareFinished() {
        shareBitmap = null;
        shareCancelled = true;
        clearShareState();
        resetVcallState2();
    }

    @Override
    public final void onCaptureShareCanceled() {
        shareBitmap = null;
        shareCancelled = true;
    }

    @Override
    public final void onRecordDialogShown() {
        // 4 is View.INVISIBLE. The overlay keeps its layout space while the record dialog is up.
        shareOverlay.setVisibility(4);
    }

    /**
     * The close button is hidden while recording. Without a recorder both calls are no-ops and the
     * button stays as it was.
     */
    @Override
    public final void startRecord() {
        ScreenRecorder recorder = this.screenRecorder;
        if (recorder != null) {
            recorder.startRecord();
            anchorAreaView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void stopRecord(boolean isShare) {
        ScreenRecorder recorder = this.screenRecorder;
        if (recorder != null) {
            recorder.stopRecord(isShare);
            anchorAreaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRecordDialogDismissed() {
        // 0 is View.VISIBLE, restoring the overlay hidden in onRecordDialogShown.
        shareOverlay.setVisibility(0);
    }

    @Override
    public final void onRecordFinished(final String path, String imagePath) {
        // A recording that finishes while paused is dropped; no dialog or toast follows.
        if (isPaused) {
            return;
        }
        final VidInfo vidInfo = new PublishVidInfo();
        vidInfo.videoPath = path;
        vidInfo.coverPath = imagePath;
        // The activity checks run when the post executes, not when it is queued, because the
        // activity can finish in between.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new StringBuilder("RecordVideoPath:").append(path);
                if (playerActivity != null && !playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    if (ScreenRecorder.isRecordValid(path)) {
                        // A valid recording with a host that is not ready ends silently, without
                        // the error toast.
                        if (!isHostReady(hostContext)) {
                            return;
                        }
                        // An existing fragment is reused, but its dismiss listener is replaced
                        // each time. Dismissal resumes the host and drops the reference, so the
                        // next recording builds a new fragment.
                        if (recordShareFragment == null) {
                            recordShareFragment = new RecordShareFragment();
                        }
                        recordShareFragment.dismissListener = new RecordShareFragment.DismissListener() {
                            @Override
                            public final void onDismiss() {
                                resumeHost(hostContext);
                                recordShareFragment = null;
                            }
                        };
                        recordShareFragment.setData(videoInfo, vidInfo);
                        try {
                            recordShareFragment.show(getChildFragmentManager(), "RecordShareDialog");
                        } catch (Exception e) {
                        }
                        return;
                    }
                    ToastUtils.show(ApplicationDelegate.getContext(), playerActivity.getString(R.string.record_error), 0);
                }
            }
        });
    }

    /**
     * Expects recordDialog to be set when the post runs. It is cleared here, so each stop must
     * follow a dialog being assigned.
     */
    @Override
    public final void onRecordStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                recordDialog.setState(3);
                recordDialog = null;
                setBottomViewsVisible(true);
                setVcallSwitch(true);
                shareOverlay.setVisibility(0);
            }
        });
    }

    public final void refreshGiftFragment() {
        ChatGiftFragmentV2 fragment = this.giftFragment;
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * While the keyboard is up, vcall views are hidden only for the active vcall mode; PK views
     * are hidden whenever PK control exists.
     */
    @Override
    public final void onKeyboardShow() {
        onKeyboardStateChanged(true);
        if (isSevenVcallActive()) {
            if (sevenVcallControl != null) {
                sevenVcallControl.setViewsVisible(false);
            }
        }
        if (isUnionVcallActive()) {
            if (unionAudienceControl != null) {
                unionAudienceControl.setViewsVisible(false);
            }
        }
        if (pkAudienceControl != null) {
            pkAudienceControl.setViewsVisible(false);
        }
    }

    @Override
    public final void onKeyboardHide() {
        onKeyboardStateChanged(false);
        updateInputPanel(false);
        if (touchLayer != null) {
            touchLayer.requestFocus();
        }
        if (isSevenVcallActive()) {
            if (sevenVcallControl != null) {
                sevenVcallControl.setViewsVisible(true);
            }
        }
        if (isUnionVcallActive()) {
            if (unionAudienceControl != null) {
                unionAudienceControl.setViewsVisible(true);
            }
        }
        if (pkAudienceControl != null) {
            pkAudienceControl.setViewsVisible(true);
        }
        stopAnnouncement();
    }

    /**
     * The plate entry is enabled only outside linked sessions and private rooms, with plate data
     * and video info present and roomMode 0. The gift fragment is told only when the value
     * actually changes.
     */
    private void updateTurnplateGiftState() {
        boolean old = giftEnabled;
        giftEnabled = !isLinkedSession() && !isPrivateRoom() && turnPlateData != null && videoInfo != null && videoInfo.roomMode == 0;
        if (giftEnabled != old && giftFragment != null) {
            giftFragment.plateEnabled = this.giftEnabled;
            giftFragment.updatePlateEntry();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host activity is a CMVideoPlayerActivity; any other host fails the cast.
        if (activity != null) {
            playerActivity = (CMVideoPlayerActivity) activity;
        }

        if (fullscreenHelper != null) {
            fullscreenHelper.register(this);
        }

        this.serviceConfig = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());

        turnPlateData = PlateDataManager.getInstance().turnPlateData;

        // From here the default EventBus holds a reference to this fragment until it is
        // unregistered.
        EventBus.getDefault().register(this);

        UaHelper.init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept and returned again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.chat_fra_watch_live, container, false);

            if (fullscreenHelper != null) {
                fullscreenHelper.rootView = rootView;
            }

            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onViewAttached(rootView);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onViewDetached(rootView);

                    // The listener removes itself on the first detach, so a later re-attach of the
                    // same root no longer calls onViewAttached.
                    rootView.removeOnAttachStateChangeListener(this);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootViewTop = rootView.findViewById(R.id.chat_watch_live_top_id);

        bindCommonListeners(rootView, this);

        // Inside this branch hasAccountFlag() is true, so every switch is set off. For example,
        // setSwitch(false) and updateSwitch(false, true).
        if (hasAccountFlag()) {
            if (soundSwitch != null) {
                soundSwitch.setSwitch(!hasAccountFlag());
            }
            if (coinBar != null) {
                coinBar.setSwitch(!hasAccountFlag());
            }
            // The bonus adapter is touched only when the list already has items.
            if (bonusList != null && bonusList.items.size() > 0 && bonusAdapter != null) {
                bonusAdapter.updateSwitch(!hasAccountFlag(), hasAccountFlag());
            }
            if (switchView != null) {
                switchView.setSwitch(!hasAccountFlag());
            }
            if (toolbar != null) {
                toolbar.switchEnabled = !hasAccountFlag();
            }
        }

        userTitleView = rootView.findViewById(R.id.user_title);
        messageList = (RecyclerView) rootView.findViewById(R.id.scrollView_linearlayout);
        friendCountView = (RollingTextView) rootView.findViewById(R.id.friend_count);
        guideView = rootView.findViewById(R.id.trivia_top_list);

        if (coinBar != null) {
            coinBar.setCoinViewClickListener(this);
        }
        anchorAvatarView2 = (AsyncCircleImageView) rootView.findViewById(R.id.img_user_head);
        anchorAvatarView2.setOnClickListener(this);
        officialHeadView = (FrescoImageWarpper) rootView.findViewById(R.id.img_official_head_new);
        officialSplitView = rootView.findViewById(R.id.view_official_split);

        anchorNameView = (TextView) rootView.findViewById(R.id.anchor_nickname);
        inviteTextView = (TextView) rootView.findViewById(R.id.txt_invite);
        inviteTextView.setOnClickListener(this);
        inviteButton = (PressAlphaImageView) rootView.findViewById(R.id.img_invite);
        inviteButton.setOnClickListener(this);

        // weakFollowState is 2 when the "weak_follow_guide" config flag is on, otherwise 0.
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("weak_follow_guide", false)) {
            weakFollowState = 2;
        } else {
            weakFollowState = 0;
        }

        userTitleView.setOnClickListener(this);
        if (isLandscapeLayout()) {
            ViewGroup.LayoutParams layoutParams = anchorNameView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            anchorNameView.setLayoutParams(layoutParams);
        }
        refreshFollowState();

        setupLiveData();
        CloudConfigDefine.refresh();
        if (coinBar != null && taskBonusMsg != null) {
            coinBar.prepareTaskBonus();
            coinBar.setTaskBonusMsg(taskBonusMsg);
        }
        setupTopBar();
        initEngineAnim((ViewGroup) rootView.findViewById(R.id.engine_anim_container));
        anchorAreaView = rootView.findViewById(R.id.img_close);
        anchorAreaView.setOnClickListener(this);
        touchLayer = (CustomFrameLayout) rootView.findViewById(R.id.chat_fragment_layout);
        touchLayer.setCustomRelativeLayoutInterface(this);
        // Custom touch handling is installed only in fullscreen or prerecorded mode.
        if (isFullscreenMode || isPrerecorded) {
            touchLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onChatLayoutTouch(event);
                }
            });
        }

        topicTipView = (TextView) rootView.findViewById(R.id.topic_tip);
        // playerActivity is still null here if onCreate saw no activity.
        levelUpManager = new LevelUpDialogsManager(playerActivity, dialogDelegate, levelUpListener);

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change marks the list as moved, including a return to idle.
                isMoved = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        liveDataManager = new LiveDataManager(roomId, false, getRequestTag(), new LiveDataManager.LiveApiDataInterface() {
            @Override
            public void onCbChatMessageStatus(int status) {
                // Qualified with ChatFraWatchLive.this because an unqualified call would resolve
                // to the anonymous class's own method and recurse.
                ChatFraWatchLive.this.onCbChatMessageStatus(status);
            }

            @Override
            public void onWealthSwoon(int wealthSwoon) {
                ChatFraWatchLive.this.onWealthSwoon(wealthSwoon);
            }

            @Override
            public void onLifeSwoon(int lifeSwoon) {
                ChatFraWatchLive.this.onLifeSwoon(lifeSwoon);
            }

            @Override
            public void setCallVisibility(boolean show) {
                ChatFraWatchLive.this.setCallVisibility(show);
            }

            @Override
            public void onQuiteRoom() {
                ChatFraWatchLive.this.onQuiteRoom();
            }
        });

        // mainHandler must already be set. Timing example: normal devices run init at 100 ms and
        // dismiss at 200 ms; slow devices at 1000 ms and 2000 ms. Init always comes before
        // dismiss.
        mainHandler.post(firstRunnable);
        long delay = 100;
        if (CommonConflict.isSlowDevice) {
            delay = 1000;
        }
        mainHandler.postDelayed(initRunnable, delay);
        mainHandler.postDelayed(dismissRunnable, 2 * delay);

        setupViewsLate();
    }

    static boolean hasAccountFlag() {
        // Assumes a current account always exists.
        return AccountManager.getInstance().getCurrentAccount().isRestricted();
    }

    @Override
    public final void showCheckInResult() {
        if (animatedImage == null) {
            return;
        }

        CMVideoPlayerActivity activity = playerActivity;
        if (activity == null || activity.checkInResult == null
                || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Busy is checked before the compare-and-set, so a busy fragment never claims the pending
        // flag. Only the caller that flips it from false to true shows the result.
        if (activity.currentFragment.isBusy || !activity.pendingFlag.compareAndSet(false, true)) {
            return;
        }

        // Window position of the animated image, passed as the anchor for the result display.
        int[] pos = new int[2];
        animatedImage.getLocationInWindow(pos);
        checkInManager = new CheckInResultManager(hostContext, activity, activity.checkInResult, pos, uiHandler, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCheckInDismissed();

                // The vcall panel is hidden 5 seconds after the result dialog closes.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideVcallPanel();
                    }
                }, 5000L);
            }
        });
        checkInManager.show();
    }

    /**
     * Sent only through the dual channel; local and remote reporting are turned off.
     */
    public static void reportDrawCastleClick(int clickSource) {
        BaseTracer tracer = new DualTracerImpl("lm_drawcastle").reportToLocal(false).reportToRemote(false).reportToDual(true);
        tracer.put("clickSource", clickSource);
        tracer.report();
    }

    /**
     * Returns quietly if any link from entry 115 to its status text is missing.
     */
    final void updateQualityStatus() {
        if (entryManager == null || videoInfo == null) {
            return;
        }
        ConfigEntry quality = entryManager.getEntry(115);
        if (quality == null) {
            return;
        }
        View view = quality.view;
        if (view == null) {
            return;
        }
        TextView qualityStatus = (TextView) view.findViewById(R.id.tv_hd_status);
        if (qualityStatus == null) {
            return;
        }
        if (chatCallBack != null) {
            // Mode 0 shows the "on" text and mode 1 the "off" text. Any other mode leaves the text
            // unchanged.
            if (chatCallBack.getQualityMode() == 0) {
                qualityStatus.setText(R.string.audience_quality_button_on);
            } else if (chatCallBack.getQualityMode() == 1) {
                qualityStatus.setText(R.string.audience_quality_button_off);
            }
        }
    }

    private void initOfficialHostInfo() {
        // Landscape only, and only once: a ViewStub can be inflated a single time, and afterwards
        // hostInfoLayout is non-null.
        if (!isLandscapeLayout() || hostInfoLayout != null) {
            return;
        }
        hostInfoStub = (ViewStub) rootView.findViewById(R.id.official_host_info_layout);
        hostInfoLayout = hostInfoStub.inflate();
        hostInfoLayout.setOnClickListener(this);
        hostHeadView = (AsyncCircleImageView) hostInfoLayout.findViewById(R.id.img_host_head);
        hostNameView = (TextView) hostInfoLayout.findViewById(R.id.tv_host_name);
        hostFollowView = (PressAlphaImageView) hostInfoLayout.findViewById(R.id.iv_official_follow);
        hostFollowView.setOnClickListener(this);
        hostFollowView.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(hostAvatarUrl)) {
            hostHeadView.displayImage(hostAvatarUrl, R.drawable.default_icon);
        } else {
            hostHeadView.setImageResource(R.drawable.default_icon);
        }

        if (!TextUtils.isEmpty(hostName)) {
            hostNameView.setText(hostName);
        }
        if (isOfficialHidden()) {
            hostInfoLayout.setVisibility(View.GONE);
        }
        // The official host block takes the place of the regular anchor area and follow icon.
        setAnchorAreaVisible(false);
        setFollowIconVisible(false);
    }

    @Override
    public final void hideTurnplate() {
        if (turnplateFragment != null && !turnplateFragment.isClosing() && isActivityAlive()) {
            // A spinning plate is never removed; the call returns and leaves it open.
            if (turnplateFragment.isRunning) {
                return;
            }
            // Plate data is re-read before recomputing the gift entry state, so the entry reflects
            // the latest data.
            turnPlateData = PlateDataManager.getInstance().turnPlateData;
            updateTurnplateGiftState();
            // commitAllowingStateLoss lets the removal go through even after state is saved; the
            // change can be lost if state is restored.
            getChildFragmentManager().beginTransaction().remove(turnplateFragment).commitAllowingStateLoss();
            contentContainer.setVisibility(View.GONE);
            turnplateFragment = null;
        }
    }

    @Override
    public final void setLinkMode(final int from) {
        if (videoInfo == null || !isActivityAlive() || turnPlateData == null) {
            return;
        }
        // Runs before the closing check, so it happens even when a closing plate blocks the open.
        canStartVcall(true);
        if (turnplateFragment != null && turnplateFragment.isClosing()) {
            return;
        }
        contentContainer.setVisibility(View.VISIBLE);
        turnplateFragment = new TurnplateFragment();
        turnplateFragment.callBack = new TurnplateFragment.OnTurnPlateCallBack() {
            @Override
            public void onClose(String fansName, String gift) {
                // The plate is hidden first; the close result is reported afterwards.
                hideTurnplate();
                ChatFraWatchLive.this.onTurnplateClosed(fansName, gift);
            }

            @Override
            public void onStart() {
                turnPlateData.status = 2;
            }

            @Override
            public void onLuckyChanged(TurnplateBo plateInfo, int luckyCount) {
                onPlateLuckyChange(new PlateLuckyChangeMsgContent(plateInfo, luckyCount));
            }

            @Override
            public void onAction() {
                handleActionCode(105);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putParcelable("turn_plate", turnPlateData);
        bundle.putParcelable("vid", videoInfo.getVidParcel());
        bundle.putInt("from", from);
        turnplateFragment.setArguments(bundle);
        // Added under the tag "plate" to the turnplate container and committed even after state is
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.watchlive_turnplate_container, turnplateFragment, "plate").commitAllowingStateLoss();
        LiveCommonReport.report(22, 0, roomId, 0);
    }
}
