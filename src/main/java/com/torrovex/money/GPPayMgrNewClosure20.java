/*
 * Connection listener used before repairing orders. A successful billing client setup hands off to
 * owner.repairPendingOrders; a failed setup or a lost connection is reported through reportError
 * as 11002 or 11003.
 */
package com.torrovex.money;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.cmcm.gpbilling.GPBillingHelper;

final class GPPayMgrNewClosure20 extends GPBillingHelper.GPBClientStateListener {
    private GPPayMgrNew owner;

    GPPayMgrNewClosure20(GPPayMgrNew owner) {
        this.owner = owner;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        // A null result counts as response code -1, which is not OK and is reported as a setup
        // failure.
        int responseCode = (null == billingResult) ? -1 : billingResult.getResponseCode();
        if (BillingClient.BillingResponseCode.OK != responseCode) {
            // 调起GP失败
            owner.reportError(1, 11002L, responseCode, 0L, "(REPAIR) Unable to connect Google payment service A " + responseCode, null);
            return;
        }

        owner.repairPendingOrders();
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // 调起GP失败
        owner.reportError(1, 11003L, 0L, 0L, "(REPAIR) Unable to connect Google payment service B 0", null);
    }
}
