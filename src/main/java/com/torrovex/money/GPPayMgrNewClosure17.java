/*
 * Handles the server's reply to creating a subscription order, then starts the Google Play
 * subscription purchase. The reply is cast to the base and subscription-order result types, and a
 * text form of it is kept for error reports. Each failing stage reports through owner.reportError
 * with its own code from 25001 up, then stops. On success, the order id is stored on the reporter
 * and as the owner's developerPayload, the reporter moves to step 6, and launchBillingFlow gets a
 * payload built from the user id and the order id.
 */
package com.torrovex.money;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.user.account.AccountManager;

final class GPPayMgrNewClosure17 implements CMPayServerAPI_NEW.CMPaymentAPIResponseListener {
    private GPPayMgrNew owner;
    /**
     * Set to null by the only constructor, so the billing flow is always launched with a null old
     * SKU.
     */
    private String oldSku;
    private SkuDetails skuDetails;

    GPPayMgrNewClosure17(GPPayMgrNew owner, SkuDetails skuDetails) {
        this.owner = owner;
        this.oldSku = null;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void onResult4(int code, Object data) {
        CMPayServerAPI_OLD.CMPaymentCreateSubsOrderResult result = null;
        CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
        String normalizedData = null;
        try {
            // Null or wrongly typed data leaves baseResult, result, or both null after the
            // catches; the checks below turn that into an error report.
            baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) data;
            result = (CMPayServerAPI_OLD.CMPaymentCreateSubsOrderResult) baseResult.orderResult;
        } catch (java.lang.ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (null != data) {
                // Data whose runtime class is String is kept as is; other objects are turned into
                // text with toString.
                if (data.getClass().isAssignableFrom(String.class)) {
                    normalizedData = (String) data;
                } else {
                    normalizedData = data.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Status falls back to 0 when the reply could not be read, so error reports still carry a
        // number.
        int retStatus = (null == baseResult) ? 0 : baseResult.status;
        // Any code other than 1 counts as a server failure and is reported as 25001 with the code
        // and status.
        if (1 != code) {
            owner.reportError(2, 25001L, code, retStatus, "(SUBS) Server failed to create new order " + code, normalizedData);
            return;
        }

        if (null == baseResult || null == result) {
            owner.reportError(2, 25002L, retStatus, 0L, "(SUBS) The server creates a new order data error.", normalizedData);
            return;
        }

        // 记录本次订阅商品对应的最新后台订单号
        owner.reporter.orderId = result.orderId;
        GPPayMgrNew.access$5800(owner, true, 0L, 0L, 0L, null, null);
        owner.reporter.advanceStep(6);

        // 进入GP购买流程
        String buildPayload = new GPBPayloadSubs(AccountManager.getInstance().getUserId(), result.orderId).toString();
        if (null == buildPayload || buildPayload.isEmpty()) {
            owner.reportError(2, 25004L, 0L, 0L, "(SUBS) Unable to build payload information.", normalizedData);
            return;
        }
        // developerPayload is set only after the payload check passes, so a failed build leaves
        // the previous value.
        owner.developerPayload = result.orderId;

        int error = 0;
        String productId = result.productId;
        GPBillingHelper.getInstance();
        int launchResult = GPBillingHelper.launchBillingFlow(owner.activity, productId, BillingClient.SkuType.SUBS, oldSku, buildPayload, skuDetails);
        if (0 != launchResult) {
            // A non-zero launch result is mapped into the 90000 range by absolute value; for
            // example, -3 and 3 both become 90003.
            error = 90000 + Math.abs(launchResult);
        }
        if (0 != error) {
            owner.reportError(2, 25005L, error, 0L, "(SUBS) The call to subscribe from Google failed " + error, normalizedData);
        }
    }
}
