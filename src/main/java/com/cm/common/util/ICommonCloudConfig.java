/*
 * Getters an implementation supplies for feature flags, region, two timing integers and the app's
 * version code and name.
 */
package com.cm.common.util;

public interface ICommonCloudConfig {
    boolean isDownloadResumingEnabled();

    boolean isHttpTrustEnabled();

    boolean isManualWebClearCache();

    boolean isChinaRegion();

    int getCachedTime();

    int getLastStartTime();

    boolean isUseWebClear();

    int getVersionCode();

    String getVersionName();
}
