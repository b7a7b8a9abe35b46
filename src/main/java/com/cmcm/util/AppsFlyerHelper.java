package com.cmcm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.Commons;
import com.torrovex.money.util.ProductInfo;

/**
 * The app's AppsFlyer attribution: the follow event, the products last shown for the
 * purchase revenue event, and the page an ad campaign install should open first.
 */
public class AppsFlyerHelper {
    /** ReportUtil flag of the AppsFlyer reporter. */
    public static final int REPORT_FLAG = 1;
    private static final String KEY_CAMPAIGN_LINK = "af_campaign_deeplink";
    private static final AppsFlyerHelper INSTANCE = new AppsFlyerHelper();

    /** The recharge products last shown, to find the price of a purchase. */
    public ProductInfo productInfo;

    public static AppsFlyerHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled() {
        return CloudConfigExtra.getInt("appsflyer", "switch", 1) == 1;
    }

    public void countFollow() {
        if (isEnabled()) {
            ReportUtil.report(REPORT_FLAG, "af_follow", null);
        }
    }

    /** Whether the install came from an ad campaign whose page has not been opened yet. */
    public boolean hasAdCampaign() {
        return !TextUtils.isEmpty(ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString(KEY_CAMPAIGN_LINK, ""));
    }

    /** Opens the campaign's page once; true when it was opened. */
    public boolean checkSkipFromAd(Activity activity) {
        ServiceConfigManager config = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        String link = config.getString(KEY_CAMPAIGN_LINK, "");
        if (activity == null || TextUtils.isEmpty(link)) {
            return false;
        }
        config.saveString(KEY_CAMPAIGN_LINK, "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(activity.getPackageName());
        return Commons.startActivitySafely(activity, intent);
    }
}
