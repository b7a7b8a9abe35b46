/*
 * Logs checkout, purchase, registration and level events to the Facebook app events logger,
 * creating a new AppEventsLogger on the application instance for each event. A purchase is priced
 * by finding its product id in productInfo, which must be assigned on the lazily created singleton
 * before logPurchase is called. The other event methods are static and need no instance.
 */
package com.cmcm.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.BloodEyeApplication;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.ProductInfo;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookHelper {

    private static FacebookHelper instance;
    public ProductInfo productInfo;

    private FacebookHelper() {

    }

    public final static FacebookHelper getInstance() {
        if (instance == null)
            instance = new FacebookHelper();
        return instance;
    }

    public static void enableAutoLogging() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    //充值点击事件统计
    public static void logInitiatedCheckout(Commodity productInfo) {
        if (productInfo == null) {
            return;
        }

        AppEventsLogger logger = AppEventsLogger.newLogger(BloodEyeApplication
                .getInstance());
        Bundle params = new Bundle();
        // money is counted in hundredths, so 499 is logged as 4.99.
        params.putDouble("fb_currency", Double.valueOf(productInfo.money) / 100);
        logger.logEvent("fb_mobile_initiated_checkout", params);
    }

    //购买成功统计
    public void logPurchase(String productId, String transId) {
        // A missing id, productInfo, commodity list or matching product ends the call without
        // logging anything.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(transId)) {
            return;
        }

        if (productInfo == null) return;
        if (productInfo.commodities == null) return;
        if (productInfo.commodities.size() <= 0) return;

        int index = -1;
        // The first non-null commodity with an equal productId is used, and null entries are
        // skipped.
        for (int i = 0; i < productInfo.commodities.size(); i++) {
            Commodity product = productInfo.commodities.get(i);

            if (product == null) continue;
            if (TextUtils.equals(productId, product.productId)) {
                index = i;
                break;
            }
        }

        if (index < 0) return;

        Commodity product = productInfo.commodities.get(index);

        AppEventsLogger logger = AppEventsLogger.newLogger(BloodEyeApplication
                .getInstance());
        Bundle bundle =new Bundle();
        bundle.putCharSequence("TRANSID",transId);
        // Always logged in USD, with money/100 as the amount and the transaction id under TRANSID.
        logger.logPurchase(BigDecimal.valueOf(Double.valueOf(product.money) / 100),
                Currency.getInstance("USD"),bundle);
    }

    //完成注册
    public static void logCompleteRegistration() {
        AppEventsLogger logger = AppEventsLogger.newLogger(BloodEyeApplication
                .getInstance());
        logger.logEvent("fb_mobile_complete_registration");
    }

    //升级成功
    public static void logLevelAchieved(long id) {
        // Only these three level ids produce an event; any other id is ignored.
        if (id == 2 || id == 15 || id == 18) {
            AppEventsLogger logger = AppEventsLogger
                    .newLogger(BloodEyeApplication.getInstance());

            Bundle params = new Bundle();
            params.putDouble("fb_level", id);

            logger.logEvent("fb_mobile_level_achieved", params);
        }
    }

}
