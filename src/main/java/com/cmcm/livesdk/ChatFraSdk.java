/*
 * Defines an abstract room fragment base that gives IM message handlers, the player and the
 * hosting screen one wide set of methods to call. Nearly every hook is empty or returns a fixed
 * default, so a room fragment overrides only what it shows. Subclasses must supply the abstract
 * members, chiefly view setup, role and readiness checks, and the praise and notify hooks. The
 * only stateful logic is in the counter setters: setViewerCount and setPraiseCount store a value
 * and then call a hook, and addPraise builds on setPraiseCount. The nested interfaces describe
 * callbacks the host hands in through setters, which this base accepts and discards.
 */
package com.cmcm.livesdk;

import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.cmcm.cmlive.activity.UploadCoverLiveMessage;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.breakgame.BreakGameRefreshMsgContent;
import com.cmcm.game.chestrain.ChestRainMsgContent;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameInviteContent;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameSendPunishGift;
import com.cmcm.game.pkgame.message.PKGameSuccessMsgContent;
import com.cmcm.game.pkgame.message.PKGameSurpriseContent;
import com.cmcm.game.pkgame.message.PKGameTopListChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.game.trivia.message.TriviaFreeReviveContent;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.msg.PlateWinGiftMsgContent;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.guardin.GuardStage;
import com.cmcm.vcall.VCall;
import com.torrovex.cmvideo.chat.activity.IChatInterface;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardChangeContentMessage;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.LiveContextImpl;
import com.torrovex.cmvideo.chat.msgcontent.AnnouncectlMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusTaskMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatH5MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChestKeyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelCardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelEventMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FirstGiftUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GiftWorldMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuardStarMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.HostDiamondMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameRewardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MonsterRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MonsterStatusChangeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NoticeCommonMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TopFansRankMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TreasureboxMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WorldMessageContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusManager;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallControlPositionMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallSwitchJoinTypeMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.KCoinInfo;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;

import io.rong.imlib.model.MessageContent;

import tv.danmaku.ijk.media.example.widget.media.IMediaController;

/**
 * The IMediaController overrides below are all no-ops, so the fragment can be given to a player as
 * its controller without drawing any controls.
 */
public abstract class ChatFraSdk extends BaseFra
        implements IChatInterface, IMediaController {
    /**
     * Each fragment gets its own LiveContextImpl in the constructor, and the final modifier keeps
     * it from being swapped later.
     */
    public final ILiveContext liveContext;
    /**
     * Starts at 0 from the constructor and is what getMode returns; being public, it can be
     * reassigned directly from outside.
     */
    public int mode;
    /**
     * Public lifecycle flags that this class never reads; only loaded is written here, set to
     * false in the constructor, so their meaning belongs to subclasses and callers.
     */
    public boolean started;
    public boolean shown;
    public boolean loaded;
    public boolean released;

    /**
     * Rejects every input, null included, until a subclass overrides it.
     */
    public boolean checkString(String s) {
        return false;
    }

    public int getMode() {
        return mode;
    }

    public void onTextChanged(String s) {
    }

    public void onGift(GiftMsgContent giftMsgContent) {
    }

    public void onBonusTask(BonusTaskMsgContent bonusTaskMsgContent) {
    }

    public void onBonus(BonusMsgContent bonusMsgContent) {
    }

    public void onCountChanged(int i) {
    }

    public void onChestKey(ChestKeyMsgContent chestKeyMsgContent) {
    }

    public void onStatusUpdate(int status, int roomId, int fansCount, int fansReqType, int joinType, int inSlot,
                               int power, String userBackgroundImage, String backGroundImageUrl, int backgroundColor,
                               String privilegeBackgroundImageUrl) {
    }

    protected void onNamedFlag(String first, String second, boolean flag) {
    }

    public void onSize(int width, int height) {
    }

    public void onIndex(int index) {
    }

    public void onCodeChanged(String code) {
    }

    public void onEnabledChanged(boolean enabled) {
    }

    public void onInputChanged(String input) {
    }

    public void onDisplayChanged(boolean flag) {
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    public void onSwitch() {
    }

    public void onUpdate() {
    }

    public void onClear() {
    }

    /**
     * One of the hooks every concrete subclass must implement, because there is no empty default.
     */
    public abstract void onNotify(int i, String text);

    public void onEvent(int code, String first, String second) {
    }

    public void onTick() {
    }

    public void onToggleStates(boolean enabled, boolean isLive, boolean reconnecting) {
    }

    public void onTimeUpdate(long milliseconds) {
    }

    public void onStreamInfo(boolean lowDefinition, boolean flag, int type, int imageRatio, String rotateDegree, int videoWidth, String sarNum, String url, String bizNum, int roomId) {
    }

    public void onProgress(long sampleRate, long videoMDFrames, long videoCachedPackets, int roomId, int position) {
    }

    public void onPair(String first, String second) {
    }

    /**
     * Abstract like onNotify, so each room fragment must decide what a finished domain/IP pair
     * check does.
     */
    public abstract void onPairResult(Pair<String, String> destDomainIpPairs, boolean verifyResult);

    public void onKeyValue(String key, String value) {
    }

    public void onLiveInfoUpdate(String first, String second, String currentPointCharge, boolean playSwitch, String pkId, boolean phoneIsBind, int ipLevel, String toMid, String shareCount, String superUser) {
    }

    public void onLevelChanged(int level) {
    }

    public void onIntRange(int start, int end) {
    }

    public void onMessage(MessageContent msg) {
    }

    public void onRangeChanged(int value, int limit) {
    }

    public void onUrlParam(String url, int param) {
    }

    public void onSwitchChanged(boolean enabled) {
    }

    public void onEntryChanged(String key, String value) {
    }

    public void onIdChanged(String id) {
    }

    public void onIndexChanged(int index) {
    }

    public void onVideoInfo(VideoDataInfo resultInfo) {
    }

    public void onFlagChanged(boolean liveState) {

    }

    protected void onWindowFlag(boolean flag) {
    }

    public void onPlateLuckyChange(PlateLuckyChangeMsgContent plateLuckyChangeMsgContent) {
    }

    public void onPlateWinGift(PlateWinGiftMsgContent plateWinGiftMsgContent) {
    }

    public void onGroupAudioOper(GroupAudioOperMsgContent groupAudioOperMsgContent) {
    }

    public void onTag(String msgContent) {
    }

    public void onContentText(String msgContent) {
    }

    public void onFragmentReady() {
    }

    public void onFragmentStart() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentEnd() {
    }

    public void onRoomResume() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onConfigChanged() {
    }

    public boolean isConnected() {
        return false;
    }

    public void onJoinChatroom(JoinChatroomMsgContent msg, boolean isAuthChg, boolean isStreamUrl) {
    }

    public void onMessageReceived(MessageContent message) {
    }

    public void onLiveTips(LiveTipsMsgContent msgContent) {
    }

    public void onMessageSent(MessageContent content) {
    }

    /**
     * Defaults to false; the odd casing of the name is part of the signature, so overrides must
     * match it exactly.
     */
    public boolean getuseMediaMetadataRetriever() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }

    /**
     * Null unless overridden, so callers have to check before using the layout.
     */
    public DynamicBottomLayout getBottomLayout() {
        return null;
    }

    /**
     * Java already starts loaded as false and mode as 0, so only the liveContext allocation
     * changes state here.
     */
    public ChatFraSdk() {
        this.liveContext = new LiveContextImpl();
        this.loaded = false;
        this.mode = 0;
    }

    /**
     * Abstract, so each room fragment applies its own permission rule.
     */
    protected abstract boolean checkPermission();

    public void onComponentCreate() {
    }

    public void onComponentAdd() {
    }

    public void release() {
    }

    /**
     * Returns null by default; a caller must handle the case where there is no hint manager.
     */
    public HostVCallHintManage getHostVCallHint() {
        return null;
    }

    /**
     * This setter and the callback setters below drop their argument, so a subclass that needs a
     * delegate or listener must override the setter and keep the reference itself.
     */
    public void setPlayerDelegate(CMVideoPlayerFraDelegate playerFraDelegate) {
    }

    public boolean isMuted() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void setBaseCallBack(ChatFraBaseCallBack baseCallBack) {
    }

    public void setCmCallBack(ChatFraCMCallBack cmCallBack) {
    }

    public void setCmForwardIntent(ChatFraCMForwardIntent intent) {
    }

    public void setRoomMsgListener(ChatRoomMsgListener listener) {
    }

    public void setVCallUiListener(IVCallUIListener listener) {
    }

    public void onUploadCover(UploadCoverLiveMessage message) {
    }

    /**
     * Permissive default, unlike the isX checks further down, which default to false.
     */
    public boolean canShowHeader() {
        return true;
    }

    public abstract boolean isReady();

    // Room state the IM state machine pushes in and reads back; the room fragments draw it.
    public boolean isShared;
    protected int viewerCount;
    protected int praiseCount;
    protected boolean admin;
    protected int shareCount;
    protected int keyCount;
    protected boolean previewing;
    protected int triviaLife;
    protected int interactSolution;

    /**
     * Role checks are separate abstract methods, and nothing here stops an implementation from
     * answering true to both.
     */
    public abstract boolean isHostMode();

    public abstract boolean isGuestMode();

    /**
     * setPraiseCount passes its int here, where it widens to long without loss.
     */
    public abstract void onPraiseCountChanged(long count);

    public abstract void toggleShare();

    public void onDanmakuVisibilityChanged(boolean open) {
    }

    /**
     * The field is written before the hook runs, so an onCountChanged override that calls
     * getViewCount already sees the new count.
     */
    public void setViewerCount(int count) {
        viewerCount = count;
        onCountChanged(count);
    }

    public int getViewCount() {
        return viewerCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Same order as setViewerCount: store first, then call onPraiseCountChanged with the stored
     * value.
     */
    public void setPraiseCount(int count) {
        praiseCount = count;
        onPraiseCountChanged(count);
    }

    /**
     * Reads the current total and adds to it; for example, a total of 10 plus count 3 stores 13
     * and calls onPraiseCountChanged(13). A negative count lowers the total, and an int sum past
     * Integer.MAX_VALUE wraps to a negative value.
     */
    public void addPraise(int count, int color) {
        setPraiseCount(getPraiseCount() + count);
    }

    /**
     * Unlike the viewer and praise setters, this setter and the ones below only store the value
     * and call no hook, so any on-screen change must come from a subclass reading the field.
     */
    public void setAdmin(boolean isAdmin) {
        admin = isAdmin;
    }

    public void setShareCount(int count) {
        shareCount = count;
    }

    public void setKeyCount(int count) {
        keyCount = count;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public void setTriviaLife(int life) {
        triviaLife = life;
    }

    public void setInteractSolution(int solution) {
        interactSolution = solution;
    }

    /**
     * Defaults below hold until a room fragment overrides them: no hot level, no live state, not a
     * pay live, no source tag, no bonus chest, sending allowed.
     */
    public int getHotLevel() {
        return 0;
    }

    public int getLiveState() {
        return 0;
    }

    public boolean isPayLive() {
        return false;
    }

    public String getSourceTag() {
        return "";
    }

    /**
     * Null means no chest is tracked, so callers must null-check before reading it.
     */
    public TaskBonusManager.ChestItemBean getBonusState() {
        return null;
    }

    public boolean isBonusDialogShown() {
        return false;
    }

    public boolean isSendDisabled() {
        return false;
    }

    // Display hooks: empty here, the room fragment that shows the item overrides them.
    public void addRecentGift(GiftMsgContent giftMsgContent) {
    }

    public void showGiftAnimation(MessageContent content) {
    }

    public void showWorldMessage(WorldMessageContent content) {
    }

    public void showPopMessage(String msg) {
    }

    public void showAnchorTip(String tipKey, String uid) {
    }

    public void showCoinChest() {
    }

    /**
     * Carries the whole invite in flat parameters with no wrapper object, so an override must keep
     * the parameter order exactly as declared.
     */
    public void showInteractInvite(boolean hostCancelled, boolean fromSelf, int index, int solutionId, String roomId,
            int roomType, String hostId, String hostName, String hostFace, int hostLevel) {
    }

    public void startInteractGuest(int index, int y, int x, int width, int height, int streamWidth, int streamHeight,
            String uid, String nickName, int level, String faceUrl) {
    }

    public void endInteract() {
    }

    public void endTrivia() {
    }

    public void finishEatGame(EatGameStatusMsgContent msgContent) {
    }

    public void removeAudience(String uid) {
    }

    public void refreshShare() {
    }

    public void refreshHostTag() {
    }

    public void onJoinedFansGroup() {
    }

    public void handleRecharge(int source, String extra) {
    }

    public void setLiveBackground(String topBg, String bottomBg) {
    }

    public void updateForbidState(boolean blocked, boolean forbidByAdmin, boolean isAdmin) {
    }

    public void updateGuardBuff(int restTime, int status) {
    }

    /**
     * Counts arrive as long here, while the stored praiseCount field is int.
     */
    public void updateLiveStat(long praiseCount, long userCount, long anchorMoney, int hotValue, int heat) {
    }

    public void updateLossRate(long lossRate) {
    }

    public void updateSuv(int suv) {
    }

    public void updateUserLevel(String uid, int level) {
    }

    public void updateGift(int animationType, String gold, String totalDiamond) {
    }

    public void updateStar(String star, String totalStar) {
    }

    public void onAnchorLevelUp(AnchorLevelUpData data) {
    }

    public void onAnchorDialogQuery(AnchorDialogQueryManager queryManager) {
    }

    public void onLeaderBoardChange(LeaderBoardChangeContentMessage updateList) {
    }

    public void onAnnouncectl(AnnouncectlMsgContent msgContent) {
    }

    public void onBulletin(BulletinMsgContent bulletinMsgContent) {

    }

    public void onBulletinShop(BulletinShopMsgContent bulletinShopMsgContent) {

    }

    public void onChatH5(ChatH5MsgContent chatH5MsgContent) {

    }

    public void onConstelEvent(ConstelEventMsgContent constelEventMsgContent) {

    }

    public void onEatGameStatus(EatGameStatusMsgContent eatGameStatusMsgContent) {

    }

    public void onFirstGiftUser(FirstGiftUserMsgContent firstGiftUserMsgContent) {

    }

    public void onGiftWorld(GiftWorldMsgContent giftWorldMsgContent) {

    }

    public void onGroupLiveApplyCancel(GroupLiveApplyCancelMsgContent groupLiveApplyCancelMsgContent) {
    }

    public void onGuardStar(GuardStarMsgContent guardStarMsgContent) {

    }

    public void onHostDiamond(HostDiamondMsgContent hostDiamondMsgContent) {
    }

    public void onInteract2(Interact2MsgContent interact2MsgContent) {
    }

    public void onInteractPreview(InteractPreviewMsgContent interactPreviewMsgContent) {
    }

    public void onLevelTempletGift(LevelTempletGiftMsgContent levelTempletGiftMsgContent) {

    }

    public void onLevelTempletStarRefresh(LevelTempletStarRefreshMsgContent levelTempletStarRefreshMsgContent) {
    }

    public void onLevelTempletStart(LevelTempletStartMsgContent levelTempletStartMsgContent) {
    }

    public void onLevelUp(LevelUpMsgContent levelUpMsgContent) {
    }

    public void onMaskGameReward(MaskGameRewardMsgContent maskGameRewardMsgContent) {
    }

    public void onMonsterRefresh(MonsterRefreshMsgContent monsterRefreshMsgContent) {
    }

    public void onMonsterStatusChange(MonsterStatusChangeMsgContent monsterStatusChangeMsgContent) {

    }

    public void onNoticeCommon(NoticeCommonMsgContent noticeCommonMsgContent) {

    }

    public void onSystemMsg(SystemMsgContent systemMsgContent) {

    }

    public void onTopFansRank(TopFansRankMsgContent topFansRankMsgContent) {
    }

    public void onTreasurebox(TreasureboxMsgContent treasureboxMsgContent) {
    }

    public void onProgressChanged(int progress) {
    }

    public void onPositionChanged(int position) {
    }

    public void onOffsetChanged(int offset) {
    }

    public void onTypeChanged(int type) {
    }

    public void onValueChanged(int value) {
    }

    public void onTaskBonus(TaskBonusMessages taskBonusMessages) {
    }

    /**
     * Abstract, so each room fragment must decide how to draw the icon, including the vcallEnabled
     * case.
     */
    public abstract void updateHeadIcon(HeadIcon headIcon, boolean vcallEnabled);

    public void setVCallDelegate(IVCallDelegate delegate) {
    }

    /**
     * These four setup hooks are abstract, and nothing in this class calls them, so the order in
     * which they run is set by whoever drives the fragment.
     */
    public abstract void onInitView();

    public abstract void onInitListener();

    public abstract void onBindData();

    public abstract void onLoadData();

    public void onPositionResult(int index, GetPositionMessage.Result result) {
    }

    public void onPowerInfo(PowerInfoMessage powerInfoMessage) {
    }

    public void onVCallStop(VCall.StopReason reason) {
    }

    public void onInteractSwitchVcall(InteractSwitchVcallMsgContent interactSwitchVcallMsgContent) {
    }

    public void onNineVcallControlPosition(NineVcallControlPositionMsgContent nineVcallControlPositionMsgContent) {
    }

    public void onNineVcallSwitchJoinType(NineVcallSwitchJoinTypeMsgContent nineVcallSwitchJoinTypeMsgContent) {
    }

    public void onSevenLiveApplyCancel(SevenLiveApplyCancelMsgContent sevenLiveApplyCancelMsgContent) {
    }

    public void onSevenUserMute(SevenUserMuteMsgContent sevenUserMuteMsgContent) {
    }

    public void onRefresh() {
    }

    public void onCommodity(Commodity commodity) {
    }

    public void onKCoinInfo(KCoinInfo kcoinInfo) {
    }

    public void onUnionGift(ReciveUnionGiftMsgEvent reciveUnionGiftMsgEvent) {
    }

    public void onPkGameEnd(PKGameEndMsgContent pkGameEndMessage) {

    }

    public void onPkGameHostRank(PKGameHostRankContent pkGameHostRankMessage) {
    }

    public void onPkGameInvite(PKGameInviteContent pkGameInviteMessage) {

    }

    public void onPkGameMatchResult(PKGameMatchResultContent pkGameMatchResultContent) {
    }

    public void onPkGameRankChange(PKGameRankChangeMsgContent pkGameRankChange) {

    }

    public void onPkGameSuccess(PKGameSuccessMsgContent pkGameSuccessMessage) {
    }

    public void onPkGameSurprise(PKGameSurpriseContent pkGameSurpriseMessage) {

    }

    public void onPkGameTopListChange(PKGameTopListChangeMsgContent pkGameTopListChange) {

    }

    public void onPkGameWinReward(PKGameWinRewardContent pkGameWinRewardMessage) {

    }

    public void onPkGamePunishGift(PKGameSendPunishGift pkGameSendPunishGift) {
    }

    public void onTriviaFreeRevive(TriviaFreeReviveContent triviaFreeReviveMessage) {
    }

    public void onTriviaNextQuestion(TriviaGameNextQuestionContent triviaGameNextQuestionMessage) {
    }

    public void onTriviaQuestionPublish(TriviaGameQuestionPublishContent triviaGamePublishQuestionMessage) {
    }

    public void onTempletReward(TempletRewardMsgContent templetRewardMessage) {
    }

    public void onBreakGameRefresh(BreakGameRefreshMsgContent breakGameRefreshMessage) {
    }

    public void onChestRain(ChestRainMsgContent chestRainMessage) {
    }

    public void onDanmaku(DanmakuMsgContent danmakuMsgContent) {
    }

    /**
     * Returns 0 until overridden; an override's int result goes back to whoever routed the
     * message.
     */
    public int onChargePrize(ChargePrizeMsgContent chargePrizeMsgContent) {
        return 0;
    }

    public void onEatGameStatusChanged(EatGameStatusMsgContent eatGameStatusInfo) {
    }

    public void onVideoRing() {
    }

    /**
     * This check and canDismiss, canShowGuide and canPlay default to true, so the base never
     * blocks the action; canDismiss returns true whatever geetest is.
     */
    public boolean canScroll() {
        return true;
    }

    public void onVideoResume() {
    }

    public void onLongVideoReport() {
    }

    public void onVideoShow() {
    }

    public void onRefreshList() {
    }

    public void onScroll(int duration) {
    }

    public void onTabChanged(int duration) {
    }

    public void onVisibilityChanged(boolean initContainer) {
    }

    public boolean canDismiss(boolean geetest) {
        return true;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean canShowGuide() {
        return true;
    }

    public boolean canPlay() {
        return true;
    }

    public void onPlayingChanged(int state) {

    }

    public boolean isAudioOnly() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * Refuses every cool-down and index pair until a subclass overrides it.
     */
    public boolean isAllowed(String coolDown, int index) {
        return false;
    }

    public boolean isRequested() {
        return false;
    }

    public void onRefreshUpvote() {
    }

    public void onClickLike() {
    }

    public void onRefreshInteractive() {
    }

    public void onClickSend() {
    }

    public void onResultChanged(boolean success) {
    }

    public void onNameChanged(String name) {
    }

    public void onTabIndexChanged(String name) {
    }

    public void onEnter() {

    }

    public void onExit() {
    }

    /**
     * This getter and the index, size, limit, status and position getters below all report 0 until
     * a room fragment overrides them.
     */
    public int getCount() {
        return 0;
    }

    public int getIndex() {
        return 0;
    }

    public int getSize() {
        return 0;
    }

    public int getLimit() {
        return 0;
    }

    public int getStatus() {
        return 0;
    }

    public int getPosition() {
        return 0;
    }

    public boolean isEnabled() {
        return false;
    }

    public void onLockChanged(boolean scrollLock) {
    }

    public void onEventMainThread(ConstelCardMsgContent masterCardMd) {
    }

    public int getDuration() {
        return 0;
    }


    /**
     * This method and getContainer return null by default, so callers must be ready for no gift
     * panel and no container.
     */
    public ChatGiftFragmentV2 getGiftFragment() {
        return null;
    }

    public FrameLayout getContainer() {
        return null;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * A caller passes this to setPlayerDelegate, which in this base stores nothing, so these
     * notices only reach an implementation if a subclass keeps the delegate.
     */
    public interface CMVideoPlayerFraDelegate {
        void onPlayStateChanged(boolean playing);

        void onMuteChanged(boolean mute);

        void onFullScreenChanged(boolean fullScreen);

        void onShareVisibleChanged(boolean visible);

        void onInputVisibleChanged(boolean visible);

        void onGiftPanelVisibleChanged(boolean visible);
    }


    /**
     * Declares no methods; it serves only as the parameter type of setCmForwardIntent.
     */
    public interface ChatFraCMForwardIntent {
    }

    /**
     * Accepted by setRoomMsgListener; it gets only the join message content.
     */
    public interface ChatRoomMsgListener {
        void onChatroomJoined(JoinChatroomMsgContent content);
    }


    /**
     * Supplies the chat room id, charge stage and room mode and takes charge-stage changes.
     */
    public interface ChatFraBaseCallBack {
        /**
         * Takes a GuardStage.ChargeStage, while getChargeStage returns an int, so an
         * implementation has to map between the two forms itself.
         */
        void onChargeStageChanged(GuardStage.ChargeStage stage);

        int getChargeStage();

        String getChatRoomId();

        int getRoomMode();
    }

    /**
     * Registered through setVCallUiListener; its one callback passes no data, so a listener has to
     * query state elsewhere.
     */
    public interface IVCallUIListener {
        void onVCallUiEvent();
    }

    /**
     * The host screen's side of the contract, handed in through setCmCallBack: getters report
     * status, count, limit and layout size, and the void methods push changes back.
     */
    public interface ChatFraCMCallBack {
        void onCmReset();

        int getCmStatus();

        int getCmCount();

        int getCmLimit();

        void onCmIndex(int index);

        void onCmVideoInfo(VideoDataInfo info);

        void onCmToggle(boolean enable);

        boolean canCmPlay();

        /** The player's picture quality: 0 high, 1 normal. */
        int getQualityMode();

        void onCoinChanged(int coin);

        void exitLive(boolean back);

        /**
         * Layout size is read as two separate int calls, so the height and width come from
         * different calls rather than one snapshot.
         */
        int getLayoutHeight();

        int getLayoutWidth();

        /**
         * Lets the fragment switch sliding on or off in the host screen.
         */
        void setSlideEnabled(boolean enabled);
    }

}
