// Stand-in for the Play billing client (com.android.billingclient.api): told how consuming a purchase ended.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
