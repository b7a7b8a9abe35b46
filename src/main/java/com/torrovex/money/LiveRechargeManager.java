/*
 * Runs the recharge entry. It either opens a web recharge page set in cloud config, or queries the
 * commodity list and shows a native recharge fragment. queryCommodities may deliver cached product
 * data at once and again when the server replies. Each delivery records timing in uiDataContext,
 * shares the product info with the AppsFlyer and Facebook helpers, and posts it to uiHandler, so
 * jumpFragRecharge runs on the main thread. jumpFragRecharge refreshes a live fragment, or creates
 * and shows a new one with this manager as its page listener; every use of listener is
 * null-checked.
 */
package com.torrovex.money;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.fragment.NewRechargeFragment;
import com.cmcm.cmlive.activity.fragment.RechargeFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.util.AppsFlyerHelper;
import com.cmcm.util.FacebookHelper;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.money.cache.ProductDataManager;
import com.torrovex.money.util.ProductInfo;
import com.torrovex.money.util.QueryCommoditysMessage;

import java.util.ArrayList;

/**
 * 充值模块管理类
 */
public class LiveRechargeManager implements RechargActivity.PageListener{
    /**
     * Returned by canGoBack and cleared each time the page is shown.
     */
    public boolean rechargeInProgress = false;

    public int pageType;
    private short pageFlag;
    public RechargeFragment rechargeFragment;
    public GPBillingReporter.GPBillingUIDataContext uiDataContext = new GPBillingReporter.GPBillingUIDataContext();
    private GPBillingReporter reporter;
    private long launchBeginTime;

    private RechargeListener listener;
    private ArrayList<NewRechargeFragment.ChannelBean> channelBeans;
    public Intent intent;
    /**
     * Passed as the refresh flag of every commodity query this manager sends.
     */
    private boolean refreshCommodities;

    public LiveRechargeManager(RechargeListener listener, boolean needRefresh, Intent intent) {
        this.listener = listener;
        this.intent = intent;
        this.refreshCommodities = needRefresh;
    }

    @Override
    public final boolean canGoBack() {
        return rechargeInProgress;
    }

    @Override
    public final void onPageShown() {
        rechargeInProgress = false;
    }

    @Override
    public final void onPageHidden() {
        // Hiding the page sends a fresh query without the cache shortcut, so the fragment's
        // product info is replaced when the server replies.
        queryCommodities(refreshCommodities, false);
    }

    /**
     * 充值入口
     */
    public final void startRecharge() {
        if (listener != null) {
            listener.showLoading(true);
        }

        // A listener that is not ready skips the web page check and goes straight to the native
        // commodity list.
        if (listener != null && !listener.isReady()) {
            //调用gplayrechage
            queryCommodities(refreshCommodities, true);
            return;
        }

        String url = getRechargeHomeUrl();
        // A non-empty URL from cloud config takes precedence over the native page, and no
        // commodity query is sent.
        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.showLoading(false);
                WebViewFragment webViewFragment = WebViewFragment.newInstance(url, false, "",false, 0, null);
                listener.showWebFragment(webViewFragment);
            }

        } else {
            // The query is sent only when a listener exists; without one, nothing more happens
            // after channelBeans is cleared.
            channelBeans = null;
            if (listener != null) {
                listener.showLoading(true);
                queryCommodities(refreshCommodities, true);
            }
        }
    }

    private void queryCommodities(boolean refresh, boolean showLoadingWhenQuerying) {
        if (listener != null) {
            listener.showLoading(true);
        }
        // launchBeginTime is recorded only when a reporter is set; jumpFragRecharge later uses it
        // as the launch start and resets it to 0.
        if (null != reporter) {
            launchBeginTime = System.currentTimeMillis();
        } else {
            launchBeginTime = 0;
        }

        uiDataContext.queryServerBegin = System.currentTimeMillis();

        ProductInfo preInfo = ProductDataManager.getInstance().productInfo;
        // With the cache flag set and a non-empty cached list, the cached data is delivered at
        // once; the network query below still runs, so the UI is filled twice.
        if (showLoadingWhenQuerying && preInfo != null && preInfo.commodities != null && !preInfo.commodities.isEmpty()) {
            KewlLiveLogger.log("[Recharge] manager: listCommodity，use cache productInfo, size="+ preInfo.commodities.size());
            deliverProductInfo(1, preInfo);
        }

        QueryCommoditysMessage commoditysMessage = new QueryCommoditysMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object arg) {
                // Anything other than code 1 with a ProductInfo delivers null, which still reaches
                // the fragment as its productInfo.
                if (resultCode == 1 && arg instanceof ProductInfo) {
                    deliverProductInfo(resultCode, (ProductInfo)arg);
                } else {
                    deliverProductInfo(resultCode, null);
                }
            }
        }, refresh);
        HttpManager.getInstance();
        HttpManager.send(commoditysMessage);
    }

    private void deliverProductInfo(int resultCode, ProductInfo info) {
        uiDataContext.queryServerCode = resultCode;
        uiDataContext.queryServerEnd = System.currentTimeMillis();
        // Only non-null info replaces the helpers' product data, so after a failed query the
        // revenue lookup in GPPayMgrNewClosure10 keeps using the previous list.
        if (info != null) {
            AppsFlyerHelper.getInstance().productInfo = info;
            FacebookHelper.getInstance().productInfo = info;
        }

        if (null != uiHandler) {
            Message msg = Message.obtain();
            msg.obj = info;
            msg.what = CMP_HANDLER_DELIVER_PRODUCTS;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Bound to the main looper, so fragment work happens on the UI thread whichever thread the
     * HTTP callback uses.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CMP_HANDLER_DELIVER_PRODUCTS: {
                    if (listener != null) {
                        listener.showLoading(false);
                    }
                    ProductInfo info = (ProductInfo) msg.obj;
                    jumpFragRecharge(LiveRechargeManager.this, info);
                    break;
                }
            }
        }
    };


    private static final int CMP_HANDLER_DELIVER_PRODUCTS = 101;

    /**
     * Reads the recharge home URL from cloud config; the empty default selects the native page in
     * startRecharge.
     */
    private static String getRechargeHomeUrl() {
        String url = "";
        Integer allowJump = 2;
        url = CloudConfigExtra.getString("recharge_home_channels", "recharge_home_url", "");
        return url;
    }

    public final void setPageState(int type, short flag) {
        this.pageType = type;
        this.pageFlag = flag;
    }

    public interface RechargeListener {
        void showRechargeFragment(RechargeFragment rechargeFragment);
        void showWebFragment(WebViewFragment webViewFragment);
        void showLoading(boolean isLoading);
        boolean isReady();
        boolean shouldShowClose();
    }

    /**
     * 用于跳转Fragment
     */
    private static void jumpFragRecharge(LiveRechargeManager manager, ProductInfo info) {
        boolean isOldFrag = true;

        // A fragment is reused only if it exists, is added and its activity is alive; otherwise a
        // new one is created with this manager as its page listener.
        if (null == manager.rechargeFragment ||
                !manager.rechargeFragment.isAdded() ||
                !manager.rechargeFragment.isActivityAlive()) {
            isOldFrag = false;
            manager.rechargeFragment = new RechargeFragment();
            manager.rechargeFragment.pageListener = manager;
        }

        // 初始化首页的页面数据
        manager.rechargeFragment.coinMode = manager.listener != null ? manager.listener.shouldShowClose() : true;
        manager.rechargeFragment.source = manager.pageType;
        manager.rechargeFragment.entryType = manager.pageFlag;
        manager.rechargeFragment.productInfo = info;
        if (null != manager.reporter) {
            manager.rechargeFragment.billingReporter = manager.reporter;

            // 更新充值起始时间
            long startTime = (manager.launchBeginTime > 0) ? manager.launchBeginTime : System.currentTimeMillis();
            manager.launchBeginTime = 0;
            if (null != manager.intent) {
                manager.intent.putExtra("launchBeginTime", startTime);
            }
            manager.uiDataContext.launchBegin = startTime;
        }

        manager.rechargeFragment.uiDataContext = manager.uiDataContext;

        if (isOldFrag) {
            KewlLiveLogger.log("[Recharge] manager: jumpFragRechargeNormal, rechargeFragment had inited, just refresh data");
            if (manager.rechargeFragment.isAdded() && manager.rechargeFragment.isActivityAlive()) {
                RechargeFragment fragment = manager.rechargeFragment;
                // If the fragment's pay manager is in the middle of a payment, the fragment only
                // refreshes its commodities from Google Play and returns; otherwise onPayStart is
                // called on that pay manager.
                if (fragment.payManager != null && fragment.payManager.isPaying) {
                    KewlLiveLogger.log("[Recharge] Fragment: GPManager had inited, start refreshCommodityList");
                    fragment.refreshCommoditiesFromGp(false);
                    return;
                }
                KewlLiveLogger.log("[Recharge] Fragment: refreshCommodityList but GPManager had not inited");
                fragment.payManager.onPayStart();
            } else {
                KewlLiveLogger.log("[Recharge] manager: error! rechargeFragment had inited, but not added or activity is not alive");
            }
        } else {
            KewlLiveLogger.log("[Recharge] manager: jumpFragRechargeNormal, rechargeFragment had not inited, add fragment UI");
            if (manager.listener != null) {
                manager.listener.showRechargeFragment(manager.rechargeFragment);
            }
        }

    }
}
