/*
 * Runs the app's main screen: a bottom bar whose home, follow-or-social, message and profile tabs
 * each own a fragment that is created on first use and then shown or hidden, while the live button
 * starts a broadcast instead of switching tabs. Every tab change goes through a switchTo method
 * that sets currentFragment and the static currentTab, then calls updateTabSelection,
 * updateCheckInPop and refreshLayout. handleIntent turns the open_param and source extras written
 * by the static open helpers into a tab, both after onCreate and in onNewIntent. onCreate
 * registers letter and message listeners that onDestroy removes, and the delayed init, load and
 * resume hooks start the network loads. Popups take turns through canShowDialog and
 * releaseDialogLock, which share exclusiveDialogLock.
 */
package com.cmcm.cmlive.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.common.AsyncTask;
import com.cm.common.device.DeviceUtils;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.common.webview.CMWebViewPreLoad;
import com.cm.common.webview.CMWebViewUtil;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.GlobalEnvUtil;
import com.cmcm.cmlive.activity.adapter.FBDeepLinkGoToAdapter;
import com.cmcm.cmlive.activity.dialog.PolicyInfoDialog;
import com.cmcm.cmlive.activity.dialog.ShortDownLoadDialog;
import com.cmcm.cmlive.activity.dialog.SittingResultDialog;
import com.cmcm.cmlive.activity.event.RatingMsgEvent;
import com.cmcm.cmlive.activity.event.RefreshEvent;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.game.card.dialog.RechagePrizeDialog;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.game.leveltemplet.ZipResultCallback;
import com.cmcm.game.leveltemplet.message.LevelTempletZipMessage;
import com.cmcm.game.trivia.controller.TriviaSignController;
import com.cmcm.game.trivia.controller.ConfigResultCallback;
import com.cmcm.game.trivia.message.TriviaInitCheckMessage;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.cmcm.homepage.guide.GuideUtil;
import com.cmcm.homepage.preload.PreloadDataHelper;
import com.cmcm.homepage.preload.PreloadInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.HomePageDialogManager;
import com.cmcm.homepage.util.RatingReport;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.kewlplayer.VideoCacheMgr;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.Presenter.HomeRedPointPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerMessagesLoadedReceiver;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.translate.LetterTranslateStatusMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterDispatcherBlacklistCallback;
import com.cmcm.letter.util.LetterDispatcherTranslateStatusCallback;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.letter.view.dialog.LetterReminderDiaManager;
import com.cmcm.letter.view.dialog.LetterReminderDiaManagerDismissListener;
import com.cmcm.letter.view.fragment.MsgFragment;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.LiveGetConfigMessage;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.NewActivityHomePage;
import com.cmcm.market.infoc.ActivityCenterReport;
import com.cmcm.notification.ActivityAct;
import com.cmcm.notification.H5Dialog;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.report.AppActivityReport;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.skinengine.view.SkinImageView;
import com.cmcm.user.HomePageFra;
import com.cmcm.user.MsgSessionHelper;
import com.cmcm.user.PushTipManager;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListFragment;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountInfoOptional;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.UpTo9Event;
import com.cmcm.user.badge.activity.BadgeWallActivity;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.bag.MyBagActivity;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.RatingDialog;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.guide.NewGuideFollowActivity;
import com.cmcm.user.login.model.CheckLoginStatusMessage;
import com.cmcm.user.login.model.LoginCheckHelper;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.UserInfoPresenter;
import com.cmcm.user.login.presenter.util.LoginUtil;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.login.view.ui.EditInfoDialog;
import com.cmcm.user.login.view.ui.EmailVerifyDialog;
import com.cmcm.user.login.view.ui.LoginRewardTipDialog;
import com.cmcm.user.login.view.ui.NicknameExistDialog;
import com.cmcm.user.personal.fragment.MyAttributeFragment;
import com.cmcm.user.personal.presenter.BroadcastInvitePresenter;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.cmcm.user.social.fragment.SocialFragment;
import com.cmcm.user.switchsetting.SwitchSettingManager;
import com.cmcm.user.tag.GameTopicListMessage;
import com.cmcm.user.tag.TagManager;
import com.cmcm.user.tag.TagManagerTopicListCallback;
import com.cmcm.user.task.DailyCheckInDialog;
import com.cmcm.user.task.DailyCheckInDialogForAR;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.AppsFlyerHelper;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.HomeTabLayoutUtil;
import com.cmcm.util.InstallUtils;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.NotificationsUtils;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.TextLineCacheWorkaround;
import com.cmcm.util.WebConstants;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.util.ChatRecordManager;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.wordcheck.ITextSearcher;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import com.torrovex.money.cache.ProductDataManager;
import com.torrovex.money.cache.ProductInfoCallback;
import com.torrovex.money.util.IabResult;
import com.torrovex.money.util.QueryCommoditysMessage;
import com.torrovex.tasksystem.TaskBaseActivity;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

import util.VideoTagManager;
import com.cm.kinfoc.KInfocClient;

public class VideoListActivity extends TaskBaseActivity implements View.OnClickListener,
        DeepLinkChecker.IDeepLinkCallback, OnShareShortVideoListener, LetterDispatcher.LetterReceiver,
        UserInfoPresenter.Callback, NicknameExistDialog.OnNicknameDialogListener, BasePayMgr.UICallback {
    /**
     * AspectJ static join-point descriptor for onClick(View), built once in the static block;
     * onClick makes a join point from it for every click so the click aspect can run after the tab
     * logic.
     */
    private static final JoinPoint.StaticPart clickJoinPoint;
    /**
     * Tab last switched to: 1 home, 2 profile, 3 social, 4 message, 5 follow. The switchTo methods
     * and the social branch of onClick set it. Because it is static, every instance of this
     * activity shares the value.
     */
    public static int currentTab;
    private Context activityContext;
    /**
     * H5 page dialog opened by the home dialog listener's onOpenPage; its dismiss listener nulls
     * this field and releases the dialog lock.
     */
    private H5Dialog h5Dialog;
    private SkinImageView homePageTab;
    private ImageView upliveButton;
    private View homePageContentView;
    private ServerFrescoImage upliveAnimImage;
    private SkinImageView meTab;
    private SkinImageView socialTabView;
    private ImageView socialPointView;
    /**
     * Red dot on the message tab; hideMessageRedPoint hides it from any thread by posting to the
     * main handler.
     */
    ImageView messagePointView;
    private SkinImageView messageTabView;
    /**
     * Badge over the profile tab. The handler's message 401, refreshHomeRedPoint, the UpTo9Event
     * handler and profile-tab clicks all change its visibility, so a change to one rule must be
     * checked against the others.
     */
    private View myNewTag;
    /**
     * Loading overlay for purchases, made visible or gone by onInitResult according to isLoading.
     */
    private View payLoadingView;
    /**
     * Posted with a 3 s delay from onDelayedLoad, so the default linked-account setup runs after
     * the startup requests sent there have gone out.
     */
    Runnable snsBindRunnable = new Runnable() {
        @Override
        public final void run() {
            SnsBindPresenter.getInstance();
            SnsBindPresenter.ensureDefaultAccounts();
        }
    };
    /**
     * Check-in views come from a ViewStub that initCheckInView inflates on a later main-loop turn;
     * they stay null until then, so each helper that touches them checks for null first.
     */
    View checkInPopFather;
    View checkInPopView;
    View checkInPopRedDot;
    ServerFrescoImage activityIconImage;
    ServerImageView activityBgImage;
    /**
     * Non-null while the notification-permission prompt exists; onDelayedResume only builds a new
     * prompt when this is null.
     */
    Dialog notificationTipDialog;
    ViewStub checkInViewStub;
    /**
     * Home tab fragment, created lazily by switchToHome and never removed by the hide timers,
     * unlike the social, follow and message fragments.
     */
    HomePageFra homePageFra;
    private MyAttributeFragment myAttributeFragment;
    private MsgFragment messageFragment;
    DailyCheckInDialog dailyCheckInDialog;
    DailyCheckInDialogForAR dailyCheckInDialogForAR;
    /**
     * Order of the home inner tabs, read once in onCreate. It is used both to place the selection
     * on the pre-inflated tab bar and, through switchToHome, as HomePageFra's own tab list, so the
     * two agree on indexes.
     */
    List<HomeTabLayoutUtil.TabType> tabTypes;
    /**
     * Fragment of the visible bottom tab. The switchTo methods return early when it already
     * matches their fragment; back press, rating, share, charge-prize and activity-result handling
     * branch on its type.
     */
    public Fragment currentFragment;
    /**
     * Copied from the uplive_continue config flag in onCreate; when true the user is asked whether
     * to resume the live broadcast.
     */
    boolean uplivContinue;
    /**
     * Preloads the logged-in account's large avatar through Commons.loadImage with no callback.
     * The check repeats at run time because it runs 3 s after the account query, when the login
     * state may have changed.
     */
    Runnable avatarLoadRunnable = new Runnable() {
        @Override
        public final void run() {
            if (AccountManager.getInstance().isLoggedIn()
                    && !TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().bigFace)) {
                Commons.loadImage(AccountManager.getInstance().getCurrentAccount().bigFace,
                        (ImageUtils.LoadImageCallback) null);
            }
        }
    };
    private LiveDataManager liveDataManager;
    private RatingDialog ratingDialog;
    private SocialFragment socialFragment;
    private VideoFollowFra videoFollowFragment;
    private ShareDialogFragment shareDialogFragment;
    /**
     * True asks the next open_param 1 intent to open the nearby inner tab instead of featured;
     * onLinkResolved sets it only when home is not the current fragment.
     */
    private boolean pendingNearbyTab;
    /**
     * Number of profile-tab taps. switchToMyAttrib2 turns on MyAttributeFragment.autoRefresh only
     * when it equals 1, so only the first tap of this activity's life asks for the automatic
     * refresh.
     */
    private int meClickCount;
    private ShortDownLoadDialog shortDownLoadDialog;
    /**
     * Time of the back press that showed the exit toast; onBackPressed compares the next press
     * against it to decide between another toast and moving the task to the back.
     */
    private long lastBackPressTime;
    private LetterReminderDiaManager letterReminderDiaManager;
    private TriviaSignController triviaSignController;
    private ViewGroup rootLayout;
    /**
     * Billing report context loaded from the launch intent in onCreate; onPurchaseResult stamps
     * its launchEnd.
     */
    private GPBillingReporter.GPBillingUIDataContext gpBillingUIDataContext;
    /**
     * Set by moveTaskToBack; the next onResume posts a RefreshEvent carrying it and clears it, so
     * a return from the background refreshes listeners once.
     */
    private boolean pendingRefreshEvent;
    private PolicyInfoDialog policyInfoDialog;
    private CropParams cropParams = null;
    private EditInfoDialog editInfoDialog = null;
    private NicknameExistDialog nicknameExistDialog = null;
    private EmailVerifyDialog emailVerifyDialog = null;
    private UserInfoPresenter userInfoPresenter = null;
    /**
     * Set when a RatingMsgEvent arrives with ratingFlag; while true, each onResume tries the
     * rating dialog with source 4.
     */
    public boolean ratingPending = false;
    /**
     * Read once at construction. True makes the second bottom tab a follow feed (VideoFollowFra
     * via onReplay); false makes it SocialFragment. It also picks that tab's icon pair in
     * onCreate.
     */
    private boolean isUsArea = HomeTabLayoutUtil.isSocialUser();
    public LevelUpDialogsManager levelUpDialogsManager;
    public LoginRewardTipDialog loginRewardTipDialog;
    /**
     * Main-thread handler. It is passed to HomePageFra through setListHandler, runs the delayed
     * fragment removals and the post-based callbacks, and onDestroy clears every callback and
     * message on it.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Drops messages that arrive after the activity began finishing, so no late message
            // touches its views.
            if (!VideoListActivity.this.isFinishing() && !VideoListActivity.this.isDestroyed() && message != null) {
                if (VideoListActivity.this.myNewTag != null && message.what == 401) {
                    boolean hideTag = false;
                    // Worked case: no new followers, a signed account, isExchange 0 and the level
                    // dialog flag 1 give hideTag true. If isExchange and the flag are both 0, or
                    // followers are pending, or the account is unsigned, hideTag stays false.
                    if (MyAttributeFragment.getNewFollowerDeltaCount() <= 0
                            && AccountManager.getInstance().getCurrentAccount().isSigned != 0) {
                        int isExchange = AccountManager.getInstance().getCurrentAccount().isExchange;
                        int levelDialogShown = ConfigManager.getInstance().getInt("cofig_class_level_dialog_show", 0);
                        hideTag = !(isExchange == 0 && levelDialogShown == 0);
                    }

                    // When hideTag is false and isNewUser() is true, neither branch runs and the
                    // badge keeps its current visibility.
                    if (hideTag) {
                        VideoListActivity.this.myNewTag.setVisibility(View.INVISIBLE);
                    } else if (!VideoListActivity.isNewUser()) {
                        VideoListActivity.this.myNewTag.setVisibility(View.VISIBLE);
                    }

                    // refreshHomeRedPoint first sets the badge to GONE and then applies only its
                    // own rule, so its result is the badge's final state after this message.
                    VideoListActivity.this.refreshHomeRedPoint();
                }
            }
        }
    };
    /**
     * Removes the social fragment and drops the reference, so the next social switch builds a
     * fresh one; updateFragmentTimers posts it 60 s after the user leaves that tab.
     */
    private Runnable hideSocialRunnable = () -> {
        if (socialFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(
                    socialFragment).commitAllowingStateLoss();
            socialFragment = null;
        }
    };
    /**
     * Same as the social removal but for the follow fragment, also posted after 60 s away from the
     * follow tab.
     */
    private Runnable hideFollowRunnable = () -> {
        if (videoFollowFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(
                    videoFollowFragment).commitAllowingStateLoss();
            videoFollowFragment = null;
        }
    };
    /**
     * Removes the message fragment; it is posted after 300 s away from the message tab, five times
     * longer than the social and follow removals.
     */
    private Runnable hideMessageRunnable = () -> {
        if (messageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(
                    messageFragment).commitAllowingStateLoss();
            messageFragment = null;
        }
    };
    /**
     * Each flag is true while its removal runnable is queued, so updateFragmentTimers posts each
     * runnable at most once per absence from its tab.
     */
    private boolean socialHideScheduled = false;
    private boolean messageHideScheduled = false;
    private boolean followHideScheduled = false;
    /**
     * Read only in onActivityResult for request 500 with RESULT_OK, where false hides the message
     * red dot and returns.
     */
    private boolean checkInRewardReceived = false;
    /**
     * Time of the last home-tab tap; onClick treats a second tap on the selected home tab within
     * 400 ms as a double tap.
     */
    private long lastHomeClickTime = 0L;
    /**
     * Set by the live button so that switchToMyLive2 posts function 1312 once, on the first
     * logged-in launch that follows; it stays set if that call stops early because there is no
     * network or no login.
     */
    private boolean uplivePointClicked = false;
    /**
     * onDelayedLoad reports this value plus 1 as the check-in day.
     */
    int checkInStreak = 0;
    /**
     * Low-priority lock passed to both daily check-in dialogs and taken by canShowDialog;
     * releaseDialogLock and dialog dismiss listeners give it back, so popups from different
     * sources wait for each other.
     */
    ExclusiveDialogBaseManager.ExclusiveDialogLock exclusiveDialogLock =
            new ExclusiveDialogBaseManager.ExclusiveDialogLock(null, IDialogManager.Priority.LOW);
    /**
     * Guards initMessageData so its loads run once per instance. The method is synchronized
     * because it is called from the BackgroundThread handler's runnable and from switchToMessage2
     * on the main thread.
     */
    private boolean messageDataInitialized = false;

    static {
        // Describes onClick(View v) returning void for AspectJ's runtime Factory; onClick hands
        // the resulting static part to Factory.makeJP on every click.
        Factory factory = new Factory("VideoListActivity.java", VideoListActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.VideoListActivity",
                        "android.view.View", "v", "", "void"), 1791);
        // Starts at 0, a value no switch method sets, so it reads 0 until the first tab switch.
        currentTab = 0;
    }

    /**
     * Opens the home path (open_param 1). In handleIntent source 1 also runs the user-info check
     * and source 8 picks the short-video tab when allowed; other sources open featured.
     */
    public static void openWithSource(Activity curActivity, int source) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", 1);
        it.putExtra("source", source);
        curActivity.startActivity(it);
    }

    /**
     * Only the wrapper's int handle from registerWrapper travels in the intent. switchToHome takes
     * the wrapper back with takeWrapper, and does so only when it creates HomePageFra, so an
     * intent that arrives after home exists does not forward it.
     */
    public static void openWithWrapper(Activity curActivity, VideoListDownloadWrapper wrapper) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", 1);
        it.putExtra("source", 1);
        if (wrapper != null) {
            it.putExtra("extra_video_feature_wrapper", wrapper.registerWrapper());
        }

        curActivity.startActivity(it);
    }

    /**
     * Opens the message tab with source 2, which makes handleIntent mark the chat with receiverId
     * as read and report the list view with kid 3.
     */
    public static void openLetterChat(Activity curActivity, int msgType, String receiverId) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", 5);
        it.putExtra("source", 2);
        it.putExtra("key_receiveuid", receiverId);
        it.putExtra("key_page_type", msgType);
        it.putExtra("from_letter", 201);
        curActivity.startActivity(it);
    }

    /**
     * Opens the profile tab (open_param 3); no auto_upload_image extra is set, so handleIntent
     * passes 0 to switchToMyAttrib2.
     */
    public static void openWithReceiveUid(Activity curActivity, String receiverUid) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", 3);
        it.putExtra("source", 4);
        it.putExtra("key_receiveuid", receiverUid);
        it.putExtra("from_letter", 1);
        curActivity.startActivity(it);
    }

    /**
     * Generic launcher; any openParam outside 1 to 5 lands on the home featured tab in
     * handleIntent.
     */
    public static void openWithParams(Activity curActivity, int openParam, int source) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", openParam);
        it.putExtra("source", source);
        curActivity.startActivity(it);
    }

    /**
     * Opens the profile tab with auto_upload_image 1, which switchToMyAttrib2 stores as
     * MyAttributeFragment.pendingAction when the user is logged in.
     */
    public static void openWithAutoUpload(Activity curActivity) {
        Intent it = new Intent(curActivity, VideoListActivity.class);
        it.putExtra("open_param", 3);
        it.putExtra("source", 4);
        it.putExtra("auto_upload_image", 1);
        curActivity.startActivity(it);
    }

    /**
     * Calls a method that may be non-public on obj's own class with exactly one argument typed by
     * objs[0]. getDeclaredMethod searches only that class, not its superclasses. Any failure,
     * including a missing method or an empty objs array, is caught and ignored, and a null obj
     * returns at once.
     */
    private static void invokeDeclaredMethod(Object obj, String methodName,
                                             TypedObject... objs) {
        if (obj == null) {
            return;
        }

        try {
            Class[] parameterTypes = new Class[1];
            Object[] paramValues = new Object[1];
            // The loop body runs once and copies only objs[0]; any further TypedObjects are
            // ignored.
            for (int i = 0; i <= 0; ++i) {
                parameterTypes[0] = objs[0].type;
                paramValues[0] = objs[0].value;
            }

            Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
            // setAccessible lets the call reach a private or package-private method; without it
            // invoke throws IllegalAccessException, which the catch would swallow.
            method.setAccessible(true);
            method.invoke(obj, paramValues);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        new StringBuilder("VideoListActivity :: onNewIntent() params: intent = [").append(intent).append(
                "]");
        LogHelper.d("VideoListActivity", "onNewIntent() intent: " + intent);
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as switchToHome reading source and the
        // wrapper handle, see this intent instead of the one that launched the activity.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    /**
     * Maps open_param to a tab: 1 home, 2 live launch, 3 profile, 4 follow, 5 messages, anything
     * else home featured. Missing extras default to open_param 0, no auto upload and source 4, so
     * a plain launch intent lands on home featured.
     */
    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        int openParam = intent.getIntExtra("open_param", 0);
        int autoUpload = intent.getIntExtra("auto_upload_image", 0);
        int source = intent.getIntExtra("source", 4);
        LogHelper.d("VideoListActivity", "handlerSkip intent = " + intent + ", open = " + openParam + ", from = " + source);
        switch (openParam) {
            case 1: {
                // Short video is allowed only when Commons.isSdkFlagOne() is false; source 8 falls
                // back to featured otherwise.
                boolean shortVideoAllowed = !Commons.isSdkFlagOne();
                HomeTabLayoutUtil.TabType tabType = HomeTabLayoutUtil.TabType.TAB_FEATURE;
                // A pending nearby deep link wins over source: source 8 with pendingNearbyTab true
                // opens nearby, skips the short-video choice and clears the flag so it applies
                // once.
                if (pendingNearbyTab) {
                    tabType = HomeTabLayoutUtil.TabType.TAB_NEARBY;
                    pendingNearbyTab = false;
                } else if (source == 1) {
                    // userInfoPresenter is created in onCreate before the first handleIntent is
                    // posted, so it is non-null here; the tab stays featured.
                    userInfoPresenter.checkUserInfo(this);
                } else if (source == 8 && shortVideoAllowed) {
                    tabType = HomeTabLayoutUtil.TabType.TAB_SHORT_VIDEO;
                }

                this.switchToHome(tabType);
                break;
            }

            case 2: {
                this.switchToMyLive2();
                break;
            }

            case 3: {
                this.switchToMyAttrib2(autoUpload);
                break;
            }

            // US users get the follow bottom tab with its removal timers refreshed; others get the
            // home fragment's follow inner tab.
            case 4: {
                if (isUsArea) {
                    onReplay();
                    this.updateFragmentTimers();
                } else {
                    this.switchToHome(HomeTabLayoutUtil.TabType.TAB_FOLLOW);
                }

                break;
            }

            case 5: {
                // Only letter-chat launches (source 2) mark that chat read before the list opens;
                // source then goes on to pick the report kid in switchToMessage2.
                if (source == 2) {
                    String userId = intent.getStringExtra("key_receiveuid");
                    MsgPresenter.getInstance().markChatRead(userId);
                }

                this.switchToMessage2(source);
                break;
            }

            default: {
                this.switchToHome(HomeTabLayoutUtil.TabType.TAB_FEATURE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String fragmentTag = this.getFragmentsTag();
        if (!TextUtils.isEmpty(fragmentTag)) {
            outState.remove(fragmentTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing context reads its fields from the launching intent; a srcType of 0 or less
        // is replaced by the default 2001.
        this.gpBillingUIDataContext = new GPBillingReporter.GPBillingUIDataContext();
        this.gpBillingUIDataContext.load(this.getIntent());
        if (this.gpBillingUIDataContext.srcType <= 0) {
            this.gpBillingUIDataContext.srcType = 2001;
        }

        this.setContentView(R.layout.activity_video_list);
        this.activityContext = this;
        // Root layout, later handed to the web view preloader as its container.
        this.rootLayout = (ViewGroup) this.findViewById(R.id.layout_root);
        View debugView = this.findViewById(R.id.id_debug);
        // The debug view is shown only when the test server environment is selected.
        if (ServerAddressUtils.useTestEnv) {
            debugView.setVisibility(View.VISIBLE);
        } else {
            debugView.setVisibility(View.GONE);
        }

        try {
            this.tabTypes = HomeTabLayoutUtil.getTabTitleList();
            FrameLayout container = (FrameLayout) this.findViewById(R.id.video_list_container);
            // Pre-inflates the home tab bar only into an empty container. HomePageFra later adopts
            // this view as its rootView instead of inflating its own. Any failure is
            // logged and HomePageFra then builds its own layout.
            if (container != null && container.getChildCount() == 0) {
                this.homePageContentView = LayoutInflater.from(this).inflate(R.layout.fra_home_page_constraint,
                        container, false);
                if (this.homePageContentView != null) {
                    SmartTabLayout smartTabLayout = (SmartTabLayout) this.homePageContentView.findViewById(
                            R.id.home_tabs);

                    // The featured index is set on both the tab layout and the ViewPager, so the
                    // pre-inflated bar opens on the same tab switchToHome will select first.
                    int index = HomeTabLayoutUtil.getTabIndex(this.tabTypes, HomeTabLayoutUtil.TabType.TAB_FEATURE);
                    smartTabLayout.setSelectedPosition(index);

                    // This ViewPager is not added to the view tree here; it is built with the tab
                    // pager adapter and bound to smartTabLayout with the featured item current.
                    ViewPager viewPager = new ViewPager(this);
                    viewPager.setAdapter(new VideoListActivityTabPagerAdapter(this, this.getSupportFragmentManager()));
                    viewPager.setCurrentItem(index);
                    smartTabLayout.setViewPager(viewPager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("VideoListActivity", "preSetTabLayout() Exception: " + e);
        }

        this.homePageTab = (SkinImageView) findViewById(R.id.home_page);
        this.upliveButton = (ImageView) findViewById(R.id.uplive);
        this.upliveAnimImage = (ServerFrescoImage) findViewById(R.id.anim_uplive);
        this.meTab = (SkinImageView) findViewById(R.id.me_page);
        this.myNewTag = findViewById(R.id.my_new_tag);
        this.socialTabView = (SkinImageView) findViewById(R.id.home_tab_social_or_follow);
        this.socialPointView = (ImageView) findViewById(R.id.home_social_point);
        this.messageTabView = (SkinImageView) findViewById(R.id.home_tab_message);
        this.messagePointView = (ImageView) findViewById(R.id.home_message_point);
        // The bottom tab views route their clicks to onClick; the check-in entry gets the same
        // listener later in initCheckInView.
        this.homePageTab.setOnClickListener(this);
        this.upliveButton.setOnClickListener(this);
        this.meTab.setOnClickListener(this);
        this.socialTabView.setOnClickListener(this);
        this.messageTabView.setOnClickListener(this);
        // The second tab's selected and normal images follow isUsArea: follow icons for the follow
        // feed, social icons otherwise.
        if (isUsArea) {
            this.socialTabView.applyImageSize(R.drawable.lm_skin_home_bottom_follow_select,
                    R.drawable.lm_skin_home_bottom_follow_normal);
        } else {
            this.socialTabView.applyImageSize(R.drawable.ic_new_social_select_1555933825,
                    R.drawable.ic_new_social_normal_1555933812);
        }

        this.homePageTab.applyImageState(true, R.drawable.ic_new_home_select_1555924441, true);
        this.homePageTab.applyImageState(false, R.drawable.ic_new_home_normal_1555923777, false);
        this.messageTabView.applyImageState(true, R.drawable.ic_new_msg_select_1555933798, false);
        this.messageTabView.applyImageState(false, R.drawable.ic_new_msg_normal_1555933783, true);
        this.meTab.applyImageState(true, R.drawable.ic_new_me_select_1555933769, false);
        this.meTab.applyImageState(false, R.drawable.ic_new_me_normal_1555933722, true);
        // Inflation of the check-in views is posted and runs after onCreate returns; until then
        // the check-in fields are null, which the check-in helpers tolerate.
        this.mainHandler.post(new VideoListActivityCheckInViewInitRunnable(this));
        this.payLoadingView = findViewById(R.id.pay_loading);
        // On the first visit the location permissions are requested with request code 1, which
        // onRequestPermissionsResult answers by refreshing nearby; the flag is saved as false at
        // once, so a denial is not asked again here.
        if (ServiceConfigManager.getInstance(this).getBoolean("first_to_home_page", true)) {
            PermissionUtil.requestPermissions(this, PermissionUtil.locationPermissions, 1);
            ServiceConfigManager.getInstance(this).saveBoolean("first_to_home_page", false);
        }

        ActivityCenterReport.Companion.reportPageShow(1, 0, 0, 0);
        CMWebViewUtil.clearWebViewCache(BackgroundThreadPool.getExecutor(), false);
        LogHelper.d("VideoListActivity", "initOnCreate savedInstanceState = " + savedInstanceState + ", isUSArea = " + this.isUsArea);
        // The policy dialog is shown before the rest of startup so that canShowDialog refuses
        // other popups while it is up.
        if (isNeedShowPolicyDialog()) {
            this.showPolicyDialog();
        }

        SplashActivity.createTime = 0L;
        this.cropParams = new CropParams(this);
        this.userInfoPresenter = new UserInfoPresenter();
        Intent intent = this.getIntent();
        // Posted, not called, so the first tab switch runs after onCreate has finished, including
        // userInfoPresenter and the listener registration below.
        this.mainHandler.post(new VideoListActivityHandleIntentRunnable(this, intent));
        // Reloads every word-check searcher on a new thread while holding the checker's search
        // lock, so searches wait until reloading ends.
        new Thread(new WordCheckRunnable(), "WordCheckRunnable").start();
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("third_reg_head", "");
        // The red-dot callback set here is invoked by onDelayedResume with 1 when a new moment
        // exists and 2 otherwise; onDestroy sets it back to null.
        HomeRedPointPresenter.getInstance().callback = new VideoListActivityMessageRedDotCallback(this);
        // The follow-guide flag is stored per user, keyed by the user id followed by
        // new_user_follow_show.
        boolean newUser = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()
                .getApplicationContext()).getBoolean("is_new_user", false);
        boolean hasFollowed = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()
                .getApplicationContext()).getBoolean(AccountManager.getInstance().getUserId() + "new_user_follow_show", false);
        // A new user who has not yet seen the follow guide is sent to it; onDestroy saves
        // is_new_user as false, so later sessions skip this.
        if (newUser && !hasFollowed) {
            NewGuideFollowActivity.start(this);
        }

        // The flag is read even when finishing, but the prompt is built only for a live activity.
        this.uplivContinue = ConfigManager.getInstance().getBoolean("uplive_continue", false);
        if (this.uplivContinue && !this.isFinishing() && !this.isDestroyed()) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setMessage(R.string.uplive_re_contect);
            builder.setPositiveButton(R.string.yes, new VideoListActivityResumeLiveClickListener(this));
            builder.setNegativeButton(R.string.no, new VideoListActivityDialogDismissClickListener(this));
            ConfigManager.getInstance();
            // The flag is cleared before the prompt is shown, so it appears once even if it is
            // dismissed without an answer.
            ConfigManager.putBoolean("uplive_continue", false);
            MyAlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        // The level-up dialogs get a lock of their own, separate from exclusiveDialogLock, so they
        // are not serialized with the popups that use canShowDialog.
        this.levelUpDialogsManager = new LevelUpDialogsManager(this,
                new ExclusiveDialogBaseManager.ExclusiveDialogLock(), null);
        // onDestroy removes this receiver, the notice observer and the data notify registered in
        // the next lines; MsgPresenter's receiver and sender registrations with the dispatcher are
        // not undone there.
        LetterDispatcher.getInstance().addReceiver(this);
        NoticePresenter.getInstance().addObserver(MsgPresenter.getInstance());
        MsgPresenter msgPresenter = MsgPresenter.getInstance();
        DataController.getInstance().registerNotify(msgPresenter, null);
        LetterDispatcher.getInstance().addReceiver((LetterDispatcher.LetterReceiver) MsgPresenter.getInstance());
        LetterDispatcher.getInstance().addSender((LetterDispatcher.LetterSender) MsgPresenter.getInstance());
        LetterDispatcher dispatcher = LetterDispatcher.getInstance();
        // Fetches the current user's joined groups, with a LetterDispatcherBlacklistCallback
        // wrapping the shared dispatcher as the result handler.
        GroupPresenter.getInstance().fetchJoinedGroups(AccountManager.getInstance().getUserId(),
                new LetterDispatcherBlacklistCallback(dispatcher));
        // When the cloud switch is on, the preloader gets the root layout and this activity, an
        // expiry in hours from cloud config, and the fixed WebConstants URL list.
        if (CloudConfigDefine.isSecWebviewOn()) {
            CMWebViewPreLoad preLoad = CMWebViewPreLoad.getInstance();
            ViewGroup root = this.rootLayout;
            ApplicationDelegate.markStartupStep(CMWebViewPreLoad.TAG + "__init");
            preLoad.container = root;
            preLoad.context = this;
            preLoad.enabled = true;
            CMWebViewPreLoad.getInstance().expireHours = CloudConfigDefine.getSecWebviewUpdateInterval();
            CMWebViewPreLoad.getInstance().preloadUrls(WebConstants.urls);
        }

        BackgroundThread.post(new VideoListActivityStartupCheckRunnable(this));
        // With no network nothing is preloaded and the helper keeps its previous state.
        PreloadDataHelper preloadHelper = HomePageDataMgr.getInstance().getPreloadDataHelper();
        if (NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
            preloadHelper.createTime = System.currentTimeMillis();
            // The four slots are rebuilt under the helper's own lock, so code that also
            // synchronizes on the helper never sees a half-filled map.
            synchronized (preloadHelper) {
                preloadHelper.preloadInfos.clear();
                preloadHelper.preloadInfos.put("8", new PreloadInfo());
                preloadHelper.preloadInfos.put("3", new PreloadInfo());
                preloadHelper.preloadInfos.put("6", new PreloadInfo());
                preloadHelper.preloadInfos.put("7", new PreloadInfo());
            }
            // The session tag is the map's hashCode as a string, and the request batch is sent
            // between opening and closing a session with that tag.
            preloadHelper.sessionTag = "" + preloadHelper.preloadInfos.hashCode();
            MsgSessionHelper.getInstance().openSession(preloadHelper.sessionTag);
            preloadHelper.startPreloadRequests();
            MsgSessionHelper.getInstance().closeSession(preloadHelper.sessionTag);
        }

        // Sends a translate-status request whose callback reports to the shared letter dispatcher.
        LetterDispatcher translateDispatcher = LetterDispatcher.getInstance();
        LetterTranslateStatusMessage translateMessage = new LetterTranslateStatusMessage(
                new LetterDispatcherTranslateStatusCallback(translateDispatcher));
        HttpManager.getInstance();
        HttpManager.send(translateMessage);
        // Queries two named server switches in one call.
        List<String> crtlIds = new ArrayList<>();
        crtlIds.add("userfollowtipsoff");
        crtlIds.add("online_abtest");
        SwitchSettingManager.querySwitches(crtlIds);

        // LiveDataManager loads three item types for the current user and reports through a
        // visibility callback; onDestroy releases it and nulls the field.
        liveDataManager = new LiveDataManager("", true, AccountManager.getInstance().getUserId(),
                new VideoListActivityLiveDataVisibilityCallback(this));
        ArrayList<Object> types = new ArrayList<>();
        types.add("prepare_beam");
        types.add("bottom_beauty");
        types.add("prepare_audio");
        liveDataManager.loadItems(types);
    }

    /**
     * The stored value is millis,count. With no record the dialog is shown at once; with count 1
     * or 2 it is shown again after 7 whole days; a count of 0 or above 2 never shows it. A value
     * without a comma, or with parts that are not numbers, throws out of this method.
     */
    public final void checkRatingDialog(int source) {
        String lastRating = ServiceConfigManager.getInstance(this).getLastShowRatingDialog();
        if (!TextUtils.isEmpty(lastRating)) {
            // parts[0] is the last show time in milliseconds and parts[1] the number of times
            // shown.
            String[] parts = lastRating.split(",");
            int time = Integer.parseInt(parts[1]);
            if (time > 0 && time <= 2) {
                // Integer division floors to whole days: a record saved 8 days ago gives 8 and
                // shows the dialog, one saved 6 days and 23 hours ago gives 6 and does not.
                long day = (System.currentTimeMillis() - Long.valueOf(parts[0])) / 1000L / 3600L / 24L;
                new StringBuilder("showRatingDialog = time = ").append(time).append("l = ").append(
                        day);
                if (day >= 7L) {
                    this.showRatingDialog(source);
                }
            }
        } else {
            this.showRatingDialog(source);
        }
    }

    /**
     * Requires the shared dialog lock. The dismiss listener nulls the field and releases the lock,
     * and each show is reported with the caller's source.
     */
    private void showRatingDialog(int source) {
        if (!this.canShowDialog()) {
            return;
        }

        // An older rating dialog is dismissed before the new one takes the field.
        if (this.ratingDialog != null) {
            this.ratingDialog.dismiss();
        }

        this.ratingDialog = new RatingDialog(this, false, source);
        // Without this listener the lock taken by canShowDialog would stay held and block later
        // popups.
        this.ratingDialog.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                VideoListActivity.this.ratingDialog = null;
                VideoListActivity.this.releaseDialogLock();
            }
        };
        this.ratingDialog.show();
        RatingReport.reportRating(1, source, 0, AccountManager.getInstance().getUserId());
    }

    @Override
    public final void onDelayedLoad() {
        Commons.getMaxMemory();
        LevelTempletSrcManager templetManager = LevelTempletSrcManager.getInstance();
        // loading keeps a second template zip request from going out while one is in flight;
        // ZipResultCallback clears it.
        if (!templetManager.loading) {
            templetManager.loading = true;
            LevelTempletZipMessage zipMessage = new LevelTempletZipMessage(AccountManager.getInstance().getUserId(),
                    new ZipResultCallback(templetManager));
            HttpManager.getInstance();
            HttpManager.send(zipMessage);
        }
        // Only errcode 1 schedules the avatar preload, 3 s later on the main handler.
        AccountActionUtil.queryAccountSdk(new AsyncActionCallback() {
            @Override
            public final void onResult(int errcode, Object result) {
                if (errcode == 1) {
                    VideoListActivity.this.mainHandler.postDelayed(VideoListActivity.this.avatarLoadRunnable, 3000L);
                }
            }
        });
        // Runs independently of the account query result.
        this.mainHandler.postDelayed(this.snsBindRunnable, 3000L);
        AccountUtil.reportUserProfile();
        // Region identification only runs for users who have no identified region yet.
        if (GlobalEnvUtil.isNotRegionIdentifyUser()) {
            GlobalEnvUtil.identifyRegion();
        }

        // Until recharge_record is set, optional account info is requested with
        // VideoListActivity$7 as the callback; after that the current account is only synced.
        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("recharge_record", false)) {
            AccountManager.getInstance().getUserId();
            AccountInfoOptional.requestOptionalInfo(new VideoListActivity$7(this));
        } else {
            AccountActionSdkUtil.syncCurrentAccount(null, null);
        }
        // Fetches the gift list for the current account's area.
        GiftsListManagerV2.getInstance().fetchAreaGiftListAndNotify(
                AccountManager.getInstance().getCurrentAccount().area, "", null);
        EffectListManager.getInstance().loadEffectList(0);
        TagManager tagManager = TagManager.getInstance();
        GameTopicListMessage topicMessage = new GameTopicListMessage(new TagManagerTopicListCallback(tagManager));
        HttpManager.getInstance();
        HttpManager.send(topicMessage);
        HttpManager.getInstance();
        HttpManager.send(new LiveGetConfigMessage());
        GuideDataManager.getInstance();
        GuideDataManager.fetchFollowBubble(new VideoListActivityFollowBubbleCallback(this));
        CheckInPresenter.getInstance();
        // Not checked in today: the pop animation runs and the check-in day reported is
        // checkInStreak plus 1; otherwise the pop is hidden.
        if (!CheckInPresenter.isCheckedInToday()) {
            this.showCheckInAnim(true);
            CheckInReport.reportTaskDetail(this.checkInStreak + 1, 1, 1, 0);
        } else {
            this.showCheckInAnim(false);
        }
        ProductDataManager productDataManager = ProductDataManager.getInstance();
        // The early return skips only the product request, because every other step has already
        // been sent.
        if (!AccountManager.getInstance().isLoggedIn()) {
            KewlLiveLogger.log("[Recharge] cache: prepare to request productInfo, but not login, do nothing!");
            return;
        }
        KewlLiveLogger.log("[Recharge] cache: start request productInfo");
        QueryCommoditysMessage commoditysMessage = new QueryCommoditysMessage(
                new ProductInfoCallback(productDataManager), false);
        HttpManager.getInstance();
        HttpManager.send(commoditysMessage);
    }

    @Override
    public final void onDelayedResume() {
        if (this.homePageFra != null) {
            this.homePageFra.reportVideoListShown();
        }

        // The callback gets 1 when a new moment is waiting and 2 otherwise; with no callback set
        // nothing happens.
        HomeRedPointPresenter instance = HomeRedPointPresenter.getInstance();
        if (instance.hasNewMoment) {
            if (instance.callback != null) {
                instance.callback.onResult(1, null);
            }
        } else if (instance.callback != null) {
            instance.callback.onResult(2, null);
        }

        // With notifications enabled the prompt counters are reset, so a later disable starts
        // counting from scratch.
        if (PermissionUtil.isNotificationEnabled()) {
            clearNotificationCheck();
        } else {
            // With nothing stored lastCheckTime is 0, so the day count is very large and the
            // prompt is due at once.
            long now = System.currentTimeMillis();
            long lastCheckTime = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                    .getLong("last_check_system_notification_time", 0L);
            int daysPassed = InstallUtils.daysBetween(new Date(lastCheckTime), new Date(now));
            ServiceConfigManager configManager = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
            boolean shouldShowDlg = false;
            boolean closedLastTime = configManager.getBoolean("has_close_check_system_notification", false);
            int closePushNum = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                    .getInt("close_num_check_system_notification", 0);
            new StringBuilder("VideoListActivity :: isNeedShowNotificationTipDialog() isClosePushTipLastTime: ")
                    .append(closedLastTime).append(" closePushTipNum = ").append(closePushNum).append(" today = ")
                    .append(now).append(" lastTime = ").append(lastCheckTime).append(" diff = ").append(daysPassed);
            // Worked rules: after 3 or more closes the prompt waits 30 days and resets the
            // counters; otherwise it waits 7 days if it was closed last time and 2 days if not.
            // For example, closed once last time and checked 5 days ago gives no prompt; 8 days
            // gives one.
            if (closePushNum >= 3) {
                if (daysPassed >= 30) {
                    clearNotificationCheck();
                    shouldShowDlg = true;
                }
            } else if (closedLastTime ? daysPassed >= 7 : daysPassed >= 2) {
                shouldShowDlg = true;
            }

            if (shouldShowDlg) {
                new StringBuilder("VideoListActivity :: showNotificationSettingDialog() params: mNotificationTipDialog = ").append(
                        this.notificationTipDialog);
                // A new prompt is built only when none exists and the dialog lock is free; its
                // click and dismiss handlers live in separate listener classes.
                if (this.notificationTipDialog == null && this.canShowDialog()) {
                    this.notificationTipDialog = DialogUtils.showSdkListenerDialog(this, new VideoListActivityNotificationPromptClickListener(this));
                    this.notificationTipDialog.setOnDismissListener(new VideoListActivityNotificationTipDismissListener(this));
                    // The check time is saved before show, so the next waiting period counts from
                    // this display.
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong(
                            "last_check_system_notification_time", System.currentTimeMillis());
                    this.notificationTipDialog.show();
                    PushTipManager.reportPopEvent(1, 1);
                }
            }
        }

        // A stored invite uid is reported as a registration only for a recent account, then
        // cleared, so it is reported once.
        String inviteUid = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("install_from_broadcast_with_invite_uid", "");
        if (!TextUtils.isEmpty(inviteUid) && BroadcastInvitePresenter.isRecentAccount()) {
            new BroadcastInvitePresenter();
            BroadcastInvitePresenter.reportInvite("register", inviteUid);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString(
                    "install_from_broadcast_with_invite_uid", "");
        }
    }

    @Override
    protected final boolean onDelayedInit() {
        this.checkVersionUpdate();
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The job runs 1 s later on the BackgroundThread handler and reports CPU cores,
                // maximum frequency, total storage and board platform.
                BaseTracer phoneTracer = new BaseTracerImpl("kewl_phone_inform");
                phoneTracer.setInt("core", DeviceUtils.getCpuCoreCount());
                phoneTracer.setString("hz", "" + DeviceUtils.getCpuMaxFreqKhz()).setString("rom", "" +
                        DeviceUtils.getTotalRom(VideoListActivity.this)).setString("hplatform", "" +
                        DeviceUtils.getSystemProperty("ro.board.platform")).report();
                // A second report is sent only when the notification operation is not allowed.
                if (!NotificationsUtils.isNotificationOpAllowed(VideoListActivity.this)) {
                    BaseTracer noticeTracer = new BaseTracerImpl("kewl_android_notice").setString("userid2",
                            AccountManager.getInstance().getUserId());
                    noticeTracer.setInt("types", 2);
                    noticeTracer.report();
                }

                // The sticker preload runs inline on this background thread, not on a thread of
                // its own.
                new StickerPreloadRunnable().run();
                StickerManager.getInstance();
                StickerManager.loadLocalStickers();
                Mp3DownloadMgr.downloadAllZipIfNeed();
                VideoCacheMgr cacheMgr = VideoCacheMgr.getInstance(BloodEyeApplication.getInstance());
                String checkUrl = ServerAddressUtils.getApiBaseUrl() + "/video/check";
                // The video cache server starts only when not already alive; onDestroy clears its
                // bandwidth listener and stops it.
                if (!cacheMgr.cacheServer.isAlive()) {
                    // The cache directory is prepared on the AsyncTask executor, so it may finish
                    // after startServer below returns.
                    AsyncTask.executeRunnable(cacheMgr::prepareCacheDir);
                    cacheMgr.checkUrl = checkUrl;
                    if (checkUrl != null) {
                        cacheMgr.cacheServer.bandwidthListener = cacheMgr.cacheListener;
                    }
                    cacheMgr.cacheServer.startServer(BloodEyeApplication.getInstance());
                }

                // initMessageData runs here on the background thread; switchToMessage2 may also
                // call it, and its flag keeps the loads to one run.
                VideoListActivity.this.initMessageData();
                PostALGDataUtil.schedulePeriodicReport();
            }
        }, 1000L);

        // Runs immediately on the calling thread, not inside the delayed job.
        this.refreshHomeRedPoint();
        return true;
    }

    /**
     * Loads message-tab data once per instance: the unread moment entry, unread counts, whisper
     * page 0, a request_type 33 job that feeds MsgPresenter, and the major, unfollowed and
     * greeting pages (greetings with 30). The flag is set last, so if a step throws, the next call
     * retries the whole sequence.
     */
    private synchronized void initMessageData() {
        if (this.messageDataInitialized) {
            return;
        }

        MsgPresenter instance = MsgPresenter.getInstance();
        // Only when chatData has no message for (-1, "-1") is the unread moment entry added, with
        // its user time set from the last stored moment time.
        if (!instance.chatData.hasMessage(-1, "-1")) {
            MomentEntryMsgBO momentEntryMsg = NoticePresenter.getInstance().momentEntryMsg;
            if (momentEntryMsg.hasUnread()) {
                momentEntryMsg.setUserTime(ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                        .getLastTimeMomentMsg());
                instance.chatData.addMessage(momentEntryMsg);
            }
        }

        // Listeners are notified of a major change before the page loads start.
        instance.notifyMajorChanged();
        MsgPresenter callbackPresenter = MsgPresenter.getInstance();
        DataController.getInstance().queryUnreadCounts((DataController.DataControllCb) callbackPresenter);
        callbackPresenter.loadWhisperPage(0);
        MsgPresenter resultPresenter = MsgPresenter.getInstance();
        DataController controller = DataController.getInstance();
        Intent intent = new Intent();
        // The receiver wraps the controller and MsgPresenter, so the result of the enqueued job
        // reaches the presenter.
        intent.putExtra("result_call_back", new DataControllerMessagesLoadedReceiver(controller, resultPresenter));
        intent.putExtra("request_type", 33);
        DataOperJobService.enqueue(controller.context, intent);
        MsgPresenter.getInstance().loadMajorPage(0);
        MsgPresenter.getInstance().loadUnFolPage(0);
        MsgPresenter.getInstance().loadGreetPage(0, 30);
        // Set inside the synchronized method, so a second caller waiting on the lock sees true and
        // returns.
        this.messageDataInitialized = true;
    }

    /**
     * Reads the is_new_user flag that onDestroy saves as false.
     */
    static boolean isNewUser() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).getBoolean("is_new_user", false);
    }

    @Override
    public final void onLinkResolved(final Uri targetUri, final long costTime) {
        LogHelper.d("VideoListActivity", "onDeepLinkCheckResult() : targetUri = [" + targetUri +
                "], costTime = [" + costTime + "]");
        // Runs even if the activity stops during the delay, which is why the finishing and
        // destroyed checks are repeated inside the runnable.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                if (targetUri == null || isFinishing() || isDestroyed()) {
                    return;
                }

                // That exact string produces no navigation.
                if (TextUtils.equals(targetUri.toString(), "https://fb.me/APP_LINK_ID")) {
                    return;
                }

                // A slow resolution is dropped: costTime 25000 returns without navigating, while
                // 15000 goes on to routing.
                if (costTime > 20000L) {
                    return;
                }

                // The quiz checks must stay ahead of the general app-scheme check, which would
                // also match quiz URIs and send them to the nearby tab.
                if (targetUri.toString().contains("calvatra://com.live.royal/quizbiz_us")) {
                    ActivityAct.launchWithUrl(VideoListActivity.this,
                            "http://www.livevideo.example/activity/2017/trivia/index.html", false);
                } else if (targetUri.toString().contains("calvatra://com.live.royal/quizbiz_in")) {
                    ActivityAct.launchWithUrl(VideoListActivity.this,
                            "http://www.livevideo.example/activity/2017/trivia-in/index.html", false);
                } else if (targetUri.toString().contains("calvatra://com.live.royal/quizbiz_id")
                        || targetUri.toString().contains("calvatra://com.live.royal/quizbiz_tw")) {
                    PersonlTriviaActivity.start(VideoListActivity.this, 4);
                } else if (targetUri.toString().contains("calvatra://com.live.royal/")) {
                    // The flag is consumed by handleIntent's case 1. If home is already showing,
                    // its tab is switched here at once instead (switchToHome leaves a shown home as it is).
                    if (currentFragment != null && currentFragment instanceof HomePageFra) {
                        homePageFra.selectTab(homePageFra.getTabIndex(HomeTabLayoutUtil.TabType.TAB_NEARBY));
                    } else {
                        pendingNearbyTab = true;
                    }
                } else if (FBDeepLinkGoToAdapter.isPageDeepLink(targetUri)) {
                    GotoUtil.getInstance();
                    GotoUtil.goToFbDeepLink(VideoListActivity.this, targetUri);
                }
            }
        }, 500L);
    }

    @Override
    public final void showProcessing(boolean isVisible) {
        if (!isVisible) {
            if (shortDownLoadDialog != null && shortDownLoadDialog.isShowing()) {
                shortDownLoadDialog.dismiss();
            }
            return;
        }
        // Reused across updates while it exists; updateProgress only writes to it while it is
        // showing.
        if (shortDownLoadDialog == null) {
            shortDownLoadDialog = new ShortDownLoadDialog(this);
            // The close callback resets progress before dismiss, so a reused dialog would not
            // start from the old value.
            shortDownLoadDialog.callback = new ShortDownLoadDialog.Callback() {
                @Override
                public final void onCloseClick() {
                    if (shareDialogFragment != null) {
                        shareDialogFragment.cancelWatermark();
                    }

                    shortDownLoadDialog.setProgress(0);
                    shortDownLoadDialog.dismiss();
                    shortDownLoadDialog = null;
                }
            };
            // Nulling on any dismiss, not just the close button, keeps showProcessing from showing
            // a dismissed instance.
            shortDownLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    shortDownLoadDialog = null;
                }
            });
        }

        shortDownLoadDialog.show();
    }

    @Override
    public final void updateProgress(int progress) {
        if (shortDownLoadDialog != null && shortDownLoadDialog.isShowing()) {
            shortDownLoadDialog.setProgress(progress);
        }
    }

    @Override
    public final int onSysMsg(LetterSysMsgContent sysMsgContent) {
        if (sysMsgContent != null) {
            try {
                // type_img_text.skip.type == 27 marks a badge message
                String extra = sysMsgContent.extra1;
                // A missing field makes optJSONObject return null and the next call throw; the
                // catch swallows it, so messages that are not badges still reach the level-up
                // handling below.
                JSONObject jsonObject = new JSONObject(extra);
                JSONObject typeImgText = jsonObject.optJSONObject("type_img_text");
                JSONObject skipObj = typeImgText.optJSONObject("skip");
                int type = skipObj.optInt("type");
                if (type == 27) {
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                            .markBadgeRedPointShown();
                    refreshHomeRedPoint();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status 2 is changed to 1 before parsing, so the same message object is not handled
            // here twice.
            if (sysMsgContent.type == 3 && sysMsgContent.status == 2) {
                sysMsgContent.status = 1;
                LevelUpMsgBean msgBean = LevelUpMsgBean.parse(sysMsgContent.extra);
                // Only a parsed system message that reports the level as reached posts the
                // level-up runnable.
                if (msgBean != null && msgBean.isSystemMessage() && msgBean.isLevelReached()) {
                    mainHandler.post(new VideoListActivityLevelUpRunnable(this, msgBean));

                    // At level 3 or above the account's isNewUser is updated from the message.
                    if (msgBean.level >= 3) {
                        AccountManager.getInstance().getCurrentAccount().isNewUser = msgBean.isNewUser;
                    }
                }

                // Every system level message posts a RatingMsgEvent built from whether the level
                // is 10 or more; this activity's onEventMainThread receives it.
                if (msgBean != null && msgBean.isSystemMessage()) {
                    EventBus.getDefault().post(new RatingMsgEvent(msgBean.level >= 10));
                }
            }

            // These static values are passed to AppActivityReport when showLetterReminder later
            // shows its dialog; sizeLimit holds the message type.
            if (!TextUtils.isEmpty(sysMsgContent.sid)) {
                LetterReminderDiaManager.reportId = sysMsgContent.sid;
                LetterReminderDiaManager.sizeLimit = sysMsgContent.type;
            }

            // The reminder is tried for every system message; showLetterReminder itself checks the
            // top activity and stored info.
            showLetterReminder();
        }

        return 2;
    }

    @Override
    public final int onChargePrize(ChargePrizeMsgContent msgContent) {
        new StringBuilder("VideoListAct::onReceive ").append(String.valueOf(msgContent));
        // instanceof is false for null, so no tab is assumed before the first switch.
        if (currentFragment instanceof MyAttributeFragment && msgContent != null) {
            RechagePrizeDialog.newInstance(this, msgContent).show();
        }

        return 1;
    }

    @Override
    public final int onSittingReward(final SittingRewardMsgContent reward) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The activity may finish between the callback and the post, so it is checked
                // again.
                if (VideoListActivity.this.isFinishing() || VideoListActivity.this.isDestroyed()) {
                    return;
                }

                // A null reward or a held lock drops the reward dialog without retrying.
                if (reward != null && VideoListActivity.this.canShowDialog()) {
                    SittingResultDialog dialog = SittingResultDialog.bindDialogManager(VideoListActivity.this);
                    dialog.rewardContent = reward;
                    dialog.setOnDismissListener(new VideoListActivityDialogLockReleaseListener(VideoListActivity.this));
                    dialog.show();
                }
            }
        });
        return 1;
    }

    @Override
    public final void onPurchaseFailed(final boolean isLoading, String message) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoListActivity.this.onInitResult(isLoading);
                }
            });
        }
    }

    @Override
    public final void onInitResult(boolean isLoading) {
        if (payLoadingView != null) {
            payLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onIabPurchaseResult(final boolean success, IabResult result, final int responseCode, String purchaseSig) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.show(BloodEyeApplication.getInstance(),
                            success ? BloodEyeApplication.getInstance().getString(R.string.recharge_succ)
                                    : BloodEyeApplication.getInstance().getString(R.string.recharge_failed), 0);
                    // Only a success with responseCode 1 resyncs the current account.
                    if (success && responseCode == 1) {
                        AccountActionSdkUtil.syncCurrentAccount(null, null);
                    }
                }
            });
        }
    }

    @Override
    public final void onPurchaseResult(boolean success, int cost, int coins, String orderId) {
        gpBillingUIDataContext.launchEnd = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        try {
            // Makes the join point for this click from the static part built in the static block.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            try {
                new StringBuilder("Runtime.getRuntime().freeMemory() = ").append(Runtime.getRuntime().freeMemory())
                        .append(" total = ").append(Runtime.getRuntime().totalMemory()).append(" maxMemory ")
                        .append(Runtime.getRuntime().maxMemory());
                // Each branch ends by refreshing the removal timers, except the live button and
                // the check-in entry.
                switch (view.getId()) {
                    case R.id.home_page: {
                        PostALGDataUtil.postFunctionActive(111);
                        // Worked case: with home already selected, taps 300 ms apart tell the
                        // current inner tab it is visible again; taps 500 ms apart only record the
                        // time.
                        if (this.homePageTab != null && this.homePageTab.isSelected() && this.homePageFra != null) {
                            if (System.currentTimeMillis() - this.lastHomeClickTime < 400L) {
                                HomePageFra homeFra = this.homePageFra;
                                // Bounds check on the inner tab index, because HomePageFra may not
                                // have selected an index or filled its list yet.
                                if (homeFra.currentIndex >= 0 && homeFra.currentIndex < homeFra.fragments.size()) {
                                    Fragment fragment = homeFra.fragments.get(homeFra.currentIndex);
                                    if (fragment instanceof HomeTabBaseFragment) {
                                        ((HomeTabBaseFragment) fragment).onTabVisibilityChanged(true);
                                    }
                                }
                            }
                            this.lastHomeClickTime = System.currentTimeMillis();
                        } else {
                            this.lastHomeClickTime = System.currentTimeMillis();
                            // Returning to home keeps the inner tab HomePageFra last showed;
                            // before HomePageFra exists featured is used.
                            this.switchToHome(this.homePageFra == null ? HomeTabLayoutUtil.TabType.TAB_FEATURE
                                    : this.homePageFra.getCurrentTabType());
                            if (this.homePageFra != null) {
                                this.homePageFra.reportVideoListShown();
                            }
                        }
                        // Starts the removal timers for the tabs that were left and cancels the
                        // one for the tab now shown.
                        this.updateFragmentTimers();
                        break;
                    }
                    case R.id.uplive: {
                        PostALGDataUtil.postFunctionActive(113);
                        PostALGDataUtil.postFunctionActive(1311);
                        // Set before switchToMyLive2 so that call can tell the launch came from
                        // this button.
                        this.uplivePointClicked = true;
                        SensorsTracerUtils.trackAccountReport((short) 1, (byte) 1, (byte) 0, "", (byte) 0, "");
                        this.switchToMyLive2();
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                .setHasWatchLive(AccountManager.getInstance().getUserId(), 2);
                        // The live button's animation is hidden once it is tapped.
                        if (this.upliveAnimImage != null) {
                            this.upliveAnimImage.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case R.id.me_page: {
                        // The first profile tap records first_connect_homepage_red, which also
                        // keeps refreshHomeRedPoint from showing the badge afterwards.
                        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("first_connect_homepage_red", false)) {
                            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("first_connect_homepage_red", true);
                            this.myNewTag.setVisibility(View.GONE);
                        }
                        // A pending level-nine badge flag is cleared and hides the badge on this
                        // tap.
                        if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("up_to_level_nine_redpoint", false)) {
                            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("up_to_level_nine_redpoint", false);
                            this.myNewTag.setVisibility(View.GONE);
                        }
                        // Counted before the switch so that switchToMyAttrib2 sees 1 on the first
                        // tap.
                        ++this.meClickCount;
                        PostALGDataUtil.postFunctionActive(115);
                        this.switchToMyAttrib2(0);
                        this.updateFragmentTimers();
                        break;
                    }
                    case R.id.home_tab_social_or_follow: {
                        // US users get the follow feed through onReplay; others get the inline
                        // social switch below.
                        if (isUsArea) {
                            onReplay();
                            PostALGDataUtil.postFunctionActive(112);
                        } else {
                            LogHelper.d("VideoListActivity", "switchToSocial() mCurFragment = " + this.currentFragment
                                    + ", mSocialFragment = " + this.socialFragment);
                            // The switch is skipped when social is already current, but the
                            // function report and the timers below still run.
                            if (this.currentFragment == null || this.currentFragment != this.socialFragment) {
                                currentTab = 3;
                                if (this.socialFragment == null) {
                                    this.socialFragment = SocialFragment.newInstance(0);
                                    FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                                    transaction.add(R.id.social_or_follow_container, this.socialFragment);
                                    transaction.commitAllowingStateLoss();
                                }

                                this.currentFragment = this.socialFragment;
                                this.socialPointView.setVisibility(View.GONE);
                                this.updateTabSelection(5);
                                this.updateCheckInPop();
                                this.refreshLayout();
                            }

                            PostALGDataUtil.postFunctionActive(1);
                        }
                        this.updateFragmentTimers();
                        break;
                    }
                    case R.id.home_tab_message: {
                        PostALGDataUtil.postFunctionActive(114);
                        this.switchToMessage2(1);
                        this.updateFragmentTimers();
                        break;
                    }
                    // Opens the activity center and saves today's date as the last activity click.
                    case R.id.checkin_pop_father: {
                        NewActivityHomePage.launchForActivity(this);
                        Calendar calendar = Calendar.getInstance();
                        // The year and day of year are joined with no separator or padding, which
                        // is enough to tell whether two saves happened on the same day.
                        String date = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("latest_click_activity_date", date);
                        ActivityCenterReport.Companion.reportClick(3);
                        break;
                    }
                }
            } finally {
                // Runs for every click, whichever branch ran and whether or not it threw.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            // Rethrows the throwable unchanged; the checked type is only hidden from the
            // signature.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Posting lets callers on any thread hide the red dot.
     */
    public final void hideMessageRedPoint() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (VideoListActivity.this.messagePointView != null) {
                    VideoListActivity.this.messagePointView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * True when the short video show config is "1", its default, or the shortvideo_open flag is
     * stored, and the API level is above 18.
     */
    public static boolean onReplay2() {
        return ("1".equals(CloudConfigExtra.getString("shortvideo", "show", "1"))
                || ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("shortvideo_open", false))
                && Build.VERSION.SDK_INT > 18;
    }

    /**
     * Forced update check: when the cloud update value is "1" and its ver is above the built-in
     * constant, an update dialog is shown whose dismissal finishes this activity, and true is
     * returned; otherwise false.
     */
    private boolean checkVersionUpdate() {
        String needUpdate = CloudConfigExtra.getString("versionupdate", "update", "0");
        String latestVer = CloudConfigExtra.getString("versionupdate", "ver", "0");
        long latestVersion;
        // A ver that is not a number counts as 0, so it never triggers the dialog.
        try {
            latestVersion = Long.parseLong(latestVer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            latestVersion = 0L;
        }

        // Any update value other than "1" skips the check entirely.
        if (needUpdate.equals("1")) {
            Env.ensureInit();
            if (41641932L < latestVersion) {
                Dialog dialog = DialogUtils.showAppUpdateDialog(this);
                // Closing the update dialog in any way finishes the home screen.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        VideoListActivity.this.finish();
                    }
                });

                // The report below is sent even when the dialog is not shown because the activity
                // is finishing.
                if (!this.isFinishing()) {
                    dialog.show();
                }

                BaseTracer tracer = new BaseTracerImpl("kewl_30011");
                tracer.setInt("kid", 1);
                tracer.report();
                return true;
            }
        }

        return false;
    }

    /**
     * A badge wall event re-applies the profile badge rule.
     */
    public void onEventMainThread(BadgeWallActivity.ShowBadgeObj showBadgeObj) {
        refreshHomeRedPoint();
    }

    /**
     * The badge is only turned on here; refreshHomeRedPoint or a profile tap turns it off again.
     */
    public void onEventMainThread(UpTo9Event bindPromptChanged) {
        if (SnsBindPresenter.shouldShowBindPrompt() && !VideoListActivity.isNewUser()) {
            myNewTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An event with ratingFlag only marks the rating as pending for onResume and returns.
     */
    public void onEventMainThread(RatingMsgEvent msgEvent) {
        if (msgEvent.ratingFlag) {
            ratingPending = true;
            return;
        }
        // A rating from 1 to 3 asks for the rating dialog with source 3; other values do nothing.
        if (msgEvent.rating > 0 && msgEvent.rating <= 3) {
            showRatingIfNeeded(3);
        }
    }

    /**
     * The rating check runs only on the home video list inner tab or on the profile tab; elsewhere
     * nothing happens.
     */
    public final void showRatingIfNeeded(int source) {
        if (this.currentFragment instanceof HomePageFra) {
            if ((((HomePageFra) this.currentFragment).getCurrentFragment()) instanceof
                    VideoListFragment) {
                this.checkRatingDialog(source);
            }
        } else if (this.currentFragment instanceof MyAttributeFragment) {
            this.checkRatingDialog(source);
        }
    }

    @Override
    public void onDestroy() {
        ChatRecordManager.getInstance();
        // Only files directly inside the record directory are deleted; subdirectories are not
        // recursed into.
        File recordDir = new File(ChatRecordManager.getRecordDir());
        if (recordDir.exists() && recordDir.isDirectory()) {
            File[] files = recordDir.listFiles();
            // listFiles returns null on an I/O error, so the loop is skipped.
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        boolean deleted = file.delete();
                        new StringBuilder("delete file:").append(file.getAbsolutePath()).append(" ").
                                append(deleted);
                    }
                }
            }
        }

        DownloadUtil downloadUtil = DownloadUtil.getInstance();
        downloadUtil.flushSourceInfos();
        downloadUtil.localPaths.clear();
        // The presenter is only touched if it has not been released, so getInstance does not build
        // a new one.
        if (!HomeRedPointPresenter.isReleased()) {
            HomeRedPointPresenter.getInstance().callback = null;
        }

        Commons.resetSdkState();
        LetterDispatcher.getInstance().removeReceiver(this);
        NoticePresenter.getInstance().deleteObserver(MsgPresenter.getInstance());
        MsgPresenter msgPresenter = MsgPresenter.getInstance();
        DataController.getInstance().unregisterNotify((DataController.DataOperateNotify) msgPresenter);
        // Reports how long the activity was in the foreground, using the inherited
        // totalForegroundTime.
        new BaseTracerImpl("kewl_30005").setInt("length", totalForegroundTime).report();
        if (editInfoDialog != null && editInfoDialog.isShowing()) {
            editInfoDialog.dismiss();
            editInfoDialog = null;
        }

        if (nicknameExistDialog != null && nicknameExistDialog.isShowing()) {
            nicknameExistDialog.dismiss();
            nicknameExistDialog = null;
        }

        if (emailVerifyDialog != null && emailVerifyDialog.isShowing()) {
            emailVerifyDialog.dismiss();
            emailVerifyDialog = null;
        }

        if (shareDialogFragment != null) {
            shareDialogFragment.dismissAllowingStateLoss();
            shareDialogFragment = null;
        }

        if (shortDownLoadDialog != null) {
            if (shortDownLoadDialog.isShowing()) {
                shortDownLoadDialog.dismiss();
            }

            shortDownLoadDialog = null;
        }

        // Saving is_new_user as false means isNewUser() and the follow guide in onCreate treat
        // later sessions as returning users.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().
                getApplicationContext()).saveBoolean("is_new_user", false);
        // Removes every callback and message on the handler, including the pending fragment
        // removals and message 401.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().stopReporting();
            }
        });

        // Cancels the trivia dialogs and drops the controller's callback, so it no longer reaches
        // this activity.
        if (triviaSignController != null) {
            if (triviaSignController.successDialogRef != null) {
                if (triviaSignController.successDialogRef.get() != null) {
                    triviaSignController.successDialogRef.get().dialog.cancel();
                }
                triviaSignController.successDialogRef = null;
            }
            if (triviaSignController.inviteDialog != null) {
                triviaSignController.inviteDialog.dismiss();
                triviaSignController.inviteDialog = null;
            }
            // The callback is cleared before the field, so nothing left holding the controller can
            // call back into this activity.
            triviaSignController.callBack = null;
            triviaSignController = null;
        }

        // Calls the input method manager's non-public windowDismissed(IBinder) for this window,
        // then clears its served view and its mLastSrvView field, so it stops referencing this
        // activity's views; each step fails silently where the method or field does not exist.
        VideoListActivity.invokeDeclaredMethod(this.getSystemService("input_method"),
                "windowDismissed",
                new TypedObject(this.getWindow().getDecorView().getWindowToken(), IBinder.class));
        new TypedObject(null, View.class);
        // Clears the input method manager's served view through the base class helper.
        clearInputMethodServedView((Context) this);
        // getSystemService can return null, so the field is only reset when a manager exists.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService("input_method");
        if (inputMethodManager != null) {
            try {
                Field lastSrvViewField = inputMethodManager.getClass().getDeclaredField("mLastSrvView");
                if (!lastSrvViewField.isAccessible()) {
                    lastSrvViewField.setAccessible(true);
                }

                Object lastSrvView = lastSrvViewField.get(inputMethodManager);
                if (lastSrvView != null && lastSrvView instanceof View) {
                    lastSrvViewField.set(inputMethodManager, null);
                }
            } catch (Throwable ignored) {
            }
        }

        CardFactory.clearCache();
        TextLineCacheWorkaround.clear();
        ShortVideoGenerateManager.getInstance().release();
        // Resets the shared deep-link checker so it no longer refers to this activity or a
        // resolved target.
        DeepLinkChecker deepLinkChecker = DeepLinkChecker.getInstance();
        if (deepLinkChecker.callback != null) {
            deepLinkChecker.callback = null;
        }
        deepLinkChecker.fromDeepLink = false;
        deepLinkChecker.targetUri = null;
        deepLinkChecker.activity = null;
        // Pairs with the cache server start in onDelayedInit: the listener is detached before the
        // server stops.
        VideoCacheMgr cacheMgr = VideoCacheMgr.getInstance(BloodEyeApplication.getInstance());
        cacheMgr.cacheServer.bandwidthListener = null;
        cacheMgr.cacheServer.stop();
        // Clears the shared loading-more flag so a new home screen can load more again.
        HomePageDataMgr.getInstance().loadingMore = false;

        VideoTagManager.getInstance().release();

        // The reminder dialog is dismissed only if showing, but its reference is dropped either
        // way.
        if (letterReminderDiaManager != null && letterReminderDiaManager.dialog != null) {
            if (letterReminderDiaManager.dialog.isShowing()) {
                letterReminderDiaManager.dialog.dismiss();
            }
            letterReminderDiaManager.dialog = null;
        }

        if (h5Dialog != null) {
            h5Dialog.applyLtrLayout();
        }

        // Releases the manager created in onCreate and nulls it.
        if (liveDataManager != null) {
            liveDataManager.release();
            liveDataManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String.format("onActivityResult: ");
        // Tab fragments see every result, whatever the request code.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        // The share dialog only gets results while it has a dialog.
        if (shareDialogFragment != null && shareDialogFragment.getDialog() != null) {
            shareDialogFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request 291 refreshes nearby only when no location permission is missing, whatever the
        // result code.
        if (requestCode == 291 && !PermissionUtil.hasAnyPermissionMissing(PermissionUtil.locationPermissions)) {
            if (homePageFra != null && homePageFra.nearbyFragment != null) {
                homePageFra.nearbyFragment.refreshData();
            }
        }

        // Results other than OK stop after the forwarding above.
        if (resultCode == -1) {
            String.format("onActivityResult: RESULT_OK");
            // Codes 127 and 128 go to the else branch as crop results for a showing edit dialog;
            // other codes are checked for 500 and 702.
            if (requestCode != 127 && requestCode != 128) {
                // Request 500 hides the message red dot and returns when checkInRewardReceived is
                // false.
                if (requestCode == 500) {
                    if (!this.checkInRewardReceived) {
                        this.hideMessageRedPoint();
                        return;
                    }
                } else if (requestCode == 702 && data != null && data.getIntExtra("followCount", 0) > 0) {
                    // Follows made from the new-user guide are recorded per user, and the home
                    // follow tab is told it is visible so it can reload.
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                            .markNewUserFollow(AccountManager.getInstance().getUserId());
                    if (this.homePageFra != null && this.homePageFra.followFragment != null) {
                        this.homePageFra.followFragment.onTabVisibilityChanged(true);
                    }
                }
            } else {
                // Crop results are only handled while the edit dialog is showing; otherwise they
                // are dropped.
                if (editInfoDialog != null && editInfoDialog.isShowing()) {
                    CropHelper.handleResult(editInfoDialog, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location results refresh nearby only when no location permission is still missing.
        if (requestCode == 1) {
            if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.locationPermissions)) {
                if (homePageFra != null && homePageFra.nearbyFragment != null) {
                    homePageFra.nearbyFragment.refreshData();
                }
            }
        } else if (requestCode == 10) {
            // The nearby fragment handles its own request 10.
            if (homePageFra != null && homePageFra.nearbyFragment != null) {
                homePageFra.nearbyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 2) {
            // Share permission results return early, skipping the trivia and dialog work below.
            if (shareDialogFragment != null) {
                shareDialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            return;
        }

        // Every result except code 2 reaches this point.
        GuideUtil.refreshGuideState();
        // A new controller replaces any earlier one; onDestroy cancels its dialogs and clears its
        // callback.
        triviaSignController = new TriviaSignController(this, mainHandler, new TriviaSignController.TriviaCallBack() {

            @Override
            public final void onResult(String videoId) {
                // An empty video id opens the trivia screen with 3; otherwise the player launches
                // with that video id.
                if (TextUtils.isEmpty(videoId)) {
                    PersonlTriviaActivity.start(VideoListActivity.this, 3);
                    return;
                }
                // The video info is filled only through the proxy's vid before the player is
                // launched.
                VideoDataInfo info = new VideoDataInfo("");
                info.infoProxy.access_vid(videoId, 2);
                CMVideoPlayerFragment.launch(VideoListActivity.this, null, info, null, null, 0, null, -1, null, null, (byte) 0, (byte) 0);
            }
        });

        // A stored invite code triggers the trivia init check; its result goes to the controller's
        // ConfigResultCallback.
        if (!TextUtils.isEmpty(triviaSignController.inviteCode)) {
            TriviaSignController controller = triviaSignController;
            TriviaInitCheckMessage checkMessage = new TriviaInitCheckMessage("", new ConfigResultCallback(controller));
            HttpManager.getInstance();
            HttpManager.send(checkMessage);
        } else if (AppsFlyerHelper.getInstance().hasAdCampaign()) {
            // Without an invite code, a pending ad campaign attribution may route the user
            // instead.
            AppsFlyerHelper.getInstance().checkSkipFromAd(this);
        }

        // Home dialogs are fetched here and again in onAttachedToWindow, each time with a new
        // manager.
        showHomePageDialogs();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showHomePageDialogs();
    }

    /**
     * A new manager per call. Its listener opens the bag at menu 5 on confirm and builds an H5
     * dialog for a page URI while the dialog lock is free; the dialogs are fetched through the
     * main handler.
     */
    private void showHomePageDialogs() {
        HomePageDialogManager mgr = new HomePageDialogManager(this);
        // The listener captures this activity, so its callbacks check finishing and destroyed
        // state themselves.
        mgr.operationListener = new HomePageDialogManager.DialogOperationListener() {
            @Override
            public final void onConfirm() {
                Context context = activityContext;
                AccountManager.getInstance().getUserId();
                MyBagActivity.startWithMenu(context, 5);
            }

            @Override
            public final void onOpenPage(final String uri) {
                // An empty URI or a finishing activity drops the page without taking the lock.
                if (TextUtils.isEmpty(uri) || isFinishing() || isDestroyed()) {
                    return;
                }

                // With the lock held by another popup the page is dropped, not queued.
                if (!canShowDialog()) {
                    return;
                }

                if (h5Dialog != null) {
                    h5Dialog.applyLtrLayout();
                }

                // create may return null, in which case no listener is attached and the lock taken
                // above is not released here.
                h5Dialog = H5Dialog.create(VideoListActivity.this, uri);
                if (h5Dialog != null) {
                    h5Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            h5Dialog = null;
                            releaseDialogLock();
                        }
                    });
                    h5Dialog.setIsClick(false);
                }
            }
        };
        // The fetch result comes back through the main handler.
        mgr.fetchDialogs(mainHandler);
    }

    /**
     * While another tab is shown, removal of social and follow is scheduled once for 60 s and of
     * messages for 300 s; showing a tab cancels its own removal. For example, leaving messages for
     * 4 minutes keeps MsgFragment; 5 minutes removes it and the next visit rebuilds it.
     */
    private void updateFragmentTimers() {
        Fragment curFragment = this.currentFragment;
        if (curFragment != null && this.handler != null) {
            // Nothing is scheduled before a tab is chosen, because currentFragment is null then.
            if (!(curFragment instanceof SocialFragment)) {
                if (!this.socialHideScheduled) {
                    this.handler.postDelayed(this.hideSocialRunnable, 60000L);
                    this.socialHideScheduled = true;
                }
            } else {
                this.handler.removeCallbacks(this.hideSocialRunnable);
                this.socialHideScheduled = false;
            }

            if (!(this.currentFragment instanceof VideoFollowFra)) {
                if (!this.followHideScheduled) {
                    this.handler.postDelayed(this.hideFollowRunnable, 60000L);
                    this.followHideScheduled = true;
                }
            } else {
                this.handler.removeCallbacks(this.hideFollowRunnable);
                this.followHideScheduled = false;
            }

            // Messages wait five times longer than social and follow before removal.
            if (!(this.currentFragment instanceof MsgFragment)) {
                if (!this.messageHideScheduled) {
                    this.handler.postDelayed(this.hideMessageRunnable, 300000L);
                    this.messageHideScheduled = true;
                }
            } else {
                this.handler.removeCallbacks(this.hideMessageRunnable);
                this.messageHideScheduled = false;
            }
        }
    }

    /**
     * Switches to the follow feed, creating VideoFollowFra on first use in the same container as
     * the social fragment; returns early when follow is already current.
     */
    public final void onReplay() {
        LogHelper.d("VideoListActivity", "switchToFollow() mCurFragment = " + this.currentFragment + ", mVideoFollowFra = " + this.videoFollowFragment);
        // Returning early keeps the same fragment and skips the layout refresh.
        if (this.currentFragment != null && this.currentFragment == this.videoFollowFragment) {
            return;
        }

        currentTab = 5;
        // A fragment removed by its timer is rebuilt here with a fresh instance.
        if (this.videoFollowFragment == null) {
            this.videoFollowFragment = VideoFollowFra.newInstance(0);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.social_or_follow_container, this.videoFollowFragment);
            transaction.commitAllowingStateLoss();
        }

        this.currentFragment = this.videoFollowFragment;
        this.socialPointView.setVisibility(View.GONE);
        this.updateTabSelection(3);
        this.updateCheckInPop();
        this.refreshLayout();
    }

    /**
     * Loads message data first, builds MsgFragment on first use, selects the tab and cancels its
     * pending removal; source 2 reports kid 3, any other source kid 1.
     */
    private void switchToMessage2(int source) {
        LogHelper.d("VideoListActivity", "switchToMessage() from: " + source + ", mCurFragment = " + this.currentFragment + ", mMessageFragment = " + this.messageFragment);
        if (this.currentFragment != null && this.currentFragment == this.messageFragment) {
            return;
        }

        // initMessageData runs before the fragment is added, so the presenter's loads are already
        // under way when the list attaches.
        this.initMessageData();
        currentTab = 4;
        if (this.messageFragment == null) {
            this.messageFragment = MsgFragment.newInstance("1");
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.message_container, this.messageFragment);
            transaction.commitAllowingStateLoss();
        }

        this.currentFragment = this.messageFragment;
        this.updateTabSelection(4);
        // The removal is cancelled at once, so a timer that is about to fire does not remove the
        // tab being opened.
        if (this.hideMessageRunnable != null) {
            this.handler.removeCallbacks(this.hideMessageRunnable);
        }

        // Letter-chat launches report kid 3, so the list report tells them apart from tab taps.
        if (source == 2) {
            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_list");
            tracer.setInt("kid", 3);
            tracer.report();
        } else {
            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_list");
            tracer.setInt("kid", 1);
            tracer.report();
        }

        this.updateCheckInPop();
        this.refreshLayout();
    }

    /**
     * Creates HomePageFra on first use, adopting the pre-inflated root and tab list, then selects
     * tabType, shows home and tries the letter reminder. Returns early when home is already
     * current, so an inner tab change for a shown home must go through HomePageFra.selectTab
     * directly.
     */
    private void switchToHome(HomeTabLayoutUtil.TabType tabType) {
        LogHelper.d("VideoListActivity", "switchToWatchLive() tabType: " + tabType +
                ", mCurFragment = " + this.currentFragment + ", mHomePageFra = " + this.homePageFra +
                ", mHomePageContentView = " + this.homePageContentView);
        // The early return skips the tab selection below, so tabType is ignored while home is
        // already shown.
        if (this.currentFragment != null && this.currentFragment == this.homePageFra) {
            return;
        }

        currentTab = 1;
        // Only the first creation reads the intent's source and wrapper handle; later switches
        // keep the existing fragment.
        if (this.homePageFra == null) {
            this.homePageFra = new HomePageFra();
            this.homePageFra.setListHandler(this.handler);
            if (this.tabTypes != null && !this.tabTypes.isEmpty()) {
                this.homePageFra.tabTypes = this.tabTypes;
            }

            // HomePageFra reuses the view inflated in onCreate as its root instead of inflating
            // one; when inflation failed this stays null.
            if (this.homePageContentView != null) {
                this.homePageFra.rootView = this.homePageContentView;
            }

            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.video_list_container, this.homePageFra);
            transaction.commitAllowingStateLoss();
            // The intent here is the latest one set by onNewIntent, or the launch intent.
            Intent intent = this.getIntent();
            if (intent != null) {
                // Source defaults to 4, matching handleIntent's default.
                this.homePageFra.setListIndex(intent.getIntExtra("source", 4));
                int hashCode = intent.getIntExtra("extra_video_feature_wrapper", 0);
                // A handle of 0 or an unknown handle gives no wrapper, and null is forwarded to
                // the fragment.
                VideoListDownloadWrapper wrapper = VideoListDownloadWrapper.takeWrapper(hashCode);
                new StringBuilder("VideoListActivity :: switchToWatchLive() params: hashCode = [").append(
                        hashCode).append("] object = [").append(wrapper).append("]");
                // Ensures null is forwarded whenever the handle is 0, whatever takeWrapper
                // returned.
                if (hashCode == 0 || wrapper == null) {
                    wrapper = null;
                }

                this.homePageFra.forwardDownload(wrapper);
            }
        }

        this.currentFragment = this.homePageFra;
        // The inner tab is selected on every switch to home, whether the fragment is new or
        // reused.
        this.homePageFra.selectTab(this.homePageFra.getTabIndex(tabType));
        this.updateTabSelection(1);
        this.showLetterReminder();
        this.updateCheckInPop();
        this.refreshLayout();
    }

    /**
     * Shows the profile tab for logged-in users; others are sent to login, with currentTab set to
     * 2 but currentFragment and the tab selection unchanged. param becomes the fragment's
     * pendingAction.
     */
    private void switchToMyAttrib2(int param) {
        LogHelper.d("VideoListActivity", "switchToMyAttrib() type: " + param + ", mCurFragment = " + this.currentFragment + ", mMyAttributeFragment = " + this.myAttributeFragment);
        if (this.currentFragment != null && this.currentFragment == this.myAttributeFragment) {
            return;
        }

        currentTab = 2;
        ActivityCenterReport.Companion.reportPageShow(2, 0, 0, 0);
        // For a user who is not logged in nothing is created, but the check-in pop and layout are
        // still refreshed.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 3);
        } else {
            BaseTracer freeCoinsTracer = new BaseTracerImpl("kewl_freecoins_homepage");
            freeCoinsTracer.setInt("action", 1);
            freeCoinsTracer.setString("userid2", AccountManager.getInstance().getUserId()).report();
            // Invite report type: both the account's showInvite and the cloud flag give "3",
            // neither gives "4", only showInvite gives "2", only the cloud flag keeps "1".
            boolean showInvite = AccountManager.getInstance().getCurrentAccount().showInvite == 1;
            boolean inviteCodeShown = CloudConfigDefine.isInviteCodeShown();

            String allType = "1";
            if (showInvite && inviteCodeShown) {
                allType = "3";
            } else if (!showInvite && !inviteCodeShown) {
                allType = "4";
            } else if (showInvite) {
                allType = "2";
            }

            BaseTracer inviteTracer = new BaseTracerImpl("kewl_invite_code_taiwan_log");
            inviteTracer.setInt("logs", 1);
            inviteTracer.setString("userid2", AccountManager.getInstance().getUserId()).setString("invitecode", "0")
                    .setString("types", allType).report();
            // The fragment is created on first use; later visits refresh it instead.
            if (this.myAttributeFragment == null) {
                this.myAttributeFragment = MyAttributeFragment.newInstance();
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.my_attr_container, this.myAttributeFragment);
                transaction.commitAllowingStateLoss();
            } else {
                this.myAttributeFragment.refreshAll();
            }

            MyAttributeFragment attributeFragment = this.myAttributeFragment;
            // pendingAction is written on every visit, so a later tab tap with 0 replaces an
            // auto-upload request that was not used yet.
            attributeFragment.pendingAction = param;
            this.currentFragment = attributeFragment;
            // Only the first profile tap (meClickCount 1) turns autoRefresh on; every later tap
            // turns it off again.
            attributeFragment.autoRefresh = this.meClickCount == 1;
            this.myAttributeFragment.showConnectReminder();
            this.updateTabSelection(2);
        }

        this.updateCheckInPop();
        this.refreshLayout();
    }

    /**
     * Starts a broadcast rather than switching tabs: no network shows a toast and returns; users
     * who are not logged in are sent to login; others launch the live screen.
     */
    private void switchToMyLive2() {
        LogHelper.d("VideoListActivity", "switchToMyLive()");
        new BaseTracerImpl("kewl_50001").report();
        // The report above is sent even when the network check fails.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, 0);
            return;
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            // Posted once per live-button tap, and only when the launch goes ahead.
            if (this.uplivePointClicked) {
                PostALGDataUtil.postFunctionActive(1312);
                this.uplivePointClicked = false;
            }

            // From the home game inner tab the live screen opens with the game parameters 13 and
            // 2; otherwise with 7.
            if (this.isHomeGameTab()) {
                UpLiveActivity.launch(this.activityContext, null, 13, 2, false);
            } else {
                UpLiveActivity.launch(this, 7);
            }
        } else {
            LoginMainAct.openWithFlag(this, 2, 2);
        }

        // The check-in pop is updated even when login opened instead of the live screen.
        this.updateCheckInPop();
    }

    /**
     * True only while home is current and its inner tab is the game tab.
     */
    private boolean isHomeGameTab() {
        if (this.currentFragment == null) {
            return false;
        }

        return this.currentFragment instanceof HomePageFra && ((HomePageFra) (this.currentFragment)).getCurrentTabType() ==
                HomeTabLayoutUtil.TabType.TAB_GAME;
    }

    /**
     * Selects one bottom icon and shows only its fragment. 3 and 5 share a branch, so both select
     * the second tab and toggleTabFragment shows follow or social per isUsArea. Any other value
     * changes nothing.
     */
    private void updateTabSelection(int currentTab) {
        switch (currentTab) {
            case 1: {
                this.homePageTab.setSelected(true);
                this.meTab.setSelected(false);
                this.socialTabView.setSelected(false);
                this.messageTabView.setSelected(false);
                this.toggleHomeFragment(true);
                this.hideMyAttrib();
                this.toggleTabFragment(false);
                this.hideMessage();
                return;
            }
            case 2: {
                this.meTab.setSelected(true);
                this.homePageTab.setSelected(false);
                this.socialTabView.setSelected(false);
                this.messageTabView.setSelected(false);
                this.showMyAttrib();
                this.toggleHomeFragment(false);
                this.hideMessage();
                this.toggleTabFragment(false);
                return;
            }
            // The follow switch passes 3 and the social switch passes 5; both reach the same
            // branch.
            case 3:
            case 5: {
                this.socialTabView.setSelected(true);
                this.messageTabView.setSelected(false);
                this.meTab.setSelected(false);
                this.homePageTab.setSelected(false);
                this.toggleTabFragment(true);
                this.toggleHomeFragment(false);
                this.hideMyAttrib();
                this.hideMessage();
                return;
            }
            case 4: {
                this.messageTabView.setSelected(true);
                this.socialTabView.setSelected(false);
                this.meTab.setSelected(false);
                this.homePageTab.setSelected(false);
                this.showMessage();
                this.toggleTabFragment(false);
                this.toggleHomeFragment(false);
                this.hideMyAttrib();
                return;
            }
            default: {
            }
        }
    }

    /**
     * US users toggle only the follow fragment and others only the social one; the other fragment
     * of the pair is never touched here.
     */
    private void toggleTabFragment(boolean isShow) {
        if (isUsArea) {
            if (isShow) {
                this.showFollow();
                return;
            }

            this.hideFollow();
            return;
        }

        if (isShow) {
            this.showSocial();
        } else {
            this.hideSocial();
        }
    }

    /**
     * Asks the decor view for a new layout after the fragment transactions; any exception is
     * printed, not thrown.
     */
    private void refreshLayout() {
        try {
            Window window = this.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.requestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverts the flag, because toggleHomePage takes whether to hide.
     */
    private void toggleHomeFragment(boolean isShow) {
        this.toggleHomePage(!isShow);
    }

    /**
     * Each show and hide helper commits only when the fragment exists and its visibility would
     * change; commitAllowingStateLoss lets a tab switch run after the state was saved without
     * throwing.
     */
    private void showMyAttrib() {
        if (null != this.myAttributeFragment && (this.myAttributeFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().show(this.myAttributeFragment).commitAllowingStateLoss();
        }
    }

    private void hideMyAttrib() {
        if (null != this.myAttributeFragment && !(this.myAttributeFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().hide(this.myAttributeFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides home only if visible and shows it only if hidden, so repeated calls add no
     * transactions.
     */
    private void toggleHomePage(boolean shouldHide) {
        if (this.homePageFra != null) {
            if (shouldHide && !(this.homePageFra.isHidden())) {
                this.getSupportFragmentManager().beginTransaction().hide(this.homePageFra).commitAllowingStateLoss();
            } else if (!shouldHide) {
                if ((this.homePageFra.isHidden())) {
                    this.getSupportFragmentManager().beginTransaction().show(this.homePageFra).commitAllowingStateLoss();
                }
            }

        }
    }

    private void hideMessage() {
        if (null != this.messageFragment && !(this.messageFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().hide(this.messageFragment).commitAllowingStateLoss();
        }
    }

    private void showMessage() {
        if (null != this.messageFragment && (this.messageFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().show(this.messageFragment).commitAllowingStateLoss();
        }
    }

    private void hideSocial() {
        if (null != this.socialFragment && !(this.socialFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().hide(this.socialFragment).commitAllowingStateLoss();
        }
    }

    private void showSocial() {
        if (null != this.socialFragment && (this.socialFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().show(this.socialFragment).commitAllowingStateLoss();
        }
    }

    private void hideFollow() {
        if (null != this.videoFollowFragment && !(this.videoFollowFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().hide(this.videoFollowFragment).commitAllowingStateLoss();
        }
    }

    private void showFollow() {
        if (null != this.videoFollowFragment && (this.videoFollowFragment.isHidden())) {
            this.getSupportFragmentManager().beginTransaction().show(this.videoFollowFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().startReporting();
            }
        });
    }

    @Override
    public void onStop() {
        // Clears the deep-link callback so a link resolved while stopped is not routed into this
        // activity.
        super.onStop();
        DeepLinkChecker.getInstance().setCallback((DeepLinkChecker.IDeepLinkCallback) null);
    }

    @Override
    public final void handleHomeKey() {
        super.handleHomeKey();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().stopReporting();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag set by moveTaskToBack is posted as a RefreshEvent once, then cleared.
        if (this.pendingRefreshEvent) {
            EventBus.getDefault().post(new RefreshEvent(this.pendingRefreshEvent));
            this.pendingRefreshEvent = false;
        }

        // The deferred setup runs 2 s after each resume, not only the first one.
        this.mainHandler.postDelayed(new VideoListActivityDeferredSetupRunnable(this), 2000L);

        // The rating is retried on each resume while ratingPending is true.
        if (ratingPending) {
            showRatingIfNeeded(4);
        }

        // Worked choice: not checked in and no activity click today loads the shake animation; a
        // click today or a finished check-in loads the gift icon, each with 3 retries.
        if (this.activityIconImage != null) {
            CheckInPresenter.getInstance();
            if (!CheckInPresenter.isCheckedInToday()) {
                CheckInPresenter.getInstance();
                if (!CheckInPresenter.isActivityClickedToday()) {
                    this.activityIconImage.loadWithRetry("anim_activity_center_shake.webp", 3);
                } else {
                    this.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
                }
            } else {
                this.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
            }
        }

        // The status load is skipped once the check-in dialog was shown today.
        if (AccountManager.getInstance().isLoggedIn()) {
            this.refreshCheckInRedDot();
            CheckInPresenter.getInstance();
            if (!CheckInPresenter.isDialogShownToday()) {
                CheckInPresenter.getInstance().loadStatus(new VideoListActivityCheckInStatusCallback(this));
            }
        }

        // Refreshes the H5 dialog's font on resume.
        if (h5Dialog != null) {
            h5Dialog.switchFont(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resets all three notification prompt counters, so onDelayedResume treats the next check as a
     * first one.
     */
    private static void clearNotificationCheck() {
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("has_close_check_system_notification", false);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("last_check_system_notification_time", 0L);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("close_num_check_system_notification", 0);
    }

    /**
     * Moves the check-in result to the main thread before the dialog is touched.
     */
    private void postCheckInResult(final int status, final Object info) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoListActivity.this.onCheckInResult(status, info);
            }
        });
    }

    /**
     * Passed to DailyCheckInDialog as its callback; it reloads the status and hands the result to
     * onCheckInResult on the main thread.
     */
    private void registerCheckInListener() {
        CheckInPresenter.getInstance().loadStatus((status, data) -> VideoListActivity.this.postCheckInResult(status, data));
    }

    /**
     * Only status 1 with a CheckInInfo updates the existing daily dialog and records today's show
     * date; other results are dropped.
     */
    private void onCheckInResult(int status, Object data) {
        if (!isFinishing() && !isDestroyed() && status == 1 && data instanceof CheckInInfo) {
            if (this.dailyCheckInDialog != null) {
                this.dailyCheckInDialog.updateInfo((CheckInInfo) data);
                LogHelper.d("showCheckInDialog", "update data");
                CheckInPresenter.getInstance();
                CheckInPresenter.saveDialogShowDate();
            }
        }
    }

    /**
     * true shows the pop, then after 3 s slides it out, hides it and saves today's date; false
     * hides it at once. Both paths run on the main handler.
     */
    private void showCheckInAnim(final boolean shouldShow) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Returns quietly when the check-in views are not yet inflated or the activity is
                // destroyed.
                if (VideoListActivity.this.checkInPopFather == null || VideoListActivity.this.checkInPopView == null || VideoListActivity.this.destroyed) {
                    return;
                }

                if (shouldShow) {
                    VideoListActivity.this.checkInPopView.clearAnimation();
                    VideoListActivity.this.checkInPopView.setVisibility(View.VISIBLE);
                    // The slide-out starts 3 s after the pop appears.
                    VideoListActivity.this.checkInPopView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Animation animation = AnimationUtils.loadAnimation(VideoListActivity.this, R.anim.slide_right_out);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    if (VideoListActivity.this.checkInPopView != null) {
                                        VideoListActivity.this.checkInPopView.setVisibility(View.GONE);
                                    }
                                    // The date is saved only when the slide-out ends, so an
                                    // interrupted animation leaves the old date.
                                    Calendar instance = Calendar.getInstance();
                                    String date = "" + instance.get(Calendar.YEAR) + instance.get(Calendar.DAY_OF_YEAR);
                                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("latest_anim_activity_date", date);
                                }

                                @Override
                                public final void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public final void onAnimationStart(Animation animation) {
                                }
                            });
                            VideoListActivity.this.checkInPopView.startAnimation(animation);
                        }
                    }, 3000L);
                    return;
                }

                // clearAnimation stops a running slide before the pop is hidden.
                VideoListActivity.this.checkInPopView.clearAnimation();
                VideoListActivity.this.checkInPopView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posted to the main thread; the red dot shows only while today's check-in is still open.
     */
    final void refreshCheckInRedDot() {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (VideoListActivity.this.destroyed || VideoListActivity.this.checkInPopRedDot == null) {
                    return;
                }

                CheckInPresenter.getInstance();
                if (CheckInPresenter.isCheckedInToday()) {
                    VideoListActivity.this.checkInPopRedDot.setVisibility(View.GONE);
                    return;
                }

                VideoListActivity.this.checkInPopRedDot.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onFallback() {
        nicknameExistDialog = new NicknameExistDialog(this, this);
    }

    @Override
    public final void onFirstLoad() {
        if (nicknameExistDialog != null && nicknameExistDialog.isShowing()) {
            nicknameExistDialog.dismiss();
        }

        editInfoDialog = new EditInfoDialog(this, cropParams);
    }

    @Override
    public final void onUseAllocatedNickname(final AccountInfo info) {
        if (!ensureNetwork()) {
            return;
        }

        // A null suggestion resets AccountInfo before the request still goes out.
        info.nickname = info.suggestName;
        if (info.nickname == null) {
            AccountInfo.reset();
        }

        // Result code 1 is the success path; any other code shows the upload failure toast.
        AttribEditHelper.modifyText(info, null, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    String nickname = null;
                    try {
                        // A response without data.user.nickname leaves nickname null, handled just
                        // below.
                        nickname = new JSONObject(((String) result)).getJSONObject("data").getJSONObject("user").getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    info.nickname = nickname;
                    // A missing nickname is stored as an empty string and AccountInfo is reset.
                    if (info.nickname == null) {
                        info.nickname = "";
                        AccountInfo.reset();
                    }

                    AccountManager.getInstance().setCurrentAccount(info);

                    if (nicknameExistDialog != null && nicknameExistDialog.isShowing()) {
                        nicknameExistDialog.dismiss();
                    }
                    return;
                }

                // The failure toast is posted to the main handler, since this callback may run on
                // another thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.upload_failed, 0);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        LogHelper.d("VideoListActivity", "onBackPressed() mCurFragment: " + this.currentFragment);
        // A null currentFragment counts as home and goes to the exit logic.
        if (this.currentFragment != null && !(this.currentFragment instanceof HomePageFra)) {
            this.switchToHome(HomeTabLayoutUtil.TabType.TAB_FEATURE);
            if (this.homePageTab != null) {
                // performClick also runs onClick's home branch, the click aspect and the removal
                // timers.
                this.homePageTab.performClick();
            }

            return;
        }

        // Worked case: a toast at time t, then presses at t+50 ms (ignored), t+1500 ms (moves to
        // back) or t+2500 ms (new toast).
        long now = System.currentTimeMillis();
        long interval = now - this.lastBackPressTime;
        // The analytics batch is flushed on the background thread whenever the exit toast is
        // shown.
        if (interval > 2000L) {
            this.lastBackPressTime = now;
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tip_exit_app, 0);
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    KInfocClient.getInstance().flushBatch();
                }
            });
            return;
        }

        // Moving the task keeps the activity alive instead of finishing it.
        if (interval > 100L) {
            try {
                this.moveTaskToBack(true);
            } catch (Exception e) {
                e.printStackTrace();
                // The moveTaskToBack override set pendingRefreshEvent before super threw, so it is
                // cleared before the default back handling.
                this.pendingRefreshEvent = false;
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        this.pendingRefreshEvent = true;
        return super.moveTaskToBack(nonRoot);
    }

    /**
     * Shows the share dialog for a ShareEvent: mode 1 shares a capture as a new video info, 2 and
     * 3 share the event's video with source types 518 and 525. An already added dialog ignores the
     * event.
     */
    public void onEventMainThread(ShareEvent event) {
        // Ignoring the event while the dialog is added prevents a second show of the same
        // fragment.
        if (this.shareDialogFragment != null && this.shareDialogFragment.isAdded()) {
            return;
        }

        // One fragment instance is reused across events once it exists.
        if (this.shareDialogFragment == null) {
            this.shareDialogFragment = ShareDialogFragment.newInstance(518, null, 25, 0);
        } else {
            this.getSupportFragmentManager().beginTransaction().remove(this.shareDialogFragment);
        }

        // shareTypes is set before the mode check, so an unknown mode still changes it without
        // showing anything.
        this.shareDialogFragment.shareTypes = event.shareFrom;
        switch (event.shareMode) {
            case 1: {
                this.shareDialogFragment.sourceType = 522;
                this.shareDialogFragment.shareMode = 1;
                // Builds a video info from the capture text and the app's share URL string
                // resource; refreshFromProxy copies the proxy values into the info's fields.
                VideoDataInfo info = new VideoDataInfo("");
                info.infoProxy.access_videocapture(event.shareText, 2);
                info.infoProxy.access_shareurl(this.getString(R.string.calvatra_url), 2);
                info.refreshFromProxy();

                // The ad flag is carried over only when the event's video info has it.
                if (event.videoInfo != null && event.videoInfo.hasFlagAd) {
                    info.hasFlagAd = true;
                }

                this.shareDialogFragment.videoInfo = info;
                // The report scene is 2 from the profile tab and 3 from anywhere else.
                if (this.currentFragment instanceof MyAttributeFragment) {
                    this.shareDialogFragment.reportScene = 2;
                } else {
                    this.shareDialogFragment.reportScene = 3;
                }

                this.shareDialogFragment.show(this.getSupportFragmentManager(), "ShareDialog");
                break;
            }
            case 2: {
                // Mode 2 shares the event's video as is, with source type 518 and share mode 0.
                this.shareDialogFragment.sourceType = 518;
                this.shareDialogFragment.shareMode = 0;
                this.shareDialogFragment.videoInfo = event.videoInfo;
                this.shareDialogFragment.show(this.getSupportFragmentManager(), "ShareDialog");
                return;
            }

            case 3: {
                // Mode 3 differs from mode 2 only in source type 525.
                this.shareDialogFragment.sourceType = 525;
                this.shareDialogFragment.shareMode = 0;
                this.shareDialogFragment.videoInfo = event.videoInfo;
                this.shareDialogFragment.show(this.getSupportFragmentManager(), "ShareDialog");
                return;
            }
        }
    }

    /**
     * Resets the profile badge and shows it only when the profile tab was never opened, a bind
     * prompt is due and the user is not new.
     */
    private void refreshHomeRedPoint() {
        ServiceConfigManager configManager = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
        myNewTag.setVisibility(View.GONE);

        // The first profile tap saves first_connect_homepage_red as true, so after it this rule
        // always leaves the badge hidden.
        if (!configManager.getBoolean("first_connect_homepage_red", false)
                && SnsBindPresenter.shouldShowBindPrompt() && !isNewUser()) {
            myNewTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void handleScreenOff() {
        super.handleScreenOff();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().stopReporting();
            }
        });
    }

    @Override
    public final void onScreenOn() {
        super.onScreenOn();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                LocationUtil.getInstance().startReporting();
            }
        });
    }

    /**
     * Shows the stored letter reminder once, only while this activity is on top and home is
     * current. The stored JSON holds a show_window string that is itself JSON with expire in
     * milliseconds and image, URL and jump-type fields named by the manager; an image is required.
     */
    final void showLetterReminder() {
        LogHelper.d("VideoListActivity", "showLetterReminder");
        MainThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Posted to the main thread, so a call from any thread checks the top activity at
                // the moment it runs.
                Activity curActivity = BloodEyeApplication.getInstance().getTopActivity();
                if (curActivity != VideoListActivity.this) {
                    return;
                }

                // The manager is created even when the reminder is then skipped, because home is
                // not current.
                if (letterReminderDiaManager == null) {
                    letterReminderDiaManager = new LetterReminderDiaManager();
                }

                // The reminder only appears over the home tab.
                if (homePageFra == null || !(currentFragment instanceof HomePageFra)) {
                    return;
                }

                final LetterReminderDiaManager reminderManager = letterReminderDiaManager;
                VideoListActivity topActivity = VideoListActivity.this;
                // Empty stored info means there is nothing to show.
                final String remindInfo = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLetterRemindDialogInfo();
                LogHelper.d("LetterReminderDiaManage", "tryShowDialog msg = " + remindInfo);
                if (TextUtils.isEmpty(remindInfo) || topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
                    return;
                }

                try {
                    // Malformed JSON lands in the catch below, which logs it and keeps the stored
                    // info.
                    JSONObject jsonObj = new JSONObject(remindInfo);
                    final String showWindow = jsonObj.optString("show_window");
                    LogHelper.d("LetterReminderDiaManage", "tryShowDialog showWindow = " + showWindow);
                    if (TextUtils.isEmpty(showWindow)) {
                        return;
                    }

                    // show_window is a string holding JSON, so it is parsed a second time.
                    JSONObject windowObj = new JSONObject(showWindow);
                    long expireTime = windowObj.optLong("expire");
                    LogHelper.d("LetterReminderDiaManage", "tryShowDialog expireTime = "
                            + expireTime + " currentTime = " + System.currentTimeMillis());
                    // An expire of 0 never expires; a positive expire in the past skips the dialog
                    // and keeps the stored info.
                    if (expireTime > 0L && System.currentTimeMillis() > expireTime) {
                        return;
                    }

                    // Field names come from the manager, so the JSON keys follow its imageField,
                    // urlField and jumpTypeField values.
                    String imageUrl = windowObj.optString(reminderManager.imageField);
                    String jumpUrl = windowObj.optString(reminderManager.urlField);
                    int jumpType = windowObj.optInt(reminderManager.jumpTypeField, 0);

                    LogHelper.d("LetterReminderDiaManage", "tryShowDialog imageUrl = " + imageUrl);

                    if (TextUtils.isEmpty(imageUrl)) {
                        return;
                    }

                    String cmsId = jsonObj.optString("cmsid");

                    // A reminder already showing is replaced by the new one.
                    if (reminderManager.dialog != null && reminderManager.dialog.isShowing()) {
                        reminderManager.dialog.dismiss();
                    }

                    // The lock is checked after the old dialog is dismissed; if it is held,
                    // nothing is shown and the info is kept for a later try.
                    if (!topActivity.canShowDialog()) {
                        return;
                    }

                    reminderManager.dialog = reminderManager.new LetterReminderDialog(topActivity);
                    reminderManager.dialog.imageUrl = imageUrl;
                    reminderManager.dialog.jumpUrl = jumpUrl;
                    reminderManager.dialog.reportExtra = cmsId;
                    reminderManager.dialog.jumpType = jumpType;

                    reminderManager.dialog.setOnDismissListener(new LetterReminderDiaManagerDismissListener(reminderManager, topActivity));
                    reminderManager.dialog.show();
                    LogHelper.d("LetterReminderDiaManage", "tryShowDialog show ========================= ");

                    AppActivityReport.reportAdMessage(jumpUrl, "", "", imageUrl,
                            LetterReminderDiaManager.sizeLimit,
                            LetterReminderDiaManager.reportId,
                            3, cmsId);

                    // Cleared only after a successful show, so each reminder appears once.
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setLetterRemindDialogInfo("");
                    LoginUtil.reportAction(3, 1, jumpUrl, AccountManager.getInstance().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.d("LetterReminderDiaManage", "tryShowDialog Exception = " + e);
                }
            }
        });
    }

    /**
     * The check-in pop is hidden off home and shown on home, with a page-show report on each
     * change from hidden to visible.
     */
    final void updateCheckInPop() {
        if (this.checkInPopFather != null) {
            if (!(this.currentFragment instanceof HomePageFra)) {
                this.checkInPopFather.setVisibility(View.GONE);
            } else if (this.checkInPopFather.getVisibility() != View.VISIBLE) {
                // Already visible means no repeat report.
                this.checkInPopFather.setVisibility(View.VISIBLE);
                ActivityCenterReport.Companion.reportPageShow(1, 0, 0, 0);
            }
        }
    }

    @Override
    public final void onFocusStateChanged(boolean focus) {
        super.onFocusStateChanged(focus);
        if (LoginTransferUtil.newUserFlag && focus) {
            LoginTransferUtil.newUserFlag = false;
            AbstractLoginRunner.traceLoginDetail(1, AccountInfo.getLoginTypeCode(AccountManager.getInstance().getCurrentAccount()),
                    System.currentTimeMillis() - AbstractLoginRunner.sLastLoginTime, "", 4);
        }
    }

    /**
     * When the login status result arrives, the policy check runs again in case the agreement
     * version changed.
     */
    public void onEventMainThread(CheckLoginStatusMessage.Result getAgreementResultMessage) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (isNeedShowPolicyDialog()) {
            showPolicyDialog();
        }
    }

    /**
     * Only users whose account language maps to an EU country see the policy dialog. Fresh
     * installs and new users record agreement to the current version silently; others see it when
     * the current version is above 0 and, if they agreed from home before, above that version.
     */
    private static boolean isNeedShowPolicyDialog() {
        if (!GlobalEnv.isEuCountry(AccountManager.getInstance().getCurrentAccount().language)) {
            return false;
        }

        boolean blNewInstall = BloodEyeApplication.getInstance().isFirstRun();
        boolean newRegisterUser = BloodEyeApplication.getInstance().isNewUser();
        LogHelper.d("VideoListActivity", "isNeedShowPolicyDialog newInstall = " + blNewInstall
                + ", newRegisterUser = " + newRegisterUser);
        // Recording here means fresh users are only asked again when a later version appears.
        if (blNewInstall || newRegisterUser) {
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).markAgreePolicyFromHome(AccountManager.getInstance().getUserId());
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setAgreePolicyVersion(AccountManager.getInstance().getUserId(), LoginCheckHelper.getInstance().getAgreement());
            return false;
        }

        // Agreement state and version are stored per user id.
        boolean lastAgreePolicy = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).isAgreePolicyFromHome(AccountManager.getInstance().getUserId());
        int lastAgreePolicyVersion = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getAgreePolicyVersion(AccountManager.getInstance().getUserId());
        int currentPolicyVersion = LoginCheckHelper.getInstance().getAgreement();
        LogHelper.d("VideoListActivity", "isNeedShowPolicyDialog lastAgreePolicy = " + lastAgreePolicy
                + ", lastAgreePolicyVersion = " + lastAgreePolicyVersion
                + ", currentPolicyVersion = " + currentPolicyVersion);
        // Worked case: agreed to version 2 and the current version is 3 gives true; a current
        // version of 2 gives false.
        if (lastAgreePolicy) {
            return currentPolicyVersion > 0 && currentPolicyVersion > lastAgreePolicyVersion;
        }

        // A user who never agreed from home is asked whenever a positive version exists.
        return currentPolicyVersion > 0;
    }

    /**
     * Shows the policy dialog when the agreement URL is set and the version is positive; the field
     * is non-null while it exists, which makes canShowDialog refuse other popups.
     */
    private void showPolicyDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // A showing policy dialog is not stacked a second time.
        if (policyInfoDialog != null && policyInfoDialog.isShowing()) {
            return;
        }

        final String policyUrl = LoginCheckHelper.getInstance().getAgreementUrl();
        final int policyVersion = LoginCheckHelper.getInstance().getAgreement();
        LogHelper.d("VideoListActivity", "showPolicyDialog policyUrl = " + policyUrl + ", policyVersion = " + policyVersion);
        // An empty URL or a version of 0 or less shows nothing.
        if (!TextUtils.isEmpty(policyUrl) && policyVersion > 0) {
            policyInfoDialog = new PolicyInfoDialog(this, policyUrl, policyVersion);
            // Nulling the field on dismiss lets canShowDialog give out the lock again.
            policyInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    policyInfoDialog = null;
                }
            });

            policyInfoDialog.show();
            LoginUtil.reportAction(5, 1, policyUrl, AccountManager.getInstance().getUserId());
        }
    }

    /**
     * Refuses while a policy dialog exists; otherwise tries the shared exclusive lock with this
     * activity as owner, so every true result must later be matched by releaseDialogLock.
     */
    public final boolean canShowDialog() {
        if (policyInfoDialog != null) {
            return false;
        }

        return exclusiveDialogLock.tryLock(this);
    }

    /**
     * Releases the exclusive lock held for this activity.
     */
    public final void releaseDialogLock() {
        exclusiveDialogLock.unlock(this);
    }

    /**
     * True only when the login reward dialog flag is stored, the user is new and the account area
     * passes Commons.checkString.
     */
    public static boolean isLoginRewardNeeded() {
        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("has_show_login_reward_dialog", false)) {
            return false;
        }

        if (!BloodEyeApplication.getInstance().isNewUser()) {
            return false;
        }

        if (!Commons.checkString(AccountManager.getInstance().getCurrentAccount().area)) {
            return false;
        }

        return true;
    }

    /**
     * True when at least 30 whole minutes have passed since time: 29 minutes gives false, 31 gives
     * true, and a time in the future gives false.
     */
    static boolean isHalfHourPassed(long time) {
        long elapsed = System.currentTimeMillis() - time;
        // Whole minutes come from integer division, so 29 minutes 59 seconds still counts as 29.
        return elapsed > 0L && elapsed / 1000L / 60L >= 30L;
    }

    /**
     * Inflates the check-in stub once, then binds the check-in views and the click listener and
     * picks the icon: gift when checked in today, the shake animation otherwise.
     */
    static void initCheckInView(VideoListActivity activity) {
        // ViewStub.inflate may only run once, so the stored stub reference guards against a second
        // inflate.
        if (activity.checkInViewStub == null) {
            activity.checkInViewStub = (ViewStub) activity.findViewById(R.id.check_in_view_stub);
            activity.checkInViewStub.inflate();
        }
        activity.checkInPopFather = activity.findViewById(R.id.checkin_pop_father);
        // Routes taps on the check-in entry to onClick's activity-center branch.
        activity.checkInPopFather.setOnClickListener(activity);
        activity.checkInPopView = activity.findViewById(R.id.checkin_pop);
        activity.checkInPopRedDot = activity.findViewById(R.id.checkin_pop_red_dot);
        activity.activityIconImage = (ServerFrescoImage) activity.findViewById(R.id.icon_active);
        activity.activityBgImage = (ServerImageView) activity.findViewById(R.id.activity_bg);
        CheckInPresenter.getInstance();
        // Each icon load retries up to 3 times.
        if (CheckInPresenter.isCheckedInToday()) {
            activity.activityIconImage.loadWithRetry("ic_activity_center_gift.webp", 3);
            return;
        }
        activity.activityIconImage.loadWithRetry("anim_activity_center_shake.webp", 3);
    }

    /**
     * Shows the daily check-in dialog unless the login reward is due or the lock is held. Both
     * variants get the shared lock and record today's show date; only the standard variant reports
     * the day.
     */
    static void showCheckInDialog(VideoListActivity activity, CheckInInfo info) {
        if (!isLoginRewardNeeded() && activity.canShowDialog()) {
            // The area check selects DailyCheckInDialogForAR with a countdown callback; other
            // areas get DailyCheckInDialog.
            if (Commons.checkString(AccountManager.getInstance().getCurrentAccount().area)) {
                if (activity.dailyCheckInDialogForAR != null) {
                    activity.dailyCheckInDialogForAR.dismiss();
                }
                activity.dailyCheckInDialogForAR = DailyCheckInDialogForAR.create(activity, info,
                        activity.exclusiveDialogLock, new VideoListActivityCheckInCountDownCallback(activity));
                activity.dailyCheckInDialogForAR.dismissListener5 = new VideoListActivityARCheckInDismissListener(activity);
                activity.dailyCheckInDialogForAR.bindInfo(info);
                activity.dailyCheckInDialogForAR.show();
                CheckInPresenter.getInstance();
                CheckInPresenter.saveDialogShowDate();
                return;
            }
            // An older dialog is dismissed before the new one replaces the field.
            if (activity.dailyCheckInDialog != null) {
                activity.dailyCheckInDialog.dismiss();
            }
            // The dialog's callback reloads the status through registerCheckInListener.
            activity.dailyCheckInDialog = DailyCheckInDialog.create(activity, activity.exclusiveDialogLock,
                    () -> activity.registerCheckInListener(), info);
            activity.dailyCheckInDialog.dismissListener4 = new VideoListActivityCheckInDismissListener(activity);
            activity.dailyCheckInDialog.updateInfo(info);
            activity.dailyCheckInDialog.show();
            CheckInPresenter.getInstance();
            CheckInPresenter.saveDialogShowDate();
            // The reported streak is the check-in count plus 1, the day being claimed.
            CheckInReport.reportTaskDetail(info.count + 1, 4, 1, 0);
        }
    }

    /**
     * Scales the activity icon from 1 to 2 and back on both axes together over 500 ms; the shake
     * listener is attached after start.
     */
    static void playActivityIconAnim(VideoListActivity activity) {
        if (activity.activityIconImage != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Three keyframes mean the icon doubles at mid-animation and ends at its normal size.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.activityIconImage, "scaleX", new float[]{1.0F, 2.0F, 1.0F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.activityIconImage, "scaleY", new float[]{1.0F, 2.0F, 1.0F});
            animatorSet.setDuration(500L);
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();
            animatorSet.addListener(new VideoListActivityIconShakeAnimListener(activity));
        }
    }

    /**
     * Launches the player with the first live room of list "1" and the given wrapper; an empty
     * list, a missing room, a null wrapper or an empty video source does nothing.
     */
    static void playFirstLiveRoom(VideoListActivity activity, VideoListDownloadWrapper wrapper) {
        HomePageDataMgr dataMgr = HomePageDataMgr.getInstance();
        // getDataCount is checked first so that getVideoInfo is only asked for index 0 when the
        // list has data.
        if (dataMgr.getDataCount("1") > 0) {
            VideoDataInfo info = HomePageDataMgr.getInstance().getVideoInfo(HomePageDataMgr.DataType.LIVE_ROOM, "1", 0);
            // The player is launched only with a video source to play.
            if (info != null && wrapper != null && !TextUtils.isEmpty(info.videoSource)) {
                CMVideoPlayerFragment.launch(activity, null, info, wrapper, null, 1, null, -1, null, null, (byte) 1, (byte) 1);
            }
        }
    }

    /**
     * Group, letter and notification messages get no handling here and return the same 2 as
     * onSysMsg.
     */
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
    public final void onLetterRead(LetterMsg msg) {
    }

    @Override
    public final void onErrorCode(int count) {
    }

    @Override
    public final boolean shouldRunResumeTask() {
        return true;
    }

    @Override
    public final boolean shouldRunStartupTask() {
        return true;
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is rethrown
     * unchanged; the method always throws, and its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Pairs an argument with its declared parameter type for invokeDeclaredMethod, because a null
     * value carries no class to look the method up by.
     */
    public static final class TypedObject {
        final Object value;
        final Class type;

        public TypedObject(Object value, Class type) {
            this.value = value;
            this.type = type;
        }
    }

    /**
     * Reloads every text searcher of the word checker on the thread started in onCreate.
     */
    static final class WordCheckRunnable implements Runnable {
        @Override
        public final void run() {
            WordChecker checker = WordChecker.getInstance();
            // Holding the search lock keeps other code that synchronizes on it from running while
            // reloading.
            synchronized (checker.searchLock) {
                for (ITextSearcher searcher : checker.searchers) {
                    searcher.reload();
                }
            }
        }
    }

    /**
     * Gives the sticker manager the application context and preload time, then requests the
     * preload list for the current user; with no application context nothing is requested.
     */
    static final class StickerPreloadRunnable implements Runnable {
        @Override
        public final void run() {
            PreloadListMessage message = new PreloadListMessage(AccountManager.getInstance().getUserId());
            StickerManager stickerManager = StickerManager.getInstance();
            Context context = BloodEyeApplication.getInstance();
            // The preload time comes from cloud config in milliseconds.
            int preloadTime = CloudConfigDefine.getSectionPreloadTimeMs();
            if (context != null) {
                stickerManager.context = context.getApplicationContext();
                // A negative preload time keeps the manager's existing value.
                if (preloadTime >= 0) {
                    stickerManager.preloadTime = preloadTime;
                }

                if (stickerManager.context != null) {
                    stickerManager.requestPreloadList(message);
                }
            }
        }
    }
}
