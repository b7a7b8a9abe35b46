/*
 * Shows another user's profile page: a header with the account details above a 3-column card list
 * of personal info, top fans, recommended friends and feeds. The card data lives in
 * HomePageDataMgr under a key built from the uid and this activity's hashCode, and
 * HomePageDataWrapper updates plus adapter.onDataChanged redraw it. onCreate must run loadPageFrom
 * first so uid and the video extras are set, then builds the views and adapter and starts the
 * profile, feed page, recommendation and top-fans requests. AnchorHandler's message codes route
 * results to the bind methods, while a Timer polls live status every 30 seconds between onStart
 * and onStop when the page is someone else's. onDestroy undoes every registration made in onCreate
 * and loadPageFrom, and may reopen the player for the video the page was launched from.
 */
package com.cmcm.user;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.crash.SharePreferenceUtil;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.event.RatingMsgEvent;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.contribution.TopFansUtils;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.homepage.HomePageDataWrapper;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.PersonalInformationCard;
import com.cmcm.homepage.view.card.PersonalTopFansCard;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.skinengine.view.SkinImageView;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.social.model.network.SnsBindModel;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.SnsBindPresenterBindInfoCallback;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.adapter.AnchorRecycleAdapter;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.OtherShareFragmentDialog;
import com.cmcm.user.fra.FollowFra;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.levelrating.LevelRatingManager;
import com.cmcm.user.livestatus.presenter.LiveStatusPresenter;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.recommend.view.adapter.RecommendViewAdapterNew;
import com.cmcm.user.view.AnchorBottomLayout;
import com.cmcm.user.view.AnchorHeaderLayout;
import com.cmcm.user.view.AnchorHeaderLayoutFamilyGroupClickListener;
import com.cmcm.user.view.AnchorRecyclerView;
import com.cmcm.user.view.LiveFlashTextView;
import com.cmcm.user.view.PhotoBanner;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.MonitorManager;
import com.cmcm.util.UIUtil;
import com.cmcm.view.FlashNameLayout;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.request.param.RequestTopContributeList;
import com.torrovex.cmvideo.chat.request.result.IconListResult;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.util.UserUtils;

/**
 * Profile screen for a single uid; it handles clicks, relation changes from DataController,
 * incoming letters and system messages, and follow or chat actions from the bottom bar.
 */
public class AnchorAct extends BaseActivity
        implements View.OnClickListener,
        DataController
                .DataOperateNotify,
        LetterDispatcher.LetterReceiver,
        FollowFra.FollowCallBack,
        GuardinManager.GuardinInterface,
        AnchorBottomLayout.OnAnchorBottomListener {
    private static final String TAG = AnchorAct.class.getCanonicalName();

    /**
     * Entry source read from the "source" extra; it picks the player relaunch path in onDestroy
     * (28, 22 or other) and the follow report type in onReplay (23, 24 or default).
     */
    private int source;
    /**
     * Created anew in each onStart because a cancelled java.util.Timer cannot schedule again;
     * onStop cancels it.
     */
    private Timer liveStatusTimer;
    private TimerTask liveStatusTask;
    /**
     * True while a feed page request is in flight; onPull refuses to start another until
     * onFeedPageLoaded clears it.
     */
    private boolean loading;
    /**
     * Built once on the first ShareEvent and reused for later shares; onActivityResult forwards
     * results to it while its dialog exists.
     */
    private ShareDialogFragment shareDialog;
    Dialog dialog;
    private GuardinManager guardinManager;
    /**
     * Holds the top fans list, the recommended friends and the account, and is pushed to the
     * top-fans card through refreshTopFans.
     */
    private PersonalTopFansCard.TopFansData topFansData;
    PushTipManager pushTipManager;
    /**
     * Set to 8 in onCreate and copied into adapter.statusCode; cardMode likewise goes to
     * adapter.statusFlag.
     */
    private byte cardStyle;
    private byte cardMode;
    ViewStub levelRatingStub;
    LevelRatingManager levelRatingManager;
    SkinImageView decorationBar;
    public LevelUpDialogsManager levelUpDialogsManager;
    AnchorHeaderLayout headerLayout = null;
    private LiveFlashTextView liveFlashText = null;
    FlashNameLayout nameLayout = null;
    private TextView userNumText = null;
    ImageView backButton = null;
    ImageView menuButton = null;
    ImageView shareButton = null;
    private RoundImageView verifyImage = null;
    ImageView titleBgImage = null;
    AnchorRecyclerView recyclerView = null;
    AnchorBottomLayout bottomLayout = null;
    /**
     * Whether the viewer follows this profile; bindAccountInfo and onRelationChanged derive it
     * from the relation code, and onReplay flips it before the follow request is sent.
     */
    boolean following = false;
    /**
     * Set in loadPageFrom only when the launch video has a non-empty vid; onDestroy needs it to
     * decide on relaunching the player.
     */
    private boolean hasVideo = false;
    /**
     * Flipped to true by the SECOND_SLOT monitor; together with hasVideo it gates the player
     * relaunch in onDestroy.
     */
    private boolean monitorTriggered = false;
    /**
     * Mirrors accountInfo.blockState == 1; when true, bindAccountInfo shows a blocking dialog over
     * the page.
     */
    boolean blocked = false;
    /**
     * Ensures the jump to the info card requested by scrollTo happens at most once, even though
     * groups reload on every onResume.
     */
    private boolean scrolledToPosition = false;
    /**
     * Starts at 17, which makes onReplay2 open the chat directly; bindAccountInfo may change it to
     * 18 or 19, which show a level warning instead.
     */
    private int dialogType = 17;
    /**
     * Level limit from cloud config; bindAccountInfo compares both users' createTime values
     * against it to choose dialogType.
     */
    int levelThreshold = 3;
    /**
     * Tap counter for the five-tap copy gesture on the name; lastTapTime marks the first tap of
     * the current run, with 0 meaning no run in progress.
     */
    private int tapCount = 0;
    private int sn = -1;
    /**
     * Read from the "scroll_to" extra; when it is 1, bindGroupList schedules a single jump to the
     * personal info card.
     */
    private int scrollTo = -1;
    private long lastTapTime = 0L;
    String uid = null;
    AnchorRecycleAdapter adapter = null;
    AnchorHandler handler = null;
    private VideoDataInfo videoInfo = null;
    private VideoDataInfo liveVideoInfo = null;
    AccountInfo accountInfo = null;
    private MonitorManager.IMonitor monitor = null;
    private SnsBindPresenter snsBindPresenter = null;
    private LiveStatusPresenter liveStatusPresenter = null;
    /**
     * Fetches feed pages for this profile; onDestroy sets it to null, after which onPull no longer
     * sends requests.
     */
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    private int page = 1;
    /**
     * Set of user ids, read from and written back to the comma-separated notification blacklist
     * preference; the menu dialog and saveNotifyBlacklist share it.
     */
    HashSet<String> blacklist = new HashSet<>();
    /**
     * Backing data for the personal info card; created lazily by whichever of the group, video or
     * account paths runs first, and each path fills in its own fields.
     */
    private PersonalInformationCard.Information personalInfo = null;
    private ProgressBar progressBar = null;
    /**
     * Set from the last feed result's hasMore flag in onFeedPageLoaded.
     */
    boolean hasMore = false;

    /**
     * EventBus payload naming a user whose follow state changed and whether it is now followed;
     * the matching onEventMainThread updates that user's entry in the recommended friends list.
     */
    public static class AnchorActdoFavorEvent {

        public String uid;
        public boolean favored;

        public AnchorActdoFavorEvent(String uid, boolean favored) {
            this.uid = uid;
            this.favored = favored;
        }
    }

    /**
     * EventBus payload that carries a single user id.
     */
    public static class AnchorActDelectVideoEvent {

        public String uid;

        public AnchorActDelectVideoEvent(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Opens the profile with no video and source 0; when the uid is the signed-in user's own, it
     * shows a toast and does not open.
     */
    public static void start(Context context, String uid) {
        startInternal(context, uid, null, null, 0, true, -1);
    }

    /**
     * Same as start, but attaches the video to relaunch later and lets the caller skip the
     * own-profile check.
     */
    public static void startWithVideo(Context context, String uid, VideoDataInfo videoInfo, int source, boolean checkSelf) {
        startInternal(context, uid, videoInfo, null, source, checkSelf, -1);
    }

    /**
     * Opens the profile with a download wrapper whose registration id travels in the intent;
     * onDestroy takes the wrapper back by that id when it relaunches the player.
     */
    public static void startWithDownload(Context context, String uid, VideoDataInfo videoInfo, VideoListDownloadWrapper downloadWrapper, int source) {
        startInternal(context, uid, videoInfo, downloadWrapper, source, true, -1);
    }

    /**
     * Returns quietly when the context is null or the uid is empty, and it only logs an entry
     * event once the own-profile check has passed. The intent always carries -1 for sn and
     * scroll_to, so loadPageFrom reads -1 for both.
     */
    private static void startInternal(Context context, String uid, VideoDataInfo videoInfo, VideoListDownloadWrapper downloadWrapper, int source, boolean checkSelf, int sn) {
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }

        if (checkSelf && TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
            ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.you), Toast.LENGTH_SHORT);
            return;
        }
        trackEntry(source, uid);

        Intent intent = BaseActivity.createIntentWithPageFrom(context, AnchorAct.class, (byte) 0);
        intent.putExtra("uid", uid);
        intent.putExtra("source", source);
        intent.putExtra("sn", -1);
        intent.putExtra("extra_video_info", videoInfo);
        if (downloadWrapper != null) {
            intent.putExtra("extra_player_video_download", downloadWrapper.registerWrapper());
        }
        intent.putExtra("scroll_to", -1);
        context.startActivity(intent);
    }

    /**
     * Builds an intent with source 19 and no sn or scroll_to extras, so loadPageFrom falls back to
     * sn 0 and scrollTo -1.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, AnchorAct.class, (byte) 0);
        intent.putExtra("uid", uid);
        intent.putExtra("source", 19);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // The layout must be set before any findViewById below; registering with EventBus next
        // lets share and feed events arrive as soon as the page exists.
        setContentView(R.layout.act_anchor);

        EventBus.getDefault().register(this);

        // Fills uid, source, sn, scrollTo and videoInfo from the intent; everything below that
        // uses uid depends on this running first.
        loadPageFrom();

        // Listens for relation changes only for this profile's uid, which reach onRelationChanged;
        // this is skipped when the uid is empty.
        if (!TextUtils.isEmpty(this.uid)) {
            List<String> uids = new ArrayList<>();
            uids.add(this.uid);
            DataController.getInstance().registerNotify(this, uids);
        }

        this.headerLayout = new AnchorHeaderLayout(this, this.uid);
        this.decorationBar = (SkinImageView) this.headerLayout.findViewById(R.id.decoration_horizontal_bar);
        this.bottomLayout = this.findViewById(R.id.layout_anchor_bottom);
        this.liveFlashText = this.findViewById(R.id.layout_live);
        // The live badge draws its flashing text through this bitmap mask; a click on it opens the
        // live video found by the status poll.
        this.liveFlashText.setMask(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_anchor_live));
        this.liveFlashText.setOnClickListener(this);
        this.titleBgImage = this.findViewById(R.id.img_bg_anchor_title);

        this.userNumText = (TextView) this.headerLayout.findViewById(R.id.tv_user_num);
        this.backButton = (ImageView) this.findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);
        this.nameLayout = this.findViewById(R.id.txt_name);
        this.nameLayout.getTextView().setTextSize(20);
        this.nameLayout.getTextView().setMaxWidth(DimenUtils.dp2px(120));
        // The name, menu and share buttons stay disabled until bindAccountInfo has a profile to
        // act on, because their handlers read accountInfo.
        this.nameLayout.setEnabled(false);
        this.nameLayout.setOnClickListener(this);
        this.verifyImage = (RoundImageView) this.findViewById(R.id.img_verify_info);

        this.menuButton = (ImageView) this.findViewById(R.id.img_menu);
        this.menuButton.setEnabled(false);
        this.menuButton.setOnClickListener(this);

        this.shareButton = (ImageView) this.findViewById(R.id.img_share);
        this.shareButton.setEnabled(false);
        this.shareButton.setOnClickListener(this);

        this.progressBar = this.findViewById(R.id.moments_progress_wait);

        this.recyclerView = this.findViewById(R.id.list_anchor);
        this.recyclerView.setItemAnimator(null);
        // The grid is 3 columns wide; getListScrollOffset casts this manager to LinearLayoutManager, which
        // GridLayoutManager extends.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The scroll listener gets this activity, presumably to use the static helpers
        // getListScrollOffset and scrollOffsetToRatio.
        this.recyclerView.addOnScrollListener(new AnchorActListScrollListener(this));
        this.levelRatingStub = this.findViewById(R.id.level_rating_vs);

        // The handler holds this activity only weakly and is passed to the feed and top-fans
        // loaders, which post their results to it.
        this.handler = new AnchorHandler(this);

        this.levelThreshold = CloudConfigDefine.getInboxLevel();

        this.snsBindPresenter = SnsBindPresenter.getInstance();

        this.liveStatusPresenter = new LiveStatusPresenter();

        this.cardStyle = 8;
        this.cardMode = 8;

        this.adapter = new AnchorRecycleAdapter(this, this.uid, this.hashCode(), this.downloadWrapper);
        this.adapter.statusCode = this.cardStyle;
        this.adapter.statusFlag = this.cardMode;

        this.adapter.cardListener = new AnchorActCardActionListener(this);

        // On the user's own profile there is no follow or chat bar, so the list's bottom margin is
        // cleared to fill the space.
        if (this.uid != null && this.uid.equals(AccountManager.getInstance().getUserId())) {
            this.bottomLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
            params.bottomMargin = 0;
            recyclerView.setLayoutParams(params);
        }
        this.topFansData = new PersonalTopFansCard.TopFansData();

        // The guardian manager reports back through this activity's GuardinInterface methods and
        // is shared with the adapter.
        this.guardinManager = new GuardinManager(this.uid, 1);
        this.guardinManager.listener = this;

        this.adapter.guardinManager = this.guardinManager;
        this.adapter.recommendCardListener = this.recommendCardListener;
        this.adapter.headerView = this.headerLayout;
        // Tells the adapter that the header occupies position 0; card positions elsewhere in this
        // class count from 1 when a header exists.
        this.adapter.notifyItemInserted(0);

        // The adapter is notified of feed data stored under this page's key; onDestroy removes it
        // with the same key.
        VideoListDownloadWrapper.addDataListener(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.adapter);

        this.recyclerView.setHeaderView(this.headerLayout);
        this.recyclerView.setAdapter(this.adapter);

        // The loading dialog shows before the profile request; the profile callback hides it.
        showLoading();
        // The profile result reaches AnchorActAccountInfoCallback, which holds this activity.
        AccountActionUtil.getProfileByScene(this.uid, "personal_page_decoration", "3", new AnchorActAccountInfoCallback(this));

        // loading is still false on a fresh activity, so the first feed page is always requested
        // here; page is reset, but onPull replaces it with the stored config version.
        if (!this.loading) {
            this.page = 1;
            this.onPull();
        }

        AccountActionUtil.queryRecommend(1, this.uid, 1, 9, new AnchorActRecommendCallback(this));
        // The top fans result comes back as message 9 on the handler.
        TopFansUtils.loadTopFansWithHandler(this.uid, this.handler);
        this.levelUpDialogsManager = new LevelUpDialogsManager(this, new ExclusiveDialogBaseManager.ExclusiveDialogLock(), null);
        LetterDispatcher.getInstance().addReceiver(this);
        // Interested in other users only: for the signed-in user's own profile the live badge
        // never shows, so no poll is needed.
        this.pushTipManager = new PushTipManager(3);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Interested in other users only: for the signed-in user's own profile the live badge
        // never shows, so no poll is needed.
        if (this.uid != null && !this.uid.equals(AccountManager.getInstance().getUserId())) {
            this.liveStatusTimer = new Timer("LIVE_STATUS");
            this.liveStatusTask = new TimerTask() {
                @Override
                public void run() {
                    if (AnchorAct.this.liveStatusPresenter != null) {
                        AnchorAct.this.liveStatusPresenter.requestAnchorLiveStatus(AnchorAct.this.uid, 1, AnchorAct.this.videoCallback);
                    }
                }
            };
            // The first poll runs at once and then every 30000 ms; requests are sent from the
            // timer thread and results arrive through videoCallback.
            this.liveStatusTimer.scheduleAtFixedRate(this.liveStatusTask, 0, 30000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Groups are refetched on every resume so the header and info card reflect joins made on
        // other screens; the result is bound by bindGroupList.
        GroupPresenter.getInstance().fetchJoinedGroups(this.uid, new AnchorActJoinedGroupsCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.headerLayout != null && this.headerLayout.photoBanner != null) {
            // Stops the header photo banner while the page is hidden; onDestroy does the full
            // teardown.
            this.headerLayout.photoBanner.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.liveStatusTimer != null) {
            this.liveStatusTimer.cancel();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String tag = getFragmentsTag();
        if (!TextUtils.isEmpty(tag)) {
            // Drops the entry stored under the fragments tag so it is not written into the saved
            // state.
            outState.remove(tag);
        }

    }

    @Override
    public void onDestroy() {
        // If the page was opened from a video and the SECOND_SLOT monitor fired meanwhile, the
        // player is reopened on that video when the page closes. Source 28 reuses the wrapper
        // under a key derived from the video owner's id, source 22 reuses it under the key "22",
        // and any other source launches the player with no wrapper.
        if (this.hasVideo && this.monitorTriggered && this.videoInfo != null) {
            if (this.source == 28) {
                // takeWrapper uses the id stored by startInternal; when no wrapper was registered
                // the extra defaults to 0 and, if nothing comes back, no player is launched.
                VideoListDownloadWrapper downloadWrapper = VideoListDownloadWrapper.takeWrapper(getIntent().getIntExtra("extra_player_video_download", 0));
                if (downloadWrapper != null) {
                    HomePageDataMgr.getInstance();
                    String cacheKey = HomePageDataMgr.toCacheKey(this.videoInfo.userId);
                    CMVideoPlayerFragment.launch(this, new Intent(), this.videoInfo, downloadWrapper, null, 28, HomePageDataMgr
                            .toShortVideoKey(cacheKey), -1, null, null, (byte) 0, (byte) 0);
                }
            } else if (this.source == 22) {
                VideoListDownloadWrapper downloadWrapper = VideoListDownloadWrapper.takeWrapper(getIntent().getIntExtra("extra_player_video_download", 0));
                if (downloadWrapper != null) {
                    CMVideoPlayerFragment.launch(this, new Intent(), this.videoInfo, downloadWrapper, null, 22, HomePageDataMgr
                            .toShortVideoKey("22"), -1, null, null, (byte) 0, (byte) 0);
                }
            } else {
                CMVideoPlayerFragment.launch(this, null, this.videoInfo, null, null, 0, null, -1, null, null, (byte) 0, (byte) 0);
            }
        }

        if (this.monitor != null) {
            MonitorManager.getInstance().removeMonitor(MonitorManager.SECOND_SLOT, this.monitor);
        }

        LetterDispatcher.getInstance().removeReceiver(this);

        DataController.getInstance().unregisterNotify(this);
        // The page's card config is removed before the adapter refreshes, so the final
        // onDataChanged sees the emptied data.
        HomePageDataMgr.getInstance().removeConfig(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()));
        if (this.adapter != null) {
            this.adapter.onDataChanged();
        }

        VideoListDownloadWrapper.removeDataListener(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.adapter);
        // Clearing the wrapper blocks any later onPull call from sending a request.
        this.downloadWrapper = null;
        EventBus.getDefault().unregister(this);
        if (this.headerLayout != null) {
            if (this.headerLayout.photoBanner != null) {
                PhotoBanner banner = this.headerLayout.photoBanner;
                if (banner.adapter != null) {
                    AnchorBannerAdapter adapter = banner.adapter;
                    if (adapter.videoView != null) {
                        // The banner's video view and media player are stopped and released
                        // explicitly, and its handler is emptied so no pending banner callback
                        // runs after destroy.
                        adapter.videoView.stopPlayback();
                        adapter.videoView.suspend();
                        adapter.videoView = null;
                    }

                    if (adapter.mediaPlayer != null) {
                        adapter.mediaPlayer.release();
                        adapter.mediaPlayer = null;
                    }

                    adapter.handler.removeCallbacksAndMessages(null);
                }

                this.headerLayout.photoBanner = null;
            }

            if (this.headerLayout.levelFlipper != null) {
                // The level flipper runs an auto-flip loop, so it is stopped before the reference
                // is dropped.
                if (this.headerLayout.levelFlipper.isFlipping()) {
                    this.headerLayout.levelFlipper.stopFlipping();
                }

                this.headerLayout.levelFlipper = null;
            }
        }

        if (this.guardinManager != null) {
            this.guardinManager.dismissDialog();
        }

        if (this.handler != null) {
            // Removes queued results so that none of the bind methods runs against torn-down
            // views.
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.nameLayout != null) {
            this.nameLayout.reset();
        }

        if (this.levelRatingManager != null) {
            this.levelRatingManager.detach();
            this.levelRatingManager = null;
        }

        // super.onDestroy runs last, after all of the cleanup above has used this activity's
        // fields.
        BaseActivity.clearFrescoMemory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the back button: it notifies AnchorDialog listeners for this uid
        // and sets result 0x101 before finishing.
        EventBus.getDefault().post(new AnchorDialog.AnchorDialogEventBus(this.uid));
        this.setResult(0x101);
        super.onBackPressed();
    }

    @Override
    public final void handleHomeKey() {
        super.handleHomeKey();
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            this.uid = intent.getStringExtra("uid");
            this.source = intent.getIntExtra("source", 0);
            // An absent "sn" reads as 0 and an absent "scroll_to" as -1.
            this.sn = intent.getIntExtra("sn", 0);
            this.scrollTo = intent.getIntExtra("scroll_to", -1);
            this.videoInfo = intent.getParcelableExtra("extra_video_info");
            // Watches the SECOND_SLOT event only when a launch video with a vid is present, since
            // it matters only for the relaunch in onDestroy; the monitor object is reused when
            // loadPageFrom runs again.
            if (this.videoInfo != null && !TextUtils.isEmpty(this.videoInfo.vid)) {
                this.hasVideo = true;
                if (monitor == null) {
                    this.monitor = new MonitorManager.IMonitor() {
                        @Override
                        public final int onEvent(int id, Object data) {
                            if (id == MonitorManager.SECOND_SLOT) {
                                AnchorAct.this.monitorTriggered = true;
                            }
                            return 0;
                        }
                    };
                }

                MonitorManager.getInstance().addMonitor(MonitorManager.SECOND_SLOT, monitor);
            }
        }

        return super.loadPageFrom();
    }

    public void onClick(View view) {
        // Clicks that arrive while the activity is closing are ignored, since every branch opens
        // UI or reads page state.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        switch (view.getId()) {
            case R.id.img_back:
                EventBus.getDefault().post(new AnchorDialog.AnchorDialogEventBus(this.uid));
                this.setResult(0x101);
                this.finish();
                PostALGDataUtil.postFunctionActive(4003);
                break;
            case R.id.txt_name:
                // The first tap starts a 5000 ms window and counts as 1. Each later tap within
                // that window of the first tap adds 1, and the fifth copies "isVerified\nuserId"
                // to the clipboard and resets. A tap after the window resets the count to 0
                // without counting itself, so for example taps at 0, 1, 2, 3 and 6 seconds leave
                // the count at 0, and the next tap starts a new window.
                if (this.lastTapTime == 0) {
                    this.lastTapTime = System.currentTimeMillis();
                    ++this.tapCount;//5次点击复制账号信息
                } else if (System.currentTimeMillis() - this.lastTapTime < 5000) {
                    ++this.tapCount;

                    if (this.tapCount >= 5) {
                        if (this.accountInfo != null) {
                            String text = this.accountInfo.isVerified + "\n" + this.accountInfo.userId;
                            ToastUtils.show(AnchorAct.this, text, Toast.LENGTH_SHORT);
                            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("user_info", text));
                        }
                        this.lastTapTime = 0l;
                        this.tapCount = 0;
                    }
                } else {
                    this.lastTapTime = 0l;
                    this.tapCount = 0;
                }

                break;
            case R.id.img_menu:
                // accountInfo must be set here; the menu button is enabled only once
                // bindAccountInfo has run.
                final boolean isFollowed = AccountInfo.isRecoverableCode(this.accountInfo.relation);
                boolean isNoticed = false;
                // The blacklist preference is per signed-in user, keyed by appending their user id
                // to the store name.
                SharedPreferencesStore store = SharedPreferencesStore.getInstance(this, "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
                String blackListStr = store.getString("notifi_blacklist", "");
                String[] blackList = blackListStr.split(",");
                // Splitting an empty string gives one empty element, so this check skips a
                // blacklist that was never saved.
                if (blackList != null && blackList.length > 0 && !TextUtils.isEmpty(blackList[0])) {
                    for (int i = 0; i < blackList.length; i++) {
                        String aBlackList = blackList[i];
                        // Stored ids are merged into the shared set, which saveNotifyBlacklist later
                        // writes back; duplicates fall away because it is a set.
                        this.blacklist.add(aBlackList);
                        if (this.accountInfo.userId != null
                                && accountInfo.userId.equals(aBlackList)) {
                            isNoticed = true;
                        }
                    }
                }

                // isNoticed tells whether this profile is already in the notification blacklist;
                // the menu callback receives it so it can toggle.
                Dialog dialog = DialogUtils.showAnchorChoiceDialog(this, blocked, isFollowed, isNoticed, new AnchorActMoreMenuCallback(this, isNoticed));
                if (dialog != null) {
                    dialog.show();
                }
                PostALGDataUtil.postFunctionActive(4002);
                break;
            case R.id.img_share:
                Bundle bundle = new Bundle();
                // The share dialog gets the whole profile through its arguments; accountInfo is
                // non-null because the share button is only enabled by bindAccountInfo.
                bundle.putParcelable("account", this.accountInfo);
                OtherShareFragmentDialog otherDialog = new OtherShareFragmentDialog();
                otherDialog.setArguments(bundle);
                otherDialog.show(getSupportFragmentManager(), "");
                PostALGDataUtil.postFunctionActive(4001);
                break;
            case R.id.layout_live:
                // liveVideoInfo is set by the live status poll and cleared when the user is not
                // live, so a tap does nothing until a live video is known.
                if (this.liveVideoInfo != null) {
                    CMVideoPlayerFragment.launch(this, null, this.liveVideoInfo, null, null, 2, null, -1, null, null, (byte) 0, (byte) 0);
                }
                break;
            default:
                break;
        }

    }

    public final void onPull() {
        // The page number comes from HomePageDataMgr's config version for this page's key rather
        // than from the local counter. The result arrives as message 5, whose handler clears
        // loading.
        if (!this.loading && this.downloadWrapper != null) {
            this.loading = true;
            this.page = HomePageDataMgr.getInstance().getConfigVersion(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()));
            this.downloadWrapper.onPageEvent(this.handler, this.page, this.uid, 5, 3, hashCode());
        }

    }

    final void onLoadingDone() {
        // Redraws the list after the feed loader signals completion with message 6.
        this.adapter.onDataChanged();
    }

    /**
     * Applies the visible effect of a follow toggle: following has already been flipped, so 10
     * followers become 11 after a follow or 9 after an unfollow. The top-fans card is then
     * refreshed with the updated account.
     */
    final void onFirstLoad() {
        if (this.accountInfo != null) {
            if (this.following) {
                ++this.accountInfo.followerCount;
            } else {
                --this.accountInfo.followerCount;
            }

            this.topFansData.accountInfo = this.accountInfo;
            HomePageDataWrapper.getInstance().updateTopFans(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.topFansData);
            this.adapter.onDataChanged();
        }

    }

    @Override
    public final void onRelationChanged(String uid, int relation) {
        // Only changes for this profile's uid count. isPrivate here holds the followed flag
        // derived from the relation code, and following mirrors it.
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, this.uid)) {
            if (this.accountInfo != null) {
                this.accountInfo.isPrivate = AccountInfo.isRecoverableCode(relation);
                this.following = this.accountInfo.isPrivate;
                this.accountInfo.relation = relation;
            }

            // The bottom bar is updated through mainHandler because this notification may arrive
            // off the UI thread; with no account loaded yet, the current following value is
            // reapplied.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AnchorAct.this.bottomLayout != null) {
                        AnchorAct.this.bottomLayout.setFollowStatus(AnchorAct.this.following);
                        AnchorAct.this.bottomLayout.setMessageStatus(AnchorAct.this.following);
                    }

                }
            });
        }

    }

    private static void trackEntry(int kid, String hostId) {
        // Logs a profile entry with the launch source as kid and the profile uid as hostid.
        BaseTracer tracer = new BaseTracerImpl("kewl_110001");
        tracer.put("kid", kid);
        BaseTracer hostTracer = tracer.putString("hostid", hostId);
        hostTracer.put("k_con", 0);
        hostTracer.report();
    }

    @Override
    public final void onReplay2() {
        // At dialogType 17 both users meet the level threshold and the chat opens; otherwise a
        // warning dialog shows with the type set in bindAccountInfo.
        if (this.dialogType == 17) {
            LetterChatAct.start(this, 101, this.accountInfo, 3);
            return;
        }

        Dialog levelDialog = DialogUtils.showLevelWarningDialog(this, dialogType, this.accountInfo.nickname, DialogSdkUtil.REASON_LANGUAGE);
        if (levelDialog != null) {
            levelDialog.show();
        }

    }

    //关注
    @Override
    public final void onReplay() {
        // Signed-out users are sent to login and nothing else changes.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
            return;
        }

        // The loading dialog shows and the bottom bar is disabled while the follow request runs;
        // the result goes to AnchorActFollowResultCallback.
        this.showLoading();
        this.bottomLayout.setEnabled(false);
        if (this.accountInfo != null) {
            // The state flips before the request, so onFirstLoad and the reports below already use
            // the new value.
            this.following = !this.following;
            this.accountInfo.isPrivate = this.following;
            int type = 5;// kewl_user_follow 界面来源
            if (source == 23) {
                type = 12;
            } else if (source == 24) {
                type = 13;
            }

            if (accountInfo.isPrivate) { // 关注
                AccountReportUtil.reportFollowWithSn(2, type, accountInfo.userId, AccountManager.getInstance().getUserId(), sn);
            } else { // 取消关注
                AccountReportUtil.reportFollowWithSn(3, type, accountInfo.userId, AccountManager.getInstance().getUserId(), sn);
            }

            onFirstLoad();
            FollowCommonManager.followUserWithCategory(this.uid, this.following, type, new AnchorActFollowResultCallback(this));
        }

    }

    /**
     * Only one share dialog shows at a time: a ShareEvent arriving while it is attached is
     * dropped.
     */
    public void onEventMainThread(ShareEvent event) {
        if (null != shareDialog && shareDialog.isAdded()) {
            return;
        }

        if (null == shareDialog) {
            shareDialog = ShareDialogFragment.newInstance(518);
        }
        shareDialog.shareTypes = event.shareFrom;
        // Modes 2 and 3 share the event's video and differ only in sourceType. Mode 1 shares a
        // link built from the event text plus the calvatra_url string, wrapped in an empty
        // VideoDataInfo. Other modes do nothing.
        switch (event.shareMode) {
            case 2: {
                shareDialog.sourceType = 518;
                shareDialog.shareMode = 0;
                shareDialog.videoInfo = event.videoInfo;
                shareDialog.show(getSupportFragmentManager(), "ShareDialog");
            }
            break;

            case 3: {
                shareDialog.sourceType = 525;
                shareDialog.shareMode = 0;
                shareDialog.videoInfo = event.videoInfo;
                shareDialog.show(getSupportFragmentManager(), "ShareDialog");
            }
            break;

            case 1: {
                shareDialog.sourceType = 522;
                shareDialog.shareMode = 1;
                VideoDataInfo linkVideoInfo = new VideoDataInfo("");
                linkVideoInfo.infoProxy.access_videocapture(event.shareText, 2);
                linkVideoInfo.infoProxy.access_shareurl(AnchorAct.this.getString(R.string.calvatra_url), 2);
                linkVideoInfo.refreshFromProxy();
                shareDialog.videoInfo = linkVideoInfo;
                shareDialog.reportScene = 1;
                shareDialog.show(getSupportFragmentManager(), "ShareDialog");

            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 returns early, so its result is never forwarded to the share dialog;
        // 102 and all other codes fall through to the forwarding below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                boolean isNeedShowFriendList = false;
                boolean isRefresh = false;
                boolean isFollowAll = data.getBooleanExtra("hasFollowAll", false);
                // When the user followed everyone, the friends list is emptied and the adapter
                // stops showing more.
                if (isFollowAll) {
                    if (topFansData.friendsData != null && topFansData.friendsData.friends != null) {
                        topFansData.friendsData.friends = new ArrayList<>();
                        adapter.hasMore = false;
                        isRefresh = true;
                    }
                } else {
                    // Otherwise each current friend whose userId matches an entry in the returned
                    // list is replaced by that entry, keeping its position. A null entry or
                    // account in either list ends the inner scan for that friend.
                    ArrayList<AnchorFriend> topDatas = data.getParcelableArrayListExtra("topdatas");
                    if (topDatas != null && topDatas.size() > 0) {
                        if (topFansData.friendsData != null && topFansData.friendsData.friends != null
                                && topFansData.friendsData.friends.size() > 0) {
                            int i = 0;
                            for (AnchorFriend top1 : topFansData.friendsData.friends) {
                                for (AnchorFriend top2 : topDatas) {
                                    if (null == top1 || null == top1.accountInfo) {
                                        break;
                                    }
                                    if (null == top2 || null == top2.accountInfo) {
                                        break;
                                    }

                                    if (TextUtils.equals(top1.accountInfo.userId, top2.accountInfo.userId)) {
                                        topFansData.friendsData.friends.set(i, top2);
                                        top1 = top2;
                                        isNeedShowFriendList = true;
                                    }
                                }
                                i++;
                            }
                        }
                        if (isNeedShowFriendList) {
                            isRefresh = true;
                        }
                    }
                }

                // The top-fans card is redrawn only if the list was cleared or at least one friend
                // was replaced.
                if (isRefresh) {
                    refreshTopFans();
                }
                return;
            } else if (requestCode == 102) {
                String.format("onActivityResult: BACK_FORM_CMPLAYER_CODE");
                if (data != null) {
                    // The player reports the page it ended on, and the list scrolls to the
                    // matching video feed card.
                    int mCurrentPos = data.getIntExtra("param_currentpage", 0);
                    String.format("onActivityResult: mCurrentPos = %d", mCurrentPos);
                    scrollToFeedCard(mCurrentPos);
                }
            }
        }
        if (shareDialog != null && shareDialog.getDialog() != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a video feed index to a list position: only INS_VIDEO and SHORT_VIDEO feeds count
     * toward feedIndex, while all other cards just advance the position. No scroll happens if
     * feedIndex is larger than the number of video feeds.
     */
    private void scrollToFeedCard(int feedIndex) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()));
        if (cards != null && cards.size() > 0) {
            // Positions start at 0 with a header (-1 without) and go up by one before each card
            // is checked, so with a header the first card maps to 1. Example: feedIndex 0 and the
            // first card is a video, so feedIndex drops to -1 and the list scrolls to 1.
            int startPos = headerLayout != null ? 0 : -1;
            for (CardDataBO cardDataBO : cards) {
                startPos++;
                if (cardDataBO != null && cardDataBO.data != null && cardDataBO.data instanceof FeedBO) {
                    FeedBO feedBO = (FeedBO) cardDataBO.data;
                    if (feedBO.type == FeedBO.FeedType.INS_VIDEO || feedBO.type == FeedBO.FeedType.SHORT_VIDEO) {
                        --feedIndex;// 对于INS视频要把前面卡片个数去掉
                    }
                    if (feedIndex < 0) {
                        recyclerView.scrollToPosition(startPos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * friend recommend card click
     */
    RecommendViewAdapterNew.OnCardListener recommendCardListener = new RecommendViewAdapterNew.OnCardListener() {
        @Override
        public final void onCardClick() {
            AnchorRecommendFollowAct.start(AnchorAct.this, AnchorAct.this.uid);
        }
    };

    /**
     * anchor recommend follow user follow or unfollow
     */
    public void onEventMainThread(AnchorActdoFavorEvent eventDoFavor) {
        // Only the first friend whose userId matches is updated, with ship set to 1 for followed
        // and 0 otherwise, and the top-fans card is then redrawn.
        if (topFansData != null && topFansData.friendsData != null
                && topFansData.friendsData.friends != null && topFansData.friendsData.friends.size() >= 0) {
            for (int i = 0; i < topFansData.friendsData.friends.size(); i++) {
                AnchorFriend favorAccountInfo = topFansData.friendsData.friends.get(i);
                if (favorAccountInfo != null && favorAccountInfo.accountInfo != null) {
                    if (TextUtils.equals(favorAccountInfo.accountInfo.userId, eventDoFavor.uid)) {

                        if (eventDoFavor.favored) {
                            favorAccountInfo.ship = 1;
                        } else {
                            favorAccountInfo.ship = 0;
                        }
                        refreshTopFans();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Copies a feed changed on another screen into this page's matching feed card: times, liked
     * flag, newest comment and the current user's like.
     */
    public void onEventMainThread(FeedBO eventFeed) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (eventFeed == null) {
            return;
        }
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()));
        if (cards != null && !cards.isEmpty()) {
            for (int i = 0; i < cards.size(); i++) {
                CardDataBO cardDataBO = cards.get(i);
                if (cardDataBO == null || cardDataBO.data == null) {
                    continue;
                }

                if (cardDataBO.data instanceof FeedBO) {
                    FeedBO feedBO = (FeedBO) cardDataBO.data;
                    // Only the first card with the same feedId is updated; the method returns
                    // right after refreshing the adapter.
                    if (TextUtils.equals(feedBO.feedId, eventFeed.feedId)) {
                        feedBO.sortTime = eventFeed.sortTime;
                        feedBO.expireTime = eventFeed.expireTime;
                        feedBO.liked = eventFeed.liked;
                        List feedComments = feedBO.comments;
                        List eventComments = eventFeed.comments;
                        if (eventComments != null && eventComments.size() > 0) {
                            // Prepends only the event's first comment and keeps at most two. For
                            // example, [a, b] with an event comment c becomes [c, a, b], then [c,
                            // a].
                            feedComments.add(0, eventComments.get(0));
                            if (feedComments.size() > 2) {
                                for (int k = feedComments.size() - 1; k >= 2; k--) {
                                    feedComments.remove(k);
                                }
                            }
                        }

                        List<LikeBO> feedLikes = feedBO.likes;
                        // On a like, the current user's LikeBO is added at the front only if no
                        // like with their uid exists yet, and only when a current account is
                        // available.
                        if (eventFeed.liked) {// 点赞
                            int j = 0;
                            LikeBO bo = new LikeBO();
                            for (j = 0; j < feedLikes.size(); j++) {
                                LikeBO likeBO = feedLikes.get(j);
                                if (likeBO.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                    break;
                                }
                            }
                            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                            if (j == feedLikes.size() && account != null) {
                                bo.uid = account.userId;
                                bo.verified = account.isVerified;
                                bo.face = account.face;
                                feedLikes.add(0, bo);
                            }

                        } else {
                            // 取消点赞
                            for (int j = feedLikes.size() - 1; j >= 0; j--) {
                                LikeBO likeBO = feedLikes.get(j);
                                if (likeBO.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                    feedLikes.remove(j);
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter.onDataChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void refreshTopFans() {
        // Pushes topFansData to the top-fans card stored under this page's key and redraws the
        // list.
        HomePageDataWrapper.getInstance().updateTopFans(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.topFansData);
        this.adapter.onDataChanged();
    }

    /**
     * Receives the live status poll. Result 1 with a VideoDataInfo that has a vid means the user
     * is live: the live video is stored, extra video details are queried, and the info card and
     * video card are updated. Result 1 without one clears them. Other result codes change nothing.
     */
    private AsyncActionCallback videoCallback = new AsyncActionCallback() {

        @Override
        public final void onResult(int result, Object o) {
            boolean hasVideo = false;
            if (result == 1) {
                if (o != null && o instanceof VideoDataInfo) {
                    VideoDataInfo data = (VideoDataInfo) o;
                    if (!TextUtils.isEmpty(data.vid)) {
                        hasVideo = true;
                        liveVideoInfo = data;
                        // Live videos for which isVTypeEight is true turn on the adapter's enabled
                        // flag; this callback never turns it off.
                        if (AnchorAct.this.liveVideoInfo.isVTypeEight()) {
                            adapter.enabled = true;
                        }

                        NetVideoStatUtils.queryVideoInfo(liveVideoInfo.vid, liveVideoInfo.programmeId,
                                new NetVideoStatUtils.IQueryVideoCallback() {
                                    @Override
                                    public void onVideoInfoLoaded(VideoDataInfo videoInfo) {
                                        new BaseTracerImpl("kewl_110010").report();
                                        // The personal info card is created only when there is
                                        // something to store, that is a loaded video or an
                                        // existing card.
                                        if (videoInfo != null || personalInfo != null) {
                                            if (personalInfo == null) {
                                                personalInfo = new PersonalInformationCard.Information();
                                            }
                                            personalInfo.video = videoInfo;
                                            HomePageDataWrapper.getInstance().updatePersonalInfo(HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()), personalInfo);
                                        }

                                        HomePageDataWrapper.getInstance().updateVideoCard(HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()), videoInfo);
                                        if (adapter != null) {
                                            adapter.onDataChanged();
                                        }
                                    }

                                    @Override
                                    public void onQueryFailed() {
                                        new BaseTracerImpl("kewl_110010").report();
                                        // When the detail query fails, the basic live video from
                                        // the poll is used in its place.
                                        if (liveVideoInfo != null || personalInfo != null) {
                                            if (personalInfo == null) {
                                                personalInfo = new PersonalInformationCard.Information();
                                            }
                                            personalInfo.video = liveVideoInfo;
                                            HomePageDataWrapper.getInstance().updatePersonalInfo(HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()), personalInfo);
                                        }

                                        HomePageDataWrapper.getInstance().updateVideoCard(HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()), liveVideoInfo);
                                        if (adapter != null) {
                                            adapter.onDataChanged();
                                        }
                                    }
                                }, null);
                    }
                }
                if (!hasVideo) {
                    liveVideoInfo = null;
                    // Clearing is posted to the main thread because this callback may run on
                    // another thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (personalInfo != null) {
                                personalInfo.video = null;
                                HomePageDataWrapper.getInstance().updatePersonalInfo(HomePageDataMgr.getAnchorPageKey(uid, AnchorAct.this.hashCode()), personalInfo);
                            }

                            HomePageDataWrapper.getInstance().updateVideoCard(HomePageDataMgr.getAnchorPageKey(uid, AnchorAct.this.hashCode()), (VideoDataInfo) null);
                            if (adapter != null) {
                                adapter.onDataChanged();
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public final int onSysMsg(LetterSysMsgContent content) {
        // Handles only type 3 messages with status 2 and sets their status to 1. LevelUpMsgBean
        // parses the extra data; a reached level posts the level-up UI, and levels of 3 or more
        // copy isNewUser onto the current account.
        if (content != null && content.type == 3 && content.status == 2) {
            content.status = 1;
            final LevelUpMsgBean levelUp = LevelUpMsgBean.parse(content.extra);
            if (levelUp != null && levelUp.isSystemMessage() && levelUp.isLevelReached()) {
                mainHandler.post(new AnchorActLevelUpRunnable(this, levelUp));
                if (levelUp.level >= 3) {

                    AccountManager.getInstance().getCurrentAccount().isNewUser = levelUp.isNewUser;
                }
            }

            if (levelUp != null && levelUp.isSystemMessage()) {
                // Every system level-up message posts a RatingMsgEvent, flagged true for levels of
                // 10 and above.
                EventBus.getDefault().post(new RatingMsgEvent(levelUp.level >= 10));
            }
        }

        return 2;
    }

    @Override
    public final int onLetterMsg(LetterMsg content) {
        // This page ignores letters, and returns 2 as every handler in this receiver does.
        return 2;
    }

    @Override
    public final int onChargePrize(ChargePrizeMsgContent content) {
        return 2;
    }

    @Override
    public final int onGroupMsg(GroupMsg content) {
        return 2;
    }

    @Override
    public final int onSittingReward(SittingRewardMsgContent content) {
        return 2;
    }

    @Override
    public final void onConversationChanged(int type, ArrayList<String> target) {
    }

    @Override
    public final void onLetterRead(LetterMsg content) {
    }

    @Override
    public final int onNotificationMsg(BaseNotificationMsgContent content) {
        return 2;
    }

    @Override
    public final void onUserAdded(UserInfo info) {
    }

    @Override
    public final void onSendLetter(UserInfo info, SendLetterMessage content) {
    }

    @Override
    public final void onUserUpdated(UserInfo info) {
    }

    @Override
    public final void onUserRemoved(UserInfo info) {
    }

    /**
     * Returns the list position of the personal info card: it counts from 0 with a header or from
     * -1 without and adds one per card up to the match. For example, with a header and cards
     * [feed, info] the result is 2. If no info card exists, the position after the last card is
     * returned, which callers check against the adapter's item count; an empty list returns -1.
     */
    final int findInfoCardIndex() {
        ArrayList<CardDataBO> mCards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AnchorAct.this.uid, AnchorAct.this.hashCode()));
        if (mCards != null && mCards.size() > 0) {
            int position = this.headerLayout != null ? 0 : -1;
            Iterator<CardDataBO> iterator = mCards.iterator();

            while (iterator.hasNext()) {
                CardDataBO entry = iterator.next();
                ++position;
                if (entry != null && entry.data != null && entry.data instanceof PersonalInformationCard.Information) {
                    break;
                }
            }

            return position;
        } else {
            return -1;
        }
    }

    /**
     * Current vertical scroll offset of the list, estimated from the first visible item.
     */
    static int getListScrollOffset(AnchorAct act) {
        AnchorRecyclerView recyclerView = act.recyclerView;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(firstPosition);
            if (firstView != null) {
                return firstPosition * firstView.getHeight() - firstView.getTop();
            }
        }
        return 0;
    }

    /**
     * Maps a scroll offset to a 0..1 ratio, reaching 1 at 200 pixels.
     */
    static float scrollOffsetToRatio(int offset) {
        // The sign of the offset is ignored: 50 gives 0.25, 200 gives 1 and -300 is capped at 1.
        int abs = Math.abs(offset);
        float ratio = 1.0F;
        if (abs == 0) {
            ratio = 0.0F;
        } else if (abs <= 200) {
            ratio = abs * 1.0F / 200.0F;
        }
        return ratio;
    }

    /**
     * The simple form reports type with state 1 if blocked and 0 otherwise. The full form depends
     * on the blocked and followed flags: if blocked, TYPE_OTHER with report type 8 and state 1; if
     * followed, TYPE_BE_OTHER with type 8 and state 2; if neither, TYPE_DEFAULT with the given
     * type and state 0.
     */
    static void showBlockadeDialog(AnchorAct act, boolean followed, boolean simple, int type) {
        BlockadeDialog dialog;
        if (simple) {
            dialog = new BlockadeDialog(act, simple);
            dialog.confirmListener = new AnchorActBlockadeConfirmListener(act, type);
            BlockadeDialog.reportBlockAction(type, act.blocked ? 1 : 0, 1);
        } else {
            boolean blocked = act.blocked;
            int reportType = 8;
            int blockadeType;
            int reportState;
            if (blocked) {
                blockadeType = BlockadeDialog.TYPE_OTHER;
                reportState = 1;
            } else {
                blockadeType = followed ? BlockadeDialog.TYPE_BE_OTHER : BlockadeDialog.TYPE_DEFAULT;
                if (!followed) {
                    reportType = type;
                }
                reportState = followed ? 2 : 0;
            }
            BlockadeDialog.reportBlockAction(reportType, reportState, 1);
            dialog = new BlockadeDialog(act, blockadeType, act.accountInfo.userId, type, new AnchorActBlockadeExitListener(act));
        }
        dialog.show();
    }

    /**
     * Saves the notification blacklist as a comma separated string.
     */
    static void saveNotifyBlacklist(AnchorAct act) {
        // Every id is followed by a comma, so {a, b} is saved as "a,b," and Java's split drops the
        // trailing empty piece when it is read back. An empty set saves "". The order follows the
        // HashSet's iteration order.
        StringBuilder builder = new StringBuilder();
        HashSet<String> set = act.blacklist;
        if (set != null && set.size() > 0) {
            // The set is locked while it is iterated so it cannot be changed mid-loop.
            synchronized (act.blacklist) {
                Iterator<String> iterator = act.blacklist.iterator();
                while (iterator.hasNext()) {
                    builder.append(iterator.next() + ",");
                }
            }
        }
        SharedPreferencesStore store = SharedPreferencesStore.getInstance(act, "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
        new StringBuilder("string ").append(builder.toString());
        SharedPreferences.Editor editor = store.preferences.edit();
        editor.putString("notifi_blacklist", builder.toString());
        SharePreferenceUtil.applyOrCommit(editor);
        // The same string is also stored in ServiceConfigManager under "notifi_no_disturb", so
        // both stores hold the same list.
        ServiceConfigManager.getInstance(act).saveString("notifi_no_disturb", builder.toString());
    }

    static void setDecorationBarShown(AnchorAct act, boolean showDecoration) {
        SkinImageView decorationBar = act.decorationBar;
        if (decorationBar != null) {
            decorationBar.setVisibility(showDecoration ? View.VISIBLE : View.GONE);
        }
        if (act.recyclerView != null) {
            AnchorHeaderLayout header = act.headerLayout;
            if (header != null && header.getLayoutParams() != null) {
                // The header is 291 dp tall with the decoration bar and 250 dp without it. Setting
                // it again as the header makes the list pick up the new height.
                act.headerLayout.getLayoutParams().height = DimenUtils.dp2px(showDecoration ? 291.0F : 250.0F);
                act.recyclerView.setNeedSub(showDecoration);
                act.recyclerView.setHeaderView(act.headerLayout);
            }
        }
    }

    /**
     * Finds the top-fans card position the same way findInfoCardIndex does (1 for the first card
     * when there is a header) and redraws only that item. With no cards the position stays -1 and
     * nothing is notified.
     */
    static void refreshTopFansCard(AnchorAct act) {
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(act.uid, act.hashCode()));
        int position = -1;
        if (cards != null && cards.size() > 0) {
            if (act.headerLayout != null) {
                position = 0;
            }
            Iterator<CardDataBO> iterator = cards.iterator();
            while (iterator.hasNext()) {
                CardDataBO entry = iterator.next();
                ++position;
                if (entry != null && entry.data != null && entry.data instanceof PersonalTopFansCard.TopFansData) {
                    break;
                }
            }
        }
        if (position >= 0 && act.adapter.getItemCount() > position) {
            act.adapter.notifyItemChanged(position);
        }
    }

    /**
     * Applies the loaded profile to the title bar, the bottom bar and the header, and sets
     * blocked, dialogType and following.
     */
    private void bindAccountInfo() {
        AccountInfo info = this.accountInfo;
        if (info != null) {
            // isBindThird 1 triggers an SNS request whose reply reaches the handler through
            // AnchorActSnsBindCallback; the callback is also called at once with result 3.
            if (info.isBindThird == 1) {
                AccountInfo account = this.accountInfo;
                if (account != null) {
                    SnsBindPresenter presenter = this.snsBindPresenter;
                    AsyncActionCallback callback = new AnchorActSnsBindCallback(this);
                    if (account == null) {
                        new NullPointerException("null pointer");
                    }
                    SnsBindModel.SnsGetMsg snsMsg = new SnsBindModel.SnsGetMsg(account,
                            new SnsBindPresenterBindInfoCallback(presenter, callback));
                    HttpManager.getInstance();
                    HttpManager.send(snsMsg);
                    // The callback is called at once with result 3, before the SNS reply comes
                    // back.
                    callback.onResult(3, null);
                }
            }

            if (this.accountInfo.blockState == 1) {
                this.blocked = true;
            } else {
                this.blocked = false;
            }

            if (!TextUtils.isEmpty(this.accountInfo.nickname)) {
                nameLayout.setEnabled(true);
                nameLayout.getTextView().setText(accountInfo.nickname);
                nameLayout.setAnimatorState(accountInfo.optionalRight != null && accountInfo.optionalRight.isFlashNameEnabled(), -1);
            }

            if (!TextUtils.isEmpty(accountInfo.wornBadge)) {
                verifyImage.displayImage(accountInfo.wornBadge, 0);
            } else {
                verifyImage.setVisibility(View.GONE);
            }

            this.menuButton.setEnabled(true);
            this.shareButton.setEnabled(true);
            // createTime is compared against levelThreshold for both users. Both at or above gives
            // 17. Otherwise 19 is set when the profile is below, and 18 overrides it when the
            // viewer is below; with threshold 3, a profile at 2 and a viewer at 5 gives 19, and
            // both at 2 gives 18.
            if (accountInfo.createTime >= levelThreshold && (int) AccountManager.getInstance().getCurrentAccount().createTime >= levelThreshold) {
                this.dialogType = 17;
            } else {
                if (accountInfo.createTime < levelThreshold) {
                    this.dialogType = 19;
                }

                if (AccountManager.getInstance().getCurrentAccount().createTime < levelThreshold) {
                    this.dialogType = 18;
                }
            }

            // The own profile hides the menu and share buttons. Official accounts hide only the
            // menu and move share to a 5 dp margin, while other profiles keep the menu and use a
            // 45 dp margin for share so it sits beside the menu.
            if (this.uid != null && uid.equals(AccountManager.getInstance().getUserId())) {
                this.menuButton.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.GONE);
            } else {
                if (accountInfo.isOfficial()) {
                    this.menuButton.setVisibility(View.GONE);
                    FrameLayout.LayoutParams shareParams = (FrameLayout.LayoutParams) shareButton.getLayoutParams();
                    shareParams.setMarginEnd(DimenUtils.dp2px(5));
                    shareButton.setLayoutParams(shareParams);
                } else {
                    this.menuButton.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams shareParams = (FrameLayout.LayoutParams) shareButton.getLayoutParams();
                    shareParams.setMarginEnd(DimenUtils.dp2px(45));
                    shareButton.setLayoutParams(shareParams);
                }
                this.shareButton.setVisibility(View.VISIBLE);
                // following is derived from the relation code here and mirrored into isPrivate,
                // the field that onRelationChanged and onReplay also use.
                this.following = AccountInfo.isRecoverableCode(accountInfo.relation);

                this.accountInfo.isPrivate = this.following;
                this.bottomLayout.setVisibility(View.VISIBLE);
                if (this.following) {
                    // 展开底部按钮
                    this.bottomLayout.setFollowStatus(true);
                    this.bottomLayout.setMessageStatus(true);
                } else {
                    this.bottomLayout.setFollowStatus(false);
                    this.bottomLayout.setMessageStatus(false);

                    // 则上报一次该用户未关注
                    AccountUtil.reportFollowState(this.accountInfo.userId);
                }

                this.bottomLayout.setOnAnchorBottomListener(this);
            }

            AnchorHeaderLayout header = this.headerLayout;
            AccountInfo headerAccount = this.accountInfo;
            header.accountInfo = headerAccount;
            header.anchorId = this.uid;
            if (headerAccount != null) {
                if (header.photoBanner != null) {
                    header.photoBanner.setData(headerAccount.posters);
                }

                // A short id of "0" counts as absent and leaves the ID text unchanged.
                if (headerAccount.shortId != null && !TextUtils.isEmpty(headerAccount.shortId) && !headerAccount.shortId.equals("0")) {
                    header.userNumText.setText("ID: " + headerAccount.shortId);
                }

                // getGenderIcon returns -1 when there is no icon for the sex value, and the icon
                // is then hidden.
                int genderIcon = AccountInfo.getGenderIcon(headerAccount.sex, 3);
                if (genderIcon != -1) {
                    header.genderIcon.setVisibility(View.VISIBLE);
                    header.genderIcon.setImageResource(genderIcon);
                } else {
                    header.genderIcon.setVisibility(View.GONE);
                }

                UIUtil.setGenderBackground(header.genderAgeLayout, headerAccount.sex);
                if (headerAccount.age != null && !TextUtils.isEmpty(headerAccount.age)) {

                    header.ageText.setText(headerAccount.age);
                }

                // When showDistance is set, the location always reads as unknown. Otherwise a
                // district longer than 15 characters is cut: a 20-character district shows its
                // first 15 characters plus "...".
                if (headerAccount.showDistance) {
                    header.addressLayout.setVisibility(View.VISIBLE);
                    header.addressText.setText(header.context.getString(R.string.nearby_header_location_unknown));
                } else {
                    StringBuffer address = new StringBuffer();
                    if (headerAccount.district != null && !TextUtils.isEmpty(headerAccount.district)) {
                        if (headerAccount.district.length() > 15) {
                            address.append(headerAccount.district.substring(0, 15) + "...");
                        } else {
                            address.append(headerAccount.district);
                        }
                    } else {
                        address.append(header.context.getString(R.string.nearby_header_location_unknown));
                    }

                    if (address.length() > 0) {
                        header.addressLayout.setVisibility(View.VISIBLE);
                        header.addressText.setText(address);
                    }
                }

                header.levelText.setVisibility(View.VISIBLE);
                // The level badge is drawn from createTime as a bitmap background, so the text
                // itself stays empty.
                header.levelText.setBackground(new BitmapDrawable(UserUtils.getLevelBitmap((int) headerAccount.createTime)));
                header.levelText.setText("");
                // The VIP icon needs both the account flag (1) and the cloud switch.
                if (headerAccount.isVip == 1 && CloudConfigDefine.isVip()) {
                    header.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    header.vipIcon.setVisibility(View.GONE);
                }

                String familyName = headerAccount.primeFamilyName;
                String familyIcon = headerAccount.primeFamilyIcon;
                if (TextUtils.isEmpty(familyName)) {
                    header.memberContainer.setVisibility(View.GONE);
                } else {
                    header.memberContainer.setVisibility(View.VISIBLE);
                    header.memberIcon.displayImage(familyIcon, R.drawable.default_icon);
                    header.memberName.setText(familyName);
                    header.memberContainer.setOnClickListener(new AnchorHeaderLayoutFamilyGroupClickListener(header));
                }

                // The flipper is stopped and rebuilt on every bind. With an optional right it
                // alternates between the guarantor item and the level item; otherwise it shows
                // only the level item and does not flip.
                if (null != header.levelFlipper) {
                    if (header.levelFlipper.isFlipping()) {
                        header.levelFlipper.stopFlipping();
                    }

                    if (headerAccount.hasOptionalRight()) {
                        header.blackName.setText(BloodEyeApplication.getInstance().getResources().getString(R.string.guarantor_name, headerAccount.optionalRight.guarantor.name));
                        header.blackLogo.displayImage(headerAccount.optionalRight.guarantor.avatarUrl, R.drawable.default_icon);
                        header.levelFlipper.removeAllViews();
                        header.levelFlipper.addView(header.blackItem);
                        header.levelFlipper.addView(header.levelItem);
                        header.levelFlipper.startFlipping();
                    } else {
                        header.levelFlipper.removeAllViews();
                        header.levelFlipper.addView(header.levelItem);
                    }
                    header.levelFlipper.setVisibility(View.VISIBLE);
                }
            }

            // A followed relation turns on the adapter's hasMore; this method never turns it off.
            if (this.adapter != null && AccountInfo.isRecoverableCode(this.accountInfo.relation)) {
                this.adapter.hasMore = true;
            }
        }

        // A blocked profile gets a blocking dialog whose listener is
        // AnchorActBlockedPageExitListener, and the block is reported with type 8 and state 1.
        if (this.blocked) {
            new BlockadeDialog(this, BlockadeDialog.TYPE_OTHER, this.accountInfo.userId, 8, new AnchorActBlockedPageExitListener(this)).show();
            BlockadeDialog.reportBlockAction(8, 1, 1);
        }
    }

    /**
     * Writes the loaded account into both the personal info card and the top-fans card, then
     * redraws once.
     */
    private void refreshAccountCards() {
        if (this.personalInfo == null) {
            this.personalInfo = new PersonalInformationCard.Information();
        }

        this.personalInfo.accountInfo = this.accountInfo;
        HomePageDataWrapper.getInstance().updatePersonalInfo(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.personalInfo);
        this.topFansData.accountInfo = this.accountInfo;
        HomePageDataWrapper.getInstance().updateTopFans(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.topFansData);
        this.adapter.onDataChanged();
    }

    /**
     * Shows the icons for SNS_NAMES entries 0, 1 and 3 when the account has a link and both
     * bindStatus and isShow are "1". Each icon shown logs a tracer event with kid 1, 5 or 7. Icons
     * are only ever shown here, never hidden, and each list element must be an SnsAccountBO.
     */
    private void bindSnsAccounts(Object accounts) {
        AnchorHeaderLayout h = this.headerLayout;
        h.snsAccounts = (List) accounts;

        if (h.snsAccounts != null && h.snsAccounts.size() != 0) {
            for (int p = 0; p < h.snsAccounts.size(); p++) {
                SnsAccountBO account = (SnsAccountBO) h.snsAccounts.get(p);
                if (account.snsName.equals(SocialConst.SNS_NAMES[0]) && !TextUtils.isEmpty(account.snsLink) && account.bindStatus.equals("1") && account.isShow.equals("1")) {
                    h.insIcon.setVisibility(View.VISIBLE);
                    h.insIcon.setTag(account.snsLink);
                    h.insIcon.setOnClickListener(h);
                    BaseTracer trace = new BaseTracerImpl("kewl_broadcast_profileother");
                    trace.put("kid", 1);
                    trace.report();
                }

                if (account.snsName.equals(SocialConst.SNS_NAMES[1]) && !TextUtils.isEmpty(account.snsLink) && account.bindStatus.equals("1") && account.isShow.equals("1")) {
                    h.twitterIcon.setVisibility(View.VISIBLE);
                    h.twitterIcon.setTag(account.snsLink);
                    h.twitterIcon.setOnClickListener(h);
                    BaseTracer trace = new BaseTracerImpl("kewl_broadcast_profileother");
                    trace.put("kid", 5);
                    trace.report();
                }

                if (account.snsName.equals(SocialConst.SNS_NAMES[3]) && !TextUtils.isEmpty(account.snsLink) && account.bindStatus.equals("1") && account.isShow.equals("1")) {
                    h.facebookIcon.setVisibility(View.VISIBLE);
                    h.facebookIcon.setTag(account.snsLink);
                    h.facebookIcon.setOnClickListener(h);
                    BaseTracer trace = new BaseTracerImpl("kewl_broadcast_profileother");
                    trace.put("kid", 7);
                    trace.report();
                }
            }
        }
    }

    private void onFeedPageLoaded(Message msg) {
        VideoListDownloadWrapper.MsgResultInfo resultInfo = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
        if (resultInfo != null) {
            FeedMessage.Result feedResult = (FeedMessage.Result) resultInfo.data;
            // A missing result or one without hasMore ends paging; a missing resultInfo leaves
            // hasMore as it was.
            if (feedResult != null && feedResult.hasMore) {
                this.hasMore = true;
            } else {
                this.hasMore = false;
            }
        }

        // Clearing loading lets the next onPull go out.
        this.loading = false;
        this.adapter.lastCardOffset = 1;
        this.adapter.onDataChanged();
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()));
        if (cards != null && cards.size() > 0) {
            cards.get(cards.size() - 1);
        }
        // The page counter advances only on resultCode 1 with data, so a failed or empty page is
        // not skipped.
        if (msg != null && msg.obj != null && resultInfo.resultCode == 1 && resultInfo.hasData) {
            ++this.page;
        }
    }

    /**
     * A null list is ignored. Otherwise the groups go to both the header and the personal info
     * card, and only the info card's position is redrawn.
     */
    private void bindGroupList(List groups) {
        if (groups != null) {
            if (this.personalInfo == null) {
                this.personalInfo = new PersonalInformationCard.Information();
            }

            if (this.headerLayout != null) {
                this.headerLayout.setGroupList(groups);
            }

            if (groups != null) {
                this.personalInfo.groups = groups;
                HomePageDataWrapper.getInstance().updatePersonalInfo(HomePageDataMgr.getAnchorPageKey(this.uid, this.hashCode()), this.personalInfo);
                int index = this.findInfoCardIndex();
                if (index >= 0 && this.adapter.getItemCount() > index) {
                    this.adapter.notifyItemChanged(index);
                }

                // With scrollTo 1 the jump to the info card runs once, 500 ms later, so the card
                // has time to lay out first.
                if (this.scrollTo == 1 && !this.scrolledToPosition) {
                    this.scrolledToPosition = true;
                    this.mainHandler.postDelayed(new AnchorActInfoCardJumpRunnable(this), 500);
                }
            }
        }
    }

    /**
     * Receives results from the loaders and dispatches them by what code: 1 profile, 4 SNS
     * accounts, 5 feed page, 6 loading done, 7 groups, 8 recommended friends and 9 top fans. The
     * weak reference lets a queued message outlive the page without holding it, and messages are
     * dropped once the activity is gone or finishing.
     */
    public class AnchorHandler extends Handler {

        private WeakReference<AnchorAct> activityRef = null;

        public AnchorHandler(AnchorAct activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WeakReference<AnchorAct> ref = this.activityRef;
            if (ref == null) {
                return;
            }
            AnchorAct activity = ref.get();
            if (activity == null) {
                String tag = AnchorAct.TAG;
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // The profile is bound only while the activity is not destroyed.
                    if (!AnchorAct.this.destroyed && !AnchorAct.this.isDestroyed()) {
                        activity.bindAccountInfo();
                        activity.refreshAccountCards();
                    }
                    break;
                case 4:
                    activity.bindSnsAccounts(msg.obj);
                    break;
                case 5:
                    activity.onFeedPageLoaded(msg);
                    break;
                case 6:
                    activity.onLoadingDone();
                    break;
                case 7:
                    // A failed or malformed group result binds an empty list, so the header still
                    // gets a group list.
                    if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof List) {
                        activity.bindGroupList((List) msg.obj);
                    } else {
                        activity.bindGroupList(new ArrayList<>());
                    }
                    break;
                case 8:
                    if (msg.arg1 == 1) {
                        AccountActionUtil.RecomendFriendsData friendData = (AccountActionUtil.RecomendFriendsData) msg.obj;
                        if (null != friendData && friendData.friends.size() > 0) {
                            AnchorAct.this.topFansData.friendsData = friendData;
                            // The appended AnchorFriend has broadcastCount 1 and only marks the
                            // extra slot; it is added only when there are more friends than
                            // showNum.
                            if (friendData.friends.size() > friendData.showNum) { // 最后留一个更多按钮
                                AnchorFriend more = new AnchorFriend();
                                more.broadcastCount = 1;
                                friendData.friends.add(more);
                            }
                            activity.refreshTopFans();
                        }
                    }

                    break;
                case 9:
                    if (msg.arg1 == 1) {
                        RequestTopContributeList.Result mFansDatas = (RequestTopContributeList.Result) msg.obj;
                        if (null != mFansDatas) {
                            ArrayList<IconListResult.Data> topFansDatas = mFansDatas.data;
                            // A successful reply replaces the fans list with the reply's data,
                            // which may be null, and redraws the top-fans card.
                            AnchorAct.this.topFansData.fans = topFansDatas;
                            activity.refreshTopFans();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
