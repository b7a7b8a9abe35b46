package com.cmcm.util;

import android.os.Process;

public class NetTrafficMonitor {

    /**
     * Read once at class load.
     */
    private static final int appUid = Process.myUid();
    private static final Object LOCK = new Object();

    public static class TrafficStatSample {
    }

    public static class TrafficResult {
    }
}
