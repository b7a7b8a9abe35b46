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
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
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
                   RecordDialog.DialogRecordCallback {

    // ==================== Inner classes ====================

    static final class BeamInfo {
        public String title;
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

        /**
         * The byte argument is ignored. This only forwards to the private constructor, so every
         * field stays zero or null.
         */
        BeamInfo(byte arg) {
            this();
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
    protected boolean isPaused;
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
    protected boolean liveEnded;
    protected long startTime;
    private long enterTime;
    private FrameLayout giftFrame;
    private View helpEntryView;
    private TextView anchorNameView;
    private TextView liveTimeView;
    private View chatEntryView;
    private View rechargeEntryView;
    private View shareEntryView;
    private TextView countView;
    private TextView rankCountView;
    private View reportEntryView;
    private ImageView cameraSwitchButton;
    private ImageView cameraDownButton;
    private View liveInfoView;
    private boolean topicVisible;
    RelativeLayout cameraLayout;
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
    protected View rootView;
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
    /**
     * This field is final with no initializer, so every constructor of this class must assign it
     * exactly once.
     */
    private final int loadingDelayMs;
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
    /**
     * This has no initializer, so it stays null until assigned, and calling get() before then
     * throws NullPointerException.
     */
    private AtomicBoolean isDestroyed;
    private boolean initCalled;
    private Handler mainHandler;
}
