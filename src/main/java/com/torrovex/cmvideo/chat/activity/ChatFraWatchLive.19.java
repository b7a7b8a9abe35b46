package com.torrovex.cmvideo.chat.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.BeamHeartBeatCallback;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.PlayerHeartBeatCallback;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.cmlive.activity.dialog.SittingResultDialog;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UaHelper;
import com.cmcm.util.UserUtils;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.core.BeamClient;
import com.ralviria.recordlib.service.recoder.TimerHandler;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

import io.rong.imlib.model.MessageContent;
import java.util.ArrayList;

/**
 * 观看直播源码
 * 
 */
public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack,CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback
        , VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    private static String TAG = "ChatFraWatchLive";

    static final class BeamInfo {
        public String userId;
        public String subtitle;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public int rotation;
        public int alpha;
        public int duration;
        int offsetX;
        int offsetY;
        int endX;
        int endY;

        private BeamInfo() {
        }
    }

    @Override
    public final boolean isWatchLive() {
        return true;
    }

    @Override
    public final int getLetterMsgShowType(LetterMsg msg) {
        return 2;
    }

    @Override
    public final void onLetterMsg(LetterMsg msg) {
    }

    @Override
    public final int getGroupMsgShowType(GroupMsg msg) {
        return 2;
    }

    @Override
    public final int getNotificationShowType(BaseNotificationMsgContent content) {
        return 2;
    }

    @Override
    public final void onGiftShow(GiftShowItemBean bean) {
    }

    @Override
    public final void onPowerInfo(PowerInfoMessage message) {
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
            if (getAnchorLeaveView() != null) {
                // When the leave overlay shows and the cover is empty, the blurred frame is copied
                // in as the cover behind it.
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment playerFragment = playerActivity.currentFragment;
                    if (playerFragment != null && playerFragment.coverImageView.getDrawable() == null && playerFragment.blurImageView != null) {
                        playerFragment.coverImageView.setImageDrawable(playerFragment.blurImageView.getDrawable());
                    }
                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    final class UserInfo2 {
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

        String label;
        int index;
        int index2;
        int index3;
        String url;
        String url2;
        String extra;
    }

    // Enum kept as plain int constants (1..10)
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
        private static final int[] ALL_TYPES = {
                OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE,
                OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN
        };

        /**
         * A copy is returned so callers cannot change the shared array.
         */
        public static int[] getValues() {
            return ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

    protected enum VCallState {
        IDLE,
        APPLIED,
        ACCEPTED,
        INVITED,
        ACCEPTED_INVITE
    }

    interface IndexListener {
        void onIndex(int index);
    }

    private LowMemImageView animatedImage;

    protected boolean anchorLoading;

    protected RelativeLayout contentLayout;

    protected TextView anchorTitleView;

    protected CMVideoPlayerActivity playerActivity;
    protected SurfaceView previewSurface;

    /**
     * Gift function fragment
     */
    protected ChatGiftFragmentV2 giftFragment;

    protected TextView countView;

    protected Handler mainHandler;

    Boolean isFollowing = Boolean.FALSE;

    protected boolean isPaused = false;

    protected ViewGroup bottomContainer = null;

    // True when the beam client is not used for the vcall
    private boolean beamDisabled;

    /**
     * When this is non-null, a guest is already present. It picks the guest layout and the slot
     * order when a call is accepted.
     */
    private BeamInfo firstBeamInfo;

    private Runnable heartbeatRunnable;

    private String frontAvatarUrl;
    private String backAvatarUrl;

    private boolean showingFrontAvatar;

    private Runnable flipTask;

    /**
     * When set, a pending accept is refused in doAcceptVCall.
     */
    private boolean audienceHangup;

    private boolean vcallStarted;

    static void scheduleDefaultTips(ChatFraWatchLive live) {
        // With the guide disabled, the quick tip comes at 10 s (when its switch is on) and the
        // default tip at 60 s. With the guide enabled, the first and second guides run at 5 s and
        // 30 s instead.
        if (!isGuideEnabled()) {
            if (CloudConfigDefine.isQuickTipEnabled()) {
                live.uiHandler.postDelayed(new DefaultQuickTipRunnable(live), 10000L);
            }
            live.uiHandler.postDelayed(new DefaultTipRunnable(live), 60000L);
        }
    }

    static void scheduleFirstGuide(ChatFraWatchLive live) {
        if (isGuideEnabled()) {
            live.uiHandler.postDelayed(new FirstGuideRunnable(live), 5000L);
        }
    }

    static void scheduleSecondGuide(ChatFraWatchLive live) {
        if (isGuideEnabled()) {
            live.uiHandler.postDelayed(new SecondGuideRunnable(live), 30000L);
        }
    }

    static void scheduleGuideTip(ChatFraWatchLive live) {
        // Skipped when a tip has already shown in this session, or the guide was recorded as shown
        // for this video.
        if (isGuideEnabled() && !live.tipShown && !ServiceConfigManager.getInstance(live.appContext).isGuideShown(live.getVideoId())) {
            // The position is taken now, not when the runnable fires 60 s later. With no guide
            // view it stays {0, 0}.
            int[] location = new int[2];
            if (live.guideTipView != null) {
                live.guideTipView.getLocationInWindow(location);
            }
            live.uiHandler.postDelayed(new GuideTipRunnable(live, location), 60000L);
        }
    }

    static void postText(ChatFraWatchLive live, String text) {
        live.uiHandler.post(new PostTextRunnable(live, text));
    }

    static void hideGuideTipAnimated(ChatFraWatchLive live) {
        if (live.guideTipView != null) {
            // The view grows to 1.5x and then shrinks to nothing over 300 ms on both axes.
            // GuideTipHideListener reacts when the set ends.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(live.guideTipView, View.SCALE_X, new float[]{1.0F, 1.5F, 0.0F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(live.guideTipView, View.SCALE_Y, new float[]{1.0F, 1.5F, 0.0F});
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300L);
            set.playTogether(scaleX, scaleY);
            set.addListener(new GuideTipHideListener(live));
            set.start();
        }
    }

    /**
     * False when there is no activity or current fragment.
     */
    static boolean isPlayerFragmentReady(ChatFraWatchLive live) {
        CMVideoPlayerActivity activity = live.playerActivity;
        if (activity != null) {
            CMVideoPlayerFragment playerFragment = activity.currentFragment;
            if (playerFragment != null) {
                return playerFragment.isReady();
            }
        }
        return false;
    }

    static void createCaptureShareDialog(ChatFraWatchLive live) {
        live.captureShareDialog = new CaptureShareDialog(live.getActivity(), live.captureData);
        live.captureShareDialog.shareCallback = live;
    }

    static void showSittingResultDialog(ChatFraWatchLive live, SittingRewardMsgContent content) {
        // Needs a live activity and a non-null reward. Otherwise nothing is shown.
        if (live.isActivityAlive() && content != null) {
            SittingResultDialog dialog = SittingResultDialog.create(live.appContext);
            dialog.rewardContent = content;
            dialog.setOnDismissListener(new SittingResultDismissListener(live));
            dialog.show();
        }
    }

    /**
     * Every early exit below reports a failed accept through onVCallAcceptFinished(false, ...) and
     * then resets the state to IDLE, so the UI and the state machine stay in step. Nothing happens
     * at all when videoInfo is null.
     */
    static void doAcceptVCall(ChatFraWatchLive live, int index, String roomId, int roomType, String hostId,
                              String hostNick, String hostHeadUrl) {
        if (live.videoInfo != null) {
            KewlLiveLogger.log(TAG,
                    " doAcceptVCall: [ index:  " + index + " roomId: " + roomId + " roomType: " + roomType + " hostId: " + hostId
                    + " hostNick: " + hostNick + " hostHeadUrl: " + hostHeadUrl + "Vtpe: " + live.videoInfo.vcallType + " ]");
            KewlLiveLogger.log(TAG, " doAcceptVCall: [ mVCallAudienceHangup:  " + live.audienceHangup + "]");
            if (live.audienceHangup) {
                live.onVCallAcceptFinished(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVCallState(VCallState.IDLE);
                return;
            }
            KewlLiveLogger.log(TAG, " doAcceptVCall: [ isRunOnSimulator:  " + CommonsSDK.isRunOnSimulator() + "]");
            if (CommonsSDK.isRunOnSimulator()) {
                CustomToast.show(ApplicationDelegate.getContext(), R.string.cannot_uplive_on_simulator, 3000);
                live.onVCallAcceptFinished(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVCallState(VCallState.IDLE);
                return;
            }
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.initCpuInfo();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.initGpuInfo();
            if (live.vcallDelegate == null) {
                live.onVCallAcceptFinished(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVCallState(VCallState.IDLE);
                return;
            }
            if (live.isMultiVcall()) {
                if (!live.isUnionVcall()) {
                    live.vcallContainer.setVisibility(View.VISIBLE);
                }
                live.showVcallLayout(true);
                if (live.firstBeamInfo != null) {
                    live.updateGuestLayout(true);
                } else {
                    live.updateGuestLayout(false);
                }
            }
            live.vcallDelegate.prepareVCall();
            // Rooms with roomIdType 1 need a room id that parses as an int. For example, "12a", ""
            // or "3000000000" (beyond int range) all reject the accept.
            if (live.videoInfo.roomIdType == 1) {
                try {
                    Integer.parseInt(roomId);
                } catch (NumberFormatException e) {
                    KewlLiveLogger.log("\u5f02\u5e38\uff1a\"" + roomId + "\"\u4e0d\u662f\u6570\u5b57/\u6574\u6570...");
                    live.onVCallAcceptFinished(false, roomId, hostId, hostNick, hostHeadUrl);
                    live.setVCallState(VCallState.IDLE);
                    return;
                }
            }
            // The beam client is off when the cloud beam type is 0, or when this device does not
            // support it.
            live.beamDisabled = CloudConfigDefine.getBeamType() == 0;
            if (!live.beamDisabled && !BeamClient.supportBeamClient()) {
                live.beamDisabled = true;
            }
            CMVideoPlayerFragment playerFragment = live.playerActivity.currentFragment;
            AcceptVCallCallback acceptCallback = new AcceptVCallCallback(live, roomId, hostId, hostNick, hostHeadUrl);
            // A fresh stat object is made for each accept, before startVCall, because its
            // statListener is passed into the call.
            playerFragment.heartBeatStat = new UpLiveHeartBeatStat();
            // When the fragment is already playing over beam, that player starts the call with
            // flag true. Otherwise the normal playback is stopped first and the call is started
            // with flag false.
            if (playerFragment.beamEnabled && playerFragment.beamPlayer != null) {
                playerFragment.beamPlayer.startVCall(acceptCallback, true, playerFragment.heartBeatStat.statListener);
                playerFragment.heartBeatStat.start(new BeamHeartBeatCallback(playerFragment));
            } else {
                playerFragment.stopPlayback(playerFragment.videoView);
                if (playerFragment.beamPlayer != null) {
                    playerFragment.beamPlayer.startVCall(acceptCallback, false, playerFragment.heartBeatStat.statListener);
                    playerFragment.heartBeatStat.start(new PlayerHeartBeatCallback(playerFragment));
                }
            }
            if (live.getVcallPlayer() == null) {
                KewlLiveLogger.log("doAcceptVCall:  vcallPlayer is [NULL]");
                live.vcallDelegate.onVCallError(-1000, null);
                live.stopVCall(VCall.StopReason.USER_QUIT);
                live.setVcallRunning(false);
            }
            if (!live.isVideoMode()) {
                IVCallDelegate delegate = live.vcallDelegate;
                if (delegate != null) {
                    delegate.getVCallView().setVisibility(View.GONE);
                }
            }
            if (live.isSevenVcall()) {
                SevenVcallAudienceControl sevenControl = live.sevenVcallControl;
                if (sevenControl != null) {
                    new StringBuilder("bindSelfData:  ").append(sevenControl.selfIndex).append("   index: ");
                    // selfIndex is set to the accepted index before any user is bound.
                    sevenControl.selfIndex = index;
                    // Only guests that are online and have a user are bound, each to their own
                    // index. The host is then bound to the fixed host index, and the local account
                    // to the accepted index.
                    for (int i = 0; i < live.sevenVcallControl.getDataList().size(); i++) {
                        if (((SevenVcallData) live.sevenVcallControl.getDataList().get(i)).online && ((SevenVcallData) live.sevenVcallControl.getDataList().get(i)).user != null) {
                            new StringBuilder("getSevenVcallDataList: ")
                                    .append(((SevenVcallData) live.sevenVcallControl.getDataList().get(i)).index);
                            live.getVcallPlayer()
                                    .bindUser(((SevenVcallData) live.sevenVcallControl.getDataList().get(i)).user.uid,
                                    ((SevenVcallData) live.sevenVcallControl.getDataList().get(i)).index);
                        }
                    }
                    live.getVcallPlayer().bindUser(hostId, SevenVcallAudienceControl.getHostIndex());
                    live.getVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), index);
                }
            }
            if (live.isUnionVcall() && live.getVcallPlayer() != null) {
                VcallUnionAudienceControl unionControl = live.unionAudienceControl;
                if (unionControl != null) {
                    ArrayList<VCallUser> users = unionControl.userList;
                    // In a union call, list position i is bound to slot i + 1, so the first user
                    // takes slot 1.
                    for (int i = 0; i < users.size(); i++) {
                        if (users != null) {
                            live.getVcallPlayer().bindUser(users.get(i).uid, i + 1);
                        }
                    }
                }
                // The local account takes slot 2 when isFollowing is true, otherwise slot 1.
                // isFollowing must never be null here.
                live.getVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), live.isFollowing.booleanValue() ? 2 : 1);
            }
            // In vcall type 1, an existing first guest keeps slot 1 and the local account takes
            // slot 2. With no guest, the local account takes slot 1.
            if (live.videoInfo.vcallType == 1) {
                if (live.firstBeamInfo != null) {
                    if (live.getVcallPlayer() != null) {
                        live.getVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 2);
                        live.getVcallPlayer().bindUser(live.firstBeamInfo.userId, 1);
                    }
                } else if (live.getVcallPlayer() != null) {
                    live.getVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 1);
                }
            }
            if (live.getVcallPlayer() != null) {
                // The heartbeat runs 10 s after accept, and only when a call player exists.
                TimerHandler.getIns().schedule(live.heartbeatRunnable, 10000L);
            }
            // While the anchor is loading, the local camera is previewed on a surface that is
            // created lazily. For a plain call (neither union nor seven) the call container is
            // hidden during this.
            if (live.anchorLoading) {
                if (live.vcallDelegate != null && !live.isUnionVcall() && !live.isSevenVcall()) {
                    live.vcallContainer.setVisibility(View.INVISIBLE);
                }
                if (live.previewSurface == null) {
                    live.createPreviewSurface();
                }
                live.previewSurface.setVisibility(View.VISIBLE);
                live.getVcallPlayer().setLocalPreview(true, live.previewSurface);
            } else {
                live.getVcallPlayer().setLocalPreview(false, null);
            }
            if (live.isAudioVcall()) {
                if (live.getVcallPlayer() != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                            R.drawable.nine_vcall_audio);
                    live.getVcallPlayer().setAudioBitmap(bitmap);
                    AudienceVcallPlayer player = live.getVcallPlayer();
                    Message message = new Message();
                    message.what = 15;
                    message.obj = Boolean.TRUE;
                    message.arg1 = 0;
                    player.handler.sendMessage(message);
                    // An account with no avatar URL gets a null self avatar. Otherwise the avatar
                    // is loaded at 100 x 100 and applied in the callback.
                    if (TextUtils.isEmpty(AccountManager.getInstance().getAccountInfo().avatarUrl)) {
                        live.setSelfAvatar((Bitmap) null);
                    } else {
                        CommonsSDK.loadBitmap(AccountManager.getInstance().getAccountInfo().avatarUrl, 100, 100, new SelfAvatarLoadCallback(live));
                    }
                }
            } else if (live.isVoiceVcall()) {
                Bitmap bitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                        R.drawable.nine_vcall_audio);
                live.getVcallPlayer().setAudioBitmap(bitmap);
            }
            // Set only after the whole setup above has run.
            live.vcallStarted = true;
            if (live.isSevenVcall() && live.isVideoMode() && live.getVcallPlayer() != null) {
                live.getVcallPlayer().setRenderCallback(100, new VcallRenderCallback(live));
            }
            live.updateVcallLoading(false, 0L);
        }
    }

    static void adjustVcallSmallViewMargin(ChatFraWatchLive live) {
        if (live.getActivity() != null) {
            Resources resources = live.getResources();
            if (resources != null) {
                // Right margin is the small call view's right dimen plus 10 dp.
                live.superSetChatMargin(VcallDimensUtils.getSmallViewWidth(ApplicationDelegate.getContext()),
                        resources.getDimensionPixelSize(R.dimen.vcall_small_view_right) + DimenUtils.dp2px(10.0F));
            }
        }
    }

    static void showVcallInviteGuide(ChatFraWatchLive live) {
        // A one-time guide: the flag defaults to true and is cleared right after the first show.
        // The guide hides itself after 5 s.
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("show_vcall_invite", true)) {
            live.guideInviteView.setVisibility(View.VISIBLE);
            live.guideInviteView.postDelayed(new HideInviteGuideRunnable(live), 5000L);
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setBoolean("show_vcall_invite", false);
        }
    }

    static void updateSevenVcallUser(ChatFraWatchLive live, String uid, int index) {
        // Forwards the user only in a seven-call room that has its control.
        if (live.videoInfo != null && live.videoInfo.isSevenVcallRoom()) {
            SevenVcallAudienceControl sevenControl = live.sevenVcallControl;
            if (sevenControl != null) {
                sevenControl.updateUser(uid, index);
            }
        }
    }

    /**
     * Null when there is no activity or current fragment.
     */
    static UpLiveHeartBeatStat getHeartBeatStat(ChatFraWatchLive live) {
        CMVideoPlayerActivity activity = live.playerActivity;
        if (activity != null && activity.currentFragment != null) {
            return live.playerActivity.currentFragment.heartBeatStat;
        }
        return null;
    }

    static void flipAvatar(ChatFraWatchLive live) {
        // Both faces need a URL, or there is nothing to flip between.
        if (!TextUtils.isEmpty(live.frontAvatarUrl) && !TextUtils.isEmpty(live.backAvatarUrl)) {
            LowMemImageView imageView = live.animatedImage;
            if (imageView != null) {
                String url = live.showingFrontAvatar ? live.frontAvatarUrl : live.backAvatarUrl;
                // The cast binds before %, so the rotation is truncated and then reduced: 539.7
                // gives 539 % 360 = 179. A negative rotation stays negative, as in -190.
                int startRotation = (int) imageView.getRotationY() % 360;
                ValueAnimator animator = ValueAnimator.ofInt(0, 100);
                animator.setDuration(1200L);
                // Turning about the horizontal centre makes the flip spin in place.
                imageView.setPivotX(imageView.getWidth() / 2);
                animator.addUpdateListener(new AvatarFlipListener(live, imageView, url, startRotation));
                animator.start();
                // The URL was picked before toggling, so each run shows the other face from the
                // one before.
                live.showingFrontAvatar ^= true;
            }
            // Reschedules itself every 15 s. The loop stops once either avatar URL is empty.
            live.mainHandler.postDelayed(live.flipTask, 15000L);
        }
    }

    static void showInviteDialog(ChatFraWatchLive live) {
        // Shown only once the live has started, the cloud switch is 1, and this user has not seen
        // it yet. Other dialogs are dismissed first so the invite is not stacked on them.
        if (live.liveStarted && CloudConfigDefine.getInviteDialogSwitch() == 1
                && !ServiceConfigManager.getInstance(live.getContext()).isInviteDialogShown(AccountManager.getInstance().getUserId())) {
            live.dismissAllDialogs();
            live.inviteDialogManager = new InviteDialogManager(live.inviteInfo, live.getContext(), new InviteDialogCallback(live));
            live.inviteDialogManager.show();
        }
    }

    static void setBottomMargins(ChatFraWatchLive live, int chatBottomMargin, int giftBottomMargin) {
        if (live.chatListLayout != null) {
            // The cast needs the layout to sit in a RelativeLayout. setLayoutParams is called
            // again so the new margin takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live.chatListLayout.getLayoutParams();
            layoutParams.bottomMargin = chatBottomMargin;
            live.chatListLayout.setLayoutParams(layoutParams);
        }
        if (live.giftAreaLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live.giftAreaLayout.getLayoutParams();
            layoutParams.bottomMargin = giftBottomMargin;
            live.giftAreaLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the right edge is checked: x greater than the screen width is off screen. x equal to
     * the width, or anything off to the left or vertically, counts as on screen.
     */
    static boolean isOffScreen(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (location[0] > DimenUtils.getScreenWidth()) {
                return true;
            }
        }
        return false;
    }

    static void switchBeauty(ChatFraWatchLive live, boolean enable) {
        // Beauty can change only while the call recorder is recording. Otherwise this does
        // nothing, with no toast and no saved setting.
        if (live.getVcallPlayer() != null && live.getVcallPlayer().handler.recorder != null && live.getVcallPlayer().handler.recorder.isRecording()) {
            int level = UserUtils.getBeautyLevel(enable);
            live.getVcallPlayer().handler.recorder.onBlurClick(level, 98);
            ConfigManager.getInstance();
            // Turning beauty off saves filter type 0. Turning it on saves the remote default.
            ConfigManager.setInt("cfg_filter_type", enable ? RemoteConfig.getDefaultFilterType() : 0);
            CustomToast.show(live.appContext, enable ? R.string.live_preview_beauty_on : R.string.live_preview_beauty_off, 1000);
        }
    }

    @Override
    public final boolean isAudienceMode() {
        return true;
    }

    @Override
    public final void onPKGameMatchResult(PKGameMatchResultContent resultInfo) {

    }

    // 7中类型 Audience的管理
    SevenVcallAudienceControl sevenVcallControl;

    View guideInviteView;
    IVCallDelegate vcallDelegate;

    // 开启unionVcall vcall操作的管理
    VcallUnionAudienceControl unionAudienceControl;

    ViewGroup vcallContainer;

    @Override
    public final void onSendLetter(UserInfo userInfo, SendLetterMessage message) {
    }

    /**
     * Static helpers cannot call super, so these private bridges reach the superclass versions for
     * them.
     */
    private void superOnReceiveMessage(MessageContent content) {
        super.onReceiveMessage(content);
    }

    private void superSetChatMargin(int left, int right) {
        super.setChatMargin(left, right);
    }
}
