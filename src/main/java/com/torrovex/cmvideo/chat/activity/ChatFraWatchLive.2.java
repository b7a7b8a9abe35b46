package com.torrovex.cmvideo.chat.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.HeartBeatMessageWithQosData;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.turnplate.PlateDataManager;
import com.cmcm.game.turnplate.TurnplateReport;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog$1;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog$2;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog$3;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog$5;
import com.cmcm.game.turnplate.view.TurnplateFreeDialog$6;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.CalvaTraLiveInterface;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.LevelUpDialog1;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift.bag.first.recharge.FirstRechargeSuccessDialog;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.money.BasePayMgr;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener, PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback, VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    private static String TAG = "ChatFraWatchLive";
    protected boolean isFullScreen;
    protected TextView titleView;
    ViewGroup vcallContainer;
    VcallUnionAudienceControl unionAudienceControl;
    private boolean bonusEnabled;
    private TurnPlateData turnPlateData;
    FirstRechargeManager firstRechargeManager;
    private ImageView cameraMaskImage;
    private ViewGroup cameraLayout;
    private short buyGoldType;
    private Toast guideToast;
    private IndexCallback callback;
    boolean vcallEnabled;
    private PKAudienceControl pkAudienceControl;
    protected CMVideoPlayerActivity playerActivity;
    protected ViewGroup contentLayout;
    protected ChatGiftFragmentV2 giftFragment;
    protected boolean hasInitialized = false;
    /**
     * Cleared by handler messages 17 and 19. It is atomic so it can be tested and set as one step.
     */
    private AtomicBoolean giftGuideShowing = new AtomicBoolean(false);
    protected ViewGroup bottomContainer = null;
    private boolean giftEnabled = false;
    private final int refreshDelay;
    protected Handler mainHandler;
    BasePayMgr.UICallback payUiCallback;
    private IGiftFragmentOperation giftOperation;
    private View.OnClickListener giftClickListener;
    Runnable firstRunnable;
    Runnable initRunnable;
    Runnable dismissRunnable;
    LinearLayout vipLayout;
    public String vipProductId;
    public String vipPrice;
    private ChatGiftFragmentV2.BuyVIPInterface buyVipListener;
    Runnable pkCheckRunnable;
    private long lastClickTime;
    LevelUpDialog1.DialogActionInterF levelUpListener;
    private int retryCount;
    protected VCallState vcallState;
    private boolean isInviteVisible;
    private Runnable applyTimeoutRunnable;
    private boolean isInviteShown;
    private Runnable inviteTimeoutRunnable;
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
    private ChatGiftFragmentV2.OnBonusClickListener bonusClickListener;
    private boolean showFirstRecharge;
    private FirstRechargeSuccessDialog.OnSendGiftClickListener sendGiftListener;
    private long lastGiftTime;
    private boolean cameraMaskExpanded;
    private View.OnClickListener maskClickListener;
    private View.OnClickListener playerClickListener;
    private AtomicBoolean isReporting;
    private boolean finishedFlag;
    private Handler uiHandler;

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
                ChatFraWatchLive.this.getAnchorLeaveView().setVisibility(this.show ? 0 : 8);
            }
        }
    }

    static final class BeamInfo {
        public String title;
        public String subtitle;
        public int width;
        public int height;
        public int width2;
        public int height2;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        int marginBottom;
        int gravity;
        int offsetX;
        int offsetY;

        private BeamInfo() {
        }
    }

    final class UserInfo2 {
        String smallico2;
        int hide;
        int hide2;
        int hide3;
        String bigico2;
        String bigico3;
        String bigico4;

        public UserInfo2(int hide3, String smallico2, int hide, int hide2, String bigico2, String bigico3, String bigico4) {
            this.smallico2 = smallico2;
            this.hide = hide;
            this.hide2 = hide2;
            this.hide3 = hide3;
            this.bigico2 = bigico2;
            this.bigico3 = bigico3;
            this.bigico4 = bigico4;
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
    }

    /**
     * The vcall states seen here: APPLIED falls back to IDLE on apply timeout, and INVITED falls
     * back to IDLE on invite timeout.
     */
    protected enum VCallState {
        IDLE,
        APPLIED,
        ACCEPTED,
        INVITED,
        ACCEPTED_INVITE
    }

    interface IndexCallback {
        void onResult(int result);
    }

    public ChatFraWatchLive() {
        // refreshDelay is final and fixed at 5000 here.
        this.refreshDelay = 5000;
        // A no-argument Handler binds to the Looper of the thread running this constructor, so the
        // fragment must be created on a thread that has one (normally main). Creating it on a
        // thread without a Looper throws.
        this.mainHandler = new Handler() {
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
                                ChatFraWatchLive.this.sendInviteVcall();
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
                                    ChatFraWatchLive.this.updateAudienceList();
                                    return;
                                case 39:
                                case 41:
                                    return;
                                case 40:
                                    ChatFraWatchLive.this.onHeartbeatTick();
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
                                        if (ChatFraWatchLive.this.turnPlateData.isFree && ChatFraWatchLive.this.isActivityAlive() && ChatFraWatchLive.this.videoInfo != null) {
                                            TurnplateFreeDialog freeDialog = new TurnplateFreeDialog(ChatFraWatchLive.this.getActivity(), ChatFraWatchLive.this.videoInfo, ChatFraWatchLive.this.hostInfo, new TurnplateFreeDialog.IDialogCallBack() {
                                                @Override
                                                public final void onConfirm() {
                                                    // plates must hold at least one element, or get(0)
                                                    // throws IndexOutOfBoundsException. A null first
                                                    // entry skips the state change but still opens the
                                                    // turnplate.
                                                    if (ChatFraWatchLive.this.turnPlateData.plates.get(0) != null) {
                                                        // The first plate is marked state 1 and republished
                                                        // before openTurnplate(1) runs, so the opened
                                                        // turnplate sees the updated state.
                                                        ChatFraWatchLive.this.turnPlateData.plates.get(0).state = 1;
                                                        PlateDataManager.getInstance().turnPlateData = ChatFraWatchLive.this.turnPlateData;
                                                    }
                                                    ChatFraWatchLive.this.openTurnplate(1);
                                                }
                                            });
                                            // Build and show the free turnplate dialog only once.
                                            if (freeDialog.memoryDialog == null) {
                                                freeDialog.memoryDialog = new MemoryDialog(freeDialog.context, R.style.cashDialogStyle);
                                                // Feature 1 is Window.FEATURE_NO_TITLE. It has to be
                                                // requested before setContentView, or the platform
                                                // rejects the request.
                                                freeDialog.memoryDialog.requestWindowFeature(1);
                                                freeDialog.memoryDialog.setContentView(R.layout.dialog_free_turnplate);
                                                Window window = freeDialog.memoryDialog.getWindow();
                                                WindowManager.LayoutParams attributes = window.getAttributes();
                                                // Gravity 17 centres the dialog. It is a fixed 288
                                                // dp wide, and height -2 (WRAP_CONTENT) lets it grow
                                                // with its layout.
                                                window.setGravity(17);
                                                attributes.width = DimenUtils.dpToPx(288.0F);
                                                attributes.height = -2;
                                                window.setAttributes(attributes);
                                                freeDialog.memoryDialog.setOnDismissListener(new TurnplateFreeDialog$5(freeDialog));
                                                // Touches outside do not close the dialog, so it is
                                                // left only through its own controls or a cancel.
                                                freeDialog.memoryDialog.setCanceledOnTouchOutside(false);
                                                freeDialog.memoryDialog.setOnCancelListener(new TurnplateFreeDialog$6(freeDialog));
                                                freeDialog.closeView = freeDialog.memoryDialog.findViewById(R.id.img_close);
                                                freeDialog.getButton = (TextView) freeDialog.memoryDialog.findViewById(R.id.txt_get);
                                                freeDialog.hostImage = (RoundImageView) freeDialog.memoryDialog.findViewById(R.id.img_host);
                                                freeDialog.closeView.setOnClickListener(new TurnplateFreeDialog$1(freeDialog));
                                                freeDialog.getButton.setOnClickListener(new TurnplateFreeDialog$2(freeDialog));
                                                freeDialog.hostImage.displayImage(freeDialog.videoInfo.hostAvatarUrl, R.drawable.default_icon);
                                                freeDialog.progressLayout = freeDialog.memoryDialog.findViewById(R.id.layout_progress);
                                                freeDialog.progressLayout.setOnClickListener(new TurnplateFreeDialog$3(freeDialog));
                                                freeDialog.memoryDialog.show();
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
                                        ChatFraWatchLive.this.plateEntranceView.hide();
                                    }
                                    ChatFraWatchLive.this.updateGiftEnabled();
                                    return;
                                case 50:
                                    ChatFraWatchLive.this.refreshGiftEntrance();
                                    return;
                                case 52:
                                    // obj must be a non-null Integer. A null throws
                                    // NullPointerException and any other type throws
                                    // ClassCastException.
                                    ChatFraWatchLive.this.scheduleLevelDialog(((Integer) message.obj).intValue());
                                    return;
                                default:
                                    return;
                            }
                    }
                }
            }
        };
        this.payUiCallback = new ChatFraWatchLive$10(this);
        this.giftOperation = new IGiftFragmentOperation() {
            @Override
            public final void show() {
                if (ChatFraWatchLive.this.firstRechargeManager != null) {
                    ChatFraWatchLive.this.firstRechargeManager.showFirstRechargeDialog(6);
                }
            }

            @Override
            public final void dismiss() {
                ChatFraWatchLive.this.resetTurnplateState();
                LiveCommonReport.reportSingleClick(21, 1, ChatFraWatchLive.this.roomId, 0);
                PostALGDataUtil.postFunctionActive(1719);
                ChatFraWatchLive.this.openTurnplate(0);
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
            public final int getCount() {
                // getCount is 0 whenever there is no videoInfo.
                if (ChatFraWatchLive.this.videoInfo != null) {
                    return ChatFraWatchLive.this.videoInfo.turnplateCount;
                }
                return 0;
            }
        };
        this.giftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.send_button) {
                    ChatFraWatchLive.this.handleSendClick();
                }
            }
        };
        this.firstRunnable = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.this.runFirstStep();
            }
        };
        this.initRunnable = new Runnable() {
            @Override
            public final void run() {
                // The refresh steps run only for an active session. The message layout height is
                // applied before the message list and the final layout refresh.
                if (ChatFraWatchLive.this.isActiveSession()) {
                    String tag = ChatFraWatchLive.TAG;
                    String tag1 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.refreshHeader();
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
                if (ChatFraWatchLive.this.isActiveSession()) {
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
                    ChatFraWatchLive.this.refreshRoomInfo();
                    String tag6 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateAudienceList();
                    String tag7 = ChatFraWatchLive.TAG;
                    // Pending runnables are posted rather than run inline, so they execute after
                    // this runnable returns and in list order. The list is not cleared here, so a
                    // second run of this runnable posts them all again.
                    for (int i = 0; i < ChatFraWatchLive.this.pendingRunnables.size(); i++) {
                        ChatFraWatchLive.this.mainHandler.post(ChatFraWatchLive.this.pendingRunnables.get(i));
                    }
                    String tag8 = ChatFraWatchLive.TAG;
                    if (ChatFraWatchLive.this.unionAudienceControl != null) {
                        ChatFraWatchLive.this.unionAudienceControl.runPendingTasks();
                    }
                    String tag9 = ChatFraWatchLive.TAG;
                    if (ChatFraWatchLive.this.needStatusRefresh()) {
                        // scheduleStatusRefresh runs 3000 ms later, by way of cleanupRunnable.
                        ChatFraWatchLive.this.mainHandler.postDelayed(ChatFraWatchLive.this.cleanupRunnable, 3000);
                    }
                    // videoInfo is dereferenced without a null check and must already be set when
                    // this runnable is posted. Player-bound setup runs only for live, non-replay
                    // rooms whose player is ready.
                    if (!ChatFraWatchLive.this.videoInfo.isReplay && ChatFraWatchLive.this.playerReady.get()) {
                        ChatFraWatchLive.this.prepareRoomViews();
                        ChatFraWatchLive.this.stopRecordingIfNeeded();
                        ChatFraWatchLive.this.resetGiftCombo();
                        ChatFraWatchLive.this.restartPlayer();
                        ChatFraWatchLive.this.initPraiseView();
                        ChatFraWatchLive.this.initShareGuide();
                    }
                    String tag10 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateFollowState();
                    String tag11 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateBottomBar();
                    String tag12 = ChatFraWatchLive.TAG;
                    ChatFraWatchLive.this.updateVcallEntrance();
                    // Layout modes are checked in priority order: union link, then single link,
                    // then PK. Only the first match is applied.
                    if (ChatFraWatchLive.this.isUnionLinkMode()) {
                        ChatFraWatchLive.this.applyLinkLayout(true);
                    } else if (ChatFraWatchLive.this.isSingleLinkMode()) {
                        ChatFraWatchLive.this.applyLinkLayout(false);
                    } else if (ChatFraWatchLive.this.isPkMode()) {
                        // PK mode shows the PK view and hides the vcall button, banner, topic and
                        // rank. It switches the gift fragment to PK mode and closes the gift panel
                        // if it is open.
                        ChatFraWatchLive.this.setPkViewVisible(true);
                        ChatFraWatchLive.this.setVcallBtnVisible(false);
                        ChatFraWatchLive.this.setBannerVisible(false);
                        ChatFraWatchLive.this.setTopicVisible(false);
                        ChatFraWatchLive.this.setRankVisible(false);
                        if (ChatFraWatchLive.this.giftFragment != null) {
                            ChatFraWatchLive.this.giftFragment.setPkMode(true);
                        }
                        if (ChatFraWatchLive.this.isGiftPanelVisible()) {
                            ChatFraWatchLive.this.hideGiftPanel();
                        }
                    }
                    ChatFraWatchLive.this.refreshPlayerState();
                    ChatFraWatchLive.this.updateMenuState();
                    ChatFraWatchLive.this.updateDanmaku();
                    ChatFraWatchLive.this.updateLinkState();
                    ChatFraWatchLive.this.updateCountdown();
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
                ChatFraWatchLive.this.refreshVipState();
            }

            @Override
            public final void openVipPage(boolean z) {
                // Landscape is toggled away from before the VIP gift tab (3) opens.
                if (ChatFraWatchLive.this.isLandscape()) {
                    ChatFraWatchLive.this.toggleScreenOrientation();
                }
                ChatFraWatchLive.this.openGiftTab(3, z);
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
                live.startVipPurchase(2, live.vipProductId, 5100, "直播间-VIP");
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
                if (!ChatFraWatchLive.this.isRoomActive() && ChatFraWatchLive.this.pkAudienceControl != null && ChatFraWatchLive.this.pkAudienceControl.isShowing) {
                }
            }
        };
        this.lastClickTime = 0;
        this.levelUpListener = new LevelUpDialog1.DialogActionInterF() {
            @Override
            public final void onLevelAction(int i) {
                // Tab 1 opens only in guide mode, while tabs 2 to 5 inclusive always open. Value 9
                // marks the controller as leaving and then refreshes the live page, and any other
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
                            ChatFraWatchLive.this.showGiftFragment();
                        }
                    }
                } else if (9 == i) {
                    if (ChatFraWatchLive.this.liveController != null) {
                        ChatFraWatchLive.this.liveController.setLeaving(true);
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
                    ChatFraWatchLive.this.cancelVcallApply();
                    ChatFraWatchLive.this.setVcallApplying(false);
                    ChatFraWatchLive.this.setVcallState(VCallState.IDLE);
                    ChatFraWatchLive.this.reportVcallResult(LiveStateType.TYPE_THREE);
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
                        ChatFraWatchLive.this.showInviteView(false);
                    }
                    ChatFraWatchLive.this.setVcallState(VCallState.IDLE);
                    // The trace is sent with reply 3 only when a non-empty vid exists, so rooms
                    // without a vid time out silently.
                    if (ChatFraWatchLive.this.videoInfo != null && !TextUtils.isEmpty(ChatFraWatchLive.this.videoInfo.vid)) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", ChatFraWatchLive.this.videoInfo.vid);
                        tracer.putInt("reply", 3);
                        tracer.putInt("mSdkTypeForReport", ChatFraWatchLive.this.videoInfo.sdkType);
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
                    HeartBeatMessageWithQosData data = new HeartBeatMessageWithQosData(ChatFraWatchLive.this.roomId, "uplive_server_ip", false, 0, "", ChatFraWatchLive.this.videoInfo == null ? 1 : ChatFraWatchLive.this.videoInfo.liveType, new HeartBeatMessageWithQosData.IHeartBeatMessageWithQosDataCallback() {
                        @Override
                        public final void onUploadStats(ArrayList<UpLiveHeartBeatStat.HeartStatData> list) {
                            if (list != null && ChatFraWatchLive.this.getAudienceVcallPlayer() != null && ChatFraWatchLive.this.heartBeatStat != null) {
                                ChatFraWatchLive.this.heartBeatStat.addStatList(list);
                            }
                        }

                        @Override
                        public final void onResult(JSONObject object) {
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
                        public final ArrayList<UpLiveHeartBeatStat.HeartStatData> getStatList() {
                            if (ChatFraWatchLive.this.getAudienceVcallPlayer() != null && ChatFraWatchLive.this.heartBeatStat != null) {
                                return ChatFraWatchLive.this.heartBeatStat.getStatList();
                            }
                            // This returns a fresh empty list instead of null when there is no
                            // player or no stats holder.
                            return new ArrayList<>();
                        }
                    });
                    data.setTag(ChatFraWatchLive.this.getRequestTag());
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
                ChatFraWatchLive.this.resetLiveState();
            }
        };
        this.cleanupRunnable = new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLive.this.scheduleStatusRefresh();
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
                        ChatFraWatchLive.this.onUsBuyGold();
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
                String str = ServerAddressUtils.getStarlightDailyUrl() + "?vuid=" + ChatFraWatchLive.this.getVideoUid() + "&vid=" + ChatFraWatchLive.this.videoInfo.vid;
                PostALGDataUtil.postFunctionActive(1905);
                ChatFraWatchLive.this.openWebUrl(str);
            }

            @Override
            public final void onGiftSent() {
                if (ChatFraWatchLive.this.isPkMode() && ChatFraWatchLive.this.pkAudienceControl != null) {
                    PKAudienceControl control = ChatFraWatchLive.this.pkAudienceControl;
                    // Removing and then re-posting restarts the 5000 ms wait on each gift. A burst
                    // of gifts therefore triggers one PK refresh, 5 s after the last gift.
                    if (control.handler != null) {
                        control.handler.removeCallbacks(control.refreshRunnable);
                        control.handler.postDelayed(control.refreshRunnable, 5000L);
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
                ChatFraWatchLive.this.openTurnplate(0);
            }
        };
        this.pkSupport = new PkSupportInterface() {
            @Override
            public final void onPkRoomChanged(String str) {
                ChatFraWatchLive.this.addSystemMsg(new SystemMsgContent(str));
            }

            @Override
            public final void onGiftTargetSelected(SendGiftTargetInfo sendGiftTargetInfo) {
                HeadIcon headIcon = new HeadIcon(sendGiftTargetInfo.uid, sendGiftTargetInfo.name, sendGiftTargetInfo.avatar, null, 2, 0);
                // Only non-host targets are marked selected and carry the extra info. The uid
                // comparison ignores case, and a null hostUid counts as a different user.
                if (!sendGiftTargetInfo.uid.equalsIgnoreCase(ChatFraWatchLive.this.hostUid)) {
                    headIcon.selected = true;
                    headIcon.extraInfo = sendGiftTargetInfo.extra;
                }
                ChatFraWatchLive.this.setGiftTarget(headIcon);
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
                        Integer.valueOf(iGiftComBo.getGiftId()).intValue();
                        AccountManager.getInstance();
                    } else {
                        Integer.valueOf(iGiftComBo.getGiftId()).intValue();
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
            public final boolean isGuideShowing() {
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
            public final void open3rdStoreOrExit(String str) {
                ChatFraWatchLive.this.openStoreOrExit(str);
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
                        ChatFraWatchLive.this.hideBonusTip();
                    }
                    ChatFraWatchLive.this.showBonusPanel(0);
                }
            }
        };
        this.showFirstRecharge = true;
        this.sendGiftListener = new FirstRechargeSuccessDialog.OnSendGiftClickListener() {
            @Override
            public final void onSendGift() {
                // The gift bag is dismissed only while the gift fragment's activity is alive. The
                // gift fragment is shown either way.
                if (ChatFraWatchLive.this.giftFragment != null && ChatFraWatchLive.this.giftFragment.isActivityAlive()) {
                    ChatFraWatchLive.this.giftFragment.dismissGiftBag();
                }
                ChatFraWatchLive.this.showGiftFragment();
            }
        };
        this.lastGiftTime = 0;
        this.cameraMaskExpanded = false;
        this.maskClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mask clicks are ignored unless the room is active. cameraMaskImage, cameraLayout
                // and vcallContainer must be bound before any click, since only the toggle branch
                // checks cameraLayout for null.
                if (ChatFraWatchLive.this.isRoomActive()) {
                    if (view.getId() == R.id.vcall_small_mask_camera_open) {
                        // Opening the camera hides the mask and makes the container clickable.
                        // Closing it (camera_down) collapses the menu, shows the mask and makes
                        // the container unclickable.
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(8);
                        ChatFraWatchLive.this.onVcallHidden();
                        ChatFraWatchLive.this.vcallContainer.setClickable(true);
                    } else if (view.getId() == R.id.vcall_small_mask_camera_down) {
                        ChatFraWatchLive.this.cameraMaskExpanded = false;
                        ChatFraWatchLive.this.cameraLayout.setVisibility(8);
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(0);
                        ChatFraWatchLive.this.onVcallShown();
                        ChatFraWatchLive.this.vcallContainer.setClickable(false);
                    } else if (view.getId() == R.id.vcall_small_mask_camera_switch) {
                        ChatFraWatchLive.this.cameraMaskExpanded = false;
                        ChatFraWatchLive.this.cameraLayout.setVisibility(8);
                        ChatFraWatchLive.this.cameraMaskImage.setVisibility(8);
                        ChatFraWatchLive.this.switchVcallCamera();
                    } else if (view.getId() == R.id.vcall_small_mask) {
                        // A tap on the mask flips the expanded flag and shows or hides the camera
                        // menu to match.
                        ChatFraWatchLive.this.cameraMaskExpanded = !ChatFraWatchLive.this.cameraMaskExpanded;
                        if (ChatFraWatchLive.this.cameraLayout != null) {
                            ChatFraWatchLive.this.cameraLayout.setVisibility(ChatFraWatchLive.this.cameraMaskExpanded ? 0 : 8);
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
}
