/*
 * Runs the signed-in user's own profile tab: a PullToRefreshListView with pulling turned off,
 * whose header shows name, avatar, wallet, level, top fans and guard bar and whose body is a
 * PersonalPageAdapter fed by HomePageDataMgr. refreshData fans out to several loaders, and their
 * callbacks post messages to the internal handler, which rebinds the header on the main thread
 * from the account stored in AccountManager. EventBus events, registered in onCreate and
 * unregistered in onDestroy, trigger full or partial refreshes or patch feed cards in place.
 * onClick sends each header or title view to another screen and reports usage counters.
 */
package com.cmcm.user.personal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.KNetUtils;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.SettingAct;
import com.cmcm.cmlive.activity.fragment.UserShareFragment;
import com.cmcm.contribution.TopContributionAct;
import com.cmcm.contribution.TopFansUtils;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.presenter.TriviaNotificationPresenter;
import com.cmcm.homepage.HideFondRedPointEvent;
import com.cmcm.homepage.HomePageDataWrapper;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.PersonalFixedItemCard;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.shortvideo.presenter.ShortVidReporter;
import com.cmcm.skinengine.view.SkinImageView;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.FavorActivity;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.EditAttribActivity;
import com.cmcm.user.account.InsBindEvent;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.social.presenter.instagram.InstagramBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.ui.ConnectReminderDialog;
import com.cmcm.user.badge.activity.BadgeWallActivity;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.guardin.GuardBarHelper;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.levelrating.LevelRatingManager;
import com.cmcm.user.lib_zxing.activity.QRCodeActivity;
import com.cmcm.user.personal.adapter.PersonalPageAdapter;
import com.cmcm.user.personal.event.VipDailyCoinEvent;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.ClassLevelUtil;
import com.cmcm.util.MonitorManager;
import com.cmcm.util.UserUtils;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.FlashNameLayout;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.util.IabResult;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hybridsquad.android.library.CropHelper;

/**
 * The fragment is the click listener for every header and title view, the listener of its
 * GuardinManager, and a MonitorManager page monitor from onStart to onStop under the tag
 * "home_me". Its BasePayMgr.UICallback methods do nothing.
 */
public class MyAttributeFragment extends BaseFra implements View.OnClickListener, GuardinManager.GuardinInterface, MonitorManager.IMonitor, BasePayMgr.UICallback {
    Activity activity;
    /**
     * When this is 1, the next refreshData performs one click on the avatar cover, which opens the
     * anchor page, and then resets it to 0. The reset only happens once avatarCover exists, so a
     * value set before the view is built waits for a later refresh.
     */
    public int pendingAction;
    public boolean autoRefresh;
    View headerView;
    PersonalPageAdapter adapter;
    View titleBgView;
    /**
     * While true, refreshHomePage returns at once without touching the card list; applyBindStatus
     * clears it before it refreshes for bind status 1.
     */
    boolean pendingRefresh;
    /**
     * Page counter for the video list, set back to 1 on every home-page refresh.
     */
    private int pageNum = 1;
    private LinearLayout footerContainer;
    private RelativeLayout profileToShow;
    private View footerView;
    private LowMemImageView avatarCover;
    private TextView shortIdTv;
    private View topFansLayout;
    private RoundImageView topFanImg01, topFanImg02, topFanImg03, guardianIv;
    private View guardianLayout;
    private TextView currencyNumTv;
    private ImageView withdrawalIcon;
    private TextView coinsNumTv;
    private TextView levelNumTv;
    FlashNameLayout titleNameTv;
    ImageView genderImg;
    private View layoutFreeIcon;
    private SkinImageView decorationBar;
    private ViewStub levelRatingVs;
    /**
     * Last Instagram bind result; setBindStatus only schedules a UI check when a new value differs
     * from this one, so repeated identical results are handled once.
     */
    byte bindStatus = 0;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();
    ImageView editImg;
    private ImageView profileEditPoint;
    private LowMemImageView titleVerifyImg;
    ImageView qrImg;
    View titleDivider;
    private ImageView profileSettingsPoint;
    private FrameLayout personalSettingsImg;
    ImageView settingImg;
    private GuardBarHelper guardBarHelper;
    private View guardLayout;
    private GuardinManager guardinManager;
    private LinearLayout avatarTipsLayout;
    private AutoRtlImageView avatarClose;
    /**
     * Key of a persisted flag that is set the first time the user acts on the avatar violation
     * tip. Once it is set, the close button hides the tip instead of opening the edit screen, and
     * the close icon turns gray.
     */
    private final String avatarClickKey = "is_avatar_layout_click";
    private KewlPlayerVideoHolder playerHolder = null;
    /**
     * Accumulated watch data that onStop converts and reports through ShortVidReporter; it is
     * cleared only when both the keys and values strings come out non-empty, otherwise entries
     * carry over to the next stop.
     */
    private HashMap<String, Integer> reportMap = new HashMap<>();
    private PullToRefreshListView pullRefreshListView;
    private View connectInsView;
    ArrayList<SnsAccountBO> snsAccounts;
    Dialog dialog;
    /**
     * fetchAccountInfo returns early while this is true; the profile callback sets it back to
     * false whatever the result.
     */
    private boolean isLoadingInfo = false;
    /**
     * Number of replays of the profile tip animation already done; showWeakChatGuide resets it to
     * 0.
     */
    private int animCount = 0;
    private FrameLayout userShareContent;
    BasePayMgr payMgr;
    /**
     * Time of the last accepted coins click, used for a one-second debounce in onClick.
     */
    private long lastCoinsClickTime;
    LevelRatingManager levelRatingManager;
    /**
     * Receives the results of asynchronous loads on the thread that built the fragment. Code 200
     * carries the decoration profile (arg1 result, obj AccountInfo), code 201 comes through the
     * download wrapper from requestVideoList, and code 202 follows a stored account refresh from
     * fetchAccountInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Late replies after the host activity has gone are dropped here, so no view of a dead
            // page is touched.
            if (!isActivityAlive()) return;
            if (msg == null) {
                return;
            }
            // The loading dialog shown by refreshData for the decoration request is dismissed for
            // any 200 reply, success or not, so a failed request does not leave it on screen.
            if (msg.what == 200) {
                dismissLoadingDialog();
                if (msg.arg1 == 1) {
                    AccountInfo info = (AccountInfo) msg.obj;
                    if (info != null) {
                        // The fetched profile replaces the whole current account, so the login
                        // type and token are copied from the current account first; otherwise the
                        // stored account would carry whatever credentials the fetched object
                        // holds.
                        info.loginType.type = AccountManager.getInstance().getCurrentAccount().loginType.type;
                        info.loginType.token = AccountManager.getInstance().getCurrentAccount().loginType.token;
                        AccountManager.getInstance().setCurrentAccount(info);
                    }
                    if (AccountManager.getInstance().isLoggedIn()) {
                        bindUserInfo(AccountManager.getInstance().getCurrentAccount());
                        // info may be null here when result was 1 but no object came back;
                        // updateLevelAndDecoration then just hides the decoration bar.
                        updateLevelAndDecoration(info);
                    } else {
                        bindUserInfo(null);
                        updateLevelAndDecoration(info);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 201) {
                // momentsEnabled is a static flag on PersonalFixedItemCard, so setting it affects
                // every card of that type, not only this page.
                PersonalFixedItemCard.momentsEnabled = true;
                adapter.notifyDataSetChanged();
            } else if (msg.what == 202) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    bindUserInfo(AccountManager.getInstance().getCurrentAccount());
                } else {
                    bindUserInfo(null);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private long lastEntranceClickTime = 0L;

    /**
     * 构造函数
     */
    public MyAttributeFragment() {
    }

    /**
     * Static entry point for helper classes: true shows the loading dialog, false dismisses it.
     */
    static void setBindProgressShown(MyAttributeFragment fragment, boolean show) {
        fragment.updateBindState(show);
    }

    public static String getClassLevelUrl() {
        return ClassLevelUtil.getStarIndexUrl();
    }

    /**
     * Portal pages are built by appending fixed paths to the server base address, so they follow
     * whatever server ServerAddressUtils currently points to.
     */
    public static String getAcademyUrl() {
        return ServerAddressUtils.getPortalBaseUrl() + "/app/academy/dist/?source=myHome";
    }

    public static String getDailyTaskUrl() {
        return ServerAddressUtils.getPortalBaseUrl() + "/app/star/dist/index.html#/dailytask";
    }

    public static String getInviteCodeUrl() {
        return ServerAddressUtils.getPortalBaseUrl() + "/app/inviteCode/dist/index.html";
    }

    public static MyAttributeFragment newInstance() {
        MyAttributeFragment fragment = new MyAttributeFragment();

        return fragment;
    }

    /**
     * Returns -1 when no value has been stored; the followers click only reports the gap when this
     * is above 0.
     */
    public static int getNewFollowerDeltaCount() {
        ConfigManager instance = ConfigManager.getInstance();

        return instance.getInt("new_follower_delta_count", -1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate, before any view exists, means events can arrive early; the
        // handlers below either check the activity or views or rely on state set up in
        // onCreateView. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view destruction, so inflation and wiring run only once per fragment,
        // while refreshAll below runs on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_attribute_new, container, false);
            activity = getActivity();
            headerView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_my_attribute_header_new, null);
            guardLayout = headerView.findViewById(R.id.layoutGuard);
            guardLayout.setOnClickListener(new MyAttributeFragmentGuardInfoClickListener(this));
            // The guard bar is tied to the user id read at this moment; later refreshData calls
            // only reload its list for that id.
            guardBarHelper = new GuardBarHelper(AccountManager.getInstance().getUserId(), guardLayout);
            profileToShow = (RelativeLayout) headerView.findViewById(R.id.profile_to_show);
            avatarCover = (LowMemImageView) headerView.findViewById(R.id.personal_avatar_cover_img);
            avatarCover.setOnClickListener(this);
            shortIdTv = (TextView) headerView.findViewById(R.id.personal_shortid_tv);

            topFansLayout = headerView.findViewById(R.id.personal_top_fans_layout);
            topFansLayout.setOnClickListener(this);
            topFanImg01 = (RoundImageView) headerView.findViewById(R.id.personal_top_fan_img_01);
            topFanImg01.setOnClickListener(this);
            topFanImg02 = (RoundImageView) headerView.findViewById(R.id.personal_top_fan_img_02);
            topFanImg02.setOnClickListener(this);
            topFanImg03 = (RoundImageView) headerView.findViewById(R.id.personal_top_fan_img_03);
            topFanImg03.setOnClickListener(this);

            guardianLayout = headerView.findViewById(R.id.guardian_layout);
            guardianLayout.setOnClickListener(this);
            guardianIv = (RoundImageView) headerView.findViewById(R.id.guardian_iv);
            guardianIv.setOnClickListener(this);


            headerView.findViewById(R.id.personal_withdrawal_layout).setOnClickListener(this);
            currencyNumTv = (TextView) headerView.findViewById(R.id.personal_currency_num_tv);
            withdrawalIcon = (ImageView) headerView.findViewById(R.id.personal_withdrawal_icon);

            headerView.findViewById(R.id.personal_coins_layout).setOnClickListener(this);
            coinsNumTv = (TextView) headerView.findViewById(R.id.personal_coins_num_tv);

            headerView.findViewById(R.id.personal_level_layout).setOnClickListener(this);
            headerView.findViewById(R.id.ll_class_level).setOnClickListener(this);
            headerView.findViewById(R.id.personal_fans_layout).setOnClickListener(this);
            headerView.findViewById(R.id.personal_following_layout).setOnClickListener(this);
            levelNumTv = (TextView) headerView.findViewById(R.id.personal_level_num_tv);

            // The free-coins badge is found here and hidden again every time bindUserInfo binds an
            // account.
            layoutFreeIcon = (TextView) headerView.findViewById(R.id.layout_free_icon);

            //头像违规提示
            avatarTipsLayout = (LinearLayout) headerView.findViewById(R.id.avatar_tips_layout);
            avatarClose = (AutoRtlImageView) headerView.findViewById(R.id.avatar_close);
            avatarTipsLayout.setOnClickListener(this);
            avatarClose.setOnClickListener(this);

            // ListView footers need AbsListView.LayoutParams, so the footer container is built in
            // code with them rather than inflated.
            footerContainer = new LinearLayout(activity);
            footerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerContainer.setOrientation(LinearLayout.VERTICAL);

            footerView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_my_attribute_footer, null);
            connectInsView = footerView.findViewById(R.id.personal_connect_ins);
            connectInsView.setOnClickListener(this);

            userShareContent = (FrameLayout) rootView.findViewById(R.id.user_share_content);

            titleVerifyImg = (LowMemImageView) rootView.findViewById(R.id.personal_title_verify_img);
            titleBgView = rootView.findViewById(R.id.personal_title_bg_view);

            qrImg = (ImageView) rootView.findViewById(R.id.personal_qr);
            titleDivider = rootView.findViewById(R.id.title_divider);
            qrImg.setOnClickListener(this);
            personalSettingsImg = (FrameLayout) rootView.findViewById(R.id.personal_settings_img);
            settingImg = (ImageView) rootView.findViewById(R.id.setting_img);
            personalSettingsImg.setOnClickListener(this);
            profileSettingsPoint = (ImageView) rootView.findViewById(R.id.profile_settings_point);
            editImg = (ImageView) rootView.findViewById(R.id.personal_edit_img);
            editImg.setOnClickListener(this);
            titleNameTv = (FlashNameLayout) rootView.findViewById(R.id.personal_title_name_tv);
            // The title name is forced to 20sp and capped at 120dp wide so a long nickname does
            // not push the gender and badge icons off the bar.
            titleNameTv.getTextView().setTextSize(20f);
            titleNameTv.getTextView().setMaxWidth(DimenUtils.dp2px(120f));

            genderImg = (ImageView) rootView.findViewById(R.id.personal_title_gender_img);

            profileEditPoint = (ImageView) rootView.findViewById(R.id.profile_edit_point);
            pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.personal_listView);
            // Pulling is disabled; the refresh listener is still attached, and onDestroy completes
            // any refresh still running.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullRefreshListView.setOnRefreshListener(new MyAttributeFragmentNoopRefreshListener(this));
            ((ListView) pullRefreshListView.getRefreshableView()).addHeaderView(headerView);
            ((ListView) pullRefreshListView.getRefreshableView())
                    .addFooterView(footerContainer);

            pullRefreshListView.setOnScrollListener(new MyAttributeFragmentTitleFadeScrollListener(this));
            // The page key joins the user id with this fragment's hashCode, so each fragment
            // instance keeps its own card list; removing the config first drops cards left under
            // the same key.
            String pageKey = HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode());
            HomePageDataMgr.getInstance().removeConfig(pageKey);
            adapter = new PersonalPageAdapter(activity, hashCode(), downloadWrapper);
            // The adapter listens for downloaded data under the same key; onDestroy removes it
            // with a key recomputed the same way.
            VideoListDownloadWrapper.addDataListener(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()), adapter);
            adapter.cardListener = new MyAttributeFragmentCardActionListener(this);
            pullRefreshListView.setAdapter(adapter);
            decorationBar = (SkinImageView) rootView.findViewById(R.id.decoration_horizontal_bar);

            levelRatingVs = (ViewStub) rootView.findViewById(R.id.level_rating_vs);

            // Top fans are loaded once per view creation with topType 0; the three avatar views
            // and the guardian layout are filled by TopFansUtils.
            TopFansUtils topFansUtils = new TopFansUtils(topFansLayout, topFanImg01, topFanImg02, topFanImg03, guardianLayout);
            topFansUtils.topType = 0;
            topFansUtils.loadTopFans(AccountManager.getInstance().getUserId());
            // The red dot on the edit icon shows while "weak_follow_guide" is unset (default
            // true); opening the edit screen marks it shown and hides the dot.
            if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("weak_follow_guide", true)) {
                profileEditPoint.setVisibility(View.VISIBLE);
                profileEditPoint.setOnClickListener(this);
            }
        }
        refreshAll();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the page is monitored only while visible.
        MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_PAGE, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the header from the cached account without a network call, so changes made on
        // other screens appear when the user returns.
        if (AccountManager.getInstance().isLoggedIn()) {
            bindUserInfo(AccountManager.getInstance().getCurrentAccount());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK only request 703 acts, reloading the video list. For any other result
        // code, 258 (recharge) is ignored, 259 refreshes only the decoration, and 260 (edit
        // profile) refetches only the account.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 703) {
                requestVideoList();
                return;
            }
        } else if (requestCode != 258) {
            if (requestCode == 259) {
                refreshData(false, true, false, false, false);
                return;
            }
            if (requestCode == 260) {
                refreshData(false, false, true, false, false);
            }
        }
    }

    /**
     * Full refresh: guard bar, decoration, account, home-page cards and session token.
     */
    public final void refreshAll() {
        refreshData(true, true, true, true, true);
    }

    /**
     * Order matters: the header is first bound from the cached account so it is filled at once,
     * then the requested loaders start and their replies rebind through the handler.
     */
    private void refreshData(boolean refreshGuard, boolean refreshDecoration, boolean refreshAccount,
                             boolean refreshHome, boolean refreshToken) {
        if (!isActivityAlive()) {
            return;
        }
        // Only the decoration reply (message 200) dismisses the dialog, so it is shown only when
        // that request is made.
        if (refreshDecoration) {
            showLoadingDialog();
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            bindUserInfo(AccountManager.getInstance().getCurrentAccount());
        } else {
            bindUserInfo(null);
        }

        if (refreshGuard) { // guard bar
            if (guardBarHelper != null) {
                guardBarHelper.loadGuardList();
            }
        }
        if (refreshDecoration) { // decoration bar
            AccountActionUtil.getProfileByScene(AccountManager.getInstance().getUserId(),
                    "personal_page_decoration", "3",
                    new AsyncActionCallback() {
                        @Override
                        public final void onResult(int result, Object object) {
                            if (handler == null) {
                                return;
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 200;
                            msg.arg1 = result;
                            msg.obj = object;
                            handler.sendMessage(msg);
                        }
                    });
        }
        if (refreshAccount) { // account info api
            fetchAccountInfo();
        }
        if (refreshHome) {
            refreshHomePage();
        }
        if (refreshToken) { // update session token
            SessionManager.getInstance().requestAuthToken();
        }

        // For example, with pendingAction 1 and the view built, this refresh opens the anchor page
        // once and sets pendingAction to 0 so later refreshes do not repeat it.
        if (pendingAction == 1) {
            if (avatarCover != null) {
                avatarCover.performClick();
                pendingAction = 0;
            }
        }

        // Created lazily on the first refresh and kept afterwards; onDestroy dismisses its dialog.
        if (guardinManager == null) {
            guardinManager = new GuardinManager(AccountManager.getInstance().getUserId(), 0);
            guardinManager.listener = this;
        }
        // Each refresh restarts the profile tip animation while the guide flag is still set.
        showWeakChatGuide();
    }

    /**
     * Posts the profile request to the handler's thread. On result 1 with a non-null profile, it
     * stores the profile with the current credentials and sends 202, which rebinds the header;
     * other results only clear isLoadingInfo.
     */
    private void fetchAccountInfo() {
        if (isLoadingInfo) {
            return;
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    AccountActionUtil.getProfile(AccountManager.getInstance().getUserId(), 1,
                            new AsyncActionCallback() {
                                @Override
                                public final void onResult(int result, Object object) {
                                    isLoadingInfo = false;
                                    if (result == 1) {
                                        // 刷新账户信息
                                        AccountInfo info = (AccountInfo) object;
                                        if (info != null) {
                                            info.loginType.type = AccountManager.getInstance().getCurrentAccount().loginType.type;
                                            info.loginType.token = AccountManager.getInstance()
                                                    .getCurrentAccount().loginType.token;
                                            AccountManager.getInstance().setCurrentAccount(info);
                                            handler.sendEmptyMessage(202);
                                        }
                                    }

                                }
                            });
                }
            });
        }
    }

    /**
     * true shows the loading dialog, false dismisses it; used by the Instagram bind flow.
     */
    private void updateBindState(boolean isVerified) {
        if (isVerified) {
            showLoadingDialog();
            return;
        }
        dismissLoadingDialog();
    }

    /**
     * Resets the card list under this fragment's key, puts the entry grid card back, redraws, then
     * requests the first video page; skipped entirely while pendingRefresh is true.
     */
    final void refreshHomePage() {
        if (pendingRefresh) {
            return;
        } else {
            String pageKey = HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode());
            HomePageDataMgr.getInstance().removeConfig(pageKey);
            HomePageDataWrapper.getInstance().addCard1008(pageKey);
            // The adapter is notified right after the reset so the old cards disappear before the
            // new page arrives; the entry grid (card 1008) heads the page again.
            adapter.notifyDataSetChanged();
            pageNum = 1;
            requestVideoList();
        }
    }

    /**
     * Passes the handler and code 201 so the wrapper can report back through handleMessage, which
     * then enables moments cards and redraws.
     */
    private void requestVideoList() {
        downloadWrapper.onPageEvent(handler, 1, AccountManager.getInstance()
                .getUserId(), 201, 5, activity.hashCode());
    }

    /**
     * The rating manager is created only when the host is a BaseActivity and is reused afterwards.
     * The decoration bar shows only when the profile has a skin with a theme name. For example, a
     * profile without skinEntity hides the bar and sets the guard layout's top margin to 0.
     */
    final void updateLevelAndDecoration(AccountInfo info) {
        if (info != null) {
            if (levelRatingManager == null &&
                    getActivity() instanceof BaseActivity) {
                levelRatingManager = new LevelRatingManager(levelRatingVs, (BaseActivity) getActivity());
            }

            levelRatingManager.bindRatingInfo(info.ratingInfo);

            if (decorationBar != null) {
                if (info.skinEntity != null && info.skinEntity.hasThemeName()) {
                    decorationBar.applySkin(info.skinEntity);
                    setDecorationVisible(true);
                } else {
                    setDecorationVisible(false);
                }
            } else {
                setDecorationVisible(false);
            }
        } else {
            setDecorationVisible(false);
        }
    }

    /**
     * A null account only resets the avatar to the default image; the other header fields keep
     * their previous values.
     */
    final void bindUserInfo(AccountInfo info) {
        if (!isActivityAlive()) {
            return;
        }
        if (info != null) {
            titleNameTv.getTextView().setText(info.nickname);
            // The name flashes only when the account's optional rights enable it; -1 is passed
            // through to FlashNameLayout as given.
            titleNameTv.setAnimatorState(info.optionalRight != null && info.optionalRight.isFlashNameEnabled(), -1);
            shortIdTv.setText(BloodEyeApplication.getInstance().getString(R.string.short_id, info.shortId));
            // getGenderIcon returns -1 when there is no icon for the value, and the gender view is
            // then hidden.
            int genderResId = AccountInfo.getGenderIcon(info.sex, 3);
            if (genderResId != -1) {
                genderImg.setVisibility(View.VISIBLE);
                genderImg.setImageResource(genderResId);
            } else {
                genderImg.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.wornBadge)) {
                titleVerifyImg.setVisibility(View.VISIBLE);
                titleVerifyImg.displayImage(info.wornBadge, R.drawable.badge_default);
            } else {
                titleVerifyImg.setVisibility(View.GONE);
            }
            // The avatar is only replaced when bigFace is non-empty, so an empty value keeps the
            // image already shown.
            if (!TextUtils.isEmpty(info.bigFace)) {
                avatarCover.displayImage(info.bigFace,
                        R.drawable.video_shot_default);
            }
            layoutFreeIcon.setVisibility(View.GONE);
            coinsNumTv.setText(String.valueOf(info.gold));
            levelNumTv.setText(BloodEyeApplication.getInstance().getResources()
                    .getString(R.string.level_info, String.valueOf(info.createTime)));

            // With the feature on, the wallet shows the virtual cash description or a default
            // string; otherwise it shows the diamond count truncated to an int, e.g. 12.9 becomes
            // "12".
            if (UserUtils.isFeatureEnabled()) {
                withdrawalIcon.setBackgroundResource(R.drawable.my_dollar);
                String coinBalance = info.getVirtualCashDescOr(BloodEyeApplication.getInstance().getResources()
                        .getString(R.string.personal_my_wallet_default));
                currencyNumTv.setText(coinBalance);
            } else {
                withdrawalIcon.setBackgroundResource(R.drawable.mine_list_diamond);
                currencyNumTv.setText(String.valueOf((int) info.currency));
            }

            // The tip shows if any poster has violation 1; the loop stops at the first match. The
            // exposure counter is posted on every bind while the tip is visible.
            boolean isShow = false;
            ArrayList<AccountInfo.PosterItem> posters = info.posters;
            if (posters != null && !posters.isEmpty()) {
                for (int i = 0; i < posters.size(); i++) {
                    if (posters.get(i).violation == 1) {
                        isShow = true;
                        break;
                    }
                }
            }
            if (isShow) {
                avatarTipsLayout.setVisibility(View.VISIBLE);
                boolean isClick = ServiceConfigManager.getInstance(getContext()).getBoolean(avatarClickKey, false);
                if (isClick) {
                    avatarClose.setImageResource(R.drawable.close_gray);
                }
                PostALGDataUtil.postFunctionActive(1545);
            } else {
                avatarTipsLayout.setVisibility(View.GONE);
            }

        } else {
            avatarCover.setImageResource(R.drawable.video_shot_default);
        }
    }

    /**
     * With the bar shown, the guard layout gets a 30dp top margin to sit below it; hidden, the
     * margin is 0. The cast requires the guard layout to sit in a RelativeLayout.
     */
    private void setDecorationVisible(boolean isShow) {
        if (decorationBar != null) {
            decorationBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (guardLayout != null && guardLayout.getLayoutParams() != null) {
            int topMargin = isShow ? DimenUtils.dp2px(30f) : 0;
            ((RelativeLayout.LayoutParams) guardLayout.getLayoutParams()).topMargin = topMargin;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CropHelper.b();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The monitor added in onStart is removed, and the collected watch data is sent with the
        // "follow" source.
        MonitorManager.getInstance().removeMonitor(MonitorManager.TYPE_PAGE, this);
        if (payMgr != null) {
            payMgr.onDestroy();
        }
        ShortVidReporter.ReportParams params = ShortVidReporter.toReportParams(reportMap);
        if (params != null && (!TextUtils.isEmpty(params.keys)) && (!TextUtils.isEmpty(params.values))) {
            ShortVidReporter.reportWatch(params.keys, params.values, "follow");
            reportMap.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any running refresh is completed, the cards under this fragment's key are dropped and
        // the adapter is told, so it sees the emptied list before it stops listening.
        if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
            pullRefreshListView.onRefreshComplete();
        }
        HomePageDataMgr.getInstance().removeConfig(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        VideoListDownloadWrapper.removeDataListener(HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()), adapter);
        EventBus.getDefault().unregister(this);
        if (guardinManager != null) {
            guardinManager.dismissDialog();
        }
        if (titleNameTv != null) {
            titleNameTv.reset();
        }
        if (levelRatingManager != null) {
            levelRatingManager.detach();
            levelRatingManager = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is missing, finishing or destroyed, so no screen is
        // launched from a closing page.
        if (null == view || activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        switch (view.getId()) {
            // First tap on close persists the flag and opens the edit screen; once the flag is
            // set, close just hides the tip for this view.
            case R.id.avatar_close:
                if (ServiceConfigManager.getInstance(getContext()).getBoolean(avatarClickKey, false)) {
                    avatarTipsLayout.setVisibility(View.GONE);
                    PostALGDataUtil.postFunctionActive(1547);
                } else {
                    ServiceConfigManager.getInstance(getContext()).saveBoolean(avatarClickKey, true);
                    PostALGDataUtil.postFunctionActive(1546);
                    EditAttribActivity.launch(activity);
                }
                break;
            // Tapping the tip itself always opens the edit screen and sets the flag if it was not
            // yet set.
            case R.id.avatar_tips_layout:
                if (!ServiceConfigManager.getInstance(getContext()).getBoolean(avatarClickKey, false)) {
                    ServiceConfigManager.getInstance(getContext()).saveBoolean(avatarClickKey, true);
                }
                PostALGDataUtil.postFunctionActive(1546);
                EditAttribActivity.launch(activity);
                break;
            case R.id.profile_to_show:
                openAnchorPage();
                hideWeakChatGuide();
                break;
            case R.id.personal_qr:
                PostALGDataUtil.postFunctionActive(1505);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    QRCodeActivity.launch(getActivity());
                    UserShareFragment.trackShare(UserShareFragment.FromType.FROM_QR, 1, 0, 0);
                }
                break;
            case R.id.personal_settings_img:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Activity currActivity = getActivity();
                    Intent intent = new Intent(currActivity, SettingAct.class);

                    currActivity.startActivity(intent);
                    BaseTracer setBase2 = new BaseTracerImpl("kewl_40025");
                    setBase2.report();
                }
                PostALGDataUtil.postFunctionActive(1528);
                break;
            case R.id.profile_edit_point:
            case R.id.personal_edit_img:
                PostALGDataUtil.postFunctionActive(1506);
                // With hasPendingFlag the edit screen opens for request 260, whose result
                // refetches the account; otherwise the profile is refetched here, but only when
                // the network is available.
                if (AccountManager.getInstance().getCurrentAccount().hasPendingFlag) {
                    profileEditPoint.setVisibility(View.GONE);
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setWeakFollowGuideShown();
                    Intent editIntent = new Intent(activity, EditAttribActivity.class);
                    activity.startActivityForResult(editIntent, 260);
                    BaseTracer eventBase40005 = new BaseTracerImpl("kewl_40005");
                    eventBase40005.report();
                } else {
                    if (!KNetUtils.isNetworkAvailable()) {
                        ToastUtils.showResId(activity, R.string.tips_network_error, 0);
                        break;
                    }
                    fetchAccountInfo();
                }
                break;
            case R.id.personal_avatar_cover_img:
                PostALGDataUtil.postFunctionActive(1501);
                openAnchorPage();
                break;
            case R.id.personal_top_fans_layout:
            case R.id.personal_top_fan_img_01:
            case R.id.personal_top_fan_img_02:
            case R.id.personal_top_fan_img_03:
                PostALGDataUtil.postFunctionActive(1513);
                AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                if (info != null) {
                    TopContributionAct.startWithInfo(activity, info.userId, info.nickname,
                            info.face, false);
                    BaseTracer fansStatOwnerShow = new BaseTracerImpl("kewl_topfans_show")
                            .putString("hostid", info.userId);
                    fansStatOwnerShow.put("kid", 2);
                    fansStatOwnerShow.report();
                }
                break;
            case R.id.guardian_iv:
            case R.id.guardian_layout:
                PostALGDataUtil.postFunctionActive(1514);
                GuardinManager manager = guardinManager;
                break;
            case R.id.personal_coins_layout:
                // One-second debounce: a click at 5000 ms is accepted, one at 5600 ms is dropped,
                // and one at 6100 ms is accepted, because the time is updated only on accepted
                // clicks.
                if (System.currentTimeMillis() - lastCoinsClickTime >= 1000L) {
                    PostALGDataUtil.postFunctionActive(1503);
                    lastCoinsClickTime = System.currentTimeMillis();
                    RechargActivity.startRecharge(activity, 258, (short) 32, 202);
                    ConfigManager.getInstance().clearFreeMineShow();
                    BaseTracer freeCoinsClick = new BaseTracerImpl("kewl_freecoins_homepage");
                    freeCoinsClick.put("action", 2);
                    freeCoinsClick.putString("userid2", AccountManager.getInstance().getUserId()).report();

                    BaseTracer freeCoinsShow = new BaseTracerImpl("kewl_160001");
                    freeCoinsShow.put("kid", 1);
                    BaseTracer freeCoinsUser = freeCoinsShow.putString("userid2", AccountManager.getInstance().getUserId());
                    freeCoinsUser.put("source", 1);
                    freeCoinsUser.report();

                }
                break;
            case R.id.personal_fans_layout:
            case R.id.personal_followers_new_tag_tv:
                FavorActivity.startFollowers(activity);
                int delta = MyAttributeFragment.getNewFollowerDeltaCount();
                if (delta > 0) {
                    BaseTracer followFollowersShow = new BaseTracerImpl("kewl_40020");
                    followFollowersShow.put("followers", AccountManager.getInstance().getCurrentAccount().followerCount);
                    followFollowersShow.put("gap", delta);
                    followFollowersShow.report();
                }
                // The current follower count is saved as the new baseline, whether or not a gap
                // was reported.
                ConfigManager.getInstance().putInt("last_followers_tag", AccountManager.getInstance().getCurrentAccount().followerCount);
                break;
            case R.id.personal_following_layout:
                BaseTracer follow40007 = new BaseTracerImpl("kewl_40007");
                follow40007.report();
                FavorActivity.startFollowing(activity);
                break;
            case R.id.personal_level_layout: {
                PostALGDataUtil.postFunctionActive(1504);
                LevelActivity.openLevelPage(activity);
                break;
            }
            case R.id.ll_class_level: {
                ActivityAct.launchWithTitle(activity, ClassLevelUtil.getStarIndexUrl(), "");
                break;
            }
            case R.id.personal_connect_ins: {
                bindInstagram();
                break;
            }
            case R.id.personal_withdrawal_layout: {
                PostALGDataUtil.postFunctionActive(1502);
                boolean isVirtualCashFlag = UserUtils.isFeatureEnabled();
                // The same flag picks the wallet URL, and its negation is passed as the third
                // launch argument.
                ActivityAct.launchWithUrl(activity, Commons.getWalletUrl(isVirtualCashFlag), !isVirtualCashFlag);
                break;
            }
            default:
                break;
        }
    }

    private void openAnchorPage() {
        AnchorAct.startWithVideo(activity,
                AccountManager.getInstance().getUserId(), null, 0, false);
    }

    /**
     * Maps callback results 1, 2 and 3 onto the bind status; any other result leaves the status
     * unchanged.
     */
    final void bindInstagram() {
        InstagramBindPresenter presenter = new InstagramBindPresenter(activity, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object object) {
                if (result == 3) {
                    setBindStatus((byte) 3);
                    return;
                }
                if (result == 2) {
                    setBindStatus((byte) 2);
                    return;
                }
                if (result == 1) {
                    setBindStatus((byte) 1);
                }
            }
        });
        presenter.startBind();
    }

    /**
     * A finished Instagram bind only reloads the card list; the header is left as it is.
     */
    public void onEventMainThread(InsBindEvent event) {
        if (null == event) {
            return;
        }
        refreshHomePage();
    }

    /**
     * Only a successful check-in triggers a full refresh; other statuses are ignored.
     */
    public void onEventMainThread(CheckInUtil.CheckInStatus event) {
        if (event == CheckInUtil.CheckInStatus.SUCCESS) {
            refreshAll();
        }
    }

    /**
     * Any deletion event with a user id triggers a full refresh; the id itself is not compared
     * with the current user.
     */
    public void onEventMainThread(AnchorAct.AnchorActDelectVideoEvent event) {
        if (event == null || event.uid == null) {
            return;
        }
        refreshAll();
    }

    public void onEventMainThread(BadgeWallActivity.ChangeBadgeDress event) {
        if (event == null || TextUtils.isEmpty(event.badgeId)) {
            return;
        }
        // A badge change before the views exist is ignored; otherwise a full refresh rebinds the
        // worn badge.
        if (titleVerifyImg == null) {
            return;
        }
        refreshAll();
    }

    // 评论、点赞事件
    public void onEventMainThread(FeedBO feed) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (feed == null) {
            return;
        }
        ArrayList<CardDataBO> itemList = HomePageDataMgr.getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AccountManager.getInstance().getUserId(), hashCode()));
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            CardDataBO data = itemList.get(i);
            if (data != null && data.data != null) {
                if (data.data instanceof FeedBO) {
                    FeedBO other = (FeedBO) data.data;
                    if (TextUtils.equals(other.feedId, feed.feedId)) {
                        other.sortTime = feed.sortTime;
                        other.expireTime = feed.expireTime;
                        other.liked = feed.liked;

                        List myComments = other.comments;
                        List otherComments = feed.comments;
                        if (otherComments != null && otherComments.size() > 0) {
                            myComments.add(0, otherComments.get(0));
                            if (myComments.size() > 2) {
                                // 只保留前两个~
                                for (int index = myComments.size() - 1; index >= 2; index--) {
                                    myComments.remove(index);
                                }
                            }
                        }

                        List<LikeBO> likes = other.likes;
                        if (feed.liked) {
                            LikeBO like = new LikeBO();
                            boolean isExist = false;
                            for (int index = 0; index < likes.size(); index++) {
                                if (likes.get(index).uid
                                        .equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
                            if (!isExist && account != null) {
                                like.uid = (account.userId);
                                like.verified = (account.isVerified);
                                like.face = (account.face);
                                likes.add(0, like);
                            }
                        } else {
                            for (int index = likes.size() - 1; index >= 0; index--) {
                                if (likes.get(index).uid
                                        .equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                                    likes.remove(index);
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The VIP daily coin change only needs the cards redrawn; no data is reloaded.
     */
    public void onEventMainThread(VipDailyCoinEvent event) {
        if (event == null) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the red dot on the settings icon.
     */
    public void onEventMainThread(HideFondRedPointEvent event) {
        if (event == null) {
            return;
        }
        if (profileSettingsPoint != null) {
            profileSettingsPoint.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(TriviaConfigureController.OnEntranceCLickEvent event) {
        if (event == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Repeat entrance events within one second of the last accepted one, on either side, are
        // dropped; e.g. with the last at 10000 ms, events at 10400 ms or 9500 ms are ignored and
        // one at 11000 ms opens the trivia entry.
        if (now < lastEntranceClickTime + 1000 && now > lastEntranceClickTime - 1000) {
            return;
        }
        lastEntranceClickTime = now;
        TriviaNotificationPresenter.getInstance().openTriviaEntry(getActivity(), 41);
    }

    /**
     * The dialog appears only in dev mode and when ConnectReminderDialog itself allows it.
     */
    public final void showConnectReminder() {
        if (!isActivityAlive()) {
            return;
        }
        if (UserUtils.allowDevMode && ConnectReminderDialog.shouldShow()) {
            new ConnectReminderDialog(getContext()).show();
        }
    }

    /**
     * The tip is replayed from its end callback until the count passes 4, so it plays six times in
     * all (the first play plus replays at counts 0 to 4) and is then hidden and the flag persisted
     * as false, so it does not return.
     */
    private void showWeakChatGuide() {
        boolean isShow = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("weak_chat_guide", true);
        if (isShow) {
            profileToShow.setVisibility(View.VISIBLE);
            animCount = 0;
            final AnimationSet tipAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.profile_animation_tip);
            tipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // replay the tip a few times, then hide it for good
                    if (animCount > 4) {
                        hideWeakChatGuide();
                        return;
                    }
                    animCount++;
                    profileToShow.startAnimation(tipAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            profileToShow.startAnimation(tipAnimation);
            profileToShow.setOnClickListener(this);
        }
    }

    /**
     * Hiding persists "weak_chat_guide" as false, so later refreshes no longer show the tip.
     */
    private void hideWeakChatGuide() {
        profileToShow.setVisibility(View.GONE);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("weak_chat_guide", false);
    }

    // maps a scroll distance to an alpha in [0, 1], reaching 1 at 200
    static float scrollToTitleAlpha(int xScroll) {
        int maxDis = 200;
        // For example, 50 gives 0.25, -150 gives 0.75, and 300 or -300 gives 1; the sign is
        // ignored.
        return (Math.abs(xScroll) == 0 ? 0 : Math.abs(xScroll) > maxDis ? 1 : Math.abs(xScroll) * 1f / maxDis);
    }

    /**
     * The check runs through MainThreadHandler, so the dialog and card changes happen on the main
     * thread even when the bind callback does not.
     */
    private void setBindStatus(byte status) {
        if (bindStatus != status) {
            bindStatus = status;
            MainThreadHandler.post(new MyAttributeFragmentBindStatusCheckRunnable(this));
        }
    }

    static void applyBindStatus(MyAttributeFragment fragment) {
        new StringBuilder("MyAttributeFragment :: checkBindStatus() mStatus: ").append(fragment.bindStatus);
        // 1 hides the dialog, clears pendingRefresh and reloads the cards; 2 and 4 hide the
        // dialog; 3 shows it; other values do nothing.
        byte status = fragment.bindStatus;
        if (status == 1) {
            fragment.updateBindState(false);
            fragment.pendingRefresh = false;
            fragment.refreshHomePage();
        } else if (status == 2) {
            fragment.updateBindState(false);
        } else if (status == 3) {
            fragment.updateBindState(true);
        } else if (status == 4) {
            fragment.updateBindState(false);
        }
    }

    /**
     * Always reports that this page should be monitored while registered.
     */
    public final boolean shouldMonitor() {
        return true;
    }

    @Override
    public final int onEvent(int type, Object payment) {
        return 0;
    }

    /**
     * The purchase callbacks are empty, so payment results do not change this page.
     */
    @Override
    public final void onPurchaseResult(boolean success, int productType, int priceChargeTo, String param) {

    }

    @Override
    public final void onIabPurchaseResult(boolean success, IabResult iabResult, int productType, String param) {

    }

    @Override
    public final void onPurchaseFailed(boolean success, String param) {

    }

    @Override
    public final void onErrorCode(int appSkuId) {

    }

    @Override
    public final void onInitResult(boolean isSuccess) {

    }

    /**
     * Tag under which MonitorManager identifies this page.
     */
    public final String getMonitorTag() {
        return "home_me";
    }

}
