/*
 * Answers the common module's cloud-config interface for this app. Switch questions are forwarded
 * to CloudConfigDefine or CloudConfigExtra, and app-wide values come from BloodEyeApplication,
 * GlobalEnv and Env. A single lazily created instance is shared through getInstance.
 */
package com.cmcm.util;

import com.cm.common.util.ICommonCloudConfig;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cms_cloud_config.CloudConfigExtra;

public class CloudDownloadConfig implements ICommonCloudConfig {

    private static CloudDownloadConfig instance;


    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public synchronized static CloudDownloadConfig getInstance() {
        if(instance == null) {
            instance = new CloudDownloadConfig();
        }
        return instance;
    }



    @Override
    public final boolean isDownloadResumingEnabled() {
        Integer.valueOf(2);
        // The sense is inverted compared with CloudConfigDefine's flags. Resuming is on when the
        // key is 0 or falls back to 0, and any other value, such as 1, turns it off.
        return CloudConfigExtra.getInt("download_resuming", "is_download_resuming", 0) == 0;
    }

    @Override
    public final boolean isHttpTrustEnabled() {

        // Both conditions must hold: the cloud trust_switch equals 1, and the locally stored
        // https_pack_capture preference is not true, falling back to false.
        return CloudConfigDefine.isHttpTrustSwitchOn() &&
                !ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("https_pack_capture", false);
    }


    @Override
    public final boolean isManualWebClearCache() {
        return CloudConfigDefine.isManualWebClearCash();
    }



    @Override
    public final boolean isChinaRegion() {
        // The region is decided from the user's ISO country code through GlobalEnv.isChina.
        String userCountryIso =  GlobalEnv.getIsoCountryCode();
        return GlobalEnv.isChina(userCountryIso);
    }

    @Override
    public final int getCachedTime() {
        return (int) BloodEyeApplication.cachedTime;
    }

    @Override
    public final int getLastStartTime() {
        return (int) BloodEyeApplication.lastStartTime;
    }


    @Override
    public final boolean isUseWebClear() {
        return CloudConfigDefine.isUseWebClear();
    }

    @Override
    public final int getVersionCode() {
        return Env.getVersionCode();
    }

    @Override
    public final String getVersionName() {
        return Env.getVersionName();
    }
}
