/*
 * Drives the host's screen of an audio live room. onCreate takes the dialog, entry and keyboard
 * managers from liveContext, and onCreateView inflates the layout and builds the chat list.
 * onViewCreated wires the chest, task bonus, gift panel, bottom entries, guard, cover upload and
 * screen-state pieces, and inputSetupTask adds the input and share fragments a moment later. Room
 * messages come in through onMessageReceived and the letter callbacks, and coin counts through
 * onCoinUpdate, onCoinInfoUpdate and the task diamond event, which refresh diamondText. Overlays
 * are closed one at a time through dismissOverlays, while chest, task bonus, capture, cover and
 * record share dialogs take turns through the shared liveSession lock; network results are posted
 * to mainHandler, and onDestroy releases what the setup registered.
 */
package com.torrovex.cmvideo.chat.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.LiveConfig;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.show.pages.photo.camera.face.FaceLayer;
import com.cm.util.PostALGDataUtil;
import com.cmcm.notification.LocalPicPushMgr;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.dialog.InviteDialogManager;
import com.cmcm.cmlive.activity.dialog.SittingResultDialog;
import com.cmcm.cmlive.activity.dialog.UploadCoverManager;
import com.cmcm.cmlive.activity.dialog.UploadCoverReport;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;
import com.cmcm.cmlive.activity.fragment.LiveShareFragment;
import com.cmcm.game.leveltemplet.LevelTempletGame;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.game.leveltemplet.dialog.LevelTempletDialogManager;
import com.cmcm.game.pkgame.PkFollowController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.letter.view.dialog.BlockListDialog;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.live.audio.HostAudioLiveVcallControl;
import com.cmcm.live.audio.LiveRoomAudioLiveVcallControl;
import com.cmcm.live.audio.view.AudioHostBottomDialog;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.PublishVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.admin.event.AdminOperateEvent;
import com.cmcm.user.anchor.level.AnchorLevelDialogManager;
import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.guardin.GuardPurchaseDialog;
import com.cmcm.user.guardin.GuardStage;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.MarqueeText;
import com.cmcm.view.PressAlphaImageView;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.cm.imageloader.AsyncCircleImageView;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.LiveSoundManager;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;
import com.torrovex.cmvideo.chat.gift.BonusManager;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.gift.HostBonusDialog;
import com.torrovex.cmvideo.chat.gift.SendBonusResult;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.bonus.BonusSettingDialog;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimatorHelper;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardInfo;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardUtil;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.leaderboard.ContributionUserInfo;
import com.torrovex.cmvideo.chat.liveleaderboard.LiveLeaderBoardReport;
import com.torrovex.cmvideo.chat.manager.LiveDataListConfig;
import com.torrovex.cmvideo.chat.manager.dialog.DialogManager;
import com.torrovex.cmvideo.chat.manager.entry.EntryFactory;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.manager.keyboard.KeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.request.param.NewTaskLiveRefreshMessage;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusManager;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.taskbonus.UpdateTaskDiamond;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.ChatInfocUtil;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;
import com.torrovex.cmvideo.chat.util.LiveNewsUtil;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import com.torrovex.cmvideo.chat.view.RecordShareFragment;
import com.torrovex.money.util.KCoinInfo;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hybridsquad.android.library.CropHelper;

/**
 * The fragment is itself the listener for its views, the keyboard, gift animator, screen recorder,
 * capture dialog, praise view, record dialog, letter dispatcher and guard managers. These
 * registrations are made in onCreate, onViewCreated or the helpers they call, and several are
 * undone in onDestroy.
 */
public class ChatFraAudioUplive extends ChatFraUpliveBase implements View.OnClickListener,
        CustomFrameLayout.CustomRelativeInterface, GiftAnimator.GiftAnimatorInterface,
        IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback, CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback, LetterDispatcher.LetterReceiver,
        GuardinManager.GuardinInterface, NewGuardManager.GuardCallback {
    /**
     * Holds the fully qualified class name, assigned in the static block. It serves as the tag for
     * the recharge dialog fragment, the log tag in checkVideoInfo and the request tag of the rank
     * request.
     */
    private static final String CLASS_NAME;
    /**
     * Non-null counts as an open overlay in dismissOverlays, and showHostBottomDialog builds a new
     * bottom dialog only while this is null.
     */
    AudioHostBottomDialog hostBottomDialog;
    /**
     * While set, toggleInput returns at once and handleTouch lets every touch through unconsumed.
     */
    private boolean inputBusy;
    /**
     * Time of the last touch that toggled the input. handleTouch needs more than 1500 ms since
     * this before it toggles again, so a quick second tap is ignored.
     */
    private long lastTouchToggleTime;
    private FrameLayout shareContainer;
    private PressAlphaImageView foldButton;
    /**
     * Per-sender gift totals kept by countGift; onMessageReceived turns a sender's running total
     * into the gift's count tier.
     */
    private HashMap<String, Integer> giftCountMap;
    private HostBonusDialog hostBonusDialog;
    /**
     * Takes the screen capture permission result in onActivityResult, then starts and stops
     * recording for the record dialog; it is released and cleared in onDestroy.
     */
    private ScreenRecorder screenRecorder;
    /**
     * The record dialog opened once capture permission is granted; onRecordStopped and
     * dismissRecordDialogs close it and set this back to null.
     */
    private RecordDialog recordDialog;
    /**
     * Created on demand when a finished recording is valid; its dismiss listener frees the
     * liveSession lock and clears this field.
     */
    private RecordShareFragment recordShareFragment;
    /**
     * Added by setupInputAndShare after a short delay, so it is null for the first 100 ms after
     * the view is created (1000 ms on slow devices); the methods that use it check for null first.
     */
    MsgInputFragment msgInputFragment;
    /**
     * True between onSaveInstanceState and the next onStart, onResume or onActivityResult. While
     * set, showRechargeDialog and onRecordFinished do nothing, since a dialog fragment shown after
     * the state is saved would throw IllegalStateException.
     */
    private boolean afterOnSave;
    /**
     * Set once the capture dialog is released or refused its turn; the capture dialog reference is
     * cleared at the same moment.
     */
    private boolean captureReleased;
    private RelativeLayout topView;
    private FrameLayout drawingGameContainer;
    private View fragmentContainer;
    /**
     * When set, the fold button stays hidden and the input mask view follows the input and share
     * state; when clear, the fold button follows the input instead.
     */
    private boolean compactMode;
    /**
     * Closed and set back to null by dismissDialogs when showing, like levelDialog below.
     */
    private Dialog giftDialog;
    private Dialog levelDialog;
    // One lock for the room's chest, task bonus and capture dialogs, so only one shows at a time.
    protected final ExclusiveDialogBaseManager.ExclusiveDialogLock liveSession = new ExclusiveDialogBaseManager.ExclusiveDialogLock();
    /**
     * Built on the first anchor level-up and reused for later ones.
     */
    private AnchorLevelDialogManager anchorLevelDialogManager;
    private ViewGroup audienceListLayout;
    /**
     * Created once in setupLiveSolution and also stored as the base class's vcall control. It
     * stays null until both the live solution and the push config are available, and onDestroy
     * releases it and sets it back to null.
     */
    HostAudioLiveVcallControl audioVcallControl;
    /**
     * Given to captureShare in onStart and taken back in onStop, so screenshots are picked up only
     * while the fragment is started.
     */
    private CaptureShare.ScreenShotListener captureShareCallback;
    /**
     * Shows hostKCoin after each coin update; onPraiseCountChanged writes the formatted praise
     * count into the same view.
     */
    TextView diamondText;
    private ViewStub drawingGameGiftStub;
    private LowMemImageView hotRankFlash;
    private MarqueeText hotRankText;
    InviteDialogManager inviteDialogManager;
    private LowMemImageView marqueeIcon;
    /**
     * Replaced on every refreshGuardInfo call, with the fragment as its callback.
     */
    private NewGuardManager newGuardManager;
    private TextView shortIdText;
    TextView sysMsgText;
    /**
     * Shares the liveSession lock with the chest manager; openTaskBonus queues the stored bonus
     * into it.
     */
    TaskBonusManager taskBonusManager;
    private TextView titleText;
    private LinearLayout topContent;
    private FrameLayout topFrame;
    private ProgressBar topProgressBar;
    /**
     * Its dialog receives the crop results for request codes 127 and 128 in onActivityResult.
     */
    private UploadCoverManager uploadCoverManager;
    private ViewGroup vcallUnionContainer;
    /**
     * Time of the last click onClick acted on; clicks that CommonsSDK.isRecentTime judges too
     * close to it are dropped before the id is read.
     */
    private long lastClickTime;
    /**
     * Counts ChatMsgContent messages passed through onMessageReceived.
     */
    private int chatMsgCount;
    /**
     * Coins received during this live. Each gift update adds its increment times kCoinRatio, and a
     * server coin info can only raise it.
     */
    private int receivedKCoin;
    /**
     * Multiplier from gift units to coins: the server's ratio from onCoinInfoUpdate, or 1 when
     * that info is null.
     */
    private int kCoinRatio;
    /**
     * Highest star count seen from the server, shown in starCountText.
     */
    private int starNum;
    private int kCoinExtra;
    private ServiceConfigManager serviceConfigManager;
    private AccountInfo accountInfo;
    /**
     * Copied from the account's statusFlag in refreshGuardInfo.
     */
    private int hostStatus;
    /**
     * The banned-user list shown by showBlockList; closed and cleared in dismissDialogs.
     */
    private BlockListDialog blockListDialog;
    ImageView countDownView;
    /**
     * News lines read in onCreate; onCreateView posts each one into the chat unless it is "no
     * news".
     */
    private String[] newsList;
    /**
     * Timed announcements read in onCreate and scheduled by initMarquee.
     */
    private ArrayList<LiveNewsUtil.CloudAnnounce> cloudAnnounces;
    private View inputMaskView;
    private View bonusLayout;
    private View closeButton;
    /**
     * Registered in onViewCreated for screen on, off and unlock broadcasts, and unregistered in
     * onDestroy.
     */
    private ChatFraAudioUplive.ScreenStateReceiver screenStateReceiver;
    /**
     * Added by setupInputAndShare; toggleShare does nothing while it is null.
     */
    protected LiveShareFragment shareFragment;
    protected LiveBottomEntryLayout bottomEntryLayout;
    /**
     * When the input view last opened; handleTouch ignores touches for 1000 ms after it so the
     * opening tap does not close it again.
     */
    private long inputShownTime = 0L;
    /**
     * True while the share panel is open. toggleShare flips it, a screenshot share forces it on,
     * and the bonus entry and bottom entries read it.
     */
    boolean inputOpen = false;
    /**
     * The recharge dialog now up: set by showRechargeDialog and cleared by its dismiss listener.
     * While open it also receives activity results and chest refreshes.
     */
    private RechargeBaseDialogFragment rechargeDialog = null;
    /**
     * Called with null 700 ms after each onResume when set.
     */
    private FaceLayer.FaceShowCallback faceShowCallback = null;
    /**
     * While true, onAnchorLevelUp records the new level but shows no level-up dialog.
     */
    private boolean levelDialogBlocked = false;
    /**
     * Taken from recordClient in onLiveSolutionReady; power info and draw game state are passed to
     * it only once it is set.
     */
    protected CommonIMLive liveSolution = null;
    /**
     * Handler() binds to the looper of the thread that builds the fragment; network and listener
     * callbacks post here so their view work runs on that thread. onDestroy removes all its
     * pending callbacks and messages.
     */
    Handler mainHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Message 38 runs the task refresh again; refreshNewTaskLive schedules it once more
            // from the server's lastTime.
            if (message.what == 38) {
                ChatFraAudioUplive.this.refreshNewTaskLive();
            }
        }
    };
    /**
     * Account status changes arrive through this listener and are handled on mainHandler; it is
     * added in onCreate and removed in onDestroy.
     */
    protected AccountManager.StatusChangeListener accountStatusListener = new AccountManager.StatusChangeListener() {
        @Override
        public final void onStatusChanged(final int status) {
            ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Only status 2 reloads the current account, and with it the host fields and
                    // the guard managers.
                    if (status == 2) {
                        ChatFraAudioUplive.this.accountInfo = AccountManager.getInstance().getCurrentAccount();
                        ChatFraAudioUplive.this.refreshGuardInfo();
                    }
                }
            });
        }
    };
    private final ArrayList<GiftShowItemBean> giftShowItems = new ArrayList<>();
    /**
     * Posted in onViewCreated after 100 ms, or 1000 ms on slow devices, to add the input and share
     * fragments.
     */
    Runnable inputSetupTask = new Runnable() {
        @Override
        public final void run() {
            ChatFraAudioUplive.setupInputAndShare(ChatFraAudioUplive.this);
        }
    };
    int bonusType = 3;
    /**
     * Handles the host bonus dialog: a send checks the bonus price against the account's gold, a
     * count selection opens the bonus setting dialog, and closing leads to recharge.
     */
    HostBonusDialog.HostBonusInterface hostBonusListener = new HostBonusDialog.HostBonusInterface() {
        @Override
        public final void onDialogClick() {
            BonusManager.getInstance();
            // getBonusCount gives the configured bonus price; null means no bonus is set, so a
            // click does nothing.
            Integer gold = BonusManager.getBonusCount();
            if (gold == null) {
                return;
            }
            int curKcoin = AccountManager.getInstance().getCurrentAccount().gold;
            // The click is traced with the current gold and isbroadcaster 2 before the balance
            // check.
            BaseTracer tracer = new BaseTracerImpl("kewl_Database_Click")
                    .setString("userid2", ChatFraAudioUplive.this.hostUid)
                    .setString("liveid2", ChatFraAudioUplive.this.liveId);
            tracer.setInt("coins", curKcoin);
            tracer.setInt("isbroadcaster", 2);
            tracer.report();
            // A bonus of 500 against 300 gold stops here with the no-money toast and recharge
            // source 101; a bonus of 300 against 500 gold goes on to the send.
            if (gold.intValue() > curKcoin) {
                CustomToast.showText(ChatFraAudioUplive.this.hostActivity,
                        ChatFraAudioUplive.this.getString(R.string.chat_gift_send_no_money), 1000);
                ChatFraAudioUplive.this.showRechargeDialog(101, (String) null);
                return;
            }
            BonusManager.getInstance();
            // The send reports back through the callback, and the handling is posted to
            // mainHandler because it shows toasts and dialogs.
            BonusManager.sendBonusMessage(ChatFraAudioUplive.this.liveId, "", new AsyncActionCallback() {
                @Override
                public final void onResult(final int result, final Object data) {
                    ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Result 2 is the failure case: with a SendBonusResult it is read as
                            // not enough money and opens recharge, with any other data it is a
                            // general send error.
                            if (result == 2) {
                                if (data instanceof SendBonusResult) {
                                    CustomToast.showText(ChatFraAudioUplive.this.hostActivity,
                                            ChatFraAudioUplive.this.getString(R.string.chat_gift_send_no_money), 1000);
                                    ChatFraAudioUplive.this.showRechargeDialog(101, (String) null);
                                    return;
                                }
                                ToastUtils.show(ChatFraAudioUplive.this.hostActivity,
                                        ChatFraAudioUplive.this.getString(R.string.send_error), 0);
                                return;
                            }
                            // Any other result is read as a SendBonusResult whose code becomes the
                            // account's new gold.
                            SendBonusResult response = (SendBonusResult) data;
                            AccountManager.getInstance().updateGold(response.code);
                        }
                    });
                }
            });
        }

        @Override
        public final void onClose() {
            PostALGDataUtil.postFunctionActive(161303);
            ChatFraAudioUplive.this.showRechargeDialog(108, (String) null);
        }

        @Override
        public final void onBonusSelected(int count) {
            // A count of 0 opens the general bonus dialog; other counts go to the host directly
            // when a named bonus list is set.
            if (count == 0) {
                PostALGDataUtil.postFunctionActive(161301);
                ChatFraAudioUplive.this.openBonusDialog(count);
                return;
            }
            PostALGDataUtil.postFunctionActive(161302);
            if (ChatFraAudioUplive.this.bonusList != null) {
                ChatFraAudioUplive.this.openBonusForUser(ChatFraAudioUplive.this.hostUid);
                return;
            }
            ChatFraAudioUplive.this.openBonusDialog(count);
        }
    };
    int bonusSelection = 0;
    /**
     * The gift panel reports head clicks and hides here; only head clicks do anything.
     */
    private ChatGiftFragmentV2.GiftFraHideListener giftHideListener = new ChatGiftFragmentV2.GiftFraHideListener() {
        @Override
        public final void onHeadClick(HeadIcon head, boolean needInput) {
            // All dialogs close first so the user card opens alone, then the gift panel hides with
            // no vcall user.
            ChatFraAudioUplive.this.dismissAllDialogs();
            ChatFraAudioUplive.this.showAnchorDialog(head, needInput);
            ChatFraAudioUplive.this.setGiftPanelHidden(true, (VCallUser) null);
        }

        @Override
        public final void onPanelHide() {
        }

        @Override
        public final void onPanelHideWithGift(IGiftComBo giftComBo) {
        }
    };
    /**
     * Posted 3 s after the view is created; showInviteDialog decides whether the invite dialog
     * actually shows.
     */
    private Runnable inviteDialogTask = new Runnable() {
        @Override
        public final void run() {
            ChatFraAudioUplive.showInviteDialog(ChatFraAudioUplive.this);
        }
    };
    /**
     * Highest viewer count passed to setUvCount; toggleShare gives it to the share panel as the
     * share number.
     */
    private int maxViewerCount = 0;
    /**
     * Taken from liveContext in onCreate; it is null-checked there before the bottom-entry dismiss
     * listener is set.
     */
    DialogManager dialogManager;
    View marqueeItem;
    View marqueeLayout;
    View jumpText;
    // Set by the invite dialog's share button; the next share panel then reports the guide (6) as
    // its source.
    boolean shareFromGuide;
    // The host's bonus setting dialog; its gift pick comes back on request code 102.
    BonusSettingDialog giftSelectDialog;
    ChatListManager chatListManager;
    final PanelManager panelManager = new PanelManager();
    /**
     * Plays gift animations once initGiftAnimator has given it an animator; onDestroy clears its
     * animator.
     */
    final GiftAnimatorHelper giftAnimatorHelper = new GiftAnimatorHelper();
    /**
     * Shows the three-step level guide; built in onViewCreated with the level template's
     * activevid.
     */
    LevelTempletDialogManager threeStepManager;
    /**
     * Set by initEngineAnim and handed to the gift animator as its container.
     */
    private ViewGroup engineAnimContainer;
    // A guard bought from the guard star passes on the new charge stage and reloads the guard info.
    GuardPurchaseDialog.GuardPurchaseCallback guardPurchaseCallback = new GuardPurchaseDialog.GuardPurchaseCallback() {
        @Override
        public final void onPurchaseFinished(GuardStage.ChargeStage stage, boolean alert) {
            ChatFraAudioUplive.this.mainHandler.post(new ChatFraBaseClosure83(ChatFraAudioUplive.this, stage));
        }
    };
    // The bonus button of the gift panel opens the bonus setting dialog.
    ChatGiftFragmentV2.OnBonusClickListener giftPanelCallback = new ChatGiftFragmentV2.OnBonusClickListener() {
        @Override
        public final void onBonusClick() {
            ChatFraAudioUplive.this.setGiftPanelHidden(true, (VCallUser) null);
            ChatFraAudioUplive.this.openBonusDialog(0);
        }
    };
    // Each entrance waits its turn in flashEnterMgr; it goes into the chat, then reset starts the next.
    FlashEnterMgr.OnTriggerAnimListener flashEnterListener = new FlashEnterMgr.OnTriggerAnimListener() {
        @Override
        public final void onTrigger(final JoinChatroomMsgContent content) {
            ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatFraAudioUplive.this.onMessageReceived(content);
                    ChatFraAudioUplive.this.flashEnterMgr.reset();
                }
            });
        }
    };
    // A closed user card is dropped, so a later card starts from a new dialog.
    AnchorBaseDialog.DismissListener dismissListener = new AnchorBaseDialog.DismissListener() {
        @Override
        public final void onDismiss() {
            ChatFraAudioUplive.this.anchorDialog = null;
        }
    };

    static {
        CLASS_NAME = "com.torrovex.cmvideo.chat.activity.ChatFraAudioUplive";
    }

    /**
     * Clears the given fragment's recharge dialog reference for callers outside the fragment's own
     * methods; the return value is always null.
     */
    static RechargeBaseDialogFragment access$6400(ChatFraAudioUplive fragment) {
        fragment.rechargeDialog = null;
        return null;
    }

    /**
     * Clears the given fragment's record dialog reference; the return value is always null.
     */
    static RecordDialog clearRecordDialog(ChatFraAudioUplive fragment) {
        fragment.recordDialog = null;
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        this.newsList = LiveNewsUtil.getNewsContents();
        this.cloudAnnounces = LiveNewsUtil.getAnnounces();
        this.giftCountMap = new HashMap<>();
        // The bonus dialog gets the listener above and bonusList as it stands at this point.
        this.hostBonusDialog = new HostBonusDialog(this.hostActivity, this.hostBonusListener, this.bonusList);
        // Managers are looked up by key from liveContext and cast; the dialog and keyboard
        // managers are null-checked below before use.
        this.dialogManager = (DialogManager) this.liveContext.getManager("MANAGER_DIALOG");
        this.entryManager = (EntryManager) this.liveContext.getManager("MANAGER_BOTTOM_ENTRY");
        this.keyboardManager = (KeyboardManager) this.liveContext.getManager("MANAGER_KEYBOARD");
        if (this.dialogManager != null) {
            this.dialogManager.bottomEntryDialogListener = new ChatFraAudioUpliveBottomEntryDismissListener(this);
        }

        if (this.keyboardManager != null) {
            // The fragment learns of keyboard show and hide through this listener; onDestroy
            // removes it.
            this.keyboardManager.addOnLiveKeyboardListener(this);
        }

        AccountManager.getInstance().addStatusListener(this.accountStatusListener);
        // Registration makes the onEventMainThread methods receive AdminOperateEvent and
        // UpdateTaskDiamond posts.
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built once per fragment instance; on later calls the kept root view is
        // returned, but the news lines and the attach listener below are added again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.chat_fra_audio_uplive, container, false);
            if (this.keyboardManager != null) {
                // The keyboard manager watches this root view for keyboard changes.
                this.keyboardManager.keyboardView = this.rootView;
            }

            this.initViews();
            this.chatMsgLayout = (ChatMsgRelativeLayout) this.rootView.findViewById(R.id.chat_fra_scroll);
            if (LanguageUtil.isRtlLayout()) {
                // In right-to-left languages the chat list is laid out right to left; 1 is
                // View.LAYOUT_DIRECTION_RTL.
                this.chatMsgLayout.setLayoutDirection(1);
            }

            this.chatMsgLayout.setCallBack(new ChatFraAudioUpliveMsgTouchCallback(this));
            // The chat list starts in anchor mode when isAnchorFlag is set, keeps at most 10 items
            // and spaces them by 12.
            this.initChatList();
            this.chatListManager.maxItemCount = 10;
            this.chatListManager.attach(this.chatMsgLayout);
            this.chatListManager.itemSpacing = 12;
            this.countDownView = (ImageView) this.rootView.findViewById(R.id.count_down);
        }

        int i;
        // Each news line other than "no news" enters the chat as an announcement of type "0"; a
        // null list posts nothing.
        if (this.newsList != null) {
            for (i = 0; i < this.newsList.length; ++i) {
                if (!"no news".equals(this.newsList[i])) {
                    this.onMessageReceived(new AnnounceMsgContent(this.newsList[i], "0"));
                }
            }
        }

        // Attaching the root view adds the keyboard manager's layout listener; detaching removes
        // it again.
        this.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View view) {
                ChatFraAudioUplive.this.onRootAttached(ChatFraAudioUplive.this.rootView);
            }

            @Override
            public final void onViewDetachedFromWindow(View view) {
                ChatFraAudioUplive.this.onRootDetached(ChatFraAudioUplive.this.rootView);
                // The listener removes itself on detach, so it does not outlive one attachment of
                // the view.
                ChatFraAudioUplive.this.rootView.removeOnAttachStateChangeListener(this);
            }
        });
        return this.rootView;
    }

    /**
     * 开播动画
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class sets up first; the views below are looked up in the root view from
        // onCreateView.
        super.onViewCreated(view, savedInstanceState);
        this.sysMsgText = (TextView) this.rootView.findViewById(R.id.sys_msg_tv);
        this.chatFragmentLayout = (CustomFrameLayout) this.rootView.findViewById(R.id.chat_fragment_layout);
        this.chatFragmentLayout.setCustomRelativeLayoutInterface(this);
        // Touches on the chat fragment layout go to handleTouch, whose result decides whether the
        // touch is consumed.
        this.chatFragmentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return ChatFraAudioUplive.this.handleTouch(event);
            }
        });
        this.chestLayout = (FrameLayout) this.rootView.findViewById(R.id.chest_layout);
        // The chest manager shares the liveSession lock, so its dialogs wait for the capture, task
        // bonus and record share dialogs, and starts at once.
        this.chestManager = new ChestManager(this.hostActivity, this.liveSession, this.mainHandler, this.liveId, true);
        this.chestManager.start();
        this.chestManager.chestResultListener = new ChestManager.OnChestResultListener() {
            @Override
            public final void onChestResult() {
                // A chest result resets the recharge view of an open recharge dialog.
                if (ChatFraAudioUplive.this.rechargeDialog != null) {
                    ChatFraAudioUplive.this.rechargeDialog.resetRechargeView();
                }
            }
        };
        // When the host activity is an UpLiveActivity, its more-action listener is shared with the
        // chest manager.
        if (this.hostActivity instanceof UpLiveActivity) {
            this.chestManager.moreActionListener = ((UpLiveActivity) this.hostActivity).moreActionListener;
        }

        // The task bonus manager shares the same lock, video info and gift animator helper, and
        // its chest thread starts right away.
        this.taskBonusManager = new TaskBonusManager(this.hostActivity, this.liveSession, this.mainHandler, true,
                this.videoInfo, this.giftAnimatorHelper);
        this.taskBonusManager.startChestThread();
        this.taskBonusManager.callback = new TaskBonusManager.TaskBonusInterface() {
            @Override
            public final void onBonusShown(TaskBonusMessages.TaskBonusBean bean) {
                // The bonus is kept for a later tap on the task bonus layout, and its bullet text
                // shows in the system message line.
                ChatFraAudioUplive.this.taskBonusMsg = bean;
                if (ChatFraAudioUplive.this.sysMsgText != null) {
                    ChatFraAudioUplive.this.sysMsgText.setText(bean.bulletText);
                }
            }

            @Override
            public final void onChestClosed() {
                // Unless task gifts are blocked, the gift panel's source flag becomes 7 before the
                // task gift panel is asked to show.
                if (!ChatFraAudioUplive.this.isTaskGiftBlocked() && ChatFraAudioUplive.this.getGiftFragment() != null) {
                    ChatFraAudioUplive.this.getGiftFragment().sourceFlag = 7;
                }

                ChatFraAudioUplive.this.showTaskGiftPanel();
            }

            @Override
            public final void onBonusOpened(TaskBonusMessages.TaskBonusBean bean) {
            }

            @Override
            public final void onNextBonus(TaskBonusMessages.TaskBonusBean bean, boolean empty) {
            }
        };
        this.bonusLayout = this.rootView.findViewById(R.id.layout_bonus);
        // The bonus entry is shown or hidden now from the configured bonus count.
        this.refreshBonusEntry();
        this.fragmentContainer = this.rootView.findViewById(R.id.fragment_container);
        this.shareContainer = (FrameLayout) this.rootView.findViewById(R.id.share_for_uplive_container);
        // The level-up dialogs and the three-step guide both use the liveSession lock, so they too
        // wait for other exclusive dialogs.
        this.levelUpDialogsManager = new LevelUpDialogsManager(this.getActivity(), this.liveSession, null);
        this.threeStepManager = new LevelTempletDialogManager(this.getActivity(), true, this.liveSession, this.liveSession,
                LevelTempletSrcManager.getInstance().getString("activevid"));
        // The chained assignments store one view in both the base class's field and this
        // fragment's own field.
        this.mainContainer = this.vcallUnionContainer = (ViewGroup) this.rootView.findViewById(R.id.vcall_union_viewstub);
        this.drawingGameFrame = this.drawingGameContainer = (FrameLayout) this.rootView.findViewById(R.id.drawing_game_container);
        this.drawingGameStub = this.drawingGameGiftStub = (ViewStub) this.rootView.findViewById(R.id.drawing_game_gift_stub);
        this.giftFragment = new ChatGiftFragmentV2();
        this.giftFragment.activity = this.hostActivity;
        this.giftFragment.setLiveId(this.liveId);
        // The host is the default gift target with gift type VCALL. The extra fields are copied
        // from the video info only when it is present, and flags is 1 for an anchor, else 0.
        SendGiftTargetInfo info = new SendGiftTargetInfo(this.hostUid, this.liveId, this.hostName, this.hostFace, "",
                this.hostUid, CommonsSDK.GiftType.VCALL);
        if (this.videoInfo != null) {
            this.giftFragment.sceneType = this.videoInfo.vType;
            info.anchorLevel = (int) this.videoInfo.anchorLevel;
            info.count = this.videoInfo.isVerified;
            info.expireTime = this.videoInfo.level;
            info.extraInfo = this.videoInfo.countryCode;
            info.label = this.videoInfo.area;
            info.flags = this.isAnchorFlag ? 1 : 0;
        }

        this.giftFragment.setDefaultTarget(info);
        this.giftFragment.buyGoldListener = new ChatFraAudioUpliveClosure21(this);
        this.giftFragment.bonusClickListener = this.giftPanelCallback;
        this.giftFragment.hideListener = this.giftHideListener;
        // The gift list is requested now, before the panel is ever opened.
        this.giftFragment.requestGiftList(true);
        // The gift panel is added only while the host activity is alive and the fragment attached;
        // commitAllowingStateLoss lets the commit go through even after the state is saved.
        if (!this.hostActivity.destroyed && !this.hostActivity.isFinishing() && !this.hostActivity.isDestroyed()
                && this.isAdded()) {
            this.getChildFragmentManager().beginTransaction().replace(R.id.chat_gift_container, this.giftFragment)
                    .commitAllowingStateLoss();
        }

        // The bottom entries are built only on the first onViewCreated of this fragment. populate
        // fills entry set 20 into the entry manager, and BottomMenu binds the layout to that
        // manager.
        if (this.bottomEntryLayout == null) {
            this.bottomContainer = this.bottomEntryLayout = (LiveBottomEntryLayout) this.rootView.findViewById(R.id.layout_bottom_entry);
            EntryFactory.populate(20, this.entryManager, this.compactMode);
            ((EntryManager) this.entryManager).callback = new ChatFraAudioUpliveEntryOpCallback(this);
            this.bottomEntryLayout.setEntryManager(this.entryManager);
            this.bottomMenu = new BottomMenu(this.bottomEntryLayout, (EntryManager) this.entryManager);
            this.foldButton = (PressAlphaImageView) this.rootView.findViewById(R.id.layout_flod);
            // In compact mode the fold button is hidden from the start.
            if (this.compactMode) {
                this.foldButton.setVisibility(View.GONE);
            }

            this.initBottomViews(this.rootView);
            this.initBottomEntries();
        }

        // The top bar clicks are wired first, then initViews runs again and sets the same fields
        // and listeners as in onCreateView.
        this.initTopBar();
        this.initViews();
        // The countdown animation runs 0 to 1 over 800 ms with 2 repeats, three runs or 2400 ms in
        // all, decelerating each time.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setTarget(this.countDownView);
        animator.setRepeatCount(2);
        animator.setDuration(800L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new ChatFraAudioUpliveCountdownAnimListener(this));
        animator.addUpdateListener(new ChatFraAudioUpliveCountdownScaleListener(this));
        animator.start();
        ((UpLiveActivity) this.hostActivity).callBack = new ChatFraAudioUpliveActivityCallback(this);
        LiveSoundManager.getInstance().playSoundDelayed();
        // The input container starts hidden and the bottom entries visible.
        this.updateInputLayout(false);
        // accountInfo is set later by initGuardView, so unless the account listener has already
        // run, this call keeps the host fields as they are and loads guard info for them.
        this.refreshGuardInfo();
        this.captureShare = new CaptureShare(this.getActivity());
        this.captureShareCallback = new ChatFraAudioUpliveScreenshotListener(this);
        // The invite dialog check runs 3 s after the view is created.
        this.mainHandler.postDelayed(this.inviteDialogTask, 3000L);
        // Entrance messages queue in the flash enter manager and reach the chat through
        // flashEnterListener.
        this.flashEnterMgr = new FlashEnterMgr();
        this.flashEnterMgr.listener = this.flashEnterListener;
        this.lv60JoinContainer = (FrameLayout) this.rootView.findViewById(R.id.lv60_join_container);
        this.enterContainer = (FrameLayout) this.rootView.findViewById(R.id.enter_container);
        this.marqueeItem = this.rootView.findViewById(R.id.marquee_item);
        this.marqueeLayout = this.rootView.findViewById(R.id.marquee_layout);
        this.marqueeIcon = (LowMemImageView) this.rootView.findViewById(R.id.marquee_icon);
        this.jumpText = this.rootView.findViewById(R.id.jump_tv);
        this.hotRankText = (MarqueeText) this.rootView.findViewById(R.id.hot_rank_container);
        this.hotRankFlash = (LowMemImageView) this.rootView.findViewById(R.id.hot_rank_flash);
        this.topProgressBar = (ProgressBar) this.rootView.findViewById(R.id.top_progress_bg);
        this.initHeadViews(this.rootView);
        // An earlier receiver is unregistered before a new one is made, so a second onViewCreated
        // does not leave two registered.
        if (this.screenStateReceiver != null) {
            this.getActivity().unregisterReceiver(this.screenStateReceiver);
        }
        this.screenStateReceiver = new ChatFraAudioUplive.ScreenStateReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.SCREEN_ON");
        localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        localIntentFilter.addAction("android.intent.action.USER_PRESENT");
        this.getActivity().registerReceiver(this.screenStateReceiver, localIntentFilter);
        this.initPromotionViews(this.rootView);
        this.initMarquee();
        this.initHotRank();
        this.initEngineAnim((ViewGroup) this.rootView.findViewById(R.id.engine_anim_container));
        this.initGiftAnimator();
        LetterDispatcher.getInstance().addReceiver(this);
        this.initGuardView();
        // The input and share fragments are added 1000 ms later on slow devices and 100 ms later
        // otherwise.
        long delay = CommonConflict.isSlowDevice ? 1000L : 100L;
        this.uiHandler.postDelayed(this.inputSetupTask, delay);
        // With valid video info the rank list loads from its first try and the seconds-on-air
        // timer starts.
        if (this.checkVideoInfo()) {
            this.loadRankInfo(0);
            this.startSittingCheck();
        }

        if (this.checkVideoInfo()) {
            // Checks whether the current user follows the host in this live; the answer is stored
            // in isFollowed.
            String userId = this.liveId;
            this.checkFollowState(AccountManager.getInstance().getUserId(), userId);
        }

        // Without video info the cover upload runs as live type 1.
        int live_type = this.videoInfo == null ? 1 : this.videoInfo.vType;
        this.uploadCoverManager = new UploadCoverManager(this.hostActivity, this.mainHandler, live_type, this.liveId,
                this.liveSession);
        this.uploadCoverManager.clickListener = new UploadCoverManager.onUploadCoverDialogClickListener() {
            @Override
            public final void onDialogResult(boolean isSuccess) {
                // true picks the cover from the gallery, false takes a photo; both pass the
                // dialog's value to the activity.
                if (isSuccess) {
                    ((UpLiveActivity) ChatFraAudioUplive.this.hostActivity).pickCoverFromGallery(ChatFraAudioUplive.this.uploadCoverManager.dialog.c());
                } else {
                    ((UpLiveActivity) ChatFraAudioUplive.this.hostActivity).takeCoverPhoto(ChatFraAudioUplive.this.uploadCoverManager.dialog.c());
                }
                // Either choice is reported as cover event 3, 0, 2.
                UploadCoverReport.reportCoverEvent(ChatFraAudioUplive.this.getLiveId(), 3, 0, 2);
            }

            @Override
            public final void onCoverUrlChanged(String newUrl) {
                // An empty URL is ignored so the existing capture URL stays.
                if (!TextUtils.isEmpty(newUrl)) {
                    ChatFraAudioUplive.this.videoInfo.videoCapture = newUrl;
                }
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Five seconds after the activity is created, the entry visibility is refreshed and
        // message 54 is sent to mainHandler.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ChatFraAudioUplive.this.entryManager.refreshVisibility();
                ChatFraAudioUplive.this.mainHandler.sendEmptyMessage(54);
            }
        }, 5000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard layout listener is removed here too, so it stops even if the detach
        // callback did not run first.
        onRootDetached(this.rootView);
    }

    @Override
    public final void showRechargeDialog(int source, String packageid) {
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing() && !this.afterOnSave) {
            // The chat list is hidden while recharge is up and shown again when it is dismissed.
            this.setChatVisible(false);
            this.rechargeDialog = CalvaTraClient.getInstance().liveInterface.createRechargeDialog(source, packageid);
            this.rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    ChatFraAudioUplive.this.setChatVisible(true);
                    ChatFraAudioUplive.this.rechargeDialog = null;
                }
            });
            // The dialog goes into the child fragment manager under the CLASS_NAME tag.
            this.rechargeDialog.show(this.getChildFragmentManager(), CLASS_NAME);
        }
    }

    // 刷新钻石数量
    @Override
    protected final void refreshDiamondCount() {
        // After the base refresh the text shows hostKCoin as plain digits; 1520 shows as "1520".
        super.refreshDiamondCount();
        if (this.diamondText != null) {
            this.diamondText.setText("" + this.hostKCoin);
        }
    }

    /**
     * Looks up the top bar views and sets their text and click handlers. It runs from both
     * onCreateView and onViewCreated, and each run sets the same fields again.
     */
    private void initViews() {
        this.shortIdText = (TextView) this.rootView.findViewById(R.id.audio_short_id);
        this.diamondText = (TextView) this.rootView.findViewById(R.id.diamond_tv);
        this.diamondText.setText("" + this.hostKCoin);
        this.topContent = (LinearLayout) this.rootView.findViewById(R.id.top_content);
        this.topView = (RelativeLayout) this.rootView.findViewById(R.id.top_view);
        // The short id comes from the current account, not from the video info.
        this.shortIdText.setText("" + AccountManager.getInstance().getCurrentAccount().shortId);
        this.shortIdText.setVisibility(View.VISIBLE);
        this.topContent.setOnClickListener(this);
        this.overlayLayout = this.topFrame = (FrameLayout) this.rootView.findViewById(R.id.top_fra);
        this.titleText = (TextView) this.rootView.findViewById(R.id.audio_live_title);
        this.closeButton = this.rootView.findViewById(R.id.img_close);
        this.closeButton.setOnClickListener(this);
        this.audienceListView = (RecyclerView) this.rootView.findViewById(R.id.scrollView_linearlayout);
        this.audienceListLayout = (ViewGroup) this.rootView.findViewById(R.id.audio_audience_list);
        this.audienceListLayout.setOnClickListener(this.openFansListener);
        this.rootView.findViewById(R.id.top_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share tap first closes one open overlay (share, gift panel, bottom dialog,
                // whisper) and opens sharing only when none was open. With the gift panel up, the
                // first tap hides it and a second tap shares.
                if (ChatFraAudioUplive.this.dismissOverlays(true)) {
                    ChatFraAudioUplive.this.toggleShare();
                    PostALGDataUtil.postFunctionActive(1615);
                }
            }
        });
    }

    @Override
    public final void onVideoInfoLoaded(VideoDataInfo info) {
        super.onVideoInfoLoaded(info);
        if (this.taskBonusManager != null) {
            this.taskBonusManager.videoInfo = info;
        }

        if (this.vCallHintManage != null) {
            this.vCallHintManage.videoInfo = info;
        }

        this.onLiveSolutionReady(0);
        if (this.panelManager != null) {
            this.panelManager.setEnabled(true);
        }

        if (this.giftFragment != null) {
            this.giftFragment.sceneType = this.videoInfo.vType;
        }
        if (this.titleText != null) {
            this.titleText.setText("" + this.videoInfo.title);
        }
        this.refreshDiamondCount();
        ((EntryManager) this.entryManager).updateEntryVisibility(17);
        this.refreshLevelInfo();
    }

    @Override
    public final void toggleShare() {
        // Entry 1 is refreshed and the keyboard hidden before the panel moves.
        this.entryManager.updateEntry(1);
        this.hideKeyboard();
        if (this.shareFragment != null && this.videoInfo != null) {
            this.shareFragment.setShareNum(this.maxViewerCount);
            DirectShareUIFragment share = this.shareFragment;
            // shareSource is 15; sourceType is 33 for an audio live, else 1, and may be
            // overridden below by the guide (6) or screenshot (8) cases.
            share.shareSource = 0xF;
            share.sourceType = this.isAudioLive() ? 0x21 : 0x01;
            // XOR with true flips inputOpen; a pending screenshot share then forces it open, so a
            // screenshot share always opens the panel.
            this.inputOpen ^= true;
            if (this.shareScreenshot) {
                this.inputOpen = true;
            }

            if (this.inputOpen) {
                this.shareContainer.setVisibility(View.VISIBLE);
                new BaseTracerImpl("kewl_190003").setString("kid", "1").setString("source", "1")
                        .setString("liveid2", this.videoInfo.vid)
                        .setString("userid2", AccountManager.getInstance().getUserId()).report();
            } else {
                this.shareContainer.setVisibility(View.GONE);
            }

            // The second source is reset to 0 on every toggle.
            this.shareFragment.shareSource2 = 0;
            // The guide flag is used once: it is cleared here so the next share reports its usual
            // source.
            if (this.shareFromGuide) {
                this.shareFromGuide = false;
                this.shareFragment.sourceType = 6;
            }

            if (this.shareScreenshot) {
                // The screenshot path goes into the info returned by copy(), and that info, not
                // this.videoInfo, is bound with mode 1.
                VideoDataInfo info = this.videoInfo.copy();
                info.infoProxy.access_videocapture(this.screenshotPath, 2);
                info.refreshFromProxy();
                this.shareFragment.sourceType = 8;
                this.shareFragment.bindVideoInfo(info, 1);
            } else {
                this.shareFragment.bindVideoInfo(this.videoInfo, 0);
            }

            // The screenshot flag is cleared after binding, so the next toggle shares the live
            // itself.
            this.shareScreenshot = false;
            this.shareFragment.animateVisibility(Boolean.valueOf(this.inputOpen));
            // The bottom entries hide while the panel is open and come back when it closes with
            // the keyboard down.
            this.updateEntryVisibility(this.inputOpen);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result means the fragment is active again, so the saved-state guard is lifted.
        this.afterOnSave = false;
        new StringBuilder("ChatFraUplive :: onActivityResult() params: requestCode = [").append(requestCode)
                .append("], resultCode = [").append(resultCode).append("], mAfterOnSave = [").append(this.afterOnSave)
                .append("]");
        // Only codes whose upper 16 bits are zero reach the share fragment: 102 >> 16 is 0 and
        // passes, while 0x10066 (65638) gives 1 and is skipped.
        if (requestCode >> 16 == 0 && this.shareFragment != null) {
            this.shareFragment.onActivityResult(requestCode, resultCode, data);
        }

        // An open recharge dialog sees every result.
        if (this.rechargeDialog != null) {
            this.rechargeDialog.onActivityResult(requestCode, resultCode, data);
        }

        // Request 4660 with RESULT_OK (-1) gives the recorder its publisher and capture
        // permission, then opens a record dialog for this live and host.
        if (requestCode == 4660 && resultCode == -1 && this.screenRecorder != null) {
            this.screenRecorder.setPublisher(this.recordClient);
            this.screenRecorder.setProjectionResult(resultCode, data);
            this.recordDialog = new RecordDialog(this.hostActivity);
            this.recordDialog.callback = this;
            this.recordDialog.liveId = this.liveId;
            this.recordDialog.ownerId = this.hostUid;
            this.recordDialog.show();
        }

        // Code 102 with RESULT_OK and data passes the picked gift id and URL to the bonus setting
        // dialog, if it is still showing.
        if (requestCode == 102 && resultCode == -1 && data != null) {
            if (this.giftSelectDialog != null && this.giftSelectDialog.isShowing()) {
                this.giftSelectDialog.setSelectedGift(data.getStringExtra("gift_id"), data.getStringExtra("gift_url"));
            }

        } else if (this.recordShareFragment != null && this.recordShareFragment.isDialogShowing()) {
            // When the 102 case does not match, an open record share fragment gets the result, and
            // only when it is not showing do cover crop codes reach CropHelper. For example, 102
            // with resultCode 0 falls through to these branches.
            this.recordShareFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == -1 && (requestCode == 127 || requestCode == 128) && this.uploadCoverManager != null
                    && this.uploadCoverManager.dialog != null) {
                CropHelper.handleResult(this.uploadCoverManager.dialog, requestCode, resultCode, data);
            }

        }
    }

    /**
     * Hides the bottom entries when the share panel is open or the keyboard is up: only share
     * closed with the keyboard down shows them. In compact mode the input mask does the reverse.
     */
    protected final void updateEntryVisibility(boolean shareShown) {
        boolean hide;
        if (!shareShown && !this.isKeyboardShowing()) {
            hide = false;
        } else {
            hide = true;
        }

        if (this.inputMaskView != null && this.compactMode) {
            this.inputMaskView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }

        this.entryManager.setVisible(!hide);
    }

    /**
     * Asks the server for the new-task state of this live; the answer updates the red dot and, if
     * lastTime is positive, schedules the next refresh through message 38.
     */
    public final void refreshNewTaskLive() {
        NewTaskLiveRefreshMessage taskMsg = new NewTaskLiveRefreshMessage(this.liveId, new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, final Object data) {
                // Only result 1 with refresh info is handled; on any other answer nothing is
                // scheduled, so the refresh cycle waits until message 38 is sent again.
                if (result == 1 && data != null && data instanceof NewTaskLiveRefreshMessage.NewTaskRefreshInfo) {
                    ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            NewTaskLiveRefreshMessage.NewTaskRefreshInfo refreshInfo =
                                    (NewTaskLiveRefreshMessage.NewTaskRefreshInfo) data;
                            ChatFraAudioUplive.this.onNewTaskRefresh(refreshInfo);
                            if (refreshInfo != null && refreshInfo.lastTime > 0) {
                                // A pending 38 is removed first so only one refresh is queued. A
                                // lastTime of 30 queues the next one in 30000 ms, and 0 or less
                                // stops the cycle.
                                ChatFraAudioUplive.this.mainHandler.removeMessages(38);
                                ChatFraAudioUplive.this.mainHandler.sendEmptyMessageDelayed(38, refreshInfo.lastTime * 1000);
                            }
                        }
                    });
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(taskMsg);
    }

    /**
     * Copies the current account into the host fields when one is loaded, creates the guardian
     * manager once, and asks a fresh guard manager for this host's guard info in this live.
     */
    public final void refreshGuardInfo() {
        if (this.accountInfo != null) {
            this.hostName = this.accountInfo.nickname;
            this.hostFace = this.accountInfo.face;
            this.hostUid = this.accountInfo.userId;
            this.hostStatus = this.accountInfo.statusFlag;
            this.hostExtraInfo = this.accountInfo.extraInfo;
        }

        // The guardian manager is made only once, and only with a non-empty host uid.
        if (this.guardinManager == null && !TextUtils.isEmpty(this.hostUid) && this.liveSession != null) {
            this.guardinManager = new GuardinManager(this.hostUid, 2);
            this.guardinManager.listener = this;
        }

        this.newGuardManager = new NewGuardManager();
        this.newGuardManager.callback = this;
        this.newGuardManager.requestGuardInfo(this.hostUid, this.liveId, null);
    }

    /**
     * Handles touches on the chat fragment layout. Touches pass unconsumed while the input is busy
     * or within 1000 ms of the input opening; otherwise the entries come back and an open share
     * panel closes.
     */
    protected final boolean handleTouch(MotionEvent motionEvent) {
        if (!this.inputBusy && System.currentTimeMillis() - this.inputShownTime >= 1000L) {
            this.entryManager.updateEntry(1);
            this.entryManager.setVisible(true);
            if (this.inputOpen) {
                this.toggleShare();
            }

            // An up (1) or cancel (3) action while the input view is up toggles it, but only more
            // than 1500 ms after the last toggle. With the last toggle at 4000 and an up at 5000
            // the gap is 1000, so nothing toggles and the gift panel check follows.
            if (this.canToggleInput() && (motionEvent.getAction() == 1 || motionEvent.getAction() == 3)
                    && System.currentTimeMillis() - this.lastTouchToggleTime > 1500L) {
                this.lastTouchToggleTime = System.currentTimeMillis();
                this.toggleInput();
                return false;
            }
            // A touch that did not toggle the input hides an open gift panel.
            if (this.giftPanelShown) {
                this.setGiftPanelHidden(true, (VCallUser) null);
            }

            new StringBuilder("event:  ").append(motionEvent.getPointerCount()).append("     event.getAction():   ")
                    .append(motionEvent.getAction());
            // Returning true consumes the touch; the false paths let it reach the views beneath.
            return true;
        }
        return false;
    }

    /**
     * Checks the overlays in a fixed order (share panel, gift panel, host bottom dialog, whisper
     * dialog) and returns true only when none is open. With explicit true it closes the first one
     * found; with false it only answers, as isOverlayBlocked uses it.
     */
    public final boolean dismissOverlays(boolean explicit) {
        if (this.inputOpen) {
            if (explicit) {
                this.toggleShare();
            }

            return false;
        } else if (this.giftPanelShown) {
            if (explicit) {
                this.setGiftPanelHidden(true, (VCallUser) null);
            }

            return false;
        } else if (this.hostBottomDialog != null) {
            if (explicit) {
                this.hostBottomDialog.dismiss();
            }

            return false;
        } else if (this.whisperDialog != null && this.whisperDialog.isVisible()) {
            if (explicit) {
                this.whisperDialog.dismissAllowingStateLoss();
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens or closes the message input. It needs chat permission and a logged-in account; a busy
     * input is left alone.
     */
    private void toggleInput() {
        if (this.inputBusy) {
            return;
        }
        if (!this.canChat) {
            return;
        }
        // Without login the login page opens with the values 2 and 5, and the input stays as it
        // is.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ApplicationDelegate.getHost().openLogin(ApplicationDelegate.getContext(), 2, 5);
            return;
        }
        // A new auth token is requested and the chat list is put in anchor mode before the input
        // changes.
        SessionManager.getInstance().requestAuthToken();
        this.applyAnchorState(Boolean.TRUE);
        // In both branches a showing keyboard is hidden and otherwise the input view is brought
        // up; inputBusy ends false either way.
        if (this.chatListManager.keyboardOpen) {
            if (this.isKeyboardShowing()) {
                this.hideKeyboard();
            } else {
                this.showInputView();
            }

            this.inputBusy = false;
            return;
        }
        if (this.isKeyboardShowing()) {
            this.hideKeyboard();
        } else {
            this.showInputView();
        }

        this.inputBusy = false;
    }

    /**
     * With the input shown, the fragment container appears, the entries hide and the fold button
     * turns invisible; hidden input reverses each of these.
     */
    private void updateInputLayout(boolean inputShown) {
        if (this.fragmentContainer != null) {
            this.fragmentContainer.setVisibility(inputShown ? View.VISIBLE : View.GONE);
        }

        if (this.inputMaskView != null && this.compactMode) {
            this.inputMaskView.setVisibility(inputShown ? View.INVISIBLE : View.VISIBLE);
        }

        this.entryManager.setVisible(!inputShown);
        if (this.foldButton != null && !this.compactMode) {
            // INVISIBLE rather than GONE keeps the fold button's space, so the layout does not
            // shift.
            this.foldButton.setVisibility(inputShown ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Passes the flag to the chat list; a null Boolean counts as false there.
     */
    private void applyAnchorState(Boolean isAnchor) {
        if (this.chatListManager != null) {
            this.chatListManager.setAnchorMode(isAnchor);
            this.chatListManager.setAnchorMode(isAnchor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.captureShare != null) {
            this.captureShare.startListening(this.captureShareCallback);
        }

        // The fragment is started again, so the saved-state guard is lifted.
        this.afterOnSave = false;
        new StringBuilder("ChatFraUplive :: onStart() mAfterOnSave: ").append(this.afterOnSave);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.captureShare != null) {
            this.captureShare.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.anchorDialog != null) {
            this.anchorDialog.dismiss();
        }

        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (ChatFraAudioUplive.this.faceShowCallback != null) {
                    ChatFraAudioUplive.this.faceShowCallback.onFaceShow(null);
                }
            }
        }, 700L);
        this.afterOnSave = false;
        new StringBuilder("ChatFraUplive :: onResume() mAfterOnSave = ").append(this.afterOnSave);
    }

    @Override
    public final void onPowerInfo(PowerInfoMessage message) {
        if (this.liveSolution != null) {
            this.liveSolution.receivePowerinfoMessage(message.getPowerInfo());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.audioVcallControl != null) {
            this.audioVcallControl.release();
            this.audioVcallControl = null;
        }

        if (this.panelManager != null) {
            // The panel items are handed to onStatusListUpdate before the panel manager is released.
            this.onStatusListUpdate(this.panelManager.getItems());
            this.panelManager.release();
        }

        this.chatListManager.release();
        this.giftAnimatorHelper.clearAnimator();
        // Removing every callback and message stops the invite task, pending announcements and the
        // task refresh from running after destroy.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.vCallHintManage.release();
        // These undo the account listener and EventBus registrations from onCreate.
        AccountManager.getInstance().removeStatusListener(this.accountStatusListener);
        EventBus.getDefault().unregister(this);
        if (this.screenStateReceiver != null) {
            // The screen receiver registered in onViewCreated is unregistered from the activity
            // here.
            this.getActivity().unregisterReceiver(this.screenStateReceiver);
        }

        LetterDispatcher.getInstance().removeReceiver(this);
        if (this.screenRecorder != null) {
            this.screenRecorder.release();
            this.screenRecorder = null;
        }

        if (this.keyboardManager != null) {
            this.keyboardManager.removeOnLiveKeyboardListener(this);
        }
    }

    /**
     * Opens the input view only when it is not already active: world mode 0, gift panel hidden,
     * input state 1 and the layout switched. The time is stored for handleTouch's 1000 ms guard.
     */
    public final void showInputView() {
        if (this.msgInputFragment == null) {
            return;
        }
        if (!this.msgInputFragment.isInputActive()) {
            this.msgInputFragment.worldMode = 0;
            this.setGiftPanelHidden(true, (VCallUser) null);
            this.msgInputFragment.setInputState(1);
            this.updateInputLayout(true);
            this.inputShownTime = System.currentTimeMillis();
        }
    }

    /**
     * Closes the input view only when it is active, with input state 0 and the layout switched
     * back.
     */
    public final void hideInputView() {
        if (this.msgInputFragment == null) {
            return;
        }
        if (this.msgInputFragment.isInputActive()) {
            this.msgInputFragment.setInputState(0);
            this.updateInputLayout(false);
        }
    }

    @Override
    public final void onCoinUpdate(int type, String diamondInc, String tips) {
        if (type != -1) {
            KewlLiveLogger.log("updateKcoin  GiftMsgContent:" + tips + " old mHostKCoin:" + this.hostKCoin);
        }

        if (type != 7000) {
            // diamondInc, and tips when present, must be decimal integer strings; Integer.valueOf
            // throws NumberFormatException otherwise.
            int incNum = Integer.valueOf(diamondInc);
            if (!TextUtils.isEmpty(tips)) {
                // With ratio 2, increment 5, tips "120" and hostKCoin 100, hostKCoin becomes
                // max(120, 100) = 120 and receivedKCoin grows by 10. Without tips hostKCoin
                // becomes 100 + 10 = 110.
                this.hostKCoin = Math.max(Integer.valueOf(tips).intValue(), this.hostKCoin);
                this.receivedKCoin += incNum * this.kCoinRatio;
            } else {
                this.hostKCoin += this.kCoinRatio * incNum;
                this.receivedKCoin += incNum * this.kCoinRatio;
            }

            if (this.callBack != null) {
                this.callBack.updateKCoin(this.receivedKCoin);
            }

            if (this.diamondText != null) {
                this.diamondText.setText("" + this.hostKCoin);
            }
        }
    }

    @Override
    public final void onCoinInfoUpdate(KCoinInfo kCoinInfo) {
        if (kCoinInfo != null) {
            KewlLiveLogger.log("initKcoin   kCoinInfo.mHostCurrencyNum:" + kCoinInfo.hostCurrencyNum + " old mHostKCoin:"
                    + this.hostKCoin + " hostid " + kCoinInfo.hostId + " mBoZhuUid " + this.hostUid);
            if (TextUtils.equals(kCoinInfo.hostId, this.hostUid)) {
                // max keeps counts from going back: a server value of 80 against a local 100
                // leaves 100, while 150 raises it to 150.
                this.hostKCoin = Math.max(kCoinInfo.hostCurrencyNum, this.hostKCoin);
                this.starNum = Math.max(kCoinInfo.starNum, this.starNum);
                this.receivedKCoin = Math.max(kCoinInfo.totalCurrency, this.receivedKCoin);
                this.kCoinRatio = kCoinInfo.ratio;
                this.kCoinExtra = kCoinInfo.extraNum;
            }
        } else {
            // Null info resets the counts to 0 and the ratio to 1.
            this.hostKCoin = 0;
            this.starNum = 0;
            this.receivedKCoin = 0;
            this.kCoinRatio = 1;
            this.kCoinExtra = 0;
        }

        if (this.callBack != null) {
            this.callBack.updateKCoin(this.receivedKCoin);
        }

        if (this.diamondText != null) {
            this.diamondText.setText("" + this.hostKCoin);
        }

        if (this.starCountText != null) {
            // The star count is formatted by formatCount before display.
            this.starCountText.setText(this.formatCount((long) this.starNum));
        }
    }

    @Override
    public final void showAnchorDialog(HeadIcon head, boolean isGuest) {
        if (this.anchorDialog != null) {
            this.anchorDialog.dismiss();
        }

        this.anchorDialog = new AnchorDialog(this.hostActivity);
        if (isGuest) {
            Dialog dialogGuest = this.anchorDialog.createOwnerDialog(this.anchorQueryManager, head.uid, this.liveId,
                    this.hostUid, this.isAnchorFlag, isGuest, false, this.isHostMode() ? null : this.anchorDialogListener);
            if (dialogGuest != null) {
                dialogGuest.show();
            }
            return;
        }
        // A selected head opens its card with head.extraInfo as the live id and marks the card as
        // PK; otherwise this live's id is used.
        String liveId = head.selected ? head.extraInfo : this.liveId;
        this.anchorDialog.isPk = head.selected;
        this.anchorDialog.fromAudio = true;
        this.anchorDialog.reset();
        final boolean isPk = head.selected;
        // Follow changes made from a PK card are posted to PkFollowController; others are not.
        this.anchorDialog.setFollowStatusCallback(new AnchorBaseDialog.FollowStatusCallback() {
            @Override
            public final void onFollowChanged(String hostId, boolean isFollow) {
                if (isPk) {
                    PkFollowController.postEvent(isFollow);
                }
            }
        });
        Dialog dialog = this.anchorDialog.createDialog(this.anchorQueryManager, head.uid, liveId, this.hostUid,
                head.nickname, head.avatarUrl, this.isAnchorFlag, this.canChat, this.isFollowed, this.getSourceTag(), false,
                this.isHostMode() ? null : this.anchorDialogListener);
        if (dialog != null) {
            dialog.show();
            this.anchorDialog.setBadgeType(head.badgeType);
            // The badge and the dismiss listener are set only after the card shows; the listener
            // clears anchorDialog when it closes.
            this.anchorDialog.setDismissListener(this.dismissListener);
        }
    }

    @Override
    public final void showAnchorDialogWithPair(Pair<String, String> hostInfo, boolean isGuest) {
        if (this.anchorDialog != null) {
            this.anchorDialog.dismiss();
        }

        this.anchorDialog = new AnchorDialog(this.hostActivity);
        if (isGuest) {
            Dialog dialog = this.anchorDialog.createOwnerDialog(this.anchorQueryManager, hostInfo.first, this.liveId,
                    this.hostUid, this.isAnchorFlag, isGuest, false, this.isHostMode() ? null : this.anchorDialogListener);
            if (dialog != null) {
                dialog.show();
            }

        } else {
            Dialog dialog = this.anchorDialog.createDialog(this.anchorQueryManager, hostInfo.first, this.liveId,
                    this.hostUid, hostInfo.second, "", this.isAnchorFlag, this.canChat, this.isFollowed,
                    this.getSourceTag(), false, this.isHostMode() ? null : this.anchorDialogListener);
            if (dialog != null) {
                dialog.show();
                this.anchorDialog.setDismissListener(this.dismissListener);
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (!CommonsSDK.isRecentTime(this.lastClickTime)) {
            this.lastClickTime = System.currentTimeMillis();
            int id = view.getId();
            // The head and the official host layout fall to the final branch, which opens the
            // current user's own card.
            if (id != R.id.img_user_head && id != R.id.official_host_layout) {
                if (id == R.id.img_official_head_new) {
                    // The official head opens the channel popup only for an official live with
                    // channel info; otherwise the click ends with nothing.
                    if (this.isOfficialLive() && this.officialChannelInfo != null) {
                        this.showOfficialChannelPopup(this.officialChannelInfo, false);
                        return;
                    }
                } else {
                    // The coin containers and the top content open the diamond board (1).
                    if (id == R.id.kcoin_container || id == R.id.kcoin_and_praise_container || id == R.id.top_content) {
                        this.showRankDialog(1);
                        PostALGDataUtil.postFunctionActive(1606);
                        return;
                    }

                    // The rank item and the leaderboard flash fall to the else near the end, which
                    // opens the diamond board without a function record.
                    if (id != R.id.layout_rank_item && id != R.id.leader_board_flash_view) {
                        if (id == R.id.star_num) {
                            this.showRankDialog(2);
                            PostALGDataUtil.postFunctionActive(1607);
                            return;
                        }

                        // Closing goes through the activity callback and records function 1605;
                        // without a callback only the record is made.
                        if (id == R.id.img_close) {
                            if (this.callBack != null) {
                                this.callBack.onCloseClick();
                            }

                            PostALGDataUtil.postFunctionActive(1605);
                            return;
                        }

                        // Each tap builds a new invite dialog sharing the liveSession lock, but
                        // only while the activity callback is set.
                        if (id == R.id.txt_invite) {
                            if (this.callBack != null) {
                                this.inviteDialogManager = new InviteDialogManager(this.liveSession, this.getContext(),
                                        new ChatFraAudioUpliveInviteButtonListener(this));
                                this.inviteDialogManager.showDialog();
                            }

                            PostALGDataUtil.postFunctionActive(1602);
                            return;
                        }

                        // A friend_count click does nothing.
                        if (id != R.id.friend_count) {
                            if (id == R.id.send_button) {
                                if (!AccountManager.getInstance().isLoggedIn()) {
                                    ApplicationDelegate.getHost().openLogin(ApplicationDelegate.getContext(), 2, 8);
                                    return;
                                }

                                if (this.msgInputFragment != null) {
                                    String sendMsg = this.msgInputFragment.getInputText();
                                    if (LocalPicPushMgr.isSpecialRegion()) {
                                        if (TextUtils.isEmpty(sendMsg.replaceAll("\u3000", ""))) {
                                            return;
                                        }

                                        sendMsg = StringUtil.trimText(sendMsg);
                                    }

                                    // A non-empty message is sent on a background thread and
                                    // reported with the chat source; an empty one is not sent.
                                    if (!TextUtils.isEmpty(sendMsg)) {
                                        BackgroundThread.post(new ChatFraAudioUpliveSendTextRunnable(this, sendMsg));
                                        ChatInfocUtil.reportChatEvent(this.liveId, this.chatSource);
                                    }

                                }

                                return;
                            }

                            // The title opens the official channel popup for an official live,
                            // otherwise the current user's own card.
                            if (id == R.id.user_title) {
                                if (this.isOfficialLive() && this.officialChannelInfo != null) {
                                    this.showOfficialChannelPopup(this.officialChannelInfo, false);
                                    return;
                                }

                                this.anchorDialog = new AnchorDialog(this.hostActivity);
                                Dialog createSimpleDialog = this.anchorDialog.createOwnerDialog(this.anchorQueryManager,
                                        AccountManager.getInstance().getUserId(), this.liveId, this.hostUid,
                                        this.isAnchorFlag, true, false,
                                        this.isHostMode() ? null : this.anchorDialogListener);
                                if (createSimpleDialog != null) {
                                    createSimpleDialog.show();
                                    this.hideKeyboard();
                                }

                                PostALGDataUtil.postFunctionActive(1601);
                                return;
                            }

                            // The promotion image opens recharge for a logged-in user and the
                            // login page otherwise.
                            if (id == R.id.promotion_img) {
                                this.hideKeyboard();
                                if (AccountManager.getInstance().isLoggedIn()) {
                                    this.showRechargeDialog(101, (String) null);
                                } else {
                                    ApplicationDelegate.getHost().openLogin(ApplicationDelegate.getContext(), 2, 5);
                                }

                                return;
                            }

                            // The guard star starts a guard purchase only in host mode with video
                            // info loaded; otherwise the click ends with nothing.
                            if (id == R.id.view_guard_star) {
                                if (this.videoInfo != null && this.isHostMode()) {
                                    NewGuardManager.startGuardPurchase(this.hostActivity, this.liveId, this.hostUid,
                                            this.videoInfo.vid, 1, this.guardPurchaseCallback);
                                    return;
                                }
                            } else if (id == R.id.task_bonus_layout && this.taskBonusMsg != null) {
                                this.openTaskBonus();
                                return;
                            }

                            return;
                        }
                    } else {
                        this.showRankDialog(1);
                        return;
                    }
                }

            } else {
                // The current user's own card opens, and a head click is reported with relation 1
                // when not following the host and 2 when following.
                this.anchorDialog = new AnchorDialog(this.hostActivity);
                Dialog dialog = this.anchorDialog.createOwnerDialog(this.anchorQueryManager,
                        AccountManager.getInstance().getUserId(), this.liveId, this.hostUid, this.isAnchorFlag, true,
                        false, this.isHostMode() ? null : this.anchorDialogListener);
                if (dialog != null) {
                    dialog.show();
                    this.hideKeyboard();
                    if (this.videoInfo != null) {
                        int relation = !this.isFollowed ? 1 : 2;
                        InfocUtil.reportHeadClick(this.hostUid, relation, 1, 1);
                    }
                }

                PostALGDataUtil.postFunctionActive(1601);
            }

        }
    }

    /**
     * The recharge dialog is posted to mainHandler, so this may be called from any thread.
     */
    public final void onNoMoney() {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ChatFraAudioUplive.this.showRechargeDialog(101, (String) null);
            }
        });
    }

    @Override
    public final void onRecordShareResult(String result, String videoPath) {
        super.onRecordShareResult(result, videoPath);
    }

    /**
     * Without video info the bonus mode is 1; otherwise it is the live's vType.
     */
    public final int getBonusMode() {
        return this.videoInfo == null ? 1 : this.videoInfo.vType;
    }

    /**
     * Only a non-null item marked as sending closes the bonus dialog and refreshes the entry.
     */
    public final void onBonusMsg(GiftShowItemBean item) {
        if (item == null) {
            return;
        }
        if (item.sending) {
            this.onBonusSending();
        }
    }

    @Override
    public final Rect getVcallViewRect(String id) {
        return this.getUserRect(id);
    }

    /**
     * True only when no overlay is open and neither a popup nor a user card is showing.
     */
    public final boolean canShowOverlay() {
        return !this.isOverlayBlocked() && !this.isDialogShowing();
    }

    @Override
    public final boolean onBackPressed() {
        CRLog.trace();
        if (this.inputOpen) {
            this.toggleShare();
            return true;
        } else if (this.canChat && this.canToggleInput()) {
            this.toggleInput();
            return true;
        } else {
            boolean panelShown = false;
            // The data panel counts as showing only while its view is VISIBLE.
            if (this.panelManager != null) {
                panelShown = this.panelManager.isShowing();
            }

            if (panelShown) {
                if (this.panelManager != null) {
                    this.panelManager.dismiss();
                }

                return true;
            } else if (this.gameChooseDialog != null && this.gameChooseDialog.isShowing()) {
                if (this.gameChooseDialog != null) {
                    this.gameChooseDialog.dismiss();
                }

                return true;
            } else if (!this.giftPanelShown || this.giftFragment == null) {
                return false;
            } else {
                this.setGiftPanelHidden(true, (VCallUser) null);
                return true;
            }
        }
    }

    @Override
    public final void onPraiseCountChanged(long count) {
        if (this.diamondText != null) {
            this.diamondText.setText(this.formatCount(count));
        }
    }

    @Override
    public final void onMessageReceived(MessageContent messageContent) {
        if (messageContent instanceof GiftMsgContent) {
            GiftMsgContent giftContent = (GiftMsgContent) messageContent;
            String senderId = giftContent.getUid();
            // getGold must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise.
            int gold = Integer.parseInt(giftContent.getGold());
            int giftCount = this.countGift(senderId);
            // A sender's gifts 1 to 5 get tier 257, 6 to 8 tier 258, and 9 onward tier 259; the
            // sixth gift from one user is 258.
            if (giftCount <= 5) {
                giftContent.mCountType = 257;
            } else if (giftCount <= 8) {
                giftContent.mCountType = 258;
            } else {
                giftContent.mCountType = 259;
            }

            // The coin value is gold times the ratio: 10 gold at ratio 2 gives 20.
            giftContent.mGiftKValue = gold * this.kCoinRatio;
            AccountManager.getInstance();
            if (giftContent.isPkOtherGift()) {
                // A grade gift announces its grade count; any other counts as 1.
                int count = giftContent.isGradeGift() ? giftContent.getGradeCount() : 1;
                super.onMessageReceived(new AnnounceMsgContent(this.getString(R.string.pk_support_recieve_gift,
                        giftContent.getName(), giftContent.getParam2(), Integer.valueOf(count)), "3"));
            }
        }

        super.onMessageReceived(messageContent);
        if (messageContent instanceof StarMsgContent) {
            StarMsgContent starContent = (StarMsgContent) messageContent;
            if (starContent.isPkOtherGift()) {
                int count = starContent.isGradeGift() ? starContent.getGradeCount() : 1;
                super.onMessageReceived(new AnnounceMsgContent(this.getString(R.string.pk_support_recieve_gift,
                        starContent.getMyName(), starContent.getParam2(), Integer.valueOf(count)), "3"));
            }
        }

        // Only chat messages raise the chat count.
        if (messageContent instanceof ChatMsgContent) {
            this.chatMsgCount++;
        }
    }

    @Override
    public final void onLiveTick(int tick) {
        super.onLiveTick(tick);
    }

    /**
     * Adds one to the sender's count and returns the new total, creating the map if needed; a
     * first gift returns 1 and the third returns 3.
     */
    private int countGift(String uid) {
        if (this.giftCountMap == null) {
            this.giftCountMap = new HashMap<>();
        }

        Integer count = this.giftCountMap.get(uid);
        if (count == null) {
            this.giftCountMap.put(uid, 1);
            return 1;
        }
        this.giftCountMap.put(uid, count.intValue() + 1);
        return count.intValue() + 1;
    }

    @Override
    public final int onSysMsg(LetterSysMsgContent msg) {
        if (msg != null && msg.type == 3 && msg.status == 2) {
            msg.status = 1;
            this.onMessageReceived(msg);
        }

        return 2;
    }

    @Override
    public final int onChargePrize(ChargePrizeMsgContent msg) {
        new StringBuilder("CharFraUplive::onReceive ").append(msg);
        if (msg != null) {
            this.onMessageReceived(msg);
        }

        return 1;
    }

    @Override
    public final int onSittingReward(final SittingRewardMsgContent msg) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ChatFraAudioUplive.showSittingResult(ChatFraAudioUplive.this, msg);
            }
        });
        return 1;
    }

    @Override
    public final void onShareClicked(String path) {
        if (this.shareFragment != null) {
            this.shareScreenshot = true;
            this.screenshotPath = path;
            this.prepareScreenshotShare();
            this.toggleShare();
            BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot2");
            tracer.setInt("kid", 1);
            tracer.report();
        }
    }

    @Override
    public final void onCaptureReleased() {
        this.captureShareDialog = null;
        this.captureReleased = true;
        this.dismissAllDialogs();
    }

    @Override
    public final void onShowDenied() {
        this.captureShareDialog = null;
        this.captureReleased = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.afterOnSave = true;
        new StringBuilder("ChatFraUplive :: onSaveInstanceState() params: mAfterOnSave = [").append(this.afterOnSave)
                .append("]");
    }

    @Override
    public final void onRecordFinished(final String videoPath, String coverPath) {
        if (this.afterOnSave) {
            return;
        }
        // The video and cover paths go into a publish info for the share panel.
        final VidInfo vidInfo = new PublishVidInfo();
        vidInfo.videoPath = videoPath;
        vidInfo.coverPath = coverPath;
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                new StringBuilder("RecordVideoPath:").append(videoPath);
                if (ChatFraAudioUplive.this.hostActivity != null && !ChatFraAudioUplive.this.hostActivity.isFinishing()
                        && !ChatFraAudioUplive.this.hostActivity.isDestroyed()) {
                    if (ScreenRecorder.isRecordValid(videoPath) && ChatFraAudioUplive.this.videoInfo != null) {
                        // The record share panel takes the liveSession lock; if another exclusive
                        // dialog holds it, the panel does not show.
                        if (!ChatFraAudioUplive.this.lockDialog(ChatFraAudioUplive.this.liveSession)) {
                            return;
                        }
                        if (ChatFraAudioUplive.this.recordShareFragment == null) {
                            ChatFraAudioUplive.this.recordShareFragment = new RecordShareFragment();
                        }
                        // The lock is released and the panel reference cleared only when the panel
                        // is dismissed.
                        ChatFraAudioUplive.this.recordShareFragment.dismissListener = new RecordShareFragment.DismissListener() {
                            @Override
                            public final void onDismissed() {
                                ChatFraAudioUplive.this.unlockDialog(ChatFraAudioUplive.this.liveSession);
                                ChatFraAudioUplive.this.recordShareFragment = null;
                            }
                        };
                        ChatFraAudioUplive.this.recordShareFragment.bindVideo(ChatFraAudioUplive.this.videoInfo, vidInfo);
                        ChatFraAudioUplive.this.recordShareFragment.show(ChatFraAudioUplive.this.getFragmentManager(),
                                "RecordShareDialog");
                        return;
                    }
                    // An invalid recording, or one made without video info, shows the error toast
                    // instead.
                    ToastUtils.show(ChatFraAudioUplive.this.hostActivity,
                            ChatFraAudioUplive.this.hostActivity.getString(R.string.record_error), 0);
                }
            }
        });
    }

    @Override
    public final void onRecordStopped() {
        // The stop is handled on mainHandler's thread; the record dialog finishes with code 3 and
        // is dropped, and the input layout shows again (0 is View.VISIBLE).
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The record dialog may already have been closed by dismissAllDialogs.
                if (ChatFraAudioUplive.this.recordDialog != null) {
                    ChatFraAudioUplive.this.recordDialog.finishRecording(3);
                }
                ChatFraAudioUplive.this.recordDialog = null;
                if (ChatFraAudioUplive.this.msgInputFragment != null) {
                    ChatFraAudioUplive.this.msgInputFragment.setInputLayoutVisibility(0);
                }
            }
        });
    }

    @Override
    public final void onRecordDialogShown() {
        if (this.msgInputFragment != null) {
            this.msgInputFragment.setInputLayoutVisibility(4);
        }
    }

    @Override
    public final void onStartRecord() {
        if (this.screenRecorder != null) {
            this.screenRecorder.startRecord();
            this.closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStopRecord(boolean save) {
        if (this.screenRecorder != null) {
            this.screenRecorder.stopRecord(save);
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRecordDialogDismissed() {
        if (this.msgInputFragment != null) {
            this.msgInputFragment.setInputLayoutVisibility(0);
        }
    }

    @Override
    public final void onKeyboardShown() {
        if (this.chatListManager != null) {
            this.chatListManager.keyboardOpen = true;
        }
        this.animateSlide(true, this.topView);
        this.animateSlide(true, this.drawingGameContainer);
    }

    @Override
    public final void onKeyboardHidden() {
        if (this.chatListManager != null) {
            this.chatListManager.keyboardOpen = false;
        }
        this.updateInputLayout(false);
        this.animateSlide(false, this.topView);
        this.animateSlide(false, this.drawingGameContainer);
        if (this.chatFragmentLayout != null) {
            this.chatFragmentLayout.requestFocus();
        }
        this.hideInputView();
    }

    @Override
    public final void onBonusMsgContent(BonusMsgContent content) {
        super.onBonusMsgContent(content);
        this.hideKeyboard();
    }

    @Override
    public final void dismissAllDialogs() {
        super.dismissAllDialogs();
        this.dismissRecordDialogs();
    }

    /**
     * Closes the base class's dialogs and the shared set, then finishes and clears the record
     * dialog; onRecordStopped copes with it being null afterwards.
     */
    private void dismissRecordDialogs() {
        super.dismissAllDialogs();
        this.dismissDialogs(this.recordDialog);
        if (this.recordDialog != null) {
            this.recordDialog.dismissDialog();
            this.recordDialog = null;
        }
    }

    @Override
    protected final void dismissDialogs(RecordDialog dialog) {
        super.dismissDialogs(dialog);
        if (this.hostBonusDialog != null && this.hostBonusDialog.isDialogShowing()) {
            this.hostBonusDialog.dismissDialog();
        }
        if (this.giftDialog != null && this.giftDialog.isShowing()) {
            this.giftDialog.dismiss();
            this.giftDialog = null;
        }
        if (this.giftSelectDialog != null && this.giftSelectDialog.isShowing()) {
            this.giftSelectDialog.dismiss();
            this.giftSelectDialog = null;
        }
        if (this.isKeyboardShowing()) {
            this.hideKeyboard();
        }
        if (this.inviteDialogManager != null) {
            this.inviteDialogManager.unlock();
        }
        if (this.anchorDialog != null) {
            this.anchorDialog.dismiss();
        }
        if (this.levelDialog != null && this.levelDialog.isShowing()) {
            this.levelDialog.dismiss();
            this.levelDialog = null;
        }
        if (this.levelUpDialogsManager != null) {
            this.levelUpDialogsManager.dismissDialogs();
        }
        if (this.blockListDialog != null) {
            this.blockListDialog.dismiss();
            this.blockListDialog = null;
        }
        this.dismissExtraDialogs();
    }

    @Override
    public final void onMessageUpdated(MessageContent content) {
        super.onMessageUpdated(content);
    }

    public final void refreshBonusEntry() {
        // With a configured bonus the entry shows, except that it turns invisible while the share
        // panel is open; without one it is gone.
        if (this.bonusLayout != null) {
            BonusManager.getInstance();
            if (BonusManager.getBonusCount() != null) {
                this.bonusLayout.setVisibility(this.inputOpen ? View.INVISIBLE : View.VISIBLE);
                return;
            }
            this.bonusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered by EventBus on the main thread after registration in onCreate. Type 1 results: 1
     * succeeds, 7 opens the limit dialog, anything else fails; type 2: 1 succeeds, anything else
     * fails; other types are ignored.
     */
    public void onEventMainThread(AdminOperateEvent event) {
        if (event == null) {
            return;
        }
        int result = event.result;
        int type = event.type;
        if (type != 1) {
            if (type == 2) {
                if (result == 1) {
                    CustomToast.showText(this.hostActivity, getString(R.string.admin_cancel_success_toast), 1000);
                    return;
                }
                CustomToast.showText(this.hostActivity, getString(R.string.admin_cancel_failed_toast), 1000);
            }
            return;
        }
        if (result == 1) {
            CustomToast.showText(this.hostActivity, getString(R.string.admin_set_success_toast), 1000);
            return;
        }
        if (result == 7) {
            DialogSdkUtil.createMsgLiveDialog(this.hostActivity, getString(R.string.admin_limit_tip)).show();
            return;
        }
        CustomToast.showText(this.hostActivity, getString(R.string.admin_set_failed_toast), 1000);
    }

    @Override
    public final void onLevelTempletUpdate(int i, int level, int i2, int i3, LevelTempletGame.StarInfo info, int i4,
            int i5, String s) {
        super.onLevelTempletUpdate(i, level, i2, i3, info, i4, i5, s);
        this.checkThreeStep(level);
    }

    @Override
    public final void onLevelChanged(int level) {
        super.onLevelChanged(level);
        if (!LevelTempletSrcManager.getInstance().loading) {
            this.checkThreeStep(level);
        }
    }

    /**
     * Builds the guide key from activevid, so "v9" gives "config_three_step_v9" and a null gives
     * "config_three_step_null". The guide shows only in host mode, when the manager wants it and
     * the live has not ended.
     */
    private void checkThreeStep(int level) {
        String activeVid = LevelTempletSrcManager.getInstance().getString("activevid");
        int levels = LevelTempletSrcManager.getInstance().getInt("levels");
        if (this.isHostMode() && this.threeStepManager != null
                && this.threeStepManager.shouldShowGuide(level, levels, "config_three_step_".concat(String.valueOf(activeVid)))
                && !this.isLiveEnded()) {
            this.threeStepManager.showGuide(level, levels, "config_three_step_".concat(String.valueOf(activeVid)), null);
        }
    }

    public final void onLiveSolutionReady(int state) {
        // Takes the live solution from the record client each time; setupLiveSolution builds the
        // vcall control only on the first call that also finds a push config.
        this.liveSolution = this.recordClient.getLiveSolution();
        if (this.liveSolution != null) {
            this.setupLiveSolution(this.liveSolution);
        }
    }

    /**
     * Refreshes the entries, then, the first time the push config for 10 is present, builds the
     * vcall control with its voice count and the room id, attaches it to the vcall container and
     * starts it.
     */
    private void setupLiveSolution(CommonIMLive live) {
        if (live == null) {
            return;
        }
        this.entryManager.refreshVisibility();
        LiveConfig.getInstance();
        LiveConfig.LivePushConfigData livePushConfigData = LiveConfig.getLiveConfig(10, true, false);
        // A missing push config leaves the control null, so a later call can still build it.
        if (this.audioVcallControl == null && livePushConfigData != null) {
            this.audioVcallControl = new HostAudioLiveVcallControl(this.liveId, live.getRoomId(), this.hostActivity,
                    livePushConfigData.getVoiceNum(), live);
            this.vcallControl = this.audioVcallControl;
            this.audioVcallControl.attachView(this.vcallUnionContainer);
            this.audioVcallControl.start();
            this.audioVcallControl.setCallback((AudioLiveVcallControl.IGroupAudioVcallCallback) this);
            this.audioVcallControl.setCallBack((LiveRoomAudioLiveVcallControl.LiveAudioCallBack) this);
            // The sound monitor starts at 400 and the delegate is set only when the vcall control
            // is first made.
            this.liveSolution.startSoundMonitor(400);
            this.liveSolution.setDelegate(new CommonIMLive.Delegate() {
                @Override
                public final void onRoomDisconnect(int code, String msg) {
                    // A room disconnect is forwarded to the activity callback when one is set.
                    if (ChatFraAudioUplive.this.callBack != null) {
                        ChatFraAudioUplive.this.callBack.onRoomDisconnect();
                    }
                }

                @Override
                public final void onRemoteAudioVolume(String userId, int volume) {
                    // Each remote volume report passes that user's volume to updateUserMute on the
                    // vcall control.
                    if (ChatFraAudioUplive.this.audioVcallControl != null) {
                        ChatFraAudioUplive.this.audioVcallControl.updateUserMute(userId, volume);
                    }
                }

                @Override
                public final void onAudioVolume(int volume) {
                }

                @Override
                public final void onContextReady() {
                }

                @Override
                public final void onForWardqCloudUrl(String s, String s1, String s2,
                        CommonIMLive.ReSendNetCallBack back) {
                }

                @Override
                public final void onLefAllRoom() {
                }

                @Override
                public final void onLinkRoomSuccess() {
                }

                @Override
                public final void onMixStreamSuccess() {
                }

                @Override
                public final void onPlayerPlayingTick(String s, String s1, Double d) {
                }

                @Override
                public final void onRemoteQualityReport(int i, String s, String s1, long l, long l1, long l2) {
                }

                @Override
                public final void onRemoteStreamRecvd(String userId, boolean exist) {
                }

                @Override
                public final void onRemoteStreamUrl(String s, String s1) {
                }

                @Override
                public final boolean onRemoteVideoBegin(String s) {
                    return false;
                }

                @Override
                public final void onRemoteVideoEnd(String s) {
                }

                @Override
                public final void onSendPowerinfoMessage(String s) {
                }
            });
        }
    }

    @Override
    public final void refreshGiftPanel() {
        super.refreshGiftPanel();
        if (this.giftFragment != null) {
            this.giftFragment.refreshTabs();
        }
    }

    @Override
    public final void showVcallGiftPanel(boolean show, VCallUser user, BaseVcallControl.GiftVcallHostCallback callback) {
        super.showVcallGiftPanel(show, user, callback);
        if (!this.dismissOverlays(true)) {
            return;
        }
        this.setGiftPanelHidden(!show, user);
        if (this.giftFragment != null) {
            this.giftFragment.setVcallCallback(callback);
        }
    }

    @Override
    public final void onGroupAudioOper(GroupAudioOperMsgContent content) {
        if (this.audioVcallControl != null) {
            this.audioVcallControl.handleOperMsg(content);
        }
    }

    @Override
    public final void setUvCount(int viewers, boolean z) {
        if (viewers <= this.maxViewerCount) {
            return;
        }
        this.maxViewerCount = viewers;
    }

    @Override
    public final void onJoinChatroom(JoinChatroomMsgContent joinMessage, boolean enter, boolean isHost) {
        super.onJoinChatroom(joinMessage, enter, isHost);
    }

    @Override
    public final void onLiveTips(LiveTipsMsgContent content) {
        super.onLiveTips(content);
        new StringBuilder("ChatFraUplive :: onReceiveLiveTipsContent() params: msgContent = [").append(content)
                .append("]");
        AccountManager.getInstance();
    }

    @Override
    public final void onAnchorLevelUp(AnchorLevelUpData levelUpData) {
        if (!this.isHostMode()) {
            return;
        }
        if (AccountManager.getInstance().getCurrentAccount().anchorLevel < levelUpData.level) {
            AccountManager.getInstance().setAdState(levelUpData.level);
            if (this.anchorLevelDialogManager == null) {
                this.anchorLevelDialogManager = new AnchorLevelDialogManager(this.hostActivity, this.uiHandler, null);
            }

            if (!this.levelDialogBlocked) {
                this.hideKeyboard();
                this.anchorLevelDialogManager.showLevelUp(levelUpData);
            }
        }
    }

    public final void showBlockList() {
        // Only the host can open the banned list.
        if (!this.isHostMode()) {
            return;
        }
        this.blockListDialog = BlockListDialog.newInstance(this.getActivity(), this.liveId);
        this.blockListDialog.show(this.getChildFragmentManager(), "banned");
    }

    @Override
    protected final boolean checkVideoInfo() {
        boolean videoInfoState = super.checkVideoInfo();
        LogHelper.d(CLASS_NAME, "checkVideoInfo = ".concat(String.valueOf(videoInfoState)));
        return videoInfoState;
    }

    @Override
    protected final void showContributorDialog(ContributionUserInfo info) {
        if (info == null) {
            return;
        }
        this.anchorDialog = new AnchorDialog(this.hostActivity);
        Dialog dialog;
        if (TextUtils.equals(info.uid, AccountManager.getInstance().getUserId())) {
            dialog = this.anchorDialog.createOwnerDialog(this.anchorQueryManager, info.uid, this.liveId, this.hostUid,
                    this.isAnchorFlag, true, false, this.isHostMode() ? null : this.anchorDialogListener);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            dialog = this.anchorDialog.createDialog(this.anchorQueryManager, info.uid, this.liveId, this.hostUid,
                    info.nickname, "", this.isAnchorFlag, this.canChat, this.isFollowed, this.getSourceTag(), false,
                    this.isHostMode() ? null : this.anchorDialogListener);
            if (dialog != null) {
                dialog.show();
            }
        }

        // The click is reported as action 23 only with a live id and a hot rank view.
        if (!TextUtils.isEmpty(this.liveId) && this.hotRankText != null) {
            LiveLeaderBoardReport.reportBikiniAction(23, AccountManager.getInstance().getUserId(), this.liveId, info.uid);
        }
    }

    protected final String getLiveId() {
        return this.liveId;
    }

    protected final String getCurrentUid() {
        return AccountManager.getInstance().getUserId();
    }

    protected final boolean isArRegionUser() {
        return CommonsSDK.isArRegion(AccountManager.getInstance().getCurrentAccount().area);
    }

    public void onEventMainThread(UpdateTaskDiamond updateTaskDiamond) {
        // max keeps the count from falling: with 100 coins, 20 diamonds give 120 and -5 leaves
        // 100.
        this.hostKCoin = Math.max((int) updateTaskDiamond.diamonds + this.hostKCoin, this.hostKCoin);
        if (this.diamondText != null) {
            this.diamondText.setText("" + this.hostKCoin);
        }
    }

    @Override
    protected final boolean checkRecharge(int source) {
        if (!super.checkRecharge(source)) {
            return false;
        }
        this.showRechargeDialog(source, (String) null);
        return true;
    }

    @Override
    public final ChatGiftFragmentV2 getGiftFragment() {
        return this.giftFragment;
    }

    @Override
    protected final void setGiftPanelHidden(boolean hidden, VCallUser vUser) {
        super.setGiftPanelHidden(hidden, vUser);
        if (this.audioVcallControl != null && hidden) {
            this.audioVcallControl.clearSelection();
        }
    }

    @Override
    public final void onDrawGameStart() {
        super.onDrawGameStart();
        if (this.liveSolution != null) {
            this.liveSolution.setDrawGameStart(true);
        }
    }

    @Override
    public final void onDrawGameEnd() {
        super.onDrawGameEnd();
        if (this.liveSolution != null) {
            this.liveSolution.setDrawGameStart(false);
        }
    }

    /**
     * Adds the input fragment, which hides its share button when isAnchorFlag is set and reports
     * keyboard and send events to the fragment, then the share fragment; both commit allowing
     * state loss.
     */
    static void setupInputAndShare(ChatFraAudioUplive fragment) {
        fragment.msgInputFragment = new MsgInputFragment();
        fragment.msgInputFragment.hideShare = fragment.isAnchorFlag;
        fragment.msgInputFragment.attachSdk(fragment, fragment.chatFragmentLayout, fragment.canChat);
        fragment.msgInputFragment.keyboardListener = fragment;
        fragment.msgInputFragment.normalSendListener = fragment;
        fragment.msgInputFragment.worldMode = 0;
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.input_view_container, fragment.msgInputFragment).commitAllowingStateLoss();
        fragment.shareFragment = new LiveShareFragment();
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.share_for_uplive_container, fragment.shareFragment).commitAllowingStateLoss();
    }

    /**
     * The capture dialog shares the liveSession lock and reports share clicks to the fragment.
     */
    static void createCaptureShareDialog(ChatFraAudioUplive fragment) {
        fragment.captureShareDialog = new CaptureShareDialog(fragment.getActivity(), fragment.liveSession);
        fragment.captureShareDialog.shareCallback = fragment;
    }

    /**
     * The result dialog shows only in host mode with a message.
     */
    static void showSittingResult(ChatFraAudioUplive fragment, SittingRewardMsgContent msg) {
        if (fragment.isHostMode() && msg != null) {
            SittingResultDialog dialog = SittingResultDialog.bindDialogManager(fragment.hostActivity);
            dialog.rewardContent = msg;
            dialog.setOnDismissListener(new ChatFraAudioUpliveSittingResultDismissListener(fragment));
            dialog.show();
        }
    }

    /**
     * The invite dialog shows only while the live runs, the cloud switch is 1 and this user has
     * not seen it before; all other dialogs close first.
     */
    static void showInviteDialog(ChatFraAudioUplive fragment) {
        if (!fragment.isLiveEnded() && CloudConfigDefine.getInviteSwitch() == 1
                && !ServiceConfigManager.getInstance(fragment.getContext())
                        .isInviteDialogShown(AccountManager.getInstance().getUserId())) {
            fragment.dismissAllDialogs();
            fragment.inviteDialogManager = new InviteDialogManager(fragment.liveSession, fragment.getContext(),
                    new ChatFraAudioUpliveInviteButtonListener(fragment));
            fragment.inviteDialogManager.showDialog();
        }
    }

    /**
     * Only one bottom dialog at a time, and only when no overlay is open; with one open, the first
     * call closes it and a second call opens the bottom dialog.
     */
    static void showHostBottomDialog(ChatFraAudioUplive fragment) {
        if (fragment.hostBottomDialog == null && fragment.dismissOverlays(true)) {
            fragment.hostBottomDialog = new AudioHostBottomDialog(fragment.hostActivity,
                    new ChatFraAudioUpliveHostBottomDialogCallback(fragment));
            fragment.hostBottomDialog.show();
        }
    }

    @Override
    public final int onGroupMsg(GroupMsg msg) {
        return 2;
    }

    @Override
    public final int onLetterMsg(LetterMsg msg) {
        return 2;
    }

    @Override
    public final int onNotificationMsg(BaseNotificationMsgContent content) {
        return 2;
    }

    @Override
    public final void onSendLetter(UserInfo info, SendLetterMessage message) {
    }

    @Override
    public final void onGiftShow(GiftShowItemBean bean) {
    }

    @Override
    protected final void onStatusListUpdate(List<Object> list) {
    }

    /** The guests on a seat with a call running. */
    @Override
    public final boolean containsVcallUser(String uid) {
        // Compares the uid with each seat's user through TextUtils.equals; without a vcall control
        // the answer is false.
        if (this.audioVcallControl != null) {
            for (SevenVcallData data : this.audioVcallControl.getVcallDataList()) {
                if (TextUtils.equals(data.vCallUser.uid, uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int getVcallCount() {
        // Counts the seats in the vcall data list, or 0 without a control.
        return this.audioVcallControl == null ? 0 : this.audioVcallControl.getVcallDataList().size();
    }

    @Override
    public final boolean isWatchLive() {
        // This fragment is the host's side, never a viewer's.
        return false;
    }

    protected final void onLayoutReady() {
    }

    public final void showTaskGiftPanel() {
    }

    public final boolean isTaskGiftBlocked() {
        return false;
    }

    @Override
    public final void onLetterRead(LetterMsg msg) {
    }

    @Override
    public final void onGiftHide(GiftShowItemBean bean) {
    }

    public final void onViewerCountChanged(int count) {
    }

    /** The keyboard manager learns of the keyboard from the root view's layout changes. */
    private void onRootAttached(View root) {
        if (this.keyboardManager != null && root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardManager.layoutListener);
        }
    }

    /**
     * Removes the listener added in onRootAttached.
     */
    private void onRootDetached(View root) {
        if (this.keyboardManager != null && root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardManager.layoutListener);
        }
    }

    /**
     * The chat list starts in anchor mode when isAnchorFlag is set.
     */
    private void initChatList() {
        this.chatListManager = new ChatListManager();
        this.chatListManager.setAnchorMode(this.isAnchorFlag);
    }

    /**
     * INVISIBLE keeps the chat list's space while it is hidden.
     */
    private void setChatVisible(boolean visible) {
        if (this.chatMsgLayout != null) {
            this.chatMsgLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The data panel gets its view and the live and host ids it uses when it loads items.
     */
    private void initBottomViews(View root) {
        this.inputMaskView = root.findViewById(R.id.input_mask_view);
        this.panelManager.panel = root.findViewById(R.id.live_data_panel);
        this.panelManager.liveId = this.liveId;
        this.panelManager.hostId = this.hostUid;
        this.entryManager.setPanel(this.bottomEntryLayout);
    }

    /**
     * Entry visibility starts from the share panel state.
     */
    private void initBottomEntries() {
        this.entryManager.refreshVisibility();
        this.updateEntryVisibility(this.inputOpen);
    }

    /** The head, coins, stars, invite, title and rank views of the top bar all go to onClick. */
    private void initTopBar() {
        int[] ids = {R.id.img_user_head, R.id.official_host_layout, R.id.img_official_head_new, R.id.kcoin_container,
                R.id.kcoin_and_praise_container, R.id.star_num, R.id.txt_invite, R.id.friend_count, R.id.user_title,
                R.id.layout_rank_item, R.id.leader_board_flash_view, R.id.task_bonus_layout};
        for (int id : ids) {
            View view = this.rootView.findViewById(id);
            // Ids missing from the layout are skipped.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private void initHeadViews(View root) {
        // The host's head loads from hostFace with the default icon as placeholder.
        this.hostHeadView = (AsyncCircleImageView) root.findViewById(R.id.img_user_head);
        this.hostNameView = (TextView) root.findViewById(R.id.user_title);
        this.starCountText = (TextView) root.findViewById(R.id.star_num);
        if (this.hostHeadView != null) {
            this.hostHeadView.loadImage(this.hostFace, R.drawable.default_icon);
        }
        if (this.hostNameView != null) {
            this.hostNameView.setText(this.hostName);
        }
    }

    /**
     * The promotion image and guard star both go to onClick.
     */
    private void initPromotionViews(View root) {
        View promotion = root.findViewById(R.id.promotion_img);
        if (promotion != null) {
            promotion.setOnClickListener(this);
        }
        View guardStar = root.findViewById(R.id.view_guard_star);
        if (guardStar != null) {
            guardStar.setOnClickListener(this);
        }
    }

    /**
     * The host's cloud announcements run as a marquee: each is posted into the chat after its delay
     * in minutes; "no news" slots are skipped, and the marquee stays hidden without any.
     */
    private void initMarquee() {
        // Set by the first real announcement; without one the marquee stays gone.
        boolean hasAnnounce = false;
        if (this.cloudAnnounces != null) {
            for (final LiveNewsUtil.CloudAnnounce announce : this.cloudAnnounces) {
                if (announce == null || "no news".equals(announce.content)) {
                    continue;
                }
                hasAnnounce = true;
                // Each announcement is posted after delayTime minutes, so 2 gives 120000 ms;
                // onDestroy removes any still pending.
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ChatFraAudioUplive.this.onMessageReceived(new AnnounceMsgContent(announce.content, "0"));
                    }
                }, announce.delayTime * 60000L);
            }
        }
        if (this.marqueeLayout != null) {
            this.marqueeLayout.setVisibility(hasAnnounce ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The hot rank bar starts hidden until the rank request returns a tip.
     */
    private void initHotRank() {
        if (this.hotRankText != null) {
            this.hotRankText.setVisibility(View.GONE);
            this.hotRankText.setOnClickListener(this);
        }
        if (this.hotRankFlash != null) {
            this.hotRankFlash.setVisibility(View.GONE);
        }
    }

    /** The engine animation container hosts the full-screen gift animations. */
    private void initEngineAnim(ViewGroup container) {
        this.engineAnimContainer = container;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The animator plays in the engine container and reports back to the fragment.
     */
    private void initGiftAnimator() {
        this.giftAnimatorHelper.animatorCallback = this;
        this.giftAnimatorHelper.animator = new GiftAnimator(this.getActivity(), this.engineAnimContainer, this);
    }

    /** Each gift the room receives is played by the room's animator. */
    @Override
    public final void showGiftAnimation(MessageContent content) {
        this.giftAnimatorHelper.showGift(content);
    }

    /**
     * The current account is loaded for later guard refreshes; the guard star shows only in host
     * mode.
     */
    private void initGuardView() {
        this.accountInfo = AccountManager.getInstance().getCurrentAccount();
        View guardStar = this.rootView.findViewById(R.id.view_guard_star);
        if (guardStar != null) {
            guardStar.setVisibility(this.isHostMode() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The host's rank on the live leaderboard shows in the hot rank bar and its contributors become
     * the fan list; a failed load is retried once.
     */
    private void loadRankInfo(final int retry) {
        // The request is tagged with CLASS_NAME and the answer handled on mainHandler.
        LeaderBoardUtil.sendRankRequest(this.liveId, this.hostUid, new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, final Object data) {
                ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (result == 1 && data instanceof LeaderBoardInfo) {
                            LeaderBoardInfo info = (LeaderBoardInfo) data;
                            // The fan list is cleared and refilled from the contribution list in
                            // order.
                            ChatFraAudioUplive.this.fanListInfo.headIcons.clear();
                            for (ContributionUserInfo user : info.contributionList) {
                                ChatFraAudioUplive.this.fanListInfo.headIcons.add(
                                        new HeadIcon(user.uid, user.nickname, user.face, null, user.level, user.diamondNum));
                            }
                            if (ChatFraAudioUplive.this.hotRankText != null && !TextUtils.isEmpty(info.tip)) {
                                ChatFraAudioUplive.this.hotRankText.setText(info.tip);
                                ChatFraAudioUplive.this.hotRankText.setVisibility(View.VISIBLE);
                            }
                        } else if (retry < 1) {
                            // retry 0 fails and calls with 1, and a failure at 1 stops.
                            ChatFraAudioUplive.this.loadRankInfo(retry + 1);
                        }
                    }
                });
            }
        }, CLASS_NAME);
    }

    /**
     * Counts the host's seconds on air, one onLiveTick a second, until the timer is cancelled or a
     * day has passed (CountDownTimer adds the span to the clock, so it must not overflow).
     */
    private void startSittingCheck() {
        // Any earlier timer is cancelled, so only one counts at a time; the span is 86,400,000 ms
        // with a tick every 1000 ms.
        this.cancelTimer();
        this.liveTimer = new CountDownTimer(24L * 60L * 60L * 1000L, 1000L) {
            // The tick count belongs to this timer, so a restarted timer counts from 1 again.
            private int tick = 0;

            @Override
            public final void onTick(long millisUntilFinished) {
                this.tick++;
                ChatFraAudioUplive.this.onLiveTick(this.tick);
            }

            @Override
            public final void onFinish() {
            }
        };
        this.liveTimer.start();
    }

    /** Asks which users the given user follows; the host counts as followed when listed. */
    private void checkFollowState(String userId, String liveId) {
        AccountActionUtil.queryFollowingUsers(liveId, userId, new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, final Object data) {
                ChatFraAudioUplive.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Only a successful collection answer changes isFollowed.
                        if (result == 1 && data instanceof java.util.Collection) {
                            ChatFraAudioUplive.this.isFollowed = ((java.util.Collection<?>) data)
                                    .contains(ChatFraAudioUplive.this.hostUid);
                        }
                    }
                });
            }
        });
    }

    /**
     * The anchor level follows the video info when it is loaded.
     */
    private void refreshLevelInfo() {
        if (this.videoInfo != null) {
            this.anchorLevel = (int) this.videoInfo.anchorLevel;
        }
    }

    /** The task bonus entry shows a red dot while tasks wait to be claimed. */
    private void onNewTaskRefresh(NewTaskLiveRefreshMessage.NewTaskRefreshInfo info) {
        if (info == null || this.rootView == null) {
            return;
        }
        // A redCount of 0 hides the dot.
        View dot = this.rootView.findViewById(R.id.task_bonus_red_dot);
        if (dot != null) {
            dot.setVisibility(info.redCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A tap or back toggles the input only while the input view is up. */
    private boolean canToggleInput() {
        return this.msgInputFragment != null && this.msgInputFragment.isInputActive();
    }

    /** The host's contribution list; type 1 is the diamond board and 2 the star board. */
    private void showRankDialog(int type) {
        this.hideKeyboard();
        // The dialog opens for the board type given as a string.
        this.contributionDialog = new GroupLiveContributionListDialog(this.hostActivity, this.liveId, String.valueOf(type),
                new GroupLiveContributionListDialog.OnDialogListener() {
                    @Override
                    public final void onHeadClicked(HeadIcon headIcon, boolean isSelf) {
                        // A head click closes the list and opens that user's card, as the current
                        // user's own card when isSelf.
                        if (ChatFraAudioUplive.this.contributionDialog != null) {
                            ChatFraAudioUplive.this.contributionDialog.dismissDialog();
                        }
                        ChatFraAudioUplive.this.showAnchorDialog(headIcon, isSelf);
                    }

                    @Override
                    public final void onDismissed() {
                        ChatFraAudioUplive.this.contributionDialog = null;
                    }
                });
        // The dialog reference is cleared when it is dismissed.
        this.contributionDialog.dialog.show();
    }

    /** The bonus last shown is queued for the task bonus manager, which opens it when its lock is free. */
    private void openTaskBonus() {
        // The bonus is cleared after queueing, so a second tap does nothing until a new bonus is
        // shown.
        this.taskBonusManager.queue.add(new TaskBonusManager.ChestItemBean(this.taskBonusMsg));
        this.taskBonusManager.setActive(true);
        this.taskBonusMsg = null;
    }

    /** A bonus being sent closes the host bonus dialog; the entry then follows the configured amount. */
    private void onBonusSending() {
        if (this.hostBonusDialog != null) {
            this.hostBonusDialog.dismissDialog();
        }
        this.refreshBonusEntry();
    }

    /**
     * True when an overlay is open; nothing is closed.
     */
    private boolean isOverlayBlocked() {
        return !this.dismissOverlays(false);
    }

    /**
     * A user card counts as showing while its reference is kept.
     */
    private boolean isDialogShowing() {
        return this.isPopupShowing() || this.anchorDialog != null;
    }

    /** The screenshot is decoded for the share panel before it opens. */
    private void prepareScreenshotShare() {
        this.shareBitmap = CaptureShare.decodeScreenshot(this.screenshotPath);
    }

    /** Chest and task bonus dialogs close with the others. */
    private void dismissExtraDialogs() {
        if (this.chestManager != null) {
            // Every showing chest dialog closes; task bonus dialogs close only while showing.
            for (Dialog dialog : this.chestManager.getShowingDialogs()) {
                dialog.dismiss();
            }
        }
        if (this.taskBonusManager != null) {
            for (Dialog dialog : this.taskBonusManager.getDialogs()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /** Opens the bonus setting dialog of this room in the given dialog type. */
    private void openBonusDialog(int type) {
        // The dialog is kept in giftSelectDialog so that result 102 and dismissDialogs reach it.
        this.giftSelectDialog = BonusSettingDialog.createAndShow(this.hostActivity, type, true);
        this.giftSelectDialog.ownerId = this.hostUid;
        this.giftSelectDialog.roomId = this.liveId;
        this.giftSelectDialog.namedList = this.bonusList;
    }

    /** A named bonus goes to the given user: the setting dialog opens for that owner. */
    private void openBonusForUser(String uid) {
        // The dialog opens in type 1 and then takes the given user as owner.
        this.openBonusDialog(1);
        this.giftSelectDialog.ownerId = uid;
    }

    @Override
    public final void onGuardCountChanged(int level1Count, int level2Count) {
        View guardStar = this.rootView == null ? null : this.rootView.findViewById(R.id.view_guard_star);
        if (guardStar != null) {
            guardStar.setVisibility(level1Count + level2Count > 0 || this.isHostMode() ? View.VISIBLE : View.GONE);
        }
    }

    /** The chat list under chatMsgLayout: its line limit and spacing, and whether the host's mode is on. */
    static final class ChatListManager {
        /**
         * The item limit and spacing are set in onCreateView as 10 and 12.
         */
        int maxItemCount;
        int itemSpacing;
        /**
         * Set and cleared by the keyboard callbacks and read by toggleInput.
         */
        boolean keyboardOpen;
        boolean anchorMode;
        ChatMsgRelativeLayout layout;

        final void attach(ChatMsgRelativeLayout layout) {
            this.layout = layout;
        }

        final void setAnchorMode(Boolean isAnchor) {
            // A null Boolean counts as false.
            this.anchorMode = isAnchor != null && isAnchor.booleanValue();
        }

        /**
         * The layout is dropped and the keyboard flag cleared.
         */
        final void release() {
            this.layout = null;
            this.keyboardOpen = false;
        }
    }

    /**
     * The live-data panel: enabled once the video info has loaded, when it takes the items that
     * LiveDataListConfig lists for the host; back dismisses it while it shows.
     */
    static final class PanelManager {
        View panel;
        String liveId;
        String hostId;
        boolean enabled;
        final List<Object> items = new ArrayList<>();

        /**
         * Enabling reloads the items from LiveDataListConfig for this live and host; disabling
         * empties the list and hides the panel.
         */
        final void setEnabled(boolean enabled) {
            this.enabled = enabled;
            this.items.clear();
            if (enabled) {
                this.items.addAll(LiveDataListConfig.getItems(true, this.liveId, this.hostId));
            } else {
                this.dismiss();
            }
        }

        final boolean isShowing() {
            return this.panel != null && this.panel.getVisibility() == View.VISIBLE;
        }

        final void dismiss() {
            if (this.panel != null) {
                this.panel.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the panel's own list, not a copy.
         */
        final List<Object> getItems() {
            return this.items;
        }

        /**
         * Empties the list and drops the panel view.
         */
        final void release() {
            this.items.clear();
            this.panel = null;
        }
    }

    /**
     * Logs screen on, off and unlock broadcasts, keeping only the last action.
     */
    final class ScreenStateReceiver extends BroadcastReceiver {
        private String action = null;

        private ScreenStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The last action is stored before each check.
            this.action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(this.action)) {
                KewlLiveLogger.log("ChatFraUplive", "ACTION_SCREEN_ON");
                return;
            }
            if ("android.intent.action.SCREEN_OFF".equals(this.action)) {
                KewlLiveLogger.log("ChatFraUplive", "ACTION_SCREEN_OFF");
                return;
            }
            if ("android.intent.action.USER_PRESENT".equals(this.action)) {
                KewlLiveLogger.log("ChatFraUplive", "ACTION_USER_PRESENT");
            }
        }
    }
}
