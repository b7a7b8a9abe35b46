// Stand-in for the Play billing client (com.android.billingclient.api): the client, which reaches no store: it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * No store can be reached from here, so nothing is ever bought: the product list is empty, there
 * are no purchases, and every purchase flow ends as not bought (USER_CANCELED). A test may set
 * products and purchases through {@link #setStoreForTest}.
 */
public class GPBillingClientImplFixed extends BillingClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private static final List<SkuDetails> sTestProducts = new ArrayList<>();
    private static final List<Purchase> sTestPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    public GPBillingClientImplFixed(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    /** For tests only: the products the store lists and the purchases it holds. */
    public static void setStoreForTest(List<SkuDetails> products, List<Purchase> purchases) {
        synchronized (sTestProducts) {
            sTestProducts.clear();
            sTestPurchases.clear();
            if (products != null) {
                sTestProducts.addAll(products);
            }
            if (purchases != null) {
                sTestPurchases.addAll(purchases);
            }
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    @Override
    public synchronized boolean isReady() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature " + feature);
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        synchronized (this) {
            if (state == CONNECTED) {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
                return;
            }
            if (state == CLOSED) {
                listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client was closed"));
                return;
            }
            state = CONNECTING;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GPBillingClientImplFixed.this) {
                    if (state != CONNECTING) {
                        return;
                    }
                    state = CONNECTED;
                }
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    @Override
    public synchronized void endConnection() {
        state = CLOSED;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return launchBillingFlow_FIXED(activity, params, null);
    }

    /** Starts a purchase flow; no purchase can be made here, so it ends as cancelled by the user. */
    public BillingResult launchBillingFlow_FIXED(Activity activity, BillingFlowParams params, String developerPayload) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params == null || params.getSkuDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy");
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not bought"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        final boolean ready = isReady();
        if (ready && params.getSkusList() != null) {
            synchronized (sTestProducts) {
                for (SkuDetails details : sTestProducts) {
                    if (params.getSkusList().contains(details.getSku())
                            && (params.getSkuType() == null || params.getSkuType().equals(details.getType()))) {
                        found.add(details);
                    }
                }
            }
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ready ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), ready ? found : null);
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (sTestProducts) {
            for (Purchase purchase : sTestPurchases) {
                for (SkuDetails details : sTestProducts) {
                    if (details.getSku().equals(purchase.getSku()) && details.getType().equals(skuType)) {
                        owned.add(purchase);
                    }
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned);
    }

    @Override
    public void consumeAsync(final ConsumeParams consumeParams, final ConsumeResponseListener listener) {
        final String token = consumeParams.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!isReady()) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (sTestProducts) {
                for (int i = 0; i < sTestPurchases.size(); i++) {
                    if (sTestPurchases.get(i).getPurchaseToken().equals(token)) {
                        sTestPurchases.remove(i);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final BillingResult consumed = result(code, "");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(consumed, token);
            }
        });
    }
}
