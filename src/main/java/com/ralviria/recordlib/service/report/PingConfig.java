package com.ralviria.recordlib.service.report;

/**
 * One network probe run by NetTestManager: it records when it started and ended (ms) and tells
 * its callback whether the probe succeeded.
 */
public abstract class PingConfig {

    public interface GoogleTestCb {
        void onResult(boolean success);
    }

    public long startTs;
    public long endTs;
    private GoogleTestCb testCb;

    public void setTestCb(GoogleTestCb testCb) {
        this.testCb = testCb;
    }

    /**
     * Runs the probe on the caller's thread and reports the result to the callback, if one is set.
     */
    final void runTest() {
        startTs = System.currentTimeMillis();
        boolean success = test();
        endTs = System.currentTimeMillis();
        if (testCb != null) {
            testCb.onResult(success);
        }
    }

    protected abstract boolean test();
}
