package com.torrovex.cmvideo.chat.activity;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.game.leveltemplet.dialog.LevelTempletDialogManager;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.follow.manager.FollowRemindManager;
import com.cmcm.user.follow.view.FollowGuideDialog;
import com.cmcm.user.task.CheckInResultManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift.bag.first.recharge.FirstRechargeSuccessDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.CommodityGift;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat fragment for the audience side of a live room. It handles multi-user calls, the follow and
 * gift guides, and the first-recharge dialog.
 */
public class ChatFraWatchLive  extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack,
        CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener,
        ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack,
        CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {
    private static String TAG = "ChatFraWatchLive";
    protected boolean enabled;
    VcallUnionAudienceControl unionAudienceControl;
    SevenVcallAudienceControl sevenVcallControl;
    private WatchShareFragment shareFragment;
    private CheckInResultManager checkInManager;
    private ViewGroup audienceView;
    private ViewGroup audienceView2;
    private TextView liveTimeView;
    private LowMemImageView animatedImage;
    private boolean giftEnabled2;
    private Toast guideToast;
    private boolean hostVisible;
    private ChatFraSdk.IVCallUIListener vcallUiListener;
    protected TextView countView;
    protected CMVideoPlayerActivity playerActivity;
    protected ChatGiftFragmentV2 giftFragment;
    private boolean isMicOn = false;
    private FirstRechargeSuccessDialog.OnSendGiftClickListener sendGiftListener;
    protected boolean isPaused = false;
    protected Handler mainHandler;
    protected VCallState vcallState;
    private TextView followCountView;
    /**
     * Used only as a one-time guard for the gift-guide follow-up in hideVcallPanel.
     */
    private AtomicBoolean isResumed = new AtomicBoolean(false);
    /**
     * The highest visitor count seen so far, and the only value ever displayed.
     */
    private int bonusCount;
    private int lastPosition = 0;
    private boolean followGuideShown = false;
    IVCallDelegate vcallDelegate;

    private void showLevelGiftAnima(final int level) {
        CMVideoPlayerActivity playerActivity = this.playerActivity;
        if (playerActivity == null || playerActivity.pendingDialog == null) {
            CheckInResultManager checkInManager = this.checkInManager;
            if (checkInManager == null || !checkInManager.isDialogShowing()) {
                String active_id = LevelTempletSrcManager.getInstance().getString("activevid");
                int templetId = LevelTempletSrcManager.getInstance().getInt("levels");
                if (isActivityAlive() && this.levelTempletDialogManager != null
                        && this.levelTempletDialogManager.canShowDialog(level, templetId, "config_three_step_" + active_id)
                        && this.levelDialogEnabled) {
                    this.levelTempletDialogManager.showDialog(level, templetId, "config_three_step_" + active_id, new LevelTempletDialogManager.OnResolveListener() {
                        @Override
                        public final void onResolved(GameBaseDialog dialog) {
                            // A result of 2 from the dialog opens the gift panel through the same
                            // path as a tap.
                            if (2 == dialog.applyLtrLayout()) {
                                ChatFraWatchLive.this.clickGiftButton();
                            }
                        }
                    });
                }
                // Once no other dialog blocks, this returns without rescheduling. If canShowDialog
                // or levelDialogEnabled refuses, the level dialog is dropped for good.
                return;
            }
        }
        // Retry later while another dialog is on screen
        Message message = this.mainHandler.obtainMessage(52, Integer.valueOf(level));
        this.mainHandler.sendMessageDelayed(message, 5000L);
    }

    public final void clickGiftButton() {
        ChatGiftFragmentV2 chatGiftFragmentV2 = this.giftFragment;
        // Only acts once the gift fragment is attached and has loaded its gifts. It clicks the
        // gift icon so the normal tap handling runs.
        if (chatGiftFragmentV2 != null && chatGiftFragmentV2.isAdded() && this.giftFragment.giftReady) {
            LowMemImageView lowMemImageView = this.animatedImage;
            if (lowMemImageView != null) {
                lowMemImageView.performClick();
            }
        }
    }

    @Override
    public final void setVcallVisible(boolean z) {
        super.setVcallVisible(z);
        ViewGroup viewGroup = this.audienceView;
        if (viewGroup != null && this.audienceView2 != null) {
            // The audience areas stop taking clicks while the call views are shown. This is
            // skipped unless both views exist.
            viewGroup.setClickable(!z);
            this.audienceView2.setClickable(!z);
        }
    }

    @Override
    public final void handleTempletReward(TempletRewardMsgContent templetRewardMsgContent) {
        super.handleTempletReward(templetRewardMsgContent);
    }

    public final void showFollowGuide() {
        if (hasAccountFlag()) {
            return;
        }
        CMVideoPlayerActivity playerActivity = this.playerActivity;
        if (playerActivity == null || playerActivity.pendingDialog == null) {
            CheckInResultManager checkInManager = this.checkInManager;
            if (checkInManager == null || !checkInManager.isDialogShowing()) {
                if (!CloudConfigDefine.isFollowGuideEnabled()) {
                    return;
                }
                if (!ServiceConfigManager.getInstance(ApplicationDelegate.getApplication()).getBoolean("follow_guide_live", true)) {
                    return;
                }
                if (FollowRemindManager.getInstance().isShowing()) {
                    return;
                }
                if (followGuideShown) {
                    return;
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again because several calls within the 1500 ms delay can each
                        // queue a runnable. Only the first one that gets through should show the
                        // dialog.
                        if (ChatFraWatchLive.this.followGuideShown) {
                            return;
                        }
                        if (ChatFraWatchLive.this.playerActivity != null && !ChatFraWatchLive.this.playerActivity.isFinishing()
                                && !ChatFraWatchLive.this.playerActivity.isDestroyed() && ChatFraWatchLive.this.isAdded()
                                && !ChatFraWatchLive.this.isViewDestroyed && ChatFraWatchLive.this.videoDataInfo != null
                                && ChatFraWatchLive.this.followButton.getWindowToken() != null
                                && !ChatFraWatchLive.isViewHidden(ChatFraWatchLive.this.followButton)) {
                            int[] location = new int[2];
                            ChatFraWatchLive.this.followButton.getLocationOnScreen(location);
                            // An x of 0 is taken to mean the button is not laid out yet. The
                            // method returns without touching either flag, so a later call can try
                            // again.
                            if (location[0] == 0) {
                                return;
                            }
                            ChatFraWatchLive live = ChatFraWatchLive.this;
                            live.followGuideDialog = new FollowGuideDialog(live.playerActivity, ChatFraWatchLive.this.videoDataInfo, location[0],
                                    new FollowGuideDialog.OnFollowListener() {
                                @Override
                                public final void onFollow() {
                                    ChatFraWatchLive.this.onFollowClicked();
                                }
                            });
                            FollowGuideDialog guideDialog = ChatFraWatchLive.this.followGuideDialog;
                            // The dialog is shown only if it was built and is not already visible.
                            if (guideDialog.dialog != null && !guideDialog.dialog.isShowing()) {
                                guideDialog.dialog.show();
                            }
                            // Persisting false makes the config check above fail on every later
                            // call. The guide therefore shows at most once, not once per room.
                            ServiceConfigManager.getInstance(ApplicationDelegate.getApplication()).setBoolean("follow_guide_live", false);
                            ChatFraWatchLive.markFollowGuideShown(ChatFraWatchLive.this);
                        }
                    }
                }, 1500L);
                return;
            }
        }
    }

    @Override
    protected final void handleLevelUpMsg(LevelUpMsgBean levelUpMsgBean) {
        // The gift tabs are refreshed before the base class handles the level change.
        refreshGiftFragment();
        super.handleLevelUpMsg(levelUpMsgBean);
    }

    @Override
    public final int getPraiseCount() {
        return this.lastPosition;
    }

    @Override
    protected final void handleGiftBagItem(GiftBagItemBeanV2 giftBagItemBeanV2) {
        // The player state is refreshed before the base class handles the bag item.
        refreshPlayerState();
        super.handleGiftBagItem(giftBagItemBeanV2);
    }

    @Override
    protected final void handleGiftBag(GiftBagV2 giftBagV2) {
        refreshPlayerState();
        super.handleGiftBag(giftBagV2);
    }

    protected final void setPanelVisible(boolean z) {
        // Does nothing when there is no union call control.
        VcallUnionAudienceControl vcallUnionAudienceControl = this.unionAudienceControl;
        if (vcallUnionAudienceControl != null) {
            vcallUnionAudienceControl.setApplyStatus(z);
        }
    }

    interface IndexCallback {
        void onResult(int value);
    }

    static final class BeamInfo {
        public String title;
        public String subtitle;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public int alpha;
        public int duration;
        public int rotation;
        int offsetX;
        int offsetY;
        int endX;
        int endY;

        private BeamInfo() {
        }
    }

    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean z) {
            this.show = z;
        }

        @Override // java.lang.Runnable
        public final void run() {
            String str = TAG;
            StringBuilder sb = new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ");
            sb.append(this.show);
            if (getAnchorLeaveView() != null) {
                if (this.show && playerActivity != null) {
                    CMVideoPlayerFragment videoPlayerfragment = playerActivity.playerFragment;
                    // The leave overlay borrows the cover drawable only when its own image is
                    // empty, so a set image is never overwritten.
                    if (videoPlayerfragment != null && videoPlayerfragment.anchorLeaveImage.getDrawable() == null && videoPlayerfragment.coverImage != null) {
                        videoPlayerfragment.anchorLeaveImage.setImageDrawable(videoPlayerfragment.coverImage.getDrawable());
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE.
                getAnchorLeaveView().setVisibility(this.show ? 0 : 8);
            }
        }
    }

    static final class LiveStateType {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;
        public static final int TYPE_FIVE = 5;
        public static final int TYPE_SIX = 6;
        public static final int TYPE_SEVEN = 7;
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_NINE = 9;
        public static final int TYPE_TEN = 10;
        private static final int[] ALL_TYPES = {TYPE_ONE, TYPE_TWO, TYPE_THREE, TYPE_FOUR, TYPE_FIVE, TYPE_SIX, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        public static int[] values() {
            // A copy is returned so callers cannot change the shared table.
            return (int[]) ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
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
         * The argument order differs from the field order: the first argument goes to index3, the
         * second and third to index and index2. For example, UserInfo2(7, "a", 1, 2, ...) sets
         * index3 = 7, index = 1 and index2 = 2.
         */
        public UserInfo2(int i, String str, int i2, int i3, String str2, String str3, String str4) {
            this.label = str;
            this.index = i2;
            this.index2 = i3;
            this.index3 = i;
            this.url = str2;
            this.url2 = str3;
            this.extra = str4;
        }
    }

    /**
     * APPLIED is the only state that blocks room scrolling in isScrollEnabled.
     */
    protected enum VCallState {
        IDLE,
        APPLIED,
        ACCEPTED,
        INVITED,
        ACCEPTED_INVITE
    }

    @Override
    public final void cancelToast() {
        Toast toast = this.guideToast;
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public final void setVcallUiListener(ChatFraSdk.IVCallUIListener iVCallUIListener) {
        this.vcallUiListener = iVCallUIListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void setUvCount(int i, boolean z) {
        // Counts only ever rise. A value equal to or below the last one is ignored, so late or
        // repeated updates cannot move the shown number backwards. The second argument is not
        // used.
        if (i <= this.bonusCount) {
            return;
        }
        this.bonusCount = i;
        // The share page is updated only while it is alive and isMicOn is set. The follow count
        // view is updated whenever it exists.
        if (this.shareFragment != null && this.shareFragment.isAlive() && isMicOn) {
            this.shareFragment.setShareCount(this.bonusCount);
        }
        if (this.followCountView != null) {
            this.followCountView.setText(ShareUVAnimation.formatCount(this.bonusCount));
        }
    }

    @Override
    protected final void updateTopicBar() {
        // Empty topic text leaves the bar untouched.
        if (!isDetached() && isAdded() && topicView != null && !TextUtils.isEmpty(topicText)) {
            topicView.setText(topicText);
            topicView.setBackground(VideoTopicUtil.getTopicColor(topicType));
        }
    }

    @Override
    public final int getTotalPraiseCount() {
        if (this.praiseView != null) {
            return this.praiseView.getmAllPraseCount();
        }
        return 0;
    }

    @Override
    public final void refreshGiftFragment() {
        ChatGiftFragmentV2 chatGiftFragmentV2 = this.giftFragment;
        if (chatGiftFragmentV2 != null) {
            chatGiftFragmentV2.refreshTabs();
        }
    }

    @Override
    public final void hideVcallPanel() {
        if (hasAccountFlag()) {
            return;
        }
        if (this.liveTimeView != null) {
            if (this.playerActivity != null && !this.playerActivity.isFinishing() && !this.playerActivity.isDestroyed()) {
                // playerFragment is read without a null check here.
                boolean playEnded = this.playerActivity.playerFragment.isPlayEnded;
                if (canShowGuide && !playEnded) {
                    final ChatGiftFragmentV2 chatGiftFragmentV2 = this.giftFragment;
                    boolean z;
                    if (chatGiftFragmentV2 != null && chatGiftFragmentV2.giftGuideLayout != null && chatGiftFragmentV2.guideGifts != null && !chatGiftFragmentV2.guideGifts.isEmpty()) {
                        final List<GiftV2> list = chatGiftFragmentV2.guideGifts;
                        // showGiftGuide is posted to the gift fragment's handler, but refreshTabs
                        // and guideShown run right away. So guideShown is already true before the
                        // guide is actually drawn.
                        CommonsSDK.runOnHandler(chatGiftFragmentV2.handler, new Runnable() {
                            @Override
                            public void run() {
                                chatGiftFragmentV2.showGiftGuide(list);
                            }
                        });
                        chatGiftFragmentV2.refreshTabs();
                        chatGiftFragmentV2.guideShown = true;
                        z = true;
                    } else {
                        z = false;
                    }
                    // compareAndSet makes this follow-up run at most once per fragment instance.
                    // Nothing shown here resets isResumed, so repeated guide calls never send the
                    // level-up message again.
                    if (z && this.isResumed.compareAndSet(false, true)) {
                        onGameTextUpdate(AccountManager.getInstance().getUserId(), 1);
                        LevelUpMsgBean levelUpMsgBean = new LevelUpMsgBean();
                        levelUpMsgBean.level = 1;
                        levelUpMsgBean.coinGet = 1;
                        handleLevelUpMsg(levelUpMsgBean);
                    }
                }
            }
            return;
        }
        // Views are not ready yet: run again once they are
        if (canShowGuide) {
            this.pendingTasks.add(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ChatFraWatchLive.this.hideVcallPanel();
                }
            });
        }
    }

    @Override
    public final boolean isScrollEnabled() {
        // Paging to another room is blocked while an application is pending or hostVisible is set.
        if (this.vcallState != VCallState.APPLIED && !this.hostVisible) {
            LogHelper.logDebug("live_scroll", TAG + "_enableScroll true");
            return true;
        }
        LogHelper.logDebug("live_scroll", TAG + "_enableScroll false reason : mVCallState = " + this.vcallState + ", isVCalling = " + this.hostVisible);
        return false;
    }

    @Override
    public final void showUserCard(boolean z) {
        // If z is true and the anchor is known, any open card is dismissed, allowing state loss,
        // and replaced. The base call happens only when a card exists.
        if (this.isInterrupted() || this.isPaused) {
            return;
        }
        AccountInfo accountInfo = playerActivity.playerFragment.anchorInfo;
        if (accountInfo != null && z) {
            if (this.userCardDialog != null) {
                this.userCardDialog.dismissAllowingStateLoss();
                this.userCardDialog = null;
            }
            this.userCardDialog = CalvaTraClient.getInstance().liveInterface.createUserCard(accountInfo, this.videoDataInfo);
        }
        if (this.userCardDialog != null) {
            super.showUserCard(z);
        }
    }

    @Override  // com.torrovex.cmvideo.chat.activity.ChatFraCM
    protected final void updateWhisperStats() {
        super.updateWhisperStats();
        AccountInfo accountInfo = playerActivity.playerFragment.anchorInfo;
        if (accountInfo != null) {
            // The second argument is 102 when there are no unread whispers and 101 otherwise. The
            // vid falls back to an empty string without video data.
            WhisperUtil.reportFunctionClick(2, this.whisperView.getUnreadNum() == 0 ? 102 : 101, 1, accountInfo.uid, AccountManager.getInstance().getUserId(), this.videoDataInfo != null ? this.videoDataInfo.vid : "");
        }
    }

    private void stopVcallUnion(String str, boolean z) {
        if (!isActivityAlive()) {
            return;
        }
        KewlLiveLogger.log("stopVCallUnion   userId = ".concat(String.valueOf(str)));
        if (isUnionVcall() && this.unionAudienceControl != null) {
            // A z of true tears down every union user, while false removes only str.
            if (z) {
                this.unionAudienceControl.clearVCallUnion();
            } else {
                this.unionAudienceControl.stopVCallUnion(str);
            }
        }
        if (isSevenVcall() && this.sevenVcallControl != null) {
            // The user-left handling runs before the seats are reset or the player is told, in
            // both the clear-all and single-user cases.
            handleVcallUserLeft(str);
            if (z) {
                this.sevenVcallControl.resetAllSeats();
            } else if (!str.equalsIgnoreCase(AccountManager.getInstance().getUserId()) && getAudienceVcallPlayer() != null) {
                AudienceVcallPlayer player = getAudienceVcallPlayer();
                Message message = new Message();
                message.what = 16;
                message.obj = str;
                player.handler.sendMessage(message);
            }
        }
        refreshPlayerState();
    }

    @Override
    public final void onSwitchVcallType(InteractSwitchVcallMsgContent interactSwitchVcallMsgContent) {
        if (!(this.videoDataInfo == null || interactSwitchVcallMsgContent == null)) {
            KewlLiveLogger.log(TAG, "switchVcallType : oldType: " + this.videoDataInfo.liveType + "  newType: " + interactSwitchVcallMsgContent.getVtype());
        }
        if (this.playerActivity != null) {
            CMVideoPlayerFragment videoPlayerfragment = this.playerActivity.playerFragment;
            if (videoPlayerfragment != null) {
                videoPlayerfragment.videoInfo.vtype = interactSwitchVcallMsgContent.getVtype();
            }
        }
        // These checks run before changeVideoVType, so isUnionVcall() is evaluated before the new
        // type is applied. Switching into type 4 from a non-union type clears giftEnabled2.
        // Leaving a union type for any other type sets it again.
        if (!isUnionVcall() && interactSwitchVcallMsgContent.getVtype() == 4) {
            this.giftEnabled2 = false;
        } else if (isUnionVcall() && interactSwitchVcallMsgContent.getVtype() != 4) {
            this.giftEnabled2 = true;
        }
        changeVideoVType(interactSwitchVcallMsgContent.getVtype());
        destroyGroupGame();
        // The running call is stopped with HOST_QUIT before the player mode is changed for the new
        // type.
        if (this.vcallDelegate != null) {
            this.vcallDelegate.stop(VCall.StopReason.HOST_QUIT);
        }
        // The player mode follows the new type. Type 4 gives mode 3 with the PK background, 8
        // gives mode 8 and 1 gives mode 0. Any other type leaves the mode unchanged, and nothing
        // changes unless the player is ready.
        if (interactSwitchVcallMsgContent.getVtype() == 4) {
            onRecordFinish(contentView);
            setVcallLayoutState(false, true);
            if (isPlayerReady() && getAudienceVcallPlayer() != null) {
                getAudienceVcallPlayer().setMode(3);
                getAudienceVcallPlayer().setBackgroundBitmap(BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.pkgame_bg));
            }
        } else if (interactSwitchVcallMsgContent.getVtype() == 8) {
            if (isPlayerReady() && getAudienceVcallPlayer() != null) {
                getAudienceVcallPlayer().setMode(8);
            }
        } else if (interactSwitchVcallMsgContent.getVtype() == 1 && isPlayerReady() && getAudienceVcallPlayer() != null) {
            getAudienceVcallPlayer().setMode(0);
        }
    }

    @Override
    protected final void changeVideoVType(int i) {
        super.changeVideoVType(i);
        KewlLiveLogger.log(TAG, "changeVideoVType : mVtype: ".concat(String.valueOf(i)));
        if (this.playerActivity != null && this.playerActivity.playerFragment != null) {
            this.playerActivity.playerFragment.changeVtype(i);
        }
    }

    private void handleVcallUserLeft(String str) {
        if (isSevenVcall()) {
            if (this.sevenVcallControl != null) {
                this.sevenVcallControl.onVcallStop(str);
                this.vcallSeatView.refresh();
            }
            if (this.vcallUserCallback != null) {
                this.vcallUserCallback.onUserLeave(str);
            }
        }
    }

    private void startVcallUnion(int i, int i2, int i3, int i4, int i5, int i6, int i7, String str, String str2, int i8, String str3, boolean z) {
        if (!isActivityAlive()) {
            return;
        }
        // Replays never start a multi-user call. videoDataInfo must be non-null by this point.
        if (this.videoDataInfo.isReplay()) {
            return;
        }
        if (isUnionVcall() && this.unionAudienceControl != null) {
            // The union path receives whether the player is ready. The seat index i is used only
            // on the seven-seat path.
            this.unionAudienceControl.showVCallUnion(i2, i3, i4, i5, i6, i7, str, str2, i8, str3, z, isPlayerReady() && getAudienceVcallPlayer() != null);
        } else if (isSevenVcall() && this.sevenVcallControl != null) {
            String str5 = SevenVcallAudienceControl.TAG;
            StringBuilder sb = new StringBuilder("showVCallUnion  uid: ");
            sb.append(str);
            sb.append("   index:  ");
            sb.append(i);
            if (getAudienceVcallPlayer() != null) {
                getAudienceVcallPlayer().showUser(str, i);
            }
            this.sevenVcallControl.showUnionUser(i, str, str2, i8, str3);
        }
        if (this.giftFragment != null) {
            this.giftFragment.showUnionTop();
        }
    }

    private void endVcallSession() {
        if (isActivityAlive() && this.unionAudienceControl != null) {
            // The first call after giftEnabled2 was cleared only restores it and shows nothing.
            // The live-end dialog appears only when the flag was already set and the fragment is
            // not paused.
            if (!this.giftEnabled2) {
                this.giftEnabled2 = true;
            } else if (!this.isPaused) {
                this.unionAudienceControl.showLiveEndDialog();
            }
        }
    }

    private void pauseVcallUnion() {
        if (isActivityAlive() && this.unionAudienceControl != null) {
            this.unionAudienceControl.dismissLiveEndDialog();
        }
    }

    @Override
    public final void showFirstRechargeDialog(Commodity commodity) {
        if (!isLiveEnded() && isActivityAlive()) {
            // Called with true before the dialog attempt, whether or not the lock is obtained.
            canStartVcall(true);
            // The lock keeps a second recharge dialog from stacking on the first. It is released
            // only in the dismiss listener below, which also drops the reference.
            if (tryLockDialog(this.firstRechargeLock)) {
                this.firstRechargeDialog = FirstRechargeSuccessDialog.newInstance(this.activity);
                FirstRechargeSuccessDialog firstRechargeSuccessDialog = this.firstRechargeDialog;
                firstRechargeSuccessDialog.commodity = commodity;
                firstRechargeSuccessDialog.goldNumText.setText(commodity.gold);
                ArrayList<CommodityGift> arrayList = commodity.gifts;
                // One gift hides the second slot. Two or more fill the first two slots and ignore
                // the rest. A null or empty list leaves both slots as the layout has them.
                if (arrayList != null) {
                    if (arrayList.size() == 1) {
                        firstRechargeSuccessDialog.giftIcon1.loadImage(arrayList.get(0).imageUrl, 0);
                        firstRechargeSuccessDialog.giftNum1.setText("x" + arrayList.get(0).account);
                        firstRechargeSuccessDialog.giftItem2.setVisibility(8);
                    } else if (arrayList.size() >= 2) {
                        firstRechargeSuccessDialog.giftIcon1.loadImage(arrayList.get(0).imageUrl, 0);
                        firstRechargeSuccessDialog.giftNum1.setText("x" + arrayList.get(0).account);
                        firstRechargeSuccessDialog.giftItem2.setVisibility(0);
                        firstRechargeSuccessDialog.giftIcon2.loadImage(arrayList.get(1).imageUrl, 0);
                        firstRechargeSuccessDialog.giftNum2.setText("x" + arrayList.get(1).account);
                    }
                }
                this.firstRechargeDialog.sendGiftListener = this.sendGiftListener;
                this.firstRechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        ChatFraWatchLive.this.unlockDialog(ChatFraWatchLive.this.firstRechargeLock);
                        ChatFraWatchLive.this.firstRechargeDialog = null;
                    }
                });
            }
            // The bag is refreshed even when the lock was taken and no dialog was shown.
            if (this.giftFragment != null) {
                this.giftFragment.refreshBag();
            }
        }
    }

    private void reportVcallStop(int i, int i2) {
        // Does nothing when there is no union call control.
        if (this.unionAudienceControl != null) {
            this.unionAudienceControl.traceVCallDuration(i, i2);
        }
    }
}
