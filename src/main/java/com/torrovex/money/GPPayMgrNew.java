/*
 * Runs Google Play in-app and subscription purchases for one screen. It connects the shared
 * billing helper, refreshes product details, creates an order on the payment server, launches the
 * purchase flow, has the server settle the purchase and then consumes it at Google, and repairs
 * purchases left unfinished. The entry points onCommodityLoaded, onPayResult and beginRepair first
 * take a single-operation lock through beginOperation; failures then end in reportError and
 * subscription outcomes in notifyResult, and both release the lock and report to uiCallback and
 * the GPBillingReporter. Billing connections go through setupBillingClient and the shared
 * SetupListener, whose one-shot delegate2 resumes the waiting flow once the connection result
 * arrives. Server and Google callbacks arrive asynchronously and all read the fields currentSku,
 * developerPayload and reporter, which is why only one purchase may be in flight at a time.
 */
package com.torrovex.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.infoc.InfoCommonImpl;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMNetworkHelper;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.gpbilling.GPBillingLogger;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UaHelper;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.IabHelper;
import com.torrovex.money.util.IabResult;
import com.torrovex.money.util.Inventory;
import com.torrovex.money.util.OrderID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends BasePayMgr, from which it uses activity, handler and uiCallback and the flags isPaying,
 * isSubscribing, initDone, resultReady, retryCount and errorCode.
 */
public class GPPayMgrNew extends BasePayMgr {
    /**
     * Filled by the first constructor that finds it empty and then shared by every instance in the
     * process; deviceId below works the same way.
     */
    public static String appChannel;
    public static String deviceId;
    /**
     * logicModeLoaded guards the single read of the remote payment mode in isNewLogicMode, and
     * useNewLogic holds the result of that read.
     */
    private static boolean logicModeLoaded;
    private static boolean useNewLogic;

    static {
        // The logger wrapper is installed only when none is set yet, so a wrapper installed
        // elsewhere is kept; log lines then go to CMIMCore.writeLogContent.
        if (GPBillingLogger.wrapper == null) {
            GPBillingLogger.wrapper = new GPBillingLogger.GPBillingLoggerWrapper() {
                @Override
                public final void log(String content) {
                    CMIMCore.writeLogContent(true, content);
                }
            };
        }
        // A default only: isNewLogicMode overwrites it on its first call, and that method is the
        // only place that reads it.
        GPPayMgrNew.useNewLogic = true;
    }

    /**
     * Set by onCommodityLoaded; createOrderNew and createOrderOld read its gold, money and
     * moneyDesc, so an in-app order must not be created before it is set.
     */
    private Commodity currentCommodity;
    /**
     * Details of the product being bought, taken from the cache or from a fresh query; when
     * present, the reporter gets Google's micro price and currency instead of the commodity's own
     * values.
     */
    private SkuDetails currentSkuDetails;
    /**
     * True until the first setup result arrives; SetupListener uses it to start a repair pass at
     * most once per manager.
     */
    private boolean firstSetup;

    /**
     * The single listener passed to every connect call; the follow-up work of each flow is
     * attached to it through delegate2.
     */
    private final SetupListener setupStateListener;
    GPBillingReporter reporter;

    /**
     * A refresh requested while the client was still connecting. Both pending fields are set and
     * cleared together, and SetupListener consumes them.
     */
    private List<Commodity> pendingCommodities;
    private IabHelper.QueryInventoryFinishedListener pendingInventoryListener;

    /**
     * In-app details keyed by sku, replaced as a whole by each successful queryCommodityDetails;
     * null until the first refresh.
     */
    private HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * The first details returned by the latest subscription query; onSubscriptionDetailsLoaded
     * reads it.
     */
    private SkuDetails subsSkuDetails;

    /**
     * True while a purchase, subscription or repair flow owns this manager; see beginOperation and
     * endOperation.
     */
    private AtomicBoolean operationInProgress;

    /**
     * The sku the purchase listeners expect. A Google result for any other sku is rejected.
     */
    String currentSku;
    /**
     * The server order code tied to the current purchase, or null when none is known;
     * attachSessionInfo copies it into results.
     */
    String developerPayload;
    /**
     * Filled lazily by repairPendingOrders. Null means not yet queried or the query failed.
     * Entries are removed as they are handled, so a later call resumes with the ones left.
     */
    List<Purchase> unfinishedInAppPurchases;
    List<Purchase> unfinishedSubsPurchases;

    /**
     * Receives Google's results for in-app purchases. The checks below reject callbacks that
     * belong to another manager, failed, or do not match currentSku, so a stale result cannot
     * settle the wrong order.
     */
    private final GPBillingHelper.GPBPurchaseFinishedListener inAppPurchaseListener = new GPBillingHelper.GPBPurchaseFinishedListener() {
        @Override
        public void onPurchaseSuccess(final int billingResponseCode, final List<Purchase> purchaseList, Object contextObject) {
            // The billing helper is a singleton, and the context object identifies which manager
            // launched the flow.
            if (contextObject == null || !GPPayMgrNew.this.equals(contextObject)) {
                reportError(1, 21001, billingResponseCode, 0, "(PURCHASE) Incorrect callback from Google consumption orders, Inconsistent object context " + billingResponseCode, null);
                return;
            }
            if (billingResponseCode != 0) {
                reportError(1, 21002, billingResponseCode, 0, "(PURCHASE) Incorrect callback from Google consumption orders, Error Response Code " + billingResponseCode, null);
                return;
            }
            if (purchaseList == null || purchaseList.isEmpty()) {
                reportError(1, 21003, billingResponseCode, 0, "(PURCHASE) Incorrect callback from Google consumption orders, Invalid list of commodity consumption.", null);
                return;
            }
            // Only the first purchase in the list is handled; any others are ignored here.
            Purchase purchase = purchaseList.get(0);
            if (purchase == null) {
                reportError(1, 21004, billingResponseCode, 0, "(PURCHASE) Incorrect callback from Google consumption orders, Invalid consumer goods information.", null);
                return;
            }
            String tmpSku = purchase.getSku();
            if (TextUtils.isEmpty(tmpSku) || TextUtils.isEmpty(currentSku) || !tmpSku.contentEquals(currentSku)) {
                reportError(1, 21005, billingResponseCode, 0, "(PURCHASE) Incorrect callback from Google consumption orders, Inconsistent commodity ID.", null);
                return;
            }
            // Google's order id is recorded before the server call so that reports for the
            // following steps carry it.
            reporter.transId = purchase.getOrderId();
            reportStep(true, 0L, 0L, 0L, 0L, null, null);
            GPBPayloadInApp payload = new GPBPayloadInApp(purchase);
            // The payload status chooses how the order is settled: 0 uses the old server API with
            // the client payload, a positive value uses the new consume endpoint keyed by
            // developerPayload, and a negative value is an unknown format and fails with 21009.
            if (payload.status == 0) {
                OrderID orderId = OrderID.create(purchase.getSku(), payload.payload, developerPayload);
                int ret = consumeOrderOld(purchase, orderId, 2, false);
                // A nonzero return means only that the request call failed (-10); the server's
                // answer arrives later through its listener.
                if (ret != 0) {
                    reportError(1, 21007, billingResponseCode, ret, "(PURCHASE) Call service complete order failure " + ret, null);
                    return;
                }
            } else {
                if (payload.status > 0) {
                    OrderID orderId = OrderID.create(purchase.getSku(), null, developerPayload);
                    int ret = consumeOrderOnServer(purchase, orderId, 2, false);
                    if (ret != 0) {
                        reportError(1, 21008, billingResponseCode, ret, "(PURCHASE) An error occurred when calling the server consumption order interface. " + ret, null);
                        return;
                    }
                } else {
                    reportError(1, 21009, billingResponseCode, 0, "(PURCHASE) Unknow Payload Version " + payload.status, payload.payload);
                    return;
                }
            }
        }

        // Google purchase failures end the operation through reportError with code 21010, keeping
        // result and reason as sub-codes.
        @Override
        public void onPurchaseFailure(int result, int reason) {
            reportError(1, 21010, result, reason, "(PURCHASE) Failure to purchase goods from Google " + reason + "," + result, null);
        }

        // The in-app listener answers true here and the subscription listener answers false.
        @Override
        public boolean isPlayServicesError() {
            return true;
        }
    };

    /**
     * Receives Google's results for subscriptions. It runs the same context, response-code and sku
     * checks as the in-app listener, with 27xxx codes, and then asks the server to verify the
     * subscription with developerPayload.
     */
    private final GPBillingHelper.GPBPurchaseFinishedListener subsPurchaseListener = new GPBillingHelper.GPBPurchaseFinishedListener() {

        @Override
        public void onPurchaseSuccess(final int result, final List<Purchase> purchases, Object contextObject) {
            if (contextObject == null || !GPPayMgrNew.this.equals(contextObject)) {
                reportError(2, 27001, result, 0, "(SUBS) Google subscribe product callback error, Inconsistent object context", null);
                return;
            }

            if (result != 0) {
                reportError(2, 27002, result, 0, "(SUBS) Google subscribe product callback error, Error Response Code " + result, null);
                return;
            }

            if (null != purchases && !purchases.isEmpty()) {
                Purchase purchase = purchases.get(0);
                if (purchase == null) {
                    reportError(2, 27004, result, 0, "(SUBS) Google subscribe product callback error, Invalid subscription information.", null);
                    return;
                }

                String tmpSku = purchase.getSku();
                if (TextUtils.isEmpty(tmpSku) || TextUtils.isEmpty(currentSku) || !tmpSku.contentEquals(currentSku)) {
                    reportError(2, 27005, result, 0, "(SUBS) Google subscribe product callback error, Subscription information is inconsistent.", null);
                    return;
                }

                reporter.transId = purchase.getOrderId();
                reportStep(true, 0L, 0L, 0L, 0L, null, null);
                // With isRecentPurchase false, the completion flag posted later depends only on
                // isSubscribing; see postCompletion.
                int status = consumeSubscription(developerPayload, purchase, false);
                if (status != 0) {
                    reportError(2, 27006, result, status, "(SUBS) The call to consume subscriptions from the server failed " + status, null);
                    return;
                }
                return;
            }
            // Reached only for a null or empty purchase list.
            reportError(2, 27003, result, 0, "(SUBS) Google subscribe product callback error, Invalid subscription order list.", null);
        }

        @Override
        public void onPurchaseFailure(int result, int reason) {
            reportError(2, 27010, result, reason, "(SUBS) Unable to subscribe products from Google " + reason + "," + result, null);
        }

        @Override
        public boolean isPlayServicesError() {
            return false;
        }
    };

    /**
     * Uses the caller's reporter when one is given. Otherwise it builds one from the activity's
     * launch intent or, when there is no intent, from a fixed source label and the current time.
     */
    public GPPayMgrNew(final int payType, final Activity activity, final UICallback uiCallback, final Handler handler, final GPBillingReporter reporterParam) {
        super(payType, activity, uiCallback, handler, true);
        firstSetup = true;
        skuDetailsMap = null;
        subsSkuDetails = null;
        operationInProgress = new AtomicBoolean(false);
        setupStateListener = new SetupListener();
        if (reporterParam != null) {
            reporter = reporterParam;
        } else if ((activity.getIntent()) != null) {
            reporter = new GPBillingReporter(activity.getIntent(), true, false);
        } else {
            reporter = new GPBillingReporter("未知充值来源", System.currentTimeMillis(), true, false);
        }
        if (TextUtils.isEmpty(GPPayMgrNew.appChannel)) {
            GPPayMgrNew.appChannel = AppEnvUtils.getChannel(activity);
        }
        if (TextUtils.isEmpty(GPPayMgrNew.deviceId)) {
            GPPayMgrNew.deviceId = InfoCommonImpl.getAndroidId();
        }
    }

    /**
     * Sets up the same state as the other constructor, but always builds its own reporter and
     * passes b through as the reporter's last flag.
     */
    public GPPayMgrNew(final int payType, final Activity activity, final UICallback uiCallback, final Handler handler, final boolean b) {
        super(payType, activity, uiCallback, handler, true);
        this.firstSetup = true;
        this.skuDetailsMap = null;
        this.subsSkuDetails = null;
        this.operationInProgress = new AtomicBoolean(false);
        this.setupStateListener = new SetupListener();
        if (activity.getIntent() != null) {
            this.reporter = new GPBillingReporter(activity.getIntent(), true, b);
        } else {
            this.reporter = new GPBillingReporter("\u672a\u77e5\u5145\u503c\u6765\u6e90", System.currentTimeMillis(), true, b);
        }
        if (TextUtils.isEmpty(GPPayMgrNew.appChannel)) {
            GPPayMgrNew.appChannel = AppEnvUtils.getChannel(activity);
        }
        if (TextUtils.isEmpty(GPPayMgrNew.deviceId)) {
            GPPayMgrNew.deviceId = InfoCommonImpl.getAndroidId();
        }
    }

    /**
     * Asks the server to verify a subscription with isRecentPurchase false and returns
     * consumeSubscription's code.
     */
    static int access$5000(GPPayMgrNew payMgr, String orderId, Purchase purchase) {
        return payMgr.consumeSubscription(orderId, purchase, false);
    }

    /**
     * Forwards a step report with the reserved value fixed at 0. Like every step report, it is
     * skipped while subscribing unless retryCount is positive.
     */
    static void access$5800(GPPayMgrNew payMgr, boolean success, long errorCode, long errorSubCode, long cost, String errMsg, String errData) {
        payMgr.reportStep(success, errorCode, errorSubCode, cost, 0L, errMsg, errData);
    }

    /**
     * Clears the pending refresh list and always returns null.
     */
    static List access$7500(GPPayMgrNew payMgr) {
        payMgr.pendingCommodities = null;
        return null;
    }

    /**
     * Clears the pending refresh listener and always returns null.
     */
    static IabHelper.QueryInventoryFinishedListener access$7600(GPPayMgrNew payMgr) {
        payMgr.pendingInventoryListener = null;
        return null;
    }

    /**
     * Marks the first setup as done, so SetupListener will not start a repair, and returns false.
     */
    static boolean access$7800(GPPayMgrNew payMgr) {
        payMgr.firstSetup = false;
        return false;
    }

    /**
     * Starts settlement through the old server API and returns consumeOrderOld's code.
     */
    static int access$7900(GPPayMgrNew payMgr, Purchase purchase, OrderID orderId, int retry, boolean isRecent) {
        return payMgr.consumeOrderOld(purchase, orderId, retry, isRecent);
    }

    /**
     * Starts consumption at Google and returns consumeGoogleOrder's code: -1 for a null purchase,
     * -10 when the helper call fails, else 0.
     */
    static int access$8000(GPPayMgrNew payMgr, Purchase purchase, CMPayServerAPI_OLD.CMPaymentConsumeOrderResult oldResult,
            CMPayServerAPI_NEW.CMPaymentConsumeOrderResult newResult, boolean isRecent) {
        return payMgr.consumeGoogleOrder(purchase, oldResult, newResult, isRecent);
    }

    /**
     * Posts the completion for completionSku; see postCompletion.
     */
    static void access$8100(GPPayMgrNew payMgr, String completionSku, boolean isRecentPurchase) {
        payMgr.postCompletion(completionSku, isRecentPurchase);
    }

    /**
     * Runs GPPayMgrNewClosure10 with the gold total, the purchase and isRecent. It returns -1 for
     * a null purchase and 0 otherwise.
     */
    static int access$8200(GPPayMgrNew payMgr, Purchase purchase, CMPayServerAPI_OLD.CMPaymentConsumeOrderResult oldResult,
            CMPayServerAPI_NEW.CMPaymentConsumeOrderResult newResult, boolean isRecent) {
        // -1 stays the gold total when neither result is given. The old result takes precedence over
        // the new one.
        int payStatus = -1;
        if (purchase == null) {
            return -1;
        }
        if (oldResult != null) {
            payStatus = oldResult.totalGold;
        } else if (newResult != null) {
            payStatus = newResult.newGold;
        }
        Runnable runnable = new GPPayMgrNewClosure10(payMgr, payStatus, purchase, isRecent);
        // The closure runs on the main thread when the caller is already on it or a handler is
        // there to post to; with no handler it runs on the calling thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (payMgr.handler != null) {
                payMgr.handler.post(runnable);
            } else {
                runnable.run();
            }
        } else {
            runnable.run();
        }
        // Returns 0 whether the closure ran now or was only posted.
        return 0;
    }

    /**
     * Continues a subscription whose details are loaded; see onSubscriptionDetailsLoaded.
     */
    static void access$8300(GPPayMgrNew payMgr, String subsProductId) {
        payMgr.onSubscriptionDetailsLoaded(subsProductId);
    }

    /**
     * Starts a repair pass; see beginRepair.
     */
    static void access$8400(GPPayMgrNew payMgr) {
        payMgr.beginRepair();
    }

    /**
     * Opens a reporting session from the UI launch data. It copies the source and launch times
     * into the reporter, logs the launch and query timings, resets the step and action index to 1
     * and closes the first step.
     */
    @Override
    public void reportUiData(boolean success, GPBillingReporter.GPBillingUIDataContext uidc, long errorCode, long errorSubCode, long cost, String errorMsg, String errorData) {
        GPBillingReporter bbs = this.reporter;
        // Without UI data the source and times are cleared, and beginTime ends as 0.
        if (uidc == null) {
            bbs.srcType = 0;
            bbs.srcName = null;
            bbs.beginTime = System.currentTimeMillis();
            bbs.beginTime = 0;
            bbs.endTime = 0;
            bbs.duration = 0;
        } else {
            bbs.srcType = uidc.srcType;
            bbs.srcName = uidc.srcName;
            bbs.beginTime = uidc.launchBegin;
            bbs.endTime = uidc.launchEnd;
            // Example: launchBegin 1000 and launchEnd 1450 give a duration of 450.
            bbs.duration = bbs.endTime - bbs.beginTime;
            // A source type in 0..99999 with no name gets one from GPBillingReporter.sourceNames,
            // and the name is written back to uidc so later reports share it.
            if (bbs.srcType >= 0 && bbs.srcType < 100000 && bbs.srcName == null) {
                bbs.srcName = GPBillingReporter.sourceNames.get(bbs.srcType);
                uidc.srcName = bbs.srcName;
            }
        }
        bbs.step = 1;
        bbs.actionIndex = 1;
        if (uidc != null) {
            // Each timing is end minus begin; each query code is logged next to its time.
            long mLaunchTime = uidc.launchEnd - uidc.launchBegin;
            long mQueryServerTime = uidc.queryServerEnd - uidc.queryServerBegin;
            long mQuerySdkTime = uidc.querySdkEnd - uidc.querySdkBegin;
            GPBillingLogger.logInfo((new StringBuilder("GPB_LAUNCH_RESULT SRC(")).append(uidc.srcType).append(":").append(uidc.srcName).append(") LAUNCH(").append(String.valueOf(mLaunchTime)).append(") QUERY_SERVER(").append(uidc.queryServerCode).append(":").append(mQueryServerTime).append(") QUERY_SDK(").append(uidc.querySdkCode).append(":").append(mQuerySdkTime).append(")").toString());
        }
        // The last finishStep argument is always the opposite of pendingReset.
        if (bbs.pendingReset) {
            bbs.finishStep(success, errorCode, errorSubCode, cost, 0L, errorMsg, errorData, false);
        } else {
            bbs.finishStep(success, errorCode, errorSubCode, cost, 0L, errorMsg, errorData, true);
        }
    }

    /**
     * The billing helper is a singleton, so its callbacks are detached only when this instance is
     * still their owner; a newer manager that has taken them over keeps them. The lock on
     * GPBillingHelper.INSTANCE keeps each owner check and its reset together.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GPBillingHelper bh = GPBillingHelper.getInstance();
        GPBillingLogger.logDebug("GPB_CLEAR_ENV");
        synchronized (GPBillingHelper.INSTANCE) {
            if (this == bh.purchasesUpdatedListener.owner) {
                bh.purchasesUpdatedListener.setCallbacks(null, null);
            }
            if (this == bh.clientStateListener.owner) {
                bh.clientStateListener.setDelegate(null, null);
            }
        }
        isPaying = false;
        GPBillingReporter.onPageDestroy();
    }

    /**
     * Records the error type and message as the reporter's source; no UI callback is made.
     */
    @Override
    public void onPayError(int errorType, String errorMesage) {
        reporter.setSource(errorType, errorMesage);
    }

    @Override
    public GPBillingReporter getReporter() {
        return this.reporter;
    }

    /**
     * Makes the first connection for the screen: initBillingClient registers
     * inAppPurchaseListener, and connect reports through setupStateListener. Init failures return
     * 10001 and connect failures 10002 to uiCallback, with the helper's code as sub-code. Each
     * exit clears the initializing flag, so the guards that test initDone stop refusing work.
     */
    @Override
    public void onPayStart() {
        setInitializing(true);
        GPBillingHelper bh = GPBillingHelper.getInstance();
        int bchCode = bh.initBillingClient(activity, this, inAppPurchaseListener);
        if (bchCode != 0) {
            setInitializing(false);
            if (uiCallback != null) {
                uiCallback.onPurchaseResult(false, 10001, bchCode, "(INIT) Setting up Google service failed " + bchCode);
            }
            return;
        }
        int setupCode = bh.connect(this, setupStateListener);
        if (setupCode != 0) {
            setInitializing(false);
            if (uiCallback != null) {
                uiCallback.onPurchaseResult(false, 10002, setupCode, "(INIT) Failed to connect Google service " + setupCode);
            }
            return;
        }
        setInitializing(false);
        // Set as soon as connect accepts the request; SetupListener later replaces it with the
        // actual setup result.
        isPaying = true;
        if (uiCallback != null) {
            // Success here means the connection request was started, not that setup has finished.
            uiCallback.onPurchaseResult(true, 0, 0, null);
        }
    }

    /**
     * Returns false when network info is missing or offline and shows a toast on the main thread.
     * No error is reported here, so callers release the operation lock themselves.
     */
    private boolean checkNetworkAvailable() {
        CMIMNetworkHelper.CMIMNetworkInfo networkInfo = CMIMNetworkHelper.getNetworkInfo(true);
        if (networkInfo == null || !networkInfo.isOnline()) {
            if (this.activity != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Toasts must be shown on the main thread, so calls from other threads post
                    // the toast through handler.
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "The current network is not available.", 0);
                        }
                    });
                } else {
                    ToastUtils.show(this.activity, "The current network is not available.", 0);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Settles purchases left unfinished at Google. It hands at most one purchase to the server per
     * call, because the asynchronous callbacks share currentSku, developerPayload and the
     * reporter. In-app purchases are tried before subscriptions. With nothing to repair it reports
     * success through notifyResult; if no entry can be started it fails with 12020, while a
     * subscription whose verify request fails ends with 12010.
     */
    final void repairPendingOrders() {
        GPBillingHelper bh = GPBillingHelper.getInstance();
        if (GPBillingHelper.getPlayServicesStatus(this.activity) != 0) {
            reportError(1, 12001, 0, 0, "(REPAIR) Google play service is not available!", null);
            return;
        }
        if (!GPBillingHelper.isClientReady()) {
            reportError(1, 12002, 0, 0, "(REPAIR) The payment service is not connected!", null);
            return;
        }
        // Callers must have connected (isPaying) and must not be mid-initialisation or holding an
        // unreported result. The same three-part guard appears in queryInventory.
        if (initDone || resultReady || !isPaying) {
            reportError(1, 12003, 0, 0, "(REPAIR) The payment service is initializing!", null);
            return;
        }
        // Queried only while the list is null. A failed query sets it back to null so the next
        // call tries again, and the entries logged below are the ones that will be repaired.
        if (unfinishedInAppPurchases == null) {
            unfinishedInAppPurchases = new ArrayList<Purchase>();
            int queryCode = bh.queryPurchasesInApp(unfinishedInAppPurchases);
            if (queryCode != 0) {
                unfinishedInAppPurchases = null;
                GPBillingLogger.logError("(REPAIR) Failed to get unfinished in-app purchase list from Google " + queryCode);
            }
            if (unfinishedInAppPurchases != null && !unfinishedInAppPurchases.isEmpty()) {
                for (int i = 0; i < unfinishedInAppPurchases.size(); ++i) {
                    Purchase pp = unfinishedInAppPurchases.get(i);
                    if (pp != null) {
                        GPBillingLogger.logDebug("(REPAIR) Unfinished purchase order waiting to be repaired, " + pp.toString());
                    }
                }
            }
        }
        if (unfinishedSubsPurchases == null) {
            unfinishedSubsPurchases = new ArrayList<Purchase>();
            int queryCode2 = bh.queryPurchasesSubs(unfinishedSubsPurchases);
            if (queryCode2 != 0) {
                unfinishedSubsPurchases = null;
                GPBillingLogger.logError("(REPAIR) Querying unfinished subscription order list from Google failed " + queryCode2);
            }
            if (unfinishedSubsPurchases != null && !unfinishedSubsPurchases.isEmpty()) {
                for (int j = 0; j < unfinishedSubsPurchases.size(); ++j) {
                    Purchase pp2 = unfinishedSubsPurchases.get(j);
                    if (pp2 != null) {
                        GPBillingLogger.logDebug("(REPAIR) Incomplete subscription order waiting to be repaired, " + pp2.toString());
                    }
                }
            }
        }
        // A null list (failed query) and an empty list are treated alike, and having nothing to
        // repair counts as success.
        if ((unfinishedInAppPurchases == null || unfinishedInAppPurchases.isEmpty())
                && (unfinishedSubsPurchases == null || unfinishedSubsPurchases.isEmpty())) {
            notifyResult(true, null, 0, (long) 0, (long) 0, (long) 0, null, null);
            return;
        }
        if (unfinishedInAppPurchases != null && !unfinishedInAppPurchases.isEmpty()) {
            // Installs the in-app listener so that Google's consume results reach this manager
            // during the repair.
            bh.setListeners(this, setupStateListener, inAppPurchaseListener);
            do {
                // Each entry is removed before it is handled, so a skipped or failed entry is not
                // retried on later calls.
                final Purchase purchase = unfinishedInAppPurchases.remove(0);
                if (purchase != null) {
                    GPBPayloadInApp payload = new GPBPayloadInApp(purchase);
                    reporter.setProductInfo(purchase.getSku(), null, null, null);
                    // The status decides which data is used. A positive payload carries the server
                    // order code, status 0 carries a client payload kept as serverTransId, and a
                    // negative one is skipped.
                    if (payload.status != 0) {
                        if (payload.status <= 0) {
                            GPBillingLogger.logError("(REPAIR) Unknown payload version A " + payload.status);
                            // In a do-while, continue jumps to the emptiness check, so the loop
                            // moves on to the next entry.
                            continue;
                        }
                        reporter.orderId = payload.code;
                        reporter.serverTransId = null;
                        reporter.transId = purchase.getOrderId();
                        currentSku = purchase.getSku();
                        developerPayload = payload.code;
                    } else {
                        reporter.orderId = null;
                        reporter.serverTransId = payload.payload;
                        reporter.transId = purchase.getOrderId();
                        currentSku = purchase.getSku();
                        developerPayload = null;
                    }
                    // A positive retryCount lets reportStep record steps even while isSubscribing
                    // is set.
                    ++retryCount;
                    int ret = 0;
                    if (payload.status == 0) {
                        // A status-0 purchase is first looked up on the server, whose answer
                        // decides whether it is settled or only consumed.
                        ret = queryIncompleteOrder(purchase, payload, false);
                        if (ret != 0) {
                            GPBillingLogger.logError("(REPAIR) Call failed to query unconsumed inApp orders " + ret);
                            continue;
                        }
                    } else {
                        final OrderID orderId = OrderID.create(purchase.getSku(), null, payload.code);
                        ret = consumeOrderOnServer(purchase, orderId, 2, false);
                        if (ret != 0) {
                            GPBillingLogger.logError("(REPAIR) Failure to call the server consumption interface " + ret);
                            continue;
                        }
                    }
                    // One purchase has been started; the rest stay in the list for a later call.
                    return;
                }
            } while (!unfinishedInAppPurchases.isEmpty());
        }
        if (unfinishedSubsPurchases != null && !unfinishedSubsPurchases.isEmpty()) {
            // Swaps in the subscription listener before the subscriptions are handled.
            bh.setListeners(this, setupStateListener, subsPurchaseListener);
            do {
                final Purchase purchase2 = unfinishedSubsPurchases.remove(0);
                if (purchase2 != null) {
                    GPBPayloadSubs payload2 = new GPBPayloadSubs(purchase2);
                    // A subscription is repaired only when it carries an order code, the current
                    // account's statusFlag is not 1, and the payload's uid equals the signed-in
                    // user id, ignoring case. Otherwise it is skipped, and a uid mismatch is
                    // logged.
                    if (!TextUtils.isEmpty(payload2.code) && 1 != AccountManager.getInstance().getCurrentAccount().statusFlag) {
                        String curUid = AccountManager.getInstance().getUserId();
                        if (!TextUtils.isEmpty(curUid) && curUid.equalsIgnoreCase(payload2.uid)) {
                            reporter.setProductInfo(purchase2.getSku(), null, null, null);
                            reporter.orderId = payload2.code;
                            reporter.transId = purchase2.getOrderId();
                            reporter.serverTransId = null;
                            currentSku = purchase2.getSku();
                            developerPayload = payload2.code;
                            ++retryCount;
                            reportStep(true, (long) 0, (long) 0, (long) 0, (long) 0, null, null);
                            int ret = consumeSubscription(payload2.code, purchase2, false);
                            if (ret != 0) {
                                reportError(1, 12010, ret, 0, "(REPAIR) The call to consume subscriptions from the server failed " + ret, null);
                            }
                            // Returns after the first eligible subscription, even when its verify
                            // request failed.
                            return;
                        }
                        GPBillingLogger.logDebug("GPB_REPAIR_SUBS_VIP_UID_DIFF CUR_UID(" + curUid + ") ORDER_UID(" + payload2.uid + ")");
                    }
                }
            } while (!unfinishedSubsPurchases.isEmpty());

        }
        // Reached when every remaining entry was skipped or failed to start.
        reportError(1, 12020, 0, 0, "(REPAIR) There is an error in the content that needs to be repaired.!", null);
    }

    /**
     * Restarts the billing connection for one flow. It disconnects the current client,
     * reinitialises it with the in-app (inOrSubs true) or subscription purchase listener, and
     * attaches listener as setupStateListener's one-shot delegate before connecting. It returns -1
     * when init fails, -2 when connect fails and 0 when the connection was requested; the outcome
     * arrives later through SetupListener.
     */
    private int setupBillingClient(boolean inOrSubs, GPBillingHelper.GPBClientStateListener listener) {
        GPBillingHelper bh = GPBillingHelper.getInstance();
        GPBillingHelper.disconnect();
        int bchCode;
        if (inOrSubs) {
            bchCode = bh.initBillingClient(activity, this, inAppPurchaseListener);
        } else {
            bchCode = bh.initBillingClient(activity, this, subsPurchaseListener);
        }
        if (bchCode != 0) {
            return -1;
        }
        // Set before connect so that the delegate is already in place whenever the setup result
        // arrives.
        setupStateListener.delegate2 = listener;
        int setupCode = bh.connect(this, setupStateListener);
        if (setupCode != 0) {
            return -2;
        }
        return 0;
    }

    /**
     * Looks up details cached by the last inventory refresh. It returns null for an empty sku, a
     * missing or empty cache, or an unknown sku.
     */
    @Override
    public SkuDetails getSkuDetails(String skuId) {
        if (TextUtils.isEmpty(skuId)) {
            return null;
        }

        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            return null;
        }

        return skuDetailsMap.get(skuId);
    }

    /**
     * Starts an in-app purchase of commodity. Invalid data only shows a toast, and a busy manager
     * ignores the request. Once the lock is taken, every failure goes through reportError, which
     * releases it. When connected it uses cached details or queries them; otherwise it reconnects
     * and continues from the setup callback.
     */
    @Override
    public void onCommodityLoaded(final Commodity commodity) {
        if (commodity == null || TextUtils.isEmpty(commodity.productId)) {
            if (activity != null && handler != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "(INAPP) Invalid commodity data is provided.", 0);
                        }
                    });
                } else {
                    ToastUtils.show(activity, "(INAPP) Invalid commodity data is provided.", 0);
                }
            }
            return;
        }

        // Refused silently while another flow holds the lock; taking the lock also installs the
        // in-app purchase listener.
        if (!beginOperation(true)) {
            return;
        }

        if (!checkNetworkAvailable()) {
            // No error is reported here, so the lock is released directly.
            endOperation();
            return;
        }

        // Marks this as a non-subscription flow, so its results reach uiCallback and its steps are
        // reported.
        isSubscribing = false;
        currentCommodity = commodity;
        currentSkuDetails = this.getSkuDetails(commodity.productId);
        if (currentSkuDetails != null) {
            // Example: a cached price of 0.99 is reported as 990000 micros with the store's
            // currency code. Without details, the commodity's own money and moneyDesc are used.
            reporter.setProductInfo(commodity.productId, "" + currentSkuDetails.getPriceAmountMicros(),
                    commodity.gold, currentSkuDetails.getPriceCurrencyCode());
        } else {
            reporter.setProductInfo(commodity.productId, commodity.money, commodity.gold, commodity.moneyDesc);
        }
        reporter.advanceStep(2);
        // From here on the UI is in the processing state, which reportError and notifyResult
        // clear.
        setProcessing(true);
        if (activity == null) {
            reportError(1, 13001, 0, 0, "(INAPP) Google play service need context!", null);
            return;
        }

        GPBillingHelper.getInstance();
        int platformState = GPBillingHelper.getPlayServicesStatus(activity);
        if (platformState != 0) {
            reportError(1, 13002, 0, 0, "(INAPP) Google play service is not available!", null);
            return;
        }

        // When the client is connected and marked paying, the reconnect is skipped.
        if (GPBillingHelper.isClientReady() && isPaying) {
            if (currentSkuDetails != null) {
                startInAppPurchase(commodity);
                return;
            }

            int queryCode = this.queryAndStartInApp(commodity);
            if (queryCode != 0) {
                reportError(1, 13006, queryCode, 0, "(INAPP) Failed to call query product details interface", null);
            }

            return;
        }

        // Reconnect path: the delegate continues the purchase once setup succeeds. It reports
        // 13003 when setup fails and 13004 on disconnect, and 13005 is reported if the connect
        // request itself fails.
        int setupCode = this.setupBillingClient(true, new GPBillingHelper.GPBClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult mr) {
                // A null setup result counts as failure code -1.
                int subCode = mr == null ? -1 : mr.getResponseCode();
                if (subCode != 0) {
                    reportError(1, 13003, subCode, 0, "(INAPP) Unable to connect Google payment service A " + subCode, null);
                    return;
                }

                if (currentSkuDetails != null) {
                    startInAppPurchase(commodity);
                    return;
                }

                int queryCode = queryAndStartInApp(commodity);
                if (queryCode != 0) {
                    reportError(1, 13007, queryCode, 0, "(INAPP) Failed to call query product details interface", null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                reportError(1, 13004, 0, 0, "(INAPP) Unable to connect Google payment service B " + 0, null);
            }
        });

        if (setupCode != 0) {
            reportError(1, 13005, setupCode, 0, "(INAPP) Unable to connect Google payment service C " + setupCode, null);
        }

    }

    /**
     * Returns -1 for a null commodity, -2 for an empty sku, 0 when the purchase started from the
     * cache, or else the query request's code. A query answer without the sku fails with 13016.
     */
    private int queryAndStartInApp(final Commodity commodity) {
        if (commodity == null) {
            return -1;
        }

        final String sku = commodity.productId;
        if (TextUtils.isEmpty(sku)) {
            return -2;
        }

        if (this.getSkuDetails(sku) != null) {
            startInAppPurchase(commodity);
            return 0;
        }

        return queryProductDetails(sku, new GPBillingHelper.GPBQueryFinishedListener() {

            @Override
            public void onQuerySuccess(String purchaseType, List<SkuDetails> skuList, Object contextObject) {
                // The answer may hold other skus; only an exact match is used, and it is stored in
                // currentSkuDetails for order creation.
                if (skuList != null && !skuList.isEmpty()) {
                    for (SkuDetails sd : skuList) {
                        if (sku.contentEquals(sd.getSku())) {
                            currentSkuDetails = sd;
                            startInAppPurchase(commodity);
                            return;
                        } else {
                            continue;
                        }
                    }
                }
                reportError(1, 13016, 0, 0, "(INAPP) Unable to query product details " + 0 + " " + sku, null);
            }

            @Override
            public void onQueryFailure(int result, int subCode, String purchaseType) {
                reportError(1, 13015, result, 0, "(INAPP) Unable to query product details " + result + " " + sku, null);
            }
        });

    }

    /**
     * Before creating a new order, it asks Google for an unconsumed purchase of the same sku and
     * finishes that one instead of starting a second order for it. Failures use 14xxx codes.
     */
    private void startInAppPurchase(final Commodity commodity) {
        GPBillingHelper.getInstance();
        int platformState = GPBillingHelper.getPlayServicesStatus(activity);
        if (platformState != 0) {
            reportError(1, 14001, 0, 0, "(INAPP) Google play service is not available!", null);
            return;
        }

        if (!GPBillingHelper.isClientReady()) {
            reportError(1, 14002, 0, 0, "(INAPP) The payment service is not connected!", null);
            return;
        }

        // Its callers have set resultReady (processing) just before: only an initialising or
        // unconnected manager is refused here.
        if (initDone || !isPaying) {
            reportError(1, 14003, 0, 0, "(INAPP) The payment service is initializing!", null);
            return;
        }

        currentSku = commodity.productId;
        // Cleared so that a payload from an earlier purchase is not attached to this one.
        developerPayload = null;
        if (currentSku == null || currentSku.isEmpty()) {
            reportError(1, 14004, 0, 0, "(INAPP) The payment service need a valid skuid!", null);
            return;
        }

        reportStep(true, 0L, 0L, 0L, 0L, null, null);
        List<Purchase> repairList = new ArrayList<Purchase>();
        int queryCode = queryUnconsumedOrders(commodity.productId, repairList);
        if (queryCode != 0) {
            reportError(1, 14005, queryCode, 0, "(INAPP) Call failed to query unconsumed orders " + queryCode, null);
            return;
        }

        // With no leftover purchase, a new server order is created, and the purchase flow starts
        // from that order's callback.
        if (repairList.isEmpty()) {
            reportStep(true, 0L, 0L, 0L, 0L, null, null);
            int ret = createOrder(commodity.productId);
            if (ret != 0) {
                reportError(1, 14020, ret, 0, "Call failed to create new order " + ret, null);
            }
            return;
        }

        // Only the first leftover purchase of this sku is repaired, and it is passed on with
        // isRecentPurchase true.
        Purchase pp = repairList.get(0);
        GPBillingLogger.logDebug("(INAPP) Repairing uncompleted in-flight purchase order, " + pp.toString());
        final GPBPayloadInApp payload = new GPBPayloadInApp(pp);
        // Price fields are cleared, and the order ids come from the payload in the same way as in
        // repairPendingOrders.
        if (payload.status == 0) {
            reporter.orderId = null;
            reporter.serverTransId = payload.payload;
            reporter.transId = pp.getOrderId();
            reporter.money = null;
            reporter.coins = null;
            reporter.currency = null;
        } else {
            reporter.orderId = payload.code;
            reporter.serverTransId = null;
            reporter.transId = pp.getOrderId();
            reporter.money = null;
            reporter.coins = null;
            reporter.currency = null;
        }
        reportStep(true, 0L, 0L, 0L, 0L, null, null);

        if (payload.status == 0) {
            int ret = queryIncompleteOrder(pp, payload, true);
            if (ret != 0) {
                reportError(1, 14006, ret, 0, "(INAPP) Call failed to query unconsumed orders " + ret, null);
                return;
            }
        } else {
            if (payload.status > 0) {
                developerPayload = payload.code;
                currentSku = pp.getSku();
                final OrderID orderId = OrderID.create(pp.getSku(), null, payload.code);
                int ret = consumeOrderOnServer(pp, orderId, 2, true);
                if (ret != 0) {
                    reportError(1, 14007, ret, 0, "(INAPP) Failed to call server-side consumer interface " + ret, null);
                    return;
                }
            } else {
                reportError(1, 14008, queryCode, 0, "(INAPP) Unknown payload version " + payload.status, payload.payload);
                return;
            }
        }

    }

    /**
     * Wraps one sku in a list for the in-app details query. It returns -1 for an empty sku, else
     * the helper's code.
     */
    private int queryProductDetails(String inappSku, GPBillingHelper.GPBQueryFinishedListener listener) {
        if (TextUtils.isEmpty(inappSku)) {
            return -1;
        }

        List<String> skus = new ArrayList<String>();
        skus.add(inappSku);

        GPBillingHelper bh = GPBillingHelper.getInstance();
        return bh.querySkuDetailsInApp(skus, activity, listener);
    }

    /**
     * compareAndSet lets exactly one flow take the lock; a caller that gets false must not touch
     * the shared fields. The winner's purchase listener, in-app or subscription, is installed on
     * the shared helper while the monitor on this manager is held.
     */
    private boolean beginOperation(boolean isInApp) {
        synchronized (this) {
            if (!operationInProgress.compareAndSet(false, true)) {
                return false;
            }
            if (isInApp) {
                GPBillingHelper.getInstance().setListeners(this, setupStateListener, inAppPurchaseListener);
            } else {
                GPBillingHelper.getInstance().setListeners(this, setupStateListener, subsPurchaseListener);
            }
            return true;
        }
    }

    /**
     * Releases the lock. notifyResult and reportError call it at the end of a flow, and callers
     * call it directly when the network check fails.
     */
    private void endOperation() {
        synchronized (this) {
            operationInProgress.set(false);
        }
    }

    /**
     * Ends a flow with its final outcome. It clears the processing state, tells uiCallback unless
     * isSubscribing is set, reports the last step and releases the operation lock. When sku is
     * null, currentSku is reported instead.
     */
    final void notifyResult(final boolean success, String sku, final int resultCode, long errorCode, long errorSubCode, long cost, String errMsg, String errData) {
        final String notifySku = sku == null ? currentSku : sku;
        // attachSessionInfo returns null for null, so the callback receives a null IabResult in
        // both branches below.
        final IabResult iabResult = this.attachSessionInfo((IabResult) null);
        setProcessing(false);
        if (!isSubscribing) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        uiCallback.onIabPurchaseResult(success, iabResult, resultCode, notifySku);
                    }
                });
            } else {
                uiCallback.onIabPurchaseResult(success, null, resultCode, notifySku);
            }
        }

        reportStep(success, errorCode, errorSubCode, cost, 0L, errMsg, errData);
        endOperation();
    }

    /**
     * Stamps developerPayload and a session string onto the result; the string is built from the
     * reporter's sessionId, cpayId, step and actionIndex. Returns null for null input.
     */
    private IabResult attachSessionInfo(IabResult iabResult) {
        if (iabResult == null) {
            return iabResult;
        }

        iabResult.developerPayload = developerPayload;
        if (reporter != null) {
            iabResult.sessionInfo =
                    "--mSessionID: " + reporter.sessionId
                            + " mCPayID: " + reporter.cpayId
                            + " mStepIndex: " + reporter.step
                            + " mActionIndex: " + reporter.actionIndex;
        }

        return iabResult;
    }

    /**
     * The shared failure exit. Callers pass resultCode 1 for in-app and repair flows and 2 for
     * most subscription errors. It clears the processing state, reports failure with IabResult
     * code -10000 to uiCallback unless subscribing, records a failed step with errorCode and
     * errorSubCode, and always releases the operation lock.
     */
    final void reportError(final int resultCode, long errorCode, long
            errorSubCode, long cost, final String errMsg, String errData) {
        // Debug builds toast a non-empty message and other builds log the message with its data; a
        // debug build with an empty message does neither.
        if (CommonConflict.isDebug && errMsg != null && errMsg.length() > 0) {
            if (!isSubscribing) {
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, errMsg, 0);
                            }
                        });
                    }
                } else {
                    ToastUtils.show(activity, errMsg, 0);
                }
            }
        } else if (!CommonConflict.isDebug) {
            GPBillingLogger.logError(errMsg + "\n" + errData);
        }
        final IabResult iabResult = attachSessionInfo(new IabResult(-10000, "iabResult = null"));
        setProcessing(false);
        if (!isSubscribing) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiCallback.onIabPurchaseResult(false, iabResult, resultCode, currentSku);
                    }
                });
            } else {
                uiCallback.onIabPurchaseResult(false, iabResult, resultCode, currentSku);
            }
        }
        reportStep(false, errorCode, errorSubCode, cost, 0L, errMsg, errData);
        endOperation();
    }

    /**
     * Steps are always reported for non-subscription flows; while isSubscribing is set they are
     * reported only after a repair has raised retryCount. The reserved value is not forwarded, and
     * 0 is passed instead.
     */
    private void reportStep(boolean success, long errorCode, long errorSubCode, long cost, long reserved, String errMsg, String errData) {
        if (!isSubscribing || retryCount > 0) {
            reporter.endStep(success, errorCode, errorSubCode, cost, 0L, errMsg, errData);
        }
    }

    /**
     * Refreshes details for commodities and reports any failure through listener with IabResult
     * code 6; a null list returns without calling listener. A connected client queries now; with
     * no connection in progress it reconnects and queries from the setup callback; with one in
     * progress the request is parked for SetupListener, replacing any request parked earlier.
     */
    @Override
    public void queryInventory(final List<Commodity> commodities, final IabHelper.QueryInventoryFinishedListener listener) {
        if (commodities == null) {
            return;
        }

        GPBillingHelper.getInstance();
        if (GPBillingHelper.isClientNull()) {
            listener.onQueryInventoryFinished(new IabResult(6, "Google service is not available, failed to refresh item list information A."), null);
            return;
        }

        int serviceStatus = GPBillingHelper.getPlayServicesStatus(activity);
        if (serviceStatus != 0) {
            listener.onQueryInventoryFinished(new IabResult(6, "Google service is not available, failed to refresh item list information B."), null);
            return;
        }

        // Busy: refused while initializing, while a purchase is being processed, or when not
        // connected.
        if (initDone || resultReady || !isPaying) {
            listener.onQueryInventoryFinished(new IabResult(6, "Google service is already in use, failed to refresh item list information."), null);
            return;
        }

        if (commodities == null || commodities.size() <= 0) {
            listener.onQueryInventoryFinished(new IabResult(6, "The list of products that Google responds to is empty."), null);
            return;
        }

        if (GPBillingHelper.isClientReady() && isPaying) {
            queryCommodityDetails(commodities, listener);
            return;
        }

        if (!GPBillingHelper.isClientConnecting()) {
            int setupCode = this.setupBillingClient(true, new GPBillingHelper.GPBClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult mr) {
                    // A null setup result counts as failure code -888.
                    int subCode = mr == null ? -888 : mr.getResponseCode();
                    if (subCode != 0) {
                        listener.onQueryInventoryFinished(new IabResult(6, "(REFRESH) Unable to connect Google payment service A " + subCode), null);
                        return;
                    }

                    queryCommodityDetails(commodities, listener);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    listener.onQueryInventoryFinished(new IabResult(6, "(REFRESH) Google payment service connection losted"), null);
                }
            });

            if (setupCode != 0) {
                listener.onQueryInventoryFinished(new IabResult(6, "(REFRESH) Unable to connect Google payment service C " + setupCode), null);
            }

            return;
        }

        // Still connecting: the setup listener runs this query once the connection is ready.
        pendingCommodities = commodities;
        pendingInventoryListener = listener;
    }

    /**
     * Queries Google for the commodities' in-app details and, on success, rebuilds skuDetailsMap
     * and an Inventory from them. Commodities with an empty productId are skipped: for example,
     * ids "a", "" and "b" query two skus. Failures call listener directly with code 6.
     */
    private void queryCommodityDetails(final List<Commodity> commodities, final IabHelper.QueryInventoryFinishedListener listener) {
        List<String> skus = new ArrayList<String>();
        for (Commodity product : commodities) {
            if (commodities == null || TextUtils.isEmpty(product.productId)) {
                continue;
            }
            skus.add(product.productId);
        }

        GPBillingHelper bh = GPBillingHelper.getInstance();
        int queryCode = bh.querySkuDetailsInApp(skus, activity, new GPBillingHelper.GPBQueryFinishedListener() {
            @Override
            public void onQuerySuccess(String responseCode, List<SkuDetails> skuDetailsList, Object contextObject) {
                IabResult result = new IabResult(0, "Inventory refresh successful 0");
                Inventory inventory = new Inventory();
                // The cache is replaced, not merged, so skus missing from this answer no longer
                // resolve in getSkuDetails.
                skuDetailsMap = new HashMap<String, SkuDetails>();
                for (SkuDetails details : skuDetailsList) {
                    inventory.addSkuDetails(new com.torrovex.money.util.SkuDetails(responseCode, details));
                    skuDetailsMap.put(details.getSku(), details);
                }

                // new Handler() binds to the Looper of the thread running this callback, and the
                // listener is called from there.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }

            @Override
            public void onQueryFailure(int result, int reason, String purchaseType) {
                listener.onQueryInventoryFinished(new IabResult(6, "Failed to get Google product list response " + result + "," + reason), null);
            }

        });

        // Reported at once when the request call itself could not be made.
        if (queryCode != 0) {
            listener.onQueryInventoryFinished(new IabResult(6, "Call failed to get Google commodity list interface failure " + queryCode),
                    null);
        }
    }

    /**
     * initDone is what the guards read as initializing; notifyInitResult then passes the new state
     * on.
     */
    private void setInitializing(boolean value) {
        initDone = value;
        notifyInitResult();
    }

    /**
     * Chooses the new or old server order API by the remote payment mode. Both return 0 when the
     * request was sent, -1 for an empty id and -10 when the call fails.
     */
    final int createOrder(String moneyId) {
        if (!isNewLogicMode()) {
            return createOrderOld(moneyId);
        } else {
            return createOrderNew(moneyId);
        }
    }

    /**
     * Always claims the activity result, because purchase results arrive through the billing
     * listeners instead.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Starts a subscription to productId. It follows the same lock, network and connection steps
     * as onCommodityLoaded, but with the subscription listener and 22xxx codes. Once connected it
     * queries the subscription details, and onSubscriptionDetailsLoaded continues from there.
     */
    @Override
    public void onPayResult(final String productId) {
        if (TextUtils.isEmpty(productId)) {
            if (activity != null && handler != null) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "Invalid subscription data is provided.", 0);
                        }
                    });
                } else {
                    ToastUtils.show(activity, "Invalid subscription data is provided.", 0);
                }
            }
            return;
        }

        if (!beginOperation(false)) {
            return;
        }

        if (!checkNetworkAvailable()) {
            endOperation();
            return;
        }

        setProcessing(true);

        // isSubscribing is cleared here as well, so this flow's errors reach uiCallback and its
        // steps are reported.
        isSubscribing = false;
        reporter.setProductInfo(productId, null, null, null);
        reporter.advanceStep(2);
        GPBillingHelper.getInstance();
        int platformState = GPBillingHelper.getPlayServicesStatus(activity);
        if (platformState != 0) {
            reportError(2, 22001, platformState, 0, "(SUBS) The Google play service is not available!", null);
            return;
        }
        // A client that is not ready or not marked paying is reconnected with the subscription
        // listener.
        if (!GPBillingHelper.isClientReady() || !isPaying) {
            int setupCode = this.setupBillingClient(false, new GPBillingHelper.GPBClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult mr) {
                    int subCode = mr == null ? -888 : mr.getResponseCode();
                    if (subCode != 0) {
                        reportError(1, 22002, subCode, 0, "(SUBS) Unable to connect Google payment service A " + subCode, null);
                        return;
                    }
                    final int queryCode = querySubscriptionDetails(productId);
                    if (queryCode != 0) {
                        reportError(2, 22003, queryCode, 0, "(SUBS) The call to query the list of subscribed items failed A " + queryCode, null);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    reportError(1, 22004, 0, 0, "(SUBS) Unable to connect Google payment service B " + 0, null);
                }
            });

            if (setupCode != 0) {
                reportError(2, 22005, setupCode, 0, "(SUBS) Unable to connect Google payment service C " + setupCode, null);
            }
            return;
        }

        final int queryCode = this.querySubscriptionDetails(productId);
        if (queryCode != 0) {
            reportError(2, 22006, queryCode, 0, "(SUBS) The call to query the list of subscribed items failed B " + queryCode, null);
        }
    }

    /**
     * Creates an order through the new server API, sending a version-1 JSON body and the session
     * id, then launches Google's purchase flow from the response. currentCommodity must be set,
     * since its gold fills the reporter. The reply arrives in onResult4, where result 1 means
     * success and the second argument carries either a result object or error text.
     */
    private int createOrderNew(String productId) {
        reporter.advanceStep(5);
        if (currentSkuDetails == null) {
            currentSkuDetails = this.getSkuDetails(productId);
        }
        if (currentSkuDetails != null) {
            reporter.money = "" + currentSkuDetails.getPriceAmountMicros();
            reporter.coins = currentCommodity.gold;
            reporter.currency = currentSkuDetails.getPriceCurrencyCode();
        } else {
            reporter.money = currentCommodity.money;
            reporter.coins = currentCommodity.gold;
            reporter.currency = currentCommodity.moneyDesc;
        }
        if (TextUtils.isEmpty(productId)) {
            return -1;
        } else {
            int ret = CMPayServerAPI_NEW.createOrder(productId, "{\"v\":\"1\"}", new CMPayServerAPI_NEW.CMPaymentAPIResponseListener() {

                @Override
                public void onResult4(int result, Object error) {
                    CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
                    CMPayServerAPI_NEW.CMPaymentCreateOrderResult createResult = null;
                    try {
                        // A failed cast or a missing orderResult leaves the results null, and the
                        // check below reports that as bad data (15002).
                        baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) error;
                        createResult = (CMPayServerAPI_NEW.CMPaymentCreateOrderResult) baseResult.orderResult;
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }

                    String errorInfo = null;
                    if (error != null) {
                        try {
                            // Error text is kept as a String, and any other object is kept through
                            // toString; it goes into the reports as errData.
                            if (error.getClass().isAssignableFrom(String.class)) {
                                errorInfo = (String) error;
                            } else {
                                errorInfo = error.toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // s is the server status, or 0 when no base result was parsed.
                    int s = baseResult == null ? 0 : baseResult.status;
                    if (result != 1) {
                        reportError(1, 15001, result, s, "(INAPP) Creating an order responds to the wrong state " + result, errorInfo);
                        return;
                    } else if (baseResult == null || createResult == null) {
                        reportError(1, 15002, s, 0, "(INAPP) Create order to respond to wrong data A.", errorInfo);
                        return;
                    } else if (TextUtils.isEmpty(createResult.code) || TextUtils.isEmpty(createResult.payload) || createResult.payloadJson == null) {
                        reportError(1, 15003, s, 0, "(INAPP) Create order to respond to wrong data B.", errorInfo);
                        return;
                    } else {
                        reporter.productId = productId;
                        reporter.orderId = createResult.code;
                        reporter.serverTransId = null;

                        currentSku = productId;
                        // The order code becomes developerPayload, which inAppPurchaseListener
                        // later uses to build the OrderID for settlement.
                        developerPayload = createResult.code;
                        reportStep(true, 0, s, 0, 0, null, null);
                        reporter.advanceStep(6);
                        // createResult.payload is passed to launchPurchaseFlow along with the
                        // current details; the purchase result arrives in inAppPurchaseListener.
                        int launchCode = GPBillingHelper.getInstance().launchPurchaseFlow(activity, productId, createResult.payload, currentSkuDetails);
                        if (launchCode != 0) {
                            reportError(1, 15004, launchCode, s, "(INAPP) Unable to start Google payment service for internal purchase " + launchCode, errorInfo);
                            return;
                        }

                    }
                }
            }, TmxUtils.getSessionId());

            // -10 means the request call failed.
            if (ret != 0) {
                return -10;
            }

            return 0;
        }
    }

    /**
     * Works like createOrderNew but uses the old server API. The response supplies productId,
     * orderId and transactionId, which become currentSku, developerPayload and the payload passed
     * to launchPurchaseFlow. Failures use 16xxx codes, and only a missing result object counts as
     * bad data.
     */
    private int createOrderOld(String productId) {
        reporter.advanceStep(5);
        if (currentSkuDetails == null) {
            currentSkuDetails = this.getSkuDetails(productId);
        }

        if (currentSkuDetails != null) {
            reporter.money = "" + currentSkuDetails.getPriceAmountMicros();
            reporter.coins = currentCommodity.gold;
            reporter.currency = currentSkuDetails.getPriceCurrencyCode();
        } else {
            reporter.money = currentCommodity.money;
            reporter.coins = currentCommodity.gold;
            reporter.currency = currentCommodity.moneyDesc;
        }

        if (TextUtils.isEmpty(productId)) {
            return -1;
        } else {
            int ret = CMPayServerAPI_OLD.createOrder(productId, new CMPayServerAPI_NEW.CMPaymentAPIResponseListener() {

                @Override
                public void onResult4(int result, Object error) {
                    CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
                    CMPayServerAPI_OLD.CMPaymentCreateOrderResult createResult = null;
                    try {
                        baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) error;
                        createResult = (CMPayServerAPI_OLD.CMPaymentCreateOrderResult) baseResult.orderResult;
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }

                    String errorInfo = null;
                    if (error != null) {
                        try {
                            if (error.getClass().isAssignableFrom(String.class)) {
                                errorInfo = (String) error;
                            } else {
                                errorInfo = error.toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int s = baseResult == null ? 0 : baseResult.status;
                    if (result != 1) {
                        reportError(1, 16001, result, s, "(INAPP_OLD) Creating an order responds to the wrong state " + result, errorInfo);
                        return;
                    } else if (baseResult == null || createResult == null) {
                        reportError(1, 16002, s, 0, "(INAPP_OLD) Create order to respond to wrong data.", errorInfo);
                        return;
                    } else {
                        // The product id from the server replaces the requested one for the rest
                        // of the flow.
                        reporter.productId = createResult.productId;
                        reporter.orderId = createResult.orderId;
                        reporter.serverTransId = createResult.transactionId;

                        currentSku = createResult.productId;
                        developerPayload = createResult.orderId;
                        reportStep(true, 0L, 0L, 0L, 0L, null, null);
                        reporter.advanceStep(6);
                        int launchCode = GPBillingHelper.getInstance().launchPurchaseFlow(activity, createResult.productId, createResult.transactionId, currentSkuDetails);
                        if (launchCode != 0) {
                            reportError(1, 16003, launchCode, s, "(INAPP_OLD) Unable to start Google payment service for internal purchase " + launchCode, errorInfo);
                            return;
                        }

                    }
                }
            }, TmxUtils.getSessionId());

            if (ret != 0) {
                return -10;
            }

            return 0;
        }
    }

    /**
     * Collects Google's owned in-app purchases whose sku equals productId into repairList. It
     * returns -1 for an empty id and -2 when the query fails; otherwise it returns 0, even if
     * nothing matched.
     */
    private int queryUnconsumedOrders(String productId, List<Purchase> repairList) {
        reporter.advanceStep(4);
        if (productId == null || productId.isEmpty()) {
            return -1;
        }

        GPBillingHelper bh = GPBillingHelper.getInstance();
        List<Purchase> pendingList = new ArrayList<Purchase>();
        int queryCode = bh.queryPurchasesInApp(pendingList);
        if (queryCode != 0) {
            return -2;
        }

        // Null entries are skipped, and skus are compared exactly.
        for (Purchase pp : pendingList) {
            if (pp == null) {
                continue;
            }

            if (productId.contentEquals(pp.getSku())) {
                repairList.add(pp);
            }
        }

        return 0;
    }

    /**
     * For a status-0 payload, asks the old server API what it knows about the purchase, by sku,
     * Google order id and client payload. Server status 2 settles it through consumeOrderOld,
     * status 0 goes straight to consumption at Google, and any other status fails with 17006.
     * Returns -1 for a null purchase, -10 when the request call fails, else 0.
     */
    private int queryIncompleteOrder(final Purchase pp, final GPBPayloadInApp payload, final boolean isRecentPurchase) {
        reporter.advanceStep(100);
        if (pp == null) {
            return -1;
        }

        final String sku = pp.getSku();
        final String transactionId = pp.getOrderId();
        final String clientId = payload.payload;
        int ret = CMPayServerAPI_OLD.queryOrder(sku, transactionId, clientId, new CMPayServerAPI_NEW.CMPaymentAPIResponseListener() {

            @Override
            public void onResult4(int result, Object error) {
                CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
                CMPayServerAPI_OLD.CMPaymentQueryOrderDetailsResult oldResult = null;
                try {
                    baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) error;
                    oldResult = (CMPayServerAPI_OLD.CMPaymentQueryOrderDetailsResult) baseResult.orderResult;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }

                int s = baseResult == null ? 0 : baseResult.status;
                String errorInfo = null;
                if (error != null) {
                    try {
                        if (error.getClass().isAssignableFrom(String.class)) {
                            errorInfo = (String) error;
                        } else {
                            errorInfo = error.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (1 != result) {
                    reportError(1, 17001, result, s, "(INAPP_OLD) The wrong status was returned when the service was querying an incomplete order " + s + "(" + isRecentPurchase + ")", errorInfo);
                    return;
                } else if (baseResult == null || oldResult == null) {
                    reportError(1, 17002, s, 0, "(INAPP_OLD) Error of data format returned from service inquiry of incomplete order. (" + isRecentPurchase + ")", errorInfo);
                    return;
                } else {
                    // The server's order id is recorded before it is checked, so the failure
                    // report below carries it too.
                    reporter.orderId = oldResult.orderId;
                    if (TextUtils.isEmpty(oldResult.orderId)) {
                        reportError(1, 17003, s, 0, "(INAPP_OLD) The server responded to an invalid order ID (" + isRecentPurchase + ")", errorInfo);
                        return;
                    } else {
                        if (2 == oldResult.status) {
                            reportStep(true, 0, s, 0, 0, null, null);
                            final OrderID orderId = OrderID.create(sku, clientId, oldResult.orderId);
                            int ret = consumeOrderOld(pp, orderId, 2, isRecentPurchase);
                            if (ret != 0) {
                                reportError(1, 17004, ret, s, "(INAPP_OLD) Call service complete order failure " + ret + " (" + isRecentPurchase + ")", errorInfo);
                                return;
                            }
                        } else if (0 == oldResult.status) {
                            reportStep(true, 0, s, 0, 0, null, null);
                            int ret = consumeGoogleOrder(pp, null, null, isRecentPurchase);
                            if (ret != 0) {
                                reportError(1, 17005, ret, s, "(INAPP_OLD) Call Google payment to complete order failure " + ret + " (" + isRecentPurchase + ")", errorInfo);
                                return;
                            }
                        } else {
                            reportError(1, 17006, s, oldResult.status, "(INAPP_OLD) Failure to query order status from server side " + oldResult.status + " (" + isRecentPurchase + ")", errorInfo);
                            return;
                        }

                    }
                }
            }

        });

        if (ret != 0) {
            return -10;
        }
        return 0;
    }

    /**
     * Sends Google's signed purchase JSON to the new server API for settlement. On success, or
     * when the server marks the purchase forceConsume, it posts the completion and consumes the
     * purchase at Google; otherwise it calls itself again while subRetries is positive. Example:
     * starting at 2, failures run attempts with 2, 1 and 0 retries left, and the third failure
     * reports 18006.
     */
    private int consumeOrderOnServer(final Purchase purchase, final OrderID orderId, final int
            subRetries, final boolean isRecentPurchase) {
        reporter.advanceStep(7);
        if (purchase == null) {
            return -1;
        }

        if (orderId == null) {
            return -2;
        }

        final String sku = purchase.getSku();
        int ret = CMPayServerAPI_NEW.consumeOrder(purchase.getOriginalJson(), purchase.getSignature(), new CMPayServerAPI_NEW.CMPaymentAPIResponseListener() {

            @Override
            public void onResult4(int result, Object error) {
                CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
                CMPayServerAPI_NEW.CMPaymentConsumeOrderResult consumeResult = null;
                try {
                    baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) error;
                    consumeResult = (CMPayServerAPI_NEW.CMPaymentConsumeOrderResult) baseResult.orderResult;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }

                String errorInfo = null;
                if (error != null) {
                    try {
                        if (error.getClass().isAssignableFrom(String.class)) {
                            errorInfo = (String) error;
                        } else {
                            errorInfo = error.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int s = baseResult == null ? 0 : baseResult.status;
                // A missing code or product id in the answer is filled from the local OrderID and
                // the sku, so later steps have both.
                if (consumeResult != null) {
                    if (TextUtils.isEmpty(consumeResult.code)) {
                        consumeResult.code = orderId.orderId;
                    }

                    if (TextUtils.isEmpty(consumeResult.comId)) {
                        consumeResult.comId = sku;
                    }
                }
                if (1 == result) {
                    if (baseResult == null || consumeResult == null) {
                        reportError(1, 18001, s, 0, "(INAPP) Server side settlement response data error. (" + isRecentPurchase + ")", errorInfo);
                        return;
                    }
                    reportStep(true, 0, s, 0, 0, null, null);
                    // A recharge-success event is reported before Google consumption starts.
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.reportEvent("recharge_success_page");
                    // The completion is posted before Google consumption starts, so the UI is
                    // updated even if consumption then fails with 18002.
                    postCompletion(sku, isRecentPurchase);
                    int ret = consumeGoogleOrder(purchase, null, consumeResult, isRecentPurchase);
                    if (ret != 0) {
                        reportError(1, 18002, ret, s, "(INAPP) Call Google consuming order error. (" + isRecentPurchase + ")", errorInfo);
                        return;
                    }
                } else {
                    // With forceConsume set, the purchase is reported with its token and payload
                    // and is consumed at Google even though settlement did not succeed.
                    if (consumeResult != null && consumeResult.forceConsume) {
                        final GPBPayloadInApp payload = new GPBPayloadInApp(purchase);
                        GPBillingReporter.reportForceConsume(s, sku, purchase.getPurchaseTime(), purchase.getOrderId(), purchase.getPurchaseToken(), payload.toString(), orderId.orderId, null);

                        reportStep(true, 0, s, 0, 0, "force_consume_new", errorInfo);
                        postCompletion(sku, isRecentPurchase);
                        int ret = consumeGoogleOrder(purchase, null, consumeResult, isRecentPurchase);
                        if (ret != 0) {
                            reportError(1, 18003, ret, s, "(INAPP) Call Google consuming order error " + result + ", " + isRecentPurchase, errorInfo);
                            return;
                        }
                    } else if (subRetries > 0) {
                        // Each retry is recorded as failed step 18004 before the next attempt
                        // starts.
                        reportStep(false, 18004, s, 0, 0, "(INAPP) Retry the settlement from server side " + subRetries + ", " + result, errorInfo);
                        int ret = consumeOrderOnServer(purchase, orderId, subRetries - 1, isRecentPurchase);
                        if (ret != 0) {
                            reportError(1, 18005, ret, s, "(INAPP) Repeated attempts to settle accounts are still incomplete " + result + ", " + isRecentPurchase, errorInfo);
                            return;
                        }
                    } else {
                        reportError(1, 18006, s, 0, "Failure to consume orders from server side " + result + ", " + isRecentPurchase, errorInfo);
                        return;
                    }
                }
            }
        });

        if (ret != 0) {
            return -10;
        }

        return 0;
    }

    /**
     * Queries Google for one subscription's details. It returns -1 for an empty id, -2 when
     * initializing or not connected, -3 when subscriptions are unsupported and -10 when the
     * request call fails; otherwise it returns 0, and the answer arrives later.
     */
    public final int querySubscriptionDetails(final String subsProductId) {
        if (TextUtils.isEmpty(subsProductId)) {
            return -1;
        }

        // Its one caller, onPayResult, has set resultReady (processing) just before: only an
        // initialising or unconnected manager is refused here.
        if (initDone || !isPaying) {
            return -2;
        }

        GPBillingHelper.getInstance();
        if (!GPBillingHelper.isSubscriptionSupported()) {
            return -3;
        }

        List<String> skus = new ArrayList<String>();
        skus.add(subsProductId);

        int ret = GPBillingHelper.getInstance().querySkuDetailsSubs(skus, this, new GPBillingHelper.GPBQueryFinishedListener() {

            @Override
            public void onQuerySuccess(String responseCode, List<SkuDetails> skuDetailsList, Object contextObject) {
                // Answers that belong to another manager are dropped without a report.
                if (contextObject == null || !contextObject.equals(GPPayMgrNew.this)) {
                    return;
                }
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Only the first detail is kept, and it must match the requested id.
                    subsSkuDetails = skuDetailsList.get(0);
                    if (subsSkuDetails != null && subsProductId.contentEquals(subsSkuDetails.getSku())) {
                        onSubscriptionDetailsLoaded(subsProductId);
                    } else {
                        reportError(2, 23003, 0, 0, "(SUBS) The subscription details querying do not match the current information ", null);
                    }
                } else {
                    reportError(2, 23002, 0, 0, "(SUBS) Unable to query the corresponding subscription details from Google service " + 0, null);
                }
            }

            @Override
            public void onQueryFailure(int result, int reason, String purchaseType) {
                reportError(2, 23010, result, reason, "(SUBS) Failed to query subscription details from Google " + result + "," + reason, purchaseType);
            }

        });

        if (ret != 0) {
            return -10;
        }

        return 0;
    }

    /**
     * Continues a subscription once its details are known. It records price and currency, finishes
     * any unfinished subscription of the same id through checkSubscriptionStatus, and only when
     * there is none creates a new subscription order on the server through GPPayMgrNewClosure17
     * with the session id.
     */
    private void onSubscriptionDetailsLoaded(final String subsProductId) {
        if (TextUtils.isEmpty(subsProductId) || subsSkuDetails == null) {
            // No message is given, so a debug build shows no toast for this failure.
            reportError(2, 24001, 0, 0, null, null);
            return;
        }

        reporter.money = "" + subsSkuDetails.getPriceAmountMicros();
        // A subscription carries no coin amount, so coins is cleared.
        reporter.coins = null;
        reporter.currency = subsSkuDetails.getPriceCurrencyCode();
        reportStep(true, 0L, 0L, 0L, 0L, null, null);
        reporter.advanceStep(4);
        if (activity == null) {
            reportError(2, 24002, 0, 0, "(SUBS) Google play service need context!", null);
            return;
        }

        currentSku = subsProductId;
        developerPayload = null;

        int ret = checkSubscriptionStatus(subsProductId);
        if (ret < 0) {
            reportError(2, 24003, ret, 0, "(SUBS) Query for unfinished subscription from Google failed " + ret, null);
            return;
        }

        // ret is 0 or 1 here. A value of 1 means an unfinished subscription was already sent to
        // the server, so no new order is created.
        if (ret <= 0) {
            final SkuDetails skuDetails = subsSkuDetails;
            reporter.advanceStep(5);
            if (subsProductId == null || subsProductId.isEmpty()) {
                ret = -1;
            } else if (skuDetails == null) {
                ret = -2;
            } else {
                int ret2 = CMPayServerAPI_OLD.createSubs(subsProductId, new GPPayMgrNewClosure17(this, skuDetails), TmxUtils.getSessionId());

                if (ret2 != 0) {
                    ret = -10;
                }
            }
            if (ret != 0) {
                reportError(2, 24004, ret, 0, "(SUBS) The call to start the subscription failed " + ret, null);
                return;
            }
        }
    }

    /**
     * Looks for an unfinished subscription of the given sku and sends it to the server.
     *
     * @return -1: empty sku. -2: the purchase query failed. 0: no unfinished subscription.
     * 1: an unfinished subscription was sent to the server. -10: empty order code.
     * -11: the current account may not subscribe. -12: the subscription belongs to another user.
     * -13: the consume request could not be sent.
     */
    private int checkSubscriptionStatus(final String skuDetailsOfSubsPurchase) {
        if (TextUtils.isEmpty(skuDetailsOfSubsPurchase)) {
            return -1;
        }
        GPBillingHelper bh = GPBillingHelper.getInstance();
        List<Purchase> queryResult = new ArrayList<Purchase>();
        int queryCode = bh.queryPurchasesSubs(queryResult);
        if (queryCode != 0) {
            return -2;
        }

        // With no subscriptions at all, the step is closed as successful and the caller goes on to
        // create a new order.
        if (queryResult.isEmpty()) {
            reportStep(true, 0L, 0L, 0L, 0L, null, null);
            return 0;
        }

        // Only the first purchase with this sku is handled; its payload's order code is recorded
        // before it is validated.
        for (Purchase pp : queryResult) {
            if (pp == null) {
                continue;
            }

            if (skuDetailsOfSubsPurchase.contentEquals(pp.getSku())) {
                GPBPayloadSubs payload = new GPBPayloadSubs(pp);
                reporter.orderId = payload.code;
                reporter.transId = pp.getOrderId();
                reporter.serverTransId = null;
                developerPayload = payload.code;
                if (TextUtils.isEmpty(payload.code)) {
                    return -10;
                }

                if (1 == AccountManager.getInstance().getCurrentAccount().statusFlag) {
                    return -11;
                }

                String uid = AccountManager.getInstance().getUserId();
                if (TextUtils.isEmpty(uid) || !uid.equalsIgnoreCase(payload.uid)) {
                    GPBillingLogger.logDebug("GPB_CHECK_SUBS_VIP_UID_DIFF CUR_UID(" + uid + ") ORDER_UID(" + payload.uid + ")");
                    return -12;
                }

                reportStep(true, 0L, 0L, 0L, 0L, null, null);
                // With isRecentPurchase true, the completion is posted with its flag set.
                int consumeCode = consumeSubscription(payload.code, pp, true);
                if (consumeCode != 0) {
                    return -13;
                }
                return 1;
            }
        }

        reportStep(true, 0L, 0L, 0L, 0L, null, null);
        return 0;
    }

    /**
     * Asks the old server API to verify a subscription by order code and Google's purchase JSON.
     * Success needs result 1 and server status 200; the completion is then posted and the flow
     * ends through notifyResult with resultCode 2. Other answers end through notifyResult with
     * code 26001 and the result as sub-code. Returns -1 for an empty code, -2 for a null purchase
     * and -10 when the request call fails.
     */
    private int consumeSubscription(final String orderId, final Purchase purchase, final boolean isRecentPurchase) {
        reporter.advanceStep(7);
        if (TextUtils.isEmpty(orderId)) {
            return -1;
        }

        if (purchase == null) {
            return -2;
        }

        CMPayServerAPI_NEW.CMPaymentAPIResponseListener l = new CMPayServerAPI_NEW.CMPaymentAPIResponseListener() {

            @Override
            public void onResult4(int result, Object error) {
                boolean success = (result == 1) ? true : false;
                CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
                try {
                    baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) error;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable thr) {
                    thr.printStackTrace();
                }

                if (success && baseResult != null && 200 == baseResult.status) {
                    postCompletion(purchase.getSku(), isRecentPurchase);
                    notifyResult(success, purchase.getSku(), 2, 0, 0, 0, null, null);
                } else {
                    String errorInfo = null;
                    if (error != null) {
                        try {
                            if (error.getClass().isAssignableFrom(String.class)) {
                                errorInfo = (String) error;
                            } else {
                                errorInfo = error.toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    notifyResult(success, purchase.getSku(), 2, 26001, result, 0, "(SUBS) Failed to consume subscriptions from server side " + result, errorInfo);
                }
            }
        };

        int ret = CMPayServerAPI_OLD.verifySubs(orderId, purchase.getOriginalJson(), l);
        if (ret != 0) {
            return -10;
        }
        return 0;
    }

    /**
     * Starts settlement through the old server API with the sku, Google's signed JSON, and the
     * server order id and transaction id taken from orderId. GPPayMgrNewClosure9 receives the
     * answer along with the retry count. purchase and orderId are dereferenced directly, so both
     * must be non-null. Returns -10 when the request call fails, else 0.
     */
    private int consumeOrderOld(final Purchase purchase, final OrderID orderId, final int retry, final boolean isRecent) {
        reporter.advanceStep(7);
        final String sku = purchase.getSku();
        final String serverOrderId = orderId.orderId;
        final String payload = orderId.transactionId;
        final CMPayServerAPI_NEW.CMPaymentAPIResponseListener listener = new GPPayMgrNewClosure9(this, serverOrderId, sku, isRecent, purchase, payload, retry, orderId);

        int ret = CMPayServerAPI_OLD.consumeOrder(sku, purchase.getOriginalJson(), purchase.getSignature(), serverOrderId, payload, listener);
        if (ret != 0) {
            return -10;
        }

        return 0;
    }

    /**
     * Asks Google to consume the purchase by sku, order id, token and developer payload, with this
     * manager as context and GPPayMgrNewClosure11 holding whichever server result led here.
     * Returns -1 for a null purchase, -10 when the helper refuses, else 0.
     */
    private int consumeGoogleOrder(final Purchase purchase, final CMPayServerAPI_OLD.CMPaymentConsumeOrderResult oldResult, final CMPayServerAPI_NEW.CMPaymentConsumeOrderResult newResult, final boolean isRecent) {
        reporter.advanceStep(8);
        if (purchase == null) {
            return -1;
        }

        GPPayMgrNewClosure11 cl = new GPPayMgrNewClosure11(this, purchase, oldResult, newResult, isRecent);

        GPBillingHelper bh = GPBillingHelper.getInstance();
        int ret;
        if (purchase == null) {
            ret = 72000;
        } else {
            final String productId = purchase.getSku();
            final String orderId = purchase.getOrderId();
            purchase.getPackageName();
            purchase.getPurchaseTime();
            final String token = purchase.getPurchaseToken();
            purchase.getSignature();
            ret = bh.consumePurchase(productId, orderId, token, purchase.getDeveloperPayload(), this, cl);
            if (ret == 0) {
                ret = 0;
            }
        }

        if (ret != 0) {
            return -10;
        }
        return 0;
    }

    /**
     * Posts GPPayMgrNewClosure24 to handler with the sku and a flag that is true for a recent
     * purchase or while isSubscribing is set. Does nothing without uiCallback or handler.
     */
    private void postCompletion(final String completionSku, final boolean isRecentPurchase) {
        if (uiCallback == null || handler == null) {
            return;
        }

        final boolean isSub = isRecentPurchase || isSubscribing;
        handler.post(new GPPayMgrNewClosure24(this, isSub, completionSku));
    }

    /**
     * Receives every connection result for this manager. It stores the setup code in errorCode,
     * sets isPaying from it, hands the result to the one-shot delegate2 and runs a parked
     * inventory refresh. On the first setup only, it starts a repair when connected and
     * isSubscribing is set.
     */
    final class SetupListener extends GPBillingHelper.GPBClientStateListener {
        public GPBillingHelper.GPBClientStateListener delegate2;

        @Override
        public void onBillingSetupFinished(BillingResult mr) {
            int subCode = mr == null ? -888 : mr.getResponseCode();
            errorCode = subCode;
            if (subCode != 0) {
                isPaying = false;
            } else {
                isPaying = true;
            }

            // delegate2 runs before the parked refresh and is cleared afterwards, so each delegate
            // sees at most one result.
            if (delegate2 != null) {
                delegate2.onBillingSetupFinished(mr);
            }

            if (pendingCommodities != null && pendingInventoryListener != null) {
                queryCommodityDetails(pendingCommodities, pendingInventoryListener);
                pendingCommodities = null;
                pendingInventoryListener = null;
            }

            delegate2 = null;
            // firstSetup is cleared on the first result, whether or not setup succeeded.
            if (firstSetup) {
                firstSetup = false;
                if (isPaying && isSubscribing) {
                    beginRepair();
                }
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // A disconnect fails the parked refresh with code 6 instead of leaving it waiting, and
            // leaves isPaying unchanged.
            if (delegate2 != null) {
                delegate2.onBillingServiceDisconnected();
            }
            delegate2 = null;

            if (pendingCommodities != null && pendingInventoryListener != null) {
                pendingInventoryListener.onQueryInventoryFinished(new IabResult(6, "(REFRESH) Google payment service global connection losted"), null);
                pendingCommodities = null;
                pendingInventoryListener = null;
            }
        }
    }

    /**
     * The repair entry point. It takes the in-app lock and checks the network and Play services.
     * It then repairs at once when connected, or otherwise reconnects with GPPayMgrNewClosure20 as
     * the setup delegate; failures use 11xxx codes.
     */
    private void beginRepair() {
        if (!beginOperation(true)) {
            return;
        }

        if (!checkNetworkAvailable()) {
            endOperation();
            return;
        }

        GPBillingHelper.getInstance();
        int platformState = GPBillingHelper.getPlayServicesStatus(activity);
        if (platformState != 0) {
            reportError(1, 11001, 0, 0, "(REPAIR) Google play service is not available!", null);
            return;
        }

        if (GPBillingHelper.isClientReady() && isPaying) {
            repairPendingOrders();
            return;
        }

        int setupCode = this.setupBillingClient(true, new GPPayMgrNewClosure20(this));

        if (setupCode != 0) {
            reportError(1, 11004, setupCode, 0, "(REPAIR) Unable to connect Google payment service C " + setupCode, null);
        }
    }

    /**
     * Reads the remote payment mode once per process while holding the class lock, then caches it.
     * Mode 1 selects the new server API and any other value the old one. logicModeLoaded is never
     * reset, so later changes to the remote value are not picked up during this process.
     */
    private static boolean isNewLogicMode() {
        synchronized (GPPayMgrNew.class) {
            if (!GPPayMgrNew.logicModeLoaded) {
                GPPayMgrNew.logicModeLoaded = true;
                int mode = RemoteConfig.getGooglePaymentMode();
                if (1 == mode) {
                    GPPayMgrNew.useNewLogic = true;
                } else {
                    GPPayMgrNew.useNewLogic = false;
                }
                GPBillingLogger.logInfo("GPB_LOGIC_MODE " + mode);
            }

            return GPPayMgrNew.useNewLogic;
        }
    }
}
