package com.torrovex.cmvideo.chat.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;

import com.calvatra.immsgmodel.GiftMsgContent;
import com.cm.common.http.HttpManager;
import com.cmcm.CheckGameStateMessage;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.EatGameShareFragment;
import com.cmcm.game.LiveGame;
import com.cmcm.game.LiveGameStateManager;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.EatGameManager;
import com.cmcm.game.pkgame.PKHostGameControl;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.anchor.level.AnchorLevelDialogManager;
import com.torrovex.cmvideo.chat.FirstGuideInARManager;
import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinShopInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinView;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimatorHelper;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.torrovex.cmvideo.chat.manager.entry.EntryFactory;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.msgcontent.ChatMessageListController;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.vcallcontrol.HostVcallSwitchControl;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The broadcaster's chat fragment for a video live: bottom entries, bulletin board, eat game,
 * level-up and first-gift guide, and the vcall host controls (it is their IVcallUpLiveCallBack).
 */
public class ChatFraUplive extends ChatFraUpliveBase implements BaseVcallControl.IVcallUpLiveCallBack,
        HostVcallSwitchControl.VcallSwitchCallBack {

    public interface ChatFraUpliveCallBack {
        void updateKCoin(int kcoin);

        void onCloseClick();

        void onRoomDisconnect();
    }

    /** Shows and hides the tool panel; a disabled helper never opens. */
    static final class ToolPanelHelper {
        View panel;
        boolean disabled;

        final void open() {
            if (!this.disabled && this.panel != null) {
                this.panel.setVisibility(View.VISIBLE);
            }
        }

        final void close() {
            if (this.panel != null) {
                this.panel.setVisibility(View.GONE);
            }
        }

        final boolean isDisabled() {
            return this.disabled || this.panel == null;
        }
    }

    /** The bulletin options the host can pick from. */
    static final class OptionProvider {
        final List<BulletinInfo.BulletinRes> options = new ArrayList<>();

        final List<BulletinInfo.BulletinRes> getOptions() {
            return this.options;
        }
    }

    /** Entry ids the live config allows; an entry not in the set is kept hidden. */
    static final class EntryFilter {
        final Set<Integer> allowed = new HashSet<>();

        final boolean isEntryAllowed(int entryId) {
            return this.allowed.contains(entryId);
        }
    }

    /** Rectangle of the screen where touches pass through to the views under the chat. */
    static final class TouchPassLayout {
        final Rect passRect = new Rect();

        final void setPassRect(Rect rect) {
            if (rect == null) {
                this.passRect.setEmpty();
            } else {
                this.passRect.set(rect);
            }
        }

        final boolean contains(MotionEvent event) {
            return this.passRect.contains((int) event.getX(), (int) event.getY());
        }
    }

    /** The host's current vcall: its seat layout as sent to the server. */
    static final class VcallInfo {
        String seatInfo;
    }

    /** The running eat game: shown while the game views are up, stopped through the manager. */
    final class EatGameDialog {
        final boolean isShowing() {
            return ChatFraUplive.this.gameTopView != null && ChatFraUplive.this.gameTopView.getVisibility() == View.VISIBLE;
        }

        final void stopGame() {
            if (ChatFraUplive.this.eatGameManager != null && ChatFraUplive.this.eatGameManager.isRunning()) {
                ChatFraUplive.this.eatGameManager.stop();
            }
        }

        final void close() {
            if (ChatFraUplive.this.gameTopView != null) {
                ChatFraUplive.this.gameTopView.setVisibility(View.INVISIBLE);
            }
            if (ChatFraUplive.this.gameBottomView != null) {
                ChatFraUplive.this.gameBottomView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** The live the fragment reports for: its id and the title reporter of its video info. */
    final class LiveSession {
        String liveId;
        com.cmcm.cmlive.activity.fragment.VideoDataInfoProxy titleReporter;

        final void onTitleChanged() {
            if (ChatFraUplive.this.topicView != null && ChatFraUplive.this.videoDataInfo != null) {
                ChatFraUplive.this.topicView.setText(ChatFraUplive.this.videoDataInfo.title);
            }
        }
    }

    boolean isChatCollapsed;
    View autoHideView;
    LiveSession liveSession;
    TouchPassLayout touchPassLayout = new TouchPassLayout();
    int danmakuPrice;
    Handler chatHandler;
    LeaderBoardRankView topRankView;
    View slideView;
    Runnable popupDismissRunnable;
    PopupWindow levelTipPopup;
    FirstGuideInARManager guideView;
    MessageContent pendingGuideMsg;
    boolean hasPendingLevelUp;
    com.cmcm.user.anchor.level.AnchorLevelUpData levelUpInfo;
    AnchorLevelDialogManager anchorLevelDialogManager;
    LeaderBoardRankView leaderBoardRankView;
    boolean afterOnSave;
    final boolean[] eatGameFlags = new boolean[2];
    LiveGameStateManager liveGameStateManager;
    EatGameDialog eatGameDialog;
    DialogFragment gameEndDialog;
    ToolPanelHelper toolPanelHelper = new ToolPanelHelper();
    final GiftAnimatorHelper giftAnimatorHelper = new GiftAnimatorHelper();
    int streamType;
    boolean liveShareEnabled = true;
    boolean entryLocked;
    JSONObject activityEntryInfo;
    boolean sideEntryEnabled;
    final AtomicBoolean eatGameAvailable = new AtomicBoolean(false);
    JSONObject eatGameConfig;
    PKHostGameControl pkController;
    Object vcallInviteHelper;
    EntryFilter entryFilter;
    boolean featureToggled;
    Handler gameHandler = new Handler(Looper.getMainLooper());
    ViewStub faceDetectStub;
    View faceDetectView;
    View gameTopView;
    View gameBottomView;
    EatGameManager eatGameManager;
    HostVcallSwitchControl vcallManager;
    VcallInfo vcallInfo;
    private EatGameShareFragment eatGameShareFragment;
    private boolean effectPanelShowing;
    private boolean activityPanelShown;
    private boolean flavorPanelShowing;
    private boolean filterPanelShowing;
    private long gameStartTime;
    private int callState;
    private long callStartTime;
    private boolean cameraOn = true;
    private boolean voiceOnly;
    private boolean micEnabled = true;
    private boolean pkBusy;
    private int pkState;
    private boolean nonscreen;
    private int watchCount;
    private long diamondNum;
    private int layoutOffset;
    private final ArrayList<String> vcallAudiences = new ArrayList<>();

    public ChatFraUplive() {
        this.chatHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                // 51 slides the pinned view back out once it has been shown for a while.
                if (message.what == 51 && ChatFraUplive.this.slideView != null) {
                    ChatFraUplive.this.slideView.setVisibility(View.GONE);
                }
            }
        };
        this.popupDismissRunnable = new LevelTipDismissTask(this);
    }

    /** Dismisses the level tip popup once its time is up. */
    static final class LevelTipDismissTask implements Runnable {
        final ChatFraUplive outer;

        LevelTipDismissTask(ChatFraUplive fragment) {
            this.outer = fragment;
        }

        @Override
        public final void run() {
            if (this.outer.levelTipPopup != null) {
                this.outer.levelTipPopup.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.chat_fra_uplive, container, false);
            this.bulletinView = (BulletinView) this.rootView.findViewById(R.id.bulletin_view);
            this.autoHideView = this.rootView.findViewById(R.id.auto_hide_view);
            this.gameTopView = this.rootView.findViewById(R.id.game_top_view);
            this.gameBottomView = this.rootView.findViewById(R.id.game_bottom_view);
            this.toolPanelHelper.panel = this.rootView.findViewById(R.id.tool_panel);
            this.topRankView = (LeaderBoardRankView) this.rootView.findViewById(R.id.top_rank_view);
            this.leaderBoardRankView = (LeaderBoardRankView) this.rootView.findViewById(R.id.leader_board_rank_view);
            this.messageList = (RecyclerView) this.rootView.findViewById(R.id.scrollView_linearlayout);
            this.messageList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            this.messageListController = new ChatMessageListController(this.getActivity());
            this.messageListController.setHostInfo(true, this.hostName);
            this.messageListController.hostUid = this.hostUid;
            this.messageListController.setRecyclerView(this.messageList);
            this.initHeadList(this.rootView);
            this.bottomPanel = this.rootView.findViewById(R.id.layout_bottom_entry);
            ViewGroup engineAnimContainer = (ViewGroup) this.rootView.findViewById(R.id.engine_anim_container);
            if (engineAnimContainer != null) {
                this.giftAnimatorHelper.animator = new GiftAnimator(this.getActivity(), engineAnimContainer, null);
            }
            if (this.chatMsgLayout != null) {
                this.chatMsgLayout.setCallBack(new ChatFraUpliveCollapseTouchCallback(this));
            }
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.liveSession = new LiveSession();
        this.liveSession.liveId = this.liveId;
        if (this.videoDataInfo != null) {
            this.liveSession.titleReporter = this.videoDataInfo.infoProxy;
        }
        if (this.entryManager == null) {
            this.entryManager = (EntryManager) this.liveContext.getManager("MANAGER_BOTTOM_ENTRY");
        }
        if (this.entryManager instanceof EntryManager) {
            ((EntryManager) this.entryManager).callback = new ChatFraUpliveEntryOpCallback(this);
            EntryFactory.populate(0, this.entryManager, this.canChat);
            ((LiveBottomEntryLayout) this.bottomPanel).setEntryManager(this.entryManager);
            this.bottomMenu = new BottomMenu(this.bottomPanel, (EntryManager) this.entryManager);
        }
        if (this.vcallManager != null) {
            this.vcallManager.releaseVcallControl();
        }
        this.vcallManager = new HostVcallSwitchControl(this.hostUid, this.activity, this, this.rootView, this,
                this.recordClient, this.vCallHintManage, 0, 0, this.uiHandler);
        if (this.hostActivity instanceof UpLiveActivity) {
            ((UpLiveActivity) this.hostActivity).callBack = new ChatFraUpliveActivityCallback(this);
        }
        this.liveGameStateManager = new LiveGameStateManager();
        HttpManager.getInstance().send(new CheckGameStateMessage(true, this.liveId, LiveGame.EAT, new ChatFraUpliveGameStateCallback(this)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.afterOnSave = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.afterOnSave = false;
        // A screenshot taken while the live is in front is offered for sharing once.
        if (this.captureShare != null) {
            this.screenshotPending = true;
            this.captureShare.startListening(new ChatFraUpliveScreenshotListener(this));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.captureShare != null) {
            this.captureShare.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.chatHandler.removeCallbacksAndMessages(null);
        this.gameHandler.removeCallbacksAndMessages(null);
        if (this.vcallManager != null) {
            this.vcallManager.releaseVcallControl();
        }
        if (this.eatGameManager != null && this.eatGameManager.isRunning()) {
            this.eatGameManager.stop();
        }
        if (this.guideView != null) {
            this.guideView.stop();
        }
        this.giftAnimatorHelper.clearAnimator();
    }

    /** Each gift the room receives is played by the room's animator. */
    @Override
    public final void showGiftAnimation(MessageContent content) {
        this.giftAnimatorHelper.showGift(content);
    }

    // ---- chat ----

    final void toggleChatCollapse() {
        this.isChatCollapsed = !this.isChatCollapsed;
        if (this.chatMsgLayout != null) {
            this.chatMsgLayout.setVisibility(this.isChatCollapsed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** Action 101 opens the recharge panel for the given package; other actions are reported. */
    final void handleAction(int action, String packageId) {
        if (action == 101) {
            this.showRechargeDialog(action, packageId);
        } else {
            this.reportAction(action);
        }
    }

    @Override
    protected final boolean checkRecharge(int source) {
        if (!super.checkRecharge(source)) {
            return false;
        }
        this.showRechargeDialog(source, null);
        return true;
    }

    /** No dialog once the state is saved, since the fragment transaction would then fail. */
    @Override
    public final void showRechargeDialog(int source, String packageId) {
        if (this.afterOnSave || !this.isFragmentAlive()) {
            return;
        }
        RechargeBaseDialogFragment dialog = CalvaTraClient.getInstance().liveInterface.createRechargeDialog(source, packageId);
        if (dialog != null) {
            dialog.show(this.getChildFragmentManager(), "RechargeBaseDialogFragment");
        }
    }

    final void addLocalMessage(ChatMsgContent content) {
        this.onLocalMessage(content);
    }

    final void appendMessage(MessageContent content) {
        if (content != null) {
            this.onLocalMessage(content);
        }
    }

    final void addGiftMessage(GiftMsgContent content) {
        this.onLocalMessage(content);
    }

    final int getChatSource() {
        return this.chatSource;
    }

    final void onSoftInputResult() {
        if (!this.isKeyboardShowing()) {
            this.hideInputPanel();
        }
    }

    final void playGiftEffect(int animationType, String gold, String totalDiamond) {
        try {
            this.diamondNum = Long.parseLong(totalDiamond);
        } catch (NumberFormatException e) {
            return;
        }
        this.refreshDiamondCount();
    }

    // ---- live data and entries ----

    private void onLiveDataLoaded(HashMap<String, JSONObject> data, int type) {
        JSONObject side = data.get("side_entry");
        if (side != null) {
            this.sideEntryEnabled = side.optInt("show") == 1;
        }
        JSONObject share = data.get("live_share");
        if (share != null) {
            this.liveShareEnabled = share.optInt("show", 1) == 1;
        }
        JSONObject activityEntry = data.get("activity_entry");
        if (activityEntry != null) {
            this.activityEntryInfo = activityEntry;
            this.entryLocked = activityEntry.optInt("locked") == 1;
        }
        JSONObject eat = data.get("eat_game");
        if (eat != null) {
            this.eatGameConfig = eat;
        }
    }

    final void applyIdData(HashMap<Integer, JSONObject> data) {
        if (this.entryFilter == null) {
            this.entryFilter = new EntryFilter();
        }
        this.entryFilter.allowed.clear();
        for (Integer id : data.keySet()) {
            JSONObject item = data.get(id);
            if (item != null && item.optInt("show", 1) == 1) {
                this.entryFilter.allowed.add(id);
            }
        }
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    final boolean isInInteraction() {
        return this.isVcallActive() || this.isInPkGame() || (this.pkController != null && this.pkController.isInPk());
    }

    final boolean isPkAvailable() {
        return !this.isInInteraction() && !this.isAudioLive();
    }

    final boolean shouldShowPkGuide() {
        return com.cm.crash.ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("show_pk_guide", true);
    }

    final boolean canShowGameEntry() {
        return !this.isInInteraction() && this.eatGameAvailable.get();
    }

    final void showMorePanel() {
        this.hideInputPanel();
        if (this.bottomPanel != null) {
            this.bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    final void showFilterPanel() {
        this.filterPanelShowing = true;
        this.updateBottomBar(true);
    }

    final void hideFilterPanel() {
        this.filterPanelShowing = false;
        this.updateBottomBar(false);
    }

    private void showFlavorPanel() {
        this.flavorPanelShowing = true;
        this.updateBottomBar(true);
    }

    final void hideFlavorPanel() {
        this.flavorPanelShowing = false;
        this.updateBottomBar(false);
    }

    final void showShareEntry(boolean fromScreenshot) {
        if (!this.liveShareEnabled) {
            return;
        }
        if (this.shareOverlay != null) {
            this.shareOverlay.setVisibility(View.VISIBLE);
        }
        if (!fromScreenshot) {
            this.toggleShare();
        }
    }

    private void hideShareEntry() {
        if (this.shareOverlay != null) {
            this.shareOverlay.setVisibility(View.GONE);
        }
    }

    final void toggleFeature() {
        this.featureToggled = !this.featureToggled;
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    final void setSideEntryVisible(boolean visible) {
        if (this.rightControls != null) {
            this.rightControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setVcallInviteVisible(boolean visible) {
        if (this.vcallEntry != null) {
            this.vcallEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setForbiddenEntryVisible(boolean visible) {
        if (this.leftControls != null) {
            this.leftControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setEffectPanelShowing(boolean showing) {
        this.effectPanelShowing = showing;
        this.updateBottomBar(showing);
    }

    final void refreshEffectState() {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    final void hideOfficialChannelPanel() {
        if (this.officialPopup != null && this.officialPopup.isShowing()) {
            this.officialPopup.dismiss();
        }
    }

    final void showHeadIconCard(HeadIcon headIcon, boolean isSelf) {
        this.showUserCard(headIcon, isSelf);
    }

    @Override
    protected boolean shouldHideBottomBar() {
        return this.effectPanelShowing || this.flavorPanelShowing || this.filterPanelShowing;
    }

    // ---- bulletin ----

    final void showBulletinPanel() {
        if (this.bulletinView != null) {
            this.bulletinView.setIsAnchor(true);
            this.bulletinView.setIsEditable(true);
        }
    }

    private void openBulletinShop(BulletinShopInfo info) {
        this.hideBulletinPanel();
        this.openGiftPanel();
    }

    // ---- activity panel and guides ----

    /** Opens the activity page once per show, from the entry or from the apply view. */
    private void showActivityPanel(boolean fromEntry) {
        if (this.activityEntryInfo == null || this.activityPanelShown) {
            return;
        }
        String url = this.activityEntryInfo.optString(fromEntry ? "url" : "apply_url", this.activityEntryInfo.optString("url"));
        if (!TextUtils.isEmpty(url)) {
            this.activityPanelShown = true;
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void hideActivityPanel() {
        this.activityPanelShown = false;
    }

    private void onLiveDetailsDismissed() {
        this.updateBottomBar(false);
    }

    private void onGuidePopupDismissed() {
        this.mainHandler.removeCallbacks(this.popupDismissRunnable);
    }

    private void onFirstGuideFinished() {
        if (this.guideView != null) {
            this.guideView.stop();
            this.guideView = null;
        }
    }

    private void clearLevelUp() {
        this.hasPendingLevelUp = false;
    }

    private void releaseLevelUpInfo() {
        this.levelUpInfo = null;
    }

    private void showVcallPanel() {
        if (this.vcallManager != null) {
            this.vcallManager.setVcallType(HostVcallSwitchControl.VcallType.NINE_VCALL);
        }
    }

    private void showRecordPanel() {
        this.startRecord();
    }

    private void hideRecordPanel() {
        this.stopRecord(false);
    }

    private boolean canShowGameChooser() {
        return !this.isInInteraction() && this.eatGameConfig != null;
    }

    // ---- eat game ----

    final void startEatGame() {
        if (this.eatGameManager == null || this.eatGameManager.isRunning()) {
            return;
        }
        this.eatGameFlags[0] = false;
        this.eatGameFlags[1] = false;
        this.gameStartTime = System.currentTimeMillis();
        this.eatGameManager.listener = new ChatFraUpliveEatGameListener(this);
        this.eatGameDialog = new EatGameDialog();
        if (this.gameTopView != null) {
            this.gameTopView.setVisibility(View.VISIBLE);
        }
        if (this.gameBottomView != null) {
            this.gameBottomView.setVisibility(View.VISIBLE);
        }
        this.eatGameManager.start();
    }

    private void showGameEntry() {
        if (this.canShowGameEntry()) {
            this.startEatGame();
        }
    }

    private void requestGameOver(int score, boolean hasRecVideo) {
        long gameTime = System.currentTimeMillis() - this.gameStartTime;
        this.uiHandler.post(new ChatFraUpliveGameStopRunnable(this, score, hasRecVideo));
        EatDataController.gameOver(new ChatFraUpliveGameOverCallback(this, hasRecVideo, score, gameTime),
                this.videoDataInfo != null ? this.videoDataInfo.vid : this.liveId, String.valueOf(score));
    }

    private void onEatGameStopped(int score, boolean hasRecVideo) {
        this.eatGameFlags[0] = false;
        if (!hasRecVideo) {
            this.eatGameFlags[1] = true;
        }
        this.showLoading();
    }

    private void onGameOverAnswered() {
        this.eatGameAvailable.set(false);
    }

    /** Reports the end of an eat game: score, length in seconds, the host's rank and share. */
    private void reportGameOver(int score, long gameTime, int selfRank, String proportion) {
        com.cm.kinfoc.BaseTracer tracer = new com.cm.kinfoc.BaseTracerImpl("kewl_eat_game_over");
        tracer.set("liveid2", this.liveId);
        tracer.setInt("score", score);
        tracer.setInt("time", (int) (gameTime / 1000L));
        tracer.setInt("rank", selfRank);
        tracer.set("proportion", proportion);
        tracer.report();
    }

    final void hideGameLoading() {
        this.hideLoading();
    }

    /** Tells the room the eat game's status (EatGameStatusMsgContent.STATUS_*) and the score. */
    final void sendGameMessage(int status, String score) {
        EatGameStatusMsgContent content = new EatGameStatusMsgContent();
        content.setVid(this.videoDataInfo != null ? this.videoDataInfo.vid : this.liveId);
        content.setStatus(status);
        content.setScore(score);
        content.setIsMine(true);
        this.sendMessage(content);
    }

    final void showEatGameShare() {
        if (this.afterOnSave || this.eatGameShareFragment != null) {
            return;
        }
        this.eatGameShareFragment = EatGameShareFragment.newInstance(this.videoDataInfo,
                EatDataController.getInstance().videoInfo, new ChatFraUpliveEatGameShareListener(this), this.eatGameManager);
        this.getChildFragmentManager().beginTransaction().add(R.id.eat_game_share_container, this.eatGameShareFragment).commitAllowingStateLoss();
    }

    final void closeEatGameShare() {
        if (this.eatGameShareFragment == null) {
            return;
        }
        this.getChildFragmentManager().beginTransaction().remove(this.eatGameShareFragment).commitAllowingStateLoss();
        this.eatGameShareFragment = null;
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    // ---- vcall host callback ----

    @Override
    public final void onVcallTypeChanged(HostVcallSwitchControl.VcallType vcallType) {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    @Override
    public final int getCallState() {
        return this.callState;
    }

    @Override
    public final long getCallDuration() {
        return this.callStartTime == 0L ? 0L : System.currentTimeMillis() - this.callStartTime;
    }

    @Override
    public final VideoDataInfo getVideoDataInfo() {
        return this.videoDataInfo;
    }

    @Override
    public final void setCameraOn(boolean visible) {
        this.cameraOn = visible;
    }

    @Override
    public final void setVoiceOnly(boolean visible) {
        this.voiceOnly = visible;
    }

    @Override
    public final void onRemoteUpdate(String userId, boolean open, String videoUrl) {
        if (open) {
            this.onAudienceChange(true, userId);
        }
    }

    @Override
    public final void onAudienceChange(boolean isJoin, String userID) {
        if (isJoin) {
            if (!this.vcallAudiences.contains(userID)) {
                this.vcallAudiences.add(userID);
            }
        } else {
            this.vcallAudiences.remove(userID);
        }
        this.onCountChanged(this.vcallAudiences.size());
    }

    @Override
    public final void setMicEnabled(boolean enable) {
        this.micEnabled = enable;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onBeginCall() {
        this.callState = 1;
        this.callStartTime = System.currentTimeMillis();
        this.refreshVCallGift(false, null);
    }

    @Override
    public final void onEndCall() {
        this.callState = 0;
        this.callStartTime = 0L;
        this.vcallAudiences.clear();
        this.vcallInfo = null;
        this.refreshVCallGift(true, null);
    }

    @Override
    public final boolean containsVcallUser(String uid) {
        return this.vcallAudiences.contains(uid);
    }

    @Override
    public final int getVcallCount() {
        return this.vcallAudiences.size();
    }

    /** Also closes the effect, flavor and filter panels, which hide the bottom bar too. */
    @Override
    protected final void hideCoveringPanels() {
        this.filterPanelShowing = false;
        this.flavorPanelShowing = false;
        this.effectPanelShowing = false;
        super.hideCoveringPanels();
    }

    @Override
    public final void onModeChanged(int mode) {
        this.voiceOnly = mode == 1;
    }

    @Override
    public final void sendMessage(MessageContent msg) {
        super.sendMessage(msg);
    }

    @Override
    public final boolean dispatchTouchA(MotionEvent event) {
        return this.touchPassLayout.contains(event) || this.handleTouch(event);
    }

    @Override
    public final boolean dispatchTouchB(MotionEvent event) {
        return this.onInterceptTouch(event);
    }

    @Override
    public final void onCountChanged(int count) {
        if (this.vcallInfo == null) {
            this.vcallInfo = new VcallInfo();
        }
        this.vcallInfo.seatInfo = new org.json.JSONArray(this.vcallAudiences).toString();
    }

    @Override
    public final void onStatusChanged(int status) {
        this.callState = status;
    }

    @Override
    public final void handleSevenVcall(SevenVcallData data, BaseVcallControl.GiftVcallHostCallback hostCallback) {
        this.showVcallGiftPanel(true, data != null ? data.vCallUser : null, hostCallback);
    }

    @Override
    public final void setPkBusy(boolean busy) {
        this.pkBusy = busy;
    }

    @Override
    public final int getWatchCount() {
        return this.watchCount;
    }

    @Override
    public final long getDiamondNum() {
        return this.diamondNum;
    }

    @Override
    public final void setCountdownVisible(boolean visible, String text) {
        if (this.tipView != null) {
            this.tipView.setText(text);
            this.tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setPkState(int state) {
        this.pkState = state;
    }

    @Override
    public final void onPkStarted() {
        this.pkState = 1;
        this.refreshEffectState();
    }

    @Override
    public final void onPkIdle() {
        this.pkState = 0;
        this.refreshEffectState();
    }

    @Override
    public final void onPkError() {
        this.pkState = 0;
        this.pkBusy = false;
    }

    @Override
    public final void setPkInfo(String pkId, boolean show, String info) {
        this.setCountdownVisible(show, info);
    }

    @Override
    public final void setNonscreenState(boolean nonscreen) {
        this.nonscreen = nonscreen;
    }

    @Override
    public final void hideInput() {
        this.hideInputPanel();
    }

    /** A seat's state changed, so the bottom entries and their red points are worked out again. */
    @Override
    public final void refreshSeatMenu() {
        if (this.bottomMenu != null) {
            this.bottomMenu.refresh();
        }
    }

    @Override
    public final void updateLayoutOffset(int offset) {
        this.layoutOffset = offset;
        if (this.chatMsgLayout != null) {
            this.chatMsgLayout.setTranslationY((float) -offset);
        }
    }

    // ---- accessors the closures use ----

    static void deliverLiveData(ChatFraUplive fragment, HashMap<String, JSONObject> data, int type) {
        fragment.onLiveDataLoaded(data, type);
    }

    static void hideShareEntryForScreenshot(ChatFraUplive fragment) {
        fragment.hideShareEntry();
    }

    static void notifyLiveDetailsDismissed(ChatFraUplive fragment) {
        fragment.onLiveDetailsDismissed();
    }

    static void closeBulletinPanel(ChatFraUplive fragment) {
        fragment.hideBulletinPanel();
    }

    static void closeMenuPanel(ChatFraUplive fragment) {
        fragment.hideMenuPanel();
    }

    static void placeBulletin(ChatFraUplive fragment, BulletinInfo info) {
        fragment.showBulletin(info);
    }

    static void openBulletinShopFor(ChatFraUplive fragment, BulletinShopInfo info) {
        fragment.openBulletinShop(info);
    }

    static void notifyBulletinUnavailable(ChatFraUplive fragment) {
        fragment.showBulletinUnavailable();
    }

    static void openActivityPanel(ChatFraUplive fragment, boolean fromEntry) {
        fragment.showActivityPanel(fromEntry);
    }

    static void closeActivityPanel(ChatFraUplive fragment) {
        fragment.hideActivityPanel();
    }

    static void notifyGuidePopupDismissed(ChatFraUplive fragment) {
        fragment.onGuidePopupDismissed();
    }

    static void notifyFirstGuideFinished(ChatFraUplive fragment) {
        fragment.onFirstGuideFinished();
    }

    static void resetLevelUp(ChatFraUplive fragment) {
        fragment.clearLevelUp();
    }

    static void freeLevelUpInfo(ChatFraUplive fragment) {
        fragment.releaseLevelUpInfo();
    }

    static void notifyGameOverAnswered(ChatFraUplive fragment) {
        fragment.onGameOverAnswered();
    }

    static void sendGameOverReport(ChatFraUplive fragment, int score, long gameTime, int selfRank, String proportion) {
        fragment.reportGameOver(score, gameTime, selfRank, proportion);
    }

    static void openBulletinPanel(ChatFraUplive fragment) {
        fragment.showBulletinPanel();
    }

    static void openGameChooser(ChatFraUplive fragment) {
        fragment.showGameChooser();
    }

    static void openFlavorPanel(ChatFraUplive fragment) {
        fragment.showFlavorPanel();
    }

    static void openRecordPanel(ChatFraUplive fragment) {
        fragment.showRecordPanel();
    }

    static void closeRecordPanel(ChatFraUplive fragment) {
        fragment.hideRecordPanel();
    }

    static void openVcallPanel(ChatFraUplive fragment) {
        fragment.showVcallPanel();
    }

    static void openGameEntry(ChatFraUplive fragment) {
        fragment.showGameEntry();
    }

    static void hideShareEntryFromEntry(ChatFraUplive fragment) {
        fragment.hideShareEntry();
    }

    static boolean checkCanShowGameChooser(ChatFraUplive fragment) {
        return fragment.canShowGameChooser();
    }

    static void sendGameOverRequest(ChatFraUplive fragment, int score, boolean hasRecVideo) {
        fragment.requestGameOver(score, hasRecVideo);
    }

    static void notifyEatGameStopped(ChatFraUplive fragment, int score, boolean hasRecVideo) {
        fragment.onEatGameStopped(score, hasRecVideo);
    }
}
