/*
 * Runs the instant-messaging side of one live room. It joins the chat room (the host creates it, a
 * viewer joins it), receives each typed room message through an EventBus onEventMainThread
 * handler, and passes it on to the chat fragment (chatFraSdk) or the connection callback
 * (connectInterface). Messages flagged as mine go back out through sendMessage, which runs the
 * chat filter and the speaking flags before handing them to ChatRoomClient. The handlers share the
 * join state, the forbid and blacklist flags, contribution data and the praise and guest counters.
 * The expected order is construction, initChatRoom, start, and finally destroy or release, which
 * unregisters from the bus and nulls the fragment and callback so that most later events do
 * nothing.
 */
package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.NetTimeHelper;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.KInfocCommon;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.UploadCoverLiveMessage;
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
import com.cmcm.game.trivia.message.TriviaGameEndContent;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.msg.PlateWinGiftMsgContent;
import com.cmcm.letter.util.BlacklistManager;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.admin.AdminManager;
import com.cmcm.user.admin.event.AdminOperateEvent;
import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.bag.model.ProductEffect;
import com.cmcm.user.fansgroup.model.JoinSuccessInfo;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.guardin.RechargeEvent;
import com.cmcm.user.hostTag.InteractHostTagContent;
import com.cmcm.user.share.ShareContentMessage;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.SensitiveWordsUtil;
import com.cmcm.util.SimpleMemory;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.ChatFilterManager;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.event.JoinChatroomEvent;
import com.torrovex.cmvideo.chat.event.LeaveChatroomEvent;
import com.torrovex.cmvideo.chat.event.LiveVideoStopEvent;
import com.torrovex.cmvideo.chat.event.PraiseMsgEvent;
import com.torrovex.cmvideo.chat.event.ReceiveMsgEvent;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardChangeContentMessage;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AdminForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLeaveMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnouncectlMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AudioInteractMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusTaskMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatH5MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChestKeyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelEventMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameRecommendMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FirstGiftUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FollowActressServerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ForbidSpeakMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GiftWorldMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuardBuffMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuardStarMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuestCountMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.HostDiamondMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.HotValueMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEntryMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSuccessMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSwitch2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSwitchMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LeaveChatroomMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LiveShareDoneUVMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LiveVideoStopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ManagerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameRewardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MonsterRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MonsterStatusChangeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NewUserGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NewUserJoinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NoticeCommonMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseCountMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ReplayMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ShareVideoMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TopFansRankMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TreasureboxMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UnFollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WorldMessageContent;
import com.torrovex.cmvideo.chat.msgcontent.layermsgcontent.PopSystemMsgContent;
import com.torrovex.cmvideo.chat.myvoice.StarJoinChatroomBean;
import com.torrovex.cmvideo.chat.request.ChatRequestManager;
import com.torrovex.cmvideo.chat.request.ChatRequestManagerHistoryDownloadObserver;
import com.torrovex.cmvideo.chat.request.ChatRequestManagerPraiseReportCallback;
import com.torrovex.cmvideo.chat.request.param.RequestChatForbid;
import com.torrovex.cmvideo.chat.request.param.RequestReportPraise;
import com.torrovex.cmvideo.chat.request.param.VideoPraiseCount;
import com.torrovex.cmvideo.chat.request.result.ChatHistoryListResult;
import com.torrovex.cmvideo.chat.request.result.ChatHistorySegmentResult;
import com.torrovex.cmvideo.chat.request.result.ContributeInfoResult;
import com.torrovex.cmvideo.chat.request.result.IconListResult;
import com.torrovex.cmvideo.chat.stats.IMStats;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.ChatMsgSegmentManager;
import com.torrovex.cmvideo.chat.util.ChatMsgSegmentRecordData;
import com.torrovex.cmvideo.chat.util.ChatRecordManager;
import com.torrovex.cmvideo.chat.util.ChatRecordManagerForwardingObserver;
import com.torrovex.cmvideo.chat.util.ChatRoomClient;
import com.torrovex.cmvideo.chat.util.ChatRoomClientJoinCallback;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.DelayManager;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenApplyMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndUserMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenSuccessMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallControlPositionMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallSwitchJoinTypeMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.KCoinInfo;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.BaseLayerMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.GiftsFallMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveStatMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;
import com.calvatra.immsgmodel.MonopolyDiceMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;
import com.calvatra.imutil.IMManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class IMStateMachine {
    /**
     * Both limits are read from SensitiveWordsUtil once, when the class loads, and scaled by 1000.
     * Later changes in that utility do not reach these constants.
     */
    private static final int sensitiveWordLimit = SensitiveWordsUtil.getSameIntervalTime() * 1000;
    private static final int sensitiveWordBase = SensitiveWordsUtil.getRepeatIntervalTime() * 1000;
    /**
     * Static, so it is shared by every instance. initChatRoom sets it from videoId and getVideoId
     * returns it. setLiveState changes only the instance videoId and leaves this field as it was.
     */
    public static String sVideoId = null;
    /**
     * Static live flag written by initChatRoom and setLiveState. joinChatroom copies it into the
     * join callback at the moment of each join attempt.
     */
    public static boolean sLiveMode = false;
    public static boolean sChatRoomMode = false;
    public String extraInfo;
    /**
     * Filled by the ChatHistoryListResult handler, and only when a parsed history result reports
     * success. It is left untouched on failure.
     */
    public ArrayList<ChatHistoryListResult.ChatData> chatHistory;
    public int historyIndex;
    public int liveType;
    /**
     * joinState holds one of these codes. It starts at 0 (none) because int fields default to
     * zero. The others are 1 connecting, 2 connected, 3 failed and 4 destroyed. joinChatroom
     * refuses to start while the state is 1 or 4.
     */
    private final int STATE_NONE = 0;
    public boolean isAnchor;
    public boolean isLimited;
    public boolean isSecondaryType;
    public int sessionCount;
    private IConnectInterface connectInterface;
    public ArrayList<VCallUser> vcallUsers;
    public int[] positionRange = new int[3];
    /**
     * 连接状态
     */
    private int joinState;
    /**
     * Set to true by this user's own JoinChatroomEvent or by the room action listener. Set back to
     * false by a PraiseMsgEvent of type 101. While it is false, typed text is not sent and a join
     * is retried instead.
     */
    public boolean isJoinedChatroom;
    public String myUid;
    public String videoId;
    public String nickName;
    public String headUrl;
    public int roomType;
    public String hostUid; //主播的uid
    /**
     * Contribution score from ContributeInfoResult. It goes into each join request and into this
     * user's own join message.
     */
    private int contribution; //贡献分数
    /**
     * A flag string edited with AccountInfo.setFlagChar. Own gifts set position 3 and a Commodity
     * event sets position 4. The current value is copied into every outgoing message that is mine.
     */
    public String rewardRight = ""; //打赏特权
    public int fanLevel;  //粉丝等级
    public int guardType;
    public int shareCount;
    public long joinStartTime;
    public int layoutMode;
    public int layoutIndex;

    /**
     * Incremented for each join seen and for each user loaded from the icon list.
     * ResetCounterNotification type 2 can raise it but never lower it. The host's guest-count
     * notices are driven by this count.
     */
    public int guestCount; // 在线观众数
    /**
     * The constructor sets this to true for viewers, so a viewer's text is refused until a
     * GlobalForbidden result replaces it with the server's blacklist flag. It also blocks the
     * viewer's own join message.
     */
    private boolean isBlocked;//是否被加入黑名单、永久禁言
    private final int STATE_CONNECTED = 2;
    /**
     * Created in initChatRoom and nulled in destroy. The PlainText handler records connection
     * details here when a send fails.
     */
    private SendMsgController sendMsgController;
    /**
     * Taken from KCoinInfo.ratio and reset to 1 when that info is null. It scales the gold of the
     * user's own gifts before they are added to totalContribution.
     */
    protected int giftMultiplier = 1;
    /*
     * 是否拉取过贡献分
     */
    private boolean hasContributeInfo = false;
    public boolean isFollowOther;
    /**
     * compareAndSet on this flag lets sendMyJoinMessage pass only once per instance, even though
     * three different handlers call it.
     */
    private AtomicBoolean joinMsgSent = new AtomicBoolean(false);
    private final int STATE_CONNECTING = 1;
    private final int STATE_FAILED = 3;
    private final int STATE_DESTROYED = 4;
    /**
     * Seeded from ContributeInfoResult and increased by each own gift. It is stamped on outgoing
     * InteractEntryMsgContent.
     */
    private int totalContribution;
    /**
     * A viewer's running total of hearts sent. It drives the 100, 500 and thousand notices, and
     * destroy reports it.
     */
    private int praiseTotal;
    /**
     * The highest multiple of 1000 already passed by praiseTotal. A notice is sent only when this
     * number grows.
     */
    private int praiseMilestone;
    /**
     * The host's count of hearts received. A gift of animation type 1001 adds 1000 to it, and
     * ResetCounterNotification type 1 replaces it.
     */
    public int likeTotal;
    /**
     * Goes 0, then -1 after the 1000 notice, then -2 after the 5000 notice. From 10000 hearts on
     * it holds likeTotal / 10000. Example: at 12000 it becomes 1, which is greater than -2, so a
     * 10000 notice is sent.
     */
    private int likeMilestone;
    private boolean hasReached100;
    private boolean hasReached500;
    /**
     * The next guest count that earns the host a notice. It starts at 50 and doubles each time it
     * is reached or passed.
     */
    private int guestCountStep = 50;
    /**
     * Counts every ActressAskFollowerMsgContent. Only the first one is shown.
     */
    private int actressAskCount;
    private boolean isPendingAudio;
    private boolean hasFollowed;
    private boolean hasUnfollowed;
    /**
     * Users already followed in this room. A repeat follow notice for the same user id is skipped.
     * Unfollowing does not remove the entry.
     */
    private HashMap<String, Boolean> followedMap = new HashMap<>();
    private int hotLevel;
    private int minGiftGold;
    private int sequenceNum;
    private boolean isCmImChat = false;
    /**
     * Decremented by timerHandler message 1 and held at zero or above.
     */
    private int pendingMsgCount;
    /** Room messages received while this machine is registered; logged when the live ends. */
    public int keyMsgCount;
    /** Guard charge stage of the live (1..3), set by the anchor activity. */
    public int chargeStage;
    private long lastJoinTime;
    private Handler timerHandler;
    private boolean isAudioEnabled = true;
    private boolean isGlobalForbidden;
    private SharedPreferencesStore prefStore;
    private Context context;
    private ChatFraSdk chatFraSdk;
    public String fallbackNickName;
    /**
     * Passed as the type argument of the icon list request.
     */
    private int requestType;
    private IMManager.IChatRoomActionListener chatRoomListener;
    private boolean isForbidByAdmin;
    private boolean isAdmin;
    /**
     * The userCount value from the most recent GlobalForbidden result.
     */
    private int forbidStatus;
    private boolean isReplayMode;
    /**
     * 进房间明细
     */
    private JoinChatroomMsgContent myJoinMsg;
    /**
     * 进房间失败的次数
     */
    private int joinFailCount;
    /**
     * headEffect, joinEffect and hideEffect come from ContributeInfoResult. They are applied only
     * to this user's own join message.
     */
    private ProductEffect headEffect;
    private ProductEffect joinEffect;
    private int hideEffect;
    /**
     * Set by compareAndSet and not cleared anywhere in this class, so the icon list is fetched at
     * most once per instance.
     */
    private AtomicBoolean fetchingIcons = new AtomicBoolean(false);
    private Handler uiHandler;
    private boolean hasLeft;


    /**
     * The host passes isBozhu true. A host starts with isBlocked false, and a viewer starts
     * blocked. The stored key string in shared preferences is copied into
     * ChatRequestManager.cachedKey. The hot level is read from the fragment here, so sdk must be
     * non-null.
     */
    public IMStateMachine(Context context, ChatFraSdk sdk, IConnectInterface connectInterface, boolean isReplayMode,
                          boolean isBozhu, boolean isCmImChat) {
        // new Handler() binds to the Looper of the thread running the constructor. Message 1 is
        // then handled on that thread.
        timerHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Counts down by one and stops at zero. A message arriving while the count is
                    // 0 leaves it at 0.
                    pendingMsgCount = pendingMsgCount > 0 ? --pendingMsgCount : 0;
                }
            }
        };
        // Reacts to the IM layer's room actions. Only events for this videoId are handled, and a
        // quit (joinOrQuit false) is ignored.
        chatRoomListener = new IMManager.IChatRoomActionListener() {
            @Override
            public final void onChatRoomActionChanged(String roomId, boolean joinOrQuit) {
                LogHelper.d(
                        "ChatRoomActionChanged",
                        "RoomID:" + roomId + ", joinOrQuit:" + joinOrQuit + " sVideoId " + videoId
                                + " isJoinedChatroom = " + isJoinedChatroom);
                if (TextUtils.equals(videoId, roomId)) {
                    if (joinOrQuit) {
                        // If the IM layer reports a join while this object still thinks it is
                        // outside the room, it rejoins through ChatRoomClient with its stored
                        // profile. The join flag is then set in either case.
                        if (!isJoinedChatroom) {
                            ChatRoomClient.getInstance();
                            ChatRoomClient.joinChatroom(videoId, nickName, headUrl, myUid, "0", roomType,
                                    contribution, liveType);
                        }
                        isJoinedChatroom = joinOrQuit;
                    }
                }
            }
        };
        hasLeft = false;
        sessionCount = 0;
        this.context = context;
        uiHandler = HandlerUtils.getHandler(this.context);
        chatFraSdk = sdk;
        this.connectInterface = connectInterface;
        prefStore = SharedPreferencesStore.getInstance(this.context.getApplicationContext());
        this.isReplayMode = isReplayMode;
        isAnchor = isBozhu;

        hotLevel = chatFraSdk.getHotLevel();
        minGiftGold = 0;

        this.isCmImChat = isCmImChat;
        isBlocked = !isAnchor;
        LogHelper.d("IM", String.format("chatSys is%s CMIM.", !isCmImChat ? " not" : ""));
        String cachedKey = prefStore.getString("access_token_key2", null);
        ChatRequestManager.getInstance().cachedKey = cachedKey;
    }

    public static String getVideoId() {
        return sVideoId;
    }

    public static IMManager.IMDelegate getDelegate() {
        return IMManager.instance();
    }

    public static void addMessageListener(IMManager.MessageReceiveListener listener) {
        IMManager.addMessageReceiveListener(listener);
    }

    public static boolean isLiveMode() {
        return sLiveMode;
    }

    /**
     * 获取当前直播间所使用的IM类型
     *
     * @return IMType
     */
    public static IMManager.IMType getIMType() {
        // Returns CMIM for every room. The isCmImChat constructor argument does not affect this
        // result.
        return IMManager.IMType.CMIM;
    }

    public static IMManager.IMDelegate getManager() {
        return IMManager.instance();
    }

    /**
     * Must run before start, because joinChatroom and sendMessage need videoId, and
     * sendMsgController is created only here. It also writes the static sVideoId and sLiveMode for
     * the whole process.
     */
    public final void initChatRoom(String vid, String roomId, String nickName, String headUrl, String hostId,
                                   String hostName, int roomType, boolean isLiveMode, int requestType) {

        myUid = vid;
        videoId = roomId;
        sVideoId = videoId;
        sLiveMode = isLiveMode;
        this.nickName = nickName;
        this.headUrl = headUrl;
        hostUid = hostId;
        fallbackNickName = hostName;
        this.roomType = roomType;
        this.requestType = requestType;
        boolean isPay = false;
        // With no fragment the room is treated as unpaid, so history is still fetched.
        if (chatFraSdk != null) {
            isPay = chatFraSdk.isPayLive();

        }
        sendMsgController = new SendMsgController(videoId, hostUid, isAnchor, isCmImChat);

        // Chat history is fetched only for a room that is neither in replay mode nor paid.
        if (!isReplayMode && !isPay) {
            ChatHistorySegmentResult result = new ChatHistorySegmentResult(videoId, new AsyncActionCallback() {
                @Override
                public final void onResult(int resultId, Object resultData) {
                    // Only a result with id 2 and a String body is parsed. Any other result leaves
                    // history unloaded and gives no sign of it.
                    if (resultId != 2 || !(resultData instanceof String)) {
                        return;
                    }
                    try {
                        JSONArray array = new JSONArray((String) resultData);
                        ArrayList<ChatHistorySegmentResult.ChatHistorySegment> segments =
                                ChatHistorySegmentResult.parseSegmentList(array);
                        ChatMsgSegmentManager.getInstance().segmentCount = segments.size();
                        ChatMsgSegmentManager.getInstance().chatId = videoId;
                        // The first segment is loaded at once. Example: three segments give
                        // segmentCount 3, the first is loaded now, and two stay pending for the
                        // ChatHistoryListResult handler, which takes them one at a time.
                        if (segments.size() > 0) {
                            ChatHistorySegmentResult.ChatHistorySegment latestSegment = segments.get(0);
                            segments.remove(0);
                            // segments keeps a separate copy of the remaining entries.
                            // pendingSegments is the list that the history handler removes from.
                            ChatMsgSegmentManager.getInstance().segments = new ArrayList<>(segments);
                            ChatMsgSegmentManager.getInstance().pendingSegments = segments;
                            loadChatHistory(videoId, latestSegment.url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(result);

        }
    }

    public final void requestIconList() {
        // Runs only in replay mode, with a room id, and on the first call. Later calls, including
        // the one from each own join, do nothing.
        if (!TextUtils.isEmpty(videoId) && isReplayMode && fetchingIcons.compareAndSet(false, true)) {
            final WeakReference weakSelf = new WeakReference<>(this);
            ChatRequestManager instance = ChatRequestManager.getInstance();
            String hostId = hostUid;
            String vid = videoId;
            int type = requestType;
            AsyncActionCallback callback = new AsyncActionCallback() {
                @Override
                public final void onResult(int resultId, final Object resultData) {

                    final IMStateMachine machine = (IMStateMachine) weakSelf.get();
                    if (machine != null && chatFraSdk != null) {
                        // Only a result with id 1 carrying an IconListResult is used. The list is
                        // applied on uiHandler because it touches the fragment.
                        if (resultId == 1 && resultData != null && (resultData instanceof IconListResult)) {
                            CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                                @Override
                                public final void run() {
                                    IconListResult result = (IconListResult) resultData;
                                    if (result.isSuccess() && machine != null && machine.chatFraSdk != null) {
                                        ArrayList<IconListResult.Data> list = result.data;
                                        if (list != null) {
                                            // The viewer count is set to the server count minus
                                            // one. Example: a count of 5 gives setViewerCount(4).
                                            machine.chatFraSdk.setViewerCount(result.getCount() - 1);
                                            for (IconListResult.Data data : list) {
                                                JoinChatroomMsgContent msg = new JoinChatroomMsgContent(
                                                        data.nickname, data.face, data.uid, data.type,
                                                        data.verify_type, data.contribute, 0);
                                                msg.setContributeV2(data.contribute);
                                                msg.setHeadEffect(data.headEffect);
                                                msg.setHeadEffectSrc(data.headEffectSrc);
                                                msg.setInVisible(data.inVisible);
                                                // A level that is not a number is printed and
                                                // skipped. That user keeps the default level and is
                                                // still added.
                                                try {
                                                    msg.getCommonData().mUserLevel =
                                                            Long.parseLong(data.level);
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                                // Each listed user raises guestCount and is shown as
                                                // a join, just as a live entry would be.
                                                machine.guestCount += 1;
                                                machine.chatFraSdk.onJoinChatroom(msg, false, true);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            };
            instance.requestIconList(hostId, vid, type, callback,
                    chatFraSdk != null ? chatFraSdk.getSourceTag() : "");
        }
    }

    public final void requestRoomInfo(String roomId, String vid, boolean isAudioEnabled) {
        // Stored before the request. The KCoinInfo handler later uses this flag to choose between
        // the fragment and the context as receiver.
        this.isAudioEnabled = isAudioEnabled;
        // The coin info request is sent only when both ids are non-empty.
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(vid)) {
            ChatRequestManager.getInstance().requestKCoinInfo(roomId, vid,
                    chatFraSdk != null ? chatFraSdk.getSourceTag() : null);
        }
    }

    public final void joinChatroom() {
        // Nothing happens when there is no room id or the room is already joined. A failed,
        // connected or never-tried state allows a new attempt.
        if (!TextUtils.isEmpty(videoId) && !isJoinedChatroom) {
            // Until a JoinChatroomEvent moves the state on, repeated calls return here, so one
            // attempt is in flight at a time. After destroy the state is 4 and joins stop for
            // good.
            if (joinState == STATE_CONNECTING || joinState == STATE_DESTROYED) {
                return;
            }
            joinState = STATE_CONNECTING;
            // The start time is read by the JoinChatroomEvent handler to report how long the join
            // took.
            joinStartTime = System.currentTimeMillis();
            ChatRoomClient client = ChatRoomClient.getInstance();
            String roomId = videoId;
            boolean isBozhu = isAnchor;
            CRLog.init();
            KewlLiveLogger.log("ChatRoomClient::add2Chatroom. chatroomId:".concat(String.valueOf(roomId)));
            boolean liveMode = sLiveMode;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            ChatRoomClientJoinCallback callback = new ChatRoomClientJoinCallback(client, liveMode, roomId, elapsedRealtime,
                    nickName, headUrl, myUid, "0", roomType, contribution, hostUid, liveType, isBozhu);
            // 主播创建房间，观众加入房间
            if (isBozhu) {
                IMManager.instance().createChatRoom(roomId, callback);
            } else {
                IMManager.instance().joinChatRoom(roomId, callback);
            }
            ChatRoomClient.getInstance();
            // The room action listener is added on each attempt that gets this far. destroy
            // removes it.
            ChatRoomClient.addChatRoomActionListener2(chatRoomListener);
        }
    }

    public final void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts the room: events first, then the join (the host creates the room). A viewer's count
     * report answers with their speaking rights (GlobalForbidden), which clear isBlocked.
     */
    public final void start() {
        registerEventBus();
        joinChatroom();
        // Only viewers send the count report. The host keeps the isBlocked value it got at
        // construction.
        if (!isAnchor) {
            NetVideoStatUtils.sendVideoCount(myUid, videoId, "0", 0, 0, null, new AsyncActionCallback() {
                @Override
                public final void onResult(int resultId, Object resultData) {
                    // Any other result type from the count report is dropped.
                    if (resultData instanceof RequestChatForbid.GlobalForbidden) {
                        EventBus.getDefault().post(resultData);
                    }
                }
            }, chatFraSdk != null ? chatFraSdk.getSourceTag() : "");
        }
    }

    public final void release() {
        // Kept as a plain alias so callers can release the room. All the teardown is in destroy.
        destroy();
    }

    /** The room's host and video, and whether the live is on; joins read sLiveMode. */
    public final void setLiveState(String hostUid, String videoId, boolean liveMode) {
        this.hostUid = hostUid;
        this.videoId = videoId;
        sLiveMode = liveMode;
    }

    public final void destroy() {
        // Unregistering from the bus comes first, so no handler can run on this object while it is
        // being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        SendMsgController controller = sendMsgController;
        // Any pending send failure is reported before the controller is dropped. After that, the
        // PlainText failure branch skips its bookkeeping.
        if (controller != null) {
            controller.reportSendFailure();
            sendMsgController = null;
        }
        timerHandler.removeMessages(1);
        ChatRoomClient.getInstance();
        ChatRoomClient.removeChatRoomActionListener2(chatRoomListener);
        // A quit is sent only in replay mode. In live mode the room is left without this call.
        if (isReplayMode) {
            // The quit message goes out for an account whose createTime is above 3, unless the
            // room is limited and has more than 100 viewers. Example: a limited room with 250
            // viewers quits silently.
            boolean needSendQuitMsg = (!isLimited || chatFraSdk == null || chatFraSdk.getViewCount() <= 100)
                    && AccountManager.getInstance().getCurrentAccount().createTime > 3L;
            ChatRoomClient.getInstance().quitChatroom(videoId, nickName, headUrl, myUid, isAnchor, chatRoomListener,
                    needSendQuitMsg, layoutMode, layoutIndex, extraInfo);
        }

        InfocUtil.reportPraiseCount(praiseTotal, videoId);

        connectInterface = null;
        // The destroyed state makes joinChatroom refuse. The null fragment makes most handlers
        // return early.
        joinState = STATE_DESTROYED;
        chatFraSdk = null;
    }

    /**
     * Host-side stats broadcast. It sends nothing and updates nothing when IM is not connected.
     */
    public final void sendLiveStat(long videoBitrate, long audioBitrate, long videoFps, long encodeFps,
                                   long sendBytes, long lossCount, boolean poorStreaming, int userCount,
                                   int praiseCount, int anchorMoney, int appStatus, int hotLevel, int hotValue,
                                   int minGiftGold, long suv, int heat, String beamInfo, int vtype,
                                   boolean audioMode) {
        if (!IMManager.instance().isConnected()) {
            return;
        }
        long netTime = NetTimeHelper.currentTime();
        // A negative network time is sent as 0.
        long statTime = netTime < 0L ? 0L : netTime;
        int liveState = chatFraSdk != null ? chatFraSdk.getLiveState() : 0;
        LiveStatMsgContent content = new LiveStatMsgContent(myUid, videoBitrate, audioBitrate, videoFps, encodeFps,
                sendBytes, lossCount, "android-10350973", statTime, poorStreaming, (long) userCount,
                (long) praiseCount, (long) anchorMoney, appStatus, liveState, hotLevel, hotValue, minGiftGold, suv,
                heat, beamInfo, vtype, audioMode ? 2 : 0);
        // The content is marked as mine so the isMine check in sendMessage passes. The host's own
        // UI is then fed the same object directly.
        content.setIsMine(true);
        sendMessage(content, videoId);
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(content);
            // Totals are pushed only when at least one of them is positive, so a report of all
            // zeros does not reset the display.
            if (praiseCount > 0 || userCount > 0 || anchorMoney > 0 || heat > 0) {
                chatFraSdk.updateLiveStat((long) praiseCount, (long) userCount, (long) anchorMoney, hotValue, heat);
            }
            chatFraSdk.showAnchorTip(content.isPoorStreaming() ? "streaming_poor" : "streaming_normal",
                    content.getUid());
            this.hotLevel = content.getChatroomHotLevel();
            // The tip key joins the prefix and the level. Example: level 3 gives
            // "anchor_hot_level3".
            chatFraSdk.showAnchorTip("anchor_hot_level" + this.hotLevel, content.getUid());
            // Saved for isGiftAboveMinGold, which hides gift animations below this gold value.
            this.minGiftGold = content.getMinGiftGold();
            chatFraSdk.updateSuv(content.getSuv());
        }
    }

    /**
     * 返回true时允许发送
     */
    private boolean isMessageBlocked(MessageContent content, String vid) {
        // The chat filter decides first. The two checks below can only turn a refusal into a
        // permission, never the other way.
        boolean filterResult = ChatFilterManager.getInstance().shouldSendMessage(vid, content);
        if (!filterResult && (content != null) && (content instanceof PraiseCountMsgContent)) {
            PraiseCountMsgContent msg = (PraiseCountMsgContent) content;
            String buyUserId = msg.getId();
            // A refused praise-count notice is still allowed when its isbozhu value is non-zero
            // and its id is set and is not the host. Example: isbozhu 1 and id "u2" with host "u1"
            // is allowed, while id "u1" stays refused.
            if (msg.getIsbozhu() == 0 || buyUserId == null || buyUserId.equals(hostUid)) {
                filterResult = false;
            } else {
                filterResult = true;
            }
        }
        if (!filterResult && content != null) {
            if (content instanceof TextMessage) {
                // For the host, a plain TextMessage refused by the filter is still allowed.
                if (isAnchor) {
                    filterResult = true;
                }
            }
        }
        return filterResult;
    }

    public final boolean sendMessage(MessageContent content, String vid) {
        if (content instanceof BaseContent) {
            BaseContent baseContent = (BaseContent) content;
            // In debug builds, sending content not flagged as mine is treated as a programming
            // error and throws.
            if (!baseContent.getIsMine() && CommonConflict.isDebug) {
                // 只能发送自己的消息
                throw new Error("Cannot sendMsg, isMine must true!");
            }
        }
        if (!isMessageBlocked(content, vid)) {
            return false;
        } else if (isGlobalForbidden
                && !(content instanceof PraiseMsgContent)
                && !(content instanceof GiftMsgContent)
                && !(content instanceof BonusMsgContent)) {
            // The forbid notice goes onto the bus instead of the network, so the user sees the
            // reason in their own chat.
            EventBus.getDefault().post(new GlobalForbidMsgContent(1, context.getString(R.string.forbid_state),
                    myUid, nickName, videoId, 0));
            KewlLiveLogger.log(
                    "IMStateMachine:sendMsg Blocked uid: "
                            + AccountManager.getInstance().getUserId()
                            + " vid: "
                            + videoId
                            + " content: "
                            + content.getClass()
                            + " 全局禁言中");
            return false;
        } else {
            // The sender's current account privileges, reward flags, fan level, guard type and
            // family badge are stamped on before sending. The badge URL is sent only at family
            // level 2 or above, and is empty otherwise.
            if (content instanceof BaseContent) {
                BaseContent baseContent = (BaseContent) content;
                if (baseContent.getIsMine()) {
                    baseContent.setPrerogative(AccountManager.getInstance().getCurrentAccount().prerogative);
                    baseContent.setRewardRight(rewardRight);
                    baseContent.setFanLevel(fanLevel);
                    baseContent.setGuardType(guardType);
                    baseContent.setFamilyBadgeUrl(
                            (AccountManager.getInstance().getCurrentAccount().primeFamilyLevel >= 2)
                                    ? (AccountManager.getInstance().getCurrentAccount().primeFamilyIcon) : "");
                    baseContent.setUserId(AccountManager.getInstance().getUserId());
                }

            }
            // Because isBlocked starts true for viewers, a viewer's text sent before the
            // GlobalForbidden result arrives is refused here.
            if ((isBlocked || isForbidByAdmin)
                    && !(content instanceof PraiseMsgContent)
                    && !(content instanceof GiftMsgContent)
                    && !(content instanceof BonusMsgContent)) {
                // A refused forbid action is not sent. Instead a local notice flagged as mine is
                // shown to this user.
                if (content instanceof ForbidSpeakMsgContent) {
                    ForbidSpeakMsgContent forbidContent =
                            new ForbidSpeakMsgContent(context.getString(R.string.chat_you), headUrl,
                                    myUid, videoId, 1);
                    forbidContent.setIsMine(true);
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(forbidContent);
                    }
                } else if (content instanceof AdminForbidMsgContent) {
                    AdminForbidMsgContent forbidMsg = new AdminForbidMsgContent("", "", myUid, nickName,
                            videoId, 1, hostUid.equals(myUid) ? 1 : 0);
                    forbidMsg.setIsMine(true);
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(forbidMsg);
                    }
                }

                KewlLiveLogger.log(
                        "IMStateMachine:sendMsg Blocked uid: "
                                + AccountManager.getInstance().getUserId()
                                + " vid: "
                                + videoId
                                + " content: "
                                + content.getClass()
                                + " 播主/管理员禁言"
                                + " isBlocked: "
                                + isBlocked
                                + " isForbidByAdmin: "
                                + isForbidByAdmin);
                return false;
            }
            // The method returns true only when execution reaches this call. A filter refusal or
            // either forbid check returns false.
            ChatRoomClient.getInstance().sendMsgToRoom(content, vid);
        }
        return true;
    }

    /**
     * 直播消息
     */
    public void onEventMainThread(LiveStatMsgContent msg) {
        // Live stats from the host, as seen by viewers. The host's own stats arrive through
        // sendLiveStat instead.
        long likeCount = msg.getChatroomPraiseCount();
        long watchCount = msg.getChatroomUserCount();
        long coinCount = msg.getChatroomAnchorMoney();
        int coinTprofit = msg.getHotValue();
        int heat = msg.getHeat();

        if (likeCount > 0 || watchCount > 0 || coinCount > 0 || heat > 0) {
            if (chatFraSdk != null) {
                chatFraSdk.updateLiveStat(likeCount, watchCount, coinCount, coinTprofit, heat);
            }
        }
        if (chatFraSdk != null) {
            // Here a non-zero appStatus means the host left. In AnchorLeaveMsgContent it is the
            // status 0 that means the host left.
            String toastKey = msg.getAppStatus() != 0 ? "anchor_leave" : "anchor_back";
            chatFraSdk.showAnchorTip(toastKey, msg.getUid());
            hotLevel = msg.getChatroomHotLevel();
            chatFraSdk.showAnchorTip("anchor_hot_level" + hotLevel, msg.getUid());

            chatFraSdk.updateLossRate(msg.getLossRate());
        }
        // Only a guest updates the interact solution and passes the host's beam info and video
        // type to the connection callback.
        if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.setInteractSolution(msg.getInteractSolution());
            if (connectInterface != null) {
                connectInterface.onUserStateChanged(msg.getBeamInfo(), msg.getVtype());
            }
        }

        // Stored even when no fragment is attached, so gift filtering stays current.
        minGiftGold = msg.getMinGiftGold();

        if (chatFraSdk != null) {
            chatFraSdk.updateSuv(msg.getSuv());
        }
    }

    public void onEventMainThread(ReceiveMsgEvent event) {
        CRLog.init();
        // Counts every received room message, including those that arrive after the fragment is
        // gone.
        ++keyMsgCount;
        if (event.message instanceof ChatMsgContent) {
            ((ChatMsgContent) (event.message)).getsUid();
        }
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(event.message);
        }
    }

    /**
     * Our layer messages are sent; an incoming one (the IM core posts it whole) is handed on as the
     * message it wraps, as the chat room's receiver does.
     */
    public void onEventMainThread(BaseLayerMsgContent contentMsg) {
        if (contentMsg.getIsMine()) {
            sendMessage(contentMsg, videoId);
        } else {
            Object target = contentMsg.getTargetObject();
            if (target != null) {
                // The wrapped object is posted again, so its own typed handler in this class
                // processes it.
                EventBus.getDefault().post(target);
            }
        }
    }

    public void onEventMainThread(final PraiseMsgEvent event) {
        CRLog.init();
        // An event of type 101 marks the room as left. The next text send or GlobalForbidden
        // result then rejoins.
        if (event.isType101()) {
            isJoinedChatroom = false;
        }
        if (event.message != null && event.message instanceof PraiseMsgContent) {

            final PraiseMsgContent msg = (PraiseMsgContent) (event.message);
            if (msg.getIsMine()) {
                PraiseCountMsgContent praiseCountMsgContent = null;
                // The user's own heart is broadcast and also reported to the server by HTTP with
                // the same count.
                sendMessage(msg, videoId);
                int addCount = msg.getCount();
                ChatRequestManager manager = ChatRequestManager.getInstance();
                RequestReportPraise praise = new RequestReportPraise(ChatRequestManager.getPraiseCountUrl(), videoId,
                        myUid, hostUid, addCount, new ChatRequestManagerPraiseReportCallback(manager));
                HttpManager.getInstance();
                HttpManager.send(praise);
                // The first heart is shown locally only when its id is set and does not start with
                // "ab".
                if (msg.getFirst() == 1 && !TextUtils.isEmpty(msg.getId())
                        && !msg.getId().startsWith("ab") && !msg.getId().startsWith("ab__")) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(msg);
                    }
                }

                int addHp = msg.getCount();
                String uid = msg.getId();
                // 我的小心心刚刚超过一个阶段时候 发往界面到个通知消息
                if (!isAnchor) {
                    praiseTotal += addHp;
                    // A viewer's notices fire once at just over 100 and once between 500 and 1000.
                    // After that, each new thousand is checked. Example: a jump from 50 straight
                    // to 600 sends only the 500 notice, and the 100 notice is skipped for good.
                    if (!hasReached100 && praiseTotal > 100 && praiseTotal < 500) {
                        hasReached100 = true;
                        praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl, 100,
                                isAnchor ? 1 : 0,
                                uid);
                        praiseCountMsgContent.setIsMine(true);

                        sendMessage(praiseCountMsgContent, videoId);
                    } else if (!hasReached500 && 500 < praiseTotal && praiseTotal < 1000) {
                        hasReached500 = true;
                        praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl, 500,
                                isAnchor ? 1 : 0,
                                uid);
                        praiseCountMsgContent.setIsMine(true);
                        sendMessage(praiseCountMsgContent, videoId);
                    } else {
                        // Each thousand passed is recorded, but a notice goes out only at 1 (shown
                        // as 999), at 5 (5000) and at each multiple of 10. Example: 2300 records 2
                        // and sends nothing, while 10400 sends 10000.
                        int milestone = praiseTotal / 1000;
                        if (milestone > praiseMilestone) {
                            praiseMilestone = milestone;
                            if (milestone == 1) {

                                praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl, 999,
                                        isAnchor ? 1 : 0,
                                        uid);
                            } else if (milestone == 5) {
                                praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl,
                                        milestone * 1000, isAnchor ? 1 : 0, uid);
                            } else if (milestone % 10 == 0) {
                                praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl,
                                        milestone * 1000, isAnchor ? 1 : 0, uid);
                            }
                            if (praiseCountMsgContent != null) {
                                praiseCountMsgContent.setIsMine(true);
                                sendMessage(praiseCountMsgContent, videoId);
                            }
                        }
                    }
                }
                // Any notice sent is also shown locally, because the sender's own UI does not get
                // it back from the room.
                if (praiseCountMsgContent != null) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(praiseCountMsgContent);
                    }
                }
            } else {
                if (chatFraSdk != null) {
                    // Hearts from others are animated with their own count and colour.
                    chatFraSdk.addPraise(((PraiseMsgContent) event.message).getCount(),
                            ((PraiseMsgContent) event.message).getColor());
                    final int count = ((PraiseMsgContent) event.message).getCount();
                    likeTotal += count;
                    PraiseCountMsgContent praiseCountMsgContent = null;

                    // The host's milestones are 1000, then 5000, then every 10000. Both early
                    // steps need the previous step. Example: a jump from 900 to 6000 matches
                    // neither range, so the 1000 and 5000 notices are skipped.
                    if (isAnchor && likeTotal < 10000) {
                        if (1000 < likeTotal && likeTotal < 5000 && likeMilestone == 0) {
                            likeMilestone = -1;
                            praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl, 1000,
                                    isAnchor ? 1 : 0, hostUid);
                            praiseCountMsgContent.setIsMine(true);
                            sendMessage(praiseCountMsgContent, videoId);
                        } else if (5000 < likeTotal && likeTotal < 10000 && likeMilestone == -1) {
                            likeMilestone = -2;
                            praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl, 5000,
                                    isAnchor ? 1 : 0, hostUid);
                            praiseCountMsgContent.setIsMine(true);
                            sendMessage(praiseCountMsgContent, videoId);
                        }
                    } else if (isAnchor) {
                        int milestone = likeTotal / 10000;
                        if (milestone > likeMilestone) {
                            likeMilestone = milestone;
                            praiseCountMsgContent = new PraiseCountMsgContent(nickName, headUrl,
                                    milestone * 10000, isAnchor ? 1 : 0, hostUid);
                            praiseCountMsgContent.setIsMine(true);
                            sendMessage(praiseCountMsgContent, videoId);
                        }
                    }

                    if (praiseCountMsgContent != null) {
                        chatFraSdk.onMessageReceived(praiseCountMsgContent);
                    }
                }
                // Another user's first heart is shown only when it carries both a name and a logo.
                if (msg.getFirst() == 1 && !TextUtils.isEmpty(msg.getName()) && !TextUtils.isEmpty(msg.getLogo())) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(msg);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a gift or star animation plays. Own gifts, and any gift while no minimum is
     * set, pass. Any other content type, or null, fails.
     */
    private boolean isGiftAboveMinGold(BaseContent giftContent) {
        if (giftContent == null) {
            return false;
        }
        String totalDiamond = null;
        int animType = 0;
        if (giftContent instanceof GiftMsgContent) {
            GiftMsgContent gift = (GiftMsgContent) giftContent;
            animType = gift.getAnimationType();
            totalDiamond = gift.getGold();
        } else if (giftContent instanceof StarMsgContent) {
            StarMsgContent star = (StarMsgContent) giftContent;
            animType = star.getAnimationType();
            totalDiamond = star.getStar();
        } else {
            return false;
        }

        if (giftContent.getIsMine() || minGiftGold <= 0) {
            return true;
        }
        int gold = 0;

        // Gold arrives as a string. A value that cannot be parsed counts as 0. Example: with a
        // minimum of 10, "25" passes and "abc" fails.
        try {
            gold = Integer.valueOf(totalDiamond);
        } catch (Exception ignore) {
            // 钻石是String转int 有可能会抛异常
        }

        return gold >= minGiftGold;
    }

    /**
     * Decides whether a gift is added to the chat list. It is listed for combo counts of 1, 20 or
     * any positive multiple of 50. Example: 100 is listed and 30 is not. Other content types
     * return true, and a null gift or missing fragment returns false.
     */
    private boolean isAnimatedGift(MessageContent gift) {
        if (gift == null || chatFraSdk == null) {
            return false;
        }
        int giftCount;
        if (gift instanceof GiftMsgContent) {
            giftCount = ((GiftMsgContent) gift).getGiftCount();
            return (giftCount == 1 || giftCount == 20 || (giftCount > 0 && giftCount % 50 == 0));
        } else if (gift instanceof StarMsgContent) {
            giftCount = ((StarMsgContent) gift).getGiftCount();
            return (giftCount == 1 || giftCount == 20 || (giftCount > 0 && giftCount % 50 == 0));
        }
        return true;
    }

    /**
     * 主播签名礼物
     */
    public void onEventMainThread(StarMsgContent starMsgContent) {

        LiveCommonReport.reportMessage(starMsgContent);
        boolean isMyMsg = starMsgContent.getIsMine();
        logMsg("StarMsgContent", starMsgContent.toString());
        if (isAnimatedGift(starMsgContent)) {
            if (chatFraSdk != null) {
                chatFraSdk.onMessageReceived(starMsgContent);
            }
        } else {
            logMsg("StarMsgContent not addtomsg", starMsgContent.toString());
        }
        // On the host's side, gifts of animation type 7600 stop here, after the chat-list step. So
        // they still appear in chat but get no animation or totals update.
        if (isAnchor) {
            // 主播不展示特效礼物
            if (starMsgContent.getAnimationType() == 7600) {
                return;
            }
        }
        if (chatFraSdk != null) {
            if (isGiftAboveMinGold(starMsgContent)) {
                chatFraSdk.showGiftAnimation(starMsgContent);
            }
            // Star totals change only for stars with no receiver or with the host as receiver.
            if (StringUtil.isEmpty(starMsgContent.getrUid()) || TextUtils.equals(starMsgContent.getrUid(), hostUid)) {
                chatFraSdk.updateStar(starMsgContent.getStar(), starMsgContent.getTotalStar());
            }
        }

    }

    /**
     * 礼物
     */
    public void onEventMainThread(GiftMsgContent giftMsg) {

        LiveCommonReport.reportMessage(giftMsg);
        boolean isMyMsg = giftMsg.getIsMine();
        int tmpGold = 0;
        // For the user's own gift, the previous total is stamped on the message first and then the
        // scaled gold is added. Example: gold "10" with a ratio of 3 adds 30. The reward flag at
        // position 3 is set as well.
        if (isMyMsg) {
            giftMsg.setLastContribute(totalContribution);
            tmpGold = Integer.parseInt(giftMsg.getGold()) * giftMultiplier;
            totalContribution += tmpGold;
            rewardRight = AccountInfo.setFlagChar(rewardRight, 3);
        }
        logMsg("GiftMsgContent", giftMsg.toString());

        if (isAnimatedGift(giftMsg)) {
            if (chatFraSdk != null) {
                chatFraSdk.onMessageReceived(giftMsg);
            }
        } else {
            logMsg("GiftMsgContent not addtomsg", giftMsg.toString());
        }

        if (isAnchor) {
            // 主播不展示特效礼物
            if (giftMsg.getAnimationType() == 7600) {
                return;
            }
        }

        if (isGiftAboveMinGold(giftMsg) && chatFraSdk != null) {
            chatFraSdk.showGiftAnimation(giftMsg);
        }

        // Diamond totals and the recent-gift list change only for gifts with no receiver or with
        // the host as receiver.
        if (StringUtil.isEmpty(giftMsg.getrUid()) || TextUtils.equals(giftMsg.getrUid(), hostUid)) {
            if (chatFraSdk == null) {
                return;
            }
            chatFraSdk.updateGift(giftMsg.getAnimationType(), giftMsg.getGold(), giftMsg.getTotalDiamond());

            // 近几次送给主播的礼物信息
            chatFraSdk.addRecentGift(giftMsg);

            // A gift of animation type 1001 also adds 1000 to the displayed hearts. On the host's
            // side it adds 1000 to likeTotal too, which can trigger a milestone on the next heart.
            if (giftMsg.getAnimationType() == 1001) {
                chatFraSdk.setPraiseCount(chatFraSdk.getPraiseCount() + 1000);
                if (isAnchor) {
                    likeTotal += 1000;
                }
            }
        }

    }

    /**
     * 收到主播的钻石消息
     */
    public void onEventMainThread(HostDiamondMsgContent diamondMsgContent) {
        LiveCommonReport.reportMessage(diamondMsgContent);
        if (chatFraSdk == null) {
            return;
        }
        // The host diamond update goes to the fragment. Like most forwarders here, it is dropped
        // once destroy has nulled chatFraSdk.
        chatFraSdk.onHostDiamond(diamondMsgContent);
    }

    public void onEventMainThread(MonopolyDiceMsgContent monopolyDiceMsgContent) {
        if (chatFraSdk == null) {
            return;
        }
        // Dice results are played through the gift animation path, with no minimum-gold check.
        chatFraSdk.showGiftAnimation(monopolyDiceMsgContent);
    }

    /**
     * 刷新破冰游戏信息
     */
    public void onEventMainThread(BreakGameRefreshMsgContent msgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onBreakGameRefresh(msgContent);
    }

    public void onEventMainThread(ChatH5MsgContent msgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onChatH5(msgContent);
    }

    /**
     * 打印log日志
     *
     * @param tag
     * @param str
     */
    private static void logMsg(String tag, String str) {
        KewlLiveLogger.log("IMStateMachine::" + tag + " " + str);
    }

    /**
     * 用户第一次送礼消息
     */
    public void onEventMainThread(FirstGiftUserMsgContent firstGiftMsg) {
        LiveCommonReport.reportMessage(firstGiftMsg);
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onFirstGiftUser(firstGiftMsg);
    }

    /**
     * 宝箱钥匙消息
     */
    public void onEventMainThread(ChestKeyMsgContent chestKeyMsgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onChestKey(chestKeyMsgContent);
    }

    public void onEventMainThread(LevelTempletStartMsgContent levelTempletStartMsgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onLevelTempletStart(levelTempletStartMsgContent);
    }

    public void onEventMainThread(LevelTempletGiftMsgContent levelTempletGiftMsgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onLevelTempletGift(levelTempletGiftMsgContent);
    }

    public void onEventMainThread(LevelTempletStarRefreshMsgContent levelTempletStarRefreshMsgContent) {
        if (chatFraSdk == null) {
            return;
        }
        chatFraSdk.onLevelTempletStarRefresh(levelTempletStarRefreshMsgContent);
    }

    /**
     * 主播暂时离开
     */
    public void onEventMainThread(AnchorLeaveMsgContent anchorLeave) {
        if (chatFraSdk == null) {
            return;
        }
        // A status of 0 means the host left, and any other value means the host is back.
        String toastKey = anchorLeave.getStatus() == 0 ? "anchor_leave" : "anchor_back";
        chatFraSdk.showAnchorTip(toastKey, anchorLeave.getsUid());
    }

    public void onEventMainThread(KCoinInfo info) {
        // Coin info goes to the attached fragment while audio is on. With audio off, it goes to
        // the context if the context implements IConnectInterface. Otherwise only the ratio below
        // is kept.
        if (isAudioEnabled && chatFraSdk != null && chatFraSdk.isAdded()) {
            chatFraSdk.onKCoinInfo(info);
        } else if (!isAudioEnabled && context instanceof IConnectInterface) {
            ((IConnectInterface) context).onCoinInfoUpdated(info);
        }

        // A null info resets the gift multiplier to 1.
        if (info != null) {
            giftMultiplier = info.ratio;
            KewlLiveLogger.log("onEventMainThread  KCoinInfo:" + info.hostCurrencyNum);
        } else {
            giftMultiplier = 1;
        }
    }

    public void onEventMainThread(TaskBonusMessages messages) {
        // Task bonus messages are dropped unless the fragment is currently attached.
        if (chatFraSdk != null && chatFraSdk.isAdded()) {
            chatFraSdk.onTaskBonus(messages);
        }
    }

    /**
     * 应用内广播的消息
     */
    public void onEventMainThread(AnnounceMsgContent announceMsgContent) {
        new StringBuilder("Type:").append(announceMsgContent.getType());
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(announceMsgContent);
        }
    }

    public void onEventMainThread(LiveShareDoneUVMsgContent msg) {
        // Only share counts from others update the display. An echo of the user's own share is
        // ignored.
        if (msg != null && !msg.getIsMine()) {
            if (chatFraSdk != null) {
                chatFraSdk.setShareCount(msg.getShareNum());
            }
        }
    }

    /**
     * Looks up the in-memory flag "shared_<vid>_by_<uid>". A null or empty id returns false.
     */
    private static boolean isVideoShared(String vid, String uid) {
        if (vid == null || uid == null) {
            return false;
        } else if (vid.isEmpty() || uid.isEmpty()) {
            return false;
        }
        String key = "shared_" + vid + "_by_" + uid;
        return SimpleMemory.getInstance().getBoolean(key);
    }

    public void onEventMainThread(ShareVideoMsgContent msg) {
        new StringBuilder("Gold:").append(msg.getGold());
        // Counted for every share message, including ones that stop below.
        ++shareCount;
        if (msg.getIsMine()) {
            NetVideoStatUtils.sendShareDone(videoId);
        }
        // Shares by the host, and repeat shares by the same user in this video, stop here without
        // being shown.
        if (msg.getUid().equals(hostUid)) {
            return;
        } else if (isVideoShared(videoId, msg.getUid())) {
            return;
        }

        boolean shareFilter = false;
        // Outside replay mode, the user's own share is neither marked, sent nor shown. Only in
        // replay mode is it marked and broadcast, and the marking limits that to once per video.
        if (msg.getIsMine() && !isReplayMode) {
            shareFilter = true;
        }

        if (msg.getIsMine() && !shareFilter) {
            String vid = videoId;
            String uid = msg.getUid();
            if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(uid)) {
                String key = "shared_" + vid + "_by_" + uid;
                SimpleMemory.getInstance().putTrue(key);
            }
            sendMessage(msg, videoId);
        }

        if (chatFraSdk != null && !shareFilter) {
            msg.setIsGuideButton(false);
            chatFraSdk.onMessageReceived(msg);

            // When another user shares and this viewer has not, a guide-button copy of the message
            // is shown. The "seen_sharebutton_<vid>" flag limits it to once per video.
            if (!msg.getIsMine() && !isAnchor) {
                // 其它用户分享了转播
                if (!isVideoShared(videoId, myUid)) {
                    boolean needShowGuideFlag = true;
                    String vid = videoId;
                    if (!TextUtils.isEmpty(vid)) {
                        String key = "seen_sharebutton_" + vid;
                        if (SimpleMemory.getInstance().getBoolean(key)) {
                            needShowGuideFlag = false;
                        }
                    }
                    // 还没有分享过, 则弹出引导分享的消息
                    if (needShowGuideFlag) {
                        msg = new ShareVideoMsgContent(msg.getLogo(), msg.getMyName(), msg.getUid(), msg.getGold());
                        msg.setIsGuideButton(true);
                        chatFraSdk.onMessageReceived(msg);
                        // 标记已经显示过引导分享
                        vid = videoId;
                        if (!TextUtils.isEmpty(vid)) {
                            String key = "seen_sharebutton_" + vid;
                            SimpleMemory.getInstance().putTrue(key);
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(RequestChatForbid.GlobalForbidden mGlobalForbidden) {
        // A null result, or one whose userCount is -500, is ignored entirely, so no flags change.
        if (mGlobalForbidden == null || mGlobalForbidden.userCount == -500) {
            return;
        }
        new StringBuilder("GlobalForbidden:").append(mGlobalForbidden.forbid);
        isGlobalForbidden = mGlobalForbidden.forbid;
        if (isGlobalForbidden) {
            // A global forbid also schedules its own lifting after the given interval.
            DelayManager.getInstance().scheduleUnblock(mGlobalForbidden.interval);
        }
        // These values replace the earlier flags, including the viewer's starting isBlocked value.
        isBlocked = mGlobalForbidden.blacklist;
        isAdmin = mGlobalForbidden.isAdmin;
        isForbidByAdmin = mGlobalForbidden.forbidAdmin;
        forbidStatus = mGlobalForbidden.userCount;

        if (chatFraSdk != null) {
            chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
        }

        KewlLiveLogger.log(
                "IMStateMachine:GlobalForbidden uid: "
                        + AccountManager.getInstance().getUserId()
                        + " vid: "
                        + videoId
                        + " isGlobalForbid: "
                        + isGlobalForbidden
                        + " isBlocked: "
                        + isBlocked
                        + " isAdmin: "
                        + isAdmin
                        + " isForbidByAdmin: "
                        + isForbidByAdmin
                        + " isJoinedChatroom: "
                        + isJoinedChatroom
                        + " hasGetContributeInfo: "
                        + hasContributeInfo);

        // A blacklisted user with a live callback gets connect error 4 and does not join. Without
        // a callback, the join logic below still runs.
        if (isBlocked) {
            // 被用户加入黑名单终止房间连接
            if (connectInterface != null) {
                connectInterface.onConnectError(4, "", 4);
                return;
            }
        }

        // After the rights check, the join message is sent if already joined, otherwise a join is
        // started. sendMyJoinMessage still waits for contribution info.
        if (isJoinedChatroom) {
            sendMyJoinMessage();
        } else {
            joinChatroom();
        }
    }

    public void onEventMainThread(AdminForbidMsgContent message) {
        new StringBuilder("Admin : ")
                .append(message.getAdminName())
                .append(", Admin_Id = ")
                .append(message.getAdminUid())
                .append(" , forbid = ")
                .append(message.getForbidName())
                .append(", forbid_id = ")
                .append(message.getForbidUid())
                .append(" msg : ")
                .append(message.getCommonData());

        String forbidUid = message.getForbidUid();
        String vid = message.getVid();
        int type = message.getType();
        // The user's own forbid action goes to the server through AdminManager. Its result is
        // ignored.
        if (message.getIsMine()) {
            AdminManager.getInstance();
            AdminManager.forbidSpeak(forbidUid, vid, type, new AsyncActionCallback() {
                @Override
                public final void onResult(int resultId, Object resultData) {
                }
            });
        } else if (type == 1) {
            // 禁言
            if (chatFraSdk != null) {
                chatFraSdk.onMessageReceived(message);
            }
            if (TextUtils.equals(forbidUid, myUid)) {
                isForbidByAdmin = true;
                if (chatFraSdk != null) {
                    chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
                }
            }
        } else if (type == 2 && TextUtils.equals(forbidUid, myUid)) {
            isForbidByAdmin = false;
            // 只处理自己的禁言消息，这里取消禁言
            if (chatFraSdk != null) {
                chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
            }
        }
    }

    public void onEventMainThread(ManagerMsgContent message) {
        new StringBuilder(" Host : ")
                .append(message.getHostName())
                .append(", Host_Id = ")
                .append(message.getHostUid())
                .append(", Admin : ")
                .append(message.getAdminName())
                .append(", Admin_Id = ")
                .append(message.getAdminUid())
                .append(" msg : ")
                .append(message.getCommonData());

        final String adminUid = message.getAdminUid();
        String videoId = message.getVideoId();
        final int type = message.getType();
        // The user's own add or remove action goes to the server. Each result is posted as an
        // AdminOperateEvent carrying the result id, the type and the target.
        if (message.getIsMine()) {
            if (type == 1) {
                AdminManager.getInstance();
                AdminManager.addAdmin(adminUid, videoId, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultId, Object resultData) {
                        EventBus.getDefault().post(new AdminOperateEvent(resultId, type, adminUid));
                    }
                });
            } else if (type == 2) {
                AdminManager.getInstance();
                AdminManager.removeAdmin(adminUid, videoId, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultId, Object resultData) {
                        EventBus.getDefault().post(new AdminOperateEvent(resultId, type, adminUid));
                    }
                });
            }
        } else if (chatFraSdk != null) {
            // When someone else makes an admin change, only an addition (type 1) is shown. This
            // user's admin flag and the fragment change only when this user is the target.
            if (type == 1) {
                chatFraSdk.onMessageReceived(message);
                if (TextUtils.equals(adminUid, myUid)) {
                    isAdmin = true;
                    chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
                    chatFraSdk.setAdmin(isAdmin);
                }
            } else if (type == 2 && TextUtils.equals(adminUid, myUid)) {
                isAdmin = false;
                chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
                chatFraSdk.setAdmin(isAdmin);
            }
        }
    }

    public void onEventMainThread(GlobalForbidMsgContent message) {
        String uid = message.uId;
        int msgType = message.sMsgType;
        new StringBuilder("msgType:").append(msgType).append("  interval:").append(message.sInterval);

        // Types 0, 1 and 3 are acted on only for this user. Type 5 is shown to everyone and
        // forbids this user when targeted. Any other type is ignored.
        switch (msgType) {
            // Type 0 lifts this user's global forbid.
            case 0:
                if (TextUtils.equals(uid, myUid)) {
                    isGlobalForbidden = false;
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(message);
                    }
                }
                return;
            case 1:
                if (TextUtils.equals(uid, myUid)) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(message);
                    }
                }
                return;
            case 3:
                if (TextUtils.equals(uid, myUid)) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(message);
                    }
                }
                return;
            // Type 5 forbids this user and, like GlobalForbidden, schedules the lifting after
            // sInterval.
            case 5:
                if (chatFraSdk != null) {
                    chatFraSdk.onMessageReceived(message);
                }
                if (TextUtils.equals(message.uId, myUid)) {
                    isGlobalForbidden = true;
                    DelayManager.getInstance().scheduleUnblock(message.sInterval);
                }
                return;
        }
    }

    public void onEventMainThread(InteractSuccessMsgContent interactMsgContent) {
        // A guest starts the call layout in slot 0 with the given window and stream sizes.
        if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.startInteractGuest(0, (int) interactMsgContent.getInterviewY(),
                    (int) interactMsgContent.getInterviewX(),
                    (int) interactMsgContent.getInterviewWidth(),
                    (int) interactMsgContent.getInterviewHeight(),
                    (int) interactMsgContent.getStreamWidth(),
                    (int) interactMsgContent.getStreamHeight(),
                    interactMsgContent.getUid(),
                    interactMsgContent.getNickName(),
                    interactMsgContent.getLevel(), interactMsgContent.getFaceUrl());
        }
        // The user's own success message is broadcast only while a connection callback exists, so
        // it stops after destroy.
        if (connectInterface != null && interactMsgContent.getIsMine()) {
            sendMessage(interactMsgContent, videoId);
        }
    }

    /**
     * 收到guest加入vcall的消息
     */
    public void onEventMainThread(InteractSevenSuccessMsgContent interactMsgContent) {
        // Same as the single-call case, but the slot comes from the message index.
        if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.startInteractGuest(interactMsgContent.getIndex(),
                    (int) interactMsgContent.getInterviewY(),
                    (int) interactMsgContent.getInterviewX(),
                    (int) interactMsgContent.getInterviewWidth(),
                    (int) interactMsgContent.getInterviewHeight(),
                    (int) interactMsgContent.getStreamWidth(),
                    (int) interactMsgContent.getStreamHeight(),
                    interactMsgContent.getUid(),
                    interactMsgContent.getNickName(),
                    interactMsgContent.getLevel(), interactMsgContent.getFaceUrl());
        }
        if (connectInterface != null && interactMsgContent.getIsMine()) {
            sendMessage(interactMsgContent, videoId);
        }
    }

    /**
     * 结束vcall的消息
     */
    public void onEventMainThread(InteractEndMsgContent interactEndMsgContent) {
        if (interactEndMsgContent == null) {
            return;
        }

        // The user's own end message is only broadcast. A received one ends a guest's call, and an
        // end type of 0 also reports a disconnect.
        if (interactEndMsgContent.getIsMine()) {
            InteractEndMsgContent msg = interactEndMsgContent;
            sendMessage(msg, videoId);
        } else {
            if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                chatFraSdk.endInteract();
            }

            if (connectInterface != null
                    && interactEndMsgContent.getEndMsgType() == 0) {
                connectInterface.onDisconnected();
            }
        }
    }

    public void onEventMainThread(InteractEndUserMsgContent interactEndMsgContent) {
        if (interactEndMsgContent == null) {
            return;
        }

        if (interactEndMsgContent.getIsMine()) {
            InteractEndUserMsgContent msg = interactEndMsgContent;
            sendMessage(msg, videoId);
        } else {
            // A received user-end message is forwarded as onRoomJoined with the ended user's id.
            if (connectInterface != null) {
                connectInterface.onRoomJoined(interactEndMsgContent.getEndUserId());
            }
        }
    }

    public void onEventMainThread(ReciveUnionGiftMsgEvent msg) {
        if (msg != null) {
            // Logs the size of the top-three list when present. The event is then forwarded even
            // when it is null.
            if (msg != null && msg.giftContent != null && msg.giftContent.contribution_top3 != null) {
                KewlLiveLogger.log("VCALL_SEND_GIFT_TOP_SIZE:   " + msg.giftContent.contribution_top3.size());
            }
        }
        if (chatFraSdk != null) {
            chatFraSdk.onUnionGift(msg);
        }
    }

    /**
     * 回放时按播放时间展示历史消息，返回是否还有后续消息
     */
    public final boolean showReplayMessages(long playTime, ArrayList<ChatHistoryListResult.ChatData> list,
                                            int[] range, int lastIndex, ChatMsgSegmentRecordData recordData) {
        if (list == null) {
            return false;
        }
        // getPosInArray fills range in place for the play time converted to seconds. A result of 0
        // and 0 means nothing is due.
        ChatHistoryListResult.getPosInArray(range, list, playTime / 1000L, recordData);
        if (range[0] == range[1] && range[0] == 0) {
            return false;
        }
        for (int index = range[0]; index <= range[1]; index++) {
            // Entries at or below lastIndex were already shown, so only newer ones are replayed.
            // Example: range [3,5,5] with lastIndex 3 shows entries 4 and 5.
            if (index > lastIndex) {
                // Reaching past the list end ends the replay with false.
                if (index > list.size() - 1) {
                    return false;
                }
                MessageContent content = ReplayMsgContent.toMessageContent(list.get(index));
                if (content != null) {
                    ChatFraSdk sdk = chatFraSdk;
                    if (sdk != null) {
                        if (content instanceof PraiseMsgContent) {
                            PraiseMsgContent praiseMsg = (PraiseMsgContent) content;
                            int count = praiseMsg.getCount();
                            chatFraSdk.addPraise(count, praiseMsg.getColor());
                        } else if (content instanceof JoinChatroomMsgContent) {
                            sdk.onJoinChatroom((JoinChatroomMsgContent) content, true, false);
                        } else if (content instanceof LeaveChatroomMsgContent) {
                            sdk.removeAudience(((LeaveChatroomMsgContent) content).getUid());
                        } else if (content instanceof ChatMsgContent) {
                            sdk.onMessageReceived(content);
                        } else if (content instanceof PraiseCountMsgContent) {
                            PraiseCountMsgContent praiseCountMsg = (PraiseCountMsgContent) content;
                            // The same rule as live praise counts: multiples of 10 are shown as
                            // notices, and other counts only set the heart total.
                            if (praiseCountMsg.getCount() % 10 == 0) {
                                if (chatFraSdk != null) {
                                    chatFraSdk.onMessageReceived(praiseCountMsg);
                                }
                            } else {
                                chatFraSdk.setPraiseCount(praiseCountMsg.getCount());
                            }
                        } else if (content instanceof ForbidSpeakMsgContent) {
                            sdk.onMessageReceived(content);
                        } else if (content instanceof GiftMsgContent) {
                            sdk.onMessageReceived(content);
                            GiftMsgContent giftMsg = (GiftMsgContent) content;
                            // Gifts of type 2 also play their animation during replay.
                            if (giftMsg.getType() == 2) {
                                chatFraSdk.showGiftAnimation(giftMsg);
                            }
                        }
                    }
                }
            }
        }
        // Returns true while the third range slot is not the list's last index. Example: size 10
        // and range [3,5,5] gives true.
        return range[2] != list.size() - 1;
    }

    public void onEventMainThread(FollowBoZhuNotication notication) {
        if (notication != null) {
            // A follow of the host with no name uses the host name given to initChatRoom.
            if (TextUtils.equals(notication.userId, hostUid) && TextUtils.isEmpty(notication.nickName)) {
                notication.nickName = fallbackNickName;
            }
            new StringBuilder("follow:").append(notication.isFollow);
            if (notication.isFollow) {
                if (followedMap.containsKey(notication.userId)) {
                    return;
                }
                String userId = notication.userId;
                String name = notication.nickName;
                // Only a viewer's first follow in this instance is broadcast and shown. Sub-type
                // "2" overrides "1" when both flags are set.
                if (chatFraSdk != null && !isAnchor && !hasFollowed) {
                    hasFollowed = true;
                    FollowActressMsgContent msg = new FollowActressMsgContent(nickName, headUrl,
                            AccountManager.getInstance().getUserId(), userId, name);
                    if (isFollowOther) {
                        msg.setsType("1");
                    }
                    if (isSecondaryType) {
                        msg.setsType("2");
                    }
                    msg.setIsMine(true);
                    sendMessage(msg, videoId);
                    chatFraSdk.onMessageReceived(msg);
                }
                // The user is recorded even when no message was sent, so later follows of the same
                // id stop at the map check.
                followedMap.put(notication.userId, notication.isFollow);
                return;
            }
            String userId = notication.userId;
            String name = notication.nickName;
            // Only a viewer's first unfollow in this instance is broadcast. It is not shown
            // locally.
            if (chatFraSdk != null && !isAnchor && !hasUnfollowed) {
                hasUnfollowed = true;
                UnFollowActressMsgContent msg = new UnFollowActressMsgContent(nickName, headUrl,
                        AccountManager.getInstance().getUserId(), userId, name);
                msg.setIsMine(true);
                sendMessage(msg, videoId);
            }
        }
    }

    public void onEventMainThread(FollowOtherNotication notication) {
        if (notication != null && connectInterface != null) {
            new StringBuilder("follow:").append(notication.nickName).append(notication.isFollow);
            // A follow is announced only for a user the connection callback reports as connected,
            // and only once per user id.
            if (notication.isFollow && connectInterface.isConnectedTo(notication.userId)) {
                if (followedMap.containsKey(notication.userId)) {
                    return;
                }
                followedMap.put(notication.userId, notication.isFollow);
                if (chatFraSdk != null) {
                    FollowActressMsgContent msg = new FollowActressMsgContent(nickName, headUrl,
                            AccountManager.getInstance().getUserId(), notication.userId, notication.nickName);
                    msg.setsType("1");
                    msg.setIsMine(true);
                    sendMessage(msg, videoId);
                    chatFraSdk.onMessageReceived(msg);
                }
            }
        }
    }

    public void onEventMainThread(VideoPraiseCount count) {
        new StringBuilder("PraiseCount:").append(count.praiseCount);
        // The server's heart total is applied only for a viewer in guest mode.
        if (chatFraSdk != null && !isAnchor && chatFraSdk.isGuestMode()) {
            chatFraSdk.setPraiseCount(count.praiseCount);
        }
    }

    public void onEventMainThread(ShareVideoNotification notification) {
        if (chatFraSdk != null) {
            chatFraSdk.isShared = true;
            chatFraSdk.refreshShare();
        }
    }

    public void onEventMainThread(final GiftsFallMsgContent giftsFallMsg) {
        LiveCommonReport.reportMessage(giftsFallMsg);
        logMsg("GiftsFallMsgContent", giftsFallMsg.toString());
        // The animation is delayed by 1000 ms on the fragment's handler. chatFraSdk is checked
        // again when it runs because destroy may have nulled it in the meantime.
        BaseFra fra = chatFraSdk;
        if (fra != null) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    if (chatFraSdk != null) {
                        chatFraSdk.showGiftAnimation(giftsFallMsg);
                    }
                }
            };
            fra.mainHandler.postDelayed(task, 1000L);
        }
    }

    private void sendMyJoinMessage() {
        // Called by the GlobalForbidden, own-join and ContributeInfoResult handlers. Only the call
        // made when all conditions hold, whichever comes last, gets through, and only once.
        if (!isAnchor && myJoinMsg != null && isJoinedChatroom
                && !isBlocked && hasContributeInfo) {
            if (joinMsgSent.compareAndSet(false, true)) {
                // A new account first gets a local tips message.
                if (AccountManager.getInstance().getCurrentAccount().isNewUserFlag()) {
                    NewUserJoinMsgContent newUserJoinMessage = new NewUserJoinMsgContent(
                            ApplicationDelegate.getContext().getApplicationContext()
                                    .getString(R.string.new_user_into_tips));
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(newUserJoinMessage);
                    }
                }
                JoinChatroomMsgContent joinMsg = myJoinMsg;
                // The stored join message is filled in with contribution and effects. A missing
                // effect is sent as 0, with no source URL.
                joinMsg.setContribute(contribution);
                joinMsg.setContributeV2(contribution);
                joinMsg.setIsMine(true);
                joinMsg.setJoinEffectOld(joinEffect == null ? 0 : joinEffect.effectOld);
                joinMsg.setJoinEffect(joinEffect == null ? 0 : joinEffect.effectValue);
                if (joinEffect != null && !TextUtils.isEmpty(joinEffect.getUrl(0))) {
                    joinMsg.setJoinEffectSrc(joinEffect.getUrl(0));
                }
                joinMsg.setJoinEffectSrcList(joinEffect == null ? null : joinEffect.urls);
                joinMsg.setHeadEffect(headEffect == null ? 0 : headEffect.effectOld);
                if (headEffect != null && !TextUtils.isEmpty(headEffect.getUrl(0))) {
                    joinMsg.setHeadEffectSrc(headEffect.getUrl(0));
                }
                joinMsg.setInVisible(hideEffect);
                joinMsg.setIsNewUser(AccountManager.getInstance().getCurrentAccount().isNewUser);

                if (chatFraSdk != null) {
                    // The join is shown in this user's own list. This method itself sends nothing
                    // over IM.
                    chatFraSdk.onJoinChatroom(joinMsg, true, false);
                }
                KewlLiveLogger.log(
                        "IMStateMachine:sendMyJoinMsgReal uid: "
                                + AccountManager.getInstance().getUserId()
                                + " vid: "
                                + videoId
                                + " str: "
                                + myJoinMsg.toString());

            }
        }
    }

    /** A user's entry told to the room over IM: a built-in type, which IM posts here rather than to the room client. */
    public void onEventMainThread(JoinChatroomMsgContent msg) {
        // Marks the message as mine when the uid matches, so the user's own entry takes the
        // own-join branch below.
        msg.setIsMine(TextUtils.equals(msg.getUid(), myUid));
        onEventMainThread(new JoinChatroomEvent(videoId, msg));
    }

    public void onEventMainThread(final JoinChatroomEvent event) {
        try {
            // Elapsed milliseconds since the last join attempt. It is reported below as alltime.
            long timeInterval = System.currentTimeMillis() - joinStartTime;
            JoinChatroomMsgContent msg;
            if (event.isTypeZero()) {
                msg = (JoinChatroomMsgContent) (event.message);
                // A message without a name is dropped before any state change or report.
                if (msg == null || msg.getName() == null) {
                    return;
                }
                if (msg.getIsMine()) {
                    LogHelper.d("onEventMainThread ",
                            "Chatroomactivity::onEventMainThread::JoinChatroomEvent isJoinedChatroom = " + isJoinedChatroom
                                    + " msg.getIsMine() = " + (msg == null ? " " : msg.getIsMine())
                                    + "  isBozhu = " + isAnchor);

                    // A repeat of the user's own join is ignored once joined, so the mic, counters
                    // and requests are set up only once.
                    if (isJoinedChatroom && msg.getIsMine()) {
                        return;
                    }
                    connectInterface.setMicEnabled(true);
                    isJoinedChatroom = true;
                    myJoinMsg = (JoinChatroomMsgContent) (event.message);

                    KewlLiveLogger.log(
                            "IMStateMachine:JoinChatroomEvent uid: "
                                    + AccountManager.getInstance().getUserId()
                                    + " vid: "
                                    + videoId
                                    + " isBlocked: "
                                    + isBlocked
                                    + " hasGetContributeInfo: "
                                    + hasContributeInfo
                                    + " isJoinedChatroom: "
                                    + isJoinedChatroom);

                    // Only a viewer counts itself, tries the join message, and requests the
                    // audience list and the coin info.
                    if (!isAnchor) {
                        ++guestCount;
                        sendMyJoinMessage();
                        // In the room: who else is there, and the host's coins.
                        requestIconList();
                        requestRoomInfo(hostUid, videoId, true);
                    }
                } else {
                    if (chatFraSdk != null) {
                        // Above 300 viewers, other users' joins are passed with false instead of
                        // true as the second argument.
                        if (chatFraSdk.getViewCount() > 300) {
                            chatFraSdk.onJoinChatroom(msg, false, false);
                        } else {
                            chatFraSdk.onJoinChatroom(msg, true, false);
                        }
                    }

                    ++guestCount;
                    if (isAnchor) {
                        // The host gets a notice each time the count reaches the step, and the
                        // step then doubles: 50, 100, 200 and so on. If the count skips past a
                        // step, the step doubles without a notice. Example: a reset to 130 with
                        // step 100 makes the next join move the step to 200 silently.
                        if (guestCount == guestCountStep) {
                            GuestCountMsgContent guestCountMsg =
                                    new GuestCountMsgContent(nickName, headUrl, myUid, guestCountStep);
                            guestCountMsg.setIsMine(true);
                            sendMessage(guestCountMsg, videoId);
                            guestCountStep *= 2;
                            if (chatFraSdk != null) {
                                chatFraSdk.onMessageReceived(guestCountMsg);
                            }
                        } else if (guestCount > guestCountStep) {
                            guestCountStep *= 2;
                        }
                    }
                }
                joinState = STATE_CONNECTED;
            } else {
                connectInterface.setMicEnabled(false);
                // After the fifth failure the method returns before reporting, so only the first
                // four failures are traced. The state still becomes failed, so joinChatroom can
                // retry.
                ++joinFailCount;
                joinState = STATE_FAILED;
                if (joinFailCount > 4) {
                    return;
                }
            }
            BaseTracer tracer = DualTracerImpl.create("kewl_120002").putString("kid", "3");
            // The trace records code 1 for success and 2 for failure, together with the user, the
            // room and the elapsed time.
            tracer.put("code", event.isTypeZero() ? 1 : 2);
            BaseTracer userTracer = tracer.putString("userid2", myUid).putString("liveid2", videoId);
            userTracer.put("nettype", 0);
            userTracer.putLong("alltime", timeInterval).report(10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(LeaveChatroomEvent event) {
        CRLog.init();
        if (event.isTypeZero()) {
            LeaveChatroomMsgContent msg = (LeaveChatroomMsgContent) (event.message);
            if (msg != null && msg.getUid() != null && chatFraSdk != null) {
                chatFraSdk.removeAudience(msg.getUid());
            }
        }
    }

    public void onEventMainThread(ChatHistoryListResult result) {
        CRLog.init();
        if (result.isSuccess()) {
            // A failed parse keeps any earlier history, but the next segment is still requested
            // below.
            this.chatHistory = result.arrayList;
        }

        ChatMsgSegmentManager manager = ChatMsgSegmentManager.getInstance();
        String id = videoId;
        ArrayList<ChatHistorySegmentResult.ChatHistorySegment> segments =
                ChatMsgSegmentManager.getInstance().pendingSegments;
        // Each history result takes the next pending segment and starts its download, so segments
        // load one after another.
        if (segments != null && segments.size() > 0) {
            ChatHistorySegmentResult.ChatHistorySegment latestSegment = segments.get(0);
            segments.remove(0);
            manager.downloadSegment(latestSegment, id);
        }
    }

    public void onEventMainThread(LiveVideoStopEvent event) {
        CRLog.init();

        if (connectInterface != null && event.message != null) {
            LiveVideoStopMsgContent msg = (LiveVideoStopMsgContent) (event.message);
            // A stop type of 1 is reported as error code 7, and any other type as 8.
            connectInterface.onConnectError(0, "" + msg.getStopType(),
                    msg.getStopType() == 1 ? 7 : 8);
        }
    }

    public void onEventMainThread(GroupAudioOperMsgContent msg) {
        AudioLiveVcallControl.logDebug("onEventMainThreadL  :  ".concat(String.valueOf(msg)), false);
        if (connectInterface != null) {
            connectInterface.onGroupAudioOper(msg);
        }
    }

    public void onEventMainThread(ContributeInfoResult result) {
        CRLog.init();

        KewlLiveLogger.log(
                "IMStateMachine:ContributeInfoResult uid: "
                        + AccountManager.getInstance().getUserId()
                        + " vid: "
                        + videoId
                        + " result.isSuccess: "
                        + result.isSuccess()
                        + " isBlocked: "
                        + isBlocked
                        + " isJoinedChatroom: "
                        + isJoinedChatroom
                        + " bagPrivilege: "
                        + (result.isSuccess() ? result.data.other : "err"));

        // A failed result changes nothing, so the join message stays held back.
        if (result.isSuccess()) {
            ContributeInfoResult.Data data = result.data;
            contribution = data.contribute;
            totalContribution = data.contribute;

            rewardRight = data.rewardPrivilege;
            fanLevel = data.fanLevel;
            guardType = data.guardType;
            joinEffect = data.joinEffectBean;
            headEffect = data.headborderEffectBean;

            hideEffect = data.hideEffect;

            // The danmaku effect of type "1" is set from the result, or 0 when the result has
            // none.
            EffectListManager.getInstance().setEffectByType("1",
                    data.danmakuEffectBean == null ? 0 : data.danmakuEffectBean.effectValue, 1);

            hasContributeInfo = true;

            // Contribution info is one of the conditions for the join message, so either finish it
            // or start the join now.
            if (isJoinedChatroom) {
                sendMyJoinMessage();
            } else {
                joinChatroom();
            }
            if (chatFraSdk != null) {
                chatFraSdk.setLiveBackground(data.liveTopBg, data.liveBottomBg);
                chatFraSdk.setKeyCount(data.keyCount);
            }
        }
    }

    /**
     * 点赞回调
     */
    public void onEventMainThread(PraiseCountMsgContent msg) {
        CRLog.init();
        // A count divisible by 10 is shown as a notice. Example: 1000 becomes a notice, while 1234
        // from the host or from this user only sets the heart total.
        if (msg.getCount() % 10 == 0) {
            if (chatFraSdk != null) {
                chatFraSdk.onMessageReceived(msg);
            }
        } else {
            if (TextUtils.equals(msg.getId(), hostUid) || TextUtils.equals(msg.getId(), myUid)) {
                //更新点赞数量
                if (chatFraSdk != null) {
                    chatFraSdk.setPraiseCount(msg.getCount());
                }
            }
        }
    }

    /**
     * 在线观众数
     */
    public void onEventMainThread(GuestCountMsgContent guestCountMsg) {
        CRLog.init();
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(guestCountMsg);
        }
    }

    /**
     * 粉丝关注明星
     */
    public void onEventMainThread(FollowActressMsgContent msg) {
        CRLog.init();
        if (chatFraSdk == null || connectInterface == null) {
            return;
        }
        // A follow notice is shown when its target is the host or a user the connection callback
        // reports as connected.
        if (msg.getFuid().equals(hostUid) || connectInterface.isConnectedTo(msg.getFuid())) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    public void onEventMainThread(FollowActressServerMsgContent msg) {
        CRLog.init();
        if (chatFraSdk == null || connectInterface == null) {
            return;
        }
        if (msg.getFuid().equals(hostUid) || connectInterface.isConnectedTo(msg.getFuid())) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    /**
     * 禁言消息
     */
    public void onEventMainThread(final ForbidSpeakMsgContent msg) {
        CRLog.init();
        if (chatFraSdk == null) {
            return;
        }
        if (msg.getIsMine()) {
            // 我发出的禁言或者取消禁言消息，发给Server
            if (isAnchor) {
                sendMessage(msg, videoId);
                if (msg.getForbid() == 1) {
                    if (chatFraSdk != null) {
                        chatFraSdk.onMessageReceived(msg);
                    }

                    // 这里加入到黑名单
                    BlacklistManager.getInstance();
                    BlacklistManager.addToBlacklist(msg.getUid(), new IMStateMachineBlacklistAddCallback(this));
                } else {
                    // 这里从黑名单移除
                    BlacklistManager.getInstance();
                    BlacklistManager.removeFromBlacklist(msg.getUid(), new IMStateMachineBlacklistRemoveCallback(this));
                }
            }
            // The target is removed from the audience for any of the user's own forbid messages,
            // whether they come from the host or not.
            chatFraSdk.removeAudience(msg.getUid());
        } else {
            // 别人广播发出的禁言的消息，更新自己的禁言和黑名单
            if (msg.getForbid() == 1) {
                chatFraSdk.onMessageReceived(msg);
                chatFraSdk.removeAudience(msg.getUid());
                // 被用户加入黑名单终止房间连接
                if (msg.getUid() != null && msg.getUid().equals(myUid)) {
                    isBlocked = true;

                    chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
                    if (connectInterface != null) {
                        connectInterface.onConnectError(4, "", 9);
                    }
                }
            } else {
                // 被取消禁言了
                if (msg.getUid() != null && msg.getUid().equals(myUid) && msg.getForbid() == 0) {
                    isBlocked = false;

                    chatFraSdk.updateForbidState(isBlocked, isForbidByAdmin, isAdmin);
                }
            }
        }
    }

    public void onEventMainThread(ActressAskFollowerMsgContent msg) {
        CRLog.init();
        // The counter rises on every message, so only the first one can reach the display. It
        // still needs a logged-in account and a fragment.
        ++actressAskCount;
        if (actressAskCount > 1) {
            return;
        }

        if (AccountManager.getInstance().isLoggedIn() && chatFraSdk != null) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    public void onEventMainThread(RechargeEvent event) {
        if (chatFraSdk != null) {
            // A recharge event opens the recharge flow with source 103 and no extra argument.
            chatFraSdk.handleRecharge(103, (String) null);
        }
    }

    public void onEventMainThread(String content) {
        // Raw text is wrapped as a comment not marked bad, and goes through the PlainText path.
        onEventMainThread(new PlainText(content, false));
    }

    public void onEventMainThread(PlainText contentPair) {
        if (contentPair == null) {
            return;
        }
        String content = contentPair.text;
        boolean isValid = contentPair.isBadComment;
        // Text needs a live IM connection and a joined room. It is then shown locally before being
        // sent.
        boolean available = IMManager.instance().isConnected();
        if (!available) {
            // The connection state at the time of the failure is stored on the controller, so the
            // next report carries it.
            if (sendMsgController != null) {
                int headCount = 0;
                if (chatFraSdk != null) {
                    headCount = chatFraSdk.getViewCount();
                }
                // 记录发送失败时的连接状态，3秒内的重复失败只计数
                SendMsgController controller = sendMsgController;
                controller.imConnected = IMManager.instance().isAuthorized();
                controller.imJoined = IMStats.getInstance().isJoined(IMStats.IMType.CMIM, controller.vid);
                controller.rcConnected = RongIMClient.getInstance().getCurrentConnectionStatus()
                        == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
                controller.rcJoined = IMStats.getInstance().isJoined(IMStats.IMType.Rongyun,
                        controller.vid);
                controller.headCount = headCount;
                controller.netConnected = com.cm.common.util.NetworkUtil.isNetworkConnected(UIUtils.getContext());
                long currentTimeMillis = System.currentTimeMillis();
                // A failure counts as a repeat when it is within 3000 ms of the last failure and
                // its text differs from the last reported one. For example, three different texts
                // 1 s apart give one report and then two increments. An identical text, or a gap
                // over 3 s, reports again and replaces errorMessage.
                boolean expired = !(controller.sendTime != 0L
                        && currentTimeMillis - controller.sendTime <= 3000L);
                boolean sameContent = !TextUtils.isEmpty(controller.errorMessage)
                        && controller.errorMessage.equals(content);
                if (!expired && !sameContent) {
                    controller.retryCount++;
                } else {
                    controller.errorMessage = content;
                    controller.reportSendFailure();
                }
                controller.sendTime = currentTimeMillis;
            }
            // The text is dropped and the user is asked to try later.
            CustomToast.showText(context, context.getString(R.string.try_later), 1000);
            KewlLiveLogger.log(
                    "IMStateMachine:sendMsg PlainText uid: "
                            + AccountManager.getInstance().getUserId()
                            + " vid: "
                            + videoId
                            + " content: "
                            + content
                            + " chatroom not connect");
            return;
        }

        // While not joined, the text is dropped and a join is started.
        if (!isJoinedChatroom) {
            CustomToast.showText(context, context.getString(R.string.try_later_chatroom), 1000);
            joinChatroom();
            KewlLiveLogger.log(
                    "IMStateMachine:sendMsg PlainText uid: "
                            + AccountManager.getInstance().getUserId()
                            + " vid: "
                            + videoId
                            + " content: "
                            + content
                            + " not joined chatroom");
            return;
        }
        ChatMsgContent msgInstance = new ChatMsgContent(nickName, headUrl, content, myUid);
        msgInstance.setPrerogative(AccountManager.getInstance().getCurrentAccount().prerogative);
        msgInstance.setRewardRight(rewardRight);
        msgInstance.setFanLevel(fanLevel);
        msgInstance.setGuardType(guardType);
        msgInstance.setFamilyBadgeUrl(
                (AccountManager.getInstance().getCurrentAccount().primeFamilyLevel >= 2)
                        ? AccountManager.getInstance().getCurrentAccount().primeFamilyIcon : "");
        msgInstance.setIsNewUser(AccountManager.getInstance().getCurrentAccount().isNewUser);
        msgInstance.setUserId(AccountManager.getInstance().getUserId());
        msgInstance.setIsMine(true);
        // The local echo comes before sendMessage, so the user sees the line even if sendMessage
        // then refuses it.
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(msgInstance);
        }
        // A comment marked bad is only shown locally, with a warning toast. Otherwise it is sent
        // as a plain text message unless the fragment has sending disabled.
        if (isValid) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.bad_comment_liveroom, 0);
        } else {
            if (chatFraSdk == null || !chatFraSdk.isSendDisabled()) {
                sendMessage(msgInstance.createTxtMsgFromChatMsg(), videoId);
            }
        }
    }

    public void onEventMainThread(StarJoinChatroomBean starJoinChatroomBean) {
        if (starJoinChatroomBean == null) {
            return;
        }
        if (isAnchor) {
            if (starJoinChatroomBean.getIsMine()) {
                return;
            }
        }
    }

    public void onEventMainThread(GiftWorldMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onGiftWorld(msg);
        }
    }


    public void onEventMainThread(UnFollowActressMsgContent msg) {
        if (msg.getIsMine()) {
            sendMessage(msg, videoId);
        }
    }

    public void onEventMainThread(BulletinMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onBulletin(msg);
        }
    }

    public void onEventMainThread(BulletinShopMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onBulletinShop(msg);
        }
    }

    public void onEventMainThread(ResetCounterNotification msg) {
        if (msg != null) {
            int count = msg.count;
            int type = msg.type;
            // Counts of 0 or less are ignored. Type 1 replaces likeTotal, and type 2 only raises
            // guestCount. Example: guestCount 40 with a count of 30 stays 40.
            if (count > 0) {
                if (type == 1) {
                    likeTotal = count;
                } else if (type == 2) {
                    guestCount = Math.max(guestCount, count);
                }
            }
        }
    }

    public void onEventMainThread(SystemMsgContent msg) {
        if (msg != null) {
            String uid = msg.getUserId();
            String content = msg.getMessage();
            // A system message with a user id is shown only to that user. One without a user id is
            // shown to everyone.
            if (!TextUtils.isEmpty(uid) && !myUid.equals(uid)) {
                return;
            }

            if (chatFraSdk != null) {
                chatFraSdk.onSystemMsg(msg);
            }

        }
    }

    /**
     * 系统消息
     */
    public void onEventMainThread(PopSystemMsgContent msgContent) {
        LiveCommonReport.reportMessage(msgContent);
        // Only pop messages for this room are shown. Type 1 is for the host, 2 for guests, 3 for
        // everyone and 4 for the named user.
        if (msgContent != null
                && videoId.equals(msgContent.getVid())) {
            if (chatFraSdk == null) {
                return;
            }
            int type = msgContent.getType();
            if (type == 1 && chatFraSdk.isHostMode()) {
                chatFraSdk.showPopMessage(msgContent.getMsg());
            } else if (type == 2 && chatFraSdk.isGuestMode()) {
                chatFraSdk.showPopMessage(msgContent.getMsg());
            } else if (type == 3) {
                chatFraSdk.showPopMessage(msgContent.getMsg());
            } else if (type == 4 && myUid.equals(msgContent.getUid())) {
                chatFraSdk.showPopMessage(msgContent.getMsg());
            }
        }
    }

    public void onEventMainThread(PlateWinGiftMsgContent msg) {
        if (msg != null && chatFraSdk != null) {
            chatFraSdk.onPlateWinGift(msg);
        }
    }

    public void onEventMainThread(DanmakuMsgContent danmakuMsg) {
        if (danmakuMsg == null) {
            return;
        }
        // The user's own danmaku is broadcast only when it is not flagged as bad. It is still
        // shown locally either way.
        if (danmakuMsg.getIsMine() && !danmakuMsg.isBadContent()) {
            sendMessage(danmakuMsg, videoId);
        }
        String senderUid = danmakuMsg.getUserId();

        if (chatFraSdk == null) {
            return;
        }

        String content = danmakuMsg.getMessage();
        // Type 2 appears in chat as a system line. Other types appear as a chat line carrying the
        // sender's common data.
        if (danmakuMsg.getType() == 2) {
            chatFraSdk.onMessageReceived(new SystemMsgContent(content));
        } else {
            ChatMsgContent msg =
                    new ChatMsgContent(danmakuMsg.getUserNickname(), danmakuMsg.getUserLogoUrl(),
                            content, danmakuMsg.getUserId());
            msg.setCommonData(danmakuMsg.getCommonData());
            chatFraSdk.onMessageReceived(msg);
        }
        chatFraSdk.onDanmaku(danmakuMsg);
    }

    public void onEventMainThread(InteractHostTagContent msg) {
        if (msg != null && msg.getIsMine()) {
            ChatFilterManager manager = ChatFilterManager.getInstance();
            String vid = videoId;
            // A host-tag message is sent only while the filter sets no restriction state (0 or
            // below) on this room.
            if (msg != null && !TextUtils.isEmpty(vid) && manager.getChatroomState(vid) <= 0) {
                sendMessage(msg, videoId);
            }
        }
    }

    public void onEventMainThread(LevelUpMsgContent msg) {
        if (msg == null) {
            return;
        }
        boolean isMine = msg.getIsMine();
        // The user's own level-up is broadcast. Every level-up updates that user's shown level.
        if (isMine) {
            sendMessage(msg, videoId);
        }
        if (chatFraSdk != null) {
            chatFraSdk.onLevelUp(msg);
            chatFraSdk.updateUserLevel(msg.getUid(), msg.getLevel());
        }
    }

    public void onEventMainThread(MaskGameRewardMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onMaskGameReward(msg);
        }
    }

    public void onEventMainThread(BonusMsgContent mBonusMsg) {
        if (mBonusMsg == null) {
            return;
        }
        if (chatFraSdk != null) {

            chatFraSdk.onBonus(mBonusMsg);
            // The bonus always reaches the bonus UI, and is added to the chat list only when the
            // message asks for it.
            if (mBonusMsg.isNeedAddMessage()) {
                chatFraSdk.onMessageReceived(mBonusMsg);
            }
        }
    }

    public void onEventMainThread(BonusReceiveTaskDialog.CoinChestEvent event) {
        if (chatFraSdk != null) {
            // If the bonus dialog is not showing, the bonus state is set to 3 before the coin
            // chest opens.
            if (!chatFraSdk.isBonusDialogShown() && chatFraSdk.getBonusState() != null) {
                chatFraSdk.getBonusState().state = 3;
            }
            chatFraSdk.showCoinChest();
        }
    }

    public void onEventMainThread(InteractMsgContent msg) {
        if (msg == null) {
            return;
        }
        boolean isMine = msg.getIsMine();
        if (isMine) {
            sendMessage(msg, videoId);
        } else {
            String hostId = msg.getHostUserId();
            String visitorId = msg.getGuestUserId();
            // As a guest, an invite names this user as guest and this room's host as host. The
            // invite is shown with slot 0 and solution 1.
            if (!TextUtils.isEmpty(visitorId)
                    && visitorId.equals(myUid)
                    && !TextUtils.isEmpty(hostId)
                    && hostId.equals(hostUid)) {
                if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                    chatFraSdk.showInteractInvite(msg.isHostCancelled(), false, 0, 1,
                            msg.getRoomId(), msg.getRoomType(),
                            hostId, msg.getHostNickName(), msg.getHostHeadURL(),
                            (int) msg.getCommonData().mUserLevel);
                }
            } else if (!TextUtils.isEmpty(visitorId) && hostId.equals(myUid)) {
                if (!TextUtils.isEmpty(hostId) && hostId.equals(hostUid)) {
                    if (chatFraSdk != null && chatFraSdk.isHostMode()) {
                        chatFraSdk.getHostVCallHint()
                                .handleAudienceDisaccept(msg.isGuestAgreed(), msg.isGuestRefused());
                    }
                }
            }
        }
    }

    public void onEventMainThread(Interact2MsgContent msg) {
        if (msg == null) {
            return;
        }
        boolean isMine = msg.getIsMine();
        if (isMine) {
            sendMessage(msg, videoId);
        } else {
            String hostId = msg.getHostUserId();
            String visitorId = msg.getGuestUserId();
            if (!TextUtils.isEmpty(visitorId)
                    && visitorId.equals(myUid)
                    && !TextUtils.isEmpty(hostId)
                    && hostId.equals(hostUid)) {
                // The previewing flag is true only for the string "1". This version passes the
                // solution id from the message.
                boolean previewingFlag = TextUtils.equals(msg.getisPreviewing(), "1");
                if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                    chatFraSdk.setPreviewing(previewingFlag);
                    chatFraSdk.showInteractInvite(msg.isHostCancelled(), false, 0, msg.getSolutionId(),
                            msg.getRoomId(), msg.getRoomType(), hostId,
                            msg.getHostNickName(), msg.getHostHeadURL(),
                            (int) msg.getCommonData().mUserLevel);
                }
            } else if (!TextUtils.isEmpty(visitorId) && hostId.equals(myUid)) {
                if (!TextUtils.isEmpty(hostId) && hostId.equals(hostUid)) {
                    if (chatFraSdk != null && chatFraSdk.isHostMode()) {
                        chatFraSdk.onInteract2(msg);
                    }
                }
            }
        }
    }

    public void onEventMainThread(InteractSevenEndContent content) {
        if (content == null) {
            return;
        }

        // The same rules as InteractEndMsgContent, for the multi-guest call.
        if (content.getIsMine()) {
            InteractSevenEndContent msg = content;
            sendMessage(msg, videoId);
        } else {
            if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                chatFraSdk.endInteract();
            }

            if (connectInterface != null
                    && content.getEndMsgType() == 0) {
                connectInterface.onDisconnected();
            }
        }
    }

    public void onEventMainThread(InteractSevenEndUserMsgContent content) {
        if (content == null) {
            return;
        }
        if (content.getIsMine()) {
            InteractSevenEndUserMsgContent msg = content;
            sendMessage(msg, videoId);
        } else {
            if (connectInterface != null) {
                connectInterface.onRoomJoined(content.getEndUserId());
            }
        }
    }

    public void onEventMainThread(PKGameSendPunishGift msg) {
        if (msg == null) {
            return;
        }
        LiveCommonReport.reportMessage(msg);
        if (chatFraSdk != null) {
            chatFraSdk.onPkGamePunishGift(msg);
        }
    }

    public void onEventMainThread(PKGameEndMsgContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameEndMsgContent      " + msg.toString());
        new StringBuilder("PKGameEndMsgContent      ").append(msg.toString());

        LiveCommonReport.reportMessage(msg);

        if (chatFraSdk != null) {
            chatFraSdk.onPkGameEnd(msg);
        }

    }

    public void onEventMainThread(PKGameMatchResultContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameMatchResultContent      " + msg.toString());

        new StringBuilder("PKGameMatchResultContent      ").append(msg.toString());
        // Match results and invites are handled only when addressed to the current user. The ids
        // are compared without regard to case.
        if (msg != null && msg.getToUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameMatchResult(msg);
            }
        }
    }

    public void onEventMainThread(PKGameRankChangeMsgContent msg) {
        if (msg == null) {
            return;
        }
        if (msg != null) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameRankChange(msg);
            }
        }
    }

    public void onEventMainThread(PKGameInviteContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameInviteContent   " + msg.toString());
        new StringBuilder("PKGameInviteContent      ").append(msg.toString());

        if (msg != null && msg.getToUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameInvite(msg);
            }
        }
    }

    public void onEventMainThread(PKGameTopListChangeMsgContent msg) {
        if (msg == null) {
            return;
        }
        LiveCommonReport.reportMessage(msg);

        if (msg != null) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameTopListChange(msg);
            }
        }
    }

    public void onEventMainThread(PKGameSuccessMsgContent msg) {
        if (msg == null) {
            return;
        }
        new StringBuilder("PKGameSuccessMsgContent      ").append(msg.toString());
        KewlLiveLogger.log("PKHostControl:PKGameSuccessMsgContent   " + msg.toString());

        if (chatFraSdk != null) {
            chatFraSdk.onPkGameSuccess(msg);
        }
    }

    public void onEventMainThread(PKGameSurpriseContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameSurpriseContent      " + msg.toString());

        new StringBuilder("PKGameSurpriseContent      ").append(msg.toString());
        if (msg != null) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameSurprise(msg);
            }
        }
    }

    public void onEventMainThread(PKGameWinRewardContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameWinRewardContent      " + msg.toString());

        new StringBuilder("PKGameWinRewardContent      ").append(msg.toString());
        if (msg != null) {
            LiveCommonReport.reportMessage(msg);
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameWinReward(msg);
            }
        }
    }

    public void onEventMainThread(PKGameHostRankContent msg) {
        if (msg == null) {
            return;
        }
        KewlLiveLogger.log("PKHostControl:PKGameHostRankContent      " + msg.toString());

        new StringBuilder("PKGameHostRankContent      ").append(msg.toString());
        if (msg != null) {
            if (chatFraSdk != null) {
                chatFraSdk.onPkGameHostRank(msg);
            }
        }
    }

    public void onEventMainThread(InteractSevenApplyMsgContent interactMsgContent) {
        if (interactMsgContent == null) {
            return;
        }

        new StringBuilder("InteractSevenApplyMsgContent P     ").append(interactMsgContent.getIndex());
        if (interactMsgContent.getIsMine()) {
            InteractSevenApplyMsgContent msg = interactMsgContent;
            sendMessage(msg, videoId);
        } else {
            String hostId = interactMsgContent.getHostUserId();
            String visitorId = interactMsgContent.getGuestUserId();
            // The invite is shown only to the named guest and only from this room's host, with the
            // slot index from the message.
            if (!TextUtils.isEmpty(visitorId)
                    && visitorId.equals(myUid)
                    && !TextUtils.isEmpty(hostId)
                    && hostId.equals(hostUid)) {
                boolean previewingFlag = TextUtils.equals(interactMsgContent.getisPreviewing(), "1");
                if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                    chatFraSdk.setPreviewing(previewingFlag);
                    chatFraSdk.showInteractInvite(interactMsgContent.isHostCancelled(), false,
                            interactMsgContent.getIndex(),
                            interactMsgContent.getSolutionId(),
                            interactMsgContent.getRoomId(), interactMsgContent.getRoomType(), hostId,
                            interactMsgContent.getHostNickName(), interactMsgContent.getHostHeadURL(),
                            (int) interactMsgContent.getCommonData().mUserLevel);
                }
            }
        }
    }

    public void onEventMainThread(InteractSwitchVcallMsgContent msg) {
        if (msg == null) {
            return;
        }
        new StringBuilder("InteractSwitchVcallMsgContent       vtype: ").append(msg.getVtype());

        if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.onInteractSwitchVcall(msg);
        }
    }

    public void onEventMainThread(InteractPreviewMsgContent interactMsgContent) {
        if (interactMsgContent == null) {
            return;
        }

        if (interactMsgContent.getIsMine()) {
            InteractPreviewMsgContent msg = interactMsgContent;
            sendMessage(msg, videoId);
        } else {
            String uid = interactMsgContent.getUid();
            boolean flag = interactMsgContent.getIsAgree();

            // A preview reply is handled only when it names this user.
            if (TextUtils.equals(myUid, uid)) {
                if (chatFraSdk != null) {
                    chatFraSdk.onInteractPreview(interactMsgContent);
                }
            }
        }
    }

    public void onEventMainThread(InteractEntryMsgContent interactMsgContent) {
        if (interactMsgContent == null) {
            return;
        }

        if (interactMsgContent.getIsMine()) {
            // The user's own entry carries the running total contribution.
            interactMsgContent.setContribution(totalContribution);
            sendMessage(interactMsgContent, videoId);
        } else {
            if (chatFraSdk != null && chatFraSdk.isHostMode()) {
                HostVCallHintManage vcallHintManager = chatFraSdk.getHostVCallHint();
                // The host counts entries only when preview is enabled and a dialog callback
                // exists. A group-live apply message turns preview on.
                if (vcallHintManager.isPreviewEnabled && vcallHintManager.dialogCallback != null) {
                    new StringBuilder("AccrptMsg: ").append(interactMsgContent.getNickName())
                            .append(" id: ").append(interactMsgContent.getUid()).append(" head: ")
                            .append(interactMsgContent.getFaceUrl());
                    VCallUser vuser = new VCallUser(interactMsgContent);

                    // Outside large mode, type 0 adds the user and type 1 removes them. The count
                    // changes only when the dialog accepts the change, and it is held at 0 or
                    // above. Example: a removal at 0 gives -1, which is reset to 0.
                    if (!vcallHintManager.isLargeMode && interactMsgContent.getMsgType() == 0) {
                        if (vcallHintManager.dialogCallback.addUser(vuser)) {
                            ++vcallHintManager.audienceCount;
                        }
                        if (vcallHintManager.audienceCount < 0) {
                            vcallHintManager.audienceCount = 0;
                        }
                    } else if (!vcallHintManager.isLargeMode
                            && interactMsgContent.getMsgType() == 1) {
                        if (vcallHintManager.dialogCallback.removeUser(vuser)) {
                            --vcallHintManager.audienceCount;
                        }
                        if (vcallHintManager.audienceCount < 0) {
                            vcallHintManager.audienceCount = 0;
                        }
                    }
                    if (!vcallHintManager.isLargeMode && vcallHintManager.callback != null) {
                        vcallHintManager.callback.onAudienceCount(vcallHintManager.audienceCount);
                    }
                }
            }
        }
    }

    public void onEventMainThread(InteractSwitchMsgContent msg) {
        if (msg == null) {
            return;
        }

        if (msg.getIsMine()) {
            InteractSwitchMsgContent msg2 = msg;
            sendMessage(msg2, videoId);
        } else {
            if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                // A guest's interact solution becomes 1 when the switch is on and 0 when it is
                // off.
                chatFraSdk.setInteractSolution(msg.isSwitchOn() ? 1 : 0);
            }
        }

    }

    public void onEventMainThread(TempletRewardMsgContent temRFMsg) {
        if (temRFMsg != null) {
            if (chatFraSdk != null) {
                chatFraSdk.onTempletReward(temRFMsg);
            }
        }
    }

    public void onEventMainThread(InteractSwitch2MsgContent msg2) {
        if (msg2 == null) {
            return;
        }

        if (msg2.getIsMine()) {
            InteractSwitch2MsgContent msg3 = msg2;
            sendMessage(msg3, videoId);
        } else {
            if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                chatFraSdk.setInteractSolution(msg2.solutionId());
            }
        }
    }

    public void onEventMainThread(AudioSwitch as) {
        if (chatFraSdk != null) {
            Fragment fragment = chatFraSdk.getParentFragment();
            // Sound is switched only when the fragment sits inside a CMVideoPlayerFragment.
            // Otherwise the event does nothing.
            if (fragment != null && fragment instanceof CMVideoPlayerFragment) {
                if (as == AudioSwitch.Open) {
                    // 打开声音
                    ((CMVideoPlayerFragment) fragment).setAudioOn(true);
                } else if (as == AudioSwitch.Close) {
                    ((CMVideoPlayerFragment) fragment).setAudioOn(false);
                }
            }
        }
    }

    public void onEventMainThread(TopFansRankMsgContent msg2) {
        if (msg2 == null) {
            return;
        }
        if (chatFraSdk != null) {
            chatFraSdk.onTopFansRank(msg2);
        }
    }

    public void onEventMainThread(BonusTaskMsgContent msg2) {
        if (msg2 == null) {
            return;
        }

        if (chatFraSdk != null) {
            chatFraSdk.onBonusTask(msg2);
        }
    }

    public void onEventMainThread(Commodity commodity) {
        if (commodity == null) return;
        // Buying a commodity sets reward flag position 4, which later outgoing messages then
        // carry.
        rewardRight = AccountInfo.setFlagChar(rewardRight, 4);
        if (chatFraSdk != null) {
            chatFraSdk.onCommodity(commodity);
        }
    }

    public void onEventMainThread(GroupLiveApplyCancelMsgContent msg) {
        if (msg == null) {
            return;
        }
        new StringBuilder("GroupLiveApplyCancelMsgContent :: onEventMainThread() GroupLiveApplyCancelMsgContent: ").append(msg.getGroupLiveApplyOrCancelData().uname);
        // The user's own apply or cancel is only broadcast. A received one also goes to the
        // fragment.
        if (msg.getIsMine()) {
            sendMessage(msg, videoId);
            return;
        } else {
            if (chatFraSdk != null) {
                chatFraSdk.onGroupLiveApplyCancel(msg);
            }
        }
        if (msg != null && msg.getGroupLiveApplyOrCancelData() != null) {
            // A host receiving it turns on isPreviewEnabled, which the InteractEntryMsgContent
            // handler needs before it counts entries.
            if (chatFraSdk != null && chatFraSdk.isHostMode()) {
                HostVCallHintManage vcallHintManager = chatFraSdk.getHostVCallHint();
                vcallHintManager.isPreviewEnabled = true;
                if (msg != null && msg.getGroupLiveApplyOrCancelData() != null) {
                    GroupLiveApplyOrCancelData data = msg.getGroupLiveApplyOrCancelData();
                    VCallUser vuser = new VCallUser();
                    vuser.uid = data.uid;
                    vuser.nickname = data.uname;
                    vuser.face = data.logo;
                    vuser.regType = "0";
                    vuser.verifyType = "" + data.isVerify;
                    vuser.level = "1";
                    vuser.isSpecial = true;
                }
            }
        }
    }

    public void onEventMainThread(SevenLiveApplyCancelMsgContent msg) {
        if (msg == null) {
            return;
        }

        new StringBuilder("SevenLiveApplyCancelMsgContent :: onEventMainThread() SevenLiveApplyCancelMsgContent: ").append(msg.getGroupLiveApplyOrCancelData().uname);
        // Unlike the group-live message, the user's own message is both broadcast and passed to
        // the fragment.
        if (msg.getIsMine()) {
            sendMessage(msg, videoId);
        }

        if (chatFraSdk != null) {
            chatFraSdk.onSevenLiveApplyCancel(msg);
        }
    }

    public void onEventMainThread(SevenUserMuteMsgContent msg) {
        if (msg == null) {
            return;
        }
        new StringBuilder("SevenUserMuteMsgContent :: ").append(msg);
        if (chatFraSdk != null) {
            chatFraSdk.onSevenUserMute(msg);
        }
    }


    public void onEventMainThread(EatGameStatusMsgContent msg) {
        if (msg == null || chatFraSdk == null) {
            return;
        }
        new StringBuilder("IMStateMachine :: onEventMainThread() EatGameStatusMsgContent: msg.getIsMine() = [").append(msg.getIsMine()).append("] msg.getStatus() = [").append(msg.getStatus()).append("] isBozhu = ").append(isAnchor);
        // The user's own status is shown for the host, or for status 1 only. A received status 1
        // updates the game and is shown, and status 2 ends it.
        if (msg.getIsMine()) {
            if (isAnchor || msg.getStatus() == 1) {
                chatFraSdk.onMessageReceived(msg);
            }
        } else {
            if (msg.getStatus() == 1) {
                chatFraSdk.onEatGameStatus(msg);
            } else if (msg.getStatus() == 2) {
                chatFraSdk.finishEatGame(msg);
            }
            if (msg.getStatus() == 1) {
                chatFraSdk.onMessageReceived(msg);
            }
        }
    }

    public void onEventMainThread(EatGameRecommendMsgContent msg) {
        if (msg == null || chatFraSdk == null) {
            return;
        }
        // Game recommendations are shown only on the host's side.
        if (isAnchor) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    public void onEventMainThread(AnchorLevelUpMsgContent msg) {
        if (msg == null) {
            return;
        }
        AnchorLevelUpData data = msg.getAnchorLevelUpData();
        // A level-up with no payload is dropped.
        if (data == null) {
            return;
        }

        if (chatFraSdk != null) {
            chatFraSdk.onAnchorLevelUp(data);
        }
    }

    public void onEventMainThread(LiveTipsMsgContent msg) {
        if (msg == null) {
            return;
        }
        // Live tips reach only the host.
        if (isAnchor) {
            if (chatFraSdk != null) {
                chatFraSdk.onLiveTips(msg);
            }
        }
    }

    public void onEventMainThread(TriviaGameNextQuestionContent msg) {
        new StringBuilder("onEventMainThread TriviaGameNextQuestionContent--").append(msg);

        // Trivia messages are handled only in guest mode.
        if (msg != null && chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.onTriviaNextQuestion(msg);
        }
    }

    public void onEventMainThread(TriviaGameEndContent msg) {
        if (msg != null && chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.endTrivia();
        }
    }

    public void onEventMainThread(TriviaGameQuestionPublishContent msg) {
        new StringBuilder("onEventMainThread TriviaGameNextQuestionContent--").append(msg);
        if (msg != null && chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.onTriviaQuestionPublish(msg);
        }
    }

    public void onEventMainThread(TriviaUserInviteContent msg) {
        new StringBuilder("onEventMainThread TriviaUserInviteContent--").append(msg);
        if (msg != null && chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.setTriviaLife(msg.getCurrent_life());
        }
    }


    public void onEventMainThread(TriviaFreeReviveContent msg) {
        if (msg != null && chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.onTriviaFreeRevive(msg);
        }
    }

    public void onEventMainThread(GuardStarMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onGuardStar(msg);
            LiveCommonReport.reportMessage(msg);

        }
    }

    public void onEventMainThread(GuardBuffMsgContent msg) {
        if (chatFraSdk != null) {
            int restTime = msg.getCountdown();
            // The countdown and the sleeptime value are passed to the fragment as the remaining
            // time and the status.
            int status = msg.getSleeptime();
            chatFraSdk.updateGuardBuff(restTime, status);
            LiveCommonReport.reportMessage(msg);

        }
    }


    public void onEventMainThread(PlateLuckyChangeMsgContent msg) {
        if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
            chatFraSdk.onPlateLuckyChange(msg);
        }
    }

    public void onEventMainThread(JoinSuccessInfo msg) {
        if (msg == null) {
            return;
        }
        // Acts only when anchorId is this room's host and vid equals the current user id. The fan
        // level becomes 1 and the danmaku effect of type "1" is normalized.
        if (!TextUtils.isEmpty(msg.anchorId) && !TextUtils.isEmpty(msg.vid)
                && TextUtils.equals(msg.anchorId, hostUid)
                && TextUtils.equals(msg.vid, AccountManager.getInstance().getUserId())) {
            fanLevel = 1;
            int effectId = EffectListManager.getInstance().getEffectByType("1");
            EffectListManager.getInstance();
            int normalizedId = EffectListManager.normalizeEffectId(effectId);
            EffectListManager.getInstance().setEffectByType("1", normalizedId, 1);
            if (chatFraSdk != null && chatFraSdk.isGuestMode()) {
                chatFraSdk.onJoinedFansGroup();
            }
        }
    }

    public void onEventMainThread(NineVcallSwitchJoinTypeMsgContent msg) {
        if (chatFraSdk != null && msg != null) {
            new StringBuilder("onEventMainThread: NineVcallSwitchJoinTypeMsgContent: ").append(msg.getJointype());
            chatFraSdk.onNineVcallSwitchJoinType(msg);
        }
    }

    public void onEventMainThread(NineVcallControlPositionMsgContent msg) {
        if (chatFraSdk != null && msg != null) {
            new StringBuilder("onEventMainThread: NineVcallControlPositionMsgContent: ").append(msg.getClose());
            chatFraSdk.onNineVcallControlPosition(msg);
        }
    }

    public void onEventMainThread(NewUserGiftMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    public void onEventMainThread(TreasureboxMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onTreasurebox(msg);
        }
    }

    /**
     * 怪物刷新消息
     */
    public void onEventMainThread(MonsterRefreshMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onMonsterRefresh(msg);
        }
    }

    /**
     * 怪物状态变化消息
     */
    public void onEventMainThread(MonsterStatusChangeMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onMonsterStatusChange(msg);
        }
    }

    public void onEventMainThread(ConstelEventMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onConstelEvent(msg);
        }
    }

    public void onEventMainThread(NoticeCommonMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onNoticeCommon(msg);
        }
    }

    public void onEventMainThread(AnnouncectlMsgContent msg) {
        if (chatFraSdk != null) {
            chatFraSdk.onAnnouncectl(msg);
        }
    }

    public void onEventMainThread(PowerInfoMessage msg) {
        if (msg != null) {
            // The user's own power info is only broadcast. A received one goes to the fragment.
            if (msg.getIsMine()) {
                sendMessage(msg, videoId);
                return;
            } else {
                if (chatFraSdk != null) {
                    chatFraSdk.onPowerInfo(msg);
                }
            }
        }
    }

    public void onEventMainThread(WorldMessageContent msg) {
        if (chatFraSdk != null && msg != null) {
            chatFraSdk.showWorldMessage(msg);
        }

    }

    public void onEventMainThread(UploadCoverLiveMessage msg) {
        if (chatFraSdk != null && msg != null) {
            chatFraSdk.onUploadCover(msg);
        }
    }

    public void onEventMainThread(ChestRainMsgContent msg) {
        if (chatFraSdk != null && msg != null) {
            chatFraSdk.onChestRain(msg);
        }
    }

    public void onEventMainThread(ShareContentMessage msg) {
        new StringBuilder("IMStateMachine :: onEventMainThread() params: msg = [")
                .append(msg)
                .append("]");
        if (msg == null) {
            return;
        }
        if (chatFraSdk != null) {
            chatFraSdk.onMessageReceived(msg);
        }
    }

    public void onEventMainThread(LeaderBoardChangeContentMessage msg) {
        new StringBuilder("IMStateMachine :: onEventMainThread() params: msg = [")
                .append(msg)
                .append("]");
        if (msg == null) {
            return;
        }
        LiveCommonReport.reportMessage(msg);
        if (chatFraSdk != null) {
            chatFraSdk.onLeaderBoardChange(msg);
        }
    }

    public void onEventMainThread(AudioInteractMsgContent msg) {
        if (msg == null) {
            return;
        }
        // Audio interact messages are handled only when the fragment is one of the two audio live
        // types.
        if (chatFraSdk instanceof ChatFraAudioUplive || chatFraSdk instanceof ChatFraAudioWatchLive) {
            ((ChatFraAudioBase) chatFraSdk).handleInteract(msg);
        }
    }

    /**
     * 加载聊天记录：本地没有则下载，有则解析后发出
     */
    private void loadChatHistory(String vid, String url) {
        // History is loaded only outside replay mode. If the file is missing, a download is
        // queued. If it exists, it is read and parsed.
        if (!isReplayMode) {
            ChatRecordManager recordManager = ChatRecordManager.getInstance();
            recordManager.chatId = vid;
            if (!recordManager.getChatFile().exists()) {
                ChatRequestManager requestManager = ChatRequestManager.getInstance();
                ChatRecordManager downloadManager = ChatRecordManager.getInstance();
                ChatRequestManagerHistoryDownloadObserver callback = new ChatRequestManagerHistoryDownloadObserver(requestManager);
                downloadManager.chatId = vid;
                downloadManager.downloadUrl = url;
                File file = downloadManager.getChatFile();
                new StringBuilder("chat file:").append(file.getAbsolutePath());
                // An empty file is created at the target path first. If that fails, no download is
                // queued.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    DownloadInfo.Builder builder = new DownloadInfo.Builder(url);
                    builder.outputDir = file.getAbsolutePath();
                    builder.showNotification = false;
                    builder.type = "chatRecord";
                    DownloadInfo info = builder.build();
                    DownloadUtil.getInstance();
                    // The download observer forwards completion to the request manager's history
                    // observer. This method returns without parsing anything.
                    DownloadUtil.enqueueWithObserver(info, new ChatRecordManagerForwardingObserver(downloadManager, callback));
                }
                return;
            }
            ChatRecordManager.getInstance().open();
            ArrayList<String> list = ChatRecordManager.getInstance().readLines();
            // When the file can be read, the parsed result is posted. A parse failure posts a
            // result with status 0, so the history handler still moves on to the next segment. If
            // no lines can be read, nothing is posted.
            if (list != null) {
                ChatHistoryListResult result = ChatHistoryListResult.parse2(list);
                if (result != null && result.isSuccess()) {
                    EventBus.getDefault().post(result);
                    return;
                }
                //解析失败
                ChatHistoryListResult failResult = new ChatHistoryListResult();
                failResult.status = 0;
                EventBus.getDefault().post(failResult);
            }
        }
    }

    public void onEventMainThread(HotValueMsgContent msg) {

    }

    public void onEventMainThread(InteractHostTagNotification msg) {
        if (chatFraSdk != null) {
            chatFraSdk.refreshHostTag();
        }
    }

    public void onEventMainThread(IconListResult msg) {

    }

    /**
     * Posted on the bus to switch the player fragment's sound on or off.
     */
    public enum AudioSwitch {
        Open,   // 打开声音
        Close,  // 关闭声音
    }

    /**
     * Posting this makes the fragment refresh the host tag.
     */
    public static class InteractHostTagNotification {
    }

    public static class LiveVoteSetupMsgContentNotification {
    }

    public static class LiveVoteStartContentNotification {
    }

    public static class LiveVoteEndMsgContentNotification {
    }

    public static class LiveVoteHostEndMsgContentNotification {
    }

    /**
     * Text typed by the user. isBadComment true keeps it local and shows a warning toast instead
     * of sending.
     */
    public static class PlainText {
        public String text;
        public boolean isBadComment;

        public PlainText(String text, boolean isValid) {
            this.text = text;
            this.isBadComment = isValid;
        }
    }

    /**
     * Follow or unfollow of a user other than the host. It is announced only while that user is
     * connected.
     */
    public static class FollowOtherNotication {
        public String nickName;
        public boolean isFollow;
        public String userId;

        public FollowOtherNotication(boolean isFollow, String userId, String nickName) {
            this.isFollow = isFollow;
            this.nickName = nickName;
            this.userId = userId;
        }
    }

    /**
     * Follow or unfollow of the host. An empty nickName for the host is replaced with the host
     * name from initChatRoom.
     */
    public static class FollowBoZhuNotication {
        public String nickName;
        public boolean isFollow;
        public String userId;

        public FollowBoZhuNotication(boolean isFollow, String userId, String nickName) {
            this.isFollow = isFollow;
            this.nickName = nickName;
            this.userId = userId;
        }
    }

    public static class ShareVideoNotification {
    }

    /**
     * type 1 replaces the host's heart total, and type 2 raises the guest count. A count of 0 or
     * less is ignored.
     */
    public static class ResetCounterNotification {
        int count;
        int type;

        public ResetCounterNotification(int count, int type) {
            this.count = count;
            this.type = type;
        }
    }


}
