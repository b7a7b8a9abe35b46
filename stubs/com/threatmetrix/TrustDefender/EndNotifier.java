// Stand-in for the ThreatMetrix device profiling SDK (com.threatmetrix.TrustDefender): told how a profiling request ended.
package com.threatmetrix.TrustDefender;

public interface EndNotifier {
    void complete(Profile.Result result);
}
