package com.torrovex.cmvideo.chat.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.pkgame_nonscreen.PKNonSrceenManager;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.turnplate.PlateDataManager;
import com.cmcm.game.turnplate.TurnPlateH5Fragment;
import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.game.turnplate.TurnplatePresenter;
import com.cmcm.game.turnplate.TurnplateReport;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.view.FloatGiftManager;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusManager;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

/**
 * Chat layer for a viewer watching a live show. It keeps the turnplate lucky state, the PK and
 * vcall invite controls, the gift button and the portrait or landscape player layout in step.
 */
public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    protected TextView anchorTitleView;
    protected ImageView anchorAvatarView;
    protected TextView countView;
    protected SurfaceView previewSurface;
    protected View rootView;
    protected ViewGroup contentContainer;
    protected LiveBottomEntryLayout bottomEntryLayout;
    private View reportEntryView;
    private View chatEntryView;
    private View helpEntryView;
    private ImageView micIconView;
    private ImageView cameraIconView;
    private View landscapeView;

    private boolean isMicOn = false;
    private TextView hotCountView;
    private TextView rankCountView;

    private TurnplateFragment turnplateFragment;
    private TurnPlateH5Fragment turnPlateFragment;
    private TurnPlateData turnPlateData;

    private long recordStartTime;
    private LowMemImageView animatedImage;
    private WatchShareFragment shareFragment;
    private VcallInviteManager vcallInviteManager;
    View guideInviteView;
    private boolean isWaitingVcall;
    private IndexCallback callback;
    private boolean hostVisible;
    private boolean eatGameActive;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected ChatGiftFragmentV2 giftFragment;
    protected boolean isPaused = false;
    private RechargeBaseDialogFragment rechargeDialog = null;
    private FloatGiftManager floatGiftManager = null;
    protected TriviaLiveController triviaController = null;
    protected boolean isEntryEnabled = true;
    private int goldCount = 0;
    private int vipCount = 0;
    protected Handler mainHandler;
    LinearLayout bottomLayout;
    private int bonusCount;


    /**
     * Shows or hides the anchor-leave view. Does nothing when that view does not exist.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean b) {
            this.show = b;
        }

        @Override
        public final void run() {
            String tag = ChatFraWatchLive.TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(this.show);
            if (ChatFraWatchLive.this.getAnchorLeaveView() != null) {
                if (this.show && ChatFraWatchLive.this.playerActivity != null) {
                    CMVideoPlayerFragment currentFragment = ChatFraWatchLive.this.playerActivity.currentFragment;
                    // When showing, the source image is copied into the cover only if the cover is
                    // empty and a source exists. A cover that already has a drawable is never
                    // overwritten.
                    if (!(currentFragment == null || currentFragment.coverImage.getDrawable() != null || currentFragment.sourceImage == null)) {
                        currentFragment.coverImage.setImageDrawable(currentFragment.sourceImage.getDrawable());
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE.
                ChatFraWatchLive.this.getAnchorLeaveView().setVisibility(this.show ? 0 : 8);
            }
        }
    }

    static final class ItemInfo {
        public String name;
        public String description;
        public int type;
        public int count;
        public int left;
        public int top;
        public int width;
        public int height;
        public int color;
        int startX;
        int startY;
        int endX;
        int endY;

        private ItemInfo() {}
    }

    final class EntryInfo {
        String title;
        int type;
        int count;
        int index;
        String icon;
        String url;
        String extra;

        public EntryInfo(int index, String title, int type, int count, String icon, String url, String extra) {
            this.title = title;
            this.type = type;
            this.count = count;
            this.index = index;
            this.icon = icon;
            this.url = url;
            this.extra = extra;
        }
    }

    /**
     * Ten stage constants numbered 1 to 10, kept in ascending order in ALL.
     */
    static final class Stage {
        public static final int FIRST;
        public static final int SECOND;
        public static final int THIRD;
        public static final int FOURTH;
        public static final int FIFTH;
        public static final int SIXTH;
        public static final int SEVENTH;
        public static final int EIGHTH;
        public static final int NINTH;
        public static final int TENTH;
        private static final int[] ALL;

        static {
            FIRST = 1;
            SECOND = 2;
            THIRD = 3;
            FOURTH = 4;
            FIFTH = 5;
            SIXTH = 6;
            SEVENTH = 7;
            EIGHTH = 8;
            NINTH = 9;
            TENTH = 10;
            ALL = new int[]{FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH, TENTH};
        }

        public static int[] values() {
            // Returns a copy, so callers cannot change ALL.
            return ALL.clone();
        }

        protected Stage() {}
    }

    /**
     * One-shot listener: onConfigurationChanged clears it after the first delivery.
     */
    interface IndexCallback {
        void onOrientationChanged(int orientation);
    }

    @Override
    public final void onPlateLuckyChange(PlateLuckyChangeMsgContent msgContent) {
        // A message for a plate type missing from turnPlateData is dropped entirely, and the
        // shared PlateDataManager copy is not touched either.
        if (this.turnPlateData != null && this.turnPlateData.plates.get(msgContent.getPlateType()) != null) {
            if (!(this.turnplateFragment == null || !this.isViewReady() || this.turnplateFragment == null)) {
                TurnplateFragment turnplateFragment = this.turnplateFragment;
                int lucky = msgContent.getLucky();
                int plateType = msgContent.getPlateType();
                // The fragment's own plate map is written only while the fragment is added. The
                // progress views are redrawn only when the message's type is the plate currently
                // on display.
                if (!(turnplateFragment.plateData == null || turnplateFragment.plateData.plates.get(plateType) == null || !turnplateFragment.isAdded())) {
                    turnplateFragment.plateData.plates.get(plateType).lucky = lucky;
                    if (plateType == turnplateFragment.plateType) {
                        turnplateFragment.progressView.setProgress(turnplateFragment.plateBo.maxLucky, turnplateFragment.plateBo.lucky);
                        turnplateFragment.progressView.setPlateType(turnplateFragment.plateType);
                        turnplateFragment.progressText.setText(ApplicationDelegate.getApplication().getString(R.string.lucky_turnplate) + "  " + turnplateFragment.plateBo.lucky + "/" + turnplateFragment.plateBo.maxLucky);
                    }
                }
            }
            // The shared copy is updated even when the turnplate fragment is absent or the view is
            // not ready, so a fragment opened later reads the current value.
            PlateDataManager instance = PlateDataManager.getInstance();
            int lucky2 = msgContent.getLucky();
            int plateType2 = msgContent.getPlateType();
            if (instance.turnPlateData.plates.get(plateType2) != null) {
                instance.turnPlateData.plates.get(plateType2).lucky = lucky2;
            }
            // The threshold restarts at 100 after reaching 1000.
            if (msgContent.getPlateType() == 0) {
                // A tip is shown at most once per threshold. If the stored value is 300, a nextTo
                // of 300 is skipped and a nextTo of 400 shows the tip and stores 400. Only 1000
                // followed by 100 may go backwards.
                if ((this.goldCount < msgContent.getNextTo() || (this.goldCount == 1000 && msgContent.getNextTo() == 100)) && TurnplatePresenter.isLuckyValue(msgContent.getLucky())) {
                    this.goldCount = msgContent.getNextTo();
                    super.showLuckyPlateTip(msgContent);
                    TurnplateReport.reportEntrance(this.videoInfo, msgContent.getPlateType() + 1, 2, 1);
                }
            } else if ((this.vipCount < msgContent.getNextTo() || (this.vipCount == 1000 && msgContent.getNextTo() == 100)) && TurnplatePresenter.isLuckyValue(msgContent.getLucky())) {
                this.vipCount = msgContent.getNextTo();
                super.showLuckyPlateTip(msgContent);
                TurnplateReport.reportEntrance(this.videoInfo, msgContent.getPlateType() + 1, 2, 1);
            }
            // While a lucky message for another plate type is pending, messages for this type
            // leave the pending slot alone. The first type keeps it until it is cleared.
            if (this.pendingLuckyMsg != null && this.pendingLuckyMsg.getPlateType() != msgContent.getPlateType()) {
                return;
            }
            if (TurnplatePresenter.isLuckyValue(msgContent.getLucky())) {
                // The entrance report with the second argument 1 is sent only when nothing was
                // pending. Repeated lucky messages for the same type therefore report once.
                if (this.pendingLuckyMsg == null) {
                    TurnplateReport.reportEntrance(this.videoInfo, msgContent.getPlateType() + 1, 1, 1);
                }
                this.pendingLuckyMsg = msgContent;
                refreshPlate();
            } else if (msgContent.getNext() >= 90) {
                this.pendingLuckyMsg = null;
                refreshPlate();
            }
        }
    }

    @Override
    public final void hideTurnPlateH5() {
        if (this.turnPlateFragment != null && isViewReady()) {
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved.
            getChildFragmentManager().beginTransaction().remove(this.turnPlateFragment).commitAllowingStateLoss();
            this.contentContainer.setVisibility(8);
            this.turnPlateFragment = null;
        }
    }

    @Override
    public final boolean isContentVisible() {
        // 0 is View.VISIBLE.
        return this.contentContainer != null && this.contentContainer.getVisibility() == 0;
    }

    /**
     * 初始化pk
     */
    private void initPkAudienceControl() {
        // Created at most once, and only for a single-host live that is neither group nor vcall.
        // Later calls do nothing while the control exists.
        if (this.videoInfo != null && !isGroupLive() && !isVcallActive() && this.pkAudienceControl == null) {
            this.pkAudienceControl = new PKAudienceControl(this.activity, this.liveId, this.ownerId, this.videoInfo.ownerAvatar, this.videoInfo.ownerName, this, (ViewGroup) this.rootLayout.findViewById(R.id.vcall_union_viewstub), this.vcallCallback, getGiftCallback());
            PKAudienceControl pKAudienceControl = this.pkAudienceControl;
            ViewGroup viewGroup = (ViewGroup) this.rootLayout.findViewById(R.id.nonscreen_pk_container);
            String str = this.ownerId;
            CustomFrameLayout customFrameLayout = this.customFrameLayout;
            // The non-screen manager is attached only if the control does not have one yet.
            if (pKAudienceControl.nonScreenManager == null) {
                pKAudienceControl.nonScreenManager = new PKNonSrceenManager(viewGroup, pKAudienceControl.context, false, str, customFrameLayout);
            }
            this.pkAudienceRef = this.pkAudienceControl;
        }
    }

    private void initLandscapeButtons() {
        // A ViewStub can be inflated only once. A non-null landscapeView marks that this already
        // ran.
        if (this.rootLayout != null && this.canShowControls && this.landscapeView == null) {
            View inflate = ((ViewStub) this.rootLayout.findViewById(R.id.stub_right_btn_group_land)).inflate();
            this.landscapeView = inflate;
            // Starts invisible; applyPortraitPlayerLayout makes it visible.
            inflate.setVisibility(View.INVISIBLE);
            this.micIconView = (ImageView) inflate.findViewById(R.id.gift_icon);
            if (isEntryEnabled) {
                micIconView.setImageResource(R.drawable.live_audience_gift_new);
            }
            // The landscape buttons forward their clicks to animatedImage and fullScreenButton.
            // Both must be set before the first click arrives.
            this.micIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChatFraWatchLive.this.animatedImage.performClick();
                }
            });
            this.cameraIconView = (ImageView) inflate.findViewById(R.id.screen_switch_btn);
            this.cameraIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChatFraWatchLive.this.fullScreenButton.performClick();
                }
            });

            reportEntryView = inflate.findViewById(R.id.rl_share);
            reportEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFraWatchLive.this.refreshShareFragment();
                }
            });

            this.chatEntryView = inflate.findViewById(R.id.layout_share);
            this.chatEntryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatFraWatchLive.this.refreshShareFragment();
                }
            });

            this.hotCountView = (TextView) inflate.findViewById(R.id.share_num);
            this.hotCountView.setText(ShareUVAnimation.formatCount(this.bonusCount));
            this.rankCountView = (TextView) inflate.findViewById(R.id.share_ani_num);
            // The animated count and its background start fully transparent.
            this.rankCountView.setAlpha(0.0F);
            this.helpEntryView = inflate.findViewById(R.id.share_ani_bg);
            this.helpEntryView.setAlpha(0.0F);
        }
    }

    @Override
    public final void updateFullScreenButton() {
        if (this.fullScreenButton != null) {
            this.fullScreenButton.setVisibility(this.canShowControls ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // updateVcallInvite passes this flag to showInvite once state has been saved.
        this.isPaused = true;
    }

    @Override
    public final void onKeyboardHidden() {
        if (this.bottomLayout != null) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        ConfigManager.getInstance().clearLiveCloseGuide();
    }

    private void adjustLandscapeOnEnter() {
        // Requested orientation 1 is portrait. The switch happens only from a portrait request,
        // for a landscape live during an active vcall with controls allowed.
        if (this.activity != null && this.videoInfo != null && this.videoInfo.isLandscapeLive() && isVcallActive() && this.canShowControls && this.activity.getRequestedOrientation() == 1) {
            hideStatusBarOverlay();
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (this.playerLayout != null) {
                applyPortraitPlayerLayout();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.playerLayout.getLayoutParams();
                layoutParams.height = DimenUtils.dpToPx(70.0f);
                this.playerLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected final boolean isPlayerVisible() {
        CMVideoPlayerFragment cMVideoPlayerFragment = this.playerActivity.currentFragment;
        // With no current player fragment, the player counts as visible.
        return cMVideoPlayerFragment != null ? cMVideoPlayerFragment.isVideoVisible() : true;
    }

    public final void updateVcallInvite(boolean isReplayMode) {
        if (this.isViewReady()) {
            if (this.vcallInviteManager != null) {
                this.vcallInviteManager.count = this.bonusCount;
                this.vcallInviteManager.videoInfo = this.videoInfo;
                // Replay mode hides both the guide view and the invite. Otherwise the invite is
                // shown with the paused flag.
                if (isReplayMode) {
                    this.guideInviteView.setVisibility(View.GONE);
                    this.vcallInviteManager.hideInvite();
                    return;
                }
                // Needs vcallInviteManager; with a ready view but no manager, this method does
                // nothing.
                this.vcallInviteManager.showInvite(this.isPaused);
            }
        }
    }


    @Override
    protected final void initChatWidgets() {
        super.initChatWidgets();
        this.chestLayout = (FrameLayout) this.rootLayout.findViewById(R.id.chest_layout);
        this.chestManager = new ChestManager(this.activity, this.chatDataManager, this.mainHandler, this.liveId, false);
        this.chestManager.init();
        this.chestManager.resultListener = new ChestManager.OnChestResultListener() {
            @Override
            public final void onChestResult() {
                if (ChatFraWatchLive.this.rechargeDialog != null) {
                    ChatFraWatchLive.this.rechargeDialog.refresh();
                }
                if (ChatFraWatchLive.this.giftFragment != null) {
                    ChatFraWatchLive.this.giftFragment.refresh();
                }
            }
        };
        // The chest anchor comes from the current player fragment only when the host is a
        // CMVideoPlayerActivity.
        if (this.activity instanceof CMVideoPlayerActivity) {
            this.chestManager.chestAnchor = ((CMVideoPlayerActivity) this.activity).currentFragment.chestAnchor;
        }
        this.taskBonusManager = new TaskBonusManager(this.activity, this.chatDataManager, this.mainHandler, false, this.videoInfo, this.sourceMode);
        this.taskBonusManager.init();
        this.taskBonusManager.bonusInterface = new TaskBonusManager.TaskBonusInterface() {
            @Override
            public final void onBonusOpened(TaskBonusMessages.TaskBonusBean bean) {
                if (!(ChatFraWatchLive.this.taskBonusView == null)) {
                    ChatFraWatchLive.this.taskBonusView.reset();
                    ChatFraWatchLive.this.taskBonusView.setTaskBonusMsg(bean);
                }
            }

            @Override
            public final void onBonusShown(TaskBonusMessages.TaskBonusBean bean) {
                if (ChatFraWatchLive.this.bonusFloatView != null) {
                    ChatFraWatchLive.this.bonusFloatView.showBonus(bean.bulletText, bean.image);
                }
                if (!(ChatFraWatchLive.this.taskBonusView == null)) {
                    ChatFraWatchLive.this.taskBonusView.setTaskBonusMsg(bean);
                }
            }

            @Override
            public final void onNextBonus(TaskBonusMessages.TaskBonusBean bean, boolean z) {
                if (!z && bean != null) {
                    if (!(ChatFraWatchLive.this.taskBonusView == null)) {
                        ChatFraWatchLive.this.taskBonusView.reset();
                        ChatFraWatchLive.this.taskBonusView.setTaskBonusMsg(bean);
                    }
                    if (ChatFraWatchLive.this.bonusFloatView != null) {
                        ChatFraWatchLive.this.bonusFloatView.showBonus(bean.bulletText, bean.image);
                    }
                }
            }

            @Override
            public final void onChestClosed() {
                // The source flag is set only when the gift panel exists and is not hidden.
                // Opening the gift panel happens either way.
                if (!ChatFraWatchLive.this.isGiftHidden() && ChatFraWatchLive.this.getGiftFragment() != null) {
                    ChatFraWatchLive.this.getGiftFragment().sourceFlag = 7;
                }
                ChatFraWatchLive.this.onSendGiftClicked();
            }
        };
        ViewGroup viewGroup = (ViewGroup) this.rootLayout.findViewById(R.id.float_gift_container);
        this.floatGiftManager = new FloatGiftManager(this.getActivity(), viewGroup);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.playerLayout != null && this.canShowControls) {
            // Landscape shrinks the player into the small box built by applyPortraitPlayerLayout
            // and hides the vcall indicators. Portrait restores a full-width player and the
            // regular controls.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyPortraitPlayerLayout();
                setBottomWidgetsVisible(true);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.playerLayout.getLayoutParams();
                // -1 is MATCH_PARENT.
                layoutParams.width = -1;
                new StringBuilder("sssssssss  setLandPlayerBottom mLandPlayerBottom : ").append(this.computeMsgHeight());
                // During a vcall outside landscape mode the height follows the message area.
                // Otherwise it is fixed at 138dp.
                if (this.playerLayout != null && isVcallActive() && !isLandscapeMode()) {
                    layoutParams.height = computeMsgHeight();
                } else {
                    layoutParams.height = DimenUtils.dpToPx(138.0f);
                }
                if (this.playerLayout != null) {
                    this.playerLayout.setLayoutParams(layoutParams);
                }
                this.fullScreenButton.setImageResource(R.drawable.full_screen_on_icon);
                if (this.bottomBarLeft != null) {
                    this.bottomBarLeft.setVisibility(View.VISIBLE);
                }
                if (this.bottomBarRight != null) {
                    this.bottomBarRight.setVisibility(View.VISIBLE);
                }
                setLandscapeWidgetsVisible(false);
                this.landscapeView.setVisibility(View.GONE);
                if (this.bottomEntryLayout != null) {
                    this.bottomEntryLayout.setVisibility(View.VISIBLE);
                }
                if (this.sideLayout != null && (this.sideTop != null || this.sideBottom != null)) {
                    this.sideLayout.setVisibility(View.VISIBLE);
                }
                setPortraitBackground(this.rootLayout);
                if (this.leftControls != null) {
                    this.leftControls.setVisibility(View.VISIBLE);
                }
                if (this.rightControls != null) {
                    this.rightControls.setVisibility(View.VISIBLE);
                }
                setBottomWidgetsVisible(false);
            }
            // Called only when controls are shown and playerLayout exists, then cleared, so it
            // fires for one orientation change only.
            IndexCallback indexCallback = this.callback;
            if (indexCallback != null) {
                indexCallback.onOrientationChanged(configuration.orientation);
                this.callback = null;
            }
        }
    }

    private void setBottomWidgetsVisible(boolean b) {
        // The indicators are touched only during a vcall. true makes them INVISIBLE, which keeps
        // their space in the layout; false makes them VISIBLE.
        if (isVcallActive()) {
            if (b) {
                if (this.leftIndicator != null) {
                    this.leftIndicator.setVisibility(View.INVISIBLE);
                }
                if (this.rightIndicator != null) {
                    this.rightIndicator.setVisibility(View.INVISIBLE);
                }
            } else {
                if (this.leftIndicator != null) {
                    this.leftIndicator.setVisibility(View.VISIBLE);
                }
                if (this.rightIndicator != null) {
                    this.rightIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final boolean isPkPlaying() {
        return this.pkAudienceControl != null && this.pkAudienceControl.isPlaying;
    }

    private void applyPortraitPlayerLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (this.videoInfo != null && this.videoInfo.isLandscapeLive() && isVcallActive()) {
            layoutParams.height = DimenUtils.dpToPx(70.0f);
        } else {
            layoutParams.height = DimenUtils.dpToPx(138.0f);
        }
        // The box is always 282dp wide. Its height is 70dp for a landscape live during a vcall and
        // 138dp otherwise.
        layoutParams.width = DimenUtils.dpToPx(282.0f);
        playerLayout.setLayoutParams(layoutParams);
        fullScreenButton.setImageResource(R.drawable.full_screen_off_icon);
        hideLandscapeControls();
        setLandscapeBackground(this.rootLayout);
        if (this.bottomEntryLayout != null) {
            this.bottomEntryLayout.setVisibility(View.INVISIBLE);
        }
        if (this.landscapeView != null) {
            this.landscapeView.setVisibility(View.VISIBLE);
        }
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.VISIBLE);
        }
        if (this.sideLayout != null) {
            this.sideLayout.setVisibility(View.GONE);
        }
        if (leftControls != null) {
            leftControls.setVisibility(View.GONE);
        }
        if (rightControls != null) {
            rightControls.setVisibility(View.GONE);
        }
        // Any pending dialog is dismissed and dropped on entering this layout.
        if (this.pendingDialog != null) {
            this.pendingDialog.dismiss();
            this.pendingDialog = null;
        }
    }

    private void hideLandscapeControls() {
        if (this.bottomBarLeft != null) {
            this.bottomBarLeft.setVisibility(View.GONE);
        }
        if (this.bottomBarRight != null) {
            // The left bar is GONE and gives up its space; the right bar is INVISIBLE and keeps
            // it.
            this.bottomBarRight.setVisibility(View.INVISIBLE);
        }
        showTipView(false, "");
    }

    private void refreshShareFragment() {
        if (this.shareFragment != null && this.videoInfo != null) {
            this.shareFragment.show(isLandscapeMode(), this.videoInfo, 0);
            // Set only when the share fragment and video info both exist and the share panel was
            // shown.
            this.isMicOn = true;
        }
    }

    @Override
    public final void onVideoInfoChanged(VideoDataInfo videoDataInfo) {
        new StringBuilder(" chatFragWatchLive setVideoInfo : ").append(videoDataInfo);
        super.onVideoInfoChanged(videoDataInfo);
        if (this.taskBonusManager != null) {
            this.taskBonusManager.videoInfo = videoDataInfo;
        }
        // Views are rebound after super has applied the new info, so they read the updated state.
        bindViews(this.rootLayout, this);
        refreshBottomState();
        // The landscape adjustment runs only for a vcall live while a vcall is awaited.
        if (isVcallLive() && this.isWaitingVcall) {
            adjustLandscapeOnEnter();
        }
    }

    private long startTimeMillis;

    @Override
    public final void onSendGiftClicked() {
        if (this.videoInfo != null) {
            GiftSendReport.INSTANCE.report(1, -1, 1, 2, "", "", -1, "", "-1", -1, "", this.videoInfo.userId, this.videoInfo.userName, this.videoInfo.videoId, this.videoInfo.listId, this.videoInfo.source, this.videoInfo.socialSource, this.videoInfo.compactTest, isLandscapeStyle() ? 1 : 2, 2);
        }
        // Ignore repeated taps within 200 ms.
        if (System.currentTimeMillis() - this.recordStartTime < 200) {
            return;
        }
        if (!AccountManager.getInstance().isLogin()) {
            ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 8);
            return;
        }
        // The 200 ms window starts only after the login check passes. A tap that opens the login
        // screen does not block the next tap.
        this.recordStartTime = System.currentTimeMillis();

        // The vcall state is checked at most once every 1500 ms. This window is separate from the
        // 200 ms tap window.
        if (canStartVcallNow() && System.currentTimeMillis() - this.startTimeMillis > 1500) {
            startTimeMillis = System.currentTimeMillis();
            checkVcallState();
        }
        // After 180 ms the chrome follows the gift panel's hidden state. Top widgets take the same
        // value; link controls, chat input, top bar and the quick entry bar take the opposite one.
        // giftFragment must be set by then.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isHidden = ChatFraWatchLive.this.giftFragment.isHidden;
                ChatFraWatchLive.this.setTopWidgetsVisible(isHidden);
                ChatFraWatchLive.this.setLinkControlsVisible(!isHidden);
                ChatFraWatchLive.this.setChatInputVisible(!isHidden);
                ChatFraWatchLive.this.setTopbarVisible(!isHidden);
                ChatFraWatchLive.this.quickEntryBar.setEntryVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
            }
        }, 180);
        // The click time is stored under the current user id, using the same timestamp as the tap
        // window.
        this.serviceConfig.setGifticonClickTime(AccountManager.getInstance().getUserId(), this.recordStartTime);
        showTipView(false, "");
        ConfigManager.getInstance().putBoolean();
        new BaseTracerImpl("kewl_70020").put("liveid2", this.liveId).put("userid2", AccountManager.getInstance().getUserId()).report();
    }

    private ServiceConfigManager serviceConfig;

    /**
     * The first match wins, so the order sets the priority. Link mode with trivia gives 8, a PK in
     * play 11, the eat game 13, a vcall 2, a group live 5, a visible host 4, and anything else 1.
     * For example, a PK during a vcall gives 11.
     */
    private int getPlayModeCode() {
        if (isLinkModeActive() && this.triviaController != null) {
            return 8;
        }
        if (this.pkAudienceControl != null && this.pkAudienceControl.isPlaying) {
            return 11;
        }
        if (this.eatGameActive) {
            return 13;
        }
        if (isVcallActive()) {
            return 2;
        }
        return isGroupLive() ? 5 : this.hostVisible ? 4 : 1;
    }
}
