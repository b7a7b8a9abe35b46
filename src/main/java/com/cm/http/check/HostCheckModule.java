/*
 * Static facade that hands host-check queries and reports to one delegate registered through
 * setDelegate, so callers never hold the delegate themselves. Each method that forwards checks the
 * delegate for null first. Until a delegate is set, queries return fixed fallbacks (false, null,
 * 0, 1 or the interval default) and reports are dropped. The delegate sits in one static field
 * shared by all callers, so the last setDelegate call wins and passing null brings the fallbacks
 * back. Several facade names differ from the delegate methods they call: scheduleNext calls
 * reportCheckTime, and failRate calls getCloudThreshold.
 */
package com.cm.http.check;

import android.content.Context;

import com.cm.common.common.AsyncActionCallback;

import java.io.File;

public class HostCheckModule {
    /**
     * Holds the one delegate for the whole process; each setDelegate call replaces it.
     */
    private static HostCheckModuleI delegate;

    public static void setDelegate(HostCheckModuleI delegate) {
        HostCheckModule.delegate = delegate;
    }

    /**
     * 开关是否打开
     */
    public static boolean isToastEnabled() {
        if (delegate == null) {
            return false;
        }
        // Returns the delegate's cloud flag; without a delegate the feature reads as off.
        return delegate.isCloudFlagEnabled();
    }

    /**
     * 是否使用了
     */
    public static boolean isLoggedIn() {
        if (delegate == null) {
            return false;
        }
        return delegate.isLoggedIn();
    }

    public static void reportVisitState(int progress) {
        if (delegate != null) {
            delegate.reportToastTips(progress);
        }
    }

    /** 超时时间秒 */
    public static int checkInterval() {
        // Fallback check interval of 70, used before a delegate is set.
        if (delegate == null) {
            return 70;
        }
        return delegate.getCloudTimeout();
    }

    /**
     * 上报域名检测结果
     */
    public static void reportHttpFail(String host, int type, int times) {
        if (delegate != null) {
            // host, type and times pass to reportFailDomain unchanged.
            delegate.reportFailDomain(host, type, times);
        }
    }

    /**
     * 是否准备好
     */
    public static boolean isTest() {
        // Returns false in every case; the null check has no effect on the result.
        if (delegate == null) {
        }
        return false;
    }

    /**
     * 获取当前HOST
     */
    public static String checkHostUrl() {
        if (delegate == null) {
            return null;
        }
        return delegate.getCloudCheckUrl();
    }

    /**
     * reset
     */
    public static void beginCheck() {
        if (delegate != null) {
            // Only calls saveLastCheckTime on the delegate and does nothing else.
            delegate.saveLastCheckTime();
        }
    }

    /**
     * 加入流量
     * 
     * @param up
     * @param down
     */
    public static void scheduleNext(long up, long down) {
        if (delegate != null) {
            // up and down pass to reportCheckTime unchanged.
            delegate.reportCheckTime(up, down);
        }
    }

    /**
     * 获取最大重试次数
     */
    public static int failRate() {
        if (delegate == null) {
            // Without a delegate the threshold falls back to 1.
            return 1;
        }
        return delegate.getCloudThreshold();
    }

    /**
     * 获取时间
     */
    public static long lastCheckTime() {
        if (delegate == null) {
            // Returns 0 when no delegate is set, so no earlier check time is known.
            return 0;
        }
        return delegate.getLastCheckTime();
    }

    /**
     * The facade takes (tag, msg) and hands them to logDebug by position.
     */
    public static void log(String host, String result) {
        if (delegate != null) {
            delegate.logDebug(host, result);
        }

    }

    /**
     * 报告错误
     * 
     * @param url
     * @param code
     * @param ex
     * @param costs
     * @param step
     * @param currTag
     */
    public static void reportConnectError(String url, String code,
            Exception ex, long costs, HostCheckConnectReport.HostCheckStep step, String currTag) {
        if (delegate != null) {
            delegate.reportConnectError(url, code, ex, costs, step, currTag);
        }
    }

    /**
     * 上报服务器返回的异常
     * 
     * @param url
     * @param tag
     * @param errorMsg
     * @param costTime
     * @param step
     * @param currTag
     */
    public static void reportConnect(String url, String tag, String errorMsg,
            long costTime, HostCheckConnectReport.HostCheckStep step, String currTag) {
        if (delegate != null) {
            // Fills the fields this facade does not take with fixed values: code 0, hasData true,
            // isCostAll true and retries 0.
            delegate.reportConnectResult(url, tag, 0, errorMsg, true, costTime, true, step, 0, currTag);
        }
    }

    /**
     * 上报信息
     */
    public static void reportReplace(String value1, String value2, String value3,
            String value4, String errorMsg, String currTag) {
        if (delegate != null) {
            // All six strings pass through in the same order.
            delegate.reportHostCheck(value1, value2, value3, value4,errorMsg,currTag);
        }
    }

    /**
     * 获取 Context
     */
    public static Context getContext() {
        if (delegate == null) {
            return null;
        }
        return delegate.getContext();
    }

    /**
     * check host;
     * 
     * @param host
     * @param callback
     * @param force
     */
    public static void requestCheckList(String host, AsyncActionCallback callback, boolean force) {
        if (delegate != null) {
            // Without a delegate the callback is never invoked here, so a caller waiting on it
            // gets no answer.
            delegate.fetchCheckList(host, callback, force);
        }
    }

    /**
     * @param file
     * @param codec
     */
    public static boolean uploadLogFile(File file, String codec) {
        if (delegate == null) {
            return false;
        }
        // Returns the delegate's own result, or false when no delegate is set.
        return delegate.uploadLogFile(file, codec);
    }

    public static void reportCheckState(int startupRetryCount) {
        if (delegate != null) {
            // startupRetryCount passes to reportNetworkCheckResult unchanged.
            delegate.reportNetworkCheckResult(startupRetryCount);
        }
    }

    public static String getLogHeader() {
        if (delegate == null) {
            return null;
        }
        // Returns the delegate's getSummaryInfo text, or null when no delegate is set, so callers
        // must handle null.
        return delegate.getSummaryInfo();
    }

    /**
     * Contract a host implements to supply settings, stored state and reporting for the host
     * check; each method is reached through a static facade method above.
     */
    public interface HostCheckModuleI {
        /**
         * 开关是否打开
         */
        boolean isCloudFlagEnabled();

        /**
         * 是否使用了
         */
        boolean isLoggedIn();

        /**
         * reset
         */
        void saveLastCheckTime();

        /**
         * 获取当前HOST
         */
        String getCloudCheckUrl();

        /**
         * 超时时间秒
         */
        int getCloudTimeout();

        /**
         * 获取时间
         */
        long getLastCheckTime();

        void reportNetworkCheckResult(int startupRetryCount);

        void reportToastTips(int progress);

        void reportHostCheck(String value1, String value2, String value3,
                String value4, String errorMsg, String currTag);

        void reportConnectResult(String url, String tag, int code, String errorMsg,
                boolean hasData, long costTime, boolean isCostAll, HostCheckConnectReport.HostCheckStep step,
                int retries, String currTag);

        void reportConnectError(String url, String code, Exception ex, long costs,
                HostCheckConnectReport.HostCheckStep step, String currTag);

        void logDebug(String value, String host);

        /**
         * 获取最大重试次数
         */
        int getCloudThreshold();

        void reportFailDomain(String host, int type, int times);

        void reportCheckTime(long up, long down);

        /**
         * return Application Context;
         */
        Context getContext();

        boolean uploadLogFile(File file, String codec);

        void fetchCheckList(String host, AsyncActionCallback callback, boolean force);

        /**
         * get Proxy Host;
         */
        String getSummaryInfo();
    }

}
