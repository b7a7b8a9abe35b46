// Stand-in for the ThreatMetrix device profiling SDK (com.threatmetrix.TrustDefender): the settings of the profiler.
package com.threatmetrix.TrustDefender;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class Config {

    String orgId;
    String fpServer;
    Context context;
    long timeoutMs = 10000;

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public Config setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }

    public Config setTimeout(int timeout, TimeUnit unit) {
        this.timeoutMs = unit.toMillis(timeout);
        return this;
    }
}
