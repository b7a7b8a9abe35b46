/*
 * Shows the recharge page: a grid of coin packages with prices, the user's coin balance, and
 * promotional extras such as a first-recharge banner, a castle entry, a channel banner, footer
 * tips and a bonus countdown. createRootView builds the views once, then creates a GPPayMgrNew
 * with this fragment as its UICallback and starts it. The init outcome arrives in
 * onPurchaseResult, which either queries store inventory through refreshCommoditiesFromGp or falls
 * back to refreshAfterInitFail; both end in refreshData, which fills CommodityListAdapter from
 * productInfo. A tap on a package goes through access$8100 to the pay manager, and purchase
 * outcomes return through onIabPurchaseResult. The host sets the public fields (productInfo,
 * coinMode, layoutMode, source, billingReporter, uiDataContext) before the view is created,
 * because createRootView reads them only once.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.common.BaseUtils;
import com.cm.common.http.HttpManager;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.dialog.RechargeResultDialog;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.H5Dialog;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.message.PayFailedMessage;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.util.AppsFlyerHelper;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UaHelper;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.Banner;
import com.cmcm.view.HeaderFooterRecyclerView;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.activity.ChatFraWatchLive;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.msgcontent.CastleOrderNotifyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserGoldChangeMsgContent;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import com.torrovex.money.GPHelper;
import com.torrovex.money.GPPayMgrNew;
import com.torrovex.money.cache.ProductDataManager;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.IabHelper;
import com.torrovex.money.util.IabResult;
import com.torrovex.money.util.Inventory;
import com.torrovex.money.util.ProductInfo;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Implements BasePayMgr.UICallback, so the pay manager built in createRootView reports init,
 * purchase and error outcomes through the overridden callback methods below. coinMode chooses
 * between the full-page layout and a compact sheet, and most view setup branches on it.
 */
public class RechargeFragment extends BaseFra implements BasePayMgr.UICallback {
    /**
     * Allows at most one channel-banner query. refreshData sets it before sending the request, and
     * access$6000 clears it so a later first-load refresh can query again.
     */
    boolean bannerQueried;
    /**
     * Set by access$8300 when banner data arrives. onResume and onPause start and stop its
     * auto-play, and onDestroy quits its worker thread.
     */
    Banner banner;
    private View twContainer;
    /**
     * The package most recently handed to the pay manager. access$8400 builds the purchase result
     * dialog from it, so that dialog only appears after a tap has reached the pay manager.
     */
    Commodity selectedCommodity;
    /**
     * Non-null while a tips dialog exists. access$8600 creates one only when this is null, and
     * onIabPurchaseResult skips its whole failure path while it is set.
     */
    RechargeTipsDialog tipsDialog;
    private ViewGroup firstRechargeBanner;
    private TextView firstRechargeText;
    FirstRechargeManager firstRechargeManager;
    private View castleRechargeView;
    private View vipServiceLayout;
    private View vipServiceShadow;
    /**
     * Session id fetched on a background thread in onStart. access$8100 copies it into
     * payManager.productId just before each purchase.
     */
    String tmxId;
    private View coinLayout;
    private View coinMiniLayout;
    /**
     * Height in pixels of one grid cell, computed in onCreate. It sizes the items and, in compact
     * mode, the content height.
     */
    private int itemHeight;
    public GPBillingReporter.GPBillingUIDataContext uiDataContext;
    public ProductInfo productInfo;
    /**
     * Entry type supplied by the host.
     */
    public short entryType;
    public RechargActivity.PageListener pageListener;
    public RechargeResultListener resultListener;
    private View contentView;
    private TextView coinsText;
    private View inviteLayout;
    private View emptyListView;
    View bonusCountdownLayout;
    TextView bonusCountdownText;
    View miniBonusCountdownLayout;
    TextView miniBonusCountdownText;
    private MyCountDownTimer countDownTimer;
    LinearLayout footerContainer;
    /**
     * Holds false until the first refresh completes. Callers pass it to refreshData as
     * dataChanged, so banner, first-recharge, footer and tip setup runs only on the first refresh.
     */
    private boolean dataLoaded = false;
    /**
     * A value of 1 turns off mirroring of the back arrow in createRootView.
     */
    public int layoutMode = 0;
    private View rootView = null;
    private View progressLayout = null;
    private TextView miniCoinsText = null;
    private HeaderFooterRecyclerView recyclerView = null;
    private CommodityListAdapter adapter = null;
    public BasePayMgr payManager = null;
    public GPBillingReporter billingReporter = null;
    /**
     * Time of the last accepted grid tap. CommodityListAdapter.onClick compares it with the
     * current time to drop repeated taps.
     */
    private long lastClickTime = 0L;
    /**
     * Reported with the tracer event in refreshData. createRootView maps it to the pay manager's
     * payFrom argument: 1 or 2 become 3, and any other value becomes 4.
     */
    public int source = 1;
    private Timer timer = null;
    private H5Dialog h5Dialog = null;
    /**
     * True gives the full page with the coin header, footers, invite row and VIP row. False gives
     * a compact sheet with a mini header, a tappable outside area and a height fitted to the grid.
     */
    public boolean coinMode = true;
    /**
     * Shared by the back arrow and, in compact mode, the outside area. It pops the back stack only
     * when the page listener reports it can go back; otherwise access$8000 closes the fragment's
     * container.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RechargeFragment.this.pageListener != null && RechargeFragment.this.pageListener.canGoBack()) {
                RechargeFragment.this.getFragmentManager().popBackStack();
                RechargeFragment.this.pageListener.onPageShown();
            } else {
                RechargeFragment.access$8000(RechargeFragment.this);
            }
        }
    };

    /**
     * Clears bannerQueried so the next first-load refresh sends the channel banner query again. It
     * always returns false.
     */
    static boolean access$6000(RechargeFragment fragment) {
        fragment.bannerQueried = false;
        return false;
    }

    /**
     * Refreshes the coin balance with a 1500 ms delay. onIabPurchaseResult uses it after a
     * successful purchase.
     */
    static void access$6500(RechargeFragment fragment) {
        fragment.refreshCoinBalance(1500);
    }

    /**
     * Opens the VIP service dialog with type 0, the variant used after a failed purchase.
     * access$8100 uses type 1 when Play services are missing.
     */
    static void access$6800(RechargeFragment fragment) {
        fragment.showVipServiceDialog(0);
    }

    /**
     * Marks the product data as loaded so later refreshes skip first-load setup. It always returns
     * true.
     */
    static boolean access$7000(RechargeFragment fragment) {
        fragment.dataLoaded = true;
        return true;
    }

    /**
     * Drops the reference to the tips dialog without dismissing it, which lets access$8600 create
     * a new one. It always returns null.
     */
    static RechargeTipsDialog access$7400(RechargeFragment fragment) {
        fragment.tipsDialog = null;
        return null;
    }

    /**
     * Registers for EventBus so the onEventMainThread handlers receive castle and gold events;
     * onDestroy unregisters. It also sizes grid cells from the screen width so three columns fill
     * the width.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Worked example: on a 1080 px wide screen each column is 360 px, and 360 × 0.7 gives
        // itemHeight 252.
        double columnWidth = DimenUtils.getScreenWidth() / 3.0F;
        itemHeight = (int) (columnWidth * 0.7);
    }

    /**
     * Inflates and wires the layout only on the first call, caching it in rootView; later calls
     * return the same view untouched. The progress layout is looked up before onInitResult(true)
     * because that method dereferences it. The pay manager is created last because its callbacks
     * write into the views found here.
     */
    static final View createRootView(RechargeFragment fragment) {
        if (fragment.rootView == null) {
            fragment.rootView = View.inflate(fragment.getActivity(), com.live.royal.R.layout.fragment_recharge_new, null);
            int layoutMode = fragment.layoutMode;
            int visible = 0;
            // A layoutMode of 1 keeps the back arrow unmirrored, even in right-to-left layouts.
            if (layoutMode == 1) {
                ((AutoRtlImageView) fragment.rootView.findViewById(com.live.royal.R.id.img_left)).setMirrored(false);
            }
            fragment.rootView.findViewById(com.live.royal.R.id.img_left).setOnClickListener(fragment.backClickListener);
            fragment.rootView.findViewById(com.live.royal.R.id.recharge_record)
                    .setOnClickListener(new RechargeFragmentClosure(fragment));
            View outsideView = fragment.rootView.findViewById(com.live.royal.R.id.recharge_window_outside);
            fragment.contentView = fragment.rootView.findViewById(com.live.royal.R.id.fragment_recharge_content);
            if (fragment.contentView.getLayoutParams() != null) {
                if (!fragment.coinMode) {
                    ProductInfo info = fragment.productInfo;
                    // Compact mode uses three rows when there are more than 6 packages and two
                    // otherwise. Example: 9 packages with itemHeight 252 and 90 dp equal to 270 px
                    // give a height of 270 + 3 × 252 = 1026 px.
                    int rows = info != null && info.commodities != null && fragment.productInfo.commodities.size() > 6 ? 3 : 2;
                    fragment.contentView.getLayoutParams().height = DimenUtils.dp2px(90.0F) + fragment.itemHeight * rows;
                    outsideView.setVisibility(View.VISIBLE);
                    outsideView.setOnClickListener(fragment.backClickListener);
                } else {
                    // -1 is MATCH_PARENT, so the full page takes the whole height and the outside
                    // area is not needed.
                    fragment.contentView.getLayoutParams().height = -1;
                    outsideView.setVisibility(View.GONE);
                }
            } else {
                // Without layout params the height is left as inflated, and the outside area stays
                // hidden in either mode.
                outsideView.setVisibility(View.GONE);
            }
            fragment.coinMiniLayout = fragment.rootView.findViewById(com.live.royal.R.id.layout_coin_mini);
            // Exactly one coin header is visible: the full one in coinMode, the mini one
            // otherwise.
            fragment.coinMiniLayout.setVisibility(fragment.coinMode ? View.GONE : View.VISIBLE);
            fragment.coinLayout = fragment.rootView.findViewById(com.live.royal.R.id.layout_coin);
            fragment.coinLayout.setVisibility(fragment.coinMode ? View.VISIBLE : View.GONE);
            // Vertical container that refreshData installs as the grid's single footer.
            // addFooterTip, access$8300 and the tw tip append their views to it, and
            // updateEmptyView counts its children.
            fragment.footerContainer = new LinearLayout(fragment.getContext());
            fragment.footerContainer.setOrientation(1);
            fragment.footerContainer.setVisibility(fragment.coinMode ? View.VISIBLE : View.GONE);
            fragment.progressLayout = fragment.rootView.findViewById(com.live.royal.R.id.layout_recharge_progress);
            fragment.coinsText = (TextView) fragment.rootView.findViewById(com.live.royal.R.id.txt_coins);
            fragment.miniCoinsText = (TextView) fragment.rootView.findViewById(com.live.royal.R.id.mini_top_txt_coins);
            fragment.recyclerView = (HeaderFooterRecyclerView) fragment.rootView.findViewById(com.live.royal.R.id.list_recharge_prod);
            fragment.emptyListView = fragment.rootView.findViewById(com.live.royal.R.id.empty_list_recharge);
            // Three columns match the screen-width / 3 used for itemHeight in onCreate.
            GridLayoutManager manager = new GridLayoutManager(fragment.getContext(), 3);
            fragment.recyclerView.setLayoutManager(manager);
            fragment.inviteLayout = fragment.rootView.findViewById(com.live.royal.R.id.charge_invite_layout);
            // The invite row appears only when the cloud switch equals 1 and the full page is
            // shown.
            if (CloudConfigDefine.getInviteSwitch() == 1 && fragment.coinMode) {
                fragment.inviteLayout.setVisibility(View.VISIBLE);
                fragment.inviteLayout.setOnClickListener(new RechargeFragmentClosure2(fragment));
            } else {
                fragment.inviteLayout.setVisibility(View.GONE);
            }
            fragment.firstRechargeBanner = (ViewGroup) fragment.rootView.findViewById(com.live.royal.R.id.first_recharge_banner);
            fragment.firstRechargeText = (TextView) fragment.rootView.findViewById(com.live.royal.R.id.first_recharge_tv);
            fragment.firstRechargeBanner.setOnClickListener(new RechargeFragmentClosure3(fragment));
            fragment.vipServiceShadow = fragment.rootView.findViewById(com.live.royal.R.id.vipservice_layout_shadow);
            fragment.vipServiceLayout = fragment.rootView.findViewById(com.live.royal.R.id.vipservice_layout);
            // The shadow needs both web recharge and coinMode.
            fragment.vipServiceShadow.setVisibility(RechargeBaseDialogFragment.isWebRechargeEnabled() && fragment.coinMode ? View.VISIBLE : View.GONE);
            // The VIP row is visible only in coinMode and only when web recharge is enabled or the
            // chat-service config equals 4; otherwise it is set to 8 (GONE).
            fragment.vipServiceLayout.setVisibility(!fragment.coinMode
                    || !RechargeBaseDialogFragment.isWebRechargeEnabled() && CloudConfigDefine.getChatServiceNormal() != 4 ? 8
                    : visible);
            fragment.vipServiceLayout.setOnClickListener(new RechargeFragmentClosure4(fragment));
            // Only the countdown pair for the current mode is looked up; the other pair stays
            // null, and refreshData null-checks both before use.
            if (fragment.coinMode) {
                fragment.bonusCountdownLayout = fragment.rootView.findViewById(com.live.royal.R.id.bonus_countdown_layout);
                fragment.bonusCountdownText = (TextView) fragment.bonusCountdownLayout.findViewById(com.live.royal.R.id.bonus_countdown);
            } else {
                fragment.miniBonusCountdownLayout = fragment.rootView.findViewById(com.live.royal.R.id.bonus_countdown_layout_mini);
                fragment.miniBonusCountdownText = (TextView) fragment.miniBonusCountdownLayout.findViewById(com.live.royal.R.id.bonus_countdown);
            }
            // Shows the progress layout. It stays until onInitResult is called with false.
            fragment.onInitResult(true);
            // When CommonConflict.isConflict is set no pay manager is created, and payManager
            // stays null for the later null checks.
            if (!CommonConflict.isConflict) {
                int source = fragment.source;
                int payFrom;
                if (source == 2 || source == 1) {
                    payFrom = 3;
                } else {
                    payFrom = 4;
                }
                // With a reporter, its channel is set to 1 and it is handed to the pay manager;
                // without one, the other constructor is used with false.
                GPBillingReporter reporter = fragment.billingReporter;
                if (reporter != null) {
                    reporter.channel = 1;
                    fragment.payManager = new GPPayMgrNew(payFrom, fragment.getActivity(), fragment, new Handler(), fragment.billingReporter);
                } else {
                    fragment.payManager = new GPPayMgrNew(payFrom, fragment.getActivity(), fragment, new Handler(), false);
                }
                BasePayMgr payManager = fragment.payManager;
                if (payManager != null) {
                    // Starts the pay flow; its results come back through the UICallback methods of
                    // this fragment.
                    payManager.onPayStart();
                }
            }
        }
        return fragment.rootView;
    }

    /**
     * Delegates to createRootView, so a recreated view returns the cached root and does not
     * rebuild it.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView(this);
    }

    /**
     * Releases everything this fragment started, in order: the pay manager, the tips dialog, the
     * timer, the banner worker, the page listener, the countdown, and finally the EventBus
     * registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BasePayMgr payManager = this.payManager;
        if (payManager != null) {
            payManager.onDestroy();
        }
        RechargeTipsDialog dialog = tipsDialog;
        if (dialog != null) {
            dialog.dismiss();
            tipsDialog = null;
        }
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        Banner banner = this.banner;
        // Removes pending messages with what 1 before quitting the thread so none are processed.
        // Nulling handlerThread makes a second pass skip this block.
        if (banner != null && banner.handlerThread != null) {
            banner.workerHandler.removeMessages(1);
            banner.handlerThread.quitSafely();
            banner.handlerThread = null;
        }
        if (pageListener != null) {
            pageListener = null;
        }
        cancelCountDown();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the superclass only when the pay manager's handleActivityResult returns
        // true.
        if (payManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With dataChanged false (first load) this sends the banner query once, builds the
     * first-recharge manager and installs the footer container. It then always rebuilds the
     * adapter, shows the balance, restarts the bonus countdown and reloads packages. Footer tips
     * are added only on first load.
     */
    final void refreshData(boolean dataChanged) {
        if (!dataChanged) {
            if (coinMode) {
                if (!bannerQueried) {
                    bannerQueried = true;
                    QueryChannelBannerMessage message = new QueryChannelBannerMessage(8, new RechargeFragmentClosure21(this));
                    HttpManager.getInstance();
                    HttpManager.send(message);
                }
                // A new FirstRechargeManager is created on every first-load refresh.
                // fetchCastleInfo then resolves the castle state, and updateFirstRecharge sets the
                // banner from what is already known.
                firstRechargeManager = new FirstRechargeManager(getActivity(), null);
                firstRechargeManager.operationListener = new RechargeFragmentClosure17(this);
                firstRechargeManager.fetchCastleInfo(new RechargeFragmentClosure18(this), false);
                updateFirstRecharge();
            }
            if (coinMode) {
                HeaderFooterRecyclerView list = this.recyclerView;
                LinearLayout footer = this.footerContainer;
                // Clearing first means a repeated first-load refresh still leaves exactly one
                // footer, the container. An adapter that is already set but not wrapped is wrapped
                // so the footer can render.
                list.footerViews.clear();
                list.footerViews.add(footer);
                if (list.adapter != null && !(list.adapter instanceof HeaderFooterRecyclerView.RecyclerWrapAdapter)) {
                    list.adapter = list.new RecyclerWrapAdapter(list.headerViews, list.footerViews, list.adapter);
                    list.adapter.notifyDataSetChanged();
                }
            }
        }
        // A fresh adapter replaces the old one on every refresh, so no rows carry over from
        // earlier product data.
        this.adapter = new CommodityListAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // The balance is read from the locally cached account. refreshCoinBalance later replaces
        // it with the server value.
        int gold = AccountManager.getInstance().getCurrentAccount().gold;
        TextView coinsText = this.coinsText;
        if (coinsText != null) {
            coinsText.setText(String.valueOf(gold));
        }
        TextView miniCoinsText = this.miniCoinsText;
        if (miniCoinsText != null) {
            miniCoinsText.setText(String.valueOf(gold));
        }
        // Runs before packages are loaded, so with no packages and no footer children the empty
        // view shows at this point.
        updateEmptyView();
        ProductInfo info = this.productInfo;
        if (info != null) {
            long countdownSeconds = info.endAt;
            cancelCountDown();
            // endAt is the bonus time left in seconds. For example, 90 becomes a 90000 ms timer ticking every
            // 1000 ms. Zero or a negative value hides both countdown layouts instead. Any earlier
            // timer is cancelled first so two timers never drive the same text.
            long countdownMillis = countdownSeconds * 1000L;
            if (countdownMillis > 0L) {
                countDownTimer = new MyCountDownTimer(countdownMillis, 1000L);
                countDownTimer.listener = new RechargeFragmentClosure13(this);
                countDownTimer.start();
                View bonusLayout = this.bonusCountdownLayout;
                if (bonusLayout != null) {
                    bonusLayout.setVisibility(View.VISIBLE);
                }
                View miniBonusLayout = this.miniBonusCountdownLayout;
                if (miniBonusLayout != null) {
                    miniBonusLayout.setVisibility(View.VISIBLE);
                }
            } else {
                View miniBonusLayout = this.miniBonusCountdownLayout;
                if (miniBonusLayout != null) {
                    miniBonusLayout.setVisibility(View.GONE);
                }
                View bonusLayout = this.bonusCountdownLayout;
                if (bonusLayout != null) {
                    bonusLayout.setVisibility(View.GONE);
                }
            }
            // The pay manager is cancelled before the list is refilled.
            BasePayMgr payManager = this.payManager;
            if (payManager != null) {
                payManager.cancel();
            }
            CommodityListAdapter listAdapter = this.adapter;
            // The adapter is emptied first and refilled only when productInfo has a non-empty
            // commodity list. After that it holds the same list object as productInfo.commodities,
            // not a copy.
            listAdapter.productInfo = null;
            listAdapter.commodities.clear();
            listAdapter.notifyDataSetChanged();
            // Reports one page-view event with kid 2, the user id and source.
            BaseTracer tracer = new BaseTracerImpl("kewl_160001");
            tracer.setInt("kid", 2);
            BaseTracer tracer1 = tracer.setString("userid2", AccountManager.getInstance().getCurrentAccount().userId);
            tracer1.setInt("source", this.source);
            tracer1.report();
            // The same productInfo is shared with the AppsFlyerHelper and FacebookHelper
            // singletons.
            AppsFlyerHelper.getInstance().productInfo = this.productInfo;
            FacebookHelper helper = FacebookHelper.getInstance();
            ProductInfo current = this.productInfo;
            helper.productInfo = current;
            CommodityListAdapter currentAdapter = this.adapter;
            currentAdapter.productInfo = current;
            if (currentAdapter.productInfo != null && currentAdapter.productInfo.commodities != null
                    && !currentAdapter.productInfo.commodities.isEmpty()) {
                currentAdapter.commodities = current.commodities;
                currentAdapter.notifyDataSetChanged();
            }
        }
        // Tips are added only on first load and only while the activity is alive. An alert of 0
        // adds the generic footer. 1 adds the underlined tw link when the account area passes
        // GlobalEnv.isTaiwan and the cloud texts are set, else the generic footer. 2 shows the tw
        // card under the same kind of conditions. Any other value adds nothing.
        if (!dataChanged) {
            ProductInfo tipInfo = this.productInfo;
            if (tipInfo != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                int tipType = tipInfo.alert;
                if (tipType != 0) {
                    if (tipType == 1) {
                        if (GlobalEnv.isTaiwan(AccountManager.getInstance().getCurrentAccount().area)
                                && CloudConfigDefine.isPaymentTwMsgShown()
                                && !TextUtils.isEmpty(CloudConfigDefine.getPaymentTwMsgText())
                                && !TextUtils.isEmpty(CloudConfigDefine.getPaymentTwUrl())) {
                            View footerView = View.inflate(getActivity(), com.live.royal.R.layout.footer_recharge_layout_tw,
                                    null);
                            String tip = CloudConfigDefine.getPaymentTwMsgText();
                            SpannableString tipText = new SpannableString(tip);
                            // The underline spans the whole text, from 0 to its length.
                            tipText.setSpan(new UnderlineSpan(), 0, tip.length(), 33);
                            TextView tipView = (TextView) footerView.findViewById(com.live.royal.R.id.txt_recharge_tip);
                            tipView.setText(tipText);
                            tipView.setOnClickListener(new RechargeFragmentClosure20(this));
                            LinearLayout container = this.footerContainer;
                            if (container != null && footerView != null) {
                                container.addView(footerView);
                                updateEmptyView();
                            }
                            // Returning here skips the generic footer so only one tip is added.
                            return;
                        }
                        addFooterTip();
                        return;
                    }
                    if (tipType == 2) {
                        if (GlobalEnv.isTaiwan(AccountManager.getInstance().getCurrentAccount().area)
                                && CloudConfigDefine.isPaymentTwHighUserShown()
                                && !TextUtils.isEmpty(CloudConfigDefine.getPaymentTwHighUserChargeTitle())
                                && !TextUtils.isEmpty(CloudConfigDefine.getPaymentTwHighUserChargeDesc())
                                && !TextUtils.isEmpty(CloudConfigDefine.getPaymentTwUrl())) {
                            // In compact mode the card stays hidden, yet the return below still
                            // skips the generic footer.
                            if (coinMode) {
                                String title = CloudConfigDefine.getPaymentTwHighUserChargeTitle();
                                String desc = CloudConfigDefine.getPaymentTwHighUserChargeDesc();
                                twContainer = this.rootView.findViewById(com.live.royal.R.id.recharge_tw_container);
                                twContainer.setOnClickListener(new RechargeFragmentClosure19(this));
                                TextView titleView = (TextView) this.rootView.findViewById(com.live.royal.R.id.recharge_tw_title);
                                TextView descView = (TextView) this.rootView.findViewById(com.live.royal.R.id.recharge_tw_desc);
                                titleView.setText(title);
                                descView.setText(desc);
                                twContainer.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        addFooterTip();
                    }
                } else {
                    addFooterTip();
                }
            }
        }
    }

    /**
     * The banner shows only when the optional info is enabled, a manager exists, and the
     * "recharge_record" preference is false. It is made visible only in coinMode, though the price
     * highlight is applied in either mode. Any failed condition hides it.
     */
    private void updateFirstRecharge() {
        if (AccountManager.getInstance().getOptionalInfo().isEnabled() && firstRechargeManager != null
                && !ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("recharge_record", false)) {
            ViewGroup banner = firstRechargeBanner;
            if (banner != null && coinMode) {
                banner.setVisibility(View.VISIBLE);
            }
            TextView textView = firstRechargeText;
            if (textView != null) {
                FirstRechargeManager.setPriceHighlight(textView);
            }
        } else {
            hideFirstRechargeBanner();
        }
    }

    /**
     * Inflates the castle stub on the first call only; once inflated, the stub is gone from the
     * hierarchy, findViewById returns null, and later calls reuse castleRechargeView. An active
     * castle hides the first-recharge banner; without one the banner is checked again.
     */
    final void updateCastleRecharge(boolean hasCastle) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(com.live.royal.R.id.castle_recharge_view_stub);
        if (viewStub != null) {
            castleRechargeView = viewStub.inflate();
        }
        castleRechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatFraWatchLive.reportDrawCastleClick(2);
                RechargeFragment.access$8200(RechargeFragment.this);
            }
        });
        View view = castleRechargeView;
        if (view != null) {
            // Visible only when a castle exists and the full page is shown.
            view.setVisibility(hasCastle && coinMode ? View.VISIBLE : View.GONE);
        }
        if (hasCastle) {
            hideFirstRechargeBanner();
            return;
        }
        updateFirstRecharge();
    }

    final void hideFirstRechargeBanner() {
        ViewGroup banner = firstRechargeBanner;
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the failure to mainHandler only while the activity is alive; nothing happens
     * otherwise.
     */
    @Override
    public final void onPurchaseFailed(boolean financialLimit, String iabErrorMsg) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            mainHandler.post(new RechargeFragmentClosure6(this, financialLimit));
        }
    }

    /**
     * Despite the name, the value is shown as the coin balance in both coin texts, posted through
     * mainHandler.
     */
    @Override
    public final void onErrorCode(int coins) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (RechargeFragment.this.coinsText != null) {
                    RechargeFragment.this.coinsText.setText(String.valueOf(coins));
                }
                if (RechargeFragment.this.miniCoinsText != null) {
                    RechargeFragment.this.miniCoinsText.setText(String.valueOf(coins));
                }
            }
        });
    }

    /**
     * true shows the progress layout and false hides it.
     */
    @Override
    public final void onInitResult(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toasts the outcome while the activity is alive. On success it refreshes the balance after
     * 1500 ms, resets the recharge status and hides the first-recharge banner. It then shows the
     * result dialog for the tapped package, or the first-recharge result dialog when the sku
     * matches the one literal.
     */
    @Override
    public final void onIabPurchaseResult(boolean isSuccess, IabResult result, int code, String sku) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.show(BloodEyeApplication.getInstance(),
                            isSuccess ? RechargeFragment.this.getString(com.live.royal.R.string.recharge_succ)
                            : RechargeFragment.this.getString(com.live.royal.R.string.recharge_failed), 0);
                    if (isSuccess) {
                        RechargeFragment.access$6500(RechargeFragment.this);
                        AccountManager.getInstance().setRechargeStatus(0);
                        RechargeFragment.this.hideFirstRechargeBanner();
                        if (!TextUtils.equals(sku, "kewldar_000149")) {
                            RechargeFragment.access$8400(RechargeFragment.this);
                            return;
                        }
                        if (RechargeFragment.this.firstRechargeManager != null) {
                            RechargeFragment.this.firstRechargeManager.showResultDialog();
                        }
                    } else {
                        // A tips dialog that is already up suppresses all failure handling,
                        // including the server report.
                        if (RechargeFragment.this.tipsDialog != null) {
                            return;
                        }
                        // When any alternative channel is enabled, the failure is reported (web or
                        // third-party only) and the user is sent to third-party chat or the VIP
                        // dialog. Otherwise the failure tips dialog is shown if the cloud switch
                        // allows it.
                        if (RechargeBaseDialogFragment.isWebRechargeEnabled()
                                || RechargeBaseDialogFragment.isNativeRechargeEnabled(RechargeFragment.this.productInfo
                                != null ? RechargeFragment.this.productInfo.channel : "")
                                || RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                            if (RechargeBaseDialogFragment.isWebRechargeEnabled() || RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                                // Without an IabResult the report falls back to the sku argument,
                                // -10000 and the text "iabResult = null".
                                PayFailedMessage message = new PayFailedMessage(result != null ? result.sku : sku,
                                        result != null ? result.response : -10000,
                                        result != null ? result.message + result.sessionInfo : "iabResult = null");
                                HttpManager.getInstance();
                                HttpManager.send(message);
                            }
                            if (RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                                ToastUtils.showResId(RechargeFragment.this.getContext(),
                                        com.live.royal.R.string.recharge_failed, 1);
                                LetterChatAct.startVipServiceDialog(RechargeFragment.this.activity);
                                return;
                            }
                            RechargeFragment.access$6800(RechargeFragment.this);
                            return;
                        }
                        if (RechargeFragment.access$8500(RechargeFragment.this, false)) {
                            RechargeFragment.access$8600(RechargeFragment.this,
                                    RechargeTipsDialog.RechargeResult.FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the page from whatever productInfo holds without store data, then marks it loaded so
     * later refreshes skip first-load setup.
     */
    public final void refreshAfterInitFail() {
        KewlLiveLogger.log("[Recharge] Fragment: setUpdatasWhenInitFail");
        refreshData(dataLoaded);
        dataLoaded = true;
    }

    /**
     * Uses the first package's SKU details as a sign that store data is already loaded; if
     * present, it returns without querying or refreshing. Otherwise it queries inventory for all
     * packages, then caches productInfo, refreshes and reports. get(0) needs a non-empty list,
     * which onPurchaseResult checks before calling.
     */
    public final void refreshCommoditiesFromGp(boolean sendToServer) {
        if (payManager != null) {
            ProductInfo info = this.productInfo;
            if (info != null && info.commodities != null) {
                Commodity commodity = this.productInfo.commodities.get(0);
                if (commodity != null && getSkuDetails(commodity.productId) != null) {
                    KewlLiveLogger.log("[Recharge] Fragment: requestCommodityDetail has detail!!");
                    return;
                }
                KewlLiveLogger.log("[Recharge] Fragment: setUpdatasWhenInitSuccess and start refreshCommoditys by GP");
                payManager.queryInventory(this.productInfo.commodities, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // Inventory timing is recorded only for the reported path. result.response is
                        // read here before any null check.
                        if (sendToServer) {
                            RechargeFragment.this.uiDataContext.querySdkCode = result.response;
                            RechargeFragment.this.uiDataContext.querySdkEnd = System.currentTimeMillis();
                        }
                        // Caching, refresh and reporting run through mainHandler because they
                        // touch views and shared fields.
                        RechargeFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (result != null) {
                                    KewlLiveLogger.log("[Recharge] Fragment: response for refreshCommoditys by GP. isSuccess="
                                            + result.isSuccess() + ", response=" + result.response + ", message=" + result.message);
                                }
                                if (RechargeFragment.this.productInfo != null) {
                                    KewlLiveLogger.log("[Recharge] Fragment: save to cache");
                                    ProductDataManager.getInstance().setProductInfo(RechargeFragment.this.productInfo);
                                }
                                // Passing dataLoaded runs the first-load setup only if no refresh
                                // has happened yet; access$7000 then sets the flag.
                                RechargeFragment.this.refreshData(RechargeFragment.this.dataLoaded);
                                RechargeFragment.access$7000(RechargeFragment.this);
                                if (sendToServer) {
                                    RechargeFragment.this.uiDataContext.launchEnd = System.currentTimeMillis();
                                    if (RechargeFragment.this.payManager != null) {
                                        // Three outcomes are reported: a null or failed result
                                        // with code 4101, success with a null inventory with code
                                        // 4102, and success with an inventory as a plain success
                                        // with zero codes.
                                        if (result != null && !result.isFailure()) {
                                            if (inventory == null) {
                                                RechargeFragment.this.payManager.reportUiData(false,
                                                        RechargeFragment.this.uiDataContext, 4102L, result.response, 0L,
                                                        "Failed to get a list of available goods from Google B.",
                                                        result.message);
                                                return;
                                            }
                                            RechargeFragment.this.payManager.reportUiData(true,
                                                    RechargeFragment.this.uiDataContext, 0L, 0L, 0L, null, null);
                                        } else {
                                            RechargeFragment.this.payManager.reportUiData(false,
                                                    RechargeFragment.this.uiDataContext, 4101L, result.response, 0L,
                                                    "Failed to get a list of available goods from Google A.",
                                                    result.message);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
                return;
            }
        }
        // Reached when there is no pay manager or no commodity list; the page is left as it is.
        KewlLiveLogger.log("[Recharge] Fragment: error! setUpdatasWhenInitSuccess but return, mPayMgr=" + payManager
                + ", productInfo=" + this.productInfo);
    }

    /**
     * Called when the pay manager finishes init. Store data is queried only when init succeeded,
     * the manager is paying and productInfo has packages. Every other case refreshes from cached
     * data and reports failure, with 4001 when init failed and 4002 when it succeeded but the
     * other checks did not pass.
     */
    @Override
    public final void onPurchaseResult(boolean isSuccess, int response, int code, String msg) {
        KewlLiveLogger.log("[Recharge] Fragment: initFinished\uff0c result=" + isSuccess + ", ecode=" + response
                + ", emsg=" + msg);
        if (isSuccess) {
            BasePayMgr payManager = this.payManager;
            if (payManager != null && payManager.isPaying) {
                ProductInfo info = this.productInfo;
                if (info != null && info.commodities != null && this.productInfo.commodities.size() > 0) {
                    // querySdkBegin is recorded before the query; onQueryInventoryFinished later
                    // adds the SDK code and end time.
                    uiDataContext.querySdkBegin = System.currentTimeMillis();
                    refreshCommoditiesFromGp(true);
                    return;
                }
            }
        }
        KewlLiveLogger.log("[Recharge] Fragment: error, init faild");
        refreshAfterInitFail();
        uiDataContext.launchEnd = System.currentTimeMillis();
        BasePayMgr payManager = this.payManager;
        if (payManager != null) {
            if (!isSuccess) {
                payManager.reportUiData(false, uiDataContext, 4001L, response, code,
                        "Initialization of recharge page failed A " + this.payManager.isPaying, msg);
                return;
            }
            payManager.reportUiData(false, uiDataContext, 4002L, response, code,
                    "Initialization of recharge page failed B " + this.payManager.isPaying, msg);
        }
    }

    /**
     * Does nothing once the activity is gone. The channel falls back to "" when productInfo is
     * null.
     */
    private void showVipServiceDialog(int type) {
        if (!isActivityAlive()) {
            return;
        }
        ProductInfo info = this.productInfo;
        RechargeVIPServiceDialog dialog = new RechargeVIPServiceDialog(activity, type, info != null ? info.channel : "");
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * The listener is cleared before cancelling so no late tick reaches the fragment. Nulling the
     * field makes repeat calls harmless.
     */
    private void cancelCountDown() {
        MyCountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * The list counts as empty only when there are no packages and the footer container is
     * missing, hidden or has no children. Example: no packages but a banner footer added gives
     * isEmpty 0, so the list stays visible to show the footer.
     */
    final void updateEmptyView() {
        ProductInfo info = this.productInfo;
        int visible = 0;
        int isEmpty;
        if (info == null || info.commodities == null || this.productInfo.commodities.isEmpty()) {
            LinearLayout container = this.footerContainer;
            if (container == null || container.getVisibility() == View.GONE || this.footerContainer.getChildCount() == 0) {
                isEmpty = 1;
            } else {
                isEmpty = 0;
            }
        } else {
            isEmpty = 0;
        }
        HeaderFooterRecyclerView list = this.recyclerView;
        if (list != null) {
            list.setVisibility(isEmpty != 0 ? View.GONE : View.VISIBLE);
        }
        View emptyView = this.emptyListView;
        if (emptyView != null) {
            // 8 is GONE and visible holds 0 (VISIBLE), so the empty view is the opposite of the
            // list.
            emptyView.setVisibility(isEmpty == 0 ? 8 : visible);
        }
    }

    /**
     * Fetches the session id again on each start off the main thread and, when an H5 dialog
     * exists, passes it to switchFont.
     */
    @Override
    public void onStart() {
        super.onStart();
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                RechargeFragment.this.tmxId = TmxUtils.getSessionId();
                if (RechargeFragment.this.h5Dialog != null) {
                    RechargeFragment.this.h5Dialog.switchFont(RechargeFragment.this.tmxId);
                }
            }
        });
    }

    /**
     * The balance is refreshed after 1500 ms on every resume, and banner auto-play restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCoinBalance(1500);
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    /**
     * Only the auto-play flag is cleared; the banner's worker thread lives until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        Banner banner = this.banner;
        if (banner != null) {
            banner.autoPlaying = false;
        }
    }

    /**
     * After timeMill ms it asks the server for the account and keeps only the returned gold on a
     * copy of the current account, so other fields stay as they were. The copy is stored only if
     * the user id still matches. The texts and resultListener are then updated on mainHandler
     * while the activity is alive.
     */
    public final void refreshCoinBalance(int timeMill) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AccountActionUtil.queryFollowSdk(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object data) {
                        // Only result 1 with an AccountInfo payload counts; any other reply leaves
                        // the balance unchanged.
                        if (result == 1 && data != null && data instanceof AccountInfo) {
                            AccountInfo newAcc = AccountManager.getInstance().getCurrentAccount().copy();
                            newAcc.gold = ((AccountInfo) data).gold;
                            if (AccountManager.getInstance().getUserId().equals(newAcc.userId)) {
                                AccountManager.getInstance().setCurrentAccount(newAcc);
                                RechargeFragment.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (RechargeFragment.this.getActivity() != null
                                                && !RechargeFragment.this.getActivity().isFinishing()
                                                && !RechargeFragment.this.getActivity().isDestroyed()) {
                                            if (RechargeFragment.this.coinsText != null) {
                                                RechargeFragment.this.coinsText.setText(String.valueOf(newAcc.gold));
                                            }
                                            if (RechargeFragment.this.miniCoinsText != null) {
                                                RechargeFragment.this.miniCoinsText.setText(String.valueOf(newAcc.gold));
                                            }
                                            if (RechargeFragment.this.resultListener != null) {
                                                RechargeFragment.this.resultListener.onCoinsUpdated();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, timeMill);
    }

    /**
     * Skipped in conflict mode or when web recharge is on. The tip joins two strings with a single
     * space and is appended to the footer container, after which emptiness is checked again.
     */
    private void addFooterTip() {
        if (!CommonConflict.isConflict && !RechargeBaseDialogFragment.isWebRechargeEnabled()) {
            View footerView = View.inflate(getActivity(), com.live.royal.R.layout.footer_recharge_layout, null);
            ((TextView) footerView.findViewById(com.live.royal.R.id.txt_recharge_tip))
                    .setText(getActivity().getString(com.live.royal.R.string.recharge_bottom_title) + " "
                    + getActivity().getString(com.live.royal.R.string.recharge_bottom_title_number));
            LinearLayout container = this.footerContainer;
            if (container != null && footerView != null) {
                container.addView(footerView);
                updateEmptyView();
            }
        }
    }

    /**
     * Re-fetches castle state on each castle order event. A started or renewed castle shows the
     * castle entry; no castle or an ended one hides it. Every outcome then rebuilds the H5 dialog
     * through access$8200.
     */
    public void onEventMainThread(CastleOrderNotifyMsgContent msg) {
        if (msg != null) {
            FirstRechargeManager manager = firstRechargeManager;
            if (manager != null) {
                manager.fetchCastleInfo(new FirstRechargeManager.CastleInfoCallBack() {
                    @Override
                    public final void onNoCastle() {
                        RechargeFragment.this.updateCastleRecharge(false);
                        RechargeFragment.access$8200(RechargeFragment.this);
                    }

                    @Override
                    public final void onCastleStarted() {
                        RechargeFragment.this.updateCastleRecharge(true);
                        RechargeFragment.access$8200(RechargeFragment.this);
                    }

                    @Override
                    public final void onCastleRenewed() {
                        RechargeFragment.this.updateCastleRecharge(true);
                        RechargeFragment.access$8200(RechargeFragment.this);
                    }

                    @Override
                    public final void onCastleEnded() {
                        RechargeFragment.this.updateCastleRecharge(false);
                        RechargeFragment.access$8200(RechargeFragment.this);
                    }
                }, false);
            }
        }
    }

    /**
     * Only castle-type gold changes are handled: the gold is stored, the castle entry is hidden
     * (which also re-checks the first-recharge banner), and castle info is fetched again with no
     * callback.
     */
    public void onEventMainThread(UserGoldChangeMsgContent msg) {
        if (msg != null && msg.getType() == UserGoldChangeMsgContent.TYPE_CASTAL) {
            AccountManager.getInstance().updateGold(msg.getGold());
            updateCastleRecharge(false);
            FirstRechargeManager manager = firstRechargeManager;
            if (manager != null) {
                manager.fetchCastleInfo(null, false);
            }
        }
    }

    /**
     * Returns null for an empty id or when no pay manager exists, so callers fall back to the
     * server's price text.
     */
    public final SkuDetails getSkuDetails(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            BasePayMgr payManager = this.payManager;
            if (payManager != null) {
                return payManager.getSkuDetails(productId);
            }
        }
        return null;
    }

    /**
     * Closes whatever hosts the fragment: a parent RechargeDialogFragment is dismissed, otherwise
     * a RechargActivity or any BaseActivity is finished. It does nothing when the activity is not
     * alive or is of another type.
     */
    static void access$8000(RechargeFragment fragment) {
        if (fragment.isActivityAlive()) {
            if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof RechargeDialogFragment) {
                ((RechargeDialogFragment) fragment.getParentFragment()).dismiss();
                return;
            }
            if (fragment.getActivity() instanceof RechargActivity) {
                ((RechargActivity) fragment.getActivity()).finish();
                return;
            }
            if (fragment.getActivity() instanceof BaseActivity) {
                fragment.getActivity().finish();
            }
        }
    }

    /**
     * Starts a purchase. allowFallback is true when web, native (for the product channel) or
     * third-party recharge is enabled. Without Play services it reports the failure, redirects to
     * a fallback if allowed, records the failed payment and returns. Otherwise it stores the
     * package, logs the tap and hands the package to the pay manager.
     */
    static void access$8100(RechargeFragment fragment, Commodity commodity) {
        if (commodity != null) {
            boolean allowFallback;
            if (!RechargeBaseDialogFragment.isWebRechargeEnabled()) {
                ProductInfo info = fragment.productInfo;
                if (!RechargeBaseDialogFragment.isNativeRechargeEnabled(info != null ? info.channel : "")
                        && !RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                    allowFallback = false;
                } else {
                    allowFallback = true;
                }
            } else {
                allowFallback = true;
            }
            if (!GPBillingHelper.isPlayServicesAvailable(fragment.getActivity(), !allowFallback)) {
                if (RechargeBaseDialogFragment.isWebRechargeEnabled() || RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                    PayFailedMessage message = new PayFailedMessage(commodity.productId, 4901,
                            "Google service is unavailable! ");
                    HttpManager.getInstance();
                    HttpManager.send(message);
                }
                // Third-party recharge takes priority over the VIP dialog, which is opened with
                // type 1 here.
                if (allowFallback) {
                    if (RechargeBaseDialogFragment.isThirdPartyRechargeEnabled()) {
                        ToastUtils.showResId(fragment.getContext(), com.live.royal.R.string.recharge_failed, 1);
                        LetterChatAct.startVipServiceDialog(fragment.activity);
                    } else {
                        fragment.showVipServiceDialog(1);
                    }
                }
                if (fragment.payManager != null) {
                    // The Play services status code is embedded in the recorded failure text with
                    // the class name, for example "ECODE(2)" for a status of 2.
                    int serviceStatus = GPBillingHelper.getPlayServicesStatus(fragment.getActivity());
                    fragment.payManager.getReporter()
                            .beginPayment(commodity.productId, commodity.money, commodity.gold, commodity.moneyDesc,
                            4901L, fragment.payManager.payType,
                            "Google service is unavailable! ECODE(" + serviceStatus + ") "
                            + fragment.getClass().getCanonicalName());
                }
                return;
            }
            fragment.selectedCommodity = commodity;
            if (fragment.payManager != null) {
                BaseTracer tracer = new BaseTracerImpl("kewl_160002").setString("kid",
                        commodity == null ? "null" : commodity.productId);
                tracer.setInt("result", fragment.payManager.payType);
                BaseTracer tracer1 = tracer.setString("userid2", AccountManager.getInstance().getCurrentAccount().userId);
                tracer1.setInt("step", 1);
                tracer1.report();
            }
            BasePayMgr payManager = fragment.payManager;
            if (payManager != null) {
                // The session id from onStart goes into productId just before the package is
                // handed over.
                payManager.productId = fragment.tmxId;
                payManager.onCommodityLoaded(commodity);
            }
        }
    }

    /**
     * Any existing H5 dialog is dismissed and dropped first. A status of 1 builds the list page, 2
     * builds the index page, and any other status leaves no dialog.
     */
    static void access$8200(RechargeFragment fragment) {
        H5Dialog dialog = fragment.h5Dialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                fragment.h5Dialog.dismiss();
            }
            fragment.h5Dialog = null;
        }
        int castleType = AccountManager.getInstance().getOptionalInfo().status;
        if (castleType == 1) {
            fragment.h5Dialog = H5Dialog.create(fragment.activity, FirstRechargeManager.buildListUrl("", ""));
        } else if (castleType == 2) {
            fragment.h5Dialog = H5Dialog.create(fragment.activity, FirstRechargeManager.buildIndexUrl("", ""));
        }
        H5Dialog newDialog = fragment.h5Dialog;
        if (newDialog != null) {
            newDialog.setIsClick(true);
        }
    }

    /**
     * Does nothing in conflict mode. Every banner item is tagged with type 11 before the data is
     * set, then the banner starts auto-play, is appended as a footer and a banner event is
     * reported.
     */
    static void access$8300(RechargeFragment fragment, BannerData data) {
        if (!CommonConflict.isConflict) {
            View footerView = View.inflate(fragment.getActivity(), com.live.royal.R.layout.footer_recharge_banner, null);
            fragment.banner = (Banner) footerView.findViewById(com.live.royal.R.id.recharge_banner);
            List items = data.data;
            if (items != null && !items.isEmpty()) {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    ((BannerItemData) iterator.next()).bannertype = 11;
                }
            }
            fragment.banner.setData(data);
            fragment.banner.startAutoPlay();
            LinearLayout container = fragment.footerContainer;
            if (container != null && footerView != null) {
                container.addView(footerView);
                fragment.updateEmptyView();
            }
            RecyclerViewBanner.reportBannerEvent(8, 1, "");
        }
    }

    /**
     * Shows nothing when no package has been tapped yet.
     */
    static void access$8400(RechargeFragment fragment) {
        Commodity commodity = fragment.selectedCommodity;
        if (commodity != null) {
            RechargeResultDialog dialog = RechargeResultDialog.create(commodity, fragment.getContext());
            dialog.setOnDismissListener(new RechargeFragmentClosure11(fragment));
            dialog.show();
        }
    }

    // A success tip is shown at most once a day; a failure tip follows the cloud switch only.
    static boolean access$8500(RechargeFragment fragment, boolean success) {
        // It returns false whenever the activity is not alive or is an UpLiveActivity. The stored
        // success time defaults to 0, which never matches today, so the first success ever
        // qualifies; a success earlier the same day does not.
        if (fragment.isActivityAlive() && !(fragment.activity instanceof UpLiveActivity)) {
            if (success) {
                if (!CloudConfigDefine.isSuccessTipEnabled()) {
                    return false;
                }
                long lastSuccessTime = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                        .getLong("recharge_success_time", 0L);
                return !BaseUtils.isSameDay(System.currentTimeMillis(), lastSuccessTime);
            }
            return CloudConfigDefine.isFailTipEnabled();
        }
        return false;
    }

    /**
     * At most one tips dialog exists at a time. Only a SUCCESS result stores the time that
     * access$8500 uses for its once-a-day check.
     */
    static void access$8600(RechargeFragment fragment, RechargeTipsDialog.RechargeResult result) {
        if (fragment.tipsDialog == null) {
            fragment.tipsDialog = new RechargeTipsDialog(fragment.activity, result);
            fragment.tipsDialog.setOwnerActivity(fragment.activity);
            fragment.tipsDialog.setOnDismissListener(new RechargeFragmentClosure12(fragment));
            fragment.tipsDialog.show();
            if (result == RechargeTipsDialog.RechargeResult.SUCCESS) {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                        .putLong("recharge_success_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Opens the formatted tw payment URL in the web only while the activity is alive and the URL
     * is non-empty.
     */
    static void access$8700(RechargeFragment fragment) {
        String url = Commons.formatUrl(CloudConfigDefine.getPaymentTwUrl());
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()
                && !fragment.getActivity().isDestroyed() && !TextUtils.isEmpty(url)) {
            GPHelper.getInstance();
            GPHelper.openWeb(url, fragment.getActivity());
        }
    }

    /**
     * The host's listener; onCoinsUpdated is called after refreshCoinBalance writes a new balance
     * to the texts.
     */
    public interface RechargeResultListener {
        void onDialogDismissed();

        void onCoinsUpdated();
    }

    /**
     * Lists the packages in the grid and serves as the click listener for every item. refreshData
     * fills commodities and productInfo, and each refresh builds a new instance.
     */
    class CommodityListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        List<Commodity> commodities = new ArrayList<>();
        ProductInfo productInfo = null;
        private LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication.getInstance());

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommodityViewHolder viewHolder = (CommodityViewHolder) holder;
            Commodity commodity = commodities.get(position);
            // The position tag is read back in onClick to find the tapped package.
            viewHolder.itemView.setTag(Integer.valueOf(position));
            viewHolder.itemView.setOnClickListener(this);
            // The height is forced to itemHeight only when the view already has layout params;
            // onCreateViewHolder sets the minimum height as well.
            if (viewHolder.itemView.getLayoutParams() != null) {
                viewHolder.itemView.getLayoutParams().height = RechargeFragment.this.itemHeight;
                viewHolder.itemView.setMinimumHeight(RechargeFragment.this.itemHeight);
            }
            if (commodity.info != null) {
                if (!TextUtils.isEmpty(commodity.info.tagUrl)) {
                    viewHolder.tagImage.setVisibility(View.VISIBLE);
                    viewHolder.tagImage.displayImage(commodity.info.tagUrl, 0, null);
                } else {
                    viewHolder.tagImage.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(commodity.info.tagText)) {
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                    viewHolder.tagText.setText(commodity.info.tagText);
                } else {
                    viewHolder.tagText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tagImage.setVisibility(View.GONE);
                viewHolder.tagText.setVisibility(View.GONE);
            }
            // With no containFree the gold text is shown as is. Otherwise the coin text shows the
            // base amount and the bonus goes in its own label. Example: gold "1100" and
            // containFree "100" show 1000 plus a bonus label with 100; containFree "0" hides the
            // label. If parsing fails, both views keep their previous text.
            if (TextUtils.isEmpty(commodity.containFree)) {
                viewHolder.bonusText.setVisibility(View.GONE);
                viewHolder.coinText.setText(String.valueOf(commodity.gold));
            } else {
                try {
                    int gold = Integer.parseInt(commodity.gold);
                    int bonus = Integer.parseInt(commodity.containFree);
                    viewHolder.coinText.setText(String.valueOf(gold - bonus));
                    if (bonus == 0) {
                        viewHolder.bonusText.setVisibility(View.GONE);
                    } else {
                        viewHolder.bonusText.setVisibility(View.VISIBLE);
                        viewHolder.bonusText.setText(RechargeFragment.this.getString(com.live.royal.R.string.recharge_bonus,
                                String.valueOf(bonus)));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The store's formatted price is preferred; the server's moneyDesc is used only when
            // no SKU details are loaded.
            if (RechargeFragment.this.getSkuDetails(commodity.productId) != null) {
                SkuDetails details = RechargeFragment.this.getSkuDetails(commodity.productId);
                viewHolder.priceText.setText(details.getPrice());
                return;
            }
            String moneyDesc = commodity.moneyDesc;
            viewHolder.priceText.setText(moneyDesc);
        }

        public CommodityListAdapter() {}

        @Override
        public int getItemCount() {
            return commodities.size();
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                // ignore repeated taps within 400 ms
                if (System.currentTimeMillis() - RechargeFragment.this.lastClickTime > 400L) {
                    RechargeFragment.this.lastClickTime = System.currentTimeMillis();
                    // Only the item layout id starts a purchase, but the checkout log and UA event
                    // below run for any tagged view that passes the time check.
                    if (view.getId() == com.live.royal.R.id.recharge_item_layout) {
                        int position = (Integer) view.getTag();
                        Commodity commodity = commodities.get(position);
                        RechargeFragment.access$8100(RechargeFragment.this, commodity);
                    }
                    int index = (Integer) view.getTag();
                    Commodity selected = commodities.get(index);
                    FacebookHelper.getInstance();
                    FacebookHelper.logInitiatedCheckout(selected);
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.reportEvent("select_recharge_grade");
                }
            }
        }

        /**
         * Every cell inflates the same layout and gets itemHeight as its minimum height.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(com.live.royal.R.layout.recharge_9_gear, null);
            view.setMinimumHeight(RechargeFragment.this.itemHeight);
            return new CommodityViewHolder(view);
        }

        /**
         * Positions serve as item ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up the cell's text and image views once, so onBindViewHolder does not search for
         * them again on every bind.
         */
        final class CommodityViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView coinText;
            TextView priceText;
            TextView bonusText;
            ServerFrescoImage tagImage;
            TextView tagText;

            public CommodityViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                coinText = (TextView) rootView.findViewById(com.live.royal.R.id.recharge_coin);
                priceText = (TextView) rootView.findViewById(com.live.royal.R.id.recharge_value);
                bonusText = (TextView) rootView.findViewById(com.live.royal.R.id.recharge_bonus);
                tagImage = (ServerFrescoImage) rootView.findViewById(com.live.royal.R.id.tag_img);
                tagText = (TextView) rootView.findViewById(com.live.royal.R.id.tag_text);
            }
        }
    }
}
