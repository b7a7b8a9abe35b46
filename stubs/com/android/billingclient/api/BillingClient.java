// Stand-in for the Play billing client (com.android.billingclient.api): the client's calls and codes.
package com.android.billingclient.api;

import android.app.Activity;

public abstract class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public abstract boolean isReady();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener);
}
