// Stand-in for the ThreatMetrix device profiling SDK (com.threatmetrix.TrustDefender): the profiler. No profiling server can be reached, so each request gets a session id and ends with a connection error.
package com.threatmetrix.TrustDefender;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TrustDefender {

    private static final TrustDefender INSTANCE = new TrustDefender();

    private Config config;

    public static TrustDefender getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Config config) {
        if (config == null || config.orgId == null || config.orgId.isEmpty() || config.context == null) {
            throw new IllegalArgumentException("Config needs an org id and a context");
        }
        if (this.config != null) {
            throw new IllegalStateException("Already initialised");
        }
        this.config = config;
    }

    /** Starts profiling: the handle's session id is known at once; the notifier is told the result. */
    public Profile.Handle doProfileRequest(ProfilingOptions options, final EndNotifier notifier) {
        final boolean initialised;
        synchronized (this) {
            initialised = config != null;
        }
        if (!initialised) {
            throw new IllegalStateException("Not initialised");
        }
        final String sessionID = UUID.randomUUID().toString().replace("-", "");
        if (notifier != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifier.complete(new Profile.Result(sessionID, Profile.Status.THM_Connection_Error));
                }
            });
        }
        return new Profile.Handle(sessionID);
    }

    /** Would scan the installed packages for the profile; with no server to send it to, it only checks the state. */
    public void doPackageScan() {
        synchronized (this) {
            if (config == null) {
                throw new IllegalStateException("Not initialised");
            }
        }
    }
}
