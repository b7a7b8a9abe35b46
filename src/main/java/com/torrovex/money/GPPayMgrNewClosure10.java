/*
 * Runs after an in-app purchase has been consumed, to update client-side records. It sends a
 * positive gold total to the account manager and UI callback. When the bought SKU is found in the
 * cached product list, it reports revenue through AppsFlyer. It then logs the purchase through the
 * Facebook helper and, if asked, tells the owner the purchase succeeded. All inputs come in
 * through the constructor; run also reads the owner's uiCallback and the AppsFlyer helper's
 * productInfo, which LiveRechargeManager.deliverProductInfo fills when product data arrives.
 */
package com.torrovex.money;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.AppsFlyerHelper;
import com.cmcm.util.FacebookHelper;
import com.torrovex.money.util.Commodity;

import java.util.HashMap;
import java.util.Map;

final class GPPayMgrNewClosure10 implements Runnable {
    private GPPayMgrNew owner;
    private int resultCode;
    private Purchase purchase;
    private boolean shouldNotify;

    GPPayMgrNewClosure10(GPPayMgrNew owner, int resultCode, Purchase purchase, boolean shouldNotify) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.purchase = purchase;
        this.shouldNotify = shouldNotify;
    }

    @Override
    public final void run() {
        // Any positive gold total goes to the account manager even when no UI callback is set;
        // zero or negative codes skip this block.
        if (resultCode > 0) {
            AccountManager.getInstance().updateGold(resultCode);
            if (owner.uiCallback != null) {
                purchase.getSku();
                // The same positive value is passed to onErrorCode, so the UI gets the gold total
                // through that callback.
                owner.uiCallback.onErrorCode(resultCode);
            }
        }
        AppsFlyerHelper helper = AppsFlyerHelper.getInstance();
        String productId = purchase.getSku();
        String orderId = purchase.getOrderId();
        boolean appsFlyerEnable = AppsFlyerHelper.isEnabled();
        // Revenue reporting needs AppsFlyer enabled and both the SKU and the order id non-empty.
        // Otherwise the block is skipped, but the Facebook log and the notification below still
        // run.
        if (appsFlyerEnable && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderId)) {
            if (helper.productInfo != null && helper.productInfo.commodities != null && helper.productInfo.commodities.size() > 0) {
                //find sku id from product info
                int index = -1;
                // Linear scan for the first commodity whose productId equals the bought SKU; null
                // entries are skipped, and index stays -1 when nothing matches, so no event is
                // sent.
                for (int i = 0; i < helper.productInfo.commodities.size(); i++) {
                    Commodity data = helper.productInfo.commodities.get(i);
                    if (data != null && TextUtils.equals(productId, data.productId)) {
                        index = i;
                        break;
                    }
                }
                if (index >=0 && index < helper.productInfo.commodities.size()) {
                    String priceStr = helper.productInfo.commodities.get(index).money;
                    // The commodity's money string is scaled by 2/100, e.g. "499" gives 499 * 2 /
                    // 100 = 9.98, which goes out as af_revenue.
                    float cost = Float.valueOf(priceStr) * 2 / 100;
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_revenue", cost);
                    eventValue.put("transid", orderId);
                    eventValue.put("uid", AccountManager.getInstance().getUserId());
                    // The map of revenue, order id and user id is passed with the event name
                    // "Purchase" and the application context to the AppsFlyer instance.
                    AppsFlyerLib.getInstance().a(BloodEyeApplication.getInstance()
                            .getApplicationContext(), "Purchase", eventValue);
                }
            }
        }

        // FB报告充值收入
        FacebookHelper fbHelper = FacebookHelper.getInstance();
        String sku = purchase.getSku();
        String orderId1 = purchase.getOrderId();
        fbHelper.logPurchase(sku, orderId1);

        // Success is reported with the SKU and zeroed codes only when the caller asked for it; the
        // gold, revenue and Facebook steps above run either way.
        if (shouldNotify) {
            owner.notifyResult(true, purchase.getSku(), 1, 0L, 0L, 0L, null, null);
        }
    }
}
