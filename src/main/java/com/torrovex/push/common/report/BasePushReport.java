/*
 * Abstract base with no members except an empty nested ReportType class.
 */
package com.torrovex.push.common.report;

public abstract class BasePushReport {

    public static class ReportType {
    }
}
