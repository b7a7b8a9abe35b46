package com.cm.common.util;

/**
 * Getters only; implementations decide where each value comes from.
 */
public interface ICommonCloudConfig {
    boolean isEnabled();

    boolean isPushEnabled();

    boolean isAutoRefresh();

    boolean isDebugMode();

    int getCacheSize();

    String getServerUrl();

    boolean isCacheEnabled();

    int getRetryCount();

    int getTimeout();
}
