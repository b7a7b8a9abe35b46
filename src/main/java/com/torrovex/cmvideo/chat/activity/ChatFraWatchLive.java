package com.torrovex.cmvideo.chat.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cm.crash.ServiceConfigManager;
import com.cm.imageloader.AsyncCircleImageView;
import com.cm.imageloader.AsyncImageView;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.turnplate.TurnPlateH5Fragment;
import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.LevelUpDialog1;
import com.cmcm.user.task.CheckInResultManager;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FloatGiftManager;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.gift.bag.first.recharge.FirstRechargeSuccessDialog;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.manager.keyboard.KeyboardManager;
import com.torrovex.cmvideo.chat.util.LiveNewsUtil;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.cmvideo.chat.view.RecordShareFragment;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.HeartBeatMessageWithQosData;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.turnplate.PlateDataManager;
import com.cmcm.game.turnplate.TurnplateReport;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog;
import com.cmcm.game.turnplate.view.TurnplateFreeDialogCloseClickListener;
import com.cmcm.game.turnplate.view.TurnplateFreeDialogFreePlateClickListener;
import com.cmcm.game.turnplate.view.TurnplateFreeDialogLoadingClickListener;
import com.cmcm.game.turnplate.view.TurnplateFreeDialogDismissListener;
import com.cmcm.game.turnplate.view.TurnplateFreeDialogCancelListener;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.torrovex.cmvideo.chat.whisper.view.WhisperBaseFra;
import com.cmcm.livesdk.CalvaTraLiveInterface;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import org.json.JSONObject;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewStub;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.turnplate.data.TurnplateBo;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.view.RollingTextView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UaHelper;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.PressAlphaImageView;
import de.greenrobot.event.EventBus;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame_nonscreen.PKNonSrceenManager;
import com.cmcm.game.turnplate.TurnplatePresenter;
import com.cmcm.user.config.ConfigManager;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusManager;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import android.content.Intent;
import android.text.InputFilter;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.user.account.SessionManager;
import com.cmcm.util.PermissionUtil;
import com.torrovex.cmvideo.chat.request.param.NewTaskLiveRefreshMessage;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.vcall.VCallAudienceView;
import java.util.List;
import android.animation.Animator;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import com.torrovex.cmvideo.chat.msgcontent.ChatMessageListController;
import android.util.Pair;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import com.cmcm.util.ContentFilter;
import com.cmcm.vcall.VCall;
import com.cmcm.view.RTLPopupWindow;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.official.live.OfficialChannelPresenter;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.money.util.KCoinInfo;
import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.util.ChatInfocUtil;
import com.torrovex.cmvideo.chat.util.PkgameSendGiftReport;
import android.support.annotation.NonNull;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.user.dialog.ThanksgivingDialog;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimatorHelper;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import io.rong.imlib.model.MessageContent;
import android.os.SystemClock;
import android.util.Log;
import com.cm.common.util.bitmap.BitmapUtil;
import com.cmcm.game.leveltemplet.LevelTempletGame;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStartMsgContent;
import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.Constants;
import com.cmcm.vcall.TencentTokenManager;
import com.cmcm.vcall.VCallReporter;
import com.ralviria.recordlib.service.recoder.TimerHandler;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEntryMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import android.graphics.BitmapFactory;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.leveltemplet.dialog.LevelTempletDialogManager;
import com.cmcm.user.follow.manager.FollowRemindManager;
import com.cmcm.user.follow.view.FollowGuideDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.CommodityGift;
import android.view.ViewTreeObserver;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.controller.TriviaGameController;
import com.cmcm.game.trivia.data.TriviaGameAnswerBean;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import org.json.JSONArray;
import org.json.JSONException;
import android.animation.ValueAnimator;
import android.graphics.Color;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.game.trivia.message.TriviaFreeReviveContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.vcall.dimensutils.VcallDimensUtils;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.msgcontent.GuessShareMsgContent;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import java.net.MalformedURLException;
import java.net.URL;
import com.cmcm.game.pkgame.PkFollowController;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.message.PKGameSendPunishGift;
import com.cmcm.game.pkgame.message.PKGameSuccessMsgContent;
import com.cmcm.game.pkgame.message.PKGameSurpriseContent;
import com.cmcm.game.pkgame.message.PKGameTopListChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import android.os.Build;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.torrovex.cmvideo.chat.leaderboard.ContributionUserInfo;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardBoxView;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardContributionView;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardStarView;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardInfo;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardUtil;
import com.cmcm.game.treasurebox.TreasureboxManager;
import com.torrovex.cmvideo.chat.liveleaderboard.LiveLeaderBoardReport;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallControlPositionMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallSwitchJoinTypeMsgContent;
import java.lang.reflect.Field;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.UnionVCallUserQueryMessage;
import com.cmcm.cmlive.activity.VCallUserQueryMessage;
import com.torrovex.cmvideo.chat.msgcontent.CastleOrderNotifyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserGoldChangeMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetPositionMessage;
import com.cmcm.cmlive.activity.event.OpenGiftInLevelEvent;
import com.torrovex.cmvideo.chat.vcall.UnitedLiveDimensUtils;
import android.content.Context;
import android.view.animation.Animation;
import com.cmcm.gpbilling.GPBillingHelper;
import android.widget.ProgressBar;
import com.cmcm.game.eat.EatDataController;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.user.task.TaskListFragment;
import com.cmcm.user.vip.request.VipStateHttp;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.MarqueeText;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;
import com.torrovex.cmvideo.chat.manager.entry.EntryFactory;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.torrovex.cmvideo.chat.view.RedDotView;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import com.cmcm.cmlive.activity.BeamHeartBeatCallback;
import com.cmcm.cmlive.activity.PlayerHeartBeatCallback;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.cmlive.activity.dialog.SittingResultDialog;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.ralviria.recordlib.service.core.BeamClient;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;

/**
 * Fragment showing a live stream to an audience member.
 */
public class ChatFraWatchLive extends ChatFraCM
        implements View.OnClickListener,
                   PKAudienceControl.IPKGameCallBack,
                   CustomFrameLayout.CustomRelativeInterface,
                   IKeyboardManager.OnLiveKeyboardListener,
                   ScreenRecorder.RecordCallback,
                   VcallUnionAudienceControl.VcallUnionAudienceCallBack,
                   CaptureShareDialog.ShareCallback,
                   PraiseView.PraiseCallBack,
                   RecordDialog.DialogRecordCallback,
                   LetterDispatcher.LetterReceiver,
                   GuardinManager.GuardinInterface,
                   NewGuardManager.GuardCallback,
                   DanmakuManager.IDanmakuOnClickListener {

    /**
     * left, top, width, height and video* hold the stream geometry as received. The view* fields
     * hold the on-screen rect later used as layout params.
     */
    static final class BeamInfo {
        public String uid;
        public String nick;
        public int level;
        public int videoWidth;
        public int videoHeight;
        public int width;
        public int height;
        public int left;
        public int top;
        int viewWidth;
        int viewHeight;
        int viewLeft;
        int viewTop;

        private BeamInfo() {
        }

    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to its enclosing
     * fragment and can only be created through one.
     */
    final class UserInfo2 {
        String label;
        int index;
        int index2;
        int index3;
        String url;
        String url2;
        String extra;

        /**
         * Parameter order differs from field order: index3 comes first, then label, index and
         * index2. The int arguments can't be told apart by type, so callers must follow this order
         * exactly.
         */
        public UserInfo2(int index3, String label, int index, int index2,
                         String url, String url2, String extra) {
            this.label = label;
            this.index = index;
            this.index2 = index2;
            this.index3 = index3;
            this.url = url;
            this.url2 = url2;
            this.extra = extra;
        }
    }

    /**
     * VCall (video call) state of this audience member towards the anchor.
     */
    protected enum VCallState {
        IDLE,
        APPLIED,
        ACCEPTED,
        INVITED,
        ACCEPTED_INVITE
    }

    /**
     * Callback receiving an int value.
     */
    interface IndexCallback {
        void onResult(int index);
    }

    // ==================== Fields ====================

    private static String TAG = "ChatFraWatchLive";
    /**
     * This is static, so one value is shared by every instance of this fragment.
     */
    private static int maxRetry = 4;
    /**
     * This is static and shared across instances, like maxRetry.
     */
    private static int maxPageSize = 7;
    protected boolean isPaused = false;
    protected RelativeLayout bottomBarLayout;
    protected SurfaceView previewSurface;
    protected TextView statusText;
    protected ImageView anchorAvatarView;
    protected RelativeLayout topLayout;
    protected TextView hintText;
    ViewGroup overlayContainer;
    protected LiveBottomEntryLayout bottomEntryLayout;
    VcallUnionAudienceControl vcallUnionAudienceControl;
    Rect visibleRect;
    ObjectAnimator guideAnimator;
    View sideLayout;
    View sideTop;
    View sideBottom;
    View leftIndicator;
    View rightIndicator;
    View bottomBarLeft;
    View bottomBarRight;
    boolean canShowControls;
    int vcallLimitReason;
    UpLiveHeartBeatStat heartBeatStat;
    PlateLuckyChangeMsgContent pendingLuckyMsg;
    protected boolean liveEnded;
    protected long startTime;
    private long enterTime;
    private FrameLayout giftFrame;
    private View helpEntryView;
    private TextView anchorNameView;
    private TextView liveTimeView;
    private View chatEntryView;
    View rechargeEntryView;
    private View shareEntryView;
    TextView countView;
    private TextView rankCountView;
    private View reportEntryView;
    private ImageView cameraSwitchButton;
    private ImageView cameraDownButton;
    private View liveInfoView;
    private boolean topicVisible;
    ViewGroup cameraLayout;
    private View bannerView;
    private boolean lotteryVisible;
    View shareLayout;
    TextView announcementText;
    private CheckBox danmakuCheckBox;
    private View flipOutLayout;
    private ServiceConfigManager serviceConfigManager;
    private AsyncCircleImageView avatarView;
    private TextView anchorNickName;
    private String[] announceTexts;
    private ArrayList<LiveNewsUtil.CloudAnnounce> cloudAnnounces;
    private Runnable announceRunnable;
    private ChatFraSdk.CMVideoPlayerFraDelegate playerFraDelegate;
    private boolean isPlaying;
    private boolean isRecordShowing;
    private long recordStartTime;
    private TextView recordTimeText;
    private View recordView;
    private LowMemImageView coverImageView;
    private WatchShareFragment shareFragment;
    private FrameLayout shareContainer;
    View vcallContainer;
    ScreenRecorder screenRecorder;
    private RecordDialog recordDialog;
    private RecordShareFragment recordShareFragment;
    private TextView fansCountView;
    private View inviteEntryView;
    private boolean turnplateEnabled;
    private boolean turnplateFlag;
    SevenVcallAudienceControl sevenSecondAudienceControl;
    private TurnplateFragment turnplateDrawFragment;
    private TurnPlateH5Fragment turnplateH5Fragment;
    private TurnPlateData turnplateData;
    BasePayMgr payManager;
    View payView;
    CashDialog cashDialog;
    FirstRechargeManager firstRechargeManager;
    private VcallInviteManager vcallInviteManager;
    View giftGuideView;
    private int giftGuideCount;
    private boolean giftGuideShown;
    private CheckInResultManager checkInResultManager;
    private AsyncImageView bannerImageView;
    private View loadingView;
    private ImageView loadingIcon1;
    private ImageView loadingIcon2;
    private ImageView loadingIcon3;
    private ImageView giftIconView;
    private ImageView likeIconView;
    private ViewGroup loadingLayout;
    private RotateAnimation loadingAnimation;
    private View backgroundView;
    private MyRippleView rippleView;
    private RoundImageView avatarView2;
    private ViewGroup audienceLayout;
    private ImageView audienceLevelView;
    private TextView audienceNickView;
    private ViewGroup audienceLayout2;
    private ImageView audienceLevelView2;
    private TextView audienceNickView2;
    private View.OnClickListener avatarClickListener;
    private View.OnClickListener followClickListener;
    private String inviteTarget;
    private String inviteSource;
    private int inviteType;
    private short pageSource;
    private Toast tipToast;
    private ChatFraSdk.IVCallUIListener vcallUIListener;
    LiveDataManager liveDataManager;
    private ChatFraWatchLive.IndexCallback indexCallback;
    private boolean isBeamShowing;
    private BeamInfo firstBeamInfo;
    private BeamInfo secondBeamInfo;
    private ViewGroup beamContainer;
    ImageView micIconView;
    boolean isInvited;
    private Toast vcallToast;
    private VCallSimpleAlertDialogFragment vcallAlertDialog;
    private boolean vcallApplying;
    private boolean vcallConnected;
    boolean isFlipping;
    IVCallDelegate vcallDelegate;
    boolean vcallStarted;
    private UserInfo2 pendingUserInfo;
    private boolean triviaShown;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected ViewGroup contentContainer;
    protected ChatGiftFragmentV2 giftFragment;
    /**
     * This is boxed but starts as FALSE, so unboxing gives false rather than throwing unless
     * something later assigns null.
     */
    private Boolean isFollowed = Boolean.FALSE;
    /**
     * This has the same starting value and unboxing rule as isFollowed.
     */
    Boolean isFollowing = Boolean.FALSE;
    /**
     * Zero means no click has been recorded yet.
     */
    private long lastClickTime = 0L;
    boolean isSwitching = false;
    private boolean isShareShowing = false;
    /**
     * This starts at -1, which matches none of Android's Configuration orientation constants.
     */
    private int lastOrientation = -1;
    protected boolean fullScreenFlag = false;
    private RechargeBaseDialogFragment rechargeDialog = null;
    private FloatGiftManager floatGiftManager = null;
    /**
     * This is atomic, so it can be read and changed from any thread without extra locking, and
     * compareAndSet lets exactly one caller flip it.
     */
    private AtomicBoolean isLoadingCancelled = new AtomicBoolean(false);
    /**
     * This follows the same atomic rule as isLoadingCancelled and starts false.
     */
    private AtomicBoolean isReporting = new AtomicBoolean(false);
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    protected ViewGroup bottomContainer = null;
    /**
     * This starts empty. Bitmaps stay reachable for as long as this list holds them.
     */
    ArrayList<Bitmap> recycledBitmaps = new ArrayList<>();
    protected TriviaLiveController triviaController = null;
    ViewGroup topContainer = null;
    private TextView lotteryMessage = null;
    private View lotteryView = null;
    private boolean giftEnabled = false;
    private int goldCount = 0;
    private boolean giftClicked = false;
    boolean bottomBarVisible = true;
    private int vipCount = 0;
    boolean attached = false;
    private int activeTriviaId = 0;
    /**
     * This is null until assigned, so readers must check for null first. Entries are keyed by int.
     */
    protected SparseArray<ConfigEntry> configEntries = null;
    protected boolean isFirstShow = true;
    private boolean giftShadowApplied = false;
    private int recommendedRoomId = 0;
    private int recommendReason = 0;
    /**
     * This is created once per fragment instance. The reference is final, but the object's
     * contents can still change.
     */
    final GPBillingReporter.GPBillingUIDataContext billingContext = new GPBillingReporter.GPBillingUIDataContext();
    private boolean autoLoginEnabled = false;
    protected Handler handler;
    BasePayMgr.UICallback payUiCallback;
    private IGiftFragmentOperation giftFragmentOperation;
    private View.OnClickListener giftClickListener;
    Runnable firstRunnable;
    Runnable initRunnable;
    Runnable dismissRunnable;
    LinearLayout bottomLayout;
    public String shareUrl;
    public String shareImgUrl;
    private ChatGiftFragmentV2.BuyVIPInterface buyVIPInterface;
    Runnable pendingRunnable;
    private long lastShowTime;
    LevelUpDialog1.DialogActionInterF levelUpDialogListener;
    private int vcallRetryCount;
    protected VCallState vcallState;
    private boolean vcallTimeoutPending;
    private Runnable vcallTimeoutRunnable;
    private boolean inviteTimeoutPending;
    private Runnable inviteTimeoutRunnable;
    private boolean lotteryPending;
    private Runnable lotteryDismissTask;
    private String pendingPageUrl;
    private String activePageUrl;
    private boolean bonusDrawPending;
    private Runnable bonusDrawCleanupTask;
    private Runnable lotteryTimeoutTask;
    private ChatGiftFragmentV2.BuyGoldInterface buyGoldInterface;
    private ChatGiftFragmentV2.PlateOpenInterface plateOpenInterface;
    private PkSupportInterface pkSupportInterface;
    private ChatGiftFragmentV2.GiftFraHideListener giftFraHideListener;
    private ChatGiftFragmentV2.GuideGiftInterface guideGiftInterface;
    private int guideGiftId;
    private boolean guideGiftShowing;
    private ChatGiftFragmentV2.OnBonusClickListener bonusClickListener;
    private boolean bonusClicked;
    private FirstRechargeSuccessDialog.OnSendGiftClickListener onSendGiftClickListener;
    private long lastRechargeTime;
    private boolean hasResumed;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener recordClickListener;
    private AtomicBoolean isDestroyed = new AtomicBoolean(false);
    private boolean initCalled;
    Handler mainHandler;
    protected boolean isFullScreen;
    protected TextView titleView;
    VcallUnionAudienceControl unionAudienceControl;
    private boolean bonusEnabled;
    private TurnPlateData turnPlateData;
    private ImageView cameraMaskImage;
    private short buyGoldType;
    private Toast guideToast;
    private IndexCallback callback;
    boolean vcallEnabled;
    protected ViewGroup contentLayout;
    protected boolean hasInitialized = false;
    /**
     * Cleared by handler messages 17 and 19. It is atomic so it can be tested and set as one step.
     */
    private AtomicBoolean giftGuideShowing = new AtomicBoolean(false);
    private final int refreshDelay;
    private IGiftFragmentOperation giftOperation;
    LinearLayout vipLayout;
    public String vipProductId;
    public String vipPrice;
    private ChatGiftFragmentV2.BuyVIPInterface buyVipListener;
    Runnable pkCheckRunnable;
    LevelUpDialog1.DialogActionInterF levelUpListener;
    private int retryCount = 0;
    private boolean isInviteVisible;
    private Runnable applyTimeoutRunnable;
    private boolean isInviteShown;
    private boolean heartBeatStarted;
    private Runnable heartBeatRunnable;
    private String cachedTitle;
    private String cachedSubtitle;
    private boolean titleCached;
    private Runnable flipTask;
    private Runnable cleanupRunnable;
    private ChatGiftFragmentV2.BuyGoldInterface buyGoldListener;
    private ChatGiftFragmentV2.PlateOpenInterface plateOpenListener;
    private PkSupportInterface pkSupport;
    private ChatGiftFragmentV2.GiftFraHideListener giftFragmentHideListener;
    private ChatGiftFragmentV2.GuideGiftInterface guideGiftListener;
    private int bonusCount;
    private boolean bonusPending;
    private boolean showFirstRecharge;
    private FirstRechargeSuccessDialog.OnSendGiftClickListener sendGiftListener;
    private FirstRechargeSuccessDialog firstRechargeDialog;
    TaskBonusManager taskBonusManager;
    FollowGuideDialog followGuideDialog;
    private final ExclusiveDialogBaseManager.ExclusiveDialogLock firstRechargeLock = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
    final ExclusiveDialogBaseManager.ExclusiveDialogLock rechargeDialogLock = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
    private long lastGiftTime;
    private boolean cameraMaskExpanded;
    private View.OnClickListener maskClickListener;
    private View.OnClickListener playerClickListener;
    private boolean finishedFlag;
    Handler uiHandler;
    boolean destroyed;
    CaptureShare.ScreenShotListener captureCallback;

    /**
     * Shows or hides the anchor-leave view. When showing, it first copies the player's cover image
     * into the leave cover, if the leave cover has none yet.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            String tag = ChatFraWatchLive.TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(this.show);
            if (ChatFraWatchLive.this.getAnchorLeaveView() != null) {
                if (this.show && ChatFraWatchLive.this.playerActivity != null) {
                    CMVideoPlayerFragment fragment = ChatFraWatchLive.this.playerActivity.currentFragment;
                    // An existing leave cover image is never replaced. leaveCoverView is used
                    // without a null check, unlike coverView.
                    if (fragment != null && fragment.leaveCoverView.getDrawable() == null && fragment.coverView != null) {
                        fragment.leaveCoverView.setImageDrawable(fragment.coverView.getDrawable());
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so a hidden leave view takes no layout
                // space.
                ChatFraWatchLive.this.getAnchorLeaveView().setVisibility(this.show ? View.VISIBLE : View.GONE);
            }
        }
    }

    // Int-backed enumeration; getValues() returns a copy of all constants.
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
        private static final int[] VALUES = {TYPE_ONE, TYPE_TWO, TYPE_THREE, TYPE_FOUR, TYPE_FIVE, TYPE_SIX, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        public static int[] getValues() {
            return (int[]) VALUES.clone();
        }

        protected LiveStateType() {
        }
        public static final int OPTION_1 = 1;
        public static final int OPTION_2 = 2;
        public static final int OPTION_4 = 4;
        public static final int OPTION_6 = 6;

        private static final int[] ALL_TYPES = new int[]{
                OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE,
                OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN
        };
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        public static final int FOURTH = 4;
        public static final int FIFTH = 5;
        public static final int SIXTH = 6;
        public static final int SEVENTH = 7;
        public static final int EIGHTH = 8;
        public static final int NINTH = 9;
        public static final int TENTH = 10;

        /**
         * A copy is returned so callers cannot change the shared table.
         */
        public static int[] values() {
            return (int[]) VALUES.clone();
        }
        public static final int APPLY_GUIDE = 1;
        public static final int APPLIED = 2;
        public static final int APPLY_TIMEOUT = 3;
        public static final int ANCHOR_DISABLED = 4;
        public static final int ACCEPT_GUIDE = 5;
        public static final int ANCHOR_HANGUP = 6;
        public static final int ANCHOR_LAGGY = 7;
        public static final int CONNECT_FAILED = 8;
        public static final int INVITED = 9;
        public static final int INVITE_CANCELLED = 10;
    }

    public ChatFraWatchLive() {
        // refreshDelay is final and fixed at 5000 here.
        this.refreshDelay = 5000;
        // A no-argument Handler binds to the Looper of the thread running this constructor, so the
        // fragment must be created on a thread that has one (normally main). Creating it on a
        // thread without a Looper throws. The room's tasks post to it as handler.
        this.mainHandler = this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                // Every message is dropped once the fragment has no activity or is detached.
                // Delayed messages that arrive after detach therefore do nothing and need no
                // separate cancellation to stay harmless.
                if (ChatFraWatchLive.this.getActivity() != null && ChatFraWatchLive.this.isAdded()) {
                    switch (message.what) {
                        case 16:
                            // Message 16 sends the invite only when invites are enabled and one is
                            // pending. Otherwise it is dropped.
                            if (ChatFraWatchLive.isInviteEnabled() && ChatFraWatchLive.this.hasPendingInvite()) {
                                ChatFraWatchLive.showInviteDialog(ChatFraWatchLive.this);
                                return;
                            } else {
                                return;
                            }
                        case 17:
                            // Messages 17 and 19 both clear giftGuideShowing. Only 19 also hides
                            // the tip.
                            ChatFraWatchLive.this.giftGuideShowing.set(false);
                            return;
                        case 18:
                            long lastTime = ChatFraWatchLive.this.lastGiftGuideTime;
                            Integer.valueOf(2);
                            String content = CloudConfigExtra.getString("giftEntrance", "content", "");
                            // The tip shows only when the cloud config content is non-empty and
                            // lastGiftGuideTime is either 0 or above 86,400,000 (the number of
                            // milliseconds in a day).
                            if (!TextUtils.isEmpty(content) && (lastTime == 0 || lastTime > 86400000)) {
                                ChatFraWatchLive.this.showGiftGuideTip(true, content);
                                return;
                            } else {
                                return;
                            }
                        case 19:
                            ChatFraWatchLive.this.showGiftGuideTip(false, "");
                            ChatFraWatchLive.this.giftGuideShowing.set(false);
                            return;
                        default:
                            // Codes 38 to 52 are handled in this second switch. Codes 39 and 41
                            // are consumed with no action, and unknown codes are ignored.
                            switch (message.what) {
                                case 38:
                                    ChatFraWatchLive.this.requestNewTaskRefresh();
                                    return;
                                case 39:
                                case 41:
                                    return;
                                case 40:
                                    ChatFraWatchLive.this.setCallVisibility(false);
                                    return;
                                case 48:
                                    // Plate data is applied only when arg1 is 1 and obj is a
                                    // TurnPlateData. Any other message 48 clears both this field
                                    // and the shared PlateDataManager copy and hides the entrance.
                                    // updateGiftEnabled runs after either branch.
                                    if (message.arg1 == 1 && message.obj != null && (message.obj instanceof TurnPlateData)) {
                                        ChatFraWatchLive.this.turnPlateData = (TurnPlateData) message.obj;
                                        // This field and PlateDataManager now hold the same
                                        // object, so later state changes to a plate are visible
                                        // through both.
                                        PlateDataManager.getInstance().turnPlateData = ChatFraWatchLive.this.turnPlateData;
                                        LiveCommonReport.reportSingleClick(21, 0, ChatFraWatchLive.this.roomId, 0);
                                        if (ChatFraWatchLive.this.turnPlateData.showFreeVoucher && ChatFraWatchLive.this.isActivityAlive() && ChatFraWatchLive.this.videoInfo != null) {
                                            TurnplateFreeDialog freeDialog = new TurnplateFreeDialog(ChatFraWatchLive.this.getActivity(), ChatFraWatchLive.this.videoInfo, ChatFraWatchLive.this.mainHandler, new TurnplateFreeDialog.IDialogCallBack() {
                                                @Override
                                                public final void onConfirm() {
                                                    // plates must hold at least one element, or get(0)
                                                    // throws IndexOutOfBoundsException. A null first
                                                    // entry skips the state change but still opens the
                                                    // turnplate.
                                                    if (ChatFraWatchLive.this.turnPlateData.plates.get(0) != null) {
                                                        // The first plate gets the free voucher and is republished
                                                        // before setLinkMode(1) runs, so the opened
                                                        // turnplate sees the updated state.
                                                        ChatFraWatchLive.this.turnPlateData.plates.get(0).vouchNumber = 1;
                                                        PlateDataManager.getInstance().turnPlateData = ChatFraWatchLive.this.turnPlateData;
                                                    }
                                                    ChatFraWatchLive.this.setLinkMode(1);
                                                }
                                            });
                                            // Build and show the free turnplate dialog only once.
                                            if (freeDialog.dialog == null) {
                                                freeDialog.dialog = new MemoryDialog(freeDialog.context, R.style.cashDialogStyle);
                                                // Feature 1 is Window.FEATURE_NO_TITLE. It has to be
                                                // requested before setContentView, or the platform
                                                // rejects the request.
                                                freeDialog.dialog.requestWindowFeature(1);
                                                freeDialog.dialog.setContentView(R.layout.dialog_free_turnplate);
                                                Window window = freeDialog.dialog.getWindow();
                                                WindowManager.LayoutParams attributes = window.getAttributes();
                                                // Gravity 17 centres the dialog. It is a fixed 288
                                                // dp wide, and height -2 (WRAP_CONTENT) lets it grow
                                                // with its layout.
                                                window.setGravity(17);
                                                attributes.width = DimenUtils.dpToPx(288.0F);
                                                attributes.height = -2;
                                                window.setAttributes(attributes);
                                                freeDialog.dialog.setOnDismissListener(new TurnplateFreeDialogDismissListener(freeDialog));
                                                // Touches outside do not close the dialog, so it is
                                                // left only through its own controls or a cancel.
                                                freeDialog.dialog.setCanceledOnTouchOutside(false);
                                                freeDialog.dialog.setOnCancelListener(new TurnplateFreeDialogCancelListener(freeDialog));
                                                freeDialog.closeView = freeDialog.dialog.findViewById(R.id.img_close);
                                                freeDialog.getButton = (TextView) freeDialog.dialog.findViewById(R.id.txt_get);
                                                freeDialog.avatarView = (RoundImageView) freeDialog.dialog.findViewById(R.id.img_host);
                                                freeDialog.closeView.setOnClickListener(new TurnplateFreeDialogCloseClickListener(freeDialog));
                                                freeDialog.getButton.setOnClickListener(new TurnplateFreeDialogFreePlateClickListener(freeDialog));
                                                freeDialog.avatarView.displayImage(freeDialog.videoInfo.uface, R.drawable.default_icon);
                                                freeDialog.loadingView = freeDialog.dialog.findViewById(R.id.layout_progress);
                                                freeDialog.loadingView.setOnClickListener(new TurnplateFreeDialogLoadingClickListener(freeDialog));
                                                freeDialog.dialog.show();
                                            }
                                        }
                                        // Both lucky values are pushed to the UI, plate 0 as index
                                        // 0 and plate 1 as index 1. This needs at least two
                                        // entries in plates, or get(1) throws
                                        // IndexOutOfBoundsException.
                                        if (ChatFraWatchLive.this.turnPlateData.plates.get(0) != null) {
                                            ChatFraWatchLive.this.onPlateLuckyChange(new PlateLuckyChangeMsgContent(ChatFraWatchLive.this.turnPlateData.plates.get(0), 0));
                                        }
                                        if (ChatFraWatchLive.this.turnPlateData.plates.get(1) != null) {
                                            ChatFraWatchLive.this.onPlateLuckyChange(new PlateLuckyChangeMsgContent(ChatFraWatchLive.this.turnPlateData.plates.get(1), 1));
                                        }
                                        TurnplateReport.reportLoading(ChatFraWatchLive.this.videoInfo);
                                    } else {
                                        ChatFraWatchLive.this.turnPlateData = null;
                                        PlateDataManager.getInstance().turnPlateData = null;
                                        ChatFraWatchLive.this.hideTurnplate();
                                    }
                                    ChatFraWatchLive.this.updateTurnplateGiftState();
                                    return;
                                case 50:
                                    if (ChatFraWatchLive.this.officialPopup != null) {
                                        ChatFraWatchLive.this.officialPopup.dismiss();
                                    }
                                    return;
                                case 52:
                                    // obj must be a non-null Integer. A null throws
                                    // NullPointerException and any other type throws
                                    // ClassCastException.
                                    ChatFraWatchLive.this.showLevelGiftAnima(((Integer) message.obj).intValue());
                                    return;
                                default:
                                    return;
                            }
                    }
                }
            }
        };
        this.payUiCallback = new ChatFraWatchLiveClosure10(this);
        this.giftOperation = new IGiftFragmentOperation() {
            @Override
            public final void show() {
                if (ChatFraWatchLive.this.firstRechargeManager != null) {
                    ChatFraWatchLive.this.firstRechargeManager.showFirstRechargeDialog(6);
                }
            }

            @Override
            public final void dismiss() {
                ChatFraWatchLive.this.hideTurnplate();
                LiveCommonReport.reportSingleClick(21, 1, ChatFraWatchLive.this.roomId, 0);
                PostALGDataUtil.postFunctionActive(1719);
                ChatFraWatchLive.this.setLinkMode(0);
            }

            @Override
            public final boolean isShowing() {
                // This reports showing only when videoInfo exists and the turnplate is ready.
                return ChatFraWatchLive.this.videoInfo != null && ChatFraWatchLive.this.isTurnplateReady();
            }

            @Override
            public final void onGiftSelected(IGiftComBo iGiftComBo) {
                if (ChatFraWatchLive.this.firstRechargeManager != null) {
                    FirstRechargeManager firstRechargeManager = ChatFraWatchLive.this.firstRechargeManager;
                    firstRechargeManager.giftCombo = iGiftComBo;
                    firstRechargeManager.refreshEntryIcon();
                }
            }

            @Override
            public final int getOfficialId() {
                // The official (programme) id, as UpLiveActivity reports it; 0 without videoInfo.
                if (ChatFraWatchLive.this.videoInfo != null) {
                    return ChatFraWatchLive.this.videoInfo.programmeId;
                }
                return 0;
            }
        };
        this.giftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.send_button) {
                    ChatFraWatchLive.this.sendChatMessage();
                }
            }
        };
        this.firstRunnable = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.this.adjustLandscapeOnEnter();
            }
        };
        this.initRunnable = new Runnable() {
            @Override
            public final void run() {
                // The refresh steps run only for an active session. The message layout height is
                // applied before the message list and the final layout refresh.
                if (ChatFraWatchLive.this.isFragmentAlive()) {
                    String tag = ChatFraWatchLive.TAG;
                    String tag1 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateAnchorViews();
                    String tag2 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshBanner();
                    String tag3 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshTopBar();
                    String tag4 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.applyMsgLayoutHeight();
                    String tag5 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshMsgList();
                    String tag6 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshLayout();
                }
            }
        };
        this.dismissRunnable = new Runnable() {
            @Override
            public final void run() {
                if (ChatFraWatchLive.this.isFragmentAlive()) {
                    String tag = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshSideViews();
                    String tag1 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshGuideLayer();
                    String tag2 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshRankView();
                    String tag3 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshGiftPanel();
                    String tag4 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateTopicBar();
                    String tag5 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshPraiseState();
                    ChatFraWatchLive.this.updateRoomInfo();
                    String tag6 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.requestNewTaskRefresh();
                    String tag7 = ChatFraWatchLive.TAG;
                    // Pending runnables are posted rather than run inline, so they execute after
                    // this runnable returns and in list order. The list is cleared afterwards, so a
                    // second run of this runnable does not post them again.
                    for (int i = 0; i < ChatFraWatchLive.this.pendingRunnables.size(); i++) {
                        ChatFraWatchLive.this.mainHandler.post(ChatFraWatchLive.this.pendingRunnables.get(i));
                    }
                    ChatFraWatchLive.this.pendingRunnables.clear();
                    String tag8 = ChatFraWatchLive.TAG;
                    if (ChatFraWatchLive.this.unionAudienceControl != null) {
                        ChatFraWatchLive.this.unionAudienceControl.runPendingTasks();
                    }
                    String tag9 = ChatFraWatchLive.TAG;
                    if (ChatFraWatchLive.this.needStatusRefresh()) {
                        // The live data is refreshed 3000 ms later, by way of cleanupRunnable.
                        ChatFraWatchLive.this.mainHandler.postDelayed(ChatFraWatchLive.this.cleanupRunnable, 3000);
                    }
                    // videoInfo is dereferenced without a null check and must already be set when
                    // this runnable is posted. Player-bound setup runs only for live, non-replay
                    // rooms whose player is ready.
                    if (!ChatFraWatchLive.this.videoInfo.isStatusEnded() && ChatFraWatchLive.this.isPlayerReady()) {
                        ChatFraWatchLive.this.prepareRoomViews();
                        ChatFraWatchLive.this.stopRecordingIfNeeded();
                        ChatFraWatchLive.this.resetGiftCombo();
                        ChatFraWatchLive.this.resumePlayback();
                        ChatFraWatchLive.this.initPraiseView();
                        ChatFraWatchLive.this.initShareGuide();
                    }
                    String tag10 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshFollowState();
                    String tag11 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshBottomState();
                    String tag12 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateVcallInvite(ChatFraWatchLive.this.videoInfo.isStatusEnded());
                    // Layout modes are checked in priority order: union link, then single link,
                    // then PK. Only the first match is applied.
                    if (ChatFraWatchLive.this.isUnionVcall()) {
                        ChatFraWatchLive.this.applyLinkLayout(true);
                    } else if (ChatFraWatchLive.this.isInVcall()) {
                        ChatFraWatchLive.this.applyLinkLayout(false);
                    } else if (ChatFraWatchLive.this.isPkPlaying()) {
                        // PK mode shows the PK view and hides the vcall button, banner, topic and
                        // rank. It switches the gift fragment to PK mode and closes the gift panel
                        // if it is open.
                        ChatFraWatchLive.this.setPkLayout(true);
                        ChatFraWatchLive.this.setVcallBtnVisible(false);
                        ChatFraWatchLive.this.setBannerVisible(false);
                        ChatFraWatchLive.this.setTopicVisible(false);
                        ChatFraWatchLive.this.setRankVisible(false);
                        if (ChatFraWatchLive.this.giftFragment != null) {
                            ChatFraWatchLive.this.giftFragment.setPkMode(true);
                        }
                        if (ChatFraWatchLive.this.isGiftPanelShowing()) {
                            ChatFraWatchLive.this.hideGiftPanel(true);
                        }
                    }
                    ChatFraWatchLive.this.refreshPlayerState();
                    ChatFraWatchLive.this.updateMenuState();
                    ChatFraWatchLive.this.refreshDanmakuView();
                    ChatFraWatchLive.this.refreshVcallStatus();
                    ChatFraWatchLive.this.updateFirstRechargeEntry();
                    String tag13 = ChatFraWatchLive.TAG;
                }
            }
        };
        this.vipLayout = null;
        this.vipProductId = "kewld_vip_001";
        this.vipPrice = "$19.99/Month";
        this.buyVipListener = new ChatGiftFragmentV2.BuyVIPInterface() {
            @Override
            public final void onVipNotEnough() {
                ChatFraWatchLive.requestVipState(ChatFraWatchLive.this);
            }

            @Override
            public final void openVipPage(boolean z) {
                // Landscape is toggled away from before the VIP gift tab (3) opens.
                if (ChatFraWatchLive.this.isLandscape()) {
                    ChatFraWatchLive.this.toggleScreenOrientation();
                }
                ChatFraWatchLive.this.openGiftPanel(3);
            }

            @Override
            public final void onVipMore() {
                if (ChatFraWatchLive.this.isActivityAlive()) {
                    CalvaTraClient.getInstance().liveInterface.showPageByType(ChatFraWatchLive.this.getActivity(), 1007);
                }
            }

            @Override
            public final void onVipBuy() {
                ChatFraWatchLive live = ChatFraWatchLive.this;
                ChatFraWatchLive.startRecharge(live, 2, live.vipProductId, 5100, "直播间-VIP");
            }

            @Override
            public final String getVipPrice() {
                return ChatFraWatchLive.this.vipPrice;
            }

            @Override
            public final boolean isVipOne() {
                return ChatFraWatchLive.this.isVipTypeOne();
            }

            @Override
            public final boolean isVipTwo() {
                return ChatFraWatchLive.this.isVipTypeTwo();
            }

            @Override
            public final boolean isVipThree() {
                return ChatFraWatchLive.this.isVipTypeThree();
            }
        };
        this.pkCheckRunnable = new Runnable() {
            @Override
            public final void run() {
                if (!ChatFraWatchLive.this.isActive() && ChatFraWatchLive.this.pkAudienceControl != null && ChatFraWatchLive.this.pkAudienceControl.gameStarted) {
                }
            }
        };
        this.lastClickTime = 0;
        this.levelUpListener = new LevelUpDialog1.DialogActionInterF() {
            @Override
            public final void onLevelAction(int i) {
                // Tab 1 opens only in guide mode, while tabs 2 to 5 inclusive always open. Value 9
                // marks the live as finished and then refreshes the live page, and any other
                // value is ignored.
                if ((ChatFraWatchLive.this.guideMode && i == 1) || (i >= 2 && i <= 5)) {
                    if (!ChatFraWatchLive.this.isGiftPanelBlocked()) {
                        if (ChatFraWatchLive.this.giftFragment == null) {
                            return;
                        }
                        // The tab is stored before showing, so a hidden fragment opens on it. An
                        // already visible fragment just keeps the new pending tab.
                        ChatFraWatchLive.this.giftFragment.pendingTabType = i;
                        if (ChatFraWatchLive.this.giftFragment.isHidden) {
                            ChatFraWatchLive.this.showGiftPanel();
                        }
                    }
                } else if (9 == i) {
                    if (!ChatFraWatchLive.this.isFinished) {
                        ChatFraWatchLive.this.isFinished = true;
                    }
                    CalvaTraLiveInterface liveInterface = CalvaTraClient.getInstance().liveInterface;
                    CMVideoPlayerActivity cMVideoPlayerActivity = ChatFraWatchLive.this.playerActivity;
                    AccountManager.getInstance().getUserId();
                    liveInterface.refreshLive(cMVideoPlayerActivity);
                }
            }
        };
        this.retryCount = 0;
        this.vcallState = VCallState.IDLE;
        this.isInviteVisible = false;
        this.applyTimeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                // The timeout acts only if the apply is still pending. If the state has already
                // moved on (accepted, or reset), this is a no-op. It cancels, clears the applying
                // flag, returns to IDLE and reports TYPE_THREE, in that order.
                if (ChatFraWatchLive.this.vcallState == VCallState.APPLIED && ChatFraWatchLive.this.vcallEnabled) {
                    ChatFraWatchLive.this.onApplyCancelClick();
                    ChatFraWatchLive.this.setVcallApplying(false);
                    ChatFraWatchLive.this.setVcallState(VCallState.IDLE);
                    ChatFraWatchLive.this.switchCallState(LiveStateType.TYPE_THREE, false);
                }
            }
        };
        this.isInviteShown = false;
        this.inviteTimeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                // This acts only while visible and still INVITED. The invite view is hidden here
                // only when vcall is not enabled, and the state always returns to IDLE.
                if (ChatFraWatchLive.this.isVisible() && ChatFraWatchLive.this.vcallState == VCallState.INVITED) {
                    if (!ChatFraWatchLive.this.vcallEnabled) {
                        ChatFraWatchLive.this.setInviteVcallVisible(false);
                    }
                    ChatFraWatchLive.this.setVcallState(VCallState.IDLE);
                    // The trace is sent with reply 3 only when a non-empty vid exists, so rooms
                    // without a vid time out silently.
                    if (ChatFraWatchLive.this.videoInfo != null && !TextUtils.isEmpty(ChatFraWatchLive.this.videoInfo.vid)) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", ChatFraWatchLive.this.videoInfo.vid);
                        tracer.put("reply", 3);
                        tracer.put("mSdkTypeForReport", ChatFraWatchLive.this.videoInfo.sdkType);
                        tracer.report();
                    }
                }
            }
        };
        this.heartBeatStarted = false;
        this.heartBeatRunnable = new Runnable() {
            @Override
            public final void run() {
                // A heartbeat is sent only while an audience vcall player holds a non-null session
                // id. liveType falls back to 1 when videoInfo is null.
                if (ChatFraWatchLive.this.getAudienceVcallPlayer() != null && ChatFraWatchLive.this.getAudienceVcallPlayer().linkInfo.sessionId != null) {
                    HeartBeatMessageWithQosData data = new HeartBeatMessageWithQosData(ChatFraWatchLive.this.roomId, "uplive_server_ip", false, 0, "", ChatFraWatchLive.this.videoInfo == null ? 1 : ChatFraWatchLive.this.videoInfo.vType, new HeartBeatMessageWithQosData.IHeartBeatMessageWithQosDataCallback() {
                        @Override
                        public final void onHeartStats(ArrayList<UpLiveHeartBeatStat.HeartStatData> list) {
                            if (list != null && ChatFraWatchLive.this.getAudienceVcallPlayer() != null && ChatFraWatchLive.this.heartBeatStat != null) {
                                ChatFraWatchLive.this.heartBeatStat.restoreStats(list);
                            }
                        }

                        @Override
                        public final void onData(JSONObject object) {
                            if (object != null) {
                                // optInt yields 0 for missing keys, except hotValue, which
                                // defaults to -1 so that a missing value stays distinct from a
                                // real 0. The key "prais" is read exactly as spelled.
                                int praise = object.optInt("prais");
                                int userCount = object.optInt("now");
                                int money = object.optInt("hostcurrencynum");
                                int hot = object.optInt("roomstate");
                                int gift = object.optInt("minGiftGold");
                                ChatFraWatchLive.this.hotValue = object.optInt("hotValue", -1);
                                new StringBuilder("praise:").append(praise).append(", usercount:").append(userCount).append(", money:").append(money).append(", hot:").append(hot).append(", gift:").append(gift).append(", hotValue:").append(ChatFraWatchLive.this.hotValue);
                            }
                        }

                        @Override
                        public final ArrayList<UpLiveHeartBeatStat.HeartStatData> getHeartStats() {
                            if (ChatFraWatchLive.this.getAudienceVcallPlayer() != null && ChatFraWatchLive.this.heartBeatStat != null) {
                                return ChatFraWatchLive.this.heartBeatStat.drainStats();
                            }
                            // This returns a fresh empty list instead of null when there is no
                            // player or no stats holder.
                            return new ArrayList<>();
                        }
                    });
                    data.setTag(ChatFraWatchLive.this.getDebugTag());
                    HttpManager.getInstance();
                    HttpManager.send(data);
                }
            }
        };
        this.cachedTitle = null;
        this.cachedSubtitle = null;
        this.titleCached = false;
        this.flipTask = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.flipAvatar(ChatFraWatchLive.this);
            }
        };
        this.cleanupRunnable = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.this.refreshLiveData();
            }
        };
        this.buyGoldListener = new ChatGiftFragmentV2.BuyGoldInterface() {
            @Override
            public final void onBuyGoldClick(short s, int i, String str) {
                // The gold type is stored before the recharge dialog opens, so it is available
                // once the purchase completes.
                ChatFraWatchLive.this.buyGoldType = s;
                ChatFraWatchLive.this.showRechargeDialog(i, (String) null);
            }

            @Override
            public final void onBuyGoldRequested() {
                if (ChatFraWatchLive.this.isLandscape()) {
                    ChatFraWatchLive.this.toggleScreenOrientation();
                }
            }

            @Override
            public final void onBuyGoldDismiss() {
                // The callback is cleared on every dismiss so that a callback from an earlier
                // dismiss cannot fire later. Only the landscape path installs a new one.
                ChatFraWatchLive.this.callback = null;
                if (ChatFraWatchLive.this.videoInfo != null) {
                    // Rooms whose country code is the United States take a separate buy path and
                    // never open the daily page.
                    if (GlobalEnv.isUnitedStates(ChatFraWatchLive.this.videoInfo.countryCode)) {
                        onBuyGoldRequested();
                    } else if (ChatFraWatchLive.this.isLandscape()) {
                        // In landscape the page is deferred until the orientation change reports
                        // back. It opens for any result except 2.
                        ChatFraWatchLive.this.callback = new IndexCallback() {
                            @Override
                            public final void onResult(int i) {
                                if (i != 2) {
                                    openGiftShop();
                                }
                            }
                        };
                        ChatFraWatchLive.this.toggleScreenOrientation();
                    } else {
                        openGiftShop();
                    }
                }
            }

            private void openGiftShop() {
                // This reads videoInfo.vid, so it assumes videoInfo is non-null; both callers
                // reach it only after that check in onBuyGoldDismiss.
                String str = ServerAddressUtils.getStarlightDailyUrl() + "?vuid=" + ChatFraWatchLive.this.getHostUid() + "&vid=" + ChatFraWatchLive.this.videoInfo.vid;
                PostALGDataUtil.postFunctionActive(1905);
                ChatFraWatchLive.this.openWebUrl(str);
            }

            @Override
            public final void onGiftSent() {
                if (ChatFraWatchLive.this.isPkPlaying() && ChatFraWatchLive.this.pkAudienceControl != null) {
                    PKAudienceControl control = ChatFraWatchLive.this.pkAudienceControl;
                    // Removing and then re-posting restarts the 5000 ms wait on each gift. A burst
                    // of gifts therefore triggers one PK refresh, 5 s after the last gift.
                    if (control.mainHandler != null) {
                        control.mainHandler.removeCallbacks(control.positionRunnable);
                        control.mainHandler.postDelayed(control.positionRunnable, 5000L);
                    }
                }
            }

            @Override
            public final void onBuyGoldCount(int i) {
                ChatFraWatchLive.this.buyGoldCount = i;
            }
        };
        this.plateOpenListener = new ChatGiftFragmentV2.PlateOpenInterface() {
            @Override
            public final void onPlateOpen() {
                // While gifts are disabled, a toast replaces opening the turnplate.
                if (!ChatFraWatchLive.this.giftEnabled) {
                    ToastUtils.showResId(ApplicationDelegate.getApplication(), R.string.turnplate_cancel, 0);
                    return;
                }
                ChatFraWatchLive.this.setLinkMode(0);
            }
        };
        this.pkSupport = new PkSupportInterface() {
            @Override
            public final void onPkRoomChanged(String str) {
                ChatFraWatchLive.this.onLocalMessage(new SystemMsgContent(str));
            }

            @Override
            public final void onGiftTargetSelected(SendGiftTargetInfo sendGiftTargetInfo) {
                HeadIcon headIcon = new HeadIcon(sendGiftTargetInfo.uid, sendGiftTargetInfo.name, sendGiftTargetInfo.headUrl, null, 2, 0);
                // Only non-host targets are marked selected and carry the extra info. The uid
                // comparison ignores case, and a null hostUid counts as a different user.
                if (!sendGiftTargetInfo.uid.equalsIgnoreCase(ChatFraWatchLive.this.hostUid)) {
                    headIcon.selected = true;
                    headIcon.extraInfo = sendGiftTargetInfo.extra;
                }
                ChatFraWatchLive.this.showHeadIcon(headIcon);
            }

            @Override
            public final String getPkRoomId() {
                if (ChatFraWatchLive.this.pkAudienceControl != null) {
                    return ChatFraWatchLive.this.pkAudienceControl.pkId;
                }
                // "0" stands in for the PK room id when there is no PK control.
                return "0";
            }
        };
        this.giftFragmentHideListener = new ChatGiftFragmentV2.GiftFraHideListener() {
            @Override
            public final void onPanelHide() {
                // When the panel hides, the panel size is set to 150 × 120 dp. The with-gift
                // variant below uses 61 × 30 dp.
                ChatFraWatchLive.this.setGiftPanelSize(DimenUtils.dpToPx(150.0F), DimenUtils.dpToPx(120.0F));
            }

            @Override
            public final void onPanelHideWithGift(IGiftComBo iGiftComBo) {
                // Gift ids are parsed with Integer.valueOf, so a non-numeric id throws
                // NumberFormatException here for type-0 gifts.
                if (iGiftComBo != null && iGiftComBo.getType() == 0) {
                    if (iGiftComBo.isBagGift()) {
                        Integer.valueOf(iGiftComBo.getId()).intValue();
                        AccountManager.getInstance();
                    } else {
                        Integer.valueOf(iGiftComBo.getId()).intValue();
                        AccountManager.getInstance();
                    }
                }
                ChatFraWatchLive.this.setGiftPanelSize(DimenUtils.dpToPx(61.0F), DimenUtils.dpToPx(30.0F));
            }

            @Override
            public final void onHeadClick(HeadIcon headIcon, boolean z) {
                ChatFraWatchLive.this.dismissPopups();
                ChatFraWatchLive.this.showAnchorDialog(headIcon, z);
            }
        };
        this.guideGiftListener = new ChatGiftFragmentV2.GuideGiftInterface() {
            @Override
            public final void onGiftsLoaded() {
                // This is posted to mainHandler rather than called directly, so hideVcallPanel
                // runs on that handler's thread after the current call returns.
                ChatFraWatchLive.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ChatFraWatchLive.this.hideVcallPanel();
                    }
                });
            }

            @Override
            public final boolean isGuiding() {
                return ChatFraWatchLive.this.guideMode;
            }

            @Override
            public final void onFreeGiftSent() {
                // The toast appears 1000 ms after a free gift is sent. It uses long duration (1),
                // the custom after-guide layout, and gravity 80 (BOTTOM) raised 200 dp.
                ChatFraWatchLive.this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ChatFraWatchLive.this.guideToast = ToastUtils.makeText(ApplicationDelegate.getApplication().getApplicationContext(), ApplicationDelegate.getApplication().getResources().getString(R.string.after_guide_gift), 1);
                        View inflate = LayoutInflater.from(ApplicationDelegate.getApplication()).inflate(R.layout.after_guide_toast, null);
                        ChatFraWatchLive.this.guideToast.setView(inflate);
                        ChatFraWatchLive.this.guideToast.setGravity(80, 0, DimenUtils.dpToPx(200.0F));
                        ChatFraWatchLive.this.guideToast.show();
                    }
                }, 1000);
            }

            @Override
            public final void openActivityUrl(String str) {
                ChatFraWatchLive.this.openWebUrl(str);
            }

            @Override
            public final void openWebUrl(String str) {
                ChatFraWatchLive.this.openWebUrl(str);
            }

            @Override
            public final void onGiftSelected(int i, String str, Object obj) {
                ChatFraWatchLive.this.handleGiftSelected(i, str, obj);
            }
        };
        this.bonusCount = 0;
        this.bonusPending = false;
        this.bonusClickListener = new ChatGiftFragmentV2.OnBonusClickListener() {
            @Override
            public final void onBonusClick() {
                // Bonus clicks are ignored in landscape. The bonus tip is hidden first only when
                // bonus is enabled.
                if (!ChatFraWatchLive.this.isLandscape()) {
                    if (ChatFraWatchLive.this.bonusEnabled) {
                        ChatFraWatchLive.this.updateBonusPanel(false);
                    }
                    ChatFraWatchLive.this.showBonusPanel(0);
                }
            }
        };
        this.showFirstRecharge = true;
        this.sendGiftListener = new FirstRechargeSuccessDialog.OnSendGiftClickListener() {
            @Override
            public final void onSendGift() {
                // The first-recharge gift bag banner is dismissed only while the gift fragment's
                // activity is alive. The gift fragment is shown either way.
                if (ChatFraWatchLive.this.giftFragment != null && ChatFraWatchLive.this.giftFragment.isActivityAlive()) {
                    ChatFraWatchLive.this.giftFragment.isFirstRechargeShown = false;
                    ChatFraWatchLive.this.giftFragment.updateTopTip();
                }
                ChatFraWatchLive.this.showGiftPanel();
            }
        };
        this.inputClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatFraWatchLive.sendDanmaku(ChatFraWatchLive.this);
            }
        };
        this.msgInputCallback = new MsgInputFragment.DanmakuSwitchListener() {
            @Override
            public void onDanmakuToggled(boolean on) {
                ChatFraWatchLive.this.onDanmakuVisibilityChanged(on);
            }

            @Override
            public int getSwitchLevel() {
                return ChatFraWatchLive.this.specialDanmakuType;
            }
        };
        this.giftPanelCallback = new ChatGiftFragmentV2.SendFreeDanmakuInterface() {
            @Override
            public final void sendFreeDanmaku(GiftBagItemBeanV2 item) {
                ChatFraWatchLive.this.handleGiftBagItem(item);
            }

            @Override
            public final void sendFreeDanmaku(GiftBagV2 bagGift) {
                ChatFraWatchLive.this.handleGiftBag(bagGift);
            }
        };
        this.lastGiftTime = 0;
        this.cameraMaskExpanded = false;
        // The small mask's close button (vcall_small_mask_close) ends the viewer's own call; its
        // camera switch goes through maskClickListener.
        this.cameraSwitchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatFraWatchLive.this.isActive()) {
                    ChatFraWatchLive.this.stopMyVcall(VCall.StopReason.USER_QUIT);
                }
            }
        };
        this.maskClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mask clicks are ignored unless the room is active. cameraMaskImage, cameraLayout
                // and vcallContainer must be bound before any click, since only the toggle branch
                // checks cameraLayout for null.
                if (ChatFraWatchLive.this.isActive()) {
                    if (view.getId() == R.id.vcall_small_mask_camera_open) {
                        // Opening the camera hides the mask and makes the container clickable.
                        // Closing it (camera_down) collapses the menu, shows the mask and makes
                        // the container unclickable.
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(View.GONE);
                        ChatFraWatchLive.this.onVcallHidden();
                        ChatFraWatchLive.this.vcallContainer.setClickable(true);
                    } else if (view.getId() == R.id.vcall_small_mask_camera_down) {
                        ChatFraWatchLive.this.cameraMaskExpanded = false;
                        ChatFraWatchLive.this.cameraLayout.setVisibility(View.GONE);
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(View.VISIBLE);
                        ChatFraWatchLive.this.onVcallShown();
                        ChatFraWatchLive.this.vcallContainer.setClickable(false);
                    } else if (view.getId() == R.id.vcall_small_mask_camera_switch) {
                        ChatFraWatchLive.this.cameraMaskExpanded = false;
                        ChatFraWatchLive.this.cameraLayout.setVisibility(View.GONE);
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(View.GONE);
                        ChatFraWatchLive.this.switchVcallCamera();
                    } else if (view.getId() == R.id.vcall_small_mask) {
                        // A tap on the mask flips the expanded flag and shows or hides the camera
                        // menu to match.
                        ChatFraWatchLive.this.cameraMaskExpanded = !ChatFraWatchLive.this.cameraMaskExpanded;
                        if (ChatFraWatchLive.this.cameraLayout != null) {
                            ChatFraWatchLive.this.cameraLayout.setVisibility(ChatFraWatchLive.this.cameraMaskExpanded ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        };
        this.playerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This assumes playerActivity and its currentFragment are both set when the click
                // arrives.
                ChatFraWatchLive.this.playerActivity.currentFragment.closePlayer();
            }
        };
        this.isReporting = new AtomicBoolean(false);
        this.finishedFlag = false;
        // uiHandler is bound explicitly to the main Looper, whatever thread constructs the
        // fragment, unlike mainHandler.
        this.uiHandler = new Handler(Looper.getMainLooper());
    }
    protected boolean liveFlag;
    protected RelativeLayout anchorInfoLayout;
    protected TextView anchorTitleView;
    private boolean closeFlag;
    private View anchorAreaView;
    private ServiceConfigManager serviceConfig;
    private AsyncCircleImageView anchorAvatarView2;
    private ChatFraSdk.CMVideoPlayerFraDelegate playerDelegate;
    private LowMemImageView animatedImage;
    View guideView;
    SevenVcallAudienceControl sevenVcallControl;
    private TurnplateFragment turnplateFragment;
    private boolean cashFlag;
    private CheckInResultManager checkInManager;
    boolean flagHs;
    protected View rootViewTop;
    private boolean flagGX = false;
    private boolean checkFlag = false;
    private boolean flagHv;

    @Override
    public final void setPlayerFraDelegate(ChatFraSdk.CMVideoPlayerFraDelegate p) {
        playerDelegate = p;
    }

    /**
     * Does nothing, and reports nothing, when no share fragment exists.
     */
    @Override
    public final void onShareClicked(String url) {
        if (shareFragment != null) {
            shareRequested = true;
            shareUrl = url;
            hideShareLayer();
            refreshShareFragment();
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot2");
            tracer.put("kid", 2);
            tracer.report();
        }
    }

    /**
     * Unlike a cancel, a finished share also clears share state and resets the vcall state.
     */
    @Override
    public final void onCaptureReleased() {
        shareBitmap = null;
        shareCancelled = true;
        clearShareState();
        resetVcallState();
    }

    @Override
    public final void onShowDenied() {
        shareBitmap = null;
        shareCancelled = true;
    }

    @Override
    public final void onRecordDialogShown() {
        // 4 is View.INVISIBLE. The overlay keeps its layout space while the record dialog is up.
        if (shareOverlay != null) {
            shareOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The close button is hidden while recording. Without a recorder both calls are no-ops and the
     * button stays as it was.
     */
    final boolean isRecording() {
        return screenRecorder != null && screenRecorder.isRecording();
    }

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
        if (shareOverlay != null) {
            shareOverlay.setVisibility(View.VISIBLE);
        }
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
                        if (!canShowDialog(hostContext)) {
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
                            public final void onDismissed() {
                                releaseDialogLock(hostContext);
                                recordShareFragment = null;
                            }
                        };
                        recordShareFragment.bindVideo(videoInfo, vidInfo);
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
     * The record dialog may already have been closed (back key, vcall status change), so it is
     * finished only while set. It is cleared here.
     */
    @Override
    public final void onRecordStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recordDialog != null) {
                    recordDialog.finishRecording(3);
                }
                recordDialog = null;
                setBottomWidgetsVisible(true);
                setVcallSwitch(true);
                if (shareOverlay != null) {
                    shareOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void refreshGiftFragment() {
        ChatGiftFragmentV2 chatGiftFragmentV2 = this.giftFragment;
        if (chatGiftFragmentV2 != null) {
            chatGiftFragmentV2.refreshTabs();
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
                sevenVcallControl.setViewVisible(false);
            }
        }
        if (isUnionVcallActive()) {
            if (unionAudienceControl != null) {
                unionAudienceControl.setUnionVisible(false);
            }
        }
        if (pkAudienceControl != null) {
            pkAudienceControl.updateVisibility(false);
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
                sevenVcallControl.setViewVisible(true);
            }
        }
        if (isUnionVcallActive()) {
            if (unionAudienceControl != null) {
                unionAudienceControl.setUnionVisible(true);
            }
        }
        if (pkAudienceControl != null) {
            pkAudienceControl.updateVisibility(true);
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
        giftEnabled = !isInVcall() && !isPrivateRoom() && turnPlateData != null && videoInfo != null && videoInfo.roomMode == 0;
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

        this.keyboardManager = (KeyboardManager) this.liveContext.getManager("MANAGER_KEYBOARD");
        if (keyboardManager != null) {
            keyboardManager.addOnLiveKeyboardListener(this);
        }

        this.serviceConfig = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        // The room's bottom entries live in its context; initBottomViews fills them.
        this.entryManager = (EntryManager) this.liveContext.getManager("MANAGER_BOTTOM_ENTRY");
        // One query manager per room for the user cards, as the broadcaster's room gets from its host.
        this.anchorQueryManager = new AnchorDialogQueryManager();

        turnPlateData = PlateDataManager.getInstance().turnPlateData;

        // From here the default EventBus holds a reference to this fragment until it is
        // unregistered.
        EventBus.getDefault().register(this);

        // The room is the live of the video's host.
        this.hostUid = this.anchorId = this.anchorUid = videoInfo.userId;
        this.videoId = videoInfo.vid;
        this.liveId = this.roomId = videoInfo.vid;
        // A wide live can turn to landscape, so its landscape controls show.
        this.canShowControls = videoInfo.isWide();
        this.hostName = this.anchorName = videoInfo.uname;
        this.hostFace = this.anchorFace = videoInfo.uface;

        UaHelper.resetSingleAnchorCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept and returned again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.chat_fra_watch_live, container, false);

            if (keyboardManager != null) {
                keyboardManager.keyboardView = rootView;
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
        coinBar = (com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView) rootView.findViewById(R.id.kcoin_and_praise_container);

        // Inside this branch hasAccountFlag() is true, so every switch is set off. For example,
        // setSwitch(false) and setVisible(false, true).
        if (hasAccountFlag()) {
            if (soundSwitch != null) {
                soundSwitch.setSwitch(!hasAccountFlag());
            }
            if (coinBar != null) {
                coinBar.setSwitch(!hasAccountFlag());
            }
            // The box view is touched only when its list already has boxes.
            if (popTaskBoxView != null && popTaskBoxView.getLeaderBoardInfo() != null && popTaskBoxView.getLeaderBoardInfo().boxList.size() > 0) {
                popTaskBoxView.setVisible(!hasAccountFlag(), hasAccountFlag());
            }
            if (starlightEntry != null) {
                starlightEntry.setSwitch(!hasAccountFlag());
            }
            if (treasureBoxEntry != null) {
                treasureBoxEntry.setSwitch(!hasAccountFlag());
            }
        }

        userTitleView = rootView.findViewById(R.id.user_title);
        messageList = (RecyclerView) rootView.findViewById(R.id.scrollView_linearlayout);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageListController = new ChatMessageListController(getActivity());
        messageListController.setHostInfo(false, anchorName);
        messageListController.hostUid = hostUid;
        messageListController.setRecyclerView(messageList);
        friendCountView = (RollingTextView) rootView.findViewById(R.id.friend_count);
        initHeadList(rootView);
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
        CloudConfigExtra.loadFromNet();
        if (coinBar != null && taskBonusMsg != null) {
            coinBar.showTaskBonus();
            coinBar.setTaskBonusMsg(taskBonusMsg);
        }
        setupTopBar();
        initLandscapeButtons();
        initEngineAnim((ViewGroup) rootView.findViewById(R.id.engine_anim_container));
        anchorAreaView = rootView.findViewById(R.id.img_close);
        anchorAreaView.setOnClickListener(this);
        touchLayer.setCustomRelativeLayoutInterface(this);
        // Custom touch handling is installed only in fullscreen or prerecorded mode.
        if (isFullscreenMode || isPrerecorded) {
            touchLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return handleTouch(event);
                }
            });
        }

        tipView = (TextView) rootView.findViewById(R.id.topic_tip);
        tipView.setOnClickListener(new ChatFraWatchLiveTipHideClickListener(this));
        // playerActivity is still null here if onCreate saw no activity.
        levelUpManager = new LevelUpDialogsManager(playerActivity, dialogDelegate, levelUpListener);
        // The level game's dialogs share the level-up dialogs' lock, as in the broadcaster's room.
        levelTempletDialogManager = new LevelTempletDialogManager(getActivity(), false, dialogDelegate, dialogDelegate,
                LevelTempletSrcManager.getInstance().getString("activevid"));
        levelTempletGame = new LevelTempletGame(roomId, levelGameDelegate, uiHandler);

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
        messageList.addOnScrollListener(new ChatFraWatchLiveClosure72(this));

        liveDataManager = new LiveDataManager(roomId, false, getHostUid(), new ChatFraWatchLiveLiveDataCallback(this));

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
        return AccountManager.getInstance().getCurrentAccount().statusFlag == 1;
    }

    @Override
    public final void showCheckInResult() {
        if (giftIcon == null) {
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
        giftIcon.getLocationInWindow(pos);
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
        BaseTracer tracer = new DualTracerImpl("lm_drawcastle").setPrimaryEnabled(false).setSecondaryEnabled(true);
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
        ConfigEntry quality = entryManager.findEntry(115);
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
            hostHeadView.loadImage(hostAvatarUrl, R.drawable.default_icon);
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
        if (turnplateFragment != null && !turnplateFragment.isRemoving() && isActivityAlive()) {
            // A spinning plate is never removed; the call returns and leaves it open.
            if (turnplateFragment.isSpinning()) {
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
        if (turnplateFragment != null && turnplateFragment.isRemoving()) {
            return;
        }
        contentContainer.setVisibility(View.VISIBLE);
        turnplateFragment = new TurnplateFragment();
        turnplateFragment.callBack = new TurnplateFragment.OnTurnPlateCallBack() {
            @Override
            public void onOpenPage(String fansName, String gift) {
                // The plate is hidden first; the close result is reported afterwards.
                hideTurnplate();
                ChatFraWatchLive.this.onTurnplateClosed(fansName, gift);
            }

            @Override
            public void onFirstHintShown() {
                turnPlateData.firstGoNotice = 2;
            }

            @Override
            public void onPlateUpdated(TurnplateBo plateInfo, int luckyCount) {
                onPlateLuckyChange(new PlateLuckyChangeMsgContent(plateInfo, luckyCount));
            }

            @Override
            public void onLoginRequired() {
                handleActionCode(105);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putParcelable("turn_plate", turnPlateData);
        bundle.putParcelable("vid", videoInfo);
        bundle.putInt("from", from);
        turnplateFragment.setArguments(bundle);
        // Added under the tag "plate" to the turnplate container and committed even after state is
        // saved.
        getChildFragmentManager().beginTransaction().add(R.id.watchlive_turnplate_container, turnplateFragment, "plate").commitAllowingStateLoss();
        LiveCommonReport.reportSingleClick(22, 0, roomId, 0);
    }
    private ImageView cameraIconView;
    private View landscapeView;

    private boolean isMicOn = false;
    private TextView hotCountView;
    private TurnPlateH5Fragment turnPlateFragment;
    View guideInviteView;
    private boolean isWaitingVcall;
    private boolean hostVisible;
    private boolean eatGameActive;
    protected boolean isEntryEnabled = true;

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
                    turnplateFragment.plateData.plates.get(plateType).myFireValue = lucky;
                    if (plateType == turnplateFragment.plateType) {
                        turnplateFragment.progressView.setProgressWithMax(turnplateFragment.plateBo.fullFireValue, turnplateFragment.plateBo.myFireValue);
                        turnplateFragment.progressView.setPlateType(turnplateFragment.plateType);
                        turnplateFragment.progressText.setText(ApplicationDelegate.getApplication().getString(R.string.lucky_turnplate) + "  " + turnplateFragment.plateBo.myFireValue + "/" + turnplateFragment.plateBo.fullFireValue);
                    }
                }
            }
            // The shared copy is updated even when the turnplate fragment is absent or the view is
            // not ready, so a fragment opened later reads the current value.
            PlateDataManager instance = PlateDataManager.getInstance();
            int lucky2 = msgContent.getLucky();
            int plateType2 = msgContent.getPlateType();
            if (instance.turnPlateData.plates.get(plateType2) != null) {
                instance.turnPlateData.plates.get(plateType2).myFireValue = lucky2;
            }
            // The threshold restarts at 100 after reaching 1000.
            if (msgContent.getPlateType() == 0) {
                // A tip is shown at most once per threshold. If the stored value is 300, a nextTo
                // of 300 is skipped and a nextTo of 400 shows the tip and stores 400. Only 1000
                // followed by 100 may go backwards.
                if ((this.goldCount < msgContent.getNextTo() || (this.goldCount == 1000 && msgContent.getNextTo() == 100)) && TurnplatePresenter.isLuckyValue(msgContent.getLucky())) {
                    this.goldCount = msgContent.getNextTo();
                    super.onReceiveMessage(msgContent);
                    TurnplateReport.reportEntrance(this.videoInfo, msgContent.getPlateType() + 1, 2, 1);
                }
            } else if ((this.vipCount < msgContent.getNextTo() || (this.vipCount == 1000 && msgContent.getNextTo() == 100)) && TurnplatePresenter.isLuckyValue(msgContent.getLucky())) {
                this.vipCount = msgContent.getNextTo();
                super.onReceiveMessage(msgContent);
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
            this.contentContainer.setVisibility(View.GONE);
            this.turnPlateFragment = null;
        }
    }

    @Override
    public final boolean isContentVisible() {
        // 0 is View.VISIBLE.
        return this.contentContainer != null && this.contentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 初始化pk
     */
    private void initPkAudienceControl() {
        // Created at most once, and only for a single-host live that is neither group nor vcall.
        // Later calls do nothing while the control exists.
        if (this.videoInfo != null && !isUnionLive() && !isVcallActive() && this.pkAudienceControl == null) {
            this.pkAudienceControl = new PKAudienceControl(this.activity, this.liveId, getHostUid(), this.videoInfo.uface, this.videoInfo.uname, this, (ViewGroup) this.rootLayout.findViewById(R.id.vcall_union_viewstub), this.vcallCallback, getDebugTag());
            PKAudienceControl pKAudienceControl = this.pkAudienceControl;
            ViewGroup viewGroup = (ViewGroup) this.rootLayout.findViewById(R.id.nonscreen_pk_container);
            String str = getHostUid();
            CustomFrameLayout customFrameLayout = this.touchLayer;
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
            // The landscape buttons forward their clicks to giftIcon and fullScreenButton.
            // Both must be set before the first click arrives.
            this.micIconView.setOnClickListener(new ChatFraWatchLiveLandscapeGiftClickListener(this));
            this.cameraIconView = (ImageView) inflate.findViewById(R.id.screen_switch_btn);
            this.cameraIconView.setOnClickListener(new ChatFraWatchLiveLandscapeScreenClickListener(this));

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
        if (this.activity != null && this.videoInfo != null && this.videoInfo.isWide() && isVcallActive() && this.canShowControls && this.activity.getRequestedOrientation() == 1) {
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
                    this.vcallInviteManager.hideDialogs();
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
        this.chestManager = new ChestManager(this.activity, this.dialogLock, this.mainHandler, this.liveId, false);
        this.chestManager.start();
        this.chestManager.chestResultListener = new ChestManager.OnChestResultListener() {
            @Override
            public final void onChestResult() {
                if (ChatFraWatchLive.this.rechargeDialog != null) {
                    ChatFraWatchLive.this.rechargeDialog.resetRechargeView();
                }
                if (ChatFraWatchLive.this.giftFragment != null) {
                    ChatFraWatchLive.this.giftFragment.refreshCoinText();
                }
            }
        };
        // The chest anchor comes from the current player fragment only when the host is a
        // CMVideoPlayerActivity.
        if (this.activity instanceof CMVideoPlayerActivity) {
            this.chestManager.chestAnchor = ((CMVideoPlayerActivity) this.activity).currentFragment.chestAnchor;
        }
        this.taskBonusManager = new TaskBonusManager(this.activity, this.dialogLock, this.mainHandler, false, this.videoInfo, this.giftAnimatorHelper);
        this.taskBonusManager.startChestThread();
        initTrivia();
        this.taskBonusManager.callback = new TaskBonusManager.TaskBonusInterface() {
            @Override
            public final void onBonusOpened(TaskBonusMessages.TaskBonusBean bean) {
                if (!(ChatFraWatchLive.this.coinBar == null)) {
                    ChatFraWatchLive.this.coinBar.reset();
                    ChatFraWatchLive.this.coinBar.setTaskBonusMsg(bean);
                }
            }

            @Override
            public final void onBonusShown(TaskBonusMessages.TaskBonusBean bean) {
                if (ChatFraWatchLive.this.sysMsgText != null) {
                    ChatFraWatchLive.this.sysMsgText.setText(bean.bulletText);
                }
                if (!(ChatFraWatchLive.this.coinBar == null)) {
                    ChatFraWatchLive.this.coinBar.setTaskBonusMsg(bean);
                }
            }

            @Override
            public final void onNextBonus(TaskBonusMessages.TaskBonusBean bean, boolean z) {
                if (!z && bean != null) {
                    if (!(ChatFraWatchLive.this.coinBar == null)) {
                        ChatFraWatchLive.this.coinBar.reset();
                        ChatFraWatchLive.this.coinBar.setTaskBonusMsg(bean);
                    }
                    if (ChatFraWatchLive.this.sysMsgText != null) {
                        ChatFraWatchLive.this.sysMsgText.setText(bean.bulletText);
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
                indexCallback.onResult(configuration.orientation);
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
        return this.pkAudienceControl != null && this.pkAudienceControl.gameStarted;
    }

    private void applyPortraitPlayerLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (this.videoInfo != null && this.videoInfo.isWide() && isVcallActive()) {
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
        if (this.playerActivity != null && this.playerActivity.pendingDialog != null) {
            this.playerActivity.pendingDialog.dismiss();
            this.playerActivity.pendingDialog = null;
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
            this.shareFragment.bindVideoAndRefresh(isLandscapeMode(), this.videoInfo, 0);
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
        if (isVcallActive() && this.isWaitingVcall) {
            adjustLandscapeOnEnter();
        }
    }

    private long startTimeMillis;

    @Override
    public final void onSendGiftClicked() {
        if (this.videoInfo != null) {
            GiftSendReport.INSTANCE.report(1, -1, 1, 2, "", "", -1, "", "-1", -1, "", this.videoInfo.vid, this.videoInfo.userId, -1, -1, -1, "", "", isLandscapeStyle() ? 1 : 2, 2);
        }
        // Ignore repeated taps within 200 ms.
        if (System.currentTimeMillis() - this.recordStartTime < 200) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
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
                ChatFraWatchLive.this.setInputBarVisible(!isHidden);
                ChatFraWatchLive.this.setTopBarVisible(!isHidden);
                ChatFraWatchLive.this.bottomEntryLayout.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
            }
        }, 180);
        // The click time is stored under the current user id, using the same timestamp as the tap
        // window.
        this.serviceConfig.setGiftIconClickTime(AccountManager.getInstance().getUserId(), this.recordStartTime);
        showTipView(false, "");
        ConfigManager.setGiftIconHas();
        new BaseTracerImpl("kewl_70020").put("liveid2", this.liveId).put("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * The first match wins, so the order sets the priority. Link mode with trivia gives 8, a PK in
     * play 11, the eat game 13, a vcall 2, a group live 5, a visible host 4, and anything else 1.
     * For example, a PK during a vcall gives 11.
     */
    private int getPlayModeCode() {
        if (isInVcall() && this.triviaController != null) {
            return 8;
        }
        if (this.pkAudienceControl != null && this.pkAudienceControl.gameStarted) {
            return 11;
        }
        if (this.eatGameActive) {
            return 13;
        }
        if (isVcallActive()) {
            return 2;
        }
        return isUnionLive() ? 5 : this.hostVisible ? 4 : 1;
    }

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
    protected ViewGroup containerView;
    Runnable anchorLeaveRunnable;

    private boolean isGiftShowing;

	private boolean eatGameStarting = false;
    private boolean isVcallShowing;
    private boolean isLandscape;
    private UserInfo2 pendingInfo;
    private int lastTriviaId = 0;


    @Override
    public final void toggleShareFragment() {
        PostALGDataUtil.postFunctionActive(101);
        hideKeyboard();
        if (!isMicOn) {
            initShareFragment();
        }

        // The share bar is toggled only when isMicOn is set and the fragment's activity is still
        // alive; the delegate and apply frame below are updated either way.
        if(shareFragment != null && shareFragment.isActivityAlive() && isMicOn) {
            shareFragment.setShareCount(bonusCount);
            shareFragment.setShareScene(computeShareScene());
            shareFragment.shareSource = 1;
            // Each call flips the share bar state, but a pending capture share always forces it
            // open, so two taps during a capture do not close it.
            isSwitching = !isSwitching;
            if (shareCaptureRequested) {
                isSwitching = true;
            }

            if (isSwitching) {
                shareContainer.setVisibility(View.VISIBLE);
                if (videoInfo != null) {
                    new BaseTracerImpl("kewl_190003")
                            .put("kid", "2")
                            .put("source", "1")
                            .put("liveid2", videoInfo.vid)
                            .put("userid2", AccountManager.getInstance().getUserId())
                            .report();
                }
            } else {
                shareContainer.setVisibility(View.GONE);
            }
            if (isSwitching) {
                sendEndSignal(false, "");
            }

            // One share type per open, in this priority: gift, then eat game, then trivia, then
            // default. The gift and eat game flags are cleared here, so they apply to one open
            // only.
            if (isGiftShowing) {
                shareFragment.sourceType = 528;
                isGiftShowing = false;
            } else if (eatGameStarting) {
                shareFragment.sourceType = 530;
                eatGameStarting = false;
                shareFragment.shareSource = 24;
            } else if(isTriviaLive()) {
                shareFragment.sourceType = 532;
            } else {
                shareFragment.sourceType = 0;
            }

            // outAppShare is consumed here, and its open type can still be replaced by the capture
            // or trivia branches below.
            if (outAppShare) {
                outAppShare = false;
                shareFragment.shareSource = 6;
            }

            // The capture share works on a copy of the video info, so the capture image URL does
            // not leak into the shared videoInfo.
            if(shareCaptureRequested) {
                VideoDataInfo video = videoInfo.copy();
                video.infoProxy.access_videocapture(captureImageUrl, 2);
                video.refreshFromProxy();
                shareFragment.bindVideoAndRefresh(
                        isLandscapeScreen(),
                        video,
                        1);
                shareFragment.shareSource = 8;
            } else if(isTriviaLive() && triviaController != null) {
                VideoDataInfo video = videoInfo.copy();
                String inviteContent = CloudConfigDefine.getLiveTriviaShareText(
                        triviaController.getMoneyText().replace("$", ""));
                final TriviaConfigureBo bo = triviaController.configure;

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
                        video.infoProxy.access_title(shareTitle, 2);
                        String shareUrl = bo.getShareUrl(1, videoInfo.countryCode);
                        video.infoProxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(1, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.infoProxy.access_videocapture(sharePic, 2);
                        }
                    }
                } else if (retryCount == 3) {
                    String replace = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt2,
                            AccountManager.getInstance().getCurrentAccount().nickname,
                            triviaController.winnerText);

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(1, replace);
                        video.infoProxy.access_title(shareTitle, 2);
                        new StringBuilder().append(lastTriviaId);
                        String shareUrl = bo.getShareUrl(2, videoInfo.countryCode);
                        video.infoProxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(2, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.infoProxy.access_videocapture(sharePic, 2);
                        }
                    }

                    shareFragment.shareSource = 19;
                } else if (retryCount == 4) {
                    String replace = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt3,
                            triviaController.getMoneyText());

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(3, replace);
                        video.infoProxy.access_title(shareTitle, 2);
                        new StringBuilder().append(lastTriviaId);
                        String shareUrl = bo.getShareUrl(3, videoInfo.countryCode);
                        video.infoProxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(3, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.infoProxy.access_videocapture(sharePic, 2);
                        }
                    }

                    shareFragment.shareSource = 18;
                } else if (videoInfo != null) {
                    if (TextUtils.isEmpty(inviteContent)) {
                        inviteContent = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_5);
                    }

                    if (null != bo) {
                        String shareTitle = bo.getShareTitle(4, inviteContent);
                        video.infoProxy.access_title(shareTitle, 2);
                        String shareUrl = bo.getLiveShareUrl(videoInfo.countryCode);
                        video.infoProxy.access_shareurl(shareUrl, 2);
                        String sharePic = bo.getSharePic(4, videoInfo.videoCapture);
                        if (!TextUtils.isEmpty(sharePic)) {
                            video.infoProxy.access_videocapture(sharePic, 2);
                        }
                    }
                }
                video.refreshFromProxy();
                shareFragment.bindVideoAndRefresh(
                        isLandscapeScreen(),
                        video,
                        0);
                shareFragment.setShareScene(532);
            } else {
                shareFragment.bindVideoAndRefresh(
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
            playerDelegate.onShareVisibleChanged(isSwitching);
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
        // never updates the layout. The panel is shown by updateInputLayout's toggle, not by the base.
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
            inputFragment.reset();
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
        if(shareFragment.isBarVisible()) {
            isSwitching = false;
            shareFragment.animateBar(Boolean.FALSE);
        }

        if(!giftFragment.isHidden) {
            updateGiftPanel(true, -1);
        }

        if(isOverlayShowing()){
            hideTurnplate();
            clearOverlay();
        }

        updateLayoutVisibility(!isInput);
        bottomMenu.updateVisibility(isInput ? View.INVISIBLE : View.VISIBLE);
        setInputBarVisible(isInput);

        if(playerDelegate != null) {
            playerDelegate.onInputVisibleChanged(isInput);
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
                recordDialog.ownerId = anchorId;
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
                                        taskEntryView.setVisibility(View.VISIBLE);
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
        newTaskInfoMessage.setTag(getDebugTag());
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
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.wornBadgeDefault)) {
                anchorAvatarView2.setVirefiedImg(videoInfo.wornBadgeDefault);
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
                officialIcon.setImageResource(R.drawable.official_live_icon);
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
    Rect clipRect;

    /**
     * Returns true when the touch is used here, false when it should go on. Each open panel is
     * closed one per touch, in this order: user card, share bar, overlay, input panel, bonus
     * panel.
     */
    protected final boolean onTouchOutside(final MotionEvent event) {
        if(!isReady()) return false;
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
            hideTurnplate();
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

        resetVcallState();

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
                setPanelVisible(false);
            } else {
                setPanelVisible(true);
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
                    praiseView.stopAutoPraise();
                    praiseView.startAutoPraise();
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
                    praiseView.stopAutoPraise();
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
        if (VCallAudienceView.getInstance().visible && videoInfo != null && !isInVcall()) {
            Rect clipRect = VCallAudienceView.getInstance().firstRect;
            if (clipRect != null && clipRect.contains((int)event.getX(), (int)event.getY())) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickFanBeam(0);
                }
            }
            clipRect = VCallAudienceView.getInstance().secondRect;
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
                hideTurnplate();
            }
            return false;
        }

        if(bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            if(showTips) {
                bottomPanel.setVisibility(View.GONE);
            }
            return false;
        }

        if (popupDialog != null && popupDialog.isShowing()) {
            if (showTips) {
                dismissPopupDialog();
            }
            return false;
        }
        resetVcallState();
        return true;
    }

    @Override
    protected final void dismissBonusPanel() {
        // The views are restored only if bonusEnabled is still set after the base class has closed
        // the panel.
        super.dismissBonusPanel();
        if (bonusEnabled) {
            bottomMenu.updateVisibility(View.VISIBLE);
            updateGiftPanel(true, -1);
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
        if(!isReady()) return;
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

        // Both branches toggle the keyboard the same way; each also clears isLandscape afterwards.
        if (keyboardManager != null && keyboardManager.isKeyboardShowing) {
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

    ObjectAnimator rotateAnimator;
    boolean isLinked;
    View bottomBar;

    private View notifyEntryView;
    private boolean isBoardShown;

    /** A single-guest vcall room: neither a seven/nine-seat room nor a union (group) room. */
    final boolean isNormalVcall() {
        return !isSevenVcall() && !isUnionLive();
    }

    /** Free danmaku left to send; each sent danmaku lowers it while positive. */
    int danmakuRemaining;

    final boolean isFreeDanmaku() {
        return danmakuRemaining > 0;
    }

    /** Barrage (danmaku) mode is the input panel's danmaku switch. */
    final boolean isBarrageMode() {
        return inputFragment != null && inputFragment.danmakuEnabled;
    }

    final void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (leftControls != null) {
            leftControls.setVisibility(visibility);
        }
        if (rightControls != null) {
            rightControls.setVisibility(visibility);
        }
    }

    /** The bottom menu is made invisible, not gone, so the layout keeps its place. */
    final void setMenuVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    final boolean isOverlayShowing() {
        return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
    }

    final void clearOverlay() {
        overlayContainer.removeAllViews();
        overlayContainer.setVisibility(View.GONE);
    }

    final KewlPlayerVideoHolder getPlayerHolder() {
        return playerActivity.currentFragment.playerHolder;
    }

    final void setHostViewVisible(boolean visible) {
        if (hostInfoLayout != null) {
            hostInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setTopBarVisible(boolean visible) {
        if (topBar != null) {
            topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setMessageVisible(boolean visible) {
        if (chatMsgLayout != null) {
            chatMsgLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setPraiseVisible(boolean visible) {
        if (praiseView != null) {
            praiseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void updateControlsVisibility(boolean showAnnouncement) {

        // In the hidden view mode, nothing is toggled, not even the announcement.
        if (viewMode == hiddenViewMode) {
            return;
        }
        if (announcementLayout != null) announcementLayout.setVisibility(showAnnouncement ? View.VISIBLE : View.GONE);

        if (praiseView != null) {
            // INVISIBLE keeps the bottom controls' space while the announcement covers them.
            praiseView.setVisibility(showAnnouncement ? View.INVISIBLE : View.VISIBLE);
        }

        if (isLandscape() && notifyEntryView != null) {
            refreshInputStyle(isBoardShown);
        }
        if (!isLandscape() && bottomBar != null) {
            refreshInputStyle(isBoardShown);
        }

        // The text is refreshed only when the announcement is being hidden, so the static label
        // shows the latest content.
        if (inputFragment != null && !showAnnouncement) {
            String msg = inputFragment.getInputText();
            announcementText.setText(msg);
        }
        // Link mode follows the announcement only during a call, and never in multi-beam or group
        // rooms.
        if (hostVisible && !isSevenVcall() && !isUnionLive()) {
            setLinkControlsVisible(!showAnnouncement);
        }
        if (showAnnouncement) {
            sendEndSignal(false, "");
        }

        if (viewMode == sideViewMode) {
            if (landscapeView != null) landscapeView.setVisibility(!showAnnouncement ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;
        LetterDispatcher.getInstance().addReceiver(this);
        if (captureShare != null) {
            captureShare.startListening(captureCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onLivePause();
    }

    @Override
    public void onStop() {
        super.onStop();
        LetterDispatcher.getInstance().removeReceiver(this);
        if (captureShare != null) {
            captureShare.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (anchorDialogHelper != null) {
            anchorDialogHelper.dismiss();
        }
        if (rechargeDialog != null) {
            rechargeDialog.resetRechargeView();
        }
        if (vcallInviteManager != null) {
            vcallInviteManager.onResume();
        }
        // First recharge is released before being refreshed, so its state is rebuilt on every
        // resume.
        releaseFirstRecharge();
        refreshFirstRecharge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        cancelTimer();
        // An active call is stopped outright. A pending application is withdrawn only while still
        // APPLIED, so an accepted or invited state is not cancelled here.
        if (hostVisible) {//VCall连线中通知停止
            stopMyVcall(VCall.StopReason.USER_QUIT);
        } else if(isLinked) {//申请中的取消
            if (vcallState == VCallState.APPLIED) {
                sendInteractEntry(false);
            }
        }
        if (rippleView != null) {
            rippleView.stop();
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (levelTempletGame != null) {
            levelTempletGame.stop();
        }

        if (praiseView != null) {
            praiseView.setActive(false);
            praiseView.stopAutoPraise();
        }

        if (screenRecorder != null) {
            screenRecorder.release();
            screenRecorder = null;
        }

        if (pkAudienceControl != null) {
            // The callback is dropped first, so ending the game does not call back into this
            // destroyed fragment.
            pkAudienceControl.callBack = null;
            pkAudienceControl.endGame();
            // The PK control is unregistered only if it was registered, since it may never have
            // subscribed.
            if (EventBus.getDefault().isRegistered(pkAudienceControl)) {
                EventBus.getDefault().unregister(pkAudienceControl);
            }
            pkAudienceControl.cancelTimer();
        }
        if (payManager != null) {
            payManager.onDestroy();
        }
        // Leaving any room marks the first watch as done.
        serviceConfig.putBoolean("user_first_watch_live", false);
        mainHandler.removeCallbacksAndMessages(null);
        if (chatMsgController != null) {
            chatMsgController.release();
        }
        if (giftAnimManager != null) {
            giftAnimManager.release();
        }
        if (giftFragment != null) {
            giftFragment.dismissVipDialog();
        }

        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(inviteTimeoutRunnable);

        if (pendingRunnables != null) {
            pendingRunnables.clear();
        }
        ContentFilter.getInstance().reset();
        releaseRoom(roomId);

        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (liveTimer != null) {
            liveTimer.cancel();
        }
        releaseControllers();

        if (unionAudienceControl != null) {
            unionAudienceControl.release();
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.release();
        }

        if (triviaController != null) {
            triviaController.reportClick(2, 12);
            TriviaLiveController controller = this.triviaController;
            if (controller.history != null) {
                // Starting from 0 means a first answered question above 1 also counts as a gap.
                // Values are compared in iteration order. For example, [1, 2, 4] gives 4 - 2 = 2,
                // so lost = 1, while [1, 2, 3] keeps lost = 2. Here 1 means yes and 2 means no, as
                // in the outbegin field.
                int lastQuestion = 0;
                int lost = 2;
                // 题号不连续时记为漏题
                for (Integer question : controller.history) {
                    if (question.intValue() - lastQuestion > 1) {
                        lost = 1;
                    }
                    lastQuestion = question;
                }
                BaseTracer tracer = new BaseTracerImpl("kewl_trivia_rongyun").putString("userid2", AccountManager.getInstance().getUserId());
                tracer.put("inbegin", controller.mode);
                BaseTracer tracer1 = tracer.putString("question2", controller.history.toString());
                tracer1.put("outbegin", controller.history.size() <= 0 ? 2 : 1);
                // The lost flag is reported only for a viewer in from the countdown (mode 2) with
                // at least one question out. Every other case reports 2.
                tracer1.put("islost", controller.mode == 2 && controller.history.size() > 0 ? lost : 2);
                tracer1.putString("userid3", controller.videoInfo == null ? "" : controller.videoInfo.userId)
                        .putString("vid", controller.videoInfo != null ? controller.videoInfo.vid : "").report();
            }
        }
        if (keyboardManager != null) {
            keyboardManager.removeOnLiveKeyboardListener(this);
        }

        if (firstRechargeManager != null) {
            // The listener is dropped before the dialog and timers are torn down, so nothing from
            // the recharge manager calls back into this fragment during teardown.
            firstRechargeManager.operationListener = null;
            if (firstRechargeManager.rechargeDialog != null) {
                if (firstRechargeManager.rechargeDialog.isShowing()) {
                    firstRechargeManager.rechargeDialog.dismiss();
                }
                firstRechargeManager.rechargeDialog = null;
            }
            if (firstRechargeManager.progressTimer != null) {
                firstRechargeManager.progressTimer.cancel();
                firstRechargeManager.progressTimer = null;
            }
            if (firstRechargeManager.castleTimer != null) {
                firstRechargeManager.castleTimer.cancel();
                firstRechargeManager.castleTimer = null;
            }
            // Resetting the first-recharge time to 0 means the next room starts its first-recharge
            // timing fresh.
            AccountManager.getInstance().setOptionalTimestamp(0L);
            firstRechargeManager = null;
        }
        if (vcallInviteManager != null) {
            vcallInviteManager.reset(isPaused);
            vcallInviteManager = null;
        }

        if (liveDataManager != null) {
            liveDataManager.release();
            liveDataManager = null;
        }
        callback = null;
        removePendingMessages();
        clearLiveState();

        releaseDelayedTasks();
        UaHelper.resetSingleAnchorCount();
    }

    @Override
    public final void startAnnouncement() {
        if (inputFragment == null) {
            return;
        }
        // This does nothing if already showing. The click time is stamped only when the
        // announcement actually starts.
        if (!inputFragment.isInputActive()) {
            inputFragment.setInputState(1);
            updateControlsVisibility(true);
            lastClickTime = System.currentTimeMillis();
        }
    }

    private void stopAnnouncement() {
        if (inputFragment == null) {
            return;
        }
        if (inputFragment.isInputActive()) {
            inputFragment.setInputState(0);
            updateControlsVisibility(false);
        }
    }

    private void animateTranslation(final boolean isHide) {
        int height = rootView.getHeight();
        rootView.setVisibility(View.VISIBLE);
        // Keyframes: hiding runs 0, 0, -height (up and out), showing runs -height, 0, 0 (down into
        // place), over 200 ms. The view is made visible first so the slide-in can be seen.
        rotateAnimator = ObjectAnimator.ofFloat(rootView, "translationY",
                new float[]{isHide ? 0 : -height, 0, isHide ? -height : 0}).setDuration(200);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHide) {
                    // INVISIBLE rather than GONE keeps the view's layout space, so getHeight stays
                    // valid for the next slide.
                    rootView.setVisibility(View.INVISIBLE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateAnimator.start();
        // The field is cleared right after start, so the running animation cannot be reached or
        // cancelled through it later.
        rotateAnimator = null;
    }

    @Override
    public final void onCoinUpdate(int type, String giftCount, String hostCurrentCoin) {
        // Updates of type 7000 leave every counter and view untouched.
        if (type == 7000) {
            return;
        }
        KewlLiveLogger.log("updateKcoin  GiftMsgContent:" + hostCurrentCoin + " old mHostKCoin:" + hostKCoin);
        // giftCount must parse as an int, or this throws NumberFormatException. Each gift adds
        // diff * coinRate to the session total. For example, with coinRate 2 and giftCount "5",
        // sessionKCoin rises by 10.
        int diff = Integer.valueOf(giftCount);
        // With no server total, the host total grows by the same amount as the session. With one,
        // the larger of it and the local total is kept. So a local 130 is not lowered by a server
        // "120", and host coins never go backwards here.
        if (TextUtils.isEmpty(hostCurrentCoin)) {
            hostKCoin += coinRate * diff;
            sessionKCoin += diff * coinRate;
        } else {
            hostKCoin = Math.max(Integer.valueOf(hostCurrentCoin), hostKCoin);
            sessionKCoin += diff * coinRate;
        }

        if (chatCallBack != null) {
            chatCallBack.onCoinChanged(sessionKCoin);
        }

        if (coinBar != null) {
            coinBar.setCoinCount("" + hostKCoin);
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.updateDiamond("" + sessionKCoin);
        }

    }

    @Override
    public final void onCountChanged(int count) {
        if (friendCountView != null) {
            friendCountView.setTextNumWithAnim(count);
        }
    }

    @Override
    public final void onCoinInfoUpdate(KCoinInfo kCoinInfo) {

        if (kCoinInfo != null) {
            KewlLiveLogger.log("initKcoin   kCoinInfo.mHostCurrencyNum:" + kCoinInfo.hostCurrencyNum + " old mHostKCoin:" + hostKCoin + " hostid " + kCoinInfo.hostId + " mBoZhuUid " + hostUid);
            // Coin info for any host other than the current one is ignored, so a late reply for
            // another room cannot overwrite these counters.
            if (TextUtils.equals(kCoinInfo.hostId, hostUid)) {
                // Counts only ever grow through this path. Rate and bonus are taken as sent.
                hostKCoin = Math.max(kCoinInfo.hostCurrencyNum, hostKCoin);
                receivedCount = Math.max(kCoinInfo.starNum, receivedCount);
                sessionKCoin = Math.max(kCoinInfo.sessionCurrencyNum, sessionKCoin);
                coinRate = kCoinInfo.ratio;
                coinBonus = kCoinInfo.extraNum;
            }
        } else {
            hostKCoin = 0;
            sessionKCoin = 0;
            receivedCount = 0;
            coinRate = 1;
            coinBonus = 0;
        }
        if (chatCallBack != null) {
            chatCallBack.onCoinChanged(sessionKCoin);
        }

        if (coinBar != null) {
            coinBar.setCoinCount("" + hostKCoin);
        }

        if (starCountText != null) {
            starCountText.setText(formatCount((long) receivedCount));
        }

        if (sevenVcallControl != null) {
            sevenVcallControl.updateDiamond("" + sessionKCoin);
        }
    }

    @Override
    public final void showAnchorDialog(HeadIcon icon, boolean isAnchor) {
        // Any earlier dialog helper is dismissed before a new one replaces it, so two profile
        // dialogs are not left open.
        if (anchorDialogHelper != null) {
            anchorDialogHelper.dismiss();
        }
        anchorDialogHelper = createAnchorDialog(context, getDialogCallback());
        if (anchorDialogHelper == null) {
            return;
        }
        if (isAnchor) {
            Dialog dialog = anchorDialogHelper.createOwnerDialog(anchorQueryManager, icon.uid,
                    liveVid, hostUid,
                    isHostMode(), isAnchor, hostVisible, isRecording() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            String ownerName = liveVid;
            // A selected (PK opponent) icon carries the opponent's live id in extraInfo.
            if (icon.selected) {
                ownerName = icon.extraInfo;
            }

            ((com.cmcm.user.dialog.AnchorDialog) anchorDialogHelper).isPk = icon.selected;
            ((com.cmcm.user.dialog.AnchorDialog) anchorDialogHelper).fromAudio = false;
            ((com.cmcm.user.dialog.AnchorDialog) anchorDialogHelper).reset();

            Dialog dialog = anchorDialogHelper.createDialog(anchorQueryManager, icon.uid,
                    ownerName, hostUid,
                    icon.nickname, icon.avatarUrl,
                    isHostMode(), !isTalkForbidden,
                    Boolean.TRUE.equals(isFollowed), followSource,
                    hostVisible, isRecording() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
                anchorDialogHelper.setDismissListener(dismissListener);
            }
        }
    }


    @Override
    public final void showAnchorDialogWithPair(Pair<String, String> pair, boolean isAnchor) {
        anchorDialogHelper = createAnchorDialog(context, getDialogCallback());
        if (anchorDialogHelper == null) {
            return;
        }
        if (isAnchor) {
            Dialog dialog = anchorDialogHelper.createOwnerDialog(anchorQueryManager, pair.first,
                    liveVid, hostUid,
                    isHostMode(), isAnchor, hostVisible,
                    isRecording() ? null : anchorDialogListener);
            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            Dialog dialog = anchorDialogHelper.createDialog(anchorQueryManager, pair.first,
                    liveVid, hostUid,
                    pair.second, "",
                    isHostMode(), !isTalkForbidden,
                    Boolean.TRUE.equals(isFollowed), followSource,
                    hostVisible, isRecording() ? null : anchorDialogListener);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
                anchorDialogHelper.setDismissListener(dismissListener);
            }
        }
    }

    @Override
    public final void showOfficialChannelPopup(OfficialChannelListInfo info, boolean autoDismiss) {
        if (!isActivityAlive()) {
            return;
        }
        officialChannelInfo = info;
        if (officialChannelInfo != null && isActivityAlive()) {
            // 判定弹框是否显示
            if (officialPopup != null && officialPopup.isShowing()) {
                // 数据更新
                officialAdapter.updateData(officialChannelInfo);
                LinearLayoutManager mgr = (LinearLayoutManager) officialRecyclerView.getLayoutManager();
                mgr.scrollToPositionWithOffset(officialChannelInfo.currentIndex, 0);
                return;
            }

            //未生成高宽忽略
            if (anchorNameView.getWidth() != 0) {
                View mMenuView = LayoutInflater.from(context).inflate(R.layout.official_channel_list_pop, null);
                officialRecyclerView = (RecyclerView) mMenuView.findViewById(R.id.recycler_view);
                LinearLayoutManager mgr = new LinearLayoutManager(playerActivity);
                mgr.setAutoMeasureEnabled(false);
                officialRecyclerView.setLayoutManager(mgr);
                officialAdapter = new OfficialChannelAdapter(context, officialChannelInfo, hostName);
                officialAdapter.listener = new OfficialChannelAdapter.OnHeadClickListener() {

                    @Override
                    public void onHeadClick(HeadIcon headIcon) {
                        // Any click, selection, touch or dismissal removes the delayed message 50,
                        // which is queued 5 s after showing when autoDismiss is set. Interacting
                        // therefore keeps the popup from that delayed step.
                        mainHandler.removeMessages(50);
                        if (officialPopup != null) {
                            officialPopup.dismiss();
                        }
                    }

                    public void onItemSelected(View v, int position) {
                        mainHandler.removeMessages(50);
                    }
                };
                officialRecyclerView.setAdapter(officialAdapter);
                mgr.scrollToPositionWithOffset(officialChannelInfo.currentIndex, 0);

                // 默认宽度时加上名字的宽度
                if (officialPopupWidth == DimenUtils.dp2px(74.0F)) {
                    officialPopupWidth = officialPopupWidth + anchorNameView.getWidth();
                }
                officialPopup = new RTLPopupWindow(mMenuView, officialPopupWidth, DimenUtils.dp2px(405.0F));
                officialPopup.setTouchable(true);
                officialPopup.setFocusable(true);
                officialPopup.setOutsideTouchable(true);
                // A background drawable is set so outside-touch dismissal takes effect on older
                // Android versions.
                officialPopup.setBackgroundDrawable(new BitmapDrawable());
                officialPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mainHandler.removeMessages(50);
                    }
                });
                officialRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mainHandler.removeMessages(50);
                        return false;
                    }
                });
                officialPopup.showAsDropDown(officialAnchorView);

                if (autoDismiss) {
                    mainHandler.sendEmptyMessageDelayed(50, 5000L);
                }
            }
        }
    }


    @Override
    public final void updateFollowIcon(OfficialChannelListInfo info) {
        if (info != null) {

            if (followButton != null && isActivityAlive()) {
                // A follow of 1 shows the followed icon. Any other value shows the add icon
                // and the follow guide.
                if (info.follow == 1) {
                    followButton.setImageResource(R.drawable.official_followed);
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setImageResource(R.drawable.follow_add_ico);
                    followButton.setVisibility(View.VISIBLE);
                    showFollowGuide();
                }
            }
        }

    }

    @Override
    public final void onOfficialSwitch(String uid, long playingOfficialId) {
        // The switch toast is suppressed while a call is on screen.
        if (hostVisible) {
            return;
        }
        showToast(ApplicationDelegate.getContext().getString(R.string.toast_official_switch_live));
    }

    @Override
    public final void updateVideoDataInfo(VideoDataInfo newInfo) {

        if (newInfo == null) {
            return;
        }

        if (!isActivityAlive()) {
            return;
        }

        // During a call, only the programme fields of the current info change, and the info object
        // itself is kept.
        if (hasActiveCall()) {
            if (isHostLive()) {
                boolean isTopicSame = false;
                // The same vid means the host topic did not change, so nothing is reset.
                if (videoDataInfo != null && newInfo != null) {
                    if (TextUtils.equals(videoDataInfo.vid, newInfo.vid)) {
                        isTopicSame = true;
                    }
                }
                if (!isTopicSame) {
                    // A new topic while the host is live clears the programme id to 0 and switches
                    // back to the host and follow views.
                    videoDataInfo.infoProxy.access_programme_id(0, 2);
                    videoDataInfo.refreshFromProxy();
                    updateRoomInfo();
                    setProgrammeViewVisible(false);
                    if (!isUnionLive() && !isAudioLive()) {
                        setHostViewVisible(true);
                        setFollowViewVisible(true);
                    }
                }
            } else {
                int programId = newInfo.programmeId;
                String programName = newInfo.programmeName;
                videoDataInfo.infoProxy.access_programme_id(programId, 2);
                videoDataInfo.infoProxy.access_programme_name(programName, 2);
                videoDataInfo.refreshFromProxy();
                updateRoomInfo();
                initOfficialHostInfo();
                setHostViewVisible(false);
                setFollowViewVisible(false);

                if (!isUnionLive() && !isAudioLive()) {
                    setProgrammeViewVisible(true);
                } else {
                    setProgrammeViewVisible(false);
                }
                updateTopicInfo();
                if (programmeHelper != null) {
                    programmeHelper.loadChannelList("" + videoDataInfo.programmeId, false, false);
                }
            }
        } else {
            // With no call, the room state is reset. The info is swapped only when a chat callback
            // exists to receive it.
            if (newInfo != null && videoDataInfo != null) {
                resetLiveState(false, 0L);
                if (chatCallBack != null) {
                    videoDataInfo = newInfo;
                    chatCallBack.onCmVideoInfo(newInfo);
                }
            }
        }
    }
    private boolean isWarningShowing = false;

    private boolean isLoading = false;
    private boolean isPlayingRecord;
    private int lastPosition = 0;
    private CheckBox autoReplyCheckBox;

    /**
     * Time of the last accepted tap on the danmaku switch. It is used only for the 500 ms debounce
     * in onClick.
     */
    private long lastClickTime2;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.user_title || id == R.id.img_user_head)) {
            // In SDK mode the delegate opens the user card and the method returns, so no follow
            // dialog appears and no head-click report is sent.
            if (CommonConflict.isSdkMode && CalvaTraClient.getInstance().liveInterface != null) {
                CalvaTraClient.getInstance().liveInterface.openProfile(hostActivity, "" + videoInfo.userId, 0, true);
                return;
            }
            CMVideoPlayerActivity playerActivity = this.playerActivity;
            AccountInfo info = null;
            if (playerActivity != null) {
                if (playerActivity.currentFragment != null) {
                    info = this.playerActivity.currentFragment.hostInfo;
                }
            }
            showFollowDialog(hostVisible, info);
            InfocUtil.reportHeadClick(reportVid, !isUnionVcall() ? 1 : 2, 1, 1);
            PostALGDataUtil.postFunctionActive(1701);
        }
        else if (id == R.id.kcoin_and_praise_container || id == R.id.kcoin_container) {
            showRankList(1);
            PostALGDataUtil.postFunctionActive(1706);
        }
        else if (id == R.id.layout_rank_item || id == R.id.leader_board_flash_view) {
            showRankList(1);
        }
        else if (id == R.id.star_num) {
            showRankList(2);
            PostALGDataUtil.postFunctionActive(1707);
        }
        else if (id == R.id.img_close) {
            boolean back = true;
            if (this.chatCallBack != null) {
                this.chatCallBack.exitLive(back);
            }
            PostALGDataUtil.postFunctionActive(1705);
        }
        else {
            if (id == R.id.send_button) {
                KewlLiveLogger.log("ChatFraWatchLive:onSendClick uid: " + AccountManager.getInstance().getUserId() + " vid: " + currentVid);
                // The checks run in this order: talk ban, admin ban, then login. Each one returns
                // before the input text is read, so a blocked user's text stays in the box.
                if (isTalkForbidden) {
                    CustomToast.showTextRes(hostActivity, R.string.chat_forbid_me_talk, 1000);
                    return;
                }
                if (isAdminForbidden) {
                    CustomToast.showTextRes(hostActivity, R.string.admin_forbid_user, 1000);
                    hideSoftInput();
                    return;
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 8);
                    return;
                }
                String content = inputFragment.getInputText();
                if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
                    String c = content.replaceAll("\u3000", "");
                    if (TextUtils.isEmpty(c)) {
                        return;
                    }
                    content = StringUtil.trimText(content);
                }
                if (!TextUtils.isEmpty(content)) {
                    ApplicationDelegate.getApplication().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onAllAnchorsInteracted();
                    ApplicationDelegate.getApplication().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onSingleAnchorInteracted();
                    // Both ContentFilter gates run before anything is queued. A rejected message
                    // shows a system tip instead, and is neither reported nor counted in
                    // lastPosition.
                    if (!ContentFilter.getInstance().shouldRun()) {
                        super.onReceiveMessage(new GlobalForbidMsgContent(0, getString(R.string.send_repeat_tip), null, null, null, 0));
                        return;
                    }
                    if (!ContentFilter.getInstance().markText(content)) {
                        super.onReceiveMessage(new GlobalForbidMsgContent(0, getString(R.string.same_content_tip), null, null, null, 0));
                        return;
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    // Filtering and sending run on the background thread, not the UI thread.
                    final String to = content;
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public void run() {
                            postText(ChatFraWatchLive.this, to);
                        }
                    });

                    ChatInfocUtil.reportChatEvent(currentVid, getChatReportSource());
                    // Counts messages handed to the background sender. Rejected or empty input
                    // does not increment it.
                    ++lastPosition;
                }
            } else if (id == R.id.gift_icon) {
                // The gift target is chosen in this order: union vcall, then seven-person vcall,
                // then the PK target, but only while a PK game has started. The gift panel opens
                // in every case.
                if (isUnionVcall() && unionAudienceControl != null) {
                    unionAudienceControl.syncGiftTarget();
                } else if (isSevenVcall() && sevenVcallControl != null) {
                    sevenVcallControl.resetCurrentUser();
                } else if (giftFragment != null) {
                    if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
                        pkAudienceControl.giftTarget = pkAudienceControl.buildGiftTarget(false);
                    }
                }
                PkgameSendGiftReport.reportGiftClick(1);
                showGiftPanel();
                PostALGDataUtil.postFunctionActive(1717);
            } else if (id == R.id.promotion_img) {
                hideSoftInput();
                if (AccountManager.getInstance().isLoggedIn()) {
                    showPromotion(v);
                } else {
                    ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, 5);
                }
            }
            else if (id == R.id.txt_invite || id == R.id.img_invite) {
                if (CommonConflict.isSdkMode) {
                    if (inviteTarget != null && CalvaTraClient.getInstance().liveInterface != null) {
                        // Only invite type 1 maps to presentType 1. Every other type is sent as 0.
                        int presentType = (inviteType == 1) ? 1 : 0;
                        CalvaTraClient.getInstance().liveInterface.openUserPage(hostActivity, inviteTarget, presentType, false);
                    }
                }
                else {
                    onFollowClicked();
                }
            }
            else if (id == R.id.iv_official_follow) {
                onFollowClicked();
            }
            else if (id == R.id.official_host_layout) {
                CMVideoPlayerActivity playerActivity = this.playerActivity;
                AccountInfo info = null;
                if (playerActivity != null) {
                    if (playerActivity.currentFragment != null) {
                        info = this.playerActivity.currentFragment.hostInfo;
                    }
                }
                showFollowDialog(hostVisible, info);
            }
            else if (id == R.id.screen_switch_btn) {
                toggleScreenOrientation();
            } else if (id == R.id.rl_share_life || id == R.id.share_num_life || id == R.id.layout_share_life) {
                openTriviaShare(1);
                if (triviaController != null) triviaController.reportClick(2, 9);
            } else if (id == R.id.rl_share || id == R.id.layout_share) {
                // Opening the share panel restarts retryCount from zero.
                isPlayingRecord = true;
                retryCount = 0;
                toggleSharePanel();
                if (triviaController != null) triviaController.reportClick(2, 8);
                PostALGDataUtil.postFunctionActive(1716);
            }
            else if (id == R.id.layout_chat_small || id == R.id.layout_chat) {
                if (!inputFragment.isInputActive()) {
                    showInputPanel();
                    PostALGDataUtil.postFunctionActive(1712);
                } else {
                    inputFragment.setInputState(0);
                }
                if (triviaController != null) triviaController.reportClick(2, 11);
            }
            else if (id == R.id.danmaku_switch_checkbox) {
                // 防止快速连续点击
                long currentTimeMillis = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted tap are dropped. The timestamp moves
                // only on accepted taps. With taps every 400 ms, the taps at 0 and 800 ms toggle
                // and the one at 400 ms does not.
                if (currentTimeMillis - lastClickTime2 < 500) {
                    return;
                }
                lastClickTime2 = currentTimeMillis;
                if (this.inputFragment != null) {
                    this.inputFragment.toggleDanmaku();
                }
            } else if (id == R.id.task_bonus_layout) {
                if (taskBonusInfo != null)
                    openTaskBonus();
            }
        }
    }

    final void onFollowClicked() {
        // The follow is recorded in the service config before the vcall check, so it is marked
        // even when the vcall path returns early.
        ServiceConfigManager.getInstance(hostActivity).markUserClickLiveFollowBtn(getHostUid());
        // While a vcall is active, only the vcall state is refreshed. No follow request and no
        // reports are sent.
        if (vcallActive) {
            refreshVcallState();
            return;
        }
        toggleFollow();
        PostALGDataUtil postALGDataUtil = new PostALGDataUtil();
        String str = videoInfo.vid;
        postALGDataUtil.postFollow(str, videoInfo.userId);
        if (triviaController != null)
            triviaController.reportClick(2, 10);
        PostALGDataUtil.postFunctionActive(1702);
    }

    @Override
    public final void onRechargeStatusChanged(final int status) {
        // Posted to the UI handler so the callback can arrive on any thread. The manager field is
        // read again when the Runnable runs.
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (ChatFraWatchLive.this.firstRechargeManager != null) {
                    FirstRechargeManager manager = ChatFraWatchLive.this.firstRechargeManager;
                    int rechargeStatus = status;
                    if (FirstRechargeManager.isFirstRecharge()) {
                        // Status 2 selects dialog type 2. Every other status selects type 1.
                        manager.showFirstRechargeDialog(rechargeStatus == 2 ? 2 : 1);
                    } else {
                        if (manager.operationListener != null) {
                            manager.refreshEntryIcon();
                        }
                    }
                    // Reported whether or not this is a first recharge.
                    FirstRechargeReport.reportMsgAction(manager.liveId, rechargeStatus, 2, 2);
                }
            }
        });
    }

    @Override
    protected final void updateLandscapeMode(boolean showBoard) {
        super.updateLandscapeMode(showBoard);
        // Saved so updateLayoutVisibility can reapply the same input style later.
        this.isBoardShown = showBoard;
        refreshInputStyle(showBoard);
    }

    private void refreshInputStyle(boolean showBoard) {
        // Returns when the fragment is no longer alive, so the views below are not touched.
        if (!isAlive()) {
            return;
        }
        if (showBoard) {
            loadDanmakuEffect();
            applyDanmakuBackground();
            updateInputHint(showBoard);
        } else {
            // Clearing the special type here means the next board-mode styling falls through to
            // the equipped effect instead of reusing 175 or 176.
            specialDanmakuType = 0;
            autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_off);
            updateInputHint(showBoard);
            bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg);
        }
    }

    /**
     * Special types 175 and 176 take priority over the equipped effect. An unrecognised effect id
     * falls back to the account: VIP first, then a level-derived type of 3020, then the default
     * background.
     */
    final void applyDanmakuBackground() {
        int specialGameType = specialDanmakuType;
        if (specialGameType == 175 || specialGameType == 176) {
            if (specialGameType == 175) {
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_valentine1_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            } else if (specialGameType == 176) {
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_valentine2_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            }
        } else {
            int danmakuType = EffectListManager.getInstance().getEffectByType("1");
            if (danmakuType == 3003) {
                // vip
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.vip_live_input_barrage_open);

            } else if (danmakuType == 3020) {
                // level 9
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3030) {
                // level 100
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv100_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3050) {
                // level 115
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv115_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 3040) {
                // fans danmaku
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_fans_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);

            } else if (danmakuType == 0 || danmakuType == 3010) {
                // default type background
                bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
                autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
            } else {
                if (AccountManager.getInstance().getCurrentAccount().isVip()) {
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.vip_live_input_barrage_open);
                } else if (DanmakuManager.getUserDanmakuType(AccountManager.getInstance().getCurrentAccount().levelRight) == 3020) {
                    // level 9
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
                } else {
                    bottomBar.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
                    autoReplyCheckBox.setButtonDrawable(R.drawable.live_chat_horn_on);
                }
            }
        }
    }

    final void updateInputHint(boolean isSquareScreen) {
        // Reset on every call so the -6800 colour set for effect 3030 does not remain after the
        // effect changes.
        announcementText.setTextColor(-1);
        // false gives the plain chat hint. true gives the free danmaku hint, or the hint with the
        // danmaku gold price filled in.
        if (!isSquareScreen) {
            announcementText.setHint(R.string.chat_hint);
        } else {
            int specialGameType = specialDanmakuType;
            if (specialGameType == 175 || specialGameType == 176) {
                announcementText.setTextColor(-1);
            } else if (EffectListManager.getInstance().getEffectByType("1") == 3030) {
                announcementText.setTextColor(-6800);
            }
            if (isFreeDanmaku()) {
                announcementText.setHint(R.string.danmaku_hint_free);
            } else {
                announcementText.setHint(ApplicationDelegate.getApplication().getString(R.string.danmaku_hint, Integer.valueOf(GiftsListManagerV2.getInstance().danmakuGold)));
            }
        }
    }

    @Override
    public final void onLiveEnded() {
        // Posted so the dialog is created on the main handler's thread. Level 102 is passed with
        // no text.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatFraWatchLive.this.showRechargeDialog(102, (String) null);
            }
        });

    }

    /**
     * 显示充值界面
     */
    @Override
    public final void showRechargeDialog(int level, String txt) {
        // No dialog while paused, and no second dialog while one is already visible.
        if (this.isPaused) {
            return;
        }
        if (this.rechargeDialog != null && this.rechargeDialog.isVisible()) {
            return;
        }

        // Portrait is restored before the dialog appears. The vcall view stays hidden until the
        // dialog is dismissed.
        if (isLandscape()) {
            toggleScreenOrientation();
        }
        setVcallVisible(false);
        this.rechargeDialog = CalvaTraClient.getInstance().liveInterface.createRechargeDialog(level, txt);
        if (this.rechargeDialog != null) {
            this.rechargeDialog.setRechargeChannel(buyGoldType);
            this.rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    setVcallVisible(true);
                    // Clearing the field lets the visibility check at the top accept the next
                    // request. The gift panel balance is refreshed after a recharge.
                    ChatFraWatchLive.this.rechargeDialog = null;
                    if (ChatFraWatchLive.this.giftFragment != null) {
                        ChatFraWatchLive.this.giftFragment.refreshCoinText();
                    }
                    releaseFirstRecharge();
                }
            });
            this.rechargeDialog.setRechargeResultListener(new RechargeBaseDialogFragment.OnRechargeResunltListener() {
                @Override
                public void onRechargeResult() {
                    // The result can arrive after this fragment or the turnplate has been
                    // detached, so both are checked before the coin text is written.
                    if (ChatFraWatchLive.this.isAlive() && ChatFraWatchLive.this.isAdded()) {
                        if (ChatFraWatchLive.this.turnplateFragment != null) {
                            TurnplateFragment fragment = ChatFraWatchLive.this.turnplateFragment;
                            if (fragment.isActivityAlive() && fragment.isAdded()) {
                                if (fragment.coinText != null) {
                                    fragment.coinText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);
                                }
                            }
                        }
                    }
                }
            });
            this.rechargeDialog.show(this.getChildFragmentManager(), TAG);
        }

    }

    private void toggleScreenOrientation() {
        // Mode 1 switches to landscape. Requested orientation 0 is Android's landscape constant
        // and 1 is portrait.
        if (screenMode == 1) {
            screenMode = screenModeLandscape;
            hostActivity.setRequestedOrientation(0);
        } else {
            screenMode = screenModePortrait;
            hostActivity.setRequestedOrientation(1);
        }
    }

    /**
     * 弹幕开关
     *
     * @param open 弹幕开关设置
     */
    @Override
    public final void onDanmakuVisibilityChanged(boolean open) {
        this.danmakuEnabled = open;
        refreshDanmakuView();
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
        // The PK state is refreshed only while a PK game is running and a vcall is being waited
        // for.
        if (isInPkGame() && isWaitingVcall) {
            refreshPkGameState();
        }

    }

    private void updateLayoutVisibility(boolean show) {
        // In landscape only landscapeView is toggled. In portrait the bottom panel uses INVISIBLE,
        // so its space is kept.
        if(screenMode == screenModeLandscape) {
            if (landscapeView != null) {
                landscapeView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } else {
            if (bottomBar != null) {
                refreshInputStyle(isBoardShown);
            }

            if (bottomPanel != null) {
                bottomPanel.setVisibility(show ? View.VISIBLE: View.INVISIBLE);
            }
            // Entry buttons are hidden when hiding is requested, or while the bonus view, the
            // share switch or a panel is showing.
            boolean buttonVisibilityControlByPlayer = !show || bonusEnabled
                    || isSwitching || isPopupShowing();
            entryManager.setVisible(!buttonVisibilityControlByPlayer);
        }
    }

    @Override
    public final boolean onBackPressed() {
        CRLog.init();
        // A back press closes one layer at a time in this order and returns true if something was
        // closed. false lets the host handle it.
        if (isSwitching) {
            toggleSharePanel();
            return true;
        }
        if (isActive && isExpanded()) {
            if (hostActivity != null &&
                    hostActivity.getRequestedOrientation() == 0) {
                collapseInLandscape();
            } else {
                collapseInPortrait();
            }
            return true;
        }
        if (isActive && bonusEnabled) {
            inputFragment.setInputState(0);
            updateGiftPanel(true, -1);
            updateLayoutVisibility(true);
            setBottomBarVisible(true);
            updateBonusPanel(false);
            return true;
        }
        if (isActive && vcallAlertDialog != null && vcallAlertDialog.visible) {
            dismissVcallAlert();
            return true;
        }
        if (isInputPanelShowing()) {
            hidePanels();
            return true;
        }
        if (isPopupShowing()) {
            dismissPopups();
            return true;
        }
        if (isWarningShowing) {
            if (this.hostActivity != null && this.hostActivity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) this.hostActivity).currentFragment.closeWarning();
            }
            return true;
        }
        if (isLoading) {
            if (this.hostActivity != null && this.hostActivity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) this.hostActivity).currentFragment.cancelLoading();
            }
            return true;
        }
        return false;
    }

    void setVcallShowing(boolean show) {
        // The translation animates only on a real change. Landscape visibility is reapplied on
        // every call.
        if (this.isVcallShowing != show) {
            this.isVcallShowing = show;
            animateTranslation(this.isVcallShowing);
        }
        updateLandscapeViewVisibility(this.isVcallShowing);
    }


    /**
     * 只有横屏情况下，才会影响观众端的横屏view
     */
    private void updateLandscapeViewVisibility(boolean isVcallShowing) {
        // Has no effect in portrait.
        if (screenMode == screenModeLandscape) {
            if (landscapeView != null) {
                if (isVcallShowing) {
                    landscapeView.setVisibility(View.INVISIBLE);
                } else {
                    landscapeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void refreshVcallStatus() {
        if (this.recordDialog != null && this.recordDialog.isShowing()) {
            // An open recording is finished with reason 2 and dropped when the vcall status
            // changes.
            this.recordDialog.finishRecording(2);
            this.recordDialog = null;
        }
        if (this.giftFragment != null) {
            this.giftFragment.dismissVipDialog();
        }
        dismissPopups();
        hideSoftInput();
        if (this.giftGuideView != null) {
            hideGuideTipAnimated(this);
        }
        cancelToast();
    }

    @Override
    public final void onPraiseCountChanged(long praiseCount) {
        if (this.praiseBar != null) {
            this.praiseBar.setPraiseCount(formatCount(praiseCount));
        }
    }

    private void positionBubbleView(View bubbleView) {
        // Continues only when there is no data manager or the "bubble_guide" flag is shown. A null
        // view or a missing entry also stops here.
        if (liveDataManager != null && !liveDataManager.isShown("bubble_guide")) {
            return;
        }
        if (bubbleView == null) {
            return;
        }
        ConfigEntry configEntry = entryManager.findEntry(103);
        if (configEntry == null || configEntry.view == null) {
            return;
        }

        View v = configEntry.view;
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int screenWidth = DimenUtils.getScreenWidth();
        // Example: with a screen width of 1080, an entry x of 900 and a width of 100, the gap is
        // 80. With a density of 3, 10 dp is 30, giving a margin of 50. A negative result becomes 4
        // dp.
        int distanceToRightEdge = screenWidth - location[0] - v.getWidth();
        if (distanceToRightEdge <= 0) { // 容错
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleView
                .getLayoutParams();
        int right = distanceToRightEdge - DimenUtils.dpToPx(10.0F);

        if (right < 0) {
            right = DimenUtils.dpToPx(4.0F);
        }

        params.setMarginEnd(right);

        // Entries in group 4 override the computed margin with a negative 10 dp.
        if (configEntry.group == 4) {
            params.setMarginEnd(-DimenUtils.dpToPx(10.0F));
        }
        bubbleView.setLayoutParams(params);
        bubbleView.setVisibility(View.VISIBLE);
    }
    private FrameLayout rootFrame;
    private View.OnClickListener acceptClickListener;
    private View.OnClickListener confirmClickListener;
    ImageView overlayIconView;
    private Toast overlayToast;
    private boolean audienceHangup;
    boolean vcallAcceptPending;
    private Boolean isFavorite = Boolean.FALSE;
    boolean isNetworkAvailable = true;
    private boolean isReapply;
    private boolean inviteFlag;

    private void sendEndSignal(boolean needSave, String timeText) {
        // Every condition here short-circuits, so isDestroyed flips from false to true only when
        // all earlier checks pass. A second call then takes the hide branch. If the flag flips but
        // isMinimized() is true, the flag stays set and the view is still hidden.
        if (!needSave || isPopupShowing() || bonusEnabled
                || isSwitching || isLiveEnded() || isGamePanelShowing() || !isDestroyed.compareAndSet(false, true)
                || isMinimized()) {
            liveTimeView.setVisibility(View.GONE);

        } else {
            positionBubbleView(liveTimeView);
            liveTimeView.setText(timeText);

            long time = System.currentTimeMillis();
            serviceConfig.setSendgiftToastTime(AccountManager.getInstance().getUserId(), time);
            // Queues message 19 five seconds after the text is shown.
            mainHandler.sendEmptyMessageDelayed(19, 5000L);
        }
    }

    @Override
    public final void updateImageUrls(String narrowUrl, String originalUrl) {
        super.updateImageUrls(narrowUrl, originalUrl);
    }

    @Override
    public final int getVideoOrientation() {
        // Defaults to 1 while videoInfo is not set.
        return videoInfo != null ? videoInfo.screenOrientation : 1;
    }

    @Override
    public final void onGiftShown(GiftShowItemBean giftItem) {
        if (giftItem == null) {
            return;
        }
        // isFavorite is used once and then reset, so the dialog is built once per flag.
        if (isFavorite && canShowThanksgiving) {
            thanksgivingDialog = new ThanksgivingDialog(playerActivity, false, "", thanksgivingData);
            isFavorite = false;
        }
        if (giftEntryView != null) {
            giftEntryView.setEnabled(true);
        }
        if (giftItem.sending) {
            handleSentGift();
        }
    }

    @Override
    public final void onGiftHidden(GiftShowItemBean giftItem) {
        if (giftItem == null) {
            return;
        }
        boolean mine = giftItem.mine;
        // Only the user's own gifts with animation type 1004 read the first-castle flag. The flag
        // is cleared as soon as it is read true, so it triggers once.
        if (giftItem.animationType == 1004 && mine) {
            isFavorite = ConfigManager.getInstance().isFirstCastle(false);
            if (isFavorite) {
                ConfigManager.getInstance().clearFirstCastle(false);
                ConfigManager.getInstance().setDanmakuThink();
            }
        }
        if (giftEntryView != null) {
            giftEntryView.setEnabled(false);
        }
    }

    @Override
    public final Rect getVcallViewRect(String nick) {
        // Returns null unless a seven call is active and its control exists.
        if (sevenVcallControl != null && isSevenVcall()) {
            return sevenVcallControl.getRectByUid(nick);
        }
        return null;
    }

    @Override
    public final void onBonusMessage(BonusMsgContent bonusMsgContent) {
        super.onBonusMessage(bonusMsgContent);
        refreshGiftPanel();
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        releaseWatchResources();
    }

    private void releaseWatchResources() {
        super.releaseResources();
        dismissDialogs(recordDialog);
        // The record dialog is dropped after dismissal, so it is not reused.
        if (recordDialog != null) {
            recordDialog.dismissDialog();
            recordDialog = null;
        }

        if (unionAudienceControl != null && unionAudienceControl.getApplyListDialog() != null) {
            unionAudienceControl.getApplyListDialog().dismissDialog();
        }


        if (isInputPanelShowing()) {
            hidePanels();
        }

        pauseVcallUnion();
    }

    @Override
    protected final void dismissDialogs(RecordDialog dialog) {
        super.dismissDialogs(dialog);
        // The bar, headers and gift panel are restored only if the gift panel was open during the
        // live.
        if (isLiveShowing && bonusEnabled) {
            setMenuVisible(true);
            updateGiftPanel(true, -1);
            updateLayoutVisibility(true);
            setTopBarVisible(true);
            setInputBarVisible(false);
        }
        refreshGiftPanel();

        if (anchorDialog != null) {
            anchorDialog.dismiss();
        }

        if (bottomEntryLayout != null) {
            bottomEntryLayout.dismissPopup();
        }

        // Each dialog is dropped after dismissal, so a later call skips it.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            infoDialog = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (giftFragment != null) {
            giftFragment.dismissVipDialog();
        }
        if (levelUpManager != null) {
            levelUpManager.dismissDialogs();
        }

        dismissPopups();

        if (cashDialog != null) {
            cashDialog.dismissDialog();
        }
    }

    protected final void hideGiftPanel(boolean show) {
        updateGiftPanel(show, -1);
    }

    /**
     * A show value of true hides the panel, and false opens it. bonusEnabled ends up true while
     * the panel is open. A which of -1 means no tab is chosen. If videoInfo is null, nothing
     * changes.
     */
    protected final void updateGiftPanel(boolean show, int which) {
        if (videoInfo == null) {
            return;
        }
        // The send target is chosen only when opening. The order is union call, then seven call,
        // then a running PK, and null otherwise.
        if (!show && giftFragment != null) {
            if (isUnionVcall() && unionAudienceControl != null) {
                giftFragment.setSendTarget(unionAudienceControl.buildGiftTargetInfo());
            } else if (isSevenVcall() && sevenVcallControl != null) {
                giftFragment.setSendTarget(sevenVcallControl.getGiftTargetInfo());
            } else if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
                giftFragment.setSendTarget(pkAudienceControl.giftTarget);
            } else {
                giftFragment.setSendTarget((SendGiftTargetInfo) null);
            }
        }

        if (giftFragment != null) {
            // A tab is selected only when opening with a real index. Otherwise the panel is just
            // shown or hidden.
            if (which == -1 || show) {
                giftFragment.setPanelHidden(show);
            } else {
                giftFragment.selectTab(which);
            }
            bonusEnabled = !show;
        }

        // The delegate is told even when giftFragment is null. In that case it receives the
        // previous bonusEnabled value.
        if (playerDelegate != null) {
            playerDelegate.onGiftPanelVisibleChanged(bonusEnabled);
        }
    }

    @Override
    public final boolean isGiftPanelShowing() {
        return giftFragment != null && !giftFragment.isHidden;
    }

    @Override
    public final void onChatMessage(MessageContent content) {
        // Messages are dropped once the live is closed or messages are disabled. Minimizing blocks
        // them only while the network is available.
        boolean isActive = !isLiveEnded() && (!isNetworkAvailable || !isMinimized()) && isChatAvailable();
        if (!isActive) {
            return;
        }
        super.onChatMessage(content);
        if (content instanceof GiftMsgContent) {
            GiftMsgContent gift = (GiftMsgContent) content;
            // Only gifts with a non-zero animation type trigger the guide charge message.
            if (firstRechargeManager != null && gift.getAnimationType() != 0) {
                firstRechargeManager.sendGuideChargeMessage(2);
            }
        }
    }

    @Override
    public final int onSysMsg(LetterSysMsgContent letterSysMsgContent) {
        // The status goes from 2 to 1 before display, so the same object is not handled a second
        // time. The anchor info refreshes 600 ms later.
        if (letterSysMsgContent != null && letterSysMsgContent.type == 3 &&
                letterSysMsgContent.status == 2) {
            letterSysMsgContent.status = 1;
            showLetterMessage(letterSysMsgContent);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    updateAnchorViews();
                }
            }, 600L);
        }
        return 2;
    }

    @Override
    public final int onChargePrize(final ChargePrizeMsgContent content) {
        new StringBuilder("CharFraWhatchlive::onReceive ").append(content);
        if (content != null) {
            showChargePrizeMessage(content);
        }
        return 1;
    }

    @Override
    public final int onSittingReward(final SittingRewardMsgContent content) {
        // Posted to the main handler, so the reward is shown on the main thread. A null content is
        // passed on as it is.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                showSittingResultDialog(ChatFraWatchLive.this, content);
            }
        });
        return 1;
    }

    @Override
    public final void onGameTextUpdate(String text, int totalDuration) {
        // The stored value only ever rises. A smaller or equal total leaves the level image
        // unchanged.
        if (audienceLevelView != null && firstBeamInfo != null && firstBeamInfo.uid.equals(text)
                && firstBeamInfo.level < totalDuration) {
            firstBeamInfo.level = totalDuration;
            audienceLevelView.setImageBitmap(UserUtils.getLevelBitmap(firstBeamInfo.level));
        }
    }

    final void dismissVcallAlert() {
        if (vcallAlertDialog != null && vcallAlertDialog.visible) {
            vcallAlertDialog.setPanelVisible(false);

            // The frame is hidden 200 ms after the panel, so the panel hides first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (rootFrame != null) {
                        rootFrame.setVisibility(View.GONE);
                    }
                }
            }, 200L);

            setMenuVisible(true);

            updateLayoutVisibility(true);
            setTopBarVisible(true);
        }

        // Cancelled even when no alert was visible.
        if (overlayToast != null) {
            overlayToast.cancel();
        }
    }

    /**
     * A tipId of 0 matches no state and is ignored. Nothing runs unless the dialog fragment exists
     * and this fragment is attached.
     */
    private void switchCallState(int tipId, boolean hide) {
        if (vcallAlertDialog == null || tipId == 0
                || getActivity() == null || !isAdded()) {
            return;
        }

        String tips = "";
        // states that open the alert panel show no toast
        boolean hasTip = true;
        switch (tipId) {
            case LiveStateType.APPLY_GUIDE:
                vcallAlertDialog.showAlert(getString(R.string.vcall_audience_apply_guide),
                        R.drawable.line_apply, getString(R.string.vcall_audience_apply_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playerActivity.currentFragment.setVcallApplyEnabled(false);

                                bottomBarVisible = false;
                                // Request code 7 must match the check in
                                // onRequestPermissionsResult. bottomBarVisible is cleared first,
                                // so a grant from this button takes the applyVcall() path.
                                PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
                            }
                        });
                hasTip = false;
                break;
            case LiveStateType.APPLIED:
                vcallAlertDialog.showAlertWithTwoButtons(getString(R.string.vcall_audience_applied_guide),
                        R.drawable.line_apply, null, null, getString(R.string.vcall_audience_applied_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendInteractEntry(false);
                                setVcallState(VCallState.IDLE);

                                playerActivity.currentFragment.setVcallApplyEnabled(true);
                                BaseTracer tracer = new BaseTracerImpl("kewl_quxiaolianxian");
                                tracer.put("kid", 2);
                                tracer.put("mSdkTypeForReport", videoInfo.sdkType);
                                tracer.report();
                            }
                        });
                hasTip = false;
                break;
            case LiveStateType.APPLY_TIMEOUT:
                tips = getString(R.string.vcall_audience_apply_cancelled_timeout);
                break;
            case LiveStateType.ANCHOR_DISABLED:
                tips = getString(R.string.vcall_audience_apply_cancelled_anchor_disabled);
                break;
            case LiveStateType.ACCEPT_GUIDE:
                vcallAlertDialog.showAlert(getString(R.string.vcall_audience_accept_guide),
                        R.drawable.line_apply, null, null);
                hasTip = false;
                break;
            case LiveStateType.ANCHOR_HANGUP:
                tips = getString(R.string.vcall_anchor_hangup);
                break;

            case LiveStateType.ANCHOR_LAGGY:
                tips = getString(R.string.vcall_anchor_laggy);
                break;

            case LiveStateType.CONNECT_FAILED:
                tips = getString(R.string.vcall_connect_failed);
                break;

            case LiveStateType.INVITED: {
                VCallSimpleAlertDialogFragment dialog = vcallAlertDialog;
                String invitedText = getString(R.string.vcall_audience_invited);
                String acceptText = getString(R.string.btn_accept);
                String rejectText = getString(R.string.btn_reject);
                if (dialog.containerStyle1 != null) {
                    dialog.containerStyle1.setVisibility(View.GONE);
                }
                if (dialog.containerStyle2 != null) {
                    dialog.containerStyle2.setVisibility(View.VISIBLE);
                }
                if (dialog.hostFace != null) {
                    dialog.hostFace.loadImage(inviteSource, R.drawable.default_icon);
                }
                if (dialog.hostVipTag != null) {
                    int verifyIcon = AccountInfo.getBadgeIcon(verifyType);
                    if (verifyIcon != AccountInfo.defaultBadgeIcon) {
                        dialog.hostVipTag.setImageResource(verifyIcon);
                        dialog.hostVipTag.setVisibility(View.VISIBLE);
                    } else {
                        dialog.hostVipTag.setVisibility(View.GONE);
                    }
                }
                if (dialog.hostNick != null) {
                    dialog.hostNick.setText(inviteTarget);
                }
                if (dialog.hostLevel != null) {
                    dialog.hostLevel.setImageBitmap(UserUtils.getLevelBitmap(inviteType));
                }
                if (dialog.subText != null) {
                    dialog.subText.setText(invitedText);
                }
                if (dialog.rightButton != null) {
                    dialog.rightButton.setText(acceptText);
                    dialog.rightListener = acceptClickListener;
                }
                if (dialog.leftButton != null) {
                    dialog.leftButton.setText(rejectText);
                    dialog.leftListener = confirmClickListener;
                }
                hasTip = false;
                break;
            }

            case LiveStateType.INVITE_CANCELLED:
                tips = getString(R.string.vcall_anchor_cancel_invite);
                break;

            default:
                break;
        }

        if (hasTip) {
            dismissVcallAlert();

            // The toast is kept in a field so dismissVcallAlert() can cancel it later.
            overlayToast = ToastUtils.makeText(ApplicationDelegate.getApplication(), tips, Toast.LENGTH_LONG);
            overlayToast.show();
        } else {
            closeOtherPanels();
            // The panel opens only when hide is false and it is not already visible. The bottom
            // bar, layout and headers are hidden before the frame and panel are shown.
            if (!hide && !vcallAlertDialog.visible) {
                closeOtherPanels();
                setMenuVisible(false);

                updateLayoutVisibility(false);
                setTopBarVisible(false);

                rootFrame.setVisibility(View.VISIBLE);
                vcallAlertDialog.setPanelVisible(true);
            }
        }
    }

    /**
     * The two-minute timer (1000 * 60 * 2 = 120000 ms) and the apply reports run only for calls
     * that are neither seven nor union. Those two types instead report through reportVcallStop(1,
     * 0).
     */
    private void applyVcall() {
        sendInteractEntry(true);
        setVcallState(VCallState.APPLIED);
        if (!isSevenVcall() && !isUnionVcall()) {
            mainHandler.postDelayed(applyTimeoutRunnable, 1000 * 60 * 2);

            BaseTracer tracer = new BaseTracerImpl("kewl_faqilianxian");
            tracer.put("kid", 2);
            tracer.put("verify_type", AccountManager.getInstance().getCurrentAccount().isVerified);
            tracer.put("mSdkTypeForReport", videoInfo.sdkType);
            tracer.report();

            // Cleared after one report, so the reapply event is sent once per set.
            if (isReapply) {
                isReapply = false;
                BaseTracer tracer2 = new BaseTracerImpl("kewl_zaicishenqing");
                tracer2.put("mSdkTypeForReport", videoInfo.sdkType);
                tracer2.report();
            }
        } else {
            reportVcallStop(1, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant goes to the pending invite only when both pendingInfo and bottomBarVisible are
        // set. Otherwise it applies for a new call.
        if (requestCode == 7
                && !PermissionUtil.hasAnyPermissionMissing(permissions)) {
            if (pendingInfo != null && bottomBarVisible) {
                UserInfo2 pi = pendingInfo;
                handleAcceptedInvite(pi);
            } else {
                applyVcall();
            }
        } else {
            if (sevenVcallControl != null) {
                // compareAndSet clears each requesting flag only if it is currently true.
                sevenVcallControl.requestInFlight.compareAndSet(true, false);
            }

            if (unionAudienceControl != null) {
                unionAudienceControl.actionLocked.compareAndSet(true, false);
            }

            PermissionUtil.showPermissionDeniedDialog(playerActivity, permissions, false, 291);
        }
    }

    private void closeOtherPanels() {
        if (isSwitching) {
            toggleSharePanel();
        }
        if (isGamePanelShowing()) {
            onAnswerListClosed();
        }
        // Closing the gift panel here also restores the bar, layout and headers it had hidden.
        if (bonusEnabled) {
            setMenuVisible(true);
            updateGiftPanel(true, -1);
            updateLayoutVisibility(true);
            setTopBarVisible(true);
        }
        // An open recording is finished with code 2 before the dialog is dropped.
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.finishRecording(2);
            recordDialog = null;
        }
        // hideInputPanel() runs at most once per 1.5 s, measured from startTimeMillis.
        if (isInputPanelShowing() && System.currentTimeMillis() - startTimeMillis > 1500L) {
            startTimeMillis = System.currentTimeMillis();
            hideInputPanel();
        }
        setInputBarVisible(false);
    }

    /**
     * IDLE and ACCEPTED_INVITE show the same entry icon, chosen by isEntryEnabled. APPLIED,
     * ACCEPTED and INVITED show the loading icon.
     */
    private void resetCallFlags() {
        int iconId = R.drawable.line_off;
        switch (vcallState) {
            case IDLE:
                iconId = isEntryEnabled ? R.drawable.line_on_new : R.drawable.line_on;
                break;
            case APPLIED:
                iconId = R.drawable.line_loading;
                break;
            case ACCEPTED:
                iconId = R.drawable.line_loading;
                break;
            case INVITED:
                iconId = R.drawable.line_loading;
                break;
            case ACCEPTED_INVITE:
                iconId = isEntryEnabled ? R.drawable.line_on_new : R.drawable.line_on;
                break;
            default:
                break;
        }

        if (overlayIconView != null) {
            overlayIconView.setImageResource(iconId);
        }
    }

    @Override
    public final void showOverlayContainer() {
        if (isOverlayBlocked()) {
            return;
        }
        if (entryManager != null) {
            entryManager.refreshVisibility();
        }

        overlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs 2 s later. inviteFlag is updated before the visibility check, so a later call with the
     * same value is skipped even if no view was changed.
     */
    protected final void setVcallMic(final boolean open) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (UIUtil.isViewDetached(overlayIconView) || inviteFlag == open) {
                    return;
                }

                inviteFlag = open;
                // The animation case counts only while invited and while the alert frame is on
                // screen.
                boolean showAnim = vcallState == VCallState.INVITED
                        && rootFrame.getVisibility() == View.VISIBLE;
                if (!isSwitching
                        && !bonusEnabled
                        && !isPopupShowing() && !showAnim) {
                    return;
                }

                // Only opening restores scale and alpha to 1. Closing changes nothing.
                if (open) {
                    overlayIconView.setScaleX(1.0f);
                    overlayIconView.setScaleY(1.0f);
                    overlayIconView.setAlpha(1.0f);
                }
            }
        }, 2000L);
    }

    /**
     * A repeated call with the current state returns at once, so none of its side effects run
     * again. If the fragment is detached, vcallState keeps its old value.
     */
    protected final void setVcallState(VCallState state) {
        if (vcallState == state) {
            return;
        }

        if (getActivity() == null || !isAdded()) {
            return;
        }
        vcallState = state;
        // Runs before the switch so the entry icon already shows the new state when the alert
        // content changes.
        resetCallFlags();
        switch (state) {
            case IDLE:
                dismissVcallAlert();
                mainHandler.removeCallbacks(applyTimeoutRunnable);
                mainHandler.removeCallbacks(inviteTimeoutRunnable);
                switchCallState(LiveStateType.APPLY_GUIDE, true);
                break;
            case APPLIED:
                switchCallState(LiveStateType.APPLIED, true);
                break;
            // ACCEPTED and INVITED share one branch. Both reset the hangup, host and pending
            // flags, drop the timed runnables and load the accept guide.
            case ACCEPTED:
            case INVITED:
                audienceHangup = false;
                hostVisible = false;
                vcallAcceptPending = false;
                mainHandler.removeCallbacks(applyTimeoutRunnable);
                mainHandler.removeCallbacks(inviteTimeoutRunnable);
                switchCallState(LiveStateType.ACCEPT_GUIDE, true);
                break;
            // Only this state passes hide=false, so it is the only one here that can open the
            // alert panel. The others just load content.
            case ACCEPTED_INVITE:
                switchCallState(LiveStateType.INVITED, false);
                break;
            default:
                break;
        }

        // The mic reset happens only when the call returns to IDLE while not linked.
        if (state == VCallState.IDLE && !isLinked) {
            setVcallMic(false);
        }

        if (entryManager != null) {
            entryManager.updateEntry(101);
            entryManager.refreshVisibility();
        }
    }
	protected boolean vcallHidden = false;
	ArrayList<Bitmap> bitmapCache = new ArrayList<>();
	boolean vcallStarting;
	private boolean applyRequested;
	protected boolean anchorLoading;

	boolean isAccepted;
	private int linkMode;
	private ViewGroup audienceView;
	protected TextView vcallTipView;
	private boolean giftEnabled2;

	protected long beamStartTime;

	interface StateCallback {
		void onStateChanged(int state);
	}

	@Override
	public final void onLinkModeChanged(int mode) {
		// Repeated and invalid modes are ignored, so nothing below runs twice for the same mode.
		// Any change clears the apply request and call flags before the mic is adjusted.
		if (mode == this.linkMode) {
			return;
		}
		if (!Constants.isValidFlag(mode)) {
			return;
		}
		this.linkMode = mode;
		isLinked = mode != 0;
		applyRequested = false;
		resetCallFlags();
		// While an invite is pending or accepted, the mic stays on even if the new mode drops the
		// link. Otherwise the mic simply follows the link state.
		if (vcallState != VCallState.INVITED && vcallState != VCallState.ACCEPTED_INVITE) {
			setVcallMic(isLinked);
		} else {
			setVcallMic(true);
		}

		// A dropped link ends a pending application. The return keeps the IDLE branch from also
		// running.
		if (!isLinked) {
			if (vcallState == VCallState.APPLIED) {
				setVcallState(VCallState.IDLE);
				switchCallState(LiveStateType.OPTION_4, false);
				return;
			}
			if (vcallState == VCallState.IDLE) {
				// vcallAlertDialog must exist by the time an idle audience sees the link drop.
				if (vcallAlertDialog.visible) {
					switchCallState(LiveStateType.OPTION_4, false);
				}
			}
		}
	}

	private void setFollowing(boolean following) {
		isFollowing = following;
	}

	@Override
	public final void onApplyStateChanged(boolean visible) {
		// True only while the anchor loads for an application we sent.
		anchorLoading = visible && vcallState == VCallState.APPLIED;
	}

	final boolean hasActiveCall() {
		// Any state other than IDLE counts, even before the host is visible.
		return hostVisible || vcallState != VCallState.IDLE;
	}

	@Override
	public final void onSevenUserMute(SevenUserMuteMsgContent msg) {
		if (isSevenVcallMode()) {
			if (sevenVcallControl != null) {
				sevenVcallControl.setMuteState(msg);
			}
		}
	}

	@Override
	public final void showInteractInvite(boolean cancelled,
						boolean replied,
						int vcallType,
						int mode,
						String sourceId,
						int sourceIndex,
						String sourceLabel,
						String targetId,
						String sourceName,
						int inviteType) {
		// A cancel only acts while invited; in every other state it is dropped. Reply code 3 is
		// reported only when replied is set.
		if (cancelled) {
			if (vcallState == VCallState.INVITED) {
				if (!isLinked) {
					setVcallMic(false);
				}

				setVcallState(ChatFraWatchLive.VCallState.IDLE);
				switchCallState(LiveStateType.TYPE_TEN, false);

				if (replied && videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
					BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.vid);
					tracer.put("reply", 3);
					tracer.put("mSdkTypeForReport", videoInfo.sdkType);
					tracer.report();
				}
			}
			return;
		}

		// An unknown mode is declined through sendInteractMessage, which also hides the panel.
		if (!Constants.isValidFlag(mode)) {
			sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
			return;
		}

		// In union mode following follows call mode 1; otherwise it follows whether audienceView
		// is on screen.
		if (isUnionVcallMode()) {
			if (getCallMode() == 1) {
				setFollowing(true);
			} else {
				setFollowing(false);
			}
		} else if (audienceView.isShown()) {
			setFollowing(true);
		} else {
			setFollowing(false);
		}

		if (!isUnionVcallMode() && !isSevenVcallMode()) {
			Bitmap srcBitmap = CommonsSDK.getImageViewBitmap(avatarView2);
			// Skips images under 4 px on a side, so the 0.25 scale never yields a zero-sized
			// bitmap. For example, a 3x200 image is skipped and a 4x200 image scales to 1x50.
			if (srcBitmap != null && srcBitmap.getWidth() / 4 > 0 && srcBitmap.getHeight() / 4 > 0) {
				Bitmap bitmap = BitmapUtils.scale(srcBitmap, 0.25F, 0.25F);
				bitmap = Blur.blur(bitmap, 8);
				backgroundView.setBackground(BitmapUtil.toDrawable(bitmap));
			}

			rippleView.start();
			applyBlurBackground();
		}

		setPanelVisible(true);
		linkMode = mode;

		// Seven and union modes bypass the invite flow. Forcing APPLIED sends the reply straight
		// to the token request.
		if (isSevenVcallMode() || isUnionVcallMode()) {
			vcallState = VCallState.APPLIED;
		}

		// An idle audience receiving a reply is being invited. The call starts later; pendingInfo
		// holds its arguments until then.
		if (vcallState == VCallState.IDLE) {
			isAccepted = false;
			acceptClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					bottomBarVisible = true;
					if (playerActivity != null && playerActivity.currentFragment != null) {
						playerActivity.currentFragment.setAudioEnabled(false);
					}
					// The constructor order differs from the field order. vcallType lands in
					// index3, sourceId in label, sourceLabel in url, targetId in url2 and
					// sourceName in extra. handleAcceptedInvite reads them back in the order
					// requestVcallToken expects.
					ChatFraWatchLive.UserInfo2 info = new ChatFraWatchLive.UserInfo2(vcallType, sourceId, sourceIndex, inviteType, sourceLabel, targetId, sourceName);
					pendingInfo = info;

					// The call is deferred until the camera and microphone permission request,
					// code 7, is answered.
					PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
				}
			};

			confirmClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (!isLinked) {
						setVcallMic(false);
					}

					sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
					setVcallState(ChatFraWatchLive.VCallState.IDLE);

					if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
						return;
					}

					BaseTracer tracer1 = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.vid);
					tracer1.put("reply", 2);
					tracer1.put("mSdkTypeForReport", videoInfo.sdkType);
					tracer1.report();
				}
			};

			inviteSource = sourceName;
			inviteTarget = targetId;
			this.inviteType = inviteType;

			setVcallState(VCallState.INVITED);
			if (!isLinked) {
				setVcallMic(true);
			}

			// Posts inviteTimeoutRunnable 35000 ms after the invite arrives.
			mainHandler.postDelayed(inviteTimeoutRunnable, 35000L);
			return;
		}

		// The host answered our own application. isAccepted is true, so the reports below receive
		// false.
		if (vcallState == VCallState.APPLIED) {
			isAccepted = true;
			setVcallState(VCallState.ACCEPTED);
			requestVcallToken(vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);

			if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
				VCallReporter.reportViewerJoin(!this.isAccepted, videoInfo.vid, 1, videoInfo.sdkType, isFollowing);
			}
		} else {
			sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
		}
	}

	private void handleAcceptedInvite(UserInfo2 info) {
		if (info != null) {
			setVcallState(VCallState.ACCEPTED_INVITE);
			requestVcallToken(info.index3, info.label, info.index, info.url, info.url2, info.extra);

			if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
				BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.vid);
				tracer.put("reply", 1);
				tracer.put("mSdkTypeForReport", videoInfo.sdkType);
				tracer.report();
				VCallReporter.reportViewerJoin(!this.isAccepted, videoInfo.vid, 1, videoInfo.sdkType, isFollowing);
			}
		}
	}

	private void requestVcallToken(final int vcallType,
								   final String sourceId,
								   final int sourceIndex,
								   final String sourceLabel,
								   final String targetId,
								   final String sourceName) {
		// The invite being started is consumed here, so pendingInfo no longer holds it.
		pendingInfo = null;

		// Only sdkType 1 and 4 start a call; for other types the state set by the caller stays as
		// it is. Both outcomes are posted to mainHandler so startVcall and the IDLE reset run on
		// its thread.
		if (videoInfo.sdkType == 1) {
			TencentTokenManager.getInstance(1).requestToken(new TencentTokenManager.IRequestTokenCallback() {
				@Override
				public final void onSuccess() {
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							doAcceptVCall(ChatFraWatchLive.this, vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);
						}
					});
				}

				@Override
				public final void onFailure() {
					// The decline goes out from the callback itself, before the posted state reset
					// runs.
					sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							setVcallState(ChatFraWatchLive.VCallState.IDLE);
						}
					});
				}
			});
		} else if (videoInfo.sdkType == 4) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					doAcceptVCall(ChatFraWatchLive.this, vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);
				}
			});
		}
	}

	/**
	 * Callers pass sourceId as type, and sourceLabel, targetId and sourceName as the from fields.
	 * Interact2MsgContent is always posted. The older InteractMsgContent is posted as well only
	 * for linkMode 1.
	 */
	void sendInteractMessage(boolean accepted,
									 String type,
									 String fromUid,
									 String fromNick,
									 String fromAvatar) {
		Interact2MsgContent msgContent = new Interact2MsgContent(type, 0, linkMode, fromUid, fromNick, fromAvatar,
				AccountManager.getInstance().getUserId(), accepted ? 1 : 0);
		msgContent.setIsMine(true);
		EventBus.getDefault().post(msgContent);

		if (linkMode == 1) {
			InteractMsgContent msgContent1 = new InteractMsgContent(type, 0, fromUid, fromNick, fromAvatar,
					AccountManager.getInstance().getUserId(), accepted ? 1 : 0);
			msgContent1.setIsMine(true);
			EventBus.getDefault().post(msgContent1);
		}

		if (!accepted) {
			setPanelVisible(false);
		}
	}

	@Override
	public final void setVcallDelegate(IVCallDelegate delegate) {
		vcallDelegate = delegate;
	}

	/**
	 * A union or seven control, when present, takes the change and returns. If that control is
	 * null, the change falls through to the broadcast event.
	 */
	protected final void setApplyEntryEnabled(boolean enabled) {
		if (isUnionVcallMode()) {
			if (unionAudienceControl != null) {
				unionAudienceControl.switchGroupLive(enabled);
				return;
			}
		}

		if (isSevenVcallMode()) {
			if (sevenVcallControl != null) {
				sevenVcallControl.setApplyState(enabled);
				return;
			}
		}

		InteractEntryMsgContent msg = new InteractEntryMsgContent(enabled);
		msg.setIsMine(true);
		EventBus.getDefault().post(msg);
	}

	@Override
	public final void stopMyVcall(VCall.StopReason stopReason) {
		KewlLiveLogger
				.log("VcallPlay", new StringBuilder().append("stopMyVcall ").append(stopReason).append("   ")
						.append(Log.getStackTraceString(new Throwable())).toString());
		resetVcallViews(this);
		cancelHeartbeat();
		// The container reset is posted, so it runs after the rest of this method.
		uiHandler.post(new Runnable() {
			@Override
			public final void run() {
				if (vcallContainer != null) {
					vcallContainer.setBackgroundResource(0);
					vcallContainer.setClickable(true);
				}
			}
		});

		if ((isUnionVcallMode()) && (unionAudienceControl != null) && hostVisible) {
			if (stopReason == VCall.StopReason.USER_QUIT) {
				endVcallSession();
			}
			if (giftEnabled2) {
				endVcallSession();
				giftEnabled2 = true;
			}

			if (stopReason == VCall.StopReason.HOST_LAGGY) {
				reportVcallStop(5, 1);
			}
		}

		// From here isInVcall() returns false, including inside onVcallStopped.
		hostVisible = false;
		if (vcallDelegate != null) {
			vcallDelegate.onStop(stopReason);
		}

		// View and state teardown runs only while the fragment is added and a player fragment
		// exists. vcallStarting is cleared in every case.
		if ((playerActivity != null) && (playerActivity.currentFragment != null) && (isAdded())) {
			bitmapCache.clear();
			if (vcallContainer != null) {
				vcallContainer.setVisibility(View.GONE);
			}
			clipRect = null;

			if (getAudienceVcallPlayer() != null) {
				// -1 is written as the status of the local user.
				getAudienceVcallPlayer().setUserStatus(AccountManager.getInstance().getUserId(), -1);
			}

			setVcallState(VCallState.IDLE);
			setPanelVisible(false);
			setCallVisibility(false);

			if (playerActivity != null && playerActivity.currentFragment != null) {
				playerActivity.currentFragment.setAudioEnabled(true);
			}

			boolean flag = true;
			// Reads hostVisible, which is set to false a few lines above.
			if (hostVisible) {
				// Cases 1 to 4 are the StopReason values in declaration order.
				switch (stopReason.ordinal() + 1) {
					case 1:
						if (videoInfo != null) {
							VCallReporter.reportRoomQuit(AccountManager.getInstance().getUserId(), currentVid, videoInfo.vType, videoInfo.sdkType, 1002, 0);
						}
						switchCallState(LiveStateType.OPTION_6, false);
						break;
					case 2:
						switchCallState(LiveStateType.TYPE_SEVEN, false);
						break;
					case 3:
						if (videoInfo != null) {
							VCallReporter.reportRoomQuit(AccountManager.getInstance().getUserId(), currentVid, videoInfo.vType, videoInfo.sdkType, 1001, 0);
						}
						break;
					case 4:
						VCallReporter.reportViewerJoin(!this.isAccepted, videoInfo.vid, 11, videoInfo.sdkType, isFollowing);
						break;
					case 5:
						VCallReporter.reportViewerJoin(!this.isAccepted, videoInfo.vid, 14, videoInfo.sdkType, isFollowing);
						break;
					default:
						switchCallState(LiveStateType.TYPE_EIGHT, false);
						flag = false;
						break;
				}

				if ((flag) && (beamStartTime > 0L) && videoInfo != null) {
					long elapsedTime = SystemClock.elapsedRealtime() - beamStartTime;
					BaseTracer tracer = new BaseTracerImpl("kewl_chenggongcishu").putString("liveid2", videoInfo.vid);
					// The duration is reported in whole seconds. For example, 90500 ms gives 90.
					tracer.put("length", (int) (elapsedTime / 1000L));
					BaseTracer tracer1 = tracer.putString("userid2", anchorUid);
					tracer1.put("mSdkTypeForReport", videoInfo.sdkType);
					tracer1.report();
				}
			}
			// Zeroed so the next call measures its own duration.
			beamStartTime = 0L;
			refreshLayout();

			if (isSevenVcallMode()) {
				// A seven-mode user quit is treated as the local user leaving.
				if ((sevenVcallControl != null) && (stopReason == VCall.StopReason.USER_QUIT)) {
					handleVcallUserLeft(AccountManager.getInstance().getUserId());
				}
			}

			resetVcallState();
			if (guideInviteView != null) {
				guideInviteView.setVisibility(View.GONE);
			}
		}
		vcallStarting = false;
	}

	public final AudienceVcallPlayer getAudienceVcallPlayer() {
		// Callers need playerActivity and its currentFragment set; only the player itself may be
		// null.
		return playerActivity.currentFragment.vcallPlayer;
	}

	public final boolean isPlayerReady() {
		if ((playerActivity != null) && (playerActivity.currentFragment != null)) {
			return playerActivity.currentFragment.playerReady;
		}
		return false;
	}

	private void cancelHeartbeat() {
		TimerHandler.getIns().cancel(heartBeatRunnable);
	}

	public final void onVcallHidden() {
		if (vcallContainer != null) {
			vcallContainer.setBackgroundResource(0);
		}
		if (hostVisible) {
			if (getAudienceVcallPlayer() != null) {
				getAudienceVcallPlayer().setVideoVisible(false);
			}
			VCallReporter.reportViewerJoin(!isAccepted, videoInfo.vid, 17, videoInfo.sdkType, isFollowing);
		}
	}

	public final void onVcallShown() {
		if (hostVisible) {
			if (getAudienceVcallPlayer() != null) {
				getAudienceVcallPlayer().setVideoVisible(true);
			}
			VCallReporter.reportViewerJoin(!isAccepted, videoInfo.vid, 16, videoInfo.sdkType, isFollowing);
		}
		if ((vcallContainer != null) && (backgroundView != null)) {
			vcallContainer.setBackground(backgroundView.getBackground());
		}
	}

	public final void sendBitmapsToPlayer(Bitmap[] bitmaps) {
		// Only sent during a call with at least one bitmap.
		if ((hostVisible) && (bitmaps != null) && (bitmaps.length > 0) && (getAudienceVcallPlayer() != null)) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			Message message = new Message();
			message.what = 14;
			message.obj = bitmaps;
			player.handler.sendMessage(message);
		}
	}

	public final void switchVcallCamera() {
		if (hostVisible && playerActivity.currentFragment.getCameraSource() != null) {
			playerActivity.currentFragment.getCameraSource().switchCamera();
		}
	}

	@Override
	public final boolean isInVcall() {
		return hostVisible;
	}

	@Override
	public final void showAdminHintDialog(boolean enabled) {
		DialogSdkUtil.createAdminHintDialog(playerActivity, enabled).show();
	}

	private void updateGiftTip(ChatGiftEnum.GameState state,
							   int total,
							   int remaining,
							   String nickname) {
		if (giftFragment != null) {
			String tip = null;
			// Tips show only when the config value is 1. Otherwise tip stays null and hasTipText
			// is false, as it also is for DISABLED.
			boolean R = false;
			int cfgVal = LevelTempletSrcManager.getInstance().getInt("showRankAndTopone");

			if (cfgVal == 1) {
				R = true;
			}
			if (R) {
				if (state == ChatGiftEnum.GameState.WAITING || state == ChatGiftEnum.GameState.DYING) {
					if (TextUtils.isEmpty(tip)) {
						tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftNormalTip", GlobalEnv.getIsoCountryCode());
					}
				} else if (state == ChatGiftEnum.GameState.PLAYING) {
					// The gap is total minus remaining, floored at zero. For example, total 500
					// and remaining 300 gives 200 in giftGapTip. A zero gap picks giftToponeTip
					// while remaining > 0, and giftNoGifter when remaining is 0.
					int num = total - remaining;
					if (num < 0) {
						num = 0;
					}
					if (num == 0) {
						if (remaining > 0) {
							if (TextUtils.isEmpty(tip)) {
								tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftToponeTip", GlobalEnv.getIsoCountryCode());
							}
							tip = LevelTempletSrcManager.format(tip, new Object[]{nickname});
						} else {
							if (TextUtils.isEmpty(tip)) {
								tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftNoGifter", GlobalEnv.getIsoCountryCode());
							}
							tip = LevelTempletSrcManager.format(tip, new Object[]{nickname});
						}
					} else {
						int num2 = num;
						if (TextUtils.isEmpty(tip)) {
							tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftGapTip", GlobalEnv.getIsoCountryCode());
						}
						tip = LevelTempletSrcManager.format(tip, nickname, String.valueOf(num2));
					}
				}
			}

			giftFragment.hasTipText = R;
			giftFragment.tipText = tip;
			giftFragment.updateTopTip();
		}
	}

	@Override
	public final void onLevelGameOver(boolean isStarted, String nickname) {
		super.onLevelGameOver(isStarted, nickname);
		if (isStarted && giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.DISABLED, 0, 0, "");
		}
	}

	@Override
	public final void onLevelGameReady(int level) {
		super.onLevelGameReady(level);
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.WAITING, 0, 0, "");
		}
	}

	@Override
	public final void onLevelGameUpdate(int level, int toplevel, int toplevel2, int score, LevelTempletGame.StarInfo starInfo, int nextlevel, int score2, String toplevel3) {
		super.onLevelGameUpdate(level, toplevel, toplevel2, score, starInfo, nextlevel, score2, toplevel3);
		showLevelGiftAnima(toplevel);
		if (giftFragment != null) {
			// nextlevel is used as the total, score2 as the remaining count and toplevel3 as the
			// nickname.
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, nextlevel, score2, toplevel3);
		}
	}

	@Override
	public final void onLevelUp(int toplevel) {
		super.onLevelUp(toplevel);
		// The level dialog is scheduled only while the level dialog manager is not released.
		if (levelTempletDialogManager != null && !levelTempletDialogManager.released) {
			showLevelGiftAnima(toplevel);
		}
	}

	@Override
	public final void onGiftRankUpdate(String nextlevel, int score, int score2) {
		super.onGiftRankUpdate(nextlevel, score, score2);
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, score, score2, nextlevel);
		}
	}

	@Override
	public final void onLevelGameStart(int toplevel, int tipsEnable, LevelTempletGame.StarInfo starInfo) {
		super.onLevelGameStart(toplevel, tipsEnable, starInfo);
		if (giftFragment != null) {
			// The "03:00" string reaches updateGiftTip as the nickname. With total and remaining
			// both 0, it gets formatted into giftNoGifter.
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, 0, 0, "03:00");
		}
	}

	@Override
	public final void onLevelGameDying() {
		super.onLevelGameDying();
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.DYING, 0, 0, "");
		}
	}
    protected boolean enabled;
    private ViewGroup audienceView2;
    private ChatFraSdk.IVCallUIListener vcallUiListener;
    private TextView followCountView;
    /**
     * Used only as a one-time guard for the gift-guide follow-up in hideVcallPanel.
     */
    private AtomicBoolean isResumed = new AtomicBoolean(false);
    private boolean followGuideShown = false;
    LevelTempletDialogManager levelTempletDialogManager;
    LevelTempletGame levelTempletGame;

    /**
     * The level game's events move the gift tip through the states the game is in when it calls:
     * DISABLED (status not enabled), WAITING (wait ticks), PLAYING (start, time ticks, rank
     * refresh) and DYING (game over).
     */
    private final LevelTempletGame.Delegate levelGameDelegate = new LevelTempletGame.Delegate() {
        @Override
        public void onStatusReady(boolean enabled, String videoId) {
            // An enabled game shows its tip from its first wait tick or its start; a disabled one
            // clears the tip only if the game had shown one.
            if (!enabled) {
                onLevelGameOver(levelTempletGame != null && levelTempletGame.state != LevelTempletGame.State.DISABLED, videoId);
            }
        }

        @Override
        public void onGameStart(int curLife, int curLevel, int anchorRank, int rankTotal, LevelTempletGame.StarInfo starInfo, int topOneValue, int myValue, String countdownText) {
            onLevelGameUpdate(curLife, curLevel, anchorRank, rankTotal, starInfo, topOneValue, myValue, countdownText);
        }

        @Override
        public void onLevelChanged(int curLife, int curLevel) {
            onLevelUp(curLevel);
        }

        @Override
        public void onTopOneGoldChanged(int topOne) {
            // Called with the new level right before onLevelChanged, which shows that level's guide.
        }

        @Override
        public void onGameOver() {
            onLevelGameDying();
        }

        @Override
        public void onGoldChanged(int sec) {
            onLevelGameReady(sec);
        }

        @Override
        public void onWaitEnd() {
            // Called on the game's thread; nothing in this room shows the end of the wait.
        }

        @Override
        public void onTimeTick(String timeText, int topOneGold, int myGold) {
            onGiftRankUpdate(timeText, topOneGold, myGold);
        }

        @Override
        public void onRankRefresh(int anchorRank, int rankTotal, LevelTempletGame.StarInfo starInfo) {
            onLevelGameStart(anchorRank, rankTotal, starInfo);
        }
    };

    @Override
    public void onLevelTempletStart(LevelTempletStartMsgContent levelTempletStartMsgContent) {
        if (levelTempletGame != null) {
            levelTempletGame.postInfo(LevelTempletGame.InfoType.GAME_START, levelTempletStartMsgContent);
        }
    }

    @Override
    public void onLevelTempletGift(LevelTempletGiftMsgContent levelTempletGiftMsgContent) {
        if (levelTempletGame != null) {
            levelTempletGame.postInfo(LevelTempletGame.InfoType.GIFT_SENT, levelTempletGiftMsgContent);
        }
    }

    @Override
    public void onLevelTempletStarRefresh(LevelTempletStarRefreshMsgContent levelTempletStarRefreshMsgContent) {
        if (levelTempletGame != null) {
            levelTempletGame.postInfo(LevelTempletGame.InfoType.STAR_REFRESH, levelTempletStarRefreshMsgContent);
        }
    }

    private void showLevelGiftAnima(final int level) {
        CMVideoPlayerActivity playerActivity = this.playerActivity;
        if (playerActivity == null || playerActivity.pendingDialog == null) {
            CheckInResultManager checkInManager = this.checkInManager;
            if (checkInManager == null || !checkInManager.isDialogShowing()) {
                String active_id = LevelTempletSrcManager.getInstance().getString("activevid");
                int templetId = LevelTempletSrcManager.getInstance().getInt("levels");
                if (isActivityAlive() && this.levelTempletDialogManager != null
                        && this.levelTempletDialogManager.shouldShowGuide(level, templetId, "config_three_step_" + active_id)
                        && isLevelUpEnabled()) {
                    this.levelTempletDialogManager.showGuide(level, templetId, "config_three_step_" + active_id, new LevelTempletDialogManager.OnResolveListener() {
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
        if (chatGiftFragmentV2 != null && chatGiftFragmentV2.isAdded() && this.giftFragment.tabList != null) {
            LowMemImageView lowMemImageView = this.giftIcon;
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
                if (FollowRemindManager.getInstance().isPopupShowing()) {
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
                                && ChatFraWatchLive.this.getView() != null && ChatFraWatchLive.this.videoDataInfo != null
                                && ChatFraWatchLive.this.followButton.getWindowToken() != null
                                && ChatFraWatchLive.this.followButton.getVisibility() == View.VISIBLE) {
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
                            ServiceConfigManager.getInstance(ApplicationDelegate.getApplication()).saveBoolean("follow_guide_live", false);
                            ChatFraWatchLive.this.followGuideShown = true;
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
            vcallUnionAudienceControl.updateCallState(z);
        }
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
        if (this.shareFragment != null && this.shareFragment.isActivityAlive() && isMicOn) {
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
                    if (chatGiftFragmentV2 != null && chatGiftFragmentV2.getView() != null && chatGiftFragmentV2.bagGifts != null && !chatGiftFragmentV2.bagGifts.isEmpty()) {
                        final List<GiftV2> list = chatGiftFragmentV2.bagGifts;
                        // The free-gift guide (pending type 1: the panel selects the first of
                        // bagGifts when it next opens) is posted to the gift fragment's handler,
                        // but refreshTabs and isGiftLocked run right away. So isGiftLocked, which
                        // that guide needs, is already true before the guide is set.
                        CommonsSDK.runOnHandler(chatGiftFragmentV2.mainHandler, new Runnable() {
                            @Override
                            public void run() {
                                chatGiftFragmentV2.pendingTabType = 1;
                            }
                        });
                        chatGiftFragmentV2.refreshTabs();
                        chatGiftFragmentV2.isGiftLocked = true;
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
            this.pendingRunnables.add(new Runnable() {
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
            LogHelper.d("live_scroll", TAG + "_enableScroll true");
            return true;
        }
        LogHelper.d("live_scroll", TAG + "_enableScroll false reason : mVCallState = " + this.vcallState + ", isVCalling = " + this.hostVisible);
        return false;
    }

    WhisperBaseFra whisperDialog;

    final boolean isUserCardShowing() {
        return whisperDialog != null && whisperDialog.isVisible();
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
            if (this.whisperDialog != null) {
                this.whisperDialog.dismissAllowingStateLoss();
                this.whisperDialog = null;
            }
            this.whisperDialog = CalvaTraClient.getInstance().liveInterface.createWhisperDialog(accountInfo, this.videoDataInfo);
        }
        if (this.whisperDialog != null) {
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
            WhisperUtil.reportFunctionClick(2, this.whisperView.getUnreadNum() == 0 ? 102 : 101, 1, accountInfo.userId, AccountManager.getInstance().getUserId(), this.videoDataInfo != null ? this.videoDataInfo.vid : "");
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
            KewlLiveLogger.log(TAG, "switchVcallType : oldType: " + this.videoDataInfo.vType + "  newType: " + interactSwitchVcallMsgContent.getVtype());
        }
        if (this.playerActivity != null) {
            CMVideoPlayerFragment videoPlayerfragment = this.playerActivity.playerFragment;
            if (videoPlayerfragment != null) {
                videoPlayerfragment.videoInfo.vType = interactSwitchVcallMsgContent.getVtype();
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
            this.vcallDelegate.onStop(VCall.StopReason.HOST_QUIT);
        }
        // The player mode follows the new type. Type 4 gives mode 3 with the PK background, 8
        // gives mode 8 and 1 gives mode 0. Any other type leaves the mode unchanged, and nothing
        // changes unless the player is ready.
        if (interactSwitchVcallMsgContent.getVtype() == 4) {
            initGroupLive(contentView);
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
                refreshLayout();
            }
            if (this.sevenVcallControl != null) {
                this.sevenVcallControl.onUserLeave(str);
            }
        }
    }

    private void startVcallUnion(int i, int i2, int i3, int i4, int i5, int i6, int i7, String str, String str2, int i8, String str3, boolean z) {
        if (!isActivityAlive()) {
            return;
        }
        // Replays never start a multi-user call. videoDataInfo must be non-null by this point.
        if (this.videoDataInfo.isStatusEnded()) {
            return;
        }
        if (isUnionVcall() && this.unionAudienceControl != null) {
            // The union path receives whether the player is ready. The seat index i is used only
            // on the seven-seat path.
            this.unionAudienceControl.showVCallUnion2(i2, i3, i4, i5, i6, i7, str, str2, i8, str3, z, isPlayerReady() && getAudienceVcallPlayer() != null);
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
            if (canShowDialog(this.firstRechargeLock)) {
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
                        firstRechargeSuccessDialog.giftItem2.setVisibility(View.GONE);
                    } else if (arrayList.size() >= 2) {
                        firstRechargeSuccessDialog.giftIcon1.loadImage(arrayList.get(0).imageUrl, 0);
                        firstRechargeSuccessDialog.giftNum1.setText("x" + arrayList.get(0).account);
                        firstRechargeSuccessDialog.giftItem2.setVisibility(View.VISIBLE);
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
            this.unionAudienceControl.reportLiveTogether(i, i2);
        }
    }

	final class EntryData {
		String label;
		int start;
		int end;
		int index;
		String firstExtra;
		String secondExtra;
		String thirdExtra;

		public EntryData(int index, String label, int start, int end, String firstExtra, String secondExtra,
				String thirdExtra) {
			this.label = label;
			this.start = start;
			this.end = end;
			this.index = index;
			this.firstExtra = firstExtra;
			this.secondExtra = secondExtra;
			this.thirdExtra = thirdExtra;
		}
	}

	interface IntCallback {
		void onCallback(int value);
	}

	private void setupPreviewViews() {
		// Runs once. After the first inflate the ViewStub is taken out of the layout, so a second
		// lookup would find nothing.
		if (anchorInfoLayout != null) {
			return;
		}
		ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vcall_preview_stub);
		if (viewStub != null) {
			bottomContainer = (ViewGroup) viewStub.inflate();
		}

		if (bottomContainer == null) {
			return;
		}

		anchorInfoLayout = (RelativeLayout) bottomContainer.findViewById(R.id.vcall_preview_center);

		previewSurface = (SurfaceView) bottomContainer.findViewById(R.id.vcall_preview_img);
		previewSurface.setZOrderMediaOverlay(true);
		anchorTitleView = (TextView) bottomContainer.findViewById(R.id.vcall_preview_time);
		anchorAvatarView = (ImageView) bottomContainer.findViewById(R.id.vcall_preview_beauty);
		bottomBarLayout = (RelativeLayout) bottomContainer.findViewById(R.id.vcall_preview_bottom);
		countView = (TextView) bottomContainer.findViewById(R.id.vcall_preview_hangup);

		// A cfg_filter_type of 0 means the beauty filter is off (default 1 means on), and the icon
		// shows that state.
		if (ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0) {
			anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_close);
		} else {
			anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_open);
		}
		// The beauty toggle is only offered when the current fragment has a vcall player.
		if (playerActivity.currentFragment.getVcallPlayer() == null) {
			anchorAvatarView.setVisibility(View.GONE);
		} else {
			anchorAvatarView.setVisibility(View.VISIBLE);
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Report call type: 1 plain, 2 union, 3 seven, 4 seven variant. Union is checked
				// first.
				int callType = 1;
				if (isUnionVcallMode()) {
					callType = 2;
				} else if (isSevenVcallMode()) {
					callType = 3;
					if (isNineVcallMode()) {
						callType = 4;
					}
				}
				// The beauty toggle only acts while a vcall session exists; otherwise the click
				// does nothing. It flips the filter and reports logs 15 for on and 14 for off.
				if ((view == anchorAvatarView) && getAudienceVcallPlayer() != null && getAudienceVcallPlayer().linkInfo
						.sessionId != null) {
					if (ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0) {
						// 关闭美颜开启  type 开启 15 关闭 14
						switchBeauty(ChatFraWatchLive.this, true);
						anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_open);
						BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log")
								.putString("userid2", AccountManager.getInstance().getUserId())
								.putString("liveid2", liveId)
								.put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
						tracer.put("types", callType);
						tracer.put("kid", 2);
						tracer.put("logs", 15);
						tracer.put("pattern", isSevenVcallPatternMode() ? 2 : 1);
						tracer.report();
						return;
					} else {
						// 开启美颜 关闭
						switchBeauty(ChatFraWatchLive.this, false);
						anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_close);
						BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log")
								.putString("userid2", AccountManager.getInstance().getUserId())
								.putString("liveid2", liveId)
								.put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
						tracer.put("types", callType);
						tracer.put("kid", 2);
						tracer.put("logs", 14);
						tracer.put("pattern", isSevenVcallPatternMode() ? 2 : 1);
						tracer.report();
						return;
					}
				} else if (view == countView) {
					// Cancels the 30 s auto-hide queued by setCallVisibility, since the user
					// closed the preview.
					mainHandler.removeMessages(40);
					// A connected call is stopped. Otherwise the pending request is withdrawn:
					// live playback is restored, the entry is cleared, state returns to IDLE, and
					// the cancel is reported.
					if (vcallConnected) {
						stopMyVcall(VCall.StopReason.USER_QUIT);
					} else {
						playerActivity.currentFragment.restoreLivePlayer(true);
						sendInteractEntry(false);

						setVcallState(VCallState.IDLE);
						BaseTracer baseTracer = new BaseTracerImpl("kewl_quxiaolianxian");
						baseTracer.put("kid", 2);
						baseTracer.put("mSdkTypeForReport", videoInfo.sdkType);
						baseTracer.report();
					}
					if (getAudienceVcallPlayer() != null) {
						getAudienceVcallPlayer().setPreview(false, null);
					}
					bottomContainer.setVisibility(View.GONE);
					if (vcallContainer != null) {
						vcallContainer.setBackgroundResource(0);
						vcallContainer.setClickable(true);
					}
					reportLiveReady(1);
				}
			}
		};
		countView.setOnClickListener(onClickListener);
		anchorAvatarView.setOnClickListener(onClickListener);
		bottomContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent motionEvent) {
				Rect globalVisibleRect = new Rect();
				ChatFraWatchLive.this.anchorAreaView.getGlobalVisibleRect(globalVisibleRect);
				float x = motionEvent.getRawX();
				float y = motionEvent.getRawY();
				// Touches outside the anchor area are consumed so they don't reach the views
				// behind. Touches inside it are passed on.
				return !(x >= ((float) globalVisibleRect.left) && x <= ((float) globalVisibleRect.right) && y >= ((float) globalVisibleRect.top) && y <= ((float) globalVisibleRect.bottom));
			}
		});
		anchorInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				// Removed on the first callback so the height is set only once.
				anchorInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				ChatFraWatchLive.this.mainHandler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						// The bottom bar takes half the vertical space left around the anchor
						// layout, minus 20 dp, with a floor of 110 dp. Example at density 1:
						// parent 1000 px, layout 400 px gives (600)/2 - 20 = 280 px.
						int i = (((ViewGroup) anchorInfoLayout.getParent()).getHeight() - anchorInfoLayout.getHeight()) / 2 - DimenUtils.dpToPx(20.0f);
						if (i < DimenUtils.dpToPx(110.0f)) {
							i = DimenUtils.dpToPx(110.0f);
						}
						ViewGroup.LayoutParams layoutParams = bottomBarLayout.getLayoutParams();
						layoutParams.height = i;
						bottomBarLayout.setLayoutParams(layoutParams);
					}
				}, 300);
			}
		});
	}

	final boolean isSevenVcallPatternMode() {
		if (isSevenVcallMode()) {
			return this.sevenVcallControl != null && this.sevenVcallControl.isJoinedNormal();
		} else {
			return false;
		}
	}

	public final void setCallVisibility(boolean isShow) {
		if (isShow && previewSurface == null) {
			setupPreviewViews();
		}
		if (isShow && bottomContainer != null) {
			hidePanelsForPreview();
			bottomContainer.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			// The container shows after 200 ms and the hang-up button after 700 ms, so the button
			// never appears before its container.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					bottomContainer.setVisibility(View.VISIBLE);
				}
			}, 200);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					countView.setVisibility(View.VISIBLE);
				}
			}, 700);
			// Only the plain vcall mode hides its container during preview; onInteractPreview
			// shows it again on acceptance.
			if (vcallDelegate != null && !isSevenVcallMode() && !isUnionVcallMode()) {
				vcallContainer.setVisibility(View.INVISIBLE);
			}
			// hide the preview again if nothing happens within 30 seconds
			mainHandler.removeMessages(40);
			// Message 40 hides the preview if nothing happens within 30 s. Removing first keeps
			// only one pending.
			mainHandler.sendEmptyMessageDelayed(40, 30000);
			// Preview start time. reportLiveReady measures rtimes from it.
			lastGiftTime = System.currentTimeMillis();
		} else {
			if (bottomContainer != null) {
				// Preview views exist only if bottomContainer was inflated, so hiding is skipped
				// otherwise.
				mainHandler.removeMessages(40);
				bottomContainer.setVisibility(View.GONE);
				previewSurface.setVisibility(View.GONE);
				anchorLoading = false;
			}
		}
	}

	@Override
	public final void onInteractPreview(InteractPreviewMsgContent interactPreviewMsgContent) {

		if (videoInfo == null) {
			return;
		}

		KewlLiveLogger.log(TAG, "主播预览结果：" + interactPreviewMsgContent.getIsAgree());

		// A denial only counts when it is addressed to the current user. An acceptance also needs
		// the host to be visible and a vcall delegate.
		if (false == interactPreviewMsgContent.getIsAgree() && TextUtils.equals
				(interactPreviewMsgContent.getUid(), AccountManager.getInstance().getUserId())) {
			CustomToast.showTextRes(activityContext, R.string.live_preview_request_denied, 1000);
			setCallVisibility(false);
			reportLiveReady(2);
		} else if (interactPreviewMsgContent.getIsAgree() && hostVisible && vcallDelegate != null && TextUtils
				.equals(interactPreviewMsgContent.getUid(), AccountManager.getInstance().getUserId())) {

			if (!isUnionVcallMode() && !isSevenVcallMode()) {
				vcallContainer.setVisibility(View.VISIBLE);
			}
			setCallVisibility(false);
			if (getAudienceVcallPlayer() != null) {

				getAudienceVcallPlayer().setPreview(false, null);
			}
			reportLiveReady(3);
		}
		// In union mode nothing below runs.
		if (isUnionVcallMode() && unionAudienceControl != null) {
			interactPreviewMsgContent.getIsAgree();
			return;
		}
		if (isSevenVcallMode() && sevenVcallControl != null) {
			if (interactPreviewMsgContent.getIsAgree() && getAudienceVcallPlayer() != null) {
				sevenVcallControl.showSelfSeat();
				Bitmap decodeResource = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(),
						R.drawable.nine_vcall_audio);

				getAudienceVcallPlayer().setBackgroundBitmap(decodeResource);
				return;
			}
			// In seven mode, a denial or a missing player clears the own seat index to -1.
			sevenVcallControl.selfIndex = -1;
		}
	}

	/** Hands a seat's remote audio volume to the seven-seat control, which drives the talking indicators. */
	void onRemoteVolume(String uid, int volume) {
		if (sevenVcallControl != null) {
			sevenVcallControl.onRemoteVolume(uid, volume);
		}
	}

	/** Shows a follow reminder; the text comes from the cache, or from the server when none is cached. */
	final void showFollowTip() {
		new ChatFraWatchLiveFollowRemindRunnable(this).run();
	}

	/** Posts the follow-guide chat line with the given reminder text on the main thread. */
	void postFollowGuide(String text) {
		if (uiHandler != null) {
			uiHandler.post(new ChatFraWatchLiveGuideFollowRunnable(this, text));
		}
	}

	void setPlayerCover(Bitmap bitmap) {
		// A null cover is replaced by the default before being sent as message 20 to the player's
		// handler.
		if (bitmap == null) {
			bitmap = getDefaultCoverBitmap(ApplicationDelegate.getApplication());
		}

		if (getAudienceVcallPlayer() != null) {

			AudienceVcallPlayer audienceVcallPlayer = getAudienceVcallPlayer();

			Message message = new Message();
			message.what = 20;
			message.obj = bitmap;
			audienceVcallPlayer.handler.sendMessage(message);
		}

	}

	@Override
	public final void onBulletinShop(BulletinShopMsgContent bulletinShopMsgContent) {
		super.onBulletinShop(bulletinShopMsgContent);

		// Any action other than "del", including a null action, shows or refreshes the shop entry.
		if (!TextUtils.equals(bulletinShopMsgContent.getAction(), "del")) {
			initShopEntry(rootView, false, this);
			showShopEntry(bulletinShopMsgContent.getShopEntryDesc(), bulletinShopMsgContent.getShopIcon(), true);
		} else if (shopEntryView != null) {
			shopEntryView.setVisibility(View.GONE);
		}
	}

	public final void reportLiveReady(int type) {
		if (videoInfo != null) {
			if (isUnionVcallMode() || isSevenVcallMode()) {

				// Whole seconds since the preview was shown, truncated: 12500 ms gives 12.
				int rtimes = (int) ((System.currentTimeMillis() - lastGiftTime) / 1000);
				BaseTracer track = new BaseTracerImpl("kewl_liveready");

				track.put("source", 2);
				// Union reports 2 and seven mode reports 1. Logs carries the caller's outcome: 1
				// closed by the user, 2 denied, 3 accepted.
				track.put("types", isUnionVcallMode() ? 2 : 1);
				track.put("logs", type);
				BaseTracer baseTracer = track.putString("userid2", AccountManager.getInstance().getUserId())
						.putString("userid3", videoInfo != null ? videoInfo.userId : "")
						.putString("liveid2", videoInfo != null ? videoInfo.vid : "");

				baseTracer.put("rtimes", rtimes);
				// Beautify is 2 when the filter is off and 1 when it is on.
				baseTracer.put("beautify", ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0 ? 2 : 1);

				baseTracer.report();
			}
		}
	}

	@Override
	public final void onEatGameStart(EatGameStatusMsgContent msgContent) {
		super.onEatGameStart(msgContent);

		eatGameActive = true;
		// Only the first start message flips the gift fragment's flag, so repeated starts don't
		// show the tab again.
		if (this.giftFragment != null && !this.giftFragment.isEatGameStarted) {
			ChatGiftFragmentV2 giftFragment = this.giftFragment;
			giftFragment.isEatGameStarted = true;
			new StringBuilder("showEatGameTab   eatGameIsStart:").append(giftFragment.isEatGameStarted);
			giftFragment.setEatGameStarted(true);
		}
	}

	@Override
	public final void onEatGameStop(final EatGameStatusMsgContent msgContent) {
		super.onEatGameStop(msgContent);
		eatGameActive = false;
		ChatGiftFragmentV2 giftFragment = this.giftFragment;
		if (giftFragment != null) {
			giftFragment.hideEatGameTab();
		}
	}

	/**
	 * 吃货游戏状态
	 */
	@Override
	public final void onEatGameStatus(EatGameStatusMsgContent msgContent) {

		if (msgContent == null) {
			return;
		}

		// Only status 1 is handled; other statuses leave the entry unchanged.
		if (msgContent.getStatus() == 1) {
			eatGameStarting = true;
			updateEatGameEntry();
		}
	}

	@Override
	public final void onAnchorLevelUp(AnchorLevelUpData levelUpData) {
		if (isLevelUpEnabled()) {
			// Keeps the highest anchor level above 20 and never lowers it.
			if (levelUpData != null && levelUpData.level > 20 && levelUpData.level > highestAnchorLevel) {
				highestAnchorLevel = levelUpData.level;
			}
		}
	}

	@Override
	public final void onTriviaNextQuestion(TriviaGameNextQuestionContent content) {
		if (triviaController != null && content != null) {
			if (triviaController.game != null && content != null) {
				TriviaGameQuestionBean question = new TriviaGameQuestionBean();
				question.canResurge = content.getIs_available() == 1;
				question.questionTitle = content.getAsk();
				question.questionImg = "";
				question.totalNum = content.getTotals();
				question.questionIndex = content.getIndex();
				question.data = content.getDate();
				question.dataTwo = content.getDate2();
				question.groupId = content.getGroup_id();
				String select_items = content.getSelect_items();
				try {
					// Each answer is built with its position and the total count. If the JSON is
					// malformed, the answers added before the failure are kept and the question is
					// still scheduled.
					JSONArray array = new JSONArray(select_items);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							String answerStr = array.getString(i);
							TriviaGameAnswerBean answerItem = new TriviaGameAnswerBean(answerStr, array.length(), i);
							question.answers.add(answerItem);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				question.answers = question.answers;
				TriviaGameController game = triviaController.game;
				// Empty timestamps become "0" so parseLong gets a number, and a question with no
				// timing takes the both-zero branch below.
				if (com.cm.common.util.StringUtil.isEmpty(question.data)) {
					question.data = "0";
				}
				if (com.cm.common.util.StringUtil.isEmpty(question.dataTwo)) {
					question.dataTwo = "0";
				}
				Long compTime = Long.parseLong("" + question.data);
				Long compTime2 = Long.parseLong("" + question.dataTwo);
				long dt = 0;
				// If the game context is not a player activity, dt stays 0 and the question is
				// scheduled with no delay.
				if (game.context != null && game.context instanceof CMVideoPlayerActivity) {
					CMVideoPlayerFragment currentFragment = ((CMVideoPlayerActivity) game.context).currentFragment;

					double currentTime = 0;
					if (currentFragment.videoPlayer != null) {
						currentTime = currentFragment.videoPlayer.getCurrentTime();
					}
					// Delay before the question shows, in ms: the server gap between the two
					// timestamps, minus how far the player has already played. Example: data 1000,
					// dataTwo 4000, player at 1.5 s gives 3000 - 1500 = 1500 ms.
					dt = (long) ((compTime2 - compTime) - (currentTime * 1000));

					KewlLiveLogger.log("Trivia   palyerTime:  " + currentTime + "    compTime:  " +
							compTime + "  compTime2:  " + compTime2 + "  dt:" + dt + "  RongDTS:" +
							(System.currentTimeMillis() - compTime2));

					new StringBuilder("Trivia   palyerTime:  ").append(currentTime).append("    compTime:  ").
							append(compTime).append("  compTime2:  ").append(compTime2).append("  dt:").
							append(dt).append("  RongDTS:").append((System.currentTimeMillis() - compTime2));
					//上报
					BaseTracer tracer = new BaseTracerImpl("kewl_bug_probe");
					tracer.put("maincode", 10075);
					tracer.putLong("subcode", dt)
							.putString("descr", dt + "," + (System.currentTimeMillis() + dt - compTime2))
							.report();

					// A configured delay outside 0..10 seconds falls back to 3 seconds.
					int defaultDelayTime = CloudConfigDefine.getTriviaDelayTime();
					if (defaultDelayTime > 10 || defaultDelayTime < 0) {
						defaultDelayTime = 3;
					}
					// With at least one real timestamp, dt is kept only in 0..5000 ms. Above 5000
					// it becomes the configured delay (7000 becomes 3000 with the default), and
					// below 0 it becomes 0 so the question posts at once. With both timestamps
					// zero, the configured delay is always used.
					if (compTime != 0 || compTime2 != 0) {
						if (dt > 5000) {
							dt = defaultDelayTime * 1000L;
						}

						if (dt < 0) {
							dt = 0;
						}
					} else {
						dt = defaultDelayTime * 1000L;
					}

				}
				game.startTime = dt;
				// The question is handed to the game on its own handler after startTime ms, and
				// triviaController.question points to it at once, before it is shown.
				game.handler.postDelayed(new com.cmcm.game.trivia.controller.TriviaGameControllerShowQuestionTask(game, question), game.startTime);
				triviaController.question = question;

				triviaController.history.add(content.getIndex());
				new StringBuilder("onTriviaGameEnd:   currentQuestion:").append(triviaController.question);
			}

			boolean triviaEnable = false;
			if (triviaController.game != null) {
				triviaEnable = triviaController.game.canJoinGame;
			}

			if (triviaEnable) {
				showTriviaViews();
			}

			// Updated whenever content is non-null, even when no game is present.
			this.lastTriviaId = content.getId();
		}

	}

	@Override
	public final void notifyTriviaGameEnd() {
		if (triviaController != null) {
			// A winners query needs a config, a current question with a non-empty group id, and an
			// index above 0; otherwise only the log line runs.
			if (triviaController.configure != null && triviaController.question != null && !TextUtils.isEmpty
					(triviaController.question.groupId) && triviaController.question.questionIndex > 0) {
				TriviaConfigureController.queryTopWinners(AccountManager.getInstance().getUserId(),
						triviaController.configure.videoId, triviaController.videoInfo.userId,
						triviaController.question.questionIndex, triviaController.question.groupId,
						triviaController.configure.moneyUnit, triviaController.queryCallback);
				KewlLiveLogger.log("TriviaLiveController onTriviaGameEnd-- getTriviaConfigureBo:" + triviaController.configure + "   " +
						"currentQuestion:" + triviaController.question);

				new StringBuilder("onTriviaGameEnd:getTriviaConfigureBo=").append(triviaController.configure).
						append("   currentQuestion:").append(triviaController.question);
			} else {
				KewlLiveLogger.log("TriviaLiveController onTriviaGameEnd-- null");
			}
		}
	}
    private TextView topTitleView = null;
    protected View contentView;
    private boolean isAnswerListOpen = false;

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

            if (!TextUtils.isEmpty(videoInfo.videoSource)) {
                // Stays empty when the URL is malformed, so a bad play URL falls back to the 3000
                // ms default, the same as an empty URL.
                String domain = "";
                try {
                    domain = new URL(videoInfo.videoSource).getHost();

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
                    showTriviaViews();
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

                // The flag is set before inputFragment.refresh() runs.
                isNetworkAvailable = true;
                //close gift box
                if (giftFragment != null && !giftFragment.isHidden) {
                    hideGiftPanel(true);
                }
                if (inputFragment != null) {
                    inputFragment.refresh();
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
                            if (inputFragment != null) {
                                inputFragment.refresh();
                            }
                        }
                        if (inputFragment != null) {
                            inputFragment.refresh();
                        }

                        // State 2 adds the share_2 system text, and every other state adds
                        // share_1. The share prompt message is added in both cases.
                        if (playerActivity != null && state == 2) {
                            onLocalMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_2)));
                        } else {
                            onLocalMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_1)));
                        }
                        GuessShareMsgContent messageContent = new GuessShareMsgContent();
                        messageContent.shareTxt = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_4);
                        messageContent.tipTxt = ApplicationDelegate.getApplication().getString(R.string.trivia_mypage_get_more);
                        messageContent.shareFrome = 1;

                        onLocalMessage(messageContent);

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
                if (triviaController != null && triviaController.configure != null
                        && triviaController.configure.moneyUnit != 0) {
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
                                .addWebFragment(createWebViewFragment(params.toString(), true, ""));
                        cashOutOpened = true;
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
                        if (videoHolder.renderView != null) {
                            videoHolder.renderView.setVideoLand(true);
                        }
                        fragment.videoContainer.setBackgroundColor(Color.parseColor("#24165F"));
                        int width = fragment.videoContainer.getWidth();
                        int height = fragment.videoContainer.getHeight();
                        int screenWidth = com.cm.common.common.DimenUtils.getScreenWidth(ApplicationDelegate.getApplication());
                        int screenHeight = com.cm.common.common.DimenUtils.getScreenHeight(ApplicationDelegate.getApplication());
                        int videoHeight = VcallDimensUtils.getVideoHeight(false, ApplicationDelegate.getApplication());
                        int statusBarHeight = VcallDimensUtils.getStatusBarHeight(ApplicationDelegate.getApplication());
                        fragment.landAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        fragment.landAnimator.setDuration(250L);
                        fragment.landAnimator.addUpdateListener(new com.cmcm.cmlive.activity.CMVideoPlayerFragmentResizeAnimatorListener(fragment, b, screenWidth,
                                screenHeight, videoHeight, statusBarHeight, width, height));
                        fragment.landAnimator.start();
                    }
                    if (b) {
                        setMessageVisible(false);
                        return;
                    }
                    setMessageVisible(true);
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
            if (game.currentQuestion == null && game.canJoinGame) {
                game.currentQuestion = new TriviaGameQuestionBean();
                game.currentQuestion.questionIndex = Integer.parseInt("" + msg.getIndex());
                game.currentQuestion.groupId = msg.getGid();
                game.currentQuestion.leaveUsers = msg.getUser();
                if (!TextUtils.isEmpty(msg.getIndex())) {
                    game.currentQuestion.questionIndex = Integer.parseInt(msg.getIndex());
                }
                game.hasPendingQuestion = true;
            }
            game.handler.postDelayed(new com.cmcm.game.trivia.controller.TriviaGameControllerRevealAnswerTask(game, msg), game.questionDelay);
            TriviaGameQuestionBean bean = new TriviaGameQuestionBean();
            bean.questionIndex = Integer.parseInt("" + msg.getIndex());
            bean.groupId = msg.getGid();
            bean.leaveUsers = msg.getUser();
            // currentQuestion is always replaced by the latest published question, whether or not
            // a pending one was recorded.
            triviaController.question = bean;
            new StringBuilder("onTriviaGameEnd:getTriviaConfigureBo=").append(triviaController.configure)
                    .append("   currentQuestion:").append(triviaController.question);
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
            String shareTitle = CloudConfigDefine.getLiveTriviaShareText(triviaController.getMoneyText().replace("$", ""));
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = ApplicationDelegate.getApplication().getString(R.string.trivia_live_share_txt1, triviaController.getMoneyText().replace("$", ""));
            }

            TriviaConfigureBo triviaConfigureBo = triviaController.configure;
            // When both config and videoInfo exist, the configured title and a URL built from
            // shareId replace the prize URL and text.
            if (triviaConfigureBo != null && videoInfo != null) {
                shareTitle = triviaConfigureBo.getShareTitle(1, shareTitle);
                AccountManager.getInstance();
                url = triviaConfigureBo.getShareUrl(1, videoInfo.countryCode);
            }
            BaseFra baseFra = createShareFragment(url, shareTitle, triviaController.configure,
                    type, triviaController);
            ((CMVideoPlayerActivity) activity).currentFragment.addShareFragment(baseFra);
        }
    }

    private BaseFra createShareFragment(String url, String shareTitle, TriviaConfigureBo bo, int type,
                                        TriviaLiveController controller) {
        return CalvaTraClient.getInstance().liveDelegate.createTriviaShareFragment(activity, url, shareTitle, bo, type,
                controller);
    }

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
            if (triviaController != null && triviaController.configure != null) {
                moneyUnit = "" + triviaController.configure.moneyUnit;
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
            if (triviaController.configure != null) {
                triviaController.configure.currentLife = count;
            }
            if (triviaController.game != null) {
                TriviaGameController game = triviaController.game;
                if (game.gameFragment != null) {
                    // The question view reads game.config.currentLife rather than count.
                    game.gameFragment.setHeartNum(game.config.currentLife);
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
                    unionAudienceControl.hostView.setRankInfo(unionAudienceControl.hostUser.groupDivideDiamond,
                            unionAudienceControl.hostUser.contributionTop3,
                            true);
                } else if (unionAudienceControl.guestUsers != null && !unionAudienceControl.guestUsers.isEmpty()) {
                    for (int i = 0; i < unionAudienceControl.guestUsers.size(); i++) {
                        VCallUser user = unionAudienceControl.guestUsers.get(i);
                        if (user != null && TextUtils.equals(giftMsgContent.getrUid(), user.uid)) {
                            user.groupDivideDiamond = giftMsgContent.group_divide_diamond;
                            user.contributionTop3 = giftMsgContent.contribution_top3;
                            if (i == 0) {
                                unionAudienceControl.firstGuestView.setRankInfo(user.groupDivideDiamond,
                                        user.contributionTop3, true);
                            } else if (i == 1) {
                                unionAudienceControl.secondGuestView.setRankInfo(user.groupDivideDiamond,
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
    public final void showGiftPanel(BaseVcallControl.GiftVcallHostCallback giftVcallHostCallback) {
        if (!isActivityAlive()) {
            return;
        }
        if (giftFragment != null) {
            giftFragment.setVcallCallback(giftVcallHostCallback);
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
            hideGiftPanel(true);
            inputFragment.reset();
        }
    }

    @Override
    public final void onUserNameClick(VCallUser user) {
        if (!isActivityAlive()) {
            return;
        }

        anchorDialogHelper = createAnchorDialog(activity, getDialogCallback());
        Dialog dialog;
        // A null user opens the owner dialog for the anchor. The dialog listener is passed only
        // outside guest mode. isActivityAlive is checked again before each show.
        if (user == null) {
            dialog = anchorDialogHelper.createOwnerDialog(anchorQueryManager, anchorUid, liveVid, anchorUid, isHostMode(), false,
                    hostVisible, !isGuestMode() ? anchorDialogListener : null);
            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        } else {
            dialog = anchorDialogHelper.createDialog(anchorQueryManager, user.uid, liveVid, anchorUid, user.nickname,
                    user.face, isHostMode(), !isTalkForbidden, Boolean.TRUE.equals(isFollowed), reportSource, hostVisible,
                    !isGuestMode() ? anchorDialogListener : null);

            if (dialog != null && isActivityAlive()) {
                dialog.show();
            }
        }
    }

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
        setTopBarVisible(false);
        setMenuVisible(false);
        showSideMenu(false);

        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }

        if (chatBarView != null) {
            chatBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showUserCard(String uid) {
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
            public void onDismissed() {
                contributionDialog = null;
            }

            @Override
            public void onHeadClicked(HeadIcon headIcon, boolean flag) {
                if (contributionDialog != null) {
                    contributionDialog.dismissDialog();
                }
                showAnchorDialog(headIcon, flag);
            }
        });

        contributionDialog.dialog.show();
        onContributionDialogShown();
    }
	protected ViewGroup rootLayout;
	protected boolean toggled = false;


	@Override
	public final boolean interceptTouchEvent(MotionEvent event) {
		return onTouchOutside(event);
	}

	@Override
	public final void onCloseVcallClick() {
		if (!isFragmentAlive()) {
			return;
		}
		hideVcallPanel();
		hidePanels();
		canStartVcall(true);
		// The listener is told only after the panels are closed and the vcall state is
		// re-evaluated.
		ChatFraSdk.IVCallUIListener listener = this.vcallUiListener;
		if (listener != null) {
			listener.onVCallUiEvent();
		}
	}

	@Override
	public final boolean dismissDialogs() {
		if (!isFragmentAlive()) {
			return false;
		}
		// The vcall state is read before the panels are closed, and that earlier value is
		// returned.
		boolean isWaitingFor = canStartVcall(true);
		hideVcallPanel();
		hidePanels();
		Handler handler = this.mainHandler;
		if (handler != null) {
			// With a null anchorLeaveRunnable, Handler.removeCallbacks removes nothing.
			handler.removeCallbacks(anchorLeaveRunnable);
		}
		return isWaitingFor;
	}

	@Override
	public final boolean isInviting() {
		return isInputPanelShowing();
	}

	@Override
	public final void onUnionBottomChanged(int rootTopMargin) {
		if (!isFragmentAlive()) {
			return;
		}
		// The stack trace is logged on every call, to show which caller moved the layout.
		LogHelper.d("onVcallCome", "onVcallUnionVcallCome" + Log.getStackTraceString(new Throwable()));
		LogHelper.d("onVcallCome", "onVcallUnionVcallCome toRootTop=" + rootTopMargin);
		moveToRootTop(rootTopMargin);
	}

	@Override
	public final void cancelInvite() {
		if (!isFragmentAlive()) {
			return;
		}
		hidePanels();
	}

	@Override
	public final boolean canShowDialog(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
		return lockDialog(lock);
	}

	@Override
	public final void releaseDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
		unlockDialog(lock);
	}

	@Override
	public final ExclusiveDialogBaseManager.ExclusiveDialogLock getDialogLock() {
		return dialogLock;
	}

	@Override
	public final void onApplyCancelClick() {
		if (!isFragmentAlive()) {
			return;
		}
		sendInteractEntry(false);
		setVcallState(VCallState.IDLE);
		playerActivity.currentFragment.setControlsVisible(true);
	}

	@Override
	public final void onApplyUserClick(HeadIcon userIconInfo, boolean isFromVcall) {
		if (!isFragmentAlive()) {
			return;
		}
		showAnchorDialog(userIconInfo, isFromVcall);
	}

	@Override
	public final void onApplyStartClick() {
		// 7 is the request code that the permission result will carry back to the activity.
		PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
	}

	@Override
	public final void onShowChecked(boolean enable) {
		if (isInVcall() && getAudienceVcallPlayer() != null) {
			getAudienceVcallPlayer().enableVideo(enable);
		}
	}

	@Override
	public final ViewGroup getContainerView() {
		return bottomContainer;
	}

	@Override
	public final void onApplyDialogShow(boolean isShow) {
        // Inverted: the layout is shown while the apply list is hidden, and the other way round.
        updateLayoutVisibility(!isShow);
	}

	@Override
	public final void onEditTagClick() {
		switchVcallCamera();
	}

	@Override
	public final void bindCardUser(int index, String guestUid) {
		if (getAudienceVcallPlayer() != null) {
			KewlLiveLogger.log(TAG, "onNineBeamSetIndex: " + index + " uid : " + guestUid);
			getAudienceVcallPlayer().bindUser(guestUid, index);
		}
	}

	@Override
	public final void onStartVcallClick() {
		if (getAudienceVcallPlayer() != null) {
			getAudienceVcallPlayer().setRemoteAudioCallBack(100, new ChatFraWatchLiveSpeakerVolumeCallback(this));
		}
	}

	@Override
	public final void onLeaveVcall() {
		if (getAudienceVcallPlayer() != null) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			if (player.workHandler != null) {
				player.workHandler.reset();
			}
		}
	}

	@Override
	public final int getScreenHeight() {
		// Returns 0 until a chat callback is attached, and getScreenWidth does the same.
		return chatCallBack != null ? chatCallBack.getLayoutHeight() : 0;
	}

	@Override
	public final int getScreenWidth() {
		return chatCallBack != null ? chatCallBack.getLayoutWidth() : 0;
	}

	/**
	 * Returns 0 when either the union control or its guest list is null.
	 */
	private int getGuestCount() {
		if (unionAudienceControl != null) {
			if (unionAudienceControl.guestUsers == null) {
				return 0;
			}
			return unionAudienceControl.guestUsers.size();
		}
		return 0;
	}

	@Override
	public final void handleApplyCancel(GroupLiveApplyCancelMsgContent msgContent) {
		if (unionAudienceControl != null) {
			unionAudienceControl.handleApplyCancel(msgContent);
		}
	}

	@Override
	public final void handleApplyCancel(SevenLiveApplyCancelMsgContent msgContent) {
		if (sevenVcallControl != null) {
			sevenVcallControl.handleApplyCancel(msgContent);
		}
	}

	@Override
	public final void onPkWinReward(PKGameWinRewardContent content) {
		super.onPkWinReward(content);
		// Unlike a surprise, a win reward shows diamonds without checking the uid.
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (control.uiControl != null) {
				control.uiControl.showDiamondGain(content.diamonds);
			}
		}
		if (content.total > 0) {
			showWinTotal(content.total);
		}
	}

	@Override
	public final void onPkSurprise(PKGameSurpriseContent msgContent) {
		super.onPkSurprise(msgContent);
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			// Diamonds are shown only for a surprise aimed at the host.
			if (control.uiControl != null && control.myUid.equalsIgnoreCase(msgContent.uid)) {
				control.uiControl.showDiamondGain(msgContent.diamonds);
			}
		}
		// The win total is shown only to the viewer named in the message, and only when it is
		// positive.
		if (currentUid.equalsIgnoreCase(msgContent.uid) && msgContent.total > 0) {
			showWinTotal(msgContent.total);
		}
	}

	/**
	 * Ends a PK round. Type 1 shows the result and punishment stage; any other type resets the
	 * game and clears pkRunning. The timer and every pending handler message are cancelled first,
	 * so nothing from the finished round runs afterwards.
	 */
	@Override
	public final void onPkGameEnd(PKGameEndMsgContent msgContent) {
		PKAudienceControl control = pkAudienceControl;
		if (control != null) {
			control.cancelTimer();
			control.mainHandler.removeCallbacksAndMessages(null);
			List<PKGameUserData> list = msgContent.getmPkListData();
			String hostName = "";
			boolean hostWon = false;
			boolean otherWon = false;
			int winStreak = 0;
			int hostMask = 0;
			int otherMask = 0;
			// Expects a non-null list. The entry whose uid matches hostUid fills the host fields,
			// and every other entry overwrites the "other" fields, so with several opponents the
			// last one wins. If the host is absent, hostWon stays false and hostName stays empty.
			for (int index = 0; index < list.size(); index++) {
				if (control.myUid.equalsIgnoreCase(list.get(index).uid)) {
					hostWon = list.get(index).isWinner();
					winStreak = list.get(index).winStreakCount;
					hostName = list.get(index).nickname;
					hostMask = list.get(index).score;
				} else {
					otherWon = list.get(index).isWinner();
					otherMask = list.get(index).score;
				}
			}
			control.gameInfo.punishGift = msgContent.getPkPunishGift();
			control.gameInfo.curScore = msgContent.getCurscore();
			control.gameInfo.maxScore = msgContent.getMaxscore();
			if (msgContent.getType() == 1) {
				control.resetGameUi();
				KewlLiveLogger.log(PKAudienceControl.TAG + "Audience:  pk End");
				// punishTime is in seconds and is stored as milliseconds, e.g. 60 becomes
				// 60000.
				control.countdownMillis = control.gameInfo.punishTime * 1000L;
				control.uiControl.showCutdownText(control.gameInfo.punishText);
				control.startCountDown(false);
				control.uiControl.showResultAnimated(hostWon, otherWon, winStreak);
				control.uiControl.showResultIcons(hostWon, otherWon);
				control.uiControl.setPlayType(ApplicationDelegate.getApplication().getString(R.string.pk_live_punish_type));
				// The punish progress bar appears only when the host lost and the opponent won.
				if (!hostWon && otherWon) {
					new StringBuilder("max:   ").append(control.gameInfo.maxScore).append("     ");
					control.uiControl.showGiftProgress(control.gameInfo.maxScore, control.gameInfo.curScore, control.gameInfo.punishGift);
				}
				KewlLiveLogger.log(PKAudienceControl.TAG + "Audience:  {HostMask: " + control.myMask + " ohterMask: " + control.otherMask
						+ "} MsgMask: {HostMask: " + hostMask + "  otherMask: " + otherMask + " }");
				if (control.uiControl != null) {
					long newHostMask = hostMask;
					long newOtherMask = otherMask;
					// Masks only move forward
					if (control.myMask <= newHostMask && control.otherMask <= newOtherMask) {
						control.myMask = newHostMask;
						control.otherMask = newOtherMask;
						control.uiControl.updateScoreBar(hostMask, otherMask);
					}
				}
				if (control.callBack != null) {
					control.callBack.onPkEnd();
					String toast = ApplicationDelegate.getApplication().getResources()
							.getString(R.string.pkgame_live_toast_pk_audience_pkend_success);
					// hostWon == otherWon covers both winning and both losing, and both use the
					// draw text. A win streak of 1 picks the "normal" string and anything else the
					// streak string with the count. An empty hostName picks the variants without a
					// name.
					if (hostWon == otherWon) {
						toast = ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_pk_audience_pkend_draw);
					} else if (hostWon) {
						if (TextUtils.isEmpty(hostName)) {
							toast = winStreak == 1
									? ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_normal_no)
									: ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_streak_no,
									String.valueOf(winStreak));
						} else if (winStreak == 1) {
							toast = ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_normal, hostName);
							new SystemMsgContent(ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_host_marquee_support, hostName), null, null);
						} else {
							new SystemMsgContent(ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_host_marquee_support, hostName), null, null);
							toast = ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_streak, String.valueOf(winStreak),
									hostName);
						}
						// The outcome line is added before the toast text, so the toast is always
						// the last system message of the round.
						control.callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_audience_pkend)));
					} else if (otherWon) {
						toast = ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_pk_audience_pkend_faild);
						control.callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_audience_pkend)));
					}
					control.callBack.sendMessage(new SystemMsgContent(toast));
				}
			} else {
				control.endGame();
				control.pkRunning = false;
			}
		}
	}

	@Override
	public final void onPkTopListChange(PKGameTopListChangeMsgContent msgContent) {
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (control.gameStarted && msgContent.getmPkListData() != null && control.uiControl != null) {
				for (int i = 0; i < msgContent.getmPkListData().size(); i++) {
					// Each entry fills the host side when its uid matches hostUid, otherwise the
					// opponent side. A later non-host entry replaces an earlier one.
					if (control.myUid.equalsIgnoreCase(((PKGameUserData) msgContent.getmPkListData().get(i)).uid)) {
						control.uiControl.updateTopUsers(((PKGameUserData) msgContent.getmPkListData().get(i)).topThreeList, true);
					} else {
						control.uiControl.updateTopUsers(((PKGameUserData) msgContent.getmPkListData().get(i)).topThreeList, false);
					}
				}
			}
		}
	}

	@Override
	public final void onPkGameSuccess(final PKGameSuccessMsgContent msg) {
		// Handling runs 3000 ms after the message arrives. The PK control is created on demand if
		// it does not exist yet.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public final void run() {
				if (pkAudienceControl == null) {
					initPkAudienceControl();
				}
				if (pkAudienceControl != null) {
					PKAudienceControl control = pkAudienceControl;
					PKGameSuccessMsgContent content = msg;
					KewlLiveLogger.log(PKAudienceControl.TAG + "Audience: PKGameSuccessMsgContent");
					if (content != null) {
						PKGamePositionData positionData = content.getPkGamePositionData();
						int defaultHeight = 0;
						// Position data carried in the message is applied directly and no request
						// is sent.
						if (positionData != null) {
							control.updateGameInfo(content.getPkGamePositionData(), false);
							return;
						}
						// Without a callback the size is sent as 0 x 0.
						int width = control.callBack == null ? 0 : control.callBack.getScreenWidth();
						int height = control.callBack != null ? control.callBack.getScreenHeight() : defaultHeight;
						GetPositionMessage message = new GetPositionMessage(control.vid, width, height,
								new com.cmcm.game.pkgame.ui.PKAudienceControlPositionCallback(control));
						message.setTag(control.requestTag);
						HttpManager.getInstance();
						HttpManager.send(message);
					}
				}
			}
		}, 3000L);
	}

	@Override
	public final void showHeadIcon(HeadIcon info) {
		// When the icon is selected, extraInfo (the PK opponent's live id) is used instead of this
		// room's live id, and follow changes on that dialog also post a PK follow event.
		String emptyOrHeader = this.liveVid;
		if (anchorDialog != null) {
			// The previous dialog is notified before its reference is replaced.
			anchorDialog.onShow3();
		}

		anchorDialog = createAnchorDialog(dialogContext, getDialogCallback());
		String userName = info.selected ? info.extraInfo : emptyOrHeader;
		final boolean isPkUser = info.selected;
		anchorDialog.setFollowStatusCallback(new AnchorBaseDialog.FollowStatusCallback() {
			@Override
			public final void onFollowChanged(String uid, boolean followed) {
				if (isPkUser) {
					PkFollowController.postEvent(followed);
				}
			}
		});
		anchorDialog.reported = info.selected;
		anchorDialog.followed = false;
		anchorDialog.onDestroy();

		Dialog dialog = anchorDialog.createDialog(anchorQueryManager, info.uid, userName,
				hostUid,
				info.nickname,
				info.avatarUrl,
				isHostMode(), !isTalkForbidden, Boolean.TRUE.equals(isFollowed), fromPage, hostVisible, isHostMode() ? null : anchorDialogListener);
		// The dialog is shown only if one was created and the fragment is still alive.
		if (dialog != null && isFragmentAlive()) {
			anchorDialog.setBadgeType(info.badgeType);
			dialog.show();
			anchorDialog.setDismissListener(dismissListener);
		}


	}

	@Override
	public final void showUsers(String fromUserId, String fromUserName, String toUserId, String toUserName) {
		setPkLayout(true);
		showBottomBar(false, 0L);
		setTopBarVisible(false);
		setMenuVisible(false);
		setMessageVisible(false);
		setPraiseVisible(false);
		if (giftFragment != null) {
			giftFragment.setPkMode(true);
		}
		if (isPanelShown()) {
			hidePanels();
		}
		currentGameControl = pkAudienceControl;
		// The player is switched to the PK layout only when it is ready. The chat UI above is
		// switched either way.
		if (isPlayerReady() && getAudienceVcallPlayer() != null) {
			Bitmap decodeResource = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.pkgame_bg);
			getAudienceVcallPlayer().setMode(6);
			// Stream ids and display names go through the same call and are told apart by the last
			// argument.
			getAudienceVcallPlayer().setStreamInfo(toUserId, fromUserId, 1);
			getAudienceVcallPlayer().setStreamInfo(toUserName, fromUserName, 0);
			getAudienceVcallPlayer().setBackgroundBitmap(decodeResource);
		}
	}

	@Override
	public final void onPkGameOver(String targetId, String targetKey) {
		int i = 0;
		setPkLayout(false);
		setTopBarVisible(true);
		setMenuVisible(true);
		setMessageVisible(true);
		setPraiseVisible(true);
		if (giftFragment != null) {
			giftFragment.setPkMode(false);
		}
		if (isPlayerReady() && isAdded()) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			// The stream is stopped only when both the id and the key are non-empty.
			if (player.workHandler != null && !com.cm.common.util.StringUtil.isEmpty(targetKey)
					&& !com.cm.common.util.StringUtil.isEmpty(targetId)) {
				AudienceVcallPlayer.WorkHandler handler = player.workHandler;
				if (handler.engine != null) {
					handler.engine.stopOnStreamId(targetId, targetKey);
				}
			}
			// Nine-beam is checked first and wins over seven-beam. Seven-beam applies only to
			// non-audio rooms, and everything else falls back to 0.
			if (videoInfo != null) {
				if (videoInfo.isSubtypeOneVTypeEight()) {
					i = 8;
				} else if (!videoInfo.isVTypeTen() && videoInfo.isVTypeEight()) {
					i = 3;
				}
			}
			getAudienceVcallPlayer().setMode(i);
		}
		// The layout is restored even when the player is not ready or the fragment is not added.
		restoreLayout();
		updateVcallLayout();
	}


	@Override
	public final void setPkState(int turn) {

        moveToRootTop(turn);
	}

	@Override
	public final void onPkStart() {
		openGiftPanel();
	}
	@Override
	protected final void onGiftButtonClick() {
		PkgameSendGiftReport report = PkgameSendGiftReport.INSTANCE;
		PkgameSendGiftReport.report(3);
		if (giftFragment != null) {
			if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
				PKAudienceControl control = pkAudienceControl;
				// The gift target is rebuilt before the panel opens, but only while a gift
				// fragment exists and a PK game is running.
				control.giftTarget = control.buildGiftTarget(false);
			}
		}
		openGiftPanel();
	}

	@Override
	public final void onPkPunishGift(PKGameSendPunishGift punishGift) {
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (punishGift != null && control.uiControl != null) {
				// Both scores arrive as strings. A null or non-numeric value makes parseInt throw
				// NumberFormatException.
				int curScore = Integer.parseInt(punishGift.getCurscore());
				int maxScore = Integer.parseInt(punishGift.getMaxscore());
				new StringBuilder("getPKSendPunishGift   max:   ").append(maxScore).append("     curscore:   ")
						.append(curScore);
				control.uiControl.updateGiftProgress(curScore, maxScore);
				// Completion fires as soon as the current score reaches the maximum, e.g. 50 of
				// 50, and also if the current score is above it.
				if (curScore >= maxScore) {
					control.uiControl.resetGift();
				}
			}
		}
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		return onTouchOutside(event);
	}

	@Override
	public final void onPkEnd() {
		LogUtils.log();
	}

	@Override
	public final void showPkInfo(String img, String name, String id, int animationType, int gold) {
		if (giftFragment != null) {
			// A GiftV2 is built from the PK info and sent through the gift fragment. Nothing is
			// sent when the fragment is null.
			GiftV2 pkPunishGift = new GiftV2();
			pkPunishGift.img = img;
			pkPunishGift.name = name;
			pkPunishGift.id = id;
			pkPunishGift.animationType = animationType;
			pkPunishGift.gold = gold;
			giftFragment.sendGift((IGiftComBo) pkPunishGift);
		}
	}

	@Override
	public final int getPortraitHeight() {
		return chatCallBack != null ? chatCallBack.getLayoutHeight() : 0;
	}

	@Override
	public final int getPortraitWidth() {
		return chatCallBack != null ? chatCallBack.getLayoutWidth() : 0;
	}

	@Override
	public final boolean isPortrait() {
		return isPlayerReady();
	}
    private View avatarBackground;

    interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    /**
     * Full screen is left first. The bottom panel is rebuilt only while the fragment is active.
     */
    public final void refreshVcallState() {
        if (isFullScreen()) {
            toggleScreenOrientation();
        }
        if (isActive()) {
            initBottomPanel(anchorUid, roomId, getChildFragmentManager());
        }
    }

    private void hideFirstRecharge() {
        if (this.firstRechargeManager == null) {
            return;
        }
        this.firstRechargeManager.removeEntries();
    }

    @Override
    public final void onReceiveMessage(MessageContent messageContent) {
        super.onReceiveMessage(messageContent);
    }

    @Override
    public final void onPKGameRankChange(PKGameRankChangeMsgContent pKGameRankChangeMsgContent) {
        PKAudienceControl pKAudienceControl = this.pkAudienceControl;
        // The control, the rank list and uiControl must all be present. Otherwise the message is
        // neither reported nor shown.
        if (pKAudienceControl != null && pKGameRankChangeMsgContent.getmPkListData() != null && pKAudienceControl.uiControl != null) {
            // Any pending positionRunnable is cancelled before the new rank is applied.
            pKAudienceControl.mainHandler.removeCallbacks(pKAudienceControl.positionRunnable);
            LiveCommonReport.reportMessage(pKGameRankChangeMsgContent);
            int i = 0;
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            int incr2 = 0;
            // The entry whose uid equals myUid (case ignored) supplies my score and increment.
            // Every other entry overwrites the opponent values, so with more than two entries the
            // last non-matching one wins. If no entry matches, my score stays 0.
            while (i < pKGameRankChangeMsgContent.getmPkListData().size()) {
                if (pKAudienceControl.myUid.equalsIgnoreCase(((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).uid)) {
                    i2 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).score;
                    i4 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).incr;
                } else {
                    i3 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).score;
                    incr2 = ((PKGameUserData) pKGameRankChangeMsgContent.getmPkListData().get(i)).incr;
                }
                i++;
            }
            // Both scores must be non-decreasing against the stored marks, or the whole message is
            // dropped, increments included. With stored 120/80, a message carrying 110/90 changes
            // nothing. With 130/80 it is applied.
            if (pKAudienceControl.myMask <= ((long) i2) && pKAudienceControl.otherMask <= ((long) i3)) {
                pKAudienceControl.myMask = (long) i2;
                pKAudienceControl.otherMask = (long) i3;
                pKAudienceControl.uiControl.playScoreIncrease(i4, incr2);
                pKAudienceControl.uiControl.updateScoreBar(i2, i3);
                pKAudienceControl.uiControl.updateAudienceGuide(i2, i3, true);
            }
        }
    }

    @Override
    public final void onPKGameHostRank(PKGameHostRankContent pKGameHostRankContent) {
        super.onPKGameHostRank(pKGameHostRankContent);
        if (this.pkAudienceControl != null) {
            this.pkAudienceControl.updateHostRank(pKGameHostRankContent);
        }
    }

    @Override
    protected final boolean checkVideoInfo() {
        boolean checked = super.checkVideoInfo();
        LogHelper.d(TAG, "checkVideoInfo = " + checked);
        return checked;
    }

    @Override
    protected final void showContributorDialog(ContributionUserInfo contributionUserInfo) {
        if (contributionUserInfo != null) {
            this.anchorDialog = createAnchorDialog(this.dialogContext, getDialogCallback());
            boolean isSelf = TextUtils.equals(contributionUserInfo.uid, AccountManager.getInstance().getUserId());
            AnchorBaseDialog.OnAnchorDialogListener listener = null;
            if (isSelf) {
                // The dialog listener is passed only while not recording. During recording the
                // dialog gets null. Viewing oneself uses the shorter overload, without nick, face
                // or role.
                Dialog a = this.anchorDialog.createOwnerDialog(this.anchorQueryManager, contributionUserInfo.uid, this.roomId, this.anchorUid, this.isHostMode(), true, this.hostVisible, !isRecording() ? this.anchorDialogListener : listener);
                if (a != null && isActive()) {
                    a.show();
                }
            } else {
                Dialog a2 = this.anchorDialog.createDialog(this.anchorQueryManager, contributionUserInfo.uid, this.roomId, this.anchorUid, contributionUserInfo.nickname, contributionUserInfo.face, this.isHostMode(), !this.isTalkForbidden, Boolean.TRUE.equals(isFollowed), this.followSource, this.hostVisible, !isRecording() ? this.anchorDialogListener : listener);
                if (a2 != null && isActive()) {
                    a2.show();
                }
            }
            // Reported whenever both videoInfo and roomInfo are set, whether or not a dialog was
            // shown.
            if (this.videoInfo != null && this.roomInfo != null) {
                LiveLeaderBoardReport.reportBikiniAction(23, this.videoInfo.vid, this.videoInfo.userId, contributionUserInfo.uid);
            }
        }
    }

    @Override
    protected final String getVideoId() {
        // Returns "" rather than null when no video info is loaded.
        return this.videoInfo == null ? "" : this.videoInfo.vid;
    }

    @Override
    protected final String getHostUid() {
        if (this.videoInfo == null) {
            return "";
        }
        return this.videoInfo.userId;
    }


    @Override
    public final ChatGiftFragmentV2 getGiftFragment() {
        return this.giftFragment;
    }


    @Override
    public final void setCallTip(String str) {
        // Nothing is shown while the fragment is inactive.
        if (!isActive()) {
            return;
        }
        // The previous tip is cancelled so that only one call tip is on screen at a time.
        if (this.vcallToast != null) {
            this.vcallToast.cancel();
        }
        this.vcallToast = makeCallTipToast(str);

        try {
            this.vcallToast.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveCommonReport.reportSingleClick(36, 1, ChatFraWatchLive.this.roomId, 0);
                    ChatFraWatchLive.onCallTipClicked(ChatFraWatchLive.this);
                }
            });
            // Reads the toast's private mTN and then its mParams by reflection. A missing field
            // throws and is caught below. The toast is then still shown, with its default window
            // flags.
            Object toastHandler = getFieldValue(this.vcallToast, "mTN");
            if (toastHandler != null) {
                Object params = getFieldValue(toastHandler, "mParams");
                if (params != null && params instanceof WindowManager.LayoutParams) {
                    // NOT_FOCUSABLE | KEEP_SCREEN_ON, without NOT_TOUCHABLE, so the toast receives clicks
                    ((WindowManager.LayoutParams) params).flags = 136;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.vcallToast.show();
    }

    /**
     * Only looks up fields declared on the target's runtime class itself, not on its superclasses.
     * getDeclaredField throws NoSuchFieldException when the name is absent.
     */
    private static Object getFieldValue(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = target.getClass().getDeclaredField(fieldName);
        if (declaredField != null) {
            declaredField.setAccessible(true);
            return declaredField.get(target);
        }
        return null;
    }


    @Override
    public final void performGiftClick() {
        if (this.giftIconView != null) {
            this.giftIconView.performClick();
        }
    }


    /**
     * Toggles giftIconView and does nothing when it is null.
     */
    private void setShareButtonVisible(boolean b) {
        if (this.giftIconView != null) {
            int i;
            ImageView imageView = this.giftIconView;
            if (b) {
                i = 0;
            } else {
                i = 8;
            }
            imageView.setVisibility(i);
        }
    }

    @Override
    public final void onNineVcallSwitchJoinType(final NineVcallSwitchJoinTypeMsgContent nineVcallSwitchJoinTypeMsgContent) {
        super.onNineVcallSwitchJoinType(nineVcallSwitchJoinTypeMsgContent);
        // Join-type changes reach the seven-seat control only in nine-vcall mode, after the base
        // class has handled them.
        if (isNineVcallMode() && this.sevenVcallControl != null) {
            this.sevenVcallControl.setJoinState(nineVcallSwitchJoinTypeMsgContent.getJointype(), null, false);

        }
    }

    @Override
    public final void onNineVcallControlPosition(NineVcallControlPositionMsgContent nineVcallControlPositionMsgContent) {
        super.onNineVcallControlPosition(nineVcallControlPositionMsgContent);
        if (isNineVcallMode() && this.sevenVcallControl != null) {
            this.sevenVcallControl.updateSeatClosedState(nineVcallControlPositionMsgContent.getIndex(), nineVcallControlPositionMsgContent.getClose(), nineVcallControlPositionMsgContent.getJointype());

        }
    }

    /**
     * Does nothing unless vcallContainer exists. The other overlay views are used without null
     * checks, so they must be set whenever the container is. cameraMaskExpanded is reset in both
     * branches.
     */
    final void setVideoOverlayVisible(boolean z) {
        if (this.vcallContainer != null) {
            this.cameraMaskExpanded = false;
            if (z) {
                this.avatarView.setVisibility(View.VISIBLE);
                this.avatarBackground.setVisibility(View.VISIBLE);
                this.likeIconView.setVisibility(View.VISIBLE);
                this.likeIconView.startAnimation(this.loadingAnimation);
                this.giftIconView.setVisibility(View.VISIBLE);
                this.avatarView.loadImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
                this.cameraLayout.setVisibility(View.GONE);
                this.cameraMaskImage.setVisibility(View.GONE);
                // The container ignores clicks while the overlay is shown and takes them again
                // once it is hidden.
                this.vcallContainer.setClickable(false);
                return;
            }
            this.avatarView.setVisibility(View.GONE);
            this.avatarBackground.setVisibility(View.GONE);
            this.likeIconView.clearAnimation();
            this.likeIconView.setVisibility(View.GONE);
            // The gift icon stays visible in both states.
            this.giftIconView.setVisibility(View.VISIBLE);
            this.cameraLayout.setVisibility(View.GONE);
            this.cameraMaskImage.setVisibility(View.GONE);
            this.vcallContainer.setClickable(true);
        }
    }

    @Override
    public final void resetAudienceVcall() {
        if (this.videoInfo != null) {
            // The host level is narrowed to int for the cancelled invite.
            showInteractInvite(true, true, 0, 0, "", 0, this.videoInfo.userId, this.videoInfo.uname, this.videoInfo.uface, (int) this.videoInfo.level);
            resetVcallState();
            showFanBeams(false, 0);
        }
    }

    private void hideFanBeamViews() {
        if (this.audienceView != null) {
            this.audienceView.setVisibility(View.GONE);
        }
        if (this.audienceView2 != null) {
            this.audienceView2.setVisibility(View.GONE);
        }
    }
    /**
     * Second beam slot. showVCallAudience fills it only while the first slot holds a different
     * uid.
     */
    private BeamInfo rightDataHolder;

    /**
     * Acts only while the video is live. The local call is stopped only when hostVisible. Union
     * and nine modes also end the union call. Both beam slots are always cleared.
     */
    @Override
    public final void onHostVcallStop() {
        if (this.videoInfo != null && this.videoInfo.isLive()) {
            if (this.hostVisible) {
                stopMyVcall(VCall.StopReason.HOST_QUIT);
                if (isUnionVcallMode()) {
                    endVcallSession();
                }
            }
            if (isUnionVcallMode() || isNineVcallMode()) {
                stopVcallUnion("", true);
            }
            this.firstBeamInfo = null;
            this.rightDataHolder = null;
        }
    }

    /**
     * uid must be non-null. When it is the current user and hostVisible, the own call is stopped
     * and the method returns early, per mode.
     */
    public final void setCallSubtitle(String uid) {
        if (this.videoInfo != null && this.videoInfo.isLive()) {
            if (this.hostVisible && uid.equals(AccountManager.getInstance().getUserId())) {
                stopMyVcall(VCall.StopReason.HOST_QUIT);
                this.clipRect = null;
                if (isUnionVcallMode()) {
                    endVcallSession();
                    stopVcallUnion(uid, false);
                    return;
                } else if (isNineVcallMode()) {
                    stopVcallUnion(uid, false);
                    return;
                } else {
                    // In plain mode vcallContainer is used without a null check.
                    this.vcallContainer.setVisibility(View.GONE);
                    return;
                }
            }
            if (!isUnionVcallMode() && !isNineVcallMode()) {
                // Plain mode: the leaving user's slot is emptied. If the first slot leaves, the
                // second moves up. With first A and second B, A leaving gives first B and second
                // empty. Beams are hidden before re-showing so the views are relaid out.
                if (this.firstBeamInfo != null && uid.equals(this.firstBeamInfo.uid)) {
                    showFanBeams(false, 0);
                    if (this.rightDataHolder != null) {
                        this.firstBeamInfo = this.rightDataHolder;
                        this.rightDataHolder = null;
                    } else {
                        this.firstBeamInfo = null;
                    }
                    showFanBeams(true, 0);
                    // The report flag is reset only when the first slot changes.
                    setReportFlag(false);
                } else if (this.rightDataHolder != null && uid.equals(this.rightDataHolder.uid)) {
                    showFanBeams(false, 0);
                    this.rightDataHolder = null;
                    showFanBeams(true, 0);
                }
                updateVcallLayout(false);
                return;
            }
            stopVcallUnion(uid, false);
        }
    }

    /**
     * Runs only while live, added, and in neither audio nor screen mode. Beams are visible only
     * when isShow is true and the first slot is filled.
     */
    private void showFanBeams(boolean isShow, int pKType) {
        if (this.videoInfo != null && this.videoInfo.isLive() && isAdded() && !this.videoInfo.isVTypeTen() && !this.videoInfo.isVTypeTwo()) {
            boolean visible;
            if (isShow && this.firstBeamInfo != null) {
                visible = true;
            } else {
                visible = false;
            }
            if (this.audienceView == null) {
                return;
            }
            // The shared enabled flag is updated before the hide path returns.
            VCallAudienceView.getInstance().visible = visible;
            if (!visible) {
                this.audienceView.setVisibility(View.GONE);
                // audienceView2 is used unchecked, so it must exist whenever audienceView does.
                this.audienceView2.setVisibility(View.GONE);
                return;
            }
            // pKType 0 places the first beam at its stored view rect, player position 1. Types 1
            // and 2 copy vcallContainer's params and differ only in the top-margin flag. Only type
            // 2 moves the player to position 2.
            if (pKType == 0) {
                FrameLayout.LayoutParams tempParamsA = new FrameLayout.LayoutParams(this.firstBeamInfo.viewWidth, this.firstBeamInfo.viewHeight);
                tempParamsA.leftMargin = this.firstBeamInfo.viewLeft;
                tempParamsA.topMargin = this.firstBeamInfo.viewTop;
                this.audienceView.setLayoutParams(tempParamsA);
                if (getAudienceVcallPlayer() != null) {
                    getAudienceVcallPlayer().bindUser(this.firstBeamInfo.uid, 1);
                }
            } else {
                FrameLayout.LayoutParams tempParamsA = null;
                if (pKType == 1) {
                    FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) this.vcallContainer.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 19) {
                        tempParamsA = new FrameLayout.LayoutParams(tempParams);
                    }
                    tempParamsA.topMargin = VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getApplication());
                    this.audienceView.setLayoutParams(tempParamsA);
                } else if (pKType == 2) {
                    FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) this.vcallContainer.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 19) {
                        tempParamsA = new FrameLayout.LayoutParams(tempParams);
                    }
                    tempParamsA.topMargin = VcallDimensUtils.getPreviewTop(true, ApplicationDelegate.getApplication());
                    this.audienceView.setLayoutParams(tempParamsA);
                    if (getAudienceVcallPlayer() != null) {
                        getAudienceVcallPlayer().bindUser(this.firstBeamInfo.uid, 2);
                    }
                }
            }
            // Concatenating with "" makes a null nick display as the text null.
            this.audienceNickView.setText("" + this.firstBeamInfo.nick);
            this.audienceLevelView.setImageBitmap(UserUtils.getLevelBitmap(this.firstBeamInfo.level));
            this.audienceView.setVisibility(View.VISIBLE);
            // The second beam always takes player position 2.
            if (this.rightDataHolder != null && !TextUtils.isEmpty(this.rightDataHolder.uid)) {
                FrameLayout.LayoutParams temps1 = new FrameLayout.LayoutParams(this.rightDataHolder.viewWidth, this.rightDataHolder.viewHeight);
                temps1.leftMargin = this.rightDataHolder.viewLeft;
                temps1.topMargin = this.rightDataHolder.viewTop;
                this.audienceView2.setLayoutParams(temps1);
                this.audienceNickView2.setText("" + this.rightDataHolder.nick);
                this.audienceLevelView2.setImageBitmap(UserUtils.getLevelBitmap(this.rightDataHolder.level));
                this.audienceView2.setVisibility(View.VISIBLE);
                if (getAudienceVcallPlayer() != null) {
                    getAudienceVcallPlayer().bindUser(this.rightDataHolder.uid, 2);
                }
            }
            // A fanclick=1 event is reported each time beams are shown.
            BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
            tracer.put("fanclick", 1);
            BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.vid);
            tracer1.put("sdk_type", 2);
            tracer1.report();
        }
    }

    /**
     * pos 0 selects the first slot and any other value the second. An empty slot makes this a
     * no-op. videoInfo must be set whenever a slot is filled.
     */
    public final void clickFanBeam(int pos) {
        BeamInfo tempBeam;
        if (pos == 0) {
            tempBeam = this.firstBeamInfo;
            if (tempBeam != null) {
                showUserInfo(tempBeam.uid, tempBeam.nick);
                BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
                tracer.put("fanclick", 2);
                BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.vid);
                tracer1.put("sdk_type", 2);
                tracer1.report();
            }
            return;
        }
        tempBeam = this.rightDataHolder;
        if (tempBeam != null) {
            showUserInfo(tempBeam.uid, tempBeam.nick);
            BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanclick");
            tracer.put("fanclick", 2);
            BaseTracer tracer1 = tracer.putString("liveid2", this.videoInfo.vid);
            tracer1.put("sdk_type", 2);
            tracer1.report();
        }
    }

    private void showVCallAudience(
            final int index,
            final int top,
            final int left,
            final int width,
            final int height,
            final int videoWidth,
            final int videoHeight,
            final String uid,
            final String nick,
            final int level) {
        KewlLiveLogger.log(TAG, "onVCallAudienceCome :: showVCallUnion() params: index  : " + index + "  top = [" + top + "], left = [" + left + "], width = [" + width + "], height = [" + height + "], videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], uid = [" + uid + "], nick = [" + nick + "], level = [" + level + "]" + " thread = " + Thread.currentThread().getName());
        new StringBuilder("setVCallAudienceData: ").append(Log.getStackTraceString(new Throwable()));
        // These defaults are replaced by chatCallBack's screen size when present. Nothing is
        // stored unless both sizes are positive.
        int height2 = DimenUtils.getNavigationBarHeight();
        int screenWidth = DimenUtils.getScreenWidth();
        if (this.chatCallBack != null) {
            height2 = getScreenHeight();
            screenWidth = getScreenWidth();
        }
        if (screenWidth > 0 && height2 > 0) {
            Rect tmpRect;
            // A uid different from the first slot's is laid out in the second rect. A new or
            // repeated uid uses the first.
            if (this.firstBeamInfo != null && !this.firstBeamInfo.uid.equals(uid)) {
                if (isPlayerReady()) {
                    tmpRect = new Rect();
                    // Once the player is ready, the rect comes from fixed preview geometry. With
                    // bigImageWidth 600 and previewWidth 200, it spans left 600 to right 800,
                    // width 200. Otherwise updateRect derives it from the stream geometry.
                    tmpRect.left = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication());
                    tmpRect.top = VcallDimensUtils.getPreviewTop(true, ApplicationDelegate.getApplication());
                    tmpRect.right = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
                    tmpRect.bottom = VcallDimensUtils.getPreviewTop(true, ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewHeight(ApplicationDelegate.getApplication());
                    VCallAudienceView.getInstance().secondRect = tmpRect;
                } else {
                    VCallAudienceView.getInstance().updateRect(1,
                            top, left, width, height, videoWidth, videoHeight, screenWidth, height2);
                    tmpRect = VCallAudienceView.getInstance().secondRect;
                }
            } else if (isPlayerReady()) {
                tmpRect = new Rect();
                tmpRect.left = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication());
                tmpRect.top = VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getApplication());
                tmpRect.right = VcallDimensUtils.getBigImageWidth(ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
                tmpRect.bottom = VcallDimensUtils.getPreviewTop(false, ApplicationDelegate.getApplication()) + VcallDimensUtils.getPreviewHeight(ApplicationDelegate.getApplication());
                VCallAudienceView.getInstance().firstRect = tmpRect;
            } else {
                VCallAudienceView.getInstance().updateRect(0,
                        top, left, width, height, videoWidth, videoHeight, screenWidth, height2);
                tmpRect = VCallAudienceView.getInstance().firstRect;
            }
            BeamInfo tmpBeamInfo = new BeamInfo();
            tmpBeamInfo.videoWidth = videoWidth;
            tmpBeamInfo.videoHeight = videoHeight;
            tmpBeamInfo.left = left;
            tmpBeamInfo.top = top;
            tmpBeamInfo.width = width;
            tmpBeamInfo.height = height;
            tmpBeamInfo.uid = uid;
            tmpBeamInfo.nick = nick;
            tmpBeamInfo.level = level;
            int start = 0;
            // A null rect leaves every view dimension at 0.
            tmpBeamInfo.viewLeft = tmpRect == null ? 0 : tmpRect.left;
            tmpBeamInfo.viewTop = tmpRect == null ? 0 : tmpRect.top;
            tmpBeamInfo.viewWidth = tmpRect == null ? 0 : tmpRect.width();
            if (tmpRect != null) {
                start = tmpRect.height();
            }
            tmpBeamInfo.viewHeight = start;
            // The same uid as the first slot refreshes that slot. Anyone else overwrites the
            // second, so a third viewer replaces the current second.
            if (this.firstBeamInfo == null || this.firstBeamInfo.uid.equals(tmpBeamInfo.uid)) {
                this.firstBeamInfo = tmpBeamInfo;
            } else {
                this.rightDataHolder = tmpBeamInfo;
            }
            playAudienceStream(uid);
        }
    }

    @Override
    public final void onVCallAudienceCome(
            final int index,
            final int top,
            final int left,
            final int width,
            final int height,
            final int videoWidth,
            final int videoHeight,
            final String uid,
            final String nick,
            final int level,
            final String extra) {
        // getUserId must be non-null here.
        boolean isSelf = AccountManager.getInstance().getUserId().equals(uid);
        int position = 1;
        // In plain mode, our own arrival only repositions the beams with type 1. No stream is
        // played.
        if (isSelf && !isUnionVcallMode() && !isNineVcallMode()) {
            showFanBeams(true, 1);
            return;
        }
        // When the host view is up and the container is visible in plain mode, the beams use type
        // 2 and the loading indicator is left alone.
        if (this.hostVisible && this.vcallContainer.getVisibility() == View.VISIBLE && !isUnionVcallMode() && !isNineVcallMode()) {
            showVCallAudience(index, top, left, width, height, videoWidth, videoHeight, uid, nick, level);
            showFanBeams(true, 2);
            return;
        }
        showOrHideAnchorLeaveLoading(false, 0L);
        showVCallAudience(index, top, left, width, height, videoWidth, videoHeight, uid, nick, level);
        if (!isUnionVcallMode() && !isNineVcallMode()) {
            showFanBeams(true, 0);
        } else {
            // Union mode takes position 2 once union users exist, otherwise 1. Nine mode uses the
            // message index as the position.
            if (isUnionVcallMode()) {
                if (getUnionUserCount() > 0) {
                    position = 2;
                }
            } else {
                position = index;
            }
            startVcallUnion(position, top, left, width, height, videoWidth, videoHeight, uid, nick, level, extra, false);
        }
        // The video offset follows the first slot's width, even when the newcomer went into the
        // second slot.
        super.updateVideoOffset(this.firstBeamInfo.viewWidth, 0);
    }
    protected boolean stateFlag;
    private int keyboardHeight;
    private AtomicBoolean isReportKeyboardOpened = new AtomicBoolean(false);

    final class VcallSeatInfo {
        String uid;
        int width;
        int height;
        int index;
        String nickname;
        String faceUrl;
        String extra;

        public VcallSeatInfo(int index, String uid, int width, int height, String nickname, String faceUrl, String extra) {
            this.uid = uid;
            this.width = width;
            this.height = height;
            this.index = index;
            this.nickname = nickname;
            this.faceUrl = faceUrl;
            this.extra = extra;
        }
    }

    private void updateVcallLayout(boolean pip) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vcallContainer.getLayoutParams();
        layoutParams.width = VcallDimensUtils.getPreviewWidth(ApplicationDelegate.getApplication());
        // The container is one pixel taller than the preview height. In pip mode the top margin is
        // also one pixel smaller.
        layoutParams.height = VcallDimensUtils.getScreenPreviewHeight(ApplicationDelegate.getApplication()) + 1;
        layoutParams.setMargins((int) VcallDimensUtils.getBigImageHeight(ApplicationDelegate.getApplication()),
                pip ? (int) (float) VcallDimensUtils.getPipHeight(true, ApplicationDelegate.getApplication()) - 1
                        : (int) (float) VcallDimensUtils.getPipHeight(false, ApplicationDelegate.getApplication()), 0, 0);

        if (pip && this.getAudienceVcallPlayer() != null) {
            this.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 2);

        } else if (!pip && this.getAudienceVcallPlayer() != null) {
            this.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 1);
        }

        vcallContainer.setLayoutParams(layoutParams);
        // The listener removes itself on its first call. clipRect therefore takes the container
        // bounds once, after the new params are laid out, and keeps its previous value until then.
        vcallContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ChatFraWatchLive.this.vcallContainer.removeOnLayoutChangeListener(this);
                Rect rect = new Rect(ChatFraWatchLive.this.vcallContainer.getLeft(), ChatFraWatchLive.this.vcallContainer.getTop(), ChatFraWatchLive.this.vcallContainer.getRight(), ChatFraWatchLive.this.vcallContainer.getBottom());
                ChatFraWatchLive.this.clipRect = rect;
            }
        });
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    /**
     * name: applyBlurBackground
     * decs: 每66毫秒截取一帧视图缓存，攒满14帧后停止波纹动画
     */
    private void applyBlurBackground() {
        backgroundView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Stops only when the cache holds exactly 14 frames. Each pass adds one frame and
                // posts the next pass 66 ms later, so about 14 × 66 = 924 ms pass before the
                // ripple stops. A cache already past 14 would never stop.
                if (ChatFraWatchLive.this.bitmapCache.size() == 14) {
                    ChatFraWatchLive.this.rippleView.stop();
                } else {
                    ChatFraWatchLive.this.backgroundView.setDrawingCacheEnabled(true);
                    // A measure spec of (0, 0) is size 0 with mode UNSPECIFIED, so the view
                    // measures to its own wanted size. It is then laid out at the origin with that
                    // size before the cache is built.
                    ChatFraWatchLive.this.backgroundView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                    ChatFraWatchLive.this.backgroundView.layout(0, 0, ChatFraWatchLive.this.backgroundView.getMeasuredWidth(), ChatFraWatchLive.this.backgroundView.getMeasuredHeight());
                    ChatFraWatchLive.this.backgroundView.buildDrawingCache(true);
                    // Copies the drawing cache before caching is turned off on the next line,
                    // because turning it off destroys the cache bitmap.
                    Bitmap createBitmap = Bitmap.createBitmap(ChatFraWatchLive.this.backgroundView.getDrawingCache());
                    ChatFraWatchLive.this.backgroundView.setDrawingCacheEnabled(false);
                    ChatFraWatchLive.this.bitmapCache.add(createBitmap);
                    // Reschedules itself instead of looping, so frames are captured one per posted
                    // callback on the view's thread.
                    ChatFraWatchLive.this.applyBlurBackground();
                }
            }
        }, 66);
    }

    /**
     * name: computeMsgHeight
     * decs: 动态的设置评论在输入键盘高度的改变
     */
    private int computeMsgHeight() {
        // 138 dp is the minimum height. It is also the result when the status bar height is not
        // known (zero or less).
        int nativeHeight = DimenUtils.dpToPx(138.0F);
        int statusHeight = DimenUtils.getStatusBarHeight();
        if (statusHeight <= 0) {
            return nativeHeight;
        }
        if (msgLayout != null && !isLandscape() && keyboardHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
            // Space left above the keyboard. For example, screen 1920 px, keyboard 800, status bar
            // 72, margins 0, and 72 dp = 216 px at density 3 give 1920 - 800 - 72 - 216 = 832.
            // That beats 138 dp = 414, so 832 is used.
            int msgH = DimenUtils.getScreenHeight() - keyboardHeight - statusHeight
                    - layoutParams.bottomMargin
                    - layoutParams.topMargin
                    - DimenUtils.dpToPx(72.0F);
            if (msgH > nativeHeight) {
                nativeHeight = msgH;
            }
        }
        return nativeHeight;
    }

    /**
     * name: onKeyboardHeightChanged
     * decs: 输入键盘的高度的改变
     */
    @Override
    public final void onKeyboardHeightChanged(int gV) {
        // Only the first usable keyboard height is applied. Once the flag is set, later height
        // changes are ignored.
        if (isReportKeyboardOpened.get()) {
            return;
        }
        keyboardHeight = gV;
        applyMsgLayoutHeight();
    }

    /**
     * name: applyMsgLayoutHeight
     * decs: 动态设置评论在输入键盘的应用
     */
    private void applyMsgLayoutHeight() {
        if (!isReportKeyboardOpened.get() && msgLayout != null && isViewAttached() && !isLandscape() && keyboardHeight > 0) {
            // The flag is set only when every condition holds. A zero keyboard height, landscape,
            // or a detached view leaves it clear, so a later height change can still apply.
            isReportKeyboardOpened.set(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.msgLayout.getLayoutParams();
            layoutParams.height = computeMsgHeight();
            msgLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets up the beam layout matching the returned position type.
     */
    @Override
    public final void onBeamPositionResult(int position, GetPositionMessage.Result result) {
        super.onBeamPositionResult(position, result);
        // Only position 1 with a result is handled, and only after the video is loaded and
        // videoInfo is set. Any other call does nothing beyond the superclass.
        if (position == 1 && result != null && isPlayerReady() && videoInfo != null) {
            KewlLiveLogger.log(TAG, "MultiBeamInit : initBeam:    CMPlayFra:  " + this + "   type: " + result.roomType);
            switch (result.roomType) {
                case 1: // 普通观众模式
                    // Any union or seven-seat control is torn down first, so the normal layout
                    // does not overlap it.
                    destroyGroupGame();
                    changeVideoVType(1);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        this.getAudienceVcallPlayer().switchMode(0);
                    }
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initNormalBeam:  ");
                    if (result.data instanceof VCallUserQueryMessage.VCallUserInfo) {
                        VCallUserQueryMessage.VCallUserInfo vUser = (VCallUserQueryMessage.VCallUserInfo) result.data;
                        onVCallAudienceCome(0, vUser.hostInterviewY, vUser.hostInterviewX, vUser.hostInterviewWidth, vUser.hostInterviewHeight,
                                vUser.hostStreamWidth, vUser.hostStreamHeight, vUser.hostUid, vUser.hostNickname, (int) vUser.hostLevel, vUser.hostFaceUrl);
                        if (!TextUtils.isEmpty(vUser.guestUid)) {
                            // The guest is shown only when guestUid is non-empty. The guest uses
                            // the host's stream size.
                            onVCallAudienceCome(0, vUser.guestInterviewY, vUser.guestInterviewX, vUser.guestInterviewWidth, vUser.guestInterviewHeight,
                                    vUser.hostStreamWidth, vUser.hostStreamHeight, vUser.guestUid, vUser.guestNickname, (int) vUser.guestLevel, vUser.guestFaceUrl);
                        }
                        // Called after both tiles are placed. This switches the screen into the
                        // multi-call layout.
                        setVcallLayoutState(true, false);
                        if (firstBeamInfo != null) {
                            // Passes the stored video width with a height of 0.
                            super.onVideoSizeChanged(firstBeamInfo.videoWidth, 0);
                        }
                    }
                    return;

                case 4:    // unionCall模式
                    destroyGroupGame();
                    changeVideoVType(4);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        this.getAudienceVcallPlayer().switchMode(3);
                    }
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initUNIONBeam:  ");
                    // Creates the union control before the data is read, so updateUserInfo goes to
                    // the new control. initGroupLive can skip creation, which is why the control
                    // is null-checked below.
                    initGroupLive(contentView);
                    if (result.data instanceof UnionVCallUserQueryMessage.UnionVCallUserInfo) {
                        UnionVCallUserQueryMessage.UnionVCallUserInfo vUser = (UnionVCallUserQueryMessage.UnionVCallUserInfo) result.data;
                        KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo ------ result:");
                        if (!TextUtils.isEmpty(vUser.guestUid)) {
                            startVcallUnion(0, vUser.guestInterviewY, vUser.guestInterviewX, vUser.guestInterviewWidth, vUser.guestInterviewHeight,
                                    vUser.streamWidth, vUser.streamHeight, vUser.guestUid, vUser.guestNickname, (int) vUser.guestLevel, vUser.guestFaceUrl, true);
                            KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo  user1:" + vUser.guestInterviewY + " , "
                                    + vUser.guestInterviewX + " , " + vUser.guestInterviewWidth + " , " + vUser.guestInterviewHeight
                                    + " , " + vUser.streamWidth + " , " + vUser.streamHeight + " , "
                                    + vUser.guestUid + " , " + vUser.guestNickname + " , " + (int) vUser.guestLevel + " , " + vUser.guestFaceUrl);
                        }
                        if (!TextUtils.isEmpty(vUser.secondGuestUid)) {
                            startVcallUnion(0, vUser.secondGuestInterviewY, vUser.secondGuestInterviewX, vUser.secondGuestInterviewWidth, vUser.secondGuestInterviewHeight,
                                    vUser.streamWidth, vUser.streamHeight, vUser.secondGuestUid, vUser.secondGuestNickname, (int) vUser.secondGuestLevel, vUser.secondGuestFaceUrl, true);
                            KewlLiveLogger.log("queryCurrentVCallAudience: UnionVCallUserInfo  user2:" + vUser.secondGuestInterviewY + " , "
                                    + vUser.secondGuestInterviewX + " , " + vUser.secondGuestInterviewWidth + " , " + vUser.secondGuestInterviewHeight
                                    + " , " + vUser.streamWidth + " , " + vUser.streamHeight + " , "
                                    + vUser.secondGuestUid + " , " + vUser.secondGuestNickname + " , " + (int) vUser.secondGuestLevel + " , " + vUser.secondGuestFaceUrl);
                        }
                        if (unionAudienceControl != null) {
                            unionAudienceControl.initUserDiamond(vUser);
                        }
                    }
                    setMenuVisible(false);
                    setTopBarVisible(false);
                    setControlsVisible(false);
                    return;

                // Types 8 and 9 share the seven-seat setup.
                case 8:
                case 9:
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initNineBeam:  ");
                    changeVideoVType(8);
                    if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                        getAudienceVcallPlayer().switchMode(8);
                    }

                    vcallInviteManager = new VcallInviteManager(activity, videoInfo, getChildFragmentManager());
                    if (result.data != null && result.data instanceof SevenHostGetPositionMessage.Result) {
                        SevenHostGetPositionMessage.Result nineResult = (SevenHostGetPositionMessage.Result) result.data;
                        CMVideoPlayerFragment currentFragment = ((CMVideoPlayerActivity) this.activity).playerFragment;
                        // The seat index must be in 0 to 8, and the position list must be
                        // non-empty. Otherwise no seat control is built.
                        if (currentFragment != null && nineResult != null && videoInfo.ninePosition >= 0
                                && videoInfo.ninePosition < 9 && nineResult.positions != null && nineResult.positions.size() > 0) {

                            KewlLiveLogger.log(AudienceVcallPlayer.TAG, "InIt Nine Beam :  " + videoInfo.ninePosition + "  NineArrayListSize:  " + nineResult.positions.size()
                                    + " getVcallPlyeyMode: " + videoInfo.vcallPlayMode);

                            // Read before the field is replaced, so the new control knows whether
                            // one already existed.
                            boolean isNew = (sevenVcallControl == null);
                            sevenVcallControl = new SevenVcallAudienceControl(getContext(), this.vcallContext, videoInfo, this.isPlayerReady(), nineResult, this, isNew);
                            sevenVcallControl.nineType = isVoiceMode() ? BaseVcallControl.VCALL_NINE_TYPE.VOICE : BaseVcallControl.VCALL_NINE_TYPE.NORMAL;
                            sevenVcallControl.attachView((ViewGroup) contentView);
                            sevenVcallControl.start();
                            sevenVcallControl.setVid("" + videoId);

                            changeVideoVType(8);

                            currentFragment.resetView();

                            if (this.isPlayerReady() && this.getAudienceVcallPlayer() != null) {
                                this.getAudienceVcallPlayer().switchMode(100);
                            }
                        }
                        // Returns only when the data is a seven-seat result. Either way, nothing
                        // else runs after the switch.
                        return;
                    }
                    break;

                // PK does not tear down union or seven-seat controls first.
                case 6:    // PK游戏
                    KewlLiveLogger.log(TAG, "MultiBeamInit : initPKBeam:  ");
                    if (result.data != null && result.data instanceof PKGamePositionData) {
                        PKGamePositionData pkGamePositionData = (PKGamePositionData) result.data;
                        // The PK cover is set only for pkType 1 when the player is ready.
                        if (this.isPlayerReady() && pkGamePositionData.pkType == 1) {
                            getAudienceVcallPlayer().switchMode(6);
                            Bitmap bm = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.pkgame_bg);
                            getAudienceVcallPlayer().setBackgroundBitmap(bm);
                        }

                        changeVideoVType(1);
                        initPkBeam();
                        if (pkAudienceControl != null) {
                            pkAudienceControl.updateGameInfo(pkGamePositionData, true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected final void initGroupLive(View vie) {
        // A new union control is created only when union is enabled, the video is loaded, and the
        // fragment is not finished. An existing one is destroyed first, so two never run at once.
        if (videoInfo != null && isUnionVcall() && this.isPlayerReady() && !this.isFinished) {
            KewlLiveLogger.log(TAG, "initGroupLive:   vtype: " + videoInfo.vType);
            if (unionAudienceControl != null) {
                unionAudienceControl.release();
                unionAudienceControl = null;
            }
            unionAudienceControl = new VcallUnionAudienceControl(videoInfo, getContext(), vie,
                    getChildFragmentManager(), mainHandler, getSourceTag());
            unionAudienceControl.setCallBack(this);
            unionAudienceControl.init();
            changeVideoVType(4);
        }
    }

    private void destroyGroupGame() {
        KewlLiveLogger.log(TAG, "destroyGruopGame:  ");
        if (unionAudienceControl != null) {
            unionAudienceControl.release();
            unionAudienceControl = null;
        }
        // Released before being detached from the view stub, and only then cleared.
        if (sevenVcallControl != null) {
            sevenVcallControl.release();
            sevenVcallControl.detachView((ViewGroup) contentView.findViewById(R.id.vcall_union_viewstub));
            sevenVcallControl = null;
        }
        if (this.giftFragment != null) {
            this.giftFragment.setSendTarget((SendGiftTargetInfo) null);
        }
        if (this.playerActivity != null && this.playerActivity.playerFragment != null) {
            this.playerActivity.playerFragment.showCover(true);
        }
        // Runs after the controls are gone. The call state, panels, player and chrome all go back
        // to idle.
        setVcallState(VCallState.IDLE);
        setPanelVisible(false);
        setCallVisibility(false);
        switchCallState(LiveStateType.OPTION_6, false);

        beamStartTime = 0L;
        resetPlayer();
        resetVcallState();
        // Beam info is cleared last, so any layout reset above still sees the old values.
        firstBeamInfo = null;
        rightDataHolder = null;
    }

    private void resetVcallState() {
        if (entryManager != null) {
            entryManager.updateEntry(101);
        }
        CloudConfigExtra.loadFromNet();
        if (praiseBar != null) {
            praiseBar.setCoinViewVisible(0);
        }
        setMenuVisible(true);
        setTopBarVisible(true);
        setTopBarVisible(true);
        setControlsVisible(true);
        hideFanBeamViews();
        setGiftViewLeft(true);
    }

    private void setVcallLayoutState(boolean multiCall, boolean giftViewFoLeft) {
        if (entryManager != null) {
            entryManager.updateEntry(108);
            entryManager.updateEntry(101);
        }
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.GONE);
        }
        if (praiseBar != null) {
            praiseBar.setCoinAndPraiseViewVisible(8);
        }
        setMenuVisible(false);
        setTopBarVisible(false);
        setTopBarVisible(false);
        setControlsVisible(false);
        hideFanBeamViews();

        setGiftViewLeft(giftViewFoLeft);

        // The multi-call layout uses the nine-seat right margin. The single layout adds 3 dp to
        // that margin.
        if (multiCall) {
            if (msgLayout != null) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
                layoutParams.rightMargin = UIUtils.getDimensionPixelSize2(R.dimen.live_msg_nine_margin_right);
                msgLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (msgLayout != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) msgLayout.getLayoutParams();
                params.rightMargin = UIUtils.getDimensionPixelSize2(R.dimen.live_msg_nine_margin_right) + DimenUtils.dpToPx(3.0F);
                msgLayout.setLayoutParams(params);
            }
        }
    }

    public void onEventMainThread(CastleOrderNotifyMsgContent content) {
        if (content != null) {
            if (this.firstRechargeManager != null) {
                this.firstRechargeManager.fetchCastleInfo(null, true);
            }
            // Marks a first-recharge refresh as pending. If the screen is paused, the pending flag
            // waits for the next refresh call.
            finishedFlag = true;
            refreshFirstRecharge();
        }
    }

    public void onEventMainThread(UserGoldChangeMsgContent content) {
        // Only castle-type gold changes refresh the castle info and update the stored balance.
        if (content != null && content.getType() == UserGoldChangeMsgContent.TYPE_CASTAL) {
            if (this.firstRechargeManager != null) {
                this.firstRechargeManager.fetchCastleInfo(null, true);
            }
            AccountManager.getInstance().setBalance(content.getGold());
        }
    }

    /** Asks the first-recharge manager for the castle state again after a purchase. */
    void refreshCastleInfo(boolean update) {
        if (this.firstRechargeManager != null) {
            this.firstRechargeManager.fetchCastleInfo(new ChatFraWatchLiveClosure102(this), update);
        }
    }

    private void refreshFirstRecharge() {
        // Skips while paused or when nothing is pending.
        if (this.isPaused || !this.finishedFlag) {
            return;
        }
        try {
            com.cm.common.webview.CMWebViewPreLoad.getInstance().preloadUrl(FirstRechargeManager.buildListUrl(liveInfo, this.vcallContext));
            com.cm.common.webview.CMWebViewPreLoad.getInstance().preloadUrl(FirstRechargeManager.buildIndexUrl(liveInfo, vcallContext));
            // Cleared only after both requests are issued.
            this.finishedFlag = false;
        } catch (Exception e) {
            // The flag stays set so a later call retries. Both requests are sent again even if the
            // first one went out.
            this.finishedFlag = true;
        }
    }

    /**
     * Returns whether the given uid belongs to a user currently in the union or seven-seat vcall.
     */
    @Override
    public final boolean checkInviteCode(String uid) {
        // uid must be non-null, since equalsIgnoreCase is called on it. The match ignores case.
        // Union guests are checked before seven-seat seats.
        if (isUnionVcall()) {
            if (unionAudienceControl != null && unionAudienceControl.guestUsers.size() > 0) {
                for (VCallUser vCallUser : unionAudienceControl.guestUsers) {
                    if (vCallUser != null && uid.equalsIgnoreCase(vCallUser.uid)) {
                        return true;
                    }
                }
            }
        }
        if (isSevenVcall()) {
            if (sevenVcallControl != null && sevenVcallControl.getSeatDataList().size() > 0) {
                for (SevenVcallData vCallUser : sevenVcallControl.getSeatDataList()) {
                    // Seats can be empty, so both the seat and its user are null-checked.
                    if (vCallUser != null && vCallUser.vCallUser != null && uid.equalsIgnoreCase(vCallUser.vCallUser.uid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private TextView followTipView;

    @Override
    protected final boolean checkRecharge(int type) {
        // The recharge dialog is shown only when the parent check passes; otherwise false is
        // returned with no dialog.
        if (!super.checkRecharge(type)) {
            return false;
        }
        showRechargeDialog(type, null);
        return true;
    }

    @Override
    public final void updateAnchorStatus(int status) {
        super.updateAnchorStatus(status);

        int loadingViewShow = 0;
        String tipsText = null;
        boolean show = false;
        boolean needChange = false;
        // Only statuses 0, 200 and 100 change anything; any other status leaves the tip and the
        // leave screen as they are.
        if (status == 0) {
            tipsText = "";
            show = false;
            needChange = true;
        } else if (status == 200) {
            show = true;
            tipsText = getString(R.string.broadcaster_leave);
            needChange = true;
        } else if (status == 100) {
            show = true;
            tipsText = getString(R.string.poor_stream_audience);
            needChange = true;
        }
        if (needChange) {
            if (followTipView != null) {
                followTipView.setText(tipsText);
                // The tip text is updated but the view is always hidden here.
                followTipView.setVisibility(View.GONE);
            }

            if (getAnchorLeaveView() != null) {
                // The leave screen is driven only when no guest is shown: no beam info in a normal
                // room, or no guest users in a union room. All the conditions on the next line
                // must also hold, including showType 4.
                if ((isNormalVcall() && firstBeamInfo == null && rightDataHolder == null)
                        || (isUnionLive() && unionAudienceControl != null
                        && unionAudienceControl.guestUsers.size() == 0)) {
                    if (!hostVisible && !isInPkGame() && CloudConfigDefine.isBroadcasterAbsentShown()
                            && videoInfo != null && !isPlayerReady() && videoInfo.showType == 4) {
                        loadingViewShow = 1;
                    }
                }
                if (loadingViewShow == 1) {
                    // The delay comes from vcallDelegate, or 0 if it is null. With show false and
                    // delay 0, pending runnables are cancelled first.
                    showOrHideAnchorLeaveLoading(show,
                            vcallDelegate != null ? vcallDelegate.getLeaveDelay() : 0);
                }
            }
        }
    }

    private ViewGroup getAnchorLeaveView() {
        if (playerActivity != null && playerActivity.currentFragment != null) {
            return playerActivity.currentFragment.anchorLeaveLayout;
        }


        return null;
    }


    /**
     * time 0 with show false cancels every pending callback on uiHandler, not only leave-screen
     * runnables, so an earlier delayed "show" cannot bring the view back after a hide. Any other
     * time only queues a new runnable.
     */
    private void showOrHideAnchorLeaveLoading(boolean show, long time) {
        if (time == 0 && !show) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        uiHandler.postDelayed(new AnchorLeaveLoadingRunnable(show), time);
    }

    public void onEventMainThread(OpenGiftInLevelEvent event) {
        // The delay is -1000, not 0, so pending callbacks are not cleared. Handler treats a
        // negative delay as zero, so this hide runs on the next loop turn.
        showOrHideAnchorLeaveLoading(false, -1000);
        if (giftFragment != null) {
            giftFragment.onBagGuideShow();
        }
    }

    @Override
    public final boolean isVcalling() {
        // A vcall counts as running exactly when the host is visible. The next two methods are its
        // negation.
        return hostVisible;
    }

    @Override
    protected final boolean isNotInVCall() {
        return !isVcalling();
    }

    @Override
    public final boolean canShowWithoutVCall() {
        return !isVcalling();
    }

    @Override
    public final void updateVcallLayout() {
        if (unionAudienceControl != null && isUnionLive()) {
            VcallUnionAudienceControl cont = unionAudienceControl;
            // Height and top are taken from the guest rect so host and guest sit in one row. The
            // top margin subtracts topOffset to turn the rect's top into a container offset.
            if (cont.guestUsers.size() == 1 && cont.firstGuestRect != null) { // 1个视频
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(cont.firstGuestRect.width(),
                                cont.firstGuestRect.height());
                lp.setMarginStart(cont.firstGuestRect.left);
                lp.topMargin = cont.firstGuestRect.top - cont.topOffset;
                cont.firstGuestView.setLayoutParams(lp);

                Rect rect =
                        UnitedLiveDimensUtils.getFirstRect(1);
                rect.top = cont.firstGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.firstGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.hostView.setLayoutParams(lp);

            } else if (cont.guestUsers.size() > 1 && cont.secondGuestRect != null) { // 2个视频
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(cont.secondGuestRect.width(),
                                cont.secondGuestRect.height());
                lp.setMarginStart(cont.secondGuestRect.left);
                lp.topMargin = cont.secondGuestRect.top - cont.topOffset;
                cont.secondGuestView.setLayoutParams(lp);

                Rect rect =
                        UnitedLiveDimensUtils.getSecondRect(2);
                rect.top = cont.secondGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.secondGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.firstGuestView.setLayoutParams(lp);

                rect =
                        UnitedLiveDimensUtils.getFirstRect(2);
                rect.top = cont.secondGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.secondGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.hostView.setLayoutParams(lp);
            }

        }

        if (pkAudienceControl != null && isInPkGame()) {
            pkAudienceControl.layoutUsers();
        }

        if (isNormalVcall()) {
            if (firstBeamInfo != null) {
                showVCallAudience(1, firstBeamInfo.top, firstBeamInfo.left, firstBeamInfo.width,
                        firstBeamInfo.height, firstBeamInfo.videoWidth,
                        firstBeamInfo.videoHeight,
                        firstBeamInfo.uid, firstBeamInfo.nick,
                        firstBeamInfo.level);
                // viewWidth and viewHeight size the view; viewLeft and viewTop are its margins.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(firstBeamInfo.viewWidth, firstBeamInfo.viewHeight);
                params.leftMargin = firstBeamInfo.viewLeft;
                params.topMargin = firstBeamInfo.viewTop;
                audienceView.setLayoutParams(params);
            }
            if (rightDataHolder != null) {
                showVCallAudience(2, rightDataHolder.top, rightDataHolder.left, rightDataHolder.width,
                        rightDataHolder.height, rightDataHolder.videoWidth,
                        rightDataHolder.videoHeight, rightDataHolder.uid,
                        rightDataHolder.nick,
                        rightDataHolder.level);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rightDataHolder.viewWidth, rightDataHolder.viewHeight);
                params.leftMargin = rightDataHolder.viewLeft;
                params.topMargin = rightDataHolder.viewTop;
                audienceView2.setLayoutParams(params);
            }
        }

    }

    @Override
    public final boolean onHeartNeedReQuestBeamInfo(String beamInfo, int vType) {
        KewlLiveLogger
                .log("onHeartNeedReQuestBeamInfo: start: vtype:  " + vType + "  beamInfo: ["
                        + beamInfo + "]");
        // Returns true when the heartbeat beam info disagrees with what is shown and must be
        // requested again. It returns false for a vtype mismatch, empty input, an active call, a
        // PK game, or JSON that fails to parse.
        if (videoInfo == null || videoInfo.vType != vType || com.cm.common.util.StringUtil.isEmpty(beamInfo)) {
            return false;
        }

        if (hasActiveCall()) {
            return false;
        }

        // 不请求主播PK过程中
        if (isInPkGame()) {
            return false;
        }

        JSONArray userInfos = null;
        int vcallNum = 0, msgVcallNum = 0;
        try {
            userInfos = new JSONArray(beamInfo);


            vcallNum = userInfos.length();
            switch (videoInfo.vType) {

                case 8:

                    // With no seat control nothing can be compared, so a re-request is asked for.
                    if (sevenVcallControl == null) {
                        return true;
                    }

                    List<SevenVcallData> guestDataList = sevenVcallControl.getSeatDataList();
                    // msgVcallNum keeps the heartbeat entry count. vcallNum is reused to count
                    // seats that are vcalling locally. For example, 3 entries against 2 vcalling
                    // seats returns true.
                    msgVcallNum = vcallNum;
                    vcallNum = 0;
                    for (int i = 0; i < guestDataList.size(); i++) {
                        if (guestDataList.get(i).vcalling) {
                            vcallNum++;
                        }
                    }

                    if (vcallNum != msgVcallNum) {
                        return true;
                    }


                    // 判断位置是否错乱了
                    for (int i = 0; i < userInfos.length(); i++) {
                        JSONObject userInfo = userInfos.optJSONObject(i);
                        int realIndex = sevenVcallControl.getUserIndex(userInfo.optString("uid"));
                        // Any entry whose index differs from the local seat index of the same uid
                        // forces a re-request.
                        if (realIndex != userInfo.optInt("index")) {
                            KewlLiveLogger
                                    .log(TAG, "onHeartNeedReQuestBeamInfo: return true 9连麦的错了 uid: "
                                            + userInfo.optString("uid") + "  index: " + userInfo.optString("index")
                                            + " realIndex：  " + realIndex);
                            return true;
                        }
                    }
                    break;
                // Entry 0 is never compared. Entries 1 and 2 are matched by uid against the first
                // and second guest. With 3 entries the second guest is checked first; if it
                // matches, the next branch checks the first guest.
                case 4: // 联合直播间，需要判断联合直播间有几个人、之前有几个人
                    if (vcallNum == 3 && (unionAudienceControl == null
                            || unionAudienceControl.guestUsers.size() <= 1
                            || unionAudienceControl.guestUsers.get(1) == null
                            || !unionAudienceControl.guestUsers.get(1).uid.equalsIgnoreCase(
                            userInfos.getJSONObject(2).optString("uid")))) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间第2个人错了");
                        return true;
                    } else if (vcallNum >= 2 && (unionAudienceControl == null
                            || unionAudienceControl.guestUsers.size() <= 0
                            || unionAudienceControl.guestUsers.get(0) == null
                            || !unionAudienceControl.guestUsers.get(0).uid
                            .equalsIgnoreCase(userInfos.getJSONObject(1).optString("uid")))) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间第1个人错了");
                        return true;
                    } else if (vcallNum == 2 && unionAudienceControl.guestUsers.size() > 1) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间多了一个人");
                        return true;
                    } else if (vcallNum == 1 && unionAudienceControl != null
                            && unionAudienceControl.guestUsers.size() > 0) {
                        KewlLiveLogger
                                .log(TAG,
                                        "onHeartNeedReQuestBeamInfo: return true 联合直播间没有人了，但是还有显示的");
                        return true;
                    }
                    break;
                // The uid is compared here. Counts of 0 or above 3 are not checked in any
                // room type.
                case 1: // 普通直播间，需要判断普通直播间有几个人、之前有几个人
                    if (vcallNum == 3 && (rightDataHolder == null || !rightDataHolder
                            .uid.equalsIgnoreCase(userInfos.getJSONObject(2).optString("uid")))) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间第2个人错了");
                        return true;
                    } else if (vcallNum >= 2 && (firstBeamInfo == null || !firstBeamInfo
                            .uid.equalsIgnoreCase(userInfos.getJSONObject(1).optString("uid")))) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间第1个人错了");
                        return true;
                    } else if (vcallNum == 2 && rightDataHolder != null) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间多了一个人");
                        return true;
                    } else if (vcallNum == 1
                            && (firstBeamInfo != null || rightDataHolder != null || hostVisible)) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间没有人了，但是还有显示的");
                        return true;
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public final void sendMessage(MessageContent msg) {
        super.sendMessage(msg);
    }

    @Override
    public final void onLocalMessage(MessageContent message) {
        super.onLocalMessage(message);
    }

    static boolean isShareGuideEnabled() {
        return CloudConfigDefine.isShareGuideEnabled();
    }

    // The share toast is shown again once two days have passed since it was last shown.
    static boolean shouldShowShareToast(ChatFraWatchLive live) {
        long lastShowTime = live.serviceConfig.getLong("share_toast_show_time", 0L);
        // 172800000 ms = 2 × 24 × 60 × 60 × 1000, i.e. two days. A missing key reads as 0, so the
        // toast shows the first time. Exactly two days is not enough.
        return System.currentTimeMillis() - lastShowTime > 172800000L;
    }

    static long getElapsedSinceUserTimestamp(ChatFraWatchLive live) {
        long timestamp = live.serviceConfig.getGiftIconClickTime(AccountManager.getInstance().getUserId());
        // 0 means no stored timestamp, so 0 is returned instead of the time since the epoch.
        if (timestamp == 0L) {
            return 0L;
        }
        return System.currentTimeMillis() - timestamp;
    }

    static void resetVcallViews(ChatFraWatchLive live) {
        if (live.getAudienceVcallPlayer() != null) {
            live.getAudienceVcallPlayer().stop();
        }
        live.setVcallShowing(false);
        // Only a normal room with the host visible gets its vcall container shown again after the
        // player is stopped.
        if (!live.isUnionLive() && !live.isSevenVcall() && live.hostVisible) {
            ViewGroup container = live.vcallDelegate.getContainer();
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    static void openBottomEntry(ChatFraWatchLive live) {
        if (live.bottomEntryLayout != null) {
            live.prepareBottomEntry();
            live.bottomEntryLayout.togglePopup();
        }
    }

    static void performBottomBarClick(ChatFraWatchLive live) {
        View bottomBar = live.bottomBar;
        if (bottomBar != null) {
            bottomBar.performClick();
        }
    }

    // Checks whether the audience may request a vcall, shows the reason if not, otherwise reports and opens the vcall dialog.
    static void requestVcall(ChatFraWatchLive live) {
        // Only set when beaming is disabled but the user is linked. Every other branch shows a
        // toast or does nothing and leaves it false.
        boolean canRequest = false;
        if (CommonsSDK.isEmulator()) {
            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.cannot_uplive_on_simulator, 3000);
        } else if (live.videoInfo != null) {
            if (live.videoInfo.infoProxy.access_ispvt(0, 1) != 0) {
                CustomToast.showTextRes(live.context, R.string.paid_live_unable_beam, 3000);
            } else if (live.isUnionLive()) {
                CustomToast.showTextRes(live.context, R.string.live_vcall_tip_in_group, 3000);
            } else if (live.isSevenVcall()) {
                CustomToast.showTextRes(live.context, R.string.live_vcall_tip_in_seven, 3000);
            } else if (live.beamDisabled) {
                if (live.isLinked) {
                    canRequest = true;
                } else {
                    CustomToast.showTextRes(live.context, R.string.live_vcall_tip_disable_beam, 3000);
                }
            } else if (live.vcallLimitReason == 1) {
                CustomToast.showTextRes(live.context, R.string.live_vcall_tip_test, 3000);
            } else if (live.vcallLimitReason == 2) {
                CustomToast.showTextRes(live.context, R.string.live_vcall_tip_level, 3000);
            } else if (live.vcallLimitReason == 3) {
                CustomToast.showTextRes(live.context, R.string.live_vcall_tip_bad_device, 3000);
            } else if (live.vcallLimitReason == 4) {
                CustomToast.showTextRes(live.context, R.string.vcall_forbid_live, 3000);
            }
        }
        if (canRequest) {
            // 4 for a nine-seat room, 3 for another seven-seat room, 2 for a union room, 1
            // otherwise.
            int liveType = live.isSevenVcall() ? live.isNineVcallMode() ? 4 : 3 : live.isUnionLive() ? 2 : 1;
            BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log")
                    .putString("userid2", AccountManager.getInstance().getUserId())
                    .putString("liveid2", live.liveId)
                    .put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
            tracer.put("types", liveType);
            tracer.put("kid", 2);
            tracer.put("logs", 12);
            // 2 in landscape, 1 in portrait.
            tracer.put("pattern", live.isLandscapeMode() ? 2 : 1);
            // The report is sent before the dialog, whatever the vcall state.
            tracer.report();
            switch (live.vcallState) {
                case IDLE:
                    live.switchCallState(LiveStateType.OPTION_1, false);
                    break;
                case APPLIED:
                    live.switchCallState(LiveStateType.OPTION_2, false);
                    return;
                case ACCEPTED:
                case ACCEPTED_INVITE:
                    live.switchCallState(LiveStateType.TYPE_FIVE, false);
                    return;
                case INVITED:
                    live.switchCallState(LiveStateType.TYPE_NINE, false);
                    break;
                default:
                    break;
            }
        }
    }
    public String liveRoomId;

    private View.OnClickListener cameraSwitchClickListener;

    /**
     * Does nothing when productId is null or empty. If Google billing is unavailable, it reports
     * the error and returns before any dialog or payment. Otherwise it may open the cash dialog
     * and then pays by commodity (payType 1) or by product id (payType 2).
     */
    static void startRecharge(ChatFraWatchLive live, int payType, String productId, int source, String sourceDesc) {
        if (!TextUtils.isEmpty(productId)) {
            int payConfig = CloudConfigDefine.getChatServiceNormal();
            // altPay is true when alt pay is enabled or the cloud recharge dialog type is 1. Its
            // negation is passed to the availability check.
            boolean altPay = RechargeBaseDialogFragment.isThirdPartyRechargeEnabled() || payConfig == 1;
            if (!GPBillingHelper.isPlayServicesAvailable(live.getActivity(), !altPay)) {
                // payType 1 gives 8901. Every other payType, including unknown values, gives 8902.
                int errorCode = payType == 1 ? 8901 : 8902;
                CalvaTraClient.getInstance().payListener.onPayError(live.appContext, productId, errorCode, "Google service is unavailable!", 1);
                if (live.payManager != null) {
                    int gpErrorCode = GPBillingHelper.getPlayServicesStatus(live.getActivity());
                    if (payType == 1) {
                        // The pay source is overwritten only when entryCode is <= 0 or >= 902. For
                        // example, entryCode 0 or 950 is replaced, while 500 keeps the source
                        // already set.
                        if (live.billingContext.srcType <= 0 || live.billingContext.srcType >= 902) {
                            live.billingContext.srcType = source; live.billingContext.srcName = sourceDesc;
                        }
                        live.payManager.getReporter()
                                .beginPayment(productId, null, null, null, 8901L, live.payManager.payType,
                                "Google service is unavailable! ECODE(" + gpErrorCode + ") " + live.getClass().getCanonicalName());
                        // This return keeps payType 1 from also sending the 8902 report below.
                        return;
                    }
                    // Non-commodity pay types report the same productId, without the pay source
                    // rule of payType 1.
                    live.payManager.getReporter()
                            .beginPayment(productId, null, null, null, 8902L, live.payManager.payType,
                            "Google service is unavailable! ECODE(" + gpErrorCode + ") " + live.getClass().getCanonicalName());
                }
                return;
            }
            BasePayMgr payManager = live.payManager;
            // The dialog and the payment below are independent. A payment already in progress, a
            // dead fragment or a held dialog lock only skips the dialog; the payment steps still
            // run.
            if ((payManager == null || !payManager.isPaying) && live.isFragmentAlive() && live.canShowDialog(live.rechargeDialogLock)) {
                live.cashDialog = BasePayMgr.createInitFailedDialog((Context) live.getActivity());
                live.cashDialog.callBack = new ChatFraWatchLiveClosure21(live);
                live.cashDialog.showDialog();
            }
            // Without a pay manager nothing is paid, though the cash dialog may already be
            // showing.
            if (live.payManager == null) {
                return;
            }
            // Looked up once and cached for later calls.
            if (live.rechargeEntryView == null) {
                live.rechargeEntryView = live.contentView.findViewById(R.id.layout_recharge_progress);
            }
            if (payType == 1) {
                Commodity commodity = new Commodity();
                commodity.productId = productId;
                if (live.billingContext.srcType <= 0 || live.billingContext.srcType >= 902) {
                    live.billingContext.srcType = source; live.billingContext.srcName = sourceDesc;
                }
                live.payManager.onCommodityLoaded(commodity);
                return;
            }
            // payType 2 subscribes to productId, as the VIP page does. Here the pay source is always set,
            // unlike the entryCode rule for payType 1. Other payType values stop after the dialog
            // step.
            if (payType == 2 && live.payManager != null && !TextUtils.isEmpty(productId)) {
                live.billingContext.srcType = source; live.billingContext.srcName = sourceDesc;
                live.payManager.onPayResult(productId);
            }
        }
    }

    /**
     * Clears the account recharge flag and the gift panel's first-recharge banner state before
     * refreshing it. The first-recharge result dialog is shown only when firstRecharge is true,
     * but the entry is refreshed either way.
     */
    static void onRechargeSuccess(ChatFraWatchLive live, boolean firstRecharge) {
        AccountManager.getInstance().setRechargeStatus(0);
        if (live.entryManager != null) {
            ((EntryManager) live.entryManager).updateEntryVisibility(113);
        }
        ChatGiftFragmentV2 giftFragment = live.giftFragment;
        if (giftFragment != null) {
            giftFragment.isFirstRechargeShown = false;
            giftFragment.refreshCoinText();
        }
        FirstRechargeManager firstRechargeManager = live.firstRechargeManager;
        if (firstRechargeManager != null) {
            if (firstRecharge) {
                firstRechargeManager.showResultDialog();
            }
            live.firstRechargeManager.refreshEntryIcon();
        }
    }

    /**
     * Ignored once the fragment is no longer alive. commitAllowingStateLoss avoids an exception
     * after state is saved, at the cost of the add being lost on restore. Each call adds another
     * fragment tagged "plate" and replaces the stored reference.
     */
    static void showTurnPlate(ChatFraWatchLive live, String url, String data) {
        if (live.isFragmentAlive()) {
            live.contentContainer.setVisibility(View.VISIBLE);
            live.turnPlateFragment = TurnPlateH5Fragment.newInstance(url, data, new ChatFraWatchLiveTurnplateFinishCallback(live));
            live.getChildFragmentManager().beginTransaction().add(R.id.watchlive_turnplate_container, live.turnPlateFragment, "plate")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Checks run in a fixed order: talk ban, then admin ban (which also hides the input), then
     * login. The input text is read only after all three pass.
     */
    static void sendDanmaku(ChatFraWatchLive live) {
        if (live.isTalkForbidden) {
            CustomToast.showTextRes(live.appContext, R.string.chat_forbid_me_talk, 1000);
            return;
        }
        if (live.isAdminForbidden) {
            CustomToast.showTextRes(live.appContext, R.string.admin_forbid_user, 1000);
            live.hideInputPanel();
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            ApplicationDelegate.getDelegate().startLogin(ApplicationDelegate.getContext(), 2, 8);
            return;
        }
        String text = live.inputFragment.getInputText();
        // strip full-width spaces before deciding whether anything is left to send
        if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
            // This applies only in Japan; elsewhere the text is not trimmed here.
            if (TextUtils.isEmpty(text.replaceAll("\u3000", ""))) {
                return;
            }
            text = StringUtil.trimText(text);
        }
        // Empty text is dropped with no notice.
        if (!TextUtils.isEmpty(text)) {
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onAllAnchorsInteracted();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onSingleAnchorInteracted();
            // The send-rate check comes before the repeat-content check. Either failure adds a
            // local notice to the chat and sends nothing.
            if (!ContentFilter.getInstance().shouldRun()) {
                live.superOnReceiveMessage(new GlobalForbidMsgContent(0, live.getString(R.string.send_repeat_tip), null, null, null,
                        0));
                return;
            }
            if (!ContentFilter.getInstance().markText(text)) {
                live.superOnReceiveMessage(new GlobalForbidMsgContent(0, live.getString(R.string.same_content_tip), null, null, null,
                        0));
                return;
            }
            DanmakuManager danmakuManager = live.danmakuManager;
            // The manager is read into a local now, so the background task uses the instance
            // current at call time.
            BackgroundThread.post(new ChatFraWatchLiveClosure56(live, text, danmakuManager));
        }
    }

    /**
     * The ViewStub is replaced by its layout when inflated. Every lookup below depends on this
     * line running first, and it must run only once.
     */
    static void inflateBottomLayout(ChatFraWatchLive live) {
        ((ViewStub) live.contentView.findViewById(R.id.chat_watch_live_bottom_id)).inflate();
        live.leftGroup = (LinearLayout) live.contentView.findViewById(R.id.live_left_group);
        live.rightGroup = (LinearLayout) live.contentView.findViewById(R.id.live_right_group);
        live.guideInviteView = live.contentView.findViewById(R.id.layout_guide_invite);
        live.rootFrame = (FrameLayout) live.contentView.findViewById(R.id.vcall_simple_alert_container);
        // The vcall views are bound only for live video with vcall enabled. Otherwise these fields
        // stay null, and every use of them needs a null check.
        if (live.videoInfo.isLive() && !live.videoInfo.vcallDisabled) {
            live.vcallContainer = (ViewGroup) live.contentView.findViewById(R.id.vcall_small_mask);
            live.vcallContainer.setOnClickListener(live.maskClickListener);
            live.avatarView = (AsyncCircleImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_img);
            live.avatarBackground = live.vcallContainer.findViewById(R.id.vcall_small_mask_cover);
            live.likeIconView = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_progress);
            live.giftIconView = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_close);
            live.giftIconView.setOnClickListener(live.cameraSwitchClickListener);
            live.cameraLayout = (ViewGroup) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_layout);
            live.cameraLayout.setVisibility(View.GONE);
            live.cameraDownButton = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_down);
            live.cameraDownButton.setOnClickListener(live.maskClickListener);
            live.cameraSwitchButton = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_switch);
            live.cameraSwitchButton.setOnClickListener(live.maskClickListener);
            live.cameraMaskImage = (ImageView) live.vcallContainer.findViewById(R.id.vcall_small_mask_camera_open);
            live.cameraMaskImage.setOnClickListener(live.maskClickListener);
            live.cameraMaskImage.setVisibility(View.GONE);
            // Spins a full turn about its own centre every 2000 ms, restarting forever until
            // cancelled.
            live.loadingAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            live.loadingAnimation.setDuration(2000L);
            live.loadingAnimation.setRepeatCount(Animation.INFINITE);
            live.loadingAnimation.setRepeatMode(Animation.RESTART);
            live.loadingAnimation.setInterpolator(new ChatFraWatchLiveSteppedInterpolator(live));
            live.audienceView = (ViewGroup) live.contentView.findViewById(R.id.vcall_audience);
            live.audienceLevelView = (ImageView) live.audienceView.findViewById(R.id.vcall_audience_level);
            live.audienceNickView = (TextView) live.audienceView.findViewById(R.id.vcall_audience_nick);
            live.audienceView2 = (ViewGroup) live.contentView.findViewById(R.id.vcall_audience2);
            live.audienceLevelView2 = (ImageView) live.audienceView2.findViewById(R.id.vcall_audience_level2);
            live.audienceNickView2 = (TextView) live.audienceView2.findViewById(R.id.vcall_audience_nick2);
            // The listeners are attached now, but both entries start non-clickable below.
            live.audienceView.setOnClickListener(new ChatFraWatchLiveFirstTabClickListener(live));
            live.audienceView2.setOnClickListener(new ChatFraWatchLiveSecondTabClickListener(live));
            live.audienceView.setClickable(false);
            live.audienceView2.setClickable(false);
            live.backgroundView = live.contentView.findViewById(R.id.vcall_small_mask_anim_layout);
            live.rippleView = (MyRippleView) live.contentView.findViewById(R.id.anim_view);
            live.avatarView2 = (RoundImageView) live.contentView.findViewById(R.id.vcall_small_mask_head_icon);
            live.avatarView2.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            // INVISIBLE keeps the layout space, unlike GONE.
            live.backgroundView.setVisibility(View.INVISIBLE);
        }
        // Notified only after every view above is bound.
        if (live.entryManager != null) {
            live.onBottomViewsReady();
        }
    }

    /**
     * True only while the fragment is alive and its user-visible flag is set.
     */
    static boolean isActiveAndVisible(ChatFraWatchLive live) {
        return live.isFragmentAlive() && live.userVisible;
    }
  protected boolean isInitialized;
  protected SurfaceView surfaceView;
  protected TextView titleText;
  protected ImageView closeButton;
  protected TextView tipText;
  ViewGroup floatContainer;
  /** Plays the room's gifts in floatContainer; built with it. */
  private GiftAnimator giftAnimManager;
  View shareButton;
  private TextView shareNumText;
  private TextView shareAniNumText;
  private View shareAniBg;
  View chatLayout;
  TextView chatMsgText;
  private CheckBox danmakuSwitch;
  ImageView screenSwitchButton;
  boolean screenSwitchEnabled;
  InviteDialogManager inviteDialogManager;
  private View smallChatLayout;
  private Runnable longWatchTask;
  private TextView sendGiftToast;
  private View giftLayout;
  LowMemImageView giftIcon;
  View recordButton;
  private TextView leaveTipText;
  private ViewGroup vcallButtonContainer;
  ImageView vcallButton;
  protected ViewGroup turnplateContainer;
  ViewGroup lifeShareLayout = null;
  private TextView lifeShareNumText = null;
  private View lifeShareButton = null;
  /**
   * Defaults to true. It selects the entry set built in initBottomViews and whether the vcall and
   * record buttons are looked up in the fold layout or in the bottom entry layout.
   */
  protected boolean useFoldLayout = true;
  private View.OnClickListener inputClickListener;
  LinearLayout closeGuideLayout;
  private ChatGiftFragmentV2.BuyVIPInterface buyVipInterface;
  private String regularGiftIconUrl;
  private String reverseGiftIconUrl;
  private int shareCount;

  static final class LayoutItem {
    public String text;
    public String subText;
    public int x;
    public int y;
    public int width;
    public int height;
    public int textSize;
    public int textColor;
    public int bgColor;
    int leftMargin;
    int topMargin;
    int rightMargin;
    int bottomMargin;

    private LayoutItem() {}
  }

  /**
   * The constructor takes type first, while the field order puts it after height.
   */
  final class BannerItem {
    String name;
    int width;
    int height;
    int type;
    String iconUrl;
    String linkUrl;
    String extra;

    public BannerItem(int type, String name, int width, int height, String iconUrl, String linkUrl, String extra) {
      this.name = name;
      this.width = width;
      this.height = height;
      this.type = type;
      this.iconUrl = iconUrl;
      this.linkUrl = linkUrl;
      this.extra = extra;
    }
  }

  /**
   * Must run only once per content view. ViewStub.inflate removes the stub from the hierarchy, so
   * a second call would not find stub_right_btn_group. The entry layout binding just below is
   * guarded by a null check, but the rest of the method is not.
   */
  static void initBottomViews(ChatFraWatchLive live) {
    if (live.bottomEntryLayout == null) {
      live.bottomEntryLayout = (LiveBottomEntryLayout) live.contentView.findViewById(R.id.layout_bottom_entry);
      EntryFactory.populate(live.useFoldLayout ? 11 : 10, live.entryManager, live.isSevenVcall());
      live.bottomEntryLayout.setEntryManager(live.entryManager);
      ((EntryManager) live.entryManager).callback = new ChatFraWatchLiveEntryOpCallback(live);
    }
    // Runs on every call, including when the entries were already built.
    live.entryManager.refreshVisibility();
    // Created once. videoId and hostId are copied only when videoInfo exists, otherwise they keep
    // their defaults. The recharge info request is issued only on creation.
    if (live.firstRechargeManager == null) {
      live.firstRechargeManager = new FirstRechargeManager(live.getActivity(), (EntryManager) live.entryManager);
      FirstRechargeManager manager = live.firstRechargeManager;
      VideoDataInfo videoInfo = live.videoInfo;
      if (videoInfo != null) {
        manager.liveId = videoInfo.vid;
        manager.hostId = videoInfo.userId;
      }
      live.firstRechargeManager.operationListener = new ChatFraWatchLiveClosure90(live);
      live.firstRechargeManager.fetchCastleInfo(new ChatFraWatchLiveClosure102(live), true);
    }
    // Runs on every call, even when the manager already existed.
    live.updateFirstRechargeEntry();
    boolean useFoldLayout = live.useFoldLayout;
    ViewGroup foldLayout = live.bottomEntryLayout.getFoldLayout();
    View view = ((ViewStub) live.contentView.findViewById(R.id.stub_right_btn_group)).inflate();
    live.praiseView = (PraiseView) view.findViewById(R.id.chat_praise_layout);
    live.praiseView.setPraiseCallBack(live);
    // Restricted rooms turn praise off in two places, the view state and the enabled flag.
    if (live.isRestrictedLive()) {
      live.praiseView.setActive(false);
      live.praiseView.enabled = false;
    }
    live.giftLayout = live.bottomEntryLayout.findViewById(R.id.layout_gift);
    live.giftIcon = (LowMemImageView) live.bottomEntryLayout.findViewById(R.id.gift_icon);
    Integer.valueOf(2);
    live.regularGiftIconUrl = CloudConfigExtra.getString("giftEntrance", "regularIcon", "");
    // The custom gift icon and its flip are used only when a regular icon URL is configured.
    // Otherwise the layout's own icon stays in place.
    if (!TextUtils.isEmpty(live.regularGiftIconUrl)) {
      live.giftIcon.displayImage(live.regularGiftIconUrl, R.drawable.live_audience_gift_new);
      Integer.valueOf(2);
      live.reverseGiftIconUrl = CloudConfigExtra.getString("giftEntrance", "reverseIcon", "");
      // The flip is scheduled only when a reverse icon exists and differs from the regular one. It
      // is preloaded at 32x32 dp so it is ready when flipTask runs 15000 ms (15 s) later.
      if (!TextUtils.isEmpty(live.reverseGiftIconUrl) && !TextUtils.equals(live.regularGiftIconUrl, live.reverseGiftIconUrl)) {
        // Preload the reverse icon, then swap it in later.
        CommonsSDK.loadImageSized(live.reverseGiftIconUrl, DimenUtils.dp2px(32.0F), DimenUtils.dp2px(32.0F), null);
        live.handler.postDelayed(live.flipTask, 15000L);
      }
    }
    live.giftIcon.setOnClickListener(live);
    // With the fold layout, the vcall container is ll_chat inside the fold layout. Without it,
    // both buttons come from the bottom entry layout.
    if (useFoldLayout) {
      live.vcallButtonContainer = (ViewGroup) foldLayout.findViewById(R.id.ll_chat);
      live.vcallButton = (ImageView) foldLayout.findViewById(R.id.vcall_button);
    } else {
      live.vcallButtonContainer = (ViewGroup) live.bottomEntryLayout.findViewById(R.id.vcall_button_container);
      live.vcallButton = (ImageView) live.bottomEntryLayout.findViewById(R.id.vcall_button);
    }
    if (useFoldLayout) {
      live.recordButton = foldLayout.findViewById(R.id.record_btn);
    } else {
      live.recordButton = live.bottomEntryLayout.findViewById(R.id.record_btn);
    }
    live.sendGiftToast = (TextView) view.findViewById(R.id.sendgift_toast);
    live.liveTimeView = (TextView) live.contentView.findViewById(R.id.tv_live_time);
    live.bottomBar = live.chatLayout = live.bottomEntryLayout.findViewById(R.id.layout_chat);
    live.chatLayout.setOnClickListener(live);
    live.smallChatLayout = live.bottomEntryLayout.findViewById(R.id.layout_chat_small);
    live.smallChatLayout.setOnClickListener(live);
    live.chatMsgText = (TextView) live.bottomEntryLayout.findViewById(R.id.chat_msg_tv);
    live.autoReplyCheckBox = live.danmakuSwitch = (CheckBox) live.bottomEntryLayout.findViewById(R.id.danmaku_switch_checkbox);
    live.danmakuSwitch.setOnClickListener(live);
    live.lifeShareLayout = (ViewGroup) live.bottomEntryLayout.findViewById(R.id.rl_share_life);
    live.lifeShareLayout.setOnClickListener(live);
    live.lifeShareButton = live.bottomEntryLayout.findViewById(R.id.layout_share_life);
    live.lifeShareButton.setOnClickListener(live);
    live.lifeShareNumText = (TextView) live.bottomEntryLayout.findViewById(R.id.share_num_life);
    live.lifeShareLayout.setOnClickListener(live);
    live.screenSwitchButton = (ImageView) live.bottomEntryLayout.findViewById(R.id.screen_switch_btn);
    live.screenSwitchButton.setOnClickListener(live);
    // 0 and 8 are the values of View.VISIBLE and View.GONE.
    live.screenSwitchButton.setVisibility(live.screenSwitchEnabled ? View.VISIBLE : View.GONE);
    View entryLayout = live.bottomEntryLayout;
    live.shareLayout = (RelativeLayout) entryLayout.findViewById(R.id.rl_share);
    live.shareLayout.setOnClickListener(live);
    live.shareButton = entryLayout.findViewById(R.id.layout_share);
    live.shareButton.setOnClickListener(live);
    live.shareNumText = (TextView) entryLayout.findViewById(R.id.share_num);
    live.shareNumText.setText(ShareUVAnimation.formatCount(live.shareCount));
    live.shareAniNumText = (TextView) entryLayout.findViewById(R.id.share_ani_num);
    // The share animation count and its background start at alpha 0, so they are invisible until
    // something raises their alpha.
    live.shareAniNumText.setAlpha(0.0F);
    live.shareAniBg = entryLayout.findViewById(R.id.share_ani_bg);
    live.shareAniBg.setAlpha(0.0F);
    live.initShareEntry();
    live.updateChatEntry();
    live.initRightButtonGroup(view);
    live.initEntryButtons();
    live.bulletinContainer = (MarqueeText) live.contentView.findViewById(R.id.bulletin_anim_container);
    live.bulletinText = (MarqueeText) live.contentView.findViewById(R.id.bulletin_anim_1);
    live.bulletinLayout = live.contentView.findViewById(R.id.bulletin_layout);
    live.bulletinBackground = (FrescoImageWarpper) live.contentView.findViewById(R.id.bg_bulletin_1);
    live.initBulletinViews(live.contentView, live);
    live.danmakuContainer = (ViewGroup) live.contentView.findViewById(R.id.danmaku_container);
    live.danmakuManager = new DanmakuManager(live.getActivity(), live.danmakuContainer, live.handler);
    live.danmakuManager.clickListener = live;
    live.danmakuManager.start();
    live.shareContainer = (FrameLayout) live.contentView.findViewById(R.id.share_for_watchlive_container);
    live.leaveTipText = (TextView) live.contentView.findViewById(R.id.leave_tip_tv);
    live.sysMsgText = (TextView) live.contentView.findViewById(R.id.sys_msg_tv);
    live.marqueeItem = live.contentView.findViewById(R.id.marquee_item);
    live.marqueeLayout = live.contentView.findViewById(R.id.marquee_layout);
    live.marqueeIcon = (LowMemImageView) live.contentView.findViewById(R.id.marquee_icon);
    live.jumpText = live.contentView.findViewById(R.id.jump_tv);
    live.hotRankText = (MarqueeText) live.contentView.findViewById(R.id.hot_rank_container);
    live.hotRankFlash = (LowMemImageView) live.contentView.findViewById(R.id.hot_rank_flash);
    live.topProgressBar = (ProgressBar) live.contentView.findViewById(R.id.top_progress_bg);
    live.taskContainer = live.contentView.findViewById(R.id.chat_task_container);
    live.taskEntryView = live.contentView.findViewById(R.id.task_bonus_red_dot);
    live.whisperView = (RedDotView) live.contentView.findViewById(R.id.whisper_red_dot);
    live.starlightEntry = (LeaderBoardStarView) live.contentView.findViewById(R.id.leader_board_star_view);
    live.treasureBoxEntry = (LeaderBoardContributionView) live.contentView.findViewById(R.id.leader_board_contribution_view);
    live.popTaskBoxView = (LeaderBoardBoxView) live.contentView.findViewById(R.id.leader_board_box_view);
    live.treasureBoxHelper = new TreasureboxManager(live.getContext(), live.dialogLock);
    live.firstRechargeBanner = live.contentView.findViewById(R.id.first_recharge_banner);
    live.vcallTimer = (Chronometer) live.contentView.findViewById(R.id.vcall_timer);
    live.contentContainer = live.turnplateContainer = (ViewGroup) live.contentView.findViewById(R.id.watchlive_turnplate_container);
    live.level60JoinContainer = (FrameLayout) live.contentView.findViewById(R.id.lv60_join_container);
    live.enterContainer = (FrameLayout) live.contentView.findViewById(R.id.enter_container);
    live.flashEnterMgr = new FlashEnterMgr();
    live.flashEnterMgr.listener = live.flashEnterCallback;
    live.chatMsgLayout = (ChatMsgRelativeLayout) live.contentView.findViewById(R.id.chat_fra_scroll);
    // 1 is the value of View.LAYOUT_DIRECTION_RTL, and it is forced for right-to-left languages.
    if (LanguageUtil.isRtlLayout()) {
      live.chatMsgLayout.setLayoutDirection(1);
    }
    live.chatMsgLayout.setCallBack(new ChatFraWatchLivePanelCloseTouchCallback(live));
    live.initChatWidgets();
    live.chatMsgController.bindLayout(live.chatMsgLayout);
    // 8 is the value of View.GONE.
    live.chatMsgController.visibleState = 8;
    live.announceTexts = LiveNewsUtil.getNewsContents();
    live.cloudAnnounces = LiveNewsUtil.getAnnounces();
    // A null array adds nothing. Entries equal to the literal "no news" are skipped, and every
    // other entry is added at once with "0".
    if (live.announceTexts != null) {
      int i = 0;
      while (true) {
        String[] texts = live.announceTexts;
        if (i >= texts.length) {
          break;
        }
        if (!"no news".equals(texts[i])) {
          live.superOnReceiveMessage(new AnnounceMsgContent(live.announceTexts[i], "0"));
        }
        i++;
      }
    }
    // Host-only announcements are skipped. Each remaining one is posted delayTime minutes later,
    // so a delay of 5 posts after 300000 ms.
    if (live.cloudAnnounces != null) {
      for (int i = 0; i < live.cloudAnnounces.size(); i++) {
        LiveNewsUtil.CloudAnnounce announce = live.cloudAnnounces.get(i);
        if (!announce.masterOnly) {
          String content = announce.content;
          live.handler.postDelayed(new ChatFraWatchLiveAnnounceRunnable(live, content), announce.delayTime * 60000L);
        }
      }
    }
    live.initAnchorInfo(live.contentView, false);
    initGuardManagers(live);
    live.initPkAudienceControl();
    requestEatGameStatus(live);
    live.initVcallViews();
    live.initRedPacketViews();
    live.initFollowGuide();
    // Multi-vcall, union-vcall and voice rooms hide both the gift entry and the share entry.
    if (live.isSevenVcall() || live.isUnionVcall() || live.isAudioLive()) {
      live.showGiftEntry(false);
      live.showShareEntry(false);
    }
    // Called last, after every lookup and init above has run.
    live.onBottomViewsReady();
  }

  static void initPayManager(ChatFraWatchLive live) {
    live.billingContext.load(live.getActivity().getIntent());
    // A source of 0 gets a fixed default source name. Any other source keeps the name parsed from
    // the intent.
    if (live.billingContext.srcType == 0) {
      live.billingContext.srcName = "\u76f4\u64ad\u95f4";
    }
    live.payManager = CalvaTraClient.getInstance().payFactory.createPayMgr(live.getActivity(), live.payUiCallback, live.handler);
    BasePayMgr payManager = live.payManager;
    // The factory may return null. In that case init and attachActivity are skipped and payManager
    // stays null.
    if (payManager != null) {
      payManager.onPayStart();
      live.payManager.setActivity(live.getActivity());
    }
  }

  static void initFragments(ChatFraWatchLive live) {
    live.inputFragment = new MsgInputFragment();
    // Multi-vcall, union-vcall and voice rooms hide the input's share controls, as initBottomViews
    // hides their share entry.
    live.inputFragment.hideShare = live.isSevenVcall() || live.isUnionVcall() || live.isAudioLive();
    live.inputFragment.attachSdk(live, (CustomFrameLayout) live.contentView.findViewById(R.id.chat_fragment_layout), !live.isAdminForbidden);
    live.inputFragment.normalSendListener = live;
    live.inputFragment.keyboardListener = live;
    live.inputFragment.danmakuSendListener = live.inputClickListener;
    live.inputFragment.switchListener = live.msgInputCallback;
    live.inputFragment.worldMsgListener = live;
    // The "weak_chat_guide" config maps to guide mode 2 when true and 0 when false or missing.
    if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("weak_chat_guide", false)) {
      live.chatGuideMode = 2;
    } else {
      live.chatGuideMode = 0;
    }
    live.shareFragment = new WatchShareFragment();
    live.giftFragment = new ChatGiftFragmentV2();
    ChatGiftFragmentV2 gift = live.giftFragment;
    gift.giftOperation = live.giftOperation;
    gift.activity = live.hostActivity;
    live.giftFragment.setLiveId(live.videoId);
    live.giftFragment.roomType = String.valueOf(live.videoInfo.roomMode);
    SendGiftTargetInfo info = new SendGiftTargetInfo(live.hostUid, live.videoId, live.hostFace, live.hostName, "", live.hostUid, CommonsSDK.GiftType.COMMON);
    // These target fields are filled only when videoInfo exists. isVcall is stored as 1 or 0.
    if (live.videoInfo != null) {
      live.giftFragment.tabKey = live.videoInfo.area;
      info.level = (int) live.videoInfo.anchorLevel;
      info.title = live.videoInfo.title;
      info.countryCode = live.videoInfo.countryCode;
      info.name = live.videoInfo.uname;
      info.headUrl = live.videoInfo.uface;
      info.isVcall = live.isInVcall() ? 1 : 0;
    }
    live.giftFragment.setDefaultTarget(info);
    ChatGiftFragmentV2 giftListeners = live.giftFragment;
    giftListeners.guideGiftListener = live.guideGiftListener;
    giftListeners.plateOpenListener = live.plateOpenListener;
    giftListeners.buyVipListener = live.buyVipListener;
    giftListeners.buyGoldListener = live.buyGoldListener;
    giftListeners.bonusClickListener = live.bonusClickListener;
    giftListeners.freeDanmakuListener = live.giftPanelCallback;
    // The host's nickname and avatar reach the panel through the default target above.
    live.giftFragment.guardInfo = live.hostInfo;
    ChatGiftFragmentV2 giftCallbacks = live.giftFragment;
    giftCallbacks.pkSupportListener = live.pkSupport;
    giftCallbacks.hideListener = live.giftFragmentHideListener;
    CMVideoPlayerActivity activity = live.playerActivity;
    // Surface size and live mode are set only when the player activity has a current fragment.
    // Otherwise they are left unset.
    if (activity != null) {
      CMVideoPlayerFragment fragment = activity.currentFragment;
      if (fragment != null) {
        live.giftFragment.surfaceWidth = fragment.getSurfaceWidth();
        live.giftFragment.surfaceHeight = fragment.getSurfaceHeight();
        live.giftFragment.sceneType = live.videoInfo.vType;
      }
    }
    live.taskListFragment = TaskListFragment.newInstance(AccountManager.getInstance().getUserId(), 2, 0);
    live.vcallAlertDialog = new VCallSimpleAlertDialogFragment();
    // The child fragments are always created but are attached only while the host is still alive,
    // the view is not destroyed and this fragment is added. If that check fails, inputContainer is
    // never looked up. commitAllowingStateLoss lets each commit go through after state has been
    // saved, at the risk of losing it on restore.
    if (!live.hostActivity.destroyed && !live.hostActivity.isFinishing() && !live.hostActivity.isDestroyed() && live.getView() != null && live.isAdded()) {
      live.getChildFragmentManager().beginTransaction().replace(R.id.input_view_container, live.inputFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.share_for_watchlive_container, live.shareFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.chat_gift_container, live.giftFragment)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.vcall_simple_alert_container, live.vcallAlertDialog)
          .commitAllowingStateLoss();
      live.getChildFragmentManager().beginTransaction().replace(R.id.chat_task_container, live.taskListFragment)
          .commitAllowingStateLoss();
      live.inputContainer = live.inputPanel = live.contentView.findViewById(R.id.input_view_container);
      // The input container starts as GONE (8).
      live.inputContainer.setVisibility(View.GONE);
    }
  }

  static void scheduleDelayedTasks(ChatFraWatchLive live) {
    // Message 16 fires after 120000 ms, which is 2 minutes.
    live.handler.sendEmptyMessageDelayed(16, 120000L);
    Integer.valueOf(2);
    // Message 18 fires after the configured giftEntrance time, with a default of 60000 ms (1
    // minute).
    int giftEntranceDelay = CloudConfigExtra.getInt("giftEntrance", "time", 60000);
    live.handler.sendEmptyMessageDelayed(18, giftEntranceDelay);
    live.longWatchTask = new ChatFraWatchLiveFollowRemindRunnable(live);
    // The long-watch task runs after 180000 ms, which is 3 minutes.
    live.handler.postDelayed(live.longWatchTask, 180000L);
    // The guide step is reset and the show is reported before the guide is displayed. The same
    // condition is checked again before showing.
    if (live.shouldShowFollowGuide() && !live.followGuideShown) {
      live.setGuideStep(0);
      live.reportGuideShow();
    }
    if (live.shouldShowFollowGuide() && !live.followGuideShown) {
      String content = live.getFollowGuideContent();
      live.showFollowGuide();
    }
  }

  static void initGuardManagers(ChatFraWatchLive live) {
    // The guardian manager is created only once, and only when hostUid is non-empty and hostInfo
    // is present. NewGuardManager is replaced and re-requested on every call.
    if (live.guardinManager == null && !TextUtils.isEmpty(live.hostUid) && live.hostInfo != null) {
      live.guardinManager = new GuardinManager(live.hostUid, 2);
      live.guardinManager.listener = live;
    }
    live.guardManager = new NewGuardManager();
    live.guardManager.callback = live;
    live.guardManager.requestGuardInfo(live.hostUid, live.videoId, live.hostUid);
  }

  static void initCaptureShare(ChatFraWatchLive live) {
    live.captureShare = new CaptureShare(live.getActivity());
    live.captureCallback = new ChatFraWatchLiveScreenshotListener(live);
    live.captureShare.startListening(live.captureCallback);
  }

  /**
   * recordButton must already be set by initBottomViews, or this call fails with a
   * NullPointerException.
   */
  static void initRecordButton(ChatFraWatchLive live) {
    live.recordButton.setOnClickListener(new ChatFraWatchLiveRecordClickListener(live));
    if (live.entryManager != null) {
      live.entryManager.refreshVisibility();
    }
  }

  static void requestVipState(ChatFraWatchLive live) {
    // VIP state is requested only when the cloud config enables VIP.
    if (CloudConfigDefine.isVip()) {
      VipStateHttp.request(new ChatFraWatchLiveClosure41(live), live.getDebugTag());
    }
  }

  static void initCloseGuide(ChatFraWatchLive live) {
    live.closeGuideLayout = (LinearLayout) live.contentView.findViewById(R.id.live_close_guide);
    live.closeGuideLayout.setOnClickListener(new CloseGuideClickListener(live));
  }

  static void requestEatGameStatus(ChatFraWatchLive live) {
    EatDataController.getInstance();
    EatDataController.checkGame(new ChatFraWatchLiveEatGameStateCallback(live), live.videoId, live.getDebugTag());
  }

  static void requestTurnplate(ChatFraWatchLive live) {
    // Turnplate info is requested only for unrestricted, non-multi-beam rooms that have videoInfo
    // with turnplateStatus 0. The start time is stamped just before the request, so it always
    // precedes the callback.
    if (!live.isRestrictedLive() && !live.isSevenVcall() && live.videoInfo != null && live.videoInfo.turnplateStatus == 0) {
      TurnplateReport.showStartTime = System.currentTimeMillis();
      TurnplatePresenter.getPlate(live.videoInfo.vid, live.videoInfo.userId, new ChatFraWatchLiveAsyncResultMessageCallback(live), live.getDebugTag());
    }
  }

    @Override
    public final boolean isWatchLive() {
        return true;
    }

    /**
     * A trivia room is one whose video info carries the trivia flag 1.
     */
    final boolean isTriviaLive() {
        return videoInfo != null && videoInfo.trivia == 1;
    }

    @Override
    public final int onLetterMsg(LetterMsg msg) {
        return 2;
    }

    @Override
    public final void onLetterRead(LetterMsg msg) {
    }

    @Override
    public final int onGroupMsg(GroupMsg msg) {
        return 2;
    }

    @Override
    public final int onNotificationMsg(BaseNotificationMsgContent content) {
        return 2;
    }

    @Override
    public final void onGiftShow(GiftShowItemBean bean) {
    }

    @Override
    public final void onPowerInfo(PowerInfoMessage message) {
    }

    interface IndexListener {
        void onIndex(int index);
    }

    // True when the beam client is not used for the vcall
    private boolean beamDisabled;

    private String frontAvatarUrl;
    private String backAvatarUrl;

    private boolean showingFrontAvatar;

    // ---- Members the watch room's own code and its closures use ----
    int hotValue = -1;
    // True while the gift guide tip is on screen; read by the gift guide interface's isGuiding().
    boolean guideMode;
    int buyGoldCount;
    boolean isMoved;
    long lastGiftGuideTime;
    // Tasks queued before the views were ready; dismissRunnable posts them once they are.
    final ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    int chatGuideMode;
    boolean danmakuEnabled;
    int topBarWidth;
    boolean tipShown;
    boolean liveStarted;
    boolean isFinished;
    boolean fansGroupEntryShown;
    LinearLayout leftGroup;
    LinearLayout rightGroup;
    MarqueeText bulletinContainer;
    MarqueeText bulletinText;
    View bulletinLayout;
    FrescoImageWarpper bulletinBackground;
    TextView sysMsgText;
    View marqueeItem;
    View marqueeLayout;
    LowMemImageView marqueeIcon;
    View jumpText;
    MarqueeText hotRankText;
    LowMemImageView hotRankFlash;
    ProgressBar topProgressBar;
    View taskContainer;
    FrameLayout level60JoinContainer;
    View inputContainer;
    TaskListFragment taskListFragment;
    PKAudienceControl pkAudienceRef;
    // The fans-group entry that replaces the gift guide tip once its animation ends.
    ImageView fansGroupEntryView;
    // The task entry's red dot, shown when new tasks wait to be claimed.
    View taskEntryView;
    // The whisper entry's unread count.
    RedDotView whisperView;
    // The leaderboard entries on the right: starlight, contribution list and treasure box countdown.
    LeaderBoardStarView starlightEntry;
    LeaderBoardContributionView treasureBoxEntry;
    LeaderBoardBoxView popTaskBoxView;
    // Each entrance waits its turn in flashEnterMgr; it goes into the chat, then reset starts the next.
    final FlashEnterMgr.OnTriggerAnimListener flashEnterCallback = new FlashEnterMgr.OnTriggerAnimListener() {
        @Override
        public final void onTrigger(final JoinChatroomMsgContent content) {
            ChatFraWatchLive.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatFraWatchLive.this.onReceiveMessage(content);
                    ChatFraWatchLive.this.flashEnterMgr.reset();
                }
            });
        }
    };
    // Lets the task bonus manager see whether a big gift is playing in giftAnimManager.
    final GiftAnimatorHelper giftAnimatorHelper = new GiftAnimatorHelper();
    // A button in a PK dialog opens its page over the room.
    final MemoryDialog.OpenH5BtnCallBack vcallCallback = new MemoryDialog.OpenH5BtnCallBack() {
        @Override
        public final void onButtonClick(String url) {
            ChatFraWatchLive.this.openWebUrl(url);
        }
    };

    final boolean isVipTypeOne() {
        return AccountManager.getInstance().getCurrentAccount().isVip == 1;
    }

    final boolean isVipTypeTwo() {
        return AccountManager.getInstance().getCurrentAccount().isVip == 2;
    }

    final boolean isVipTypeThree() {
        return AccountManager.getInstance().getCurrentAccount().isVip == 3;
    }

    /** The bottom-bar tip (gift guide text) shows the given text, or hides. */
    final void showTipView(boolean show, String text) {
        this.tipShown = show;
        if (this.giftGuideView == null) {
            return;
        }
        if (show && this.giftGuideView instanceof TextView) {
            ((TextView) this.giftGuideView).setText(text);
        }
        this.giftGuideView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the gift guide tip; showing it records the time and sets guideMode. */
    final void showGiftGuideTip(boolean show, String content) {
        this.guideMode = show;
        if (show) {
            this.lastGiftGuideTime = System.currentTimeMillis();
            this.giftGuideShowing.set(true);
        }
        showTipView(show, content);
    }

    final boolean needStatusRefresh() {
        return this.videoInfo != null && this.videoInfo.isLive() && !isLiveEnded();
    }


    final String getReportVid() {
        if (!TextUtils.isEmpty(this.reportVid)) {
            return this.reportVid;
        }
        return getVideoId();
    }

    final String getLiveId() {
        return TextUtils.isEmpty(this.liveId) ? getVideoId() : this.liveId;
    }

    final boolean isAnchorAway() {
        return this.videoInfo != null && this.videoInfo.isStatusIdle();
    }

    final boolean isAnchorOffline() {
        return this.videoInfo != null && this.videoInfo.isStatusEnded();
    }

    /** The room shows its host rather than a programme. */
    final boolean isHostLive() {
        return this.videoDataInfo == null || !this.videoDataInfo.isProgramme();
    }

    final boolean isAudioVcall() {
        return isSevenVcall() && isVoiceMode();
    }

    final boolean isRestrictedLive() {
        return isPrivateRoom() || isOfficialLive();
    }

    final boolean isPrivateRoom() {
        return this.videoInfo != null && this.videoInfo.isPvt == 1;
    }

    final boolean isMinimized() {
        return this.playerActivity != null && this.playerActivity.isInPictureInPictureMode();
    }

    final boolean isGamePanelShowing() {
        return this.triviaController != null && this.isAnswerListOpen;
    }


    final boolean isShareBlocked() {
        return isLandscape() || this.isShareShowing;
    }

    final int getCallMode() {
        return this.videoInfo != null ? this.videoInfo.vcallPlayMode : 0;
    }

    final int getUnionUserCount() {
        return this.unionAudienceControl != null ? this.unionAudienceControl.guestUsers.size() : 0;
    }

    final boolean canStartVcallNow() {
        return this.vcallEnabled && this.vcallState == VCallState.IDLE && !isLiveEnded();
    }

    final boolean isOverlayBlocked() {
        return this.overlayContainer == null || isLandscape() || isInVcall();
    }

    final void setVcallApplying(boolean applying) {
        this.vcallApplying = applying;
    }


    final void setVcallRunning(boolean running) {
        this.vcallStarted = running;
    }

    final void setGuideStep(int step) {
        this.giftGuideCount = step;
    }

    final void setReportFlag(boolean flag) {
        this.isReporting.set(flag);
    }

    /**
     * The inflated root is both the content view and the root layout. The bottom bar and the
     * views bound from it are set up once, for a room whose info is known.
     */
    static void bindCommonListeners(View root, ChatFraWatchLive live) {
        live.contentView = root;
        live.rootLayout = (ViewGroup) root;
        live.giftGuideView = root.findViewById(R.id.gift_guide_tip);
        live.fansGroupEntryView = (ImageView) root.findViewById(R.id.img_fansgroup_entry);
        // The PK views of the bottom bar play their animations over the touch layer.
        live.touchLayer = (CustomFrameLayout) root.findViewById(R.id.chat_fragment_layout);
        if (live.videoInfo != null && live.bottomEntryLayout == null) {
            inflateBottomLayout(live);
            initBottomViews(live);
            initRecordButton(live);
            initCloseGuide(live);
        }
    }

    /** Re-reads the room info into the views that show it. */
    static void bindViews(ViewGroup root, ChatFraWatchLive live) {
        if (root == null) {
            return;
        }
        live.updateAnchorViews();
        live.updateTopicBar();
        live.refreshFollowState();
    }

    /** The fragments, payment and the room's data requests, once the room info is known. */
    final void setupLiveData() {
        if (this.videoInfo == null) {
            return;
        }
        this.liveStarted = this.videoInfo.isLive();
        initFragments(this);
        initPayManager(this);
        requestVipState(this);
        requestTurnplate(this);
    }

    final void setupTopBar() {
        updateAnchorViews();
        updateTopicBar();
        updateFullScreenButton();
    }

    /** Big gift animations play in this container. */
    final void initEngineAnim(ViewGroup container) {
        this.floatContainer = container;
        // The animator tells the watch room when each gift comes on screen and goes.
        this.giftAnimManager = new GiftAnimator(getActivity(), container, new GiftAnimator.GiftAnimatorInterface() {
            @Override
            public int getMode() {
                return ChatFraWatchLive.this.getMode();
            }

            @Override
            public void onGiftShow(GiftShowItemBean bean) {
                onGiftShown(bean);
            }

            @Override
            public void onGiftHide(GiftShowItemBean bean) {
                onGiftHidden(bean);
            }
        });
        this.giftAnimatorHelper.animator = this.giftAnimManager;
    }

    /** Each gift the room receives is played by the room's animator. */
    @Override
    public final void showGiftAnimation(MessageContent content) {
        if (this.giftAnimManager != null) {
            this.giftAnimManager.showGift(GiftAnimatorHelper.convertMsg(content), -1);
        }
    }

    /** Screenshot sharing, the timed messages and the guides start once the views exist. */
    final void setupViewsLate() {
        initCaptureShare(this);
        scheduleDelayedTasks(this);
        scheduleDefaultTips(this);
        scheduleFirstGuide(this);
        scheduleSecondGuide(this);
        scheduleGuideTip(this);
    }

    final void refreshBottomState() {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
        if (this.bottomMenu != null) {
            this.bottomMenu.refresh();
        }
    }

    final void hideShareLayer() {
        if (this.shareLayout != null) {
            this.shareLayout.setVisibility(View.GONE);
        }
    }

    final void clearShareState() {
        this.shareRequested = false;
        this.shareUrl = null;
        this.shareImgUrl = null;
    }

    /** The input fragment follows the keyboard: state 1 while it is up, 0 once it is down. */
    final void onKeyboardStateChanged(boolean shown) {
        if (this.inputFragment != null) {
            this.inputFragment.setInputState(shown ? 1 : 0);
        }
    }

    final void updateInputPanel(boolean show) {
        if (this.inputContainer != null) {
            this.inputContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    final boolean isOfficialHidden() {
        return this.officialChannelInfo != null && TextUtils.isEmpty(this.hostName);
    }

    final void setAnchorAreaVisible(boolean visible) {
        if (this.anchorInfoLayout != null) {
            this.anchorInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setFollowIconVisible(boolean visible) {
        if (this.hostFollowView != null) {
            this.hostFollowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setFollowViewVisible(boolean visible) {
        setFollowIconVisible(visible && !this.isFollowed);
    }

    /** The gift panel's plate state follows pendingLuckyMsg and the plate data. */
    final void refreshPlate() {
        updateTurnplateGiftState();
        refreshGiftFragment();
    }

    final void setLandscapeWidgetsVisible(boolean visible) {
        if (this.landscapeView != null) {
            this.landscapeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (this.fullScreenButton != null) {
            this.fullScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void hideStatusBarOverlay() {
        if (this.activity != null) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    final void setPortraitBackground(ViewGroup root) {
        if (root != null) {
            root.setBackgroundResource(0);
        }
    }

    final void setLandscapeBackground(ViewGroup root) {
        if (root != null) {
            root.setBackgroundColor(Color.BLACK);
        }
    }

    /** Re-checks the vcall state: an applied call that the host never answered is reset. */
    final void checkVcallState() {
        if (this.vcallState == VCallState.APPLIED && !this.vcallEnabled) {
            setVcallState(VCallState.IDLE);
        }
        refreshVcallStatus();
    }

    final void initShareFragment() {
        if (this.shareFragment == null) {
            this.shareFragment = new WatchShareFragment();
        }
        if (this.videoInfo != null) {
            this.shareFragment.bindVideoAndRefresh(false, this.videoInfo, 1);
            this.isMicOn = true;
        }
    }

    /** 2 for a vcall room, 1 for a replay, 0 for a plain live. */
    final int computeShareScene() {
        if (isInVcall()) {
            return 2;
        }
        return (this.videoInfo != null && this.videoInfo.isStatusEnded()) ? 1 : 0;
    }

    final void requestAudioPermission() {
        // The result comes back to onRequestPermissionsResult with request code 291.
        requestPermissions(PermissionUtil.cameraMicrophonePermissions, 291);
    }

    final void showChatList(boolean show) {
        if (this.chatMsgLayout != null) {
            this.chatMsgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the chat input with the keyboard. */
    final void startLiveInput() {
        if (!canPerformAction(true)) {
            return;
        }
        showInputPanel();
        setInputBarVisible(true);
    }

    final void onLivePause() {
        this.isPaused = true;
        hideKeyboard();
    }

    final void releaseFirstRecharge() {
        hideFirstRecharge();
        // refreshFirstRecharge requests the entries again.
        this.finishedFlag = true;
    }

    /** Leaves the chat room of this live. */
    final void releaseRoom(String room) {
        if (!TextUtils.isEmpty(room)) {
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            com.torrovex.cmvideo.chat.util.ChatRoomClient.getInstance().quitChatroom(room, account.userId, account.nickname, account.face, false, null, false, 0, 0, "");
        }
    }

    final void releaseControllers() {
        if (this.taskBonusManager != null) {
            this.taskBonusManager.setActive(false);
        }
        if (this.chestManager != null) {
            this.chestManager.setQueueEnabled(false);
        }
        if (this.firstRechargeManager != null) {
            this.firstRechargeManager.removeEntries();
        }
    }

    final void removePendingMessages() {
        this.pendingRunnables.clear();
        for (int what : new int[] {16, 17, 18, 19, 38, 40, 41, 50}) {
            this.mainHandler.removeMessages(what);
        }
    }

    final void clearLiveState() {
        this.liveStarted = false;
        this.isFinished = true;
        this.vcallState = VCallState.IDLE;
        this.turnPlateData = null;
    }

    final void releaseDelayedTasks() {
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /** Hides the vcall invite guide again, 5 s after it was shown. */
    static final class HideInviteGuideRunnable implements Runnable {
        final ChatFraWatchLive live;

        HideInviteGuideRunnable(ChatFraWatchLive live) {
            this.live = live;
        }

        @Override
        public final void run() {
            if (this.live.guideInviteView != null) {
                this.live.guideInviteView.setVisibility(View.GONE);
            }
        }
    }

    /** The invite nudge (message 16) is on when the cloud invite switch is 1. */
    static boolean isInviteEnabled() {
        return CloudConfigDefine.getInviteDialogSwitch() == 1;
    }

    /** A user card or follow dialog for this room; null once the activity is gone. */
    final com.cmcm.user.dialog.AnchorDialog createAnchorDialog(Context dialogContext, AnchorBaseDialog.Callback callback) {
        if (!(dialogContext instanceof Activity) || !isActivityAlive()) {
            return null;
        }
        return new com.cmcm.user.dialog.AnchorDialog((Activity) dialogContext, callback);
    }

    /** Opens a web page over the room in the player's web container. */
    final void openWebUrl(String url) {
        if (TextUtils.isEmpty(url) || !(this.activity instanceof CMVideoPlayerActivity)) {
            return;
        }
        CMVideoPlayerFragment fragment = ((CMVideoPlayerActivity) this.activity).currentFragment;
        if (fragment != null) {
            fragment.addWebFragment(createWebViewFragment(url, true, ""));
        }
    }

    /** The room's title, host and topic are shown again from videoDataInfo. */
    final void updateRoomInfo() {
        if (this.videoDataInfo != null) {
            this.topicText = this.videoDataInfo.programmeName;
        }
        updateAnchorViews();
    }

    /** The programme block takes the official head and its split line. */
    final void setProgrammeViewVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (this.officialHeadView != null) {
            this.officialHeadView.setVisibility(visibility);
        }
        if (this.officialSplitView != null) {
            this.officialSplitView.setVisibility(visibility);
        }
    }

    final void updateTopicInfo() {
        if (this.videoDataInfo != null && !TextUtils.isEmpty(this.videoDataInfo.programmeName)) {
            this.topicText = this.videoDataInfo.programmeName;
        }
        updateTopicBar();
    }

    /**
     * Clears the room state kept for the current host: the pending invite, the vcall state and
     * the beams. With clearCall false a running call is kept. delay > 0 posts the reset.
     */
    final void resetLiveState(final boolean clearCall, long delay) {
        Runnable reset = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.this.pendingInfo = null;
                ChatFraWatchLive.this.pendingLuckyMsg = null;
                if (clearCall || !ChatFraWatchLive.this.hasActiveCall()) {
                    ChatFraWatchLive.this.setVcallState(VCallState.IDLE);
                    ChatFraWatchLive.this.firstBeamInfo = null;
                    ChatFraWatchLive.this.rightDataHolder = null;
                }
            }
        };
        if (delay > 0) {
            this.mainHandler.postDelayed(reset, delay);
        } else {
            reset.run();
        }
    }

    /** 1 from a pushed or shared entry, 2 for a plain room entry. */
    final int getChatReportSource() {
        return this.chatSource > 0 ? this.chatSource : 2;
    }

    /** The danmaku board starts its effects once it is shown. */
    final void loadDanmakuEffect() {
        if (this.danmakuManager != null) {
            this.danmakuManager.start();
        }
    }

    final void refreshDanmakuView() {
        if (this.danmakuContainer != null) {
            this.danmakuContainer.setVisibility(this.danmakuEnabled ? View.VISIBLE : View.GONE);
        }
        if (this.danmakuSwitch != null) {
            this.danmakuSwitch.setChecked(this.danmakuEnabled);
        }
    }

    final void refreshPkGameState() {
        if (this.pkAudienceControl != null && this.pkAudienceControl.gameStarted) {
            setPkLayout(true);
        }
    }

    final boolean isExpanded() {
        return this.cameraMaskExpanded;
    }

    final void collapseInLandscape() {
        this.cameraMaskExpanded = false;
        toggleScreenOrientation();
    }

    final void collapseInPortrait() {
        this.cameraMaskExpanded = false;
        updateVcallLayout();
    }

    final void setBottomBarVisible(boolean visible) {
        this.bottomBarVisible = visible;
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void updateBonusPanel(boolean show) {
        this.bonusEnabled = show;
        if (!show) {
            dismissBonusPanel();
        }
    }

    /** A sent gift closes the first-recharge guide and counts toward the gift guide. */
    final void handleSentGift() {
        this.lastGiftTime = System.currentTimeMillis();
        this.giftGuideCount++;
        if (this.giftGuideShowing.get()) {
            this.mainHandler.sendEmptyMessage(19);
        }
    }

    /** Letter system messages are shown in the room's chat list. */
    final void showLetterMessage(LetterSysMsgContent content) {
        onLocalMessage(new SystemMsgContent(content.content));
    }

    final void showChargePrizeMessage(ChargePrizeMsgContent content) {
        onLocalMessage(content);
    }

    /** Tells the room that this viewer joins (true) or leaves (false) the vcall queue. */
    final void sendInteractEntry(boolean join) {
        InteractEntryMsgContent msgContent = new InteractEntryMsgContent(join);
        EventBus.getDefault().post(msgContent);
    }

    /** Lays the room out again for the current mode: call layout and message area. */
    final void refreshLayout() {
        updateVcallLayout();
        applyMsgLayoutHeight();
    }

    /** The chat layers follow whether the player is showing video. */
    final void refreshPlayerState() {
        boolean visible = isPlayerVisible();
        if (this.coverImageView != null) {
            this.coverImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    final void hidePanelsForPreview() {
        hidePanels();
        hideGiftPanel(true);
    }

    /** The default call cover: the app's default avatar. */
    static Bitmap getDefaultCoverBitmap(android.app.Application application) {
        return BitmapFactory.decodeResource(application.getResources(), R.drawable.default_icon);
    }

    final void updateEatGameEntry() {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    /** Level-up handling runs once its dialog manager exists. */
    final boolean isLevelUpEnabled() {
        return this.levelUpManager != null;
    }

    /** Normal mode shows the chat and the bottom bar; trivia mode hides them. */
    final void setNormalMode(boolean normal) {
        setMessageVisible(normal);
        setBottomBarVisible(normal);
    }

    final void showSideMenu(boolean show) {
        if (this.sideLayout != null) {
            this.sideLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    final void onContributionDialogShown() {
        hidePanels();
        LiveCommonReport.reportSingleClick(23, 1, this.roomId, 0);
    }

    /** The room content moves down so that its top is at the given margin. */
    final void moveToRootTop(int topMargin) {
        if (this.rootViewTop == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.rootViewTop.getLayoutParams();
        params.topMargin = topMargin;
        this.rootViewTop.setLayoutParams(params);
    }

    /** The viewer's win total shows as a toast. */
    final void showWinTotal(int total) {
        if (isActivityAlive()) {
            CustomToast.showText(this.appContext, getString(R.string.pk_win_total, total), 3000);
        }
    }

    final void setPkLayout(boolean pk) {
        setVcallVisible(!pk);
        if (this.bannerView != null) {
            this.bannerView.setVisibility(pk ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows or hides the bottom bar, after delay ms when delay is positive. */
    final void showBottomBar(final boolean show, long delay) {
        if (delay > 0) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ChatFraWatchLive.this.setBottomBarVisible(show);
                }
            }, delay);
        } else {
            setBottomBarVisible(show);
        }
    }

    final boolean isPanelShown() {
        return isGiftPanelShowing() || isInputPanelShowing() || isPopupShowing();
    }

    /** The chat, praise and bottom views take their normal places again. */
    final void restoreLayout() {
        setBottomBarVisible(true);
        updateLayoutVisibility(true);
        refreshLayout();
    }

    /** The bottom entry bar is rebuilt for this host and room. */
    final void initBottomPanel(String hostId, String room, android.support.v4.app.FragmentManager fragmentManager) {
        if (this.bottomEntryLayout == null || fragmentManager == null || TextUtils.isEmpty(room)) {
            return;
        }
        refreshBottomState();
    }

    /** A long toast above the bottom bar for the call tip. */
    final Toast makeCallTipToast(String text) {
        Toast toast = Toast.makeText(this.appContext, text, Toast.LENGTH_LONG);
        toast.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, DimenUtils.dpToPx(120.0F));
        return toast;
    }

    /** Tapping the call tip opens the vcall panel. */
    static void onCallTipClicked(ChatFraWatchLive live) {
        if (live.vcallToast != null) {
            live.vcallToast.cancel();
        }
        requestVcall(live);
    }

    /** The name tag of a guest on a beam. */
    final void showUserInfo(String uid, String nick) {
        if (this.audienceNickView != null) {
            this.audienceNickView.setText(nick);
        }
        if (this.audienceLayout != null) {
            this.audienceLayout.setTag(uid);
            this.audienceLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Plays a guest's stream in the player once it is ready. */
    final void playAudienceStream(String uid) {
        if (isPlayerReady() && getAudienceVcallPlayer() != null) {
            getAudienceVcallPlayer().showUser(uid, this.firstBeamInfo != null && uid.equals(this.firstBeamInfo.uid) ? 0 : 1);
        }
    }

    /** The PK layout of the player and its beams. */
    final void initPkBeam() {
        if (isPlayerReady() && getAudienceVcallPlayer() != null) {
            getAudienceVcallPlayer().setMode(6);
        }
        setPkLayout(true);
    }

    final void resetPlayer() {
        if (isPlayerReady() && getAudienceVcallPlayer() != null) {
            getAudienceVcallPlayer().setMode(0);
        }
        if (this.playerActivity != null && this.playerActivity.currentFragment != null) {
            this.playerActivity.currentFragment.restoreLivePlayer(true);
        }
    }

    /** The gift view sits on the left side, or on the right during a multi call. */
    final void setGiftViewLeft(boolean left) {
        if (this.giftFrame == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.giftFrame.getLayoutParams();
        params.gravity = (left ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT) | android.view.Gravity.BOTTOM;
        this.giftFrame.setLayoutParams(params);
    }

    /** The entries are refreshed before the bottom entry layout opens. */
    final void prepareBottomEntry() {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    /** Screenshots are not shared while the player's room scrolling is locked. */
    final boolean isPlayerScrollLocked() {
        if (this.playerActivity != null && this.playerActivity.playerFragment != null) {
            return this.playerActivity.playerFragment.isScrollLocked();
        }
        return false;
    }

    /** The invite nudge is still due while this user has not seen the invite dialog. */
    final boolean hasPendingInvite() {
        return !ServiceConfigManager.getInstance(getContext()).isInviteDialogShown(AccountManager.getInstance().getUserId());
    }

    final boolean isTurnplateReady() {
        return this.turnPlateData != null && this.turnPlateData.plates != null && !this.turnPlateData.plates.isEmpty();
    }

    final void refreshBanner() {
        if (this.bannerView != null) {
            this.bannerView.setVisibility(isPkPlaying() || isLandscape() ? View.GONE : View.VISIBLE);
        }
    }

    final void refreshTopBar() {
        setTopBarVisible(!isLandscape() || this.vcallActive);
    }

    final void refreshMsgList() {
        if (this.messageList != null && this.messageList.getAdapter() != null) {
            this.messageList.getAdapter().notifyDataSetChanged();
        }
    }

    final void refreshSideViews() {
        if (this.sideLayout != null) {
            this.sideLayout.setVisibility(this.sideTop != null || this.sideBottom != null ? View.VISIBLE : View.GONE);
        }
    }

    /** The trivia guide layer shows only in a trivia room. */
    final void refreshGuideLayer() {
        if (this.guideView != null) {
            this.guideView.setVisibility(isTriviaLive() ? View.VISIBLE : View.GONE);
        }
    }

    final void refreshRankView() {
        if (this.rankCountView != null && this.videoInfo != null) {
            this.rankCountView.setText(String.valueOf(this.videoInfo.rankPosition));
        }
    }

    final void refreshPraiseState() {
        if (this.praiseView != null) {
            this.praiseView.setActive(!isRestrictedLive());
        }
    }

    /** In portrait the player takes the portrait layout before the room views show (a room with a player box). */
    final void prepareRoomViews() {
        if (!isLandscape() && playerLayout != null) {
            applyPortraitPlayerLayout();
        }
    }

    final void stopRecordingIfNeeded() {
        if (isRecording()) {
            stopRecord(false);
        }
    }

    /** The combo gift kept by the first-recharge entry is dropped. */
    final void resetGiftCombo() {
        if (this.firstRechargeManager != null) {
            this.firstRechargeManager.giftCombo = null;
            this.firstRechargeManager.refreshEntryIcon();
        }
    }

    final void initPraiseView() {
        if (this.praiseView != null) {
            this.praiseView.setVisibility(isRestrictedLive() ? View.GONE : View.VISIBLE);
        }
    }

    /** The share guide toast shows at most once every two days, when the guide is on. */
    final void initShareGuide() {
        if (isShareGuideEnabled() && shouldShowShareToast(this)) {
            this.serviceConfig.putLong("share_toast_show_time", System.currentTimeMillis());
            CustomToast.showTextRes(this.appContext, R.string.share_guide_tip, 3000);
        }
    }

    /** A union link shows the call full size; a single link uses the small view. */
    final void applyLinkLayout(boolean union) {
        updateVcallLayout(!union);
        setVcallShowing(true);
    }

    final void setVcallBtnVisible(boolean visible) {
        if (this.vcallButtonContainer != null) {
            this.vcallButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setBannerVisible(boolean visible) {
        if (this.bannerView != null) {
            this.bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setTopicVisible(boolean visible) {
        this.topicVisible = visible;
        if (this.topicView != null) {
            this.topicView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setRankVisible(boolean visible) {
        if (this.rankCountView != null) {
            this.rankCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void updateMenuState() {
        if (this.bottomMenu != null) {
            this.bottomMenu.refresh();
        }
    }

    final boolean isGiftHidden() {
        return this.giftFragment != null && this.giftFragment.isHidden;
    }

    /** The gift panel does not open once the live has ended or while it is hidden. */
    final boolean isGiftPanelBlocked() {
        return isLiveEnded() || isGiftHidden();
    }

    final void setInviteVcallVisible(boolean visible) {
        this.isInviteVisible = visible;
        if (this.inviteEntryView != null) {
            this.inviteEntryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final boolean isInviteVcallEnabled() {
        return this.vcallEnabled && this.vcallInviteManager != null;
    }

    /** The gift panel frame takes the given size in pixels. */
    final void setGiftPanelSize(int width, int height) {
        if (this.giftFrame == null) {
            return;
        }
        ViewGroup.LayoutParams params = this.giftFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        this.giftFrame.setLayoutParams(params);
    }

    /** A gift chosen in the gift guide opens the gift panel on that gift's tab. */
    final void handleGiftSelected(int tab, String giftId, Object extra) {
        this.guideGiftId = TextUtils.isEmpty(giftId) ? 0 : Integer.parseInt(giftId);
        openGiftPanel(tab);
    }

    final void showBonusPanel(int type) {
        this.bonusEnabled = true;
        if (this.taskBonusManager != null) {
            this.taskBonusManager.setActive(true);
        }
    }

    /** The vcall button follows the room again once a recording has ended. */
    final void setVcallSwitch(boolean enabled) {
        if (this.vcallButton != null) {
            this.vcallButton.setEnabled(enabled);
        }
    }

    final void onViewAttached(View view) {
        this.attached = true;
        // The keyboard manager learns of the keyboard from the root view's layout changes.
        if (this.keyboardManager != null && view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardManager.layoutListener);
        }
    }

    final void onViewDetached(View view) {
        this.attached = false;
        if (this.keyboardManager != null && view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardManager.layoutListener);
        }
    }

    final void onCheckInDismissed() {
        this.checkInManager = null;
    }

    /** A page opened from the turnplate: the gift panel for a gift, the fans group otherwise. */
    final void onTurnplateClosed(String fansName, String gift) {
        if (!TextUtils.isEmpty(gift)) {
            showGiftPanel();
        } else if (!TextUtils.isEmpty(fansName)) {
            showFollowDialog(this.hostVisible, null);
        }
    }

    /** Actions that need an account start the login with the action's code as its source. */
    final void handleActionCode(int code) {
        ApplicationDelegate.getCommonInfo().startLogin(ApplicationDelegate.getApplication(), 2, code);
    }

    final void setTopWidgetsVisible(boolean visible) {
        if (this.topLayout != null) {
            this.topLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    final void setLinkControlsVisible(boolean visible) {
        if (this.vcallContainer != null && isInVcall()) {
            this.vcallContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    NewTaskLiveRefreshMessage.NewTaskRefreshInfo taskBonusInfo;
    MsgInputFragment.DanmakuSwitchListener msgInputCallback;
    ChatGiftFragmentV2.SendFreeDanmakuInterface giftPanelCallback;
    boolean cashOutOpened;
    OfficialChannelPresenter programmeHelper;
    boolean isReconnect;
    View firstRechargeBanner;
    TreasureboxManager treasureBoxHelper;
    Chronometer vcallTimer;

    final void onNewTaskInfo(NewTaskLiveRefreshMessage.NewTaskRefreshInfo info) {
        this.taskBonusInfo = info;
    }

    /** The task list opens over the room. */
    final void openTaskBonus() {
        if (this.taskContainer != null) {
            this.taskContainer.setVisibility(View.VISIBLE);
        }
    }

    final boolean isInterrupted() {
        return this.destroyed || isDetached() || isRemoving();
    }

    /** Trivia rooms show their own bottom bar in place of the normal one. */
    final void updateTriviaBottomBar() {
        setBottomBarVisible(!isTriviaLive());
    }

    final boolean isShareDisabled() {
        return this.videoInfo == null || isPrivateRoom() || isAudioLive();
    }

    final void initShareEntry() {
        if (this.shareLayout != null) {
            this.shareLayout.setVisibility(isShareDisabled() ? View.GONE : View.VISIBLE);
        }
    }

    /** The chat entry is usable unless talking is forbidden for this viewer. */
    final void updateChatEntry() {
        boolean enabled = !this.isTalkForbidden && !this.isAdminForbidden;
        if (this.chatLayout != null) {
            this.chatLayout.setEnabled(enabled);
        }
        if (this.smallChatLayout != null) {
            this.smallChatLayout.setEnabled(enabled);
        }
    }

    final void updateFirstRechargeEntry() {
        if (this.firstRechargeManager != null) {
            this.firstRechargeManager.refreshEntryIcon();
        }
    }

    /** The room's leaderboard feeds the contribution strip, the box countdown and the box helper. */
    final void loadTopTreasureBox(String hostUid, String liveId) {
        LeaderBoardUtil.sendRankRequest(liveId, hostUid, new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, final Object data) {
                ChatFraWatchLive.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (result != 1 || !(data instanceof LeaderBoardInfo)) {
                            return;
                        }
                        LeaderBoardInfo info = (LeaderBoardInfo) data;
                        if (ChatFraWatchLive.this.treasureBoxEntry != null) {
                            ChatFraWatchLive.this.treasureBoxEntry.setData(info, false);
                        }
                        if (ChatFraWatchLive.this.popTaskBoxView != null) {
                            ChatFraWatchLive.this.popTaskBoxView.setData(info);
                        }
                        if (ChatFraWatchLive.this.treasureBoxHelper != null) {
                            ChatFraWatchLive.this.treasureBoxHelper.leaderBoardInfo = info;
                        }
                    }
                });
            }
        }, TAG);
    }

    final void showGiftEntry(boolean show) {
        if (this.giftLayout != null) {
            this.giftLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    final void showShareEntry(boolean show) {
        if (this.shareLayout != null) {
            this.shareLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The follow guide is for new users who do not follow the host yet. */
    final boolean shouldShowFollowGuide() {
        return isGuideEnabled() && !Boolean.TRUE.equals(this.isFollowing) && !isHostMode();
    }

    final void reportGuideShow() {
        new BaseTracerImpl("kewl_follow_guide").putString("liveid2", getVideoId()).put("kid", 1).report();
    }

    final String getFollowGuideTitle() {
        return TextUtils.isEmpty(this.hostName) ? "" : this.hostName;
    }

    final String getFollowGuideContent() {
        return getString(R.string.follow_guide_content);
    }

    /** With a first guest on a beam the call takes the multi layout and the gift view moves right. */
    final void updateGuestLayout(boolean hasGuest) {
        setVcallLayoutState(hasGuest, !hasGuest);
    }

    final void createPreviewSurface() {
        if (this.previewSurface == null && this.vcallContainer instanceof ViewGroup) {
            this.previewSurface = new SurfaceView(getContext());
            ((ViewGroup) this.vcallContainer).addView(this.previewSurface, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Recording needs MediaProjection (API 21) and is off in audio and paid rooms. */
    final boolean isRecordingDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isAudioLive() || isPrivateRoom();
    }

    final void updateFansGroupEntry() {
        if (this.entryManager != null) {
            this.entryManager.refreshVisibility();
        }
    }

    /** The eat game entry starts idle; its start message turns it on. */
    final void initEatGame() {
        this.eatGameActive = false;
        updateEatGameEntry();
    }

    /** The input goes back to its idle state. */
    final void resetInput() {
        if (this.inputFragment != null) {
            this.inputFragment.setInputState(0);
        }
    }

    final void collapseBottomEntries() {
        if (this.bottomEntryLayout != null) {
            this.bottomEntryLayout.dismissPopup();
        }
    }

    /** The beam a guest tag stands for: 0 is the first beam, 1 the second. */
    final void selectTab(int index) {
        BeamInfo beam = index == 0 ? this.firstBeamInfo : this.rightDataHolder;
        if (beam != null) {
            showUserCard(beam.uid);
        }
    }

    /** The right button group (praise and its tips) is not used in audio rooms. */
    final void initRightButtonGroup(View group) {
        if (group != null) {
            group.setVisibility(isAudioLive() ? View.GONE : View.VISIBLE);
        }
    }

    final void initEntryButtons() {
        if (this.recordButton != null) {
            this.recordButton.setVisibility(isRecordingDisabled() ? View.GONE : View.VISIBLE);
        }
        initShareEntry();
    }

    /** The bulletin stays hidden until a bulletin message arrives. */
    final void initBulletinViews(View root, ChatFraWatchLive live) {
        if (live.bulletinLayout != null) {
            live.bulletinLayout.setVisibility(View.GONE);
        }
        if (live.marqueeLayout != null) {
            live.marqueeLayout.setVisibility(View.GONE);
        }
    }

    final void initAnchorInfo(View root, boolean isAnchor) {
        if (this.hostInfoLayout == null) {
            this.hostInfoLayout = root.findViewById(R.id.layout_host_info);
        }
        updateAnchorViews();
    }

    final void initVcallViews() {
        setVcallBtnVisible(this.vcallEnabled && this.videoInfo != null && this.videoInfo.isLive() && !isAudioLive());
    }

    /** The red packet (chest) layer is not shown in restricted rooms. */
    final void initRedPacketViews() {
        if (this.chestLayout != null) {
            this.chestLayout.setVisibility(isRestrictedLive() ? View.GONE : View.VISIBLE);
        }
    }

    final void initFollowGuide() {
        if (this.followTipView != null) {
            this.followTipView.setVisibility(View.GONE);
        }
    }

    /** The bottom menu is built over the entry layout once all bottom views are bound. */
    final void onBottomViewsReady() {
        if (this.bottomMenu == null && this.bottomEntryLayout != null) {
            this.bottomMenu = new BottomMenu(this.bottomEntryLayout, (EntryManager) this.entryManager);
        }
        refreshBottomState();
    }

    /** The contribution list of the host: type 1 from the coin counter, 2 from the star counter. */
    final void showRankList(int type) {
        LiveCommonReport.reportSingleClick(22, type, this.roomId, 0);
        showUserCard(getHostUid());
    }

    /** The promotion image carries the page it opens as its tag. */
    final void showPromotion(View view) {
        Object url = view.getTag();
        if (url instanceof String) {
            openWebUrl((String) url);
        }
    }

    final void initShopEntry(View root, boolean isAnchor, ChatFraWatchLive live) {
        if (live.shopEntryView == null) {
            live.shopEntryView = root.findViewById(R.id.layout_shop_entry);
            if (live.shopEntryView != null) {
                live.shopEntryView.setOnClickListener(live);
            }
        }
    }

    final void showShopEntry(String desc, String icon, boolean show) {
        if (this.shopEntryView == null) {
            return;
        }
        TextView descView = (TextView) this.shopEntryView.findViewById(R.id.tv_shop_desc);
        if (descView != null) {
            descView.setText(desc);
        }
        LowMemImageView iconView = (LowMemImageView) this.shopEntryView.findViewById(R.id.img_shop_icon);
        if (iconView != null && !TextUtils.isEmpty(icon)) {
            iconView.displayImage(icon, R.drawable.default_icon);
        }
        this.shopEntryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Closes the close-guide layout when it is tapped. */
    static final class CloseGuideClickListener implements View.OnClickListener {
        final ChatFraWatchLive live;

        CloseGuideClickListener(ChatFraWatchLive live) {
            this.live = live;
        }

        @Override
        public final void onClick(View view) {
            this.live.closeGuideLayout.setVisibility(View.GONE);
        }
    }

    /** The quick tip for viewers past the new-user guide: a follow reminder while still alive. */
    static final class DefaultQuickTipRunnable implements Runnable {
        final ChatFraWatchLive live;

        DefaultQuickTipRunnable(ChatFraWatchLive live) {
            this.live = live;
        }

        @Override
        public final void run() {
            if (this.live.isFragmentAlive() && !this.live.destroyed) {
                this.live.showFollowTip();
            }
        }
    }



    /** The new-user guides (speak and gift prompts, follow guide) are for new users only. */
    static boolean isGuideEnabled() {
        return ApplicationDelegate.getInstance().isNewUser();
    }

    static void scheduleDefaultTips(ChatFraWatchLive live) {
        // With the guide disabled, the quick tip comes at 10 s (when its switch is on) and the
        // default tip at 60 s. With the guide enabled, the first and second guides run at 5 s and
        // 30 s instead.
        if (!isGuideEnabled()) {
            if (CloudConfigDefine.isQuickTipEnabled()) {
                live.uiHandler.postDelayed(new DefaultQuickTipRunnable(live), 10000L);
            }
            live.uiHandler.postDelayed(new ChatFraWatchLiveAskFollowerRunnable(live), 60000L);
        }
    }

    static void scheduleFirstGuide(ChatFraWatchLive live) {
        if (isGuideEnabled()) {
            live.uiHandler.postDelayed(new ChatFraWatchLiveGuideSpeakRunnable(live), 5000L);
        }
    }

    static void scheduleSecondGuide(ChatFraWatchLive live) {
        if (isGuideEnabled()) {
            live.uiHandler.postDelayed(new ChatFraWatchLiveGuideSendGiftRunnable(live), 30000L);
        }
    }

    static void scheduleGuideTip(ChatFraWatchLive live) {
        // Skipped when a tip has already shown in this session, or the guide was recorded as shown
        // for this video.
        if (isGuideEnabled() && !live.tipShown && !ServiceConfigManager.getInstance(live.appContext).isUserClickLiveFollowBtn(live.getVideoId())) {
            // The position is taken now, not when the runnable fires 60 s later. With no guide
            // view it stays {0, 0}.
            int[] location = new int[2];
            if (live.giftGuideView != null) {
                live.giftGuideView.getLocationInWindow(location);
            }
            live.uiHandler.postDelayed(new ChatFraWatchLiveFollowGuideRunnable(live, location), 60000L);
        }
    }

    static void postText(ChatFraWatchLive live, String text) {
        live.uiHandler.post(new ChatFraWatchLivePlainTextSendRunnable(live, text));
    }

    static void hideGuideTipAnimated(ChatFraWatchLive live) {
        if (live.giftGuideView != null) {
            // The view grows to 1.5x and then shrinks to nothing over 300 ms on both axes.
            // ChatFraWatchLiveFansGroupEntryAnimListener reacts when the set ends.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(live.giftGuideView, View.SCALE_X, new float[]{1.0F, 1.5F, 0.0F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(live.giftGuideView, View.SCALE_Y, new float[]{1.0F, 1.5F, 0.0F});
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300L);
            set.playTogether(scaleX, scaleY);
            set.addListener(new ChatFraWatchLiveFansGroupEntryAnimListener(live));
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
        live.captureShareDialog = new CaptureShareDialog(live.getActivity(), live.dialogLock);
        live.captureShareDialog.shareCallback = live;
    }

    static void showSittingResultDialog(ChatFraWatchLive live, SittingRewardMsgContent content) {
        // Needs a live activity and a non-null reward. Otherwise nothing is shown.
        if (live.isActivityAlive() && content != null) {
            SittingResultDialog dialog = SittingResultDialog.bindDialogManager(live.appContext);
            dialog.rewardContent = content;
            dialog.setOnDismissListener(new ChatFraWatchLiveEmptyDismissListener(live));
            dialog.show();
        }
    }

    /**
     * Every early exit below reports a failed accept through sendInteractMessage(false, ...) and
     * then resets the state to IDLE, so the UI and the state machine stay in step. Nothing happens
     * at all when videoInfo is null.
     */
    static void doAcceptVCall(ChatFraWatchLive live, int index, String roomId, int roomType, String hostId,
                              String hostNick, String hostHeadUrl) {
        if (live.videoInfo != null) {
            KewlLiveLogger.log(TAG,
                    " doAcceptVCall: [ index:  " + index + " roomId: " + roomId + " roomType: " + roomType + " hostId: " + hostId
                    + " hostNick: " + hostNick + " hostHeadUrl: " + hostHeadUrl + "Vtpe: " + live.videoInfo.vType + " ]");
            KewlLiveLogger.log(TAG, " doAcceptVCall: [ mVCallAudienceHangup:  " + live.audienceHangup + "]");
            if (live.audienceHangup) {
                live.sendInteractMessage(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVcallState(VCallState.IDLE);
                return;
            }
            KewlLiveLogger.log(TAG, " doAcceptVCall: [ isRunOnSimulator:  " + CommonsSDK.isEmulator() + "]");
            if (CommonsSDK.isEmulator()) {
                CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.cannot_uplive_on_simulator, 3000);
                live.sendInteractMessage(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVcallState(VCallState.IDLE);
                return;
            }
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onAllAnchorsInteracted();
            ApplicationDelegate.getContext().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onSingleAnchorInteracted();
            if (live.vcallDelegate == null) {
                live.sendInteractMessage(false, roomId, hostId, hostNick, hostHeadUrl);
                live.setVcallState(VCallState.IDLE);
                return;
            }
            if (live.isSevenVcall()) {
                if (!live.isUnionVcall()) {
                    live.vcallContainer.setVisibility(View.VISIBLE);
                }
                live.setVcallShowing(true);
                if (live.firstBeamInfo != null) {
                    live.updateGuestLayout(true);
                } else {
                    live.updateGuestLayout(false);
                }
            }
            live.vcallDelegate.onReady();
            // Rooms with roomIdType 1 need a room id that parses as an int. For example, "12a", ""
            // or "3000000000" (beyond int range) all reject the accept.
            if (live.videoInfo.roomIdType == 1) {
                try {
                    Integer.parseInt(roomId);
                } catch (NumberFormatException e) {
                    KewlLiveLogger.log("\u5f02\u5e38\uff1a\"" + roomId + "\"\u4e0d\u662f\u6570\u5b57/\u6574\u6570...");
                    live.sendInteractMessage(false, roomId, hostId, hostNick, hostHeadUrl);
                    live.setVcallState(VCallState.IDLE);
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
            // A call accepted after an earlier one of this room started counts as a reconnect.
            live.isReconnect = live.vcallStarted;
            ChatFraWatchLiveVcallCallback acceptCallback = new ChatFraWatchLiveVcallCallback(live, roomId, hostId, hostNick, hostHeadUrl);
            // A fresh stat object is made for each accept, before the call starts, because its
            // accumulateListener is added to the call's beam client.
            playerFragment.heartBeatStat = new UpLiveHeartBeatStat();
            // When the fragment is already playing over beam, that player starts the call at once.
            // Otherwise the normal playback is stopped first and the call is started after it.
            if (playerFragment.beamEnabled && playerFragment.beamPlayer != null) {
                playerFragment.beamPlayer.handler.recorder.addQosListener(10, playerFragment.heartBeatStat.accumulateListener);
                playerFragment.beamPlayer.start(acceptCallback);
                playerFragment.heartBeatStat.start(new BeamHeartBeatCallback(playerFragment));
            } else {
                playerFragment.stopPlayback(playerFragment.videoView);
                if (playerFragment.beamPlayer != null) {
                    playerFragment.beamPlayer.handler.recorder.addQosListener(10, playerFragment.heartBeatStat.accumulateListener);
                    playerFragment.beamPlayer.start(acceptCallback);
                    playerFragment.heartBeatStat.start(new PlayerHeartBeatCallback(playerFragment));
                }
            }
            if (live.getAudienceVcallPlayer() == null) {
                KewlLiveLogger.log("doAcceptVCall:  vcallPlayer is [NULL]");
                live.vcallDelegate.onError(-1000, null);
                live.stopMyVcall(VCall.StopReason.USER_QUIT);
                live.setVcallRunning(false);
            }
            if (live.isAudioLive()) {
                IVCallDelegate delegate = live.vcallDelegate;
                if (delegate != null) {
                    delegate.getContainer().setVisibility(View.GONE);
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
                    for (int i = 0; i < live.sevenVcallControl.getSeatDataList().size(); i++) {
                        if (((SevenVcallData) live.sevenVcallControl.getSeatDataList().get(i)).vcalling && ((SevenVcallData) live.sevenVcallControl.getSeatDataList().get(i)).vCallUser != null) {
                            new StringBuilder("getSevenVcallDataList: ")
                                    .append(((SevenVcallData) live.sevenVcallControl.getSeatDataList().get(i)).index);
                            live.getAudienceVcallPlayer()
                                    .bindUser(((SevenVcallData) live.sevenVcallControl.getSeatDataList().get(i)).vCallUser.uid,
                                    ((SevenVcallData) live.sevenVcallControl.getSeatDataList().get(i)).index);
                        }
                    }
                    live.getAudienceVcallPlayer().bindUser(hostId, SevenVcallAudienceControl.getSelfSeatIndex());
                    live.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), index);
                }
            }
            if (live.isUnionVcall() && live.getAudienceVcallPlayer() != null) {
                VcallUnionAudienceControl unionControl = live.unionAudienceControl;
                if (unionControl != null) {
                    ArrayList<VCallUser> users = unionControl.guestUsers;
                    // In a union call, list position i is bound to slot i + 1, so the first user
                    // takes slot 1.
                    for (int i = 0; i < users.size(); i++) {
                        if (users != null) {
                            live.getAudienceVcallPlayer().bindUser(users.get(i).uid, i + 1);
                        }
                    }
                }
                // The local account takes slot 2 when isFollowing is true, otherwise slot 1.
                // isFollowing must never be null here.
                live.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), live.isFollowing.booleanValue() ? 2 : 1);
            }
            // In vcall type 1, an existing first guest keeps slot 1 and the local account takes
            // slot 2. With no guest, the local account takes slot 1.
            if (live.videoInfo.vType == 1) {
                if (live.firstBeamInfo != null) {
                    if (live.getAudienceVcallPlayer() != null) {
                        live.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 2);
                        live.getAudienceVcallPlayer().bindUser(live.firstBeamInfo.uid, 1);
                    }
                } else if (live.getAudienceVcallPlayer() != null) {
                    live.getAudienceVcallPlayer().bindUser(AccountManager.getInstance().getUserId(), 1);
                }
            }
            if (live.getAudienceVcallPlayer() != null) {
                // The heartbeat runs 10 s after accept, and only when a call player exists.
                TimerHandler.getIns().schedule(live.heartBeatRunnable, 10000L);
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
                live.getAudienceVcallPlayer().setPreview(true, live.previewSurface);
            } else {
                live.getAudienceVcallPlayer().setPreview(false, null);
            }
            if (live.isAudioVcall()) {
                if (live.getAudienceVcallPlayer() != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                            R.drawable.nine_vcall_audio);
                    live.getAudienceVcallPlayer().setAudioBitmap(bitmap);
                    AudienceVcallPlayer player = live.getAudienceVcallPlayer();
                    Message message = new Message();
                    message.what = 15;
                    message.obj = Boolean.TRUE;
                    message.arg1 = 0;
                    player.handler.sendMessage(message);
                    // An account with no avatar URL gets a null self avatar. Otherwise the avatar
                    // is loaded at 100 x 100 and applied in the callback.
                    if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().face)) {
                        live.setPlayerCover((Bitmap) null);
                    } else {
                        com.cmcm.live.utils.ImageUtils.loadImageSized(AccountManager.getInstance().getCurrentAccount().face, 100, 100, new ChatFraWatchLiveCoverLoadCallback(live));
                    }
                }
            } else if (live.isAudioLive()) {
                Bitmap bitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                        R.drawable.nine_vcall_audio);
                live.getAudienceVcallPlayer().setAudioBitmap(bitmap);
            }
            // Set only after the whole setup above has run.
            live.vcallStarted = true;
            if (live.isSevenVcall() && !live.isAudioLive() && live.getAudienceVcallPlayer() != null) {
                live.getAudienceVcallPlayer().setRemoteAudioCallBack(100, new ChatFraWatchLiveRemoteVolumeCallback(live));
            }
            live.showOrHideAnchorLeaveLoading(false, 0L);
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
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("show_vcall_invite", false);
        }
    }

    static void updateSevenVcallUser(ChatFraWatchLive live, String uid, int index) {
        // Forwards the user only in a seven-call room that has its control.
        if (live.videoInfo != null && live.videoInfo.isVTypeEight()) {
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
        if (!TextUtils.isEmpty(live.regularGiftIconUrl) && !TextUtils.isEmpty(live.reverseGiftIconUrl)) {
            LowMemImageView imageView = live.giftIcon;
            if (imageView != null) {
                String url = live.showingFrontAvatar ? live.regularGiftIconUrl : live.reverseGiftIconUrl;
                // The cast binds before %, so the rotation is truncated and then reduced: 539.7
                // gives 539 % 360 = 179. A negative rotation stays negative, as in -190.
                int startRotation = (int) imageView.getRotationY() % 360;
                ValueAnimator animator = ValueAnimator.ofInt(0, 100);
                animator.setDuration(1200L);
                // Turning about the horizontal centre makes the flip spin in place.
                imageView.setPivotX(imageView.getWidth() / 2);
                animator.addUpdateListener(new ChatFraWatchLiveFlipUpdateListener(live, imageView, url, startRotation));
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
            live.inviteDialogManager = new InviteDialogManager(live.dialogLock, live.getContext(), new ChatFraWatchLiveInviteButtonListener(live));
            live.inviteDialogManager.showDialog();
        }
    }

    static void setBottomMargins(ChatFraWatchLive live, int chatBottomMargin, int giftBottomMargin) {
        if (live.chatMsgLayout != null) {
            // The cast needs the layout to sit in a RelativeLayout. setLayoutParams is called
            // again so the new margin takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live.chatMsgLayout.getLayoutParams();
            layoutParams.bottomMargin = chatBottomMargin;
            live.chatMsgLayout.setLayoutParams(layoutParams);
        }
        if (live.giftFrame != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) live.giftFrame.getLayoutParams();
            layoutParams.bottomMargin = giftBottomMargin;
            live.giftFrame.setLayoutParams(layoutParams);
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
        if (live.getAudienceVcallPlayer() != null && live.getAudienceVcallPlayer().handler.recorder != null && live.getAudienceVcallPlayer().handler.recorder.isRecording()) {
            int level = UserUtils.getBeautyLevel(enable);
            live.getAudienceVcallPlayer().handler.recorder.onBlurClick(level, 98);
            ConfigManager.getInstance();
            // Turning beauty off saves filter type 0. Turning it on saves the remote default.
            ConfigManager.putInt("cfg_filter_type", enable ? RemoteConfig.getDefaultFilterType() : 0);
            CustomToast.showTextRes(live.appContext, enable ? R.string.live_preview_beauty_on : R.string.live_preview_beauty_off, 1000);
        }
    }

    @Override
    public final boolean isAudienceMode() {
        return true;
    }

    @Override
    public final void onPKGameMatchResult(PKGameMatchResultContent resultInfo) {

    }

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

    /** The host's guards were counted: the guard star shows while the host has any. */
    @Override
    public final void onGuardCountChanged(int level1Count, int level2Count) {
        View guardStar = this.rootView == null ? null : this.rootView.findViewById(R.id.view_guard_star);
        if (guardStar != null) {
            guardStar.setVisibility(level1Count + level2Count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A barrage crosses the room in its barrage lanes. */
    @Override
    public final void onDanmaku(com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent content) {
        if (danmakuManager != null) {
            danmakuManager.enqueue(content);
        }
    }

    /** A tap on a danmaku opens its sender's card. */
    @Override
    public final void onDanmakuClick(com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent content) {
        if (content != null) {
            showUserCard(content.getUserId());
        }
    }
}
