package com.torrovex.cmvideo.chat.activity;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment$49;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.controller.TriviaGameController;
import com.cmcm.game.trivia.controller.TriviaGameController$3;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.message.TriviaFreeReviveContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UserUtils;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.GuessShareMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.calvatra.immsgmodel.GiftMsgContent;
import java.net.MalformedURLException;
import java.net.URL;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
        PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    /**
     * Live state codes run from 1 to 10, and getValues lists them in that order.
     */
    static final class LiveStateType {
        public static final int OPTION_1;
        public static final int OPTION_2;
        public static final int TYPE_THREE;
        public static final int OPTION_4;
        public static final int TYPE_FIVE;
        public static final int OPTION_6;
        public static final int TYPE_SEVEN;
        public static final int TYPE_EIGHT;
        public static final int TYPE_NINE;
        public static final int TYPE_TEN;

        static {
            OPTION_1 = 1;
            OPTION_2 = 2;
            TYPE_THREE = 3;
            OPTION_4 = 4;
            TYPE_FIVE = 5;
            OPTION_6 = 6;
            TYPE_SEVEN = 7;
            TYPE_EIGHT = 8;
            TYPE_NINE = 9;
            TYPE_TEN = 10;
        }


        private static final int[] ALL_TYPES = new int[]{
                OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN
        };


        /**
         * Returns a copy, so callers cannot change the shared ALL_TYPES array.
         */
        public static int[] getValues() {
            return ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

    private View guideView;
    private boolean hostVisible;
    //for trivia
    protected TriviaLiveController triviaController = null;
    private TextView topTitleView = null;
    protected TextView anchorTitleView;
    protected TextView countView;
    private TextView followCountView;
    //打赏礼物弹框
    protected ChatGiftFragmentV2 giftFragment;
    protected View contentView;
    protected CMVideoPlayerActivity playerActivity;
    private boolean isAnswerListOpen = false;

    protected boolean isPaused = false;
    protected ViewGroup contentContainer;

    /**
     * Does nothing unless this is a trivia live with a root view.
     */
    private void initTrivia() {
        if (!isTriviaLive()) {
            return;
        }
        if (rootView == null) {
            return;
        }

        // Locks on the controller class and rechecks for null, so only one TriviaLiveController is
        // built. A second call returns here, before the play delay and callbacks are set up again.
        // The lock is shared by every instance of this fragment.
        synchronized (TriviaLiveController.class) {
            if (triviaController != null) {
                return;
            }
            //init view
            triviaController = new TriviaLiveController(playerActivity, (ViewGroup) rootView,
                    getChildFragmentManager(), videoInfo);
        }
        // Assumes currentFragment is set whenever playerActivity is. The play delay comes from
        // cloud config per host of the play URL, in seconds, and becomes milliseconds here: 5
        // seconds from config gives setPlayDelay(5000).
        if (playerActivity != null) {
            CMVideoPlayerFragment playerFragment = playerActivity.currentFragment;

            triviaController.setSource(playerFragment.source);

            if (!TextUtils.isEmpty(videoInfo.playUrl)) {
                // Stays empty when the URL is malformed, so a bad play URL falls back to the 3000
                // ms default, the same as an empty URL.
                String domain = "";
                try {
                    domain = new URL(videoInfo.playUrl).getHost();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(domain)) {
                    int timeDela = CloudConfigDefine.getTriviaDelaySeconds(domain);
                    playerFragment.setPlayDelay(timeDela * 1000);
                } else {
                    playerFragment.setPlayDelay(3 * 1000);
                }
            } else {
                playerFragment.setPlayDelay(3 * 1000);
            }
        }

        showTriviaViews();

        triviaController.callback = new TriviaConfigureController.OnLiveTriviaCallback() {
            @Override
            public void onProgress(int states) {
                // State 5 opens the share page and skips the status refresh. States 3 and 4 first
                // report clicks with codes 14 and 13. Every state except 5 is stored in retryCount
                // and refreshes the status views and bottom bar.
                if (states == 5) {
                    openTriviaShare(states);
                } else {
                    if (states == 3) {
                        if (triviaController != null) {
                            triviaController.reportClick(2, 14);
                        }
                    } else if (states == 4) {
                        if (triviaController != null) {
                            triviaController.reportClick(2, 13);
                        }
                    }
                    retryCount = states;
                    refreshStatusViews();
                    updateTriviaBottomBar();
                }
            }

            @Override
            public void onStart() {
                //hide player cover
                if (playerActivity != null) {
                    playerActivity.currentFragment.showCover(false);
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }

                // The flag is set before inputController.refresh() runs.
                isNetworkAvailable = true;
                //close gift box
                if (giftFragment != null && !giftFragment.isClosed) {
                    hideGiftPanel();
                }
                if (inputController != null) {
                    inputController.refresh();
                }
            }

            @Override
            public void onEnd() {
                openAnswerList();
            }

            @Override
            public void onScoreUpdate(final int state, final int currentBonus) {

                // State 0 leaves the cover and background as they are. Any other state clears them
                // at once, while the chat messages wait 1000 ms on mainHandler, which must not be
                // null here.
                if (playerActivity != null && state != 0) {
                    playerActivity.currentFragment.showCover(false);
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (state != 0) {
                            isNetworkAvailable = true;
                        } else {
                            isNetworkAvailable = false;
                            if (inputController != null) {
                                inputController.refresh();
                            }
                        }
                        if (inputController != null) {
                            inputController.refresh();
                        }

                        // State 2 adds the share_2 system text, and every other state adds
                        // share_1. The share prompt message is added in both cases.
                        if (playerActivity != null && state == 2) {
                            addChatMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_2)));
                        } else {
                            addChatMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_1)));
                        }
                        GuessShareMsgContent messageContent = new GuessShareMsgContent();
                        messageContent.shareTxt = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_4);
                        messageContent.tipTxt = ApplicationDelegate.getApplication().getString(R.string.trivia_mypage_get_more);
                        messageContent.shareFrome = 1;

                        addChatMessage(messageContent);

                        if (topTitleView != null) {
                            // A negative bonus hides the title instead of showing a "+" with a
                            // negative number.
                            if(currentBonus < 0) {
                                topTitleView.setVisibility(View.GONE);
                            } else {
                                topTitleView.setText("+" + ShareUVAnimation.formatCount(currentBonus));
                            }
                        }
                    }
                }, 1000);

            }

            @Override
            public void onWin() {
                releaseTrivia();
            }

            @Override
            public void onLose() {
                rootView.setBackgroundColor(Color.parseColor("#24165F"));
            }

            @Override
            public void onTimeout() {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onCancel() {
                // A nonzero moneyUnit only shows a 3000 ms toast. Otherwise the withdraw page
                // opens with uid, token, device id and the common params, but only when activity
                // is a CMVideoPlayerActivity.
                if (triviaController != null && triviaController.configureBo != null
                        && triviaController.configureBo.moneyUnit != 0) {
                    CustomToast.showTextRes(activity, R.string.trivia_cos_toast_cash_out, 3000);
                } else {
                    if (activity != null && activity instanceof CMVideoPlayerActivity) {
                        StringBuilder params = new StringBuilder();
                        // The debug server flag switches to the dev withdraw URL.
                        if (CommonConflict.useDebugServer) {
                            params.append(ServerAddressUtils.getWithdrawDevUrl());
                        } else {
                            params.append(ServerAddressUtils.getWithdrawUrl());
                        }
                        params.append(String.format("?uid=%s&token=%s&deviceid=%s",
                                AccountManager.getInstance().getUserId(),
                                SessionManager.getInstance().getToken(),
                                CommonsSDK.getSecureAndroidId(ApplicationDelegate.getApplication())));
                        params.append("&").append(UserUtils.getCommonParams());

                        ((CMVideoPlayerActivity) activity).currentFragment
                                .addWebFragment(createPageFragment(params.toString(), ""));
                        markCashOutOpened();
                    }
                }
            }

            @Override
            public void onRound(int currentRound) {
                updateLifeCount(currentRound);
            }

            // The animation runs only when the flag differs from fragment.isTriviaLand and the
            // holder, root layout and container all exist. The container size is read before the
            // 250 ms animator starts, so the update listener gets the starting size. The chat is
            // hidden or restored whenever playerActivity exists, even if the animation was
            // skipped.
            @Override
            public void onVisibilityChanged(boolean b) {
                if (playerActivity != null) {
                    CMVideoPlayerFragment fragment = playerActivity.currentFragment;
                    if (fragment.videoHolder != null && fragment.rootLayout != null && fragment.videoContainer != null
                            && fragment.isTriviaLand != b) {
                        fragment.isTriviaLand = b;
                        KewlPlayerVideoHolder videoHolder = fragment.videoHolder;
                        if (videoHolder.videoView != null) {
                            videoHolder.videoView.setVideoLand(true);
                        }
                        fragment.videoContainer.setBackgroundColor(Color.parseColor("#24165F"));
                        int width = fragment.videoContainer.getWidth();
                        int height = fragment.videoContainer.getHeight();
                        int screenWidth = VcallDimensUtils.getScreenWidth(ApplicationDelegate.getApplication());
                        int screenHeight = VcallDimensUtils.getScreenHeight(ApplicationDelegate.getApplication());
                        int videoHeight = VcallDimensUtils.getVideoHeight(false, ApplicationDelegate.getApplication());
                        int statusBarHeight = VcallDimensUtils.getStatusBarHeight(ApplicationDelegate.getApplication());
                        fragment.landAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        fragment.landAnimator.setDuration(250L);
                        fragment.landAnimator.addUpdateListener(new CMVideoPlayerFragment$49(fragment, b, screenWidth,
                                screenHeight, videoHeight, statusBarHeight, width, height));
                        fragment.landAnimator.start();
                    }
                    if (b) {
                        hideChatForTriviaLand();
                        return;
                    }
                    restoreChatAfterTriviaLand();
                }
            }
        };

        // Starts with the cover shown and a dark background. onStart and a nonzero score update
        // clear them later. onLose paints the same color again.
        if (playerActivity != null && playerActivity.currentFragment != null) {
            playerActivity.currentFragment.showCover(true);
            rootView.setBackgroundColor(Color.parseColor("#24165F"));
        }
        setNormalMode(false);
    }

    /**
     * A negative questionDelay is clamped to 0, so the handler posts the question at once.
     */
    @Override
    public final void onTriviaQuestionPublish(TriviaGameQuestionPublishContent msg) {
        TriviaLiveController triviaController = this.triviaController;
        if (triviaController != null && triviaController.game != null) {
            TriviaGameController game = triviaController.game;
            if (game.questionDelay < 0L) {
                game.questionDelay = 0L;
            }
            // The pending question is recorded only while none is pending and the user has joined.
            // The delayed post below runs for every message.
            if (game.pendingQuestion == null && game.isJoined) {
                game.pendingQuestion = new TriviaGameQuestionBean();
                game.pendingQuestion.index = Integer.parseInt("" + msg.getIndex());
                game.pendingQuestion.gid = msg.getGid();
                game.pendingQuestion.user = msg.getUser();
                if (!TextUtils.isEmpty(msg.getIndex())) {
                    game.pendingQuestion.index = Integer.parseInt(msg.getIndex());
                }
                game.hasPendingQuestion = true;
            }
            game.handler.postDelayed(new TriviaGameController$3(game, msg), game.questionDelay);
            TriviaGameQuestionBean bean = new TriviaGameQuestionBean();
            bean.index = Integer.parseInt("" + msg.getIndex());
            bean.gid = msg.getGid();
            bean.user = msg.getUser();
            // currentQuestion is always replaced by the latest published question, whether or not
            // a pending one was recorded.
            triviaController.currentQuestion = bean;
            new StringBuilder("onTriviaGameEnd:getTriviaConfigureBo=").append(triviaController.configureBo)
                    .append("   currentQuestion:").append(triviaController.currentQuestion);
        }
    }

    @Override
    public final void onTriviaFreeRevive(TriviaFreeReviveContent msg) {
        TriviaLiveController triviaController = this.triviaController;
        if (triviaController != null && triviaController.game != null) {
            TriviaGameController game = triviaController.game;
            // Only type 1 with a key different from the last one triggers a revive, so repeated
            // messages with the same key are ignored.
            if (msg != null && msg.getType() == 1 && !TextUtils.equals(game.reviveKey, msg.getKey())) {
                game.reviveKey = msg.getKey();
                // Message 8 is removed before it is sent, so at most one is queued at a time.
                game.handler.removeMessages(8);
                game.handler.sendEmptyMessage(8);
            }
            new StringBuilder("TriviaFreeReviveContent:key=").append(msg.getKey()).append("   type:")
                    .append(msg.getType());
        }
    }

    /**
     * Set false only by a score update with state 0, and set true again by onStart or a nonzero
     * score update.
     */
    boolean isNetworkAvailable = true;

    protected Handler mainHandler;

    /**
     * Holds the last progress state other than 5.
     */
    private int retryCount = 0;

    /**
     * onClose casts activity to CMVideoPlayerActivity. Callers create this fragment only after
     * checking that type.
     */
    private BaseFra createWebViewFragment(String long_url, boolean refer, String url) {
      return   WebViewFragment.newInstance(long_url, refer, url,
                false, 0, new WebViewFragmentEventCallback() {
            @Override
            public void onClose(){
                ((CMVideoPlayerActivity) activity).currentFragment.closeWebPage();
            }
        });
    }

    public final void openTriviaShare(int s) {
        if (triviaController == null) {
            return;
        }
        int type = 16;
        if (s == 5) {
            type = 17;
        } else if (s == 5) {
            type = 15;
        }

        if (activity != null && activity instanceof CMVideoPlayerActivity) {

            // Holding triviaShareLock keeps a second share page from opening. The lock and
            // isLoading are released together in onTriviaShareClosed.
            if (!acquireDialogLock(triviaShareLock)) {
                return;
            }
            isLoading = true;
            String url = triviaController.getPrize();
            // The "$" is stripped from the money text before it is put into the share text. The
            // local string is used when cloud config gives none.
            String shareTitle = CloudConfigDefine.getTriviaShareText(triviaController.getMoneyText().replace("$", ""));
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt1, triviaController.getMoneyText().replace("$", ""));
            }

            TriviaConfigureBo triviaConfigureBo = triviaController.configureBo;
            // When both config and videoInfo exist, the configured title and a URL built from
            // shareId replace the prize URL and text.
            if (triviaConfigureBo != null && videoInfo != null) {
                shareTitle = triviaConfigureBo.getShareTitle(1, shareTitle);
                AccountManager.getInstance();
                url = triviaConfigureBo.getShareUrl(1, videoInfo.shareId);
            }
            BaseFra baseFra = createShareFragment(url, shareTitle, triviaController.configureBo,
                    type, triviaController);
            ((CMVideoPlayerActivity) activity).currentFragment.addShareFragment(baseFra);
        }
    }

    private BaseFra createShareFragment(String url, String shareTitle, TriviaConfigureBo bo, int type,
                                        TriviaLiveController controller) {
        return CalvaTraClient.getInstance().liveDelegate.createTriviaShareFragment(activity, url, shareTitle, bo, type,
                controller);
    }

    /**
     * True from the moment a share page opens until onTriviaShareClosed.
     */
    private boolean isLoading = false;

    @Override
    public final boolean isTriviaShareLoading() {
        return isLoading;
    }

    /*
        启动回答列表页
     */
    public final void openAnswerList() {
        // moneyUnit is sent as "0" when no trivia config is loaded. isAnswerListOpen stays true
        // until onAnswerListClosed.
        if (activity != null && activity instanceof CMVideoPlayerActivity) {
            StringBuilder params = new StringBuilder();
            params.append(ServerAddressUtils.getAnswerListUrl());
            String moneyUnit = "0";
            if (triviaController != null && triviaController.configureBo != null) {
                moneyUnit = "" + triviaController.configureBo.moneyUnit;
            }
            params.append(String.format("?uid=%s&token=%s&deviceid=%s&moneyUnit=%s",
                    AccountManager.getInstance().getUserId(), SessionManager.getInstance().getToken(),
                    CommonsSDK.getSecureAndroidId(ApplicationDelegate.getApplication()), moneyUnit));
            params.append("&").append(UserUtils.getCommonParams());

            BaseFra baseFra = createWebViewFragment(params.toString(), true, "");
            ((CMVideoPlayerActivity) activity).currentFragment.addWebFragment(baseFra);
            isAnswerListOpen = true;
        }
    }

    @Override
    public final void onAnswerListClosed() {
        isAnswerListOpen = false;
    }

    @Override
    public final void onTriviaShareClosed() {
        releaseDialogLock(triviaShareLock);
        isLoading = false;
    }

    SevenVcallAudienceControl sevenVcallControl;
    VcallUnionAudienceControl unionAudienceControl;

    @Override
    public final void updateLifeCount(int count) {
        // Negative counts are clamped, so -2 shows "+0" and stores 0 as the current life.
        if (count < 0) {
            count = 0;
        }
        if (topTitleView != null) {
            topTitleView.setText("+" + ShareUVAnimation.formatCount(count));
        }
        if (triviaController != null) {
            if (triviaController.configureBo != null) {
                triviaController.configureBo.currentLife = count;
            }
            if (triviaController.game != null) {
                TriviaGameController game = triviaController.game;
                if (game.questionView != null) {
                    // The question view reads game.configureBo.currentLife rather than count.
                    game.questionView.updateLife(game.configureBo.currentLife);
                }
            }
            if (triviaController.lifeCardLayout != null) {
                triviaController.lifeCardLayout.setLife(count);
            }
        }
    }


    @Override
    public final void releaseTrivia() {
        if (triviaController != null) {
            triviaController.release();
        }
    }

    @Override
    public final void onUnionGiftReceived(ReciveUnionGiftMsgEvent event) {
        if (unionAudienceControl != null && event != null && event.giftContent != null) {
            GiftMsgContent giftMsgContent = event.giftContent;
            if (!TextUtils.isEmpty(giftMsgContent.getrUid())) {
                // The receiver uid is matched against the host first, then against the guests in
                // order. Only guest indices 0 and 1 have views. A later guest gets its data
                // updated with no view refresh. The loop stops at the first match.
                if (unionAudienceControl.hostUser != null
                        && TextUtils.equals(giftMsgContent.getrUid(), unionAudienceControl.hostUser.uid)) {
                    unionAudienceControl.hostUser.groupDivideDiamond = giftMsgContent.group_divide_diamond;
                    unionAudienceControl.hostUser.contributionTop3 = giftMsgContent.contribution_top3;
                    unionAudienceControl.hostView.updateContribution(unionAudienceControl.hostUser.groupDivideDiamond,
                            unionAudienceControl.hostUser.contributionTop3,
                            true);
                } else if (unionAudienceControl.guestUsers != null && !unionAudienceControl.guestUsers.isEmpty()) {
                    for (int i = 0; i < unionAudienceControl.guestUsers.size(); i++) {
                        VCallUser user = unionAudienceControl.guestUsers.get(i);
                        if (user != null && TextUtils.equals(giftMsgContent.getrUid(), user.uid)) {
                            user.groupDivideDiamond = giftMsgContent.group_divide_diamond;
                            user.contributionTop3 = giftMsgContent.contribution_top3;
                            if (i == 0) {
                                unionAudienceControl.firstGuestView.updateContribution(user.groupDivideDiamond,
                                        user.contributionTop3, true);
                            } else if (i == 1) {
                                unionAudienceControl.secondGuestView.updateContribution(user.groupDivideDiamond,
                                        user.contributionTop3, true);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // sevenVcallControl receives every event, whether or not the union control matched it.
        if (sevenVcallControl != null) {
            sevenVcallControl.handleUnionGift(event);
        }
    }

    @Override
    public final void setGiftHostCallback(BaseVcallControl.GiftVcallHostCallback giftVcallHostCallback) {
        if (!isActivityAlive()) {
            return;
        }
        if (giftFragment != null) {
            giftFragment.setGiftHostCallback(giftVcallHostCallback);
        }

        // Any pending anchorLeaveRunnable is cancelled before the anchor state is checked.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(anchorLeaveRunnable);
        }

        // When the anchor is away or offline and a call can start, the gift panel is closed and
        // the input is reset. If no call can start, nothing more happens.
        if (isAnchorAway() || isAnchorOffline()) {
            if(!canStartVcall(true)) {
                return;
            }
            hideGiftPanel();
            inputController.reset();
        }
    }

    @Override
    public final void onUserSelected(VCallUser user) {
        if (!isActivityAlive()) {
            return;
        }

        anchorDialogHelper = createAnchorDialogHelper(activity, getAnchorDialogType());
        Dialog dialog;
        // A null user opens the owner dialog for the anchor. The dialog listener is passed only
        // outside guest mode. isActivityAlive is checked again before each show.
        if (user == null) {
            dialog = anchorDialogHelper.createOwnerDialog(roomContext, anchorUid, chatSource, anchorUid, liveVid, false,
                    hostVisible, !isGuestMode() ? anchorDialogListener : null);
            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            dialog = anchorDialogHelper.createDialog(roomContext, user.uid, chatSource, anchorUid, user.nickname,
                    user.face, liveVid, followState, roomType, reportSource, hostVisible,
                    !isGuestMode() ? anchorDialogListener : null);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        }
    }

    /**
     * Shows or hides the anchor-leave view. When showing it, an empty leave cover takes the video
     * cover's drawable, and anchorLeaveCover must not be null.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean t) {
            show = t;
        }

        @Override
        public void run() {
            String tag = TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(show);

            if (getAnchorLeaveView() != null) {
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment fragment = playerActivity.currentFragment;
                    if (fragment != null) {
                        if (fragment.anchorLeaveCover.getDrawable() == null && fragment.videoCover != null) {
                            fragment.anchorLeaveCover.setImageDrawable(fragment.videoCover.getDrawable());
                        }
                    }
                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    Runnable anchorLeaveRunnable;

    /**
     * Shown formatted in followCountView when the trivia views appear.
     */
    private int bonusCount;

    /**
     * Trivia mode hides the top, bottom and side menus and the chat bar, and shows the guide and
     * the follow count.
     */
    private void showTriviaViews() {
        if (!isTriviaLive()) {
            return;
        }
        if (followCountView != null) {
            followCountView.setVisibility(View.VISIBLE);
            followCountView.setText(ShareUVAnimation.formatCount(bonusCount));
        }
        showTopMenu(false);
        showBottomMenu(false);
        showSideMenu(false);

        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }

        if (chatBarView != null) {
            chatBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onUserUidClicked(String uid) {
        if (!isActivityAlive()) {
            return;
        }

        // An empty uid opens nothing.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // contributionDialog is cleared on dismiss. A head icon click dismisses it before the
        // anchor dialog opens.
        contributionDialog = new GroupLiveContributionListDialog(getActivity(),
                videoInfo.vid,
                uid, new GroupLiveContributionListDialog.OnDialogListener() {
            @Override
            public void onDismiss() {
                contributionDialog = null;
            }

            @Override
            public void onHeadIconClick(HeadIcon headIcon, boolean flag) {
                if (contributionDialog != null) {
                    contributionDialog.dismissDialog();
                }
                showAnchorDialog(headIcon, flag);
            }
        });

        contributionDialog.dialog.show();
        onContributionDialogShown();
    }

    static final class BeamInfo {
        public String title;
        public String subtitle;
        public int alpha;
        public int width;
        public int duration;
        public int width2;
        public int height2;
        public int rotation;
        public int height;
        int offsetY;
        int endY;
        int offsetX;
        int endX;

        /**
         * The private constructor allows instances only from within ChatFraWatchLive.
         */
        private BeamInfo() {
        }
    }

    final class UserInfo2 {
        String label;
        int index, index2, index3;
        String url, url2, extra;

        /**
         * Note the argument order: index3 comes first, before label, index and index2.
         */
        public UserInfo2(int index3, String label, int index, int index2, String url,
                         String url2, String extra) {
            this.label = label;
            this.index = index;
            this.index2 = index2;
            this.index3 = index3;
            this.url = url;
            this.url2 = url2;
            this.extra = extra;
        }
    }

    interface IndexCallback {
        void onResult5(int a);
    }
}
