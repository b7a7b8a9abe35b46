package com.cmcm.gpbilling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GPBillingClientImplFixed;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

/**
 * <p>
 * Google Play Billing Operation Helper.
 * <p>
 * Notice:
 * <p>
 * 1. Initialize before using.
 * <p>
 * 2. Update callbacks after Activity recreated.
 * <p>
 * 3. Always check isClientReady() before query/purchase operations.
 * <p>
 * <p>
 * Control codes:
 * <p>
 * 10000 + N: Google Play services not available, N = abs(status code).
 * <p>
 * 11000: INIT | Context is null.
 * <p>
 * 21000: CONNECT | BillingClient is null.
 * <p>
 * ----30000~39999 InApp SkuDetails QUERY
 * <p>
 * 31000~31010: QUERY InApp parameter invalid or BillingClient not ready.
 * <p>
 * 32000: QUERY InApp successful, response list is empty/null.
 * <p>
 * 32001: QUERY InApp Failure.
 * <p>
 * ----40000~49999 Subscription SkuDetails QUERY, same offsets as InApp.
 * <p>
 * ----50000~59999 InApp Purchases QUERY
 * <p>
 * 51000: type empty; 51001: BillingClient not ready; 51002: result null;
 * 50000 + abs(N) for a negative response code N; 52000 + N for a positive response code N.
 * <p>
 * ----60000~69999 Subscription Purchases QUERY, same offsets as InApp.
 * <p>
 * ----71000~73999 InApp Purchase Consumption
 * <p>
 * 71000: CONSUME InApp | Token is invalid/empty.
 * <p>
 * 71002: CONSUME InApp | BillingClient is null.
 * <p>
 * 71003: CONSUME InApp | DeveloperPayload is invalid/empty.
 * <p>
 * 73000: POST CONSUME InApp | SUCCESS RESPONSE BUT Token is invalid/empty.
 * <p>
 * 73001: POST CONSUME InApp | FAILURE RESPONSE.
 * <p>
 * ----80000~89999 InApp Purchase Launch
 * <p>
 * 81001: Activity is null.
 * <p>
 * 81002: Activity FINISHING.
 * <p>
 * 81003: Activity DESTROYED.
 * <p>
 * 81004: SKU is invalid/empty.
 * <p>
 * 81005: Type is empty.
 * <p>
 * 81006: BillingClient is not ready.
 * <p>
 * 81007: SkuDetails is null.
 * <p>
 * 81100: Exception; 81101: Throwable.
 * <p>
 * 85000 + abs(N) for a negative response code N; 86000 + N for a positive response code N.
 * <p>
 * ----Purchases updated
 * <p>
 * base (80000 if isPlayServicesError(), else 90000) + 2000: purchase list is null or empty.
 * <p>
 * base + 2001: response failure.
 */
public final class GPBillingHelper {
    /**
     * A single client shared by every caller. All reads and writes happen under the INSTANCE lock;
     * once created, it is never cleared in this class.
     */
    private static GPBillingClientImplFixed billingClient = null;

    public static final GPBillingHelper INSTANCE = new GPBillingHelper();

    public final GPBPurchasesUpdatedListener purchasesUpdatedListener;
    public final GPBClientStateListener clientStateListener;


    /**
     * Interface definition for a callback to be invoked when product data query request is completed.
     */
    public interface GPBQueryFinishedListener {
        /**
         * Called to notify that an in-app or subscription query has failed.
         *
         * @param errorCode Error code, 30000 based for QUERY InApp; 40000 based for QUERY Subscription.
         */
        void onQueryFailure(int errorCode, int resultCode, String reason);

        /**
         * Called to notify that an in-app or subscription query has finished.
         *
         * @param productType Product type, including INAPP or SUBS.
         * @param skuDetails  Returned product details.
         * @param owner       The identify of the query source.
         */
        void onQuerySuccess(String productType, List<SkuDetails> skuDetails, Object owner);
    }

    /**
     * Called to notify that an in-app purchase process has finished. May be called with an error
     * to indicate that the purchase has failed.
     */
    public interface GPBPurchaseFinishedListener {
        /**
         * Called to notify that an in-app purchase process has failed.
         *
         * @param resultCode Response code of the update.
         * @param errorCode  Error code, 80000 or 90000 based (see {@link #isPlayServicesError()}).
         */
        void onPurchaseFailure(int resultCode, int errorCode);

        /**
         * Called to notify that an in-app purchase process is OK, may be called with successful result.
         *
         * @param resultCode     Result code.
         * @param purchaseList   List of Purchases request.
         * @param purchaseSource Source of the purchase.
         */
        void onPurchaseSuccess(int resultCode, List<Purchase> purchaseList, Object purchaseSource);

        /**
         * Selects the error code base of a failed purchase update.
         *
         * @return {@code true} for the 80000 base, {@code false} for the 90000 base.
         */
        boolean isPlayServicesError();
    }

    /**
     * Listener to the updates that happen when purchases list was updated or
     * purchase was cancelled.
     */
    public final static class GPBPurchasesUpdatedListener implements PurchasesUpdatedListener {
        public Object owner;
        public GPBPurchaseFinishedListener purchaseListener;

        /**
         * Called when purchases were updated.
         *
         * @param billingResult result of the update, its response code may be:
         *                      <p>
         *                      OK                (0)
         *                      USER_CANCELED     (1)
         *                      SERVICE_UNAVAILABLE   (2)
         *                      BILLING_UNAVAILABLE   (3)
         *                      ITEM_UNAVAILABLE  (4)
         *                      DEVELOPER_ERROR   (5)
         *                      ERROR             (6)
         * @param purchaseList  updated purchases.
         */
        @Override
        public final void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseList) {

            // A null result maps to -1, which is not OK, so it is reported as a failure with base
            // + 2001.
            int responseCode = billingResult == null ? -1 : billingResult.getResponseCode();
            if (this.purchaseListener == null) {
                GPBillingLogger.logError("GPB_GOOGLE_PURCHASES_UPDATED("
                        + responseCode
                        + ") BUT LISTENER IS NULL!!!");
                return;
            }
            // OK with no purchases is reported as a failure (base + 2000) rather than as an empty
            // success.
            if (responseCode == BillingResponseCode.OK) {
                if (purchaseList == null || purchaseList.isEmpty()) {
                    GPBillingLogger.logError("GPB_GOOGLE_PURCHASES_UPDATED(" + responseCode + ") BUT PURCHASE LIST IS NULL OR EMPTY!!!");
                    purchaseListener.onPurchaseFailure(responseCode, getErrorCodeBase() + 2000);
                    return;
                }
                purchaseListener.onPurchaseSuccess(responseCode, purchaseList, owner);

            } else {
                GPBillingLogger.logError("GPB_GOOGLE_PURCHASES_UPDATED(" + responseCode + ") FAILED!!!");
                purchaseListener.onPurchaseFailure(responseCode, getErrorCodeBase() + 2001);
            }
        }

        /**
         * The 0 base applies only when no listener is set; onPurchasesUpdated returns before that
         * can matter.
         */
        private int getErrorCodeBase() {
            if (this.purchaseListener == null) {
                return 0;
            }
            return this.purchaseListener.isPlayServicesError() ? 80000 : 90000;
        }

        /**
         * Only one owner and listener are kept; each call replaces the previous pair.
         */
        public final void setCallbacks(Object owner, GPBPurchaseFinishedListener listener) {
            this.owner = owner;
            this.purchaseListener = listener;
        }
    }

    /**
     * Listener to the updates that happen when service connection finished.
     */
    public static abstract class GPBClientStateListener implements BillingClientStateListener {
        public Object owner;
        public GPBClientStateListener delegate;

        /**
         * Connection events are forwarded to this delegate. Passing null stops forwarding, but
         * logging still happens.
         */
        public final void setDelegate(Object owner, GPBClientStateListener delegate) {
            this.owner = owner;
            this.delegate = delegate;
        }

        /**
         * Called to notify that setup is complete.
         *
         * @param result The billing response code representing the status of the finished setup
         *               request sent to Google Play.
         */
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            GPBillingLogger.logInfo("GPB_SERVICE_CONNECT_RESULT(" + (result == null ? -1 : result.getResponseCode()) + ").");
            if (delegate != null) {
                delegate.onBillingSetupFinished(result);
            }
        }

        /**
         * Called to notify that connection to billing service was lost.
         */
        @Override
        public void onBillingServiceDisconnected() {
            GPBillingLogger.logError("GPB_SERVICE_DISCONNECTED!");
            if (delegate != null) {
                delegate.onBillingServiceDisconnected();
            }
        }
    }

    /**
     * static function to return the instance of this Helper.
     */
    public static GPBillingHelper getInstance() {
        return INSTANCE;
    }

    private GPBillingHelper() {
        this.purchasesUpdatedListener = new GPBPurchasesUpdatedListener();
        // The anonymous subclass is needed because GPBClientStateListener is abstract; it keeps
        // the default log-and-forward behaviour.
        this.clientStateListener = new GPBClientStateListener() {
        };
    }

    /**
     * @return result of NULL check.
     */
    public static boolean isClientNull() {
        // Java monitors are reentrant, so the other checks can call this while already holding the
        // INSTANCE lock.
        synchronized (INSTANCE) {
            return billingClient == null;
        }
    }

    /**
     * Query or Purchase cannot be done with a BillingClient in states such as NOT READY.
     * This method used to check if the BillingClient is available and ready.
     */
    public static boolean isClientReady() {
        synchronized (INSTANCE) {
            if (isClientNull())
                return false;

            return billingClient.isReady();
        }
    }

    /**
     * @return result of CONNECTING Status.
     */
    public static boolean isClientConnecting() {
        synchronized (INSTANCE) {
            return !isClientNull() && billingClient.isConnecting();
        }
    }

    /**
     * Does current billing client support subscriptions.
     *
     * @return Client is not null and supported subscriptions.
     */
    public static boolean isSubscriptionSupported() {
        synchronized (INSTANCE) {
            return billingClient != null
                    && billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK;
        }
    }

    /**
     * Check and build BillingClient with PurchasesUpdatedListener.
     *
     * @return Connect service code:
     * 0    -   OK, billingClient created.
     * 11000    -   Context is null.
     * >10000   -   PlayService not available.
     */
    public final int initBillingClient(Context context, Object owner, GPBPurchaseFinishedListener listener) {
        // 11000 is returned before any lock is taken.
        if (context == null) {
            return 11000;
        }

        synchronized (INSTANCE) {
            if (billingClient == null) {
                // The client is created only on the first successful call. Failure codes are 10000
                // + abs(status): a null context gives -1, so 10001; an unavailable service code c
                // becomes c + 100, so 10000 + c + 100.
                int errorCode = getPlayServicesStatus(context);
                if (errorCode != ConnectionResult.SUCCESS) {
                    GPBillingLogger.logError("GPB_SETUP_GOOGLE_PLAY_SERVICES IS NOT AVAILABLE " + errorCode);
                    return 10000 + Math.abs(errorCode);
                }
                this.purchasesUpdatedListener.setCallbacks(owner, listener);
                billingClient = new GPBillingClientImplFixed(context, this.purchasesUpdatedListener);
            }
            else {
                // An existing client keeps the context it was built with; only the purchase
                // callbacks are replaced.
                this.purchasesUpdatedListener.setCallbacks(owner, listener);
            }
        }

        return 0;
    }



    /**
     * Start billing client connecting.
     *
     * @return Connect service code:
     * 0    -   OK.
     * 21000    -   BillingClient is null.
     *
     */
    public final int connect(Object owner, GPBClientStateListener listener) {
        synchronized (INSTANCE) {
            if (isClientNull()) {
                return 21000;
            }

            // The delegate is set before startConnection so the setup result reaches this listener
            // and not a previous one.
            this.clientStateListener.setDelegate(owner, listener);
            billingClient.startConnection(this.clientStateListener);
        }

        return 0;
    }

    /**
     * End Billing Processes.
     */
    public static void disconnect() {
        synchronized (INSTANCE) {
            // Only a ready client is ended; a client that is still connecting is left alone.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
    }


    /**
     * Update callbacks.
     *
     * @param owner               source owner
     * @param connectListener     connect callback
     * @param purchaseFinListener purchase callback
     */
    public final void setListeners(Object owner, GPBClientStateListener connectListener, GPBPurchaseFinishedListener purchaseFinListener) {
        // Updates both callback targets, for example after an Activity is recreated, since the
        // client itself is kept.
        if (this.purchasesUpdatedListener != null) {
            this.purchasesUpdatedListener.setCallbacks(owner, purchaseFinListener);
        }
        if (this.clientStateListener != null) {
            this.clientStateListener.setDelegate(owner, connectListener);
        }
    }


    /**
     * Get details of a list of SKUs of In-app Purchases.
     *
     * @param skuList               SKUs list to get details, should contain at least 1 SKU.
     * @param queryFinishedListener query callback.
     * @return 0 - Success, otherwise 30000 + abs(code).
     */
    public final int querySkuDetailsInApp(List<String> skuList, Object owner, GPBQueryFinishedListener queryFinishedListener) {
        // Immediate errors map into 31000~31010, e.g. -1010 (client not ready) gives 31010. The
        // asynchronous results arrive later through the listener as 32000 or 32001.
        int errorCode = querySkuDetails(BillingClient.SkuType.INAPP, skuList, owner, queryFinishedListener);
        return errorCode == 0 ? errorCode : 30000 + Math.abs(errorCode);
    }

    /**
     * Get details of a list of SKUs of Subscription packages.
     *
     * @param skuList               SKUs list to get details, should contain at least 1 SKU.
     * @param queryFinishedListener query callback.
     * @return 0 - Success, otherwise 40000 + abs(code).
     */
    public final int querySkuDetailsSubs(List<String> skuList, Object owner, GPBQueryFinishedListener queryFinishedListener) {
        int errorCode = querySkuDetails(BillingClient.SkuType.SUBS, skuList, owner, queryFinishedListener);
        return errorCode == 0 ? errorCode : 40000 + Math.abs(errorCode);
    }

    /**
     * QuerySkuDetails function implementation!!!
     *
     * @param type                  type of SKU.
     * @param skuList               SKUs list to get details, should contain at least 1 SKU.
     * @param queryFinishedListener query callback.
     * @return 0 - QUERY STARTED, <0 - PARAMETER INVALID or CLIENT NOT READY.
     */
    private int querySkuDetails(String type, List<String> skuList, Object owner, GPBQueryFinishedListener queryFinishedListener) {
        // type must be non-null; only INAPP or SUBS passes the second check.
        if (type.isEmpty()) {
            return -1000;
        }
        if (!type.equals(BillingClient.SkuType.INAPP) && !type.equals(BillingClient.SkuType.SUBS)) {
            return -1001;
        }
        if (skuList == null || skuList.isEmpty()) {
            return -1002;
        }

        if (queryFinishedListener == null) {
            return -1003;
        }

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(type);

        GPBillingHelper.SkuDetailsCallback callback = new GPBillingHelper.SkuDetailsCallback(type, owner, queryFinishedListener);
        // Holding the lock makes the readiness check and the query start atomic with respect to
        // disconnect().
        synchronized (INSTANCE) {
            if (!isClientReady()) {
                return -1010;
            }
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), callback);
        }

        return 0;
    }

    final class SkuDetailsCallback implements SkuDetailsResponseListener {
        private String productType;
        private Object owner;
        private GPBQueryFinishedListener listener;
        private int errorCodeBase = 0;

        public SkuDetailsCallback(String type, Object owner, GPBQueryFinishedListener listener) {
            this.productType = type;
            this.owner = owner;
            this.listener = listener;
            // Any other type would leave the base at 0, but querySkuDetails rejects other types
            // before this is built.
            if (BillingClient.SkuType.INAPP.contentEquals(type)) {
                this.errorCodeBase = 30000;
            }
            else if (BillingClient.SkuType.SUBS.contentEquals(type)) {
                this.errorCodeBase = 40000;
            }
        }

        /**
         * Delivers the result of a SKU details query.
         *
         * @param billingResult The billing result.
         */
        @Override
        public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            if (listener == null) {
                return;
            }

            int responseCode = billingResult == null ? -1 : billingResult.getResponseCode();
            if (responseCode == BillingResponseCode.OK) {
                // OK with no details is reported as a failure (base + 2000), not as an empty
                // success.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    listener.onQueryFailure(errorCodeBase + 2000, responseCode, "RESPONSE QUERY DETAILS LIST IS EMPTY OR NULL");
                }
                else {
                    listener.onQuerySuccess(this.productType, skuDetailsList, this.owner);
                }
            }
            else {
                listener.onQueryFailure(errorCodeBase + 2001, responseCode, null);
            }
        }
    }

    /**
     * Query in-app purchases that user made.
     * <p>
     * The purchases are not verified in this function.
     *
     * @param purchaseHistoryList Receives the purchases found.
     * @return 0 - Success, otherwise 50000 + abs(code).
     */
    public final int queryPurchasesInApp(List<Purchase> purchaseHistoryList) {
        int errorCode = queryPurchases(BillingClient.SkuType.INAPP, purchaseHistoryList);
        return errorCode == 0 ? errorCode : 50000 + Math.abs(errorCode);
    }

    /**
     * Query subscription purchases that user made.
     * <p>
     * The purchases are not verified in this function.
     *
     * @param purchaseHistoryList Receives the purchases found.
     * @return 0 - Success, otherwise 60000 + abs(code).
     */
    public final int queryPurchasesSubs(List<Purchase> purchaseHistoryList) {
        int errorCode = queryPurchases(BillingClient.SkuType.SUBS, purchaseHistoryList);
        return errorCode == 0 ? errorCode : 60000 + Math.abs(errorCode);
    }

    /**
     * Found purchases are appended to purchaseHistoryList, which is not cleared and must be
     * non-null when there are purchases. A null or empty result still returns 0.
     */
    private static int queryPurchases(String skuType, List<Purchase> purchaseHistoryList) {
        if (skuType.isEmpty()) {
            return -1000;
        }

        synchronized (INSTANCE) {
            if (!isClientReady()) {
                return -1001;
            }
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);

            if (result == null) {
                return -1002;
            }

            int responseCode = result.getResponseCode();
            if (responseCode == BillingResponseCode.OK) {
                List<Purchase> purchaseList = result.getPurchasesList();
                if (purchaseList != null && !purchaseList.isEmpty()) {
                    purchaseHistoryList.addAll(purchaseList);
                }
                return 0;
            }
            else {
                // A negative code N gives abs(N) and a positive one gives N + 2000. For example,
                // -1 becomes 1 (50001 for in-app) and 3 becomes 2003 (52003).
                return responseCode < 0 ? Math.abs(responseCode) : responseCode + 2000;
            }
        }
    }


    /**
     * Consume an in-app purchase item.
     *
     * @param productId             Product id to consume.
     * @param sku                   SKU to consume.
     * @param token                 Token received from purchased process.
     * @param developerPayload      Developer payload.
     * @param consumeFinishListener Result calling back event.
     */
    public final int consumePurchase(String productId, String sku, final String token, final String developerPayload, Object source, GPBConsumeFinishedListener consumeFinishListener) {
        // Checks run in this order, so an empty token and an empty payload together report 71000.
        if (token == null || token.isEmpty()) {
            return 71000;
        }
        if (developerPayload == null || developerPayload.isEmpty()) {
            return 71003;
        }

        synchronized (INSTANCE) {
            // Only a null client is rejected here; readiness is not checked, unlike the query and
            // launch paths.
            if (GPBillingHelper.isClientNull()) {
                return 71002;
            }

            // This subclass only delegates; it exists because ConsumeCallback is abstract.
            ConsumeCallback callback = new ConsumeCallback(productId, sku, token, source, consumeFinishListener) {
                @Override
                public final void onConsumeResponse(BillingResult billingResult, String outToken) {
                    super.onConsumeResponse(billingResult, outToken);
                }
            };

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .setDeveloperPayload(developerPayload)
                    .build();
            // 0 means the request was sent; the outcome arrives through the listener as success,
            // 73000 or 73001.
            billingClient.consumeAsync(consumeParams, callback);
            return 0;
        }
    }

    /**
     * Callback that listens for a consumption to complete.
     */
    abstract class ConsumeCallback implements ConsumeResponseListener {
        private String productType;
        private String sku;
        private String purchaseToken;
        private Object source;
        private GPBillingHelper.GPBConsumeFinishedListener listener;

        public ConsumeCallback(String productType, String sku, String purchaseToken, Object source, GPBillingHelper.GPBConsumeFinishedListener listener) {
            this.productType = productType;
            this.sku = sku;
            this.purchaseToken = purchaseToken;
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (listener == null)
                return;

            final int responseCode = billingResult == null ? -1 : billingResult.getResponseCode();
            if (responseCode == BillingResponseCode.OK) {
                if (outToken == null || outToken.isEmpty()) {
                    listener.onConsumeFailure(73000, responseCode, "GPB_CONSUME_RESPONSE BUT PURCHASE TOKEN IS EMPTY OR NULL!!!");
                    return;
                }
                // If the returned token differs from the requested one, the event is only logged,
                // and the listener receives neither success nor failure.
                if (!outToken.contentEquals(purchaseToken)) {
                    GPBillingLogger.logError("GPB_CONSUME_RESPONSE BUT PURCHASE TOKEN IS DIFFERENT(" + purchaseToken + "/" + outToken + ")");
                    return;
                }
                listener.onConsumeSuccess();
            }
            else {
                listener.onConsumeFailure(73001, responseCode, null);
            }
        }
    }

    /**
     * Callback interface for the result of a consumption.
     */
    public interface GPBConsumeFinishedListener {
        void onConsumeSuccess();

        void onConsumeFailure(int errorCode, int resultCode, String reason);
    }

    /**
     * Launch the billing flow for an in-app product.
     *
     * @param skuId          id of SKU to purchase in.
     * @param details        details of the SKU.
     * @param developPayload developer payload.
     * @param activity       activity to call launch flow.
     * @return 0 = success, otherwise 80000 + abs(code):
     * 81001~81101 parameter, state or exception errors;
     * 85000 + abs(N) for a negative response code N, 86000 + N for a positive response code N.
     */
    public final int launchPurchaseFlow(Activity activity, String skuId, String developPayload, SkuDetails details) {
        // Examples: -1004 gives 81004. User cancel (response 1) becomes 6001, so 86001. A response
        // of -1 becomes 5001, so 85001. An exception gives -1100, so 81100.
        int errorCode = launchBillingFlow(activity, skuId, BillingClient.SkuType.INAPP, null, developPayload, details);
        return errorCode == 0 ? errorCode : 80000 + Math.abs(errorCode);
    }

    /**
     * When called directly, negative return values are local errors and 5000+/6000+ are mapped
     * response codes; 0 means the flow launched.
     */
    public static int launchBillingFlow(Activity activity, String skuId, String type, @Nullable String oldSku, String developPayload, SkuDetails details) {
        if (activity == null) {
            return -1001;
        }
        if (activity.isFinishing()) {
            return -1002;
        }

        if (activity.isDestroyed()) {
            return -1003;
        }

        if (skuId == null || skuId.isEmpty()) {
            return -1004;
        }

        // type must be non-null; only emptiness is checked.
        if (type.isEmpty()) {
            return -1005;
        }

        if (details == null) {
            return -1007;
        }

        synchronized (INSTANCE) {
            if (!GPBillingHelper.isClientReady()) {
                return -1006;
            }

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();


            // oldSku is null for a plain in-app purchase launched through launchPurchaseFlow.
            builder.setOldSku(oldSku);

            builder.setAccountId(null);
            builder.setDeveloperId(null);

            builder.setSkuDetails(details);

            BillingFlowParams flowParams = builder.build();

            try {
                // Any throwable from the launch is turned into a code, so this method does not
                // throw once the client is ready.
                BillingResult flowResult = billingClient.launchBillingFlow_FIXED(activity, flowParams, developPayload);
                int code = flowResult.getResponseCode();
                if (code == BillingResponseCode.OK) {
                    return code;
                }
                code = code < 0 ? Math.abs(code) + 5000 : code + 6000;
                return code;
            } catch (Exception ee) {
                ee.printStackTrace();
                return -1100;
            } catch (Throwable tt) {
                tt.printStackTrace();
                return -1101;
            }
        }
    }


    public static boolean isPlayServicesAvailable(Activity activity, boolean toShow) {
        // An unknown state (no activity or no API instance) counts as available.
        if (activity == null) return true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        if (googleAPI == null) return true;

        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (toShow) {
                try {
                    // 199 is the request code the error dialog reports back to the activity.
                    // Failures to show the dialog are swallowed, and the result is still false.
                    Dialog resultDialog = googleAPI.getErrorDialog(activity, result, 199);
                    if (resultDialog != null) {
                        resultDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable tt) {
                    tt.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns 0 on success. A null context gives -1 and a missing API instance gives -2. Any other
     * status c is returned as c + 100, so it stays above the two local codes.
     */
    public static int getPlayServicesStatus(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        GoogleApiAvailability gav = GoogleApiAvailability.getInstance();
        if (gav == null) {
            return -2;
        }

        int code = gav.isGooglePlayServicesAvailable(ctx);
        if (code != ConnectionResult.SUCCESS) {
            //+100 -> error code
            code += 100;
        }
        return code;
    }


}
