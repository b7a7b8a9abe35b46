package com.torrovex.cmvideo.chat.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.leveltemplet.LevelTempletGame;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameSurpriseContent;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.kewlplayer.KewlPlayerVideoSeekBar;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.ThanksgivingDialog;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.user.view.RollingTextView;
import com.cmcm.util.CMCDumper;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.RTLPopupWindow;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.bonus.BonusNamedMessages;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;
import com.torrovex.cmvideo.chat.manager.keyboard.KeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMessageListController;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelInfo;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.CustomRecyclerView;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.recycler.HeadIconAdapter;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.ChatMsgController;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import io.rong.imlib.model.MessageContent;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameSendPunishGift;
import com.cmcm.game.pkgame.message.PKGameTopListChangeMsgContent;
import com.cmcm.vcall.VCall;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.leaderboard.ContributionUserInfo;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.KCoinInfo;

import com.cm.common.util.BackgroundThread;
import com.cmcm.game.constellation.MonsterManager;
import com.cmcm.game.mons.MonsterFightingFragment;
import com.cmcm.game.monsterfighting.MonsterFightingFailDialog;
import com.cmcm.game.monsterfighting.MonsterLackOfBalanceDialog;
import com.cmcm.game.monsterfighting.MonsterPrepareDialog;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.emoji.view.WorldMsgInputView;

import java.util.List;
import java.util.Locale;

/**
 * The base of the live-room chat fragments (watch, broadcast, audio, replay), holding the room state they share.
 */
public abstract class ChatFraBase extends ChatFraSdk implements WorldMsgInputView.WorldMsgListener {

    protected MsgInputFragment inputFragment;
    protected Context appContext;
    /**
     * The host activity of a broadcast, told of charge stages; UpLiveActivity sets it.
     */
    public ChatFraSdk.ChatFraBaseCallBack fraCallBack;
    /** Told of each encoder bitrate UpLiveActivity.onChangeBitrate reports; null when no room part listens. */
    public BitrateObserver bitrateObserver;

    public interface BitrateObserver {
        void onBitrateChanged(int bitrate);
    }
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock chestListener;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock levelUpSource;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock levelUpCallback;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock dialogDelegate;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock thanksgivingData;
    protected String liveInfo;
    protected String vcallContext;
    protected String roomInfo;
    protected TaskBonusMessages.TaskBonusBean taskBonusMsg;
    protected LowMemImageView officialAvatar;
    protected PKAudienceControl currentGameControl;
    protected String followSource;
    protected boolean keepScrolling;
    protected CountDownTimer countdownTimer;
    protected ViewGroup animView;
    protected ValueAnimator slideInAnimator;
    protected ValueAnimator slideOutAnimator;
    protected ViewGroup slideContainer;
    protected String roomHostId;
    protected VideoDataInfo videoInfo;
    protected VideoDataInfo videoData;
    protected AnchorBaseDialog anchorDialogHelper;
    protected BaseActivity hostActivity;
    protected AnchorDialog anchorDialog;
    protected KewlPlayerVideoSeekBar progressSeekBar;
    protected PraiseView praiseView;
    protected String hostUid;
    protected CaptureShare captureShare;
    protected View hostInfoLayout;
    protected ViewGroup msgLayout;
    protected int hostKCoin;
    protected int sessionKCoin;
    protected RTLPopupWindow officialPopup;
    protected String anchorId;
    protected long coinCount;
    protected VideoDataInfo videoDataInfo;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    protected long totalCoins;
    protected TextView topicView;
    protected String hostName;
    protected LeaderBoardRankView coinBar;
    protected int screenMode;
    protected OfficialChannelListInfo officialChannelInfo;
    protected String liveVid;
    protected LeaderBoardRankView coinPraiseView;
    protected String anchorName;
    protected String anchorFace;
    protected AnchorBaseDialog.OnAnchorDialogListener anchorDialogListener;
    protected CustomFrameLayout touchLayer;
    protected TextView progressTextView;
    protected RecyclerView officialRecyclerView;
    protected ImageView officialIcon;
    protected View inputPanel;
    protected int coinRate;
    protected int coinMultiplier;
    protected View bottomPanel;
    protected String anchorUid;
    protected String topicText;
    protected View topBar;
    protected TextView tipView;
    protected Dialog tipDialog;
    protected int starCount;
    protected boolean shareScreenshot;
    protected String roomId;
    protected int receivedCount;
    protected LeaderBoardRankView praiseBar;
    protected Activity ownerActivity;
    protected View officialTag;
    protected int officialPopupWidth;
    protected OfficialChannelAdapter officialAdapter;
    protected boolean isHostView;
    protected InputMethodManager inputManager;
    protected Dialog infoDialog;
    protected View giftEntryView;
    protected IEntryManager entryManager;
    protected String currentVideoId;
    protected String currentVid;
    protected Context context;
    protected Dialog confirmDialog;
    protected Context cardContext;
    protected TextView viewerCountView;
    protected int specialDanmakuType;
    protected boolean shareCaptureRequested;
    protected static final int screenModeLandscape = 0;
    protected TextView publishTimeView;
    protected int orientationMode;
    protected int liveType;
    protected String liveId;
    protected boolean isActive;
    protected AsyncCircleImageView hostHeadView;
    protected PressAlphaImageView hostFollowView;
    protected GuardinManager guardinManager;
    protected NewGuardManager guardManager;
    protected DanmakuManager danmakuManager;
    protected ChatMsgRelativeLayout chatMsgLayout;
    protected ChatMsgController chatMsgController = new ChatMsgController();
    protected AnchorDialogQueryManager anchorQueryManager;
    protected int weakFollowState;
    protected int viewMode;
    protected View vcallEntry;
    protected View userTitleView;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock triviaShareLock;
    protected String topicType;
    protected ImageView switchView;
    protected TextView starCountView;
    protected TextView starCountText;
    protected LeaderBoardRankView soundSwitch;
    protected View shopEntryView;
    protected View shareOverlay;
    protected boolean shareCancelled;
    protected Bitmap shareBitmap;
    protected String screenshotPath;
    protected int roomMode;
    protected Context roomContext;
    protected View rightControls;
    protected Dialog popupDialog;
    protected View playerLayout;
    protected boolean outAppShare;
    protected TextView officialName;
    protected RecyclerView messageList;
    protected ChatMessageListController messageListController;
    protected CountDownTimer liveTimer;
    protected LevelUpDialogsManager levelUpManager;
    protected View leftControls;
    protected KeyboardManager keyboardManager;
    protected TextView inviteTextView;
    protected View inviteButton;
    protected View inputBar;
    protected TextView hostNameView;
    protected ViewStub hostInfoStub;
    protected String hostFace;
    protected String hostAvatarUrl;
    protected int highestAnchorLevel;
    protected View headerLayout;
    protected RollingTextView friendCountView;
    protected View floatingBar;
    protected FlashEnterMgr flashEnterMgr;
    protected ViewGroup danmakuContainer;
    protected String currentUid;
    protected int coinBonus;
    protected ChestManager chestManager;
    protected int chatSource;
    protected View chatBarView;
    protected OnCardListener cardListener;
    protected CaptureShareDialog captureShareDialog;
    protected boolean captureDialogReleased;
    protected boolean canShowGuide;
    protected FrameLayout bottomContainer2;
    protected View announcementLayout;
    protected String anchorNickname;
    protected String anchorAvatar;
    protected Context activityContext;
    protected String videoId;
    protected int verifyType;
    protected static final int vcallScreenMode = 2;
    protected boolean vcallActive;
    protected View topShareView;
    protected ThanksgivingDialog thanksgivingDialog;
    protected static final int sideViewMode = 2;
    protected TextView shortIdView;
    protected boolean shareRequested;
    protected static final int screenModePortrait = 1;
    protected int roomType;
    protected boolean restoreOnClose;
    protected String reportVid;
    protected String reportSource;
    protected CMCDumper.CMCDumperReportListener reportListener;
    protected static final int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected View officialSplitView;
    protected FrescoImageWarpper officialHeadView;
    protected View officialAnchorView;
    protected View moreShareView;
    protected FrameLayout lv60JoinContainer;
    protected TextView liveStatusView;
    protected LevelUpDialogsManager levelUpDialogsManager;
    protected static final int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    protected boolean isTalkForbidden;
    protected boolean isPrerecorded;
    protected boolean isLiveShowing;
    protected boolean isLiveEnded;
    protected boolean isFullscreenMode;
    protected boolean isForbidTalk;
    protected boolean isFollowed;
    protected boolean isAdminForbidden;
    protected AccountInfo hostInfo;
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock hostContext;
    protected static final int hiddenViewMode = 1;
    protected ImageView fullScreenButton;
    protected String fromPage;
    protected int followState;
    protected int feedCommentCount;
    protected View extraButtonView;
    protected FrameLayout enterContainer;
    /** A closed user card is dropped, so a later card starts from a new dialog. */
    protected AnchorBaseDialog.DismissListener dismissListener = new AnchorBaseDialog.DismissListener() {
        @Override
        public final void onDismiss() {
            ChatFraBase.this.anchorDialog = null;
        }
    };
    protected ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    protected Context dialogContext;
    protected String coverUrl;
    protected GroupLiveContributionListDialog contributionDialog;
    protected View commandLayout;
    protected FrameLayout chestLayout;
    protected CustomFrameLayout chatFragmentLayout;
    protected String captureImageUrl;
    protected boolean canShowThanksgiving;
    protected BonusNamedMessages.BonusNamedList bonusList;
    protected RecyclerView audienceListView;
    protected View anchorInfoView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity that hosts the room; the subclasses read it for dialogs, toasts and casts to the player activity.
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
        }
        if (context instanceof Activity) {
            ownerActivity = (Activity) context;
        }
        this.context = context;
        appContext = context.getApplicationContext();
        activityContext = context;
        cardContext = context;
        roomContext = context;
        dialogContext = context;
        // The room's dialog locks: each keeps a second dialog of its kind from opening over the first.
        dialogLock = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        hostContext = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        triviaShareLock = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        chestListener = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        levelUpSource = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        levelUpCallback = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        dialogDelegate = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
        thanksgivingData = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
    }

    public boolean isFragmentAlive() {
        return isAdded() && !isDetached() && !isRemoving() && isActivityAlive();
    }

    public boolean isAlive() {
        return isFragmentAlive();
    }

    public boolean isActive() {
        return isFragmentAlive() && isResumed();
    }

    public boolean isViewValid() {
        return rootView != null && isFragmentAlive();
    }

    public boolean isViewAttached() {
        return rootView != null && rootView.getWindowToken() != null;
    }

    public boolean isViewReady() {
        return isViewValid() && isViewAttached();
    }

    public boolean isInPlayerActivity() {
        return getActivity() instanceof CMVideoPlayerActivity;
    }

    public boolean isLandscape() {
        return isAdded() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLandscapeScreen() {
        return isLandscape();
    }

    public boolean isLandscapeMode() {
        return isLandscape();
    }

    public boolean isLandscapeLayout() {
        return isLandscape();
    }

    public boolean isLandscapeStyle() {
        return isLandscape();
    }

    public void hideKeyboard() {
        View view = rootView;
        if (view == null && getActivity() != null) {
            view = getActivity().getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        if (inputManager == null) {
            inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideSoftInput() {
        hideKeyboard();
    }

    public String formatCount(long count) {
        return UserUtils.formatCount((int) Math.min(count, Integer.MAX_VALUE));
    }

    public void showToast(String text) {
        if (!isFragmentAlive() || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void cancelTimer() {
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer = null;
        }
    }

    public String getHostId() {
        if (!TextUtils.isEmpty(hostUid)) {
            return hostUid;
        }
        return videoInfo != null ? videoInfo.userId : null;
    }

    public boolean isLiveEnded() {
        return isLiveEnded || (videoInfo != null && videoInfo.isStatusEnded());
    }

    public boolean lockDialog(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        return lock != null && lock.tryLock(this);
    }

    public void unlockDialog(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        if (lock != null) {
            lock.unlock(this);
        }
    }

    public boolean acquireDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        return lockDialog(lock);
    }

    public boolean isSevenVcall() {
        return videoInfo != null && videoInfo.isVTypeEight();
    }

    public boolean isSevenVcallMode() {
        return isSevenVcall();
    }

    public boolean isNineVcallMode() {
        return videoInfo != null && videoInfo.isSubtypeOneVTypeEight();
    }

    public boolean isAudioLive() {
        return videoInfo != null && videoInfo.isVTypeTen();
    }

    public boolean isVoiceMode() {
        return isAudioLive();
    }

    public boolean isHostMode() {
        return this instanceof ChatFraUpliveBase;
    }

    public boolean isGuestMode() {
        return !isHostMode();
    }

    public boolean isPopupShowing() {
        return popupDialog != null && popupDialog.isShowing();
    }

    public void dismissPopupDialog() {
        if (isPopupShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = null;
    }

    public void dismissPopups() {
        dismissPopupDialog();
        if (officialPopup != null && officialPopup.isShowing()) {
            officialPopup.dismiss();
        }
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
    }

    public String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public boolean isKeyboardShowing() {
        if (rootView == null) {
            return false;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int hidden = rootView.getRootView().getHeight() - visible.bottom;
        return hidden > rootView.getRootView().getHeight() / 4;
    }

    public void setVideoInfo(VideoDataInfo info) {
        this.videoInfo = info;
    }

    public void onVideoInfoChanged(VideoDataInfo videoDataInfo) {
        String oldHostUid = videoInfo != null ? videoInfo.userId : null;
        this.videoInfo = videoDataInfo;
        if (videoDataInfo != null && !TextUtils.equals(oldHostUid, videoDataInfo.userId)) {
            onAnchorChanged();
        }
    }

    /** Called when the video on show moves to another host. */
    public void onAnchorChanged() {
    }

    public void onVideoInfoLoaded(VideoDataInfo info) {
        this.videoInfo = info;
    }

    protected void changeVideoVType(int vType) {
        if (videoInfo != null) {
            videoInfo.vType = vType;
        }
    }

    public void updateImageUrls(String narrowUrl, String originalUrl) {
        if (videoInfo != null) {
            videoInfo.imageUrl = !TextUtils.isEmpty(originalUrl) ? originalUrl : narrowUrl;
        }
    }

    protected boolean checkVideoInfo() {
        return videoInfo != null && !TextUtils.isEmpty(videoInfo.vid);
    }

    /**
     * The common part of the recharge check: a recharge page opens only from a live fragment.
     */
    protected boolean checkRecharge(int source) {
        return isFragmentAlive();
    }

    protected void dismissDialogs(RecordDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissDialog();
        }
    }

    public void dismissAllDialogs() {
        dismissPopups();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    public void hideInputPanel() {
        hideKeyboard();
        if (inputPanel != null) {
            inputPanel.setVisibility(View.GONE);
        }
    }

    protected void showInputPanel() {
        if (inputPanel != null) {
            inputPanel.setVisibility(View.VISIBLE);
        }
    }

    public void releaseResources() {
        cancelTimer();
        dismissAllDialogs();
        if (captureShare != null) {
            captureShare.stopListening();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    public void updateAnchorStatus(int status) {
        if (videoInfo != null) {
            videoInfo.status = status;
        }
    }

    protected void updateLandscapeMode(boolean showBoard) {
        screenMode = isLandscape() ? screenModeLandscape : screenModePortrait;
    }

    // Hooks that the watch, broadcast, audio and replay fragments extend; the base has no view of its own for them.

    protected void dismissBonusPanel() {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    protected void handleGiftBag(GiftBagV2 giftBagV2) {
    }

    protected void handleGiftBagItem(GiftBagItemBeanV2 giftBagItemBeanV2) {
    }

    protected void handleJoinChatroom(JoinChatroomMsgContent joinChatroomMsgContent, boolean initRoom, boolean fromMsgInfo) {
    }

    /** The viewers' heads (the room's chat_head_list), best contributors first; a tap opens their card. */
    protected HeadIconAdapter headIconAdapter;

    protected final void initHeadList(View rootView) {
        CustomRecyclerView headList = (CustomRecyclerView) rootView.findViewById(R.id.chat_head_list);
        headList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        headIconAdapter = new HeadIconAdapter(getActivity());
        headIconAdapter.recyclerView = headList;
        headIconAdapter.viewHolderCallback = new HeadIconAdapter.HeadIconViewHolderCallBack() {
            @Override
            public void onIconClick(HeadIcon headIcon) {
                showAnchorDialog(headIcon, false);
            }
        };
        headList.setOnCustomScrollListener(headIconAdapter.scrollListener);
        headList.setAdapter(headIconAdapter);
    }

    /** A viewer in the room (listed, or joining now): their head in the row. */
    @Override
    public void onJoinChatroom(JoinChatroomMsgContent msg, boolean show, boolean listed) {
        if (headIconAdapter != null && !msg.getIsMine()) {
            headIconAdapter.addIcon(new HeadIcon(msg.getUid(), msg.getName(), msg.getLogo(), "", 2, msg.getContribute()),
                    false, false);
        }
    }

    protected void handleLevelUpMsg(LevelUpMsgBean levelUpMsgBean) {
    }

    public void handleTempletReward(TempletRewardMsgContent templetRewardMsgContent) {
    }

    protected void initChatWidgets() {
    }

    public void onBeamPositionResult(int position, GetPositionMessage.Result result) {
    }

    /** A red packet reaches the room from IM (or again from its chat line's snatch): each room's own name for it. */
    @Override
    public void onBonus(BonusMsgContent bonusMsgContent) {
        onBonusMessage(bonusMsgContent);
        onBonusMsgContent(bonusMsgContent);
    }

    public void onBonusMessage(BonusMsgContent bonusMsgContent) {
    }

    /** Its chest waits in the room's chest queue, which shows it to be snatched. */
    public void onBonusMsgContent(BonusMsgContent content) {
        if (chestManager != null) {
            chestManager.chestQueue.add(new ChestManager.ChestItemBean(content));
            if (chestManager.handler != null) {
                chestManager.handler.sendEmptyMessage(1000);
            }
        }
    }

    /** A message of the room's IM reaches the room's chat, as every room's own messages do. */
    @Override
    public void onMessageReceived(MessageContent message) {
        onChatMessage(message);
    }

    public void onChatMessage(MessageContent content) {
        onReceiveMessage(content);
    }

    /** The room's chat list shows the message (the list keeps only the kinds it shows). */
    public void onReceiveMessage(MessageContent messageContent) {
        if (messageListController != null) {
            messageListController.addMessage(messageContent);
        }
    }

    public void onMessageUpdated(MessageContent content) {
    }

    public void onDataReady() {
    }

    public void onDrawGameStart() {
    }

    public void onDrawGameEnd() {
    }

    public void onEatGameStart(EatGameStatusMsgContent msgContent) {
    }

    public void onEatGameStop(EatGameStatusMsgContent msgContent) {
    }

    public void onGiftRankUpdate(String nextlevel, int score, int score2) {
    }

    public void onLevelGameDying() {
    }

    public void onLevelGameOver(boolean isStarted, String nickname) {
    }

    public void onLevelGameReady(int level) {
    }

    public void onLevelGameStart(int toplevel, int tipsEnable, LevelTempletGame.StarInfo starInfo) {
    }

    public void onLevelGameUpdate(int level, int toplevel, int toplevel2, int score, LevelTempletGame.StarInfo starInfo, int nextlevel, int score2, String toplevel3) {
    }

    public void onLevelTempletUpdate(int i, int level, int i2, int i3, LevelTempletGame.StarInfo info, int i4, int i5, String s) {
    }

    public void onLevelUp(int toplevel) {
    }

    public void onLiveTick(int tick) {
    }

    public void onPKGameHostRank(PKGameHostRankContent pKGameHostRankContent) {
    }

    public void onPkSurprise(PKGameSurpriseContent msgContent) {
    }

    public void onPkWinReward(PKGameWinRewardContent content) {
    }

    public void onPositionUpdated(int progress, int total) {
    }

    public void onRecordShareResult(String result, String videoPath) {
    }

    public void onUserInfoChanged(String str, String str2) {
    }

    public void onVideoResumed() {
    }

    public void resumePlayback() {
    }

    protected void onWhisperClick() {
    }

    protected void refreshDiamondCount() {
    }

    public void refreshGiftPanel() {
    }


    public void setVcallVisible(boolean visible) {
        vcallActive = visible;
    }

    public void showUserCard(boolean show) {
    }

    public void showVcallGiftPanel(boolean show, VCallUser user, BaseVcallControl.GiftVcallHostCallback callback) {
    }

    public void showWhisperPanel(boolean show) {
    }

    protected void updateWhisperStats() {
    }

    public boolean isUnionVcall() {
        return videoInfo != null && videoInfo.isVTypeTwo();
    }

    public boolean isUnionVcallMode() {
        return isUnionVcall();
    }

    public boolean isUnionLive() {
        return isUnionVcall();
    }

    /**
     * True while a call is on screen; setVcallVisible keeps it in step.
     */
    public boolean isVcallActive() {
        return vcallActive;
    }

    public boolean isSevenVcallActive() {
        return isSevenVcall() && isVcallActive();
    }

    /** Keeps the chat list clear of the call views beside it: left and right margins in px. */
    public void setChatMargin(int left, int right) {
        if (chatMsgLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatMsgLayout.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            chatMsgLayout.setLayoutParams(params);
        }
    }

    /** Shifts the player by the given x and y offsets in px, e.g. past the first call slot. */
    public void updateVideoOffset(int x, int y) {
        if (playerLayout != null) {
            playerLayout.setTranslationX(x);
            playerLayout.setTranslationY(y);
        }
    }

    public boolean isUnionVcallActive() {
        return isUnionVcall() && isVcallActive();
    }

    public boolean isInputPanelShowing() {
        return inputPanel != null && inputPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isOfficialLive() {
        return officialChannelInfo != null;
    }

    public void hidePanels() {
        hideInputPanel();
        dismissPopups();
    }

    /**
     * Ends the loading state of the room view; the audio base holds the view it restores.
     */
    public abstract void hideLoading();

    public void reportAction(int action) {
        reportVideoAction(action);
    }

    /**
     * Traces a viewer action on the video; the short-video fragment sends it, other rooms do not trace these.
     */
    public void reportVideoAction(int action) {
    }

    public boolean isInPkGame() {
        return currentGameControl != null;
    }

    // The steps ChatFraSdk leaves open; no room fragment of the first commit writes them, so the base gives each its common form.

    @Override
    protected boolean checkPermission() {
        return isFragmentAlive();
    }

    @Override
    public boolean isReady() {
        return isViewValid();
    }

    @Override
    public void onNotify(int i, String text) {
        showToast(text);
    }

    @Override
    public void onPairResult(Pair<String, String> destDomainIpPairs, boolean verifyResult) {
    }

    @Override
    public void updateHeadIcon(HeadIcon headIcon, boolean vcallEnabled) {
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onInitListener() {
    }

    @Override
    public void onBindData() {
    }

    @Override
    public void onLoadData() {
    }

    protected void setGiftPanelHidden(boolean hidden, VCallUser vUser) {
        ChatGiftFragmentV2 giftFragment = getGiftFragment();
        if (giftFragment != null) {
            giftFragment.setPanelHidden(hidden);
        }
    }

    public void showGiftPanel() {
        setGiftPanelHidden(false, null);
    }

    public void openGiftPanel() {
        showGiftPanel();
    }

    /**
     * The room layout asks the fragment first on every touch; handleTouch is where each room decides.
     */
    public boolean onInterceptTouch(MotionEvent event) {
        return handleTouch(event);
    }

    protected boolean handleTouch(MotionEvent event) {
        return false;
    }

    // Keyboard: the rooms register as the keyboard manager's listener; the base passes each event to the room's hook.

    public void onKeyboardShow() {
        onKeyboardShown();
    }

    public void onKeyboardHide() {
        onKeyboardHidden();
    }

    public void onKeyboardShown() {
    }

    public void onKeyboardHidden() {
    }

    public void onKeyboardHeightChanged(int height) {
    }

    public void onPraiseCountChanged(long count) {
        updatePraiseCount(count);
    }

    public void updatePraiseCount(long count) {
    }

    // Record dialog: the dialog reports to the room through these; the watch room writes startRecord/stopRecord and the broadcast room onStartRecord/onStopRecord.

    public void onRecordStart() {
        startRecord();
    }

    public void onRecordFinish(boolean save) {
        stopRecord(save);
    }

    public void onDialogShow() {
        onRecordDialogShown();
    }

    public void onDialogDismiss() {
        onRecordDialogDismissed();
    }

    public void startRecord() {
        onStartRecord();
    }

    public void stopRecord(boolean save) {
        onStopRecord(save);
    }

    public void onStartRecord() {
    }

    public void onStopRecord(boolean save) {
    }

    public void onRecordDialogShown() {
    }

    public void onRecordDialogDismissed() {
    }

    /**
     * A message the room itself puts into its chat (a PK result, a system line); the watch room shows it in its list.
     */
    public void sendMessage(MessageContent content) {
        onLocalMessage(content);
    }

    public void onLocalMessage(MessageContent message) {
    }

    // ChatFraSdk names these entry points otherwise than the room fragments do; each is passed on to the room's own name.

    @Override
    public void setCmCallBack(ChatFraSdk.ChatFraCMCallBack cmCallBack) {
        setChatCallBack(cmCallBack);
    }

    public void setChatCallBack(ChatFraSdk.ChatFraCMCallBack chatCallBack) {
    }

    @Override
    public void setRoomMsgListener(ChatFraSdk.ChatRoomMsgListener listener) {
        setChatRoomMsgListener(listener);
    }

    public void setChatRoomMsgListener(ChatFraSdk.ChatRoomMsgListener chatRoomMsgListener) {
    }

    @Override
    public void setCmForwardIntent(ChatFraSdk.ChatFraCMForwardIntent intent) {
        setForwardIntent(intent);
    }

    public void setForwardIntent(ChatFraSdk.ChatFraCMForwardIntent forwardIntent) {
    }

    @Override
    public void setPlayerDelegate(ChatFraSdk.CMVideoPlayerFraDelegate playerFraDelegate) {
        setPlayerFraDelegate(playerFraDelegate);
    }

    public void setPlayerFraDelegate(ChatFraSdk.CMVideoPlayerFraDelegate cmVideoPlayerFraDelegate) {
    }

    @Override
    public void setVCallDelegate(IVCallDelegate delegate) {
        setVcallDelegate(delegate);
    }

    public void setVcallDelegate(IVCallDelegate delegate) {
    }

    @Override
    public void setVCallUiListener(ChatFraSdk.IVCallUIListener listener) {
        setVcallUiListener(listener);
    }

    public void setVcallUiListener(ChatFraSdk.IVCallUIListener iVCallUIListener) {
    }

    @Override
    public void onPositionResult(int index, GetPositionMessage.Result result) {
        onGetPositionResult(index, result);
    }

    public void onGetPositionResult(int i, GetPositionMessage.Result result) {
    }

    @Override
    public void onGroupAudioOper(GroupAudioOperMsgContent groupAudioOperMsgContent) {
        onGroupAudioOperMsg(groupAudioOperMsgContent);
    }

    public void onGroupAudioOperMsg(GroupAudioOperMsgContent msgContent) {
    }

    protected void setCommentsEnabled(boolean enabled) {
    }

    public void updateAnchorViews() {
    }

    // One action, the share panel's toggle, under the three names the rooms give it.

    public void toggleSharePanel() {
        toggleShareFragment();
    }

    public void toggleShareFragment() {
        toggleShare();
    }

    public void toggleShare() {
    }

    /**
     * Opens the gift panel on the tab of the given gift type.
     */
    public void openGiftPanel(int tabType) {
        ChatGiftFragmentV2 giftFragment = getGiftFragment();
        if (giftFragment != null) {
            giftFragment.selectTab(tabType);
        }
    }

    @Override
    public void setBaseCallBack(ChatFraSdk.ChatFraBaseCallBack baseCallBack) {
        this.fraCallBack = baseCallBack;
    }

    // Room hooks of the watch room (gift panel, turnplate, official channel, vcall, trivia, PK); the base keeps only what its own state answers.

    public final ChestManager getChestManager() {
        return chestManager;
    }

    public void refreshGiftFragment() {
        ChatGiftFragmentV2 giftFragment = getGiftFragment();
        if (giftFragment != null) {
            giftFragment.refreshTabs();
        }
    }

    public boolean isGiftPanelShowing() {
        ChatGiftFragmentV2 giftFragment = getGiftFragment();
        return giftFragment != null && !giftFragment.isHidden;
    }

    public void performGiftClick() {
    }

    protected void onGiftButtonClick() {
    }

    public void onSendGiftClicked() {
    }

    public void onGiftShow(GiftShowItemBean bean) {
    }

    public void onGiftShown(GiftShowItemBean giftItem) {
    }

    public void onGiftHidden(GiftShowItemBean giftItem) {
    }

    public void showFirstRechargeDialog(Commodity commodity) {
    }

    public void showRechargeDialog(int level, String txt) {
    }

    public void onRechargeStatusChanged(int status) {
    }

    /** A gift to the host (ChatFraSdk's updateGift): the room's coin count takes it. */
    @Override
    public void updateGift(int animationType, String gold, String totalDiamond) {
        onCoinUpdate(animationType, gold, totalDiamond);
    }

    public void onCoinUpdate(int type, String giftCount, String hostCurrentCoin) {
    }

    public void onCoinInfoUpdate(KCoinInfo kCoinInfo) {
    }

    @Override
    public void onKCoinInfo(KCoinInfo kCoinInfo) {
        onCoinInfoUpdate(kCoinInfo);
    }

    public void showCheckInResult() {
    }

    public void setLinkMode(int from) {
    }

    public void hideTurnplate() {
    }

    public void hideTurnPlateH5() {
    }

    public boolean isContentVisible() {
        return false;
    }

    public void updateFullScreenButton() {
    }

    protected boolean isPlayerVisible() {
        return playerLayout != null && playerLayout.getVisibility() == View.VISIBLE;
    }

    protected void onStatusListUpdate(List<Object> dataList) {
    }

    protected void refreshLiveData() {
    }

    public void startAnnouncement() {
    }

    public void showAnchorDialog(HeadIcon icon, boolean isAnchor) {
    }

    public void showAnchorDialogWithPair(Pair<String, String> pair, boolean isAnchor) {
    }

    protected void showContributorDialog(ContributionUserInfo contributionUserInfo) {
    }

    public void showAdminHintDialog(boolean enabled) {
    }

    public void showOfficialChannelPopup(OfficialChannelListInfo info, boolean autoDismiss) {
    }

    public void updateFollowIcon(OfficialChannelListInfo info) {
    }

    public void onOfficialSwitch(String uid, long playingOfficialId) {
    }

    public void updateVideoDataInfo(VideoDataInfo newInfo) {
        if (newInfo != null) {
            this.videoInfo = newInfo;
        }
    }

    public void onLiveEnded() {
        isLiveEnded = true;
    }

    public int getVideoOrientation() {
        return orientationMode;
    }

    protected String getVideoId() {
        return videoInfo == null ? "" : videoInfo.vid;
    }

    protected String getHostUid() {
        return getHostId();
    }

    public boolean isWatchLive() {
        return false;
    }

    public boolean isAudienceMode() {
        return isGuestMode();
    }

    public void onGameTextUpdate(String text, int totalDuration) {
    }

    public void showOverlayContainer() {
    }

    public void cancelToast() {
    }

    public void setUvCount(int count, boolean animate) {
    }

    public int getTotalPraiseCount() {
        return praiseView != null ? praiseView.getmAllPraseCount() : 0;
    }

    public void setCallTip(String tip) {
    }

    // Vcall: the base knows only whether a call is on screen (setVcallVisible).

    public boolean canStartVcall(boolean showTips) {
        return !isVcallActive();
    }

    public boolean isInVcall() {
        return isVcallActive();
    }

    protected boolean isNotInVCall() {
        return !isVcallActive();
    }

    public boolean canShowWithoutVCall() {
        return !isVcallActive();
    }

    public boolean isScrollEnabled() {
        return !isVcallActive();
    }

    public void stopMyVcall(VCall.StopReason stopReason) {
        setVcallVisible(false);
    }

    public void onVcallEnabled(boolean enabled) {
    }

    public void refreshVcallStatus() {
    }

    public void hideVcallPanel() {
    }

    public void updateVcallLayout() {
    }

    public void resetAudienceVcall() {
    }

    public void onHostVcallStop() {
    }

    public Rect getVcallViewRect(String nick) {
        return null;
    }

    public void onLinkModeChanged(int mode) {
    }

    public void onApplyStateChanged(boolean visible) {
    }

    public void onSwitchVcallType(InteractSwitchVcallMsgContent interactSwitchVcallMsgContent) {
    }

    public void onVCallAudienceCome(int index, int top, int left, int width, int height, int videoWidth, int videoHeight,
                                    String uid, String nick, int level, String extra) {
    }

    public boolean onHeartNeedReQuestBeamInfo(String beamInfo, int vType) {
        return false;
    }

    public boolean checkInviteCode(String uid) {
        return false;
    }

    protected void initGroupLive(View view) {
    }

    public void onUnionGiftReceived(ReciveUnionGiftMsgEvent event) {
    }

    public void handleApplyCancel(GroupLiveApplyCancelMsgContent msgContent) {
    }

    public void handleApplyCancel(SevenLiveApplyCancelMsgContent msgContent) {
    }

    // Trivia.

    public void notifyTriviaGameEnd() {
    }

    /** The show's game-over over IM (IMStateMachine's endTrivia) ends the room's game. */
    @Override
    public void endTrivia() {
        notifyTriviaGameEnd();
    }

    public boolean isTriviaShareLoading() {
        return false;
    }

    public void onAnswerListClosed() {
    }

    public void onTriviaShareClosed() {
    }

    public void updateLifeCount(int count) {
    }

    public void releaseTrivia() {
    }

    // World messages: the input fragment hands each typed world message here; ChatFraBaseWorldMsgSendRunnable checks its words off
    // the UI thread and sends it, and ChatFraBaseWorldResultRunnable clears the input once it is sent.

    @Override
    public void onMessageSend(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        BackgroundThread.post(new ChatFraBaseWorldMsgSendRunnable(this, content, AccountManager.getInstance().getUserId()));
    }

    // Monster fight: ChatFraBaseMonsterListener listens to monsterManager and keeps the fight fragment and the dialogs below.

    protected MonsterManager monsterManager;
    protected MonsterFightingFragment fightFragment;
    protected MonsterPrepareDialog prepareDialog;
    protected MonsterLackOfBalanceDialog lackBalanceDialog;
    protected MonsterFightingFailDialog failDialog;

    public abstract void showLoading();

    /** Opens the fight's h5 page over the room. */
    public void enterFight(String h5Url) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(h5Url)) {
            return;
        }
        CalvaTraClient.getInstance().liveInterface.openUrl(activity, h5Url, 0, true);
    }

    /** Closes the fight fragment that is open, before another opens or when the battle is over. */
    void dismissFightFragment() {
        if (fightFragment != null) {
            fightFragment.dismissAllowingStateLoss();
            fightFragment = null;
        }
    }

    /** The fight fragment closed itself. */
    void onFightClosed() {
        fightFragment = null;
    }

    // PK.

    public boolean isPkPlaying() {
        return isInPkGame();
    }

    public void onPkTopListChange(PKGameTopListChangeMsgContent msgContent) {
    }

    public void onPkPunishGift(PKGameSendPunishGift punishGift) {
    }

    public void onPKGameRankChange(PKGameRankChangeMsgContent pKGameRankChangeMsgContent) {
    }

    public void onPKGameMatchResult(PKGameMatchResultContent resultInfo) {
    }

    // The PK messages come from IM under ChatFraSdk's names; each passes to the rooms' name for it.

    @Override
    public void onPkGameHostRank(PKGameHostRankContent msg) {
        onPKGameHostRank(msg);
    }

    @Override
    public void onPkGameSurprise(PKGameSurpriseContent msg) {
        onPkSurprise(msg);
    }

    @Override
    public void onPkGameWinReward(PKGameWinRewardContent msg) {
        onPkWinReward(msg);
    }

    @Override
    public void onPkGameTopListChange(PKGameTopListChangeMsgContent msg) {
        onPkTopListChange(msg);
    }

    @Override
    public void onPkGamePunishGift(PKGameSendPunishGift msg) {
        onPkPunishGift(msg);
    }

    @Override
    public void onPkGameRankChange(PKGameRankChangeMsgContent msg) {
        onPKGameRankChange(msg);
    }

    @Override
    public void onPkGameMatchResult(PKGameMatchResultContent msg) {
        onPKGameMatchResult(msg);
    }

    // Ad banners (notice board, constellation event): ChatFraBaseNoticeBoardListener/ChatFraBaseConstelEventListener tell of each one shown and clicked.

    public void onAdShow(int type, String actId, String link, Boolean fromBanner) {
    }

    /** Opens a clicked ad's link over the room. */
    void onAdClick(int type, String actId, String link, Boolean fromBanner) {
        Activity activity = getActivity();
        if (!isFragmentAlive() || activity == null || activity.isFinishing() || TextUtils.isEmpty(link)) {
            return;
        }
        CalvaTraClient.getInstance().liveInterface.openUrl(activity, link, 0, true);
    }

    // Room dialogs: ChatFraBaseDialogDismissListener and ChatFraBaseInputDialogDismissListener are their dismiss listeners.

    /** The room dialog on show and which one it is (0: none); it holds dialogLock while shown. */
    protected Dialog dialog;
    protected int dialogState;

    protected void onDialogDismissed(int state) {
        if (state != 0) {
            unlockDialog(dialogLock);
        }
        dialogState = 0;
    }

    /** A dialog that takes the input: whether the input panel showed when it opened, put back when it closes. */
    protected Dialog activeDialog;
    protected boolean savedInputState;

    protected void restoreInputState(boolean inputShowing) {
        if (inputShowing) {
            showInputPanel();
        } else {
            hideInputPanel();
        }
    }

    protected void setInputEnabled(boolean enabled) {
        if (inputFragment != null && inputFragment.editText != null) {
            inputFragment.editText.setEnabled(enabled);
        }
    }

    /** Started again when the current animation ends (ChatFraBaseLoopChainListener). */
    protected android.animation.Animator loopAnimator;
    /** Driven by an Int animator (ChatFraBaseProgressUpdateListener). */
    protected android.widget.ProgressBar progressBar;

    /** Reloads the host's guard info after a charge stage change (ChatFraBaseClosure83). */
    protected void refreshGuardInfo() {
        if (guardManager != null) {
            guardManager.requestGuardInfo(hostUid, videoId, hostUid);
        }
    }
}
