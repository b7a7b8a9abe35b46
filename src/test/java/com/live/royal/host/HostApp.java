package com.live.royal.host;

import com.cmcm.BloodEyeApplication;

/**
 * The host's part before the app starts: the server stand-in runs and the app's own server
 * setting (the host replacement that HostDefine reads) points at it. Then the app starts as it is.
 */
public class HostApp extends BloodEyeApplication {
    @Override
    public void onCreate() {
        AppHost.prepare(this);
        beforeStart();
        super.onCreate();
    }

    /** What the device holds before the app starts: nothing more here. */
    void beforeStart() {
    }
}
