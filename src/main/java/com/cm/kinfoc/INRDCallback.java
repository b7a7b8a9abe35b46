package com.cm.kinfoc;

/**
 * Told how long to wait before the next service report.
 */
public interface INRDCallback {
    void onReportDelay(long delay);
}
