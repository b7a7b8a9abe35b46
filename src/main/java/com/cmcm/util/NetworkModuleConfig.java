package com.cmcm.util;

import com.cm.crash.ServiceConfigManager;
import com.cm.network.NetworkModule;
import com.cmcm.BloodEyeApplication;

/**
 * The app's network settings for NetworkModule: http dns on (HttpManager sends nothing without
 * it), the other switches and limits at NetworkModule's own defaults, the network monitor on the
 * test switch "https_pack_capture", one host group; records and reports are not kept.
 */
public class NetworkModuleConfig implements NetworkModule.NetworkModuleI {

    @Override
    public boolean isHttpDnsEnabled() {
        return true;
    }

    @Override
    public boolean isPingEnabled() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public String getGroupName(String host) {
        return "common";
    }

    @Override
    public void recordSuccess(String host, boolean enableCache, boolean enablePing, boolean useLocalDns,
                              boolean enableHeartbeat, boolean enableDetect, int maxFailCount, long localDnsExpire) {
    }

    @Override
    public void recordFailure(String host, boolean enableCache, boolean enablePing, boolean useLocalDns,
                              boolean enableHeartbeat, boolean enableDetect, int maxFailCount, long localDnsExpire) {
    }

    @Override
    public void reportStatistic(int type, int time) {
    }

    @Override
    public void reportEvent(String category, String action, String label) {
    }

    @Override
    public int getMaxFailCount() {
        return 5;
    }

    @Override
    public long getLocalDnsExpire() {
        return 2 * 3600;
    }

    @Override
    public int getPingInterval() {
        return 50;
    }

    @Override
    public boolean isHeartbeatEnabled() {
        return true;
    }

    @Override
    public boolean isDetectEnabled() {
        return true;
    }

    @Override
    public boolean isLocalDnsEnabled() {
        return true;
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("https_pack_capture", false);
    }
}
