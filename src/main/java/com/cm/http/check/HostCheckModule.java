package com.cm.http.check;

import android.content.Context;

import com.cm.common.common.AsyncActionCallback;

import java.io.File;

/**
 * Static facade over a single HostCheckModuleI. Every method checks for a missing delegate and
 * falls back to a fixed default or does nothing, so callers never need their own null check before
 * setDelegate runs.
 */
public class HostCheckModule {
    private static HostCheckModuleI delegate;

    /**
     * Replaces any earlier delegate. Passing null puts every method back on its fallback value.
     */
    public static void setDelegate(HostCheckModuleI delegate) {
        HostCheckModule.delegate = delegate;
    }

    /**
     * 开关是否打开
     */
    public static boolean isEnabled() {
        if (delegate == null) {
            return false;
        }
        return delegate.isEnabled();
    }

    /**
     * 是否使用了
     */
    public static boolean isRunning() {
        if (delegate == null) {
            return false;
        }
        return delegate.isRunning();
    }

    public static void setProgress(int progress) {
        if (delegate != null) {
            delegate.setProgress(progress);
        }
    }

    /** 超时时间秒 */
    public static int getTimeout() {
        // Fallback timeout of 70, in seconds as the interface doc says, used before a delegate is
        // set.
        if (delegate == null) {
            return 70;
        }
        return delegate.getTimeout();
    }

    /**
     * 上报域名检测结果
     */
    public static void reportHost(String host, int type, int times) {
        if (delegate != null) {
            delegate.reportHost(host, type, times);
        }
    }

    /**
     * 是否准备好
     */
    public static boolean isReady() {
        // Returns false whether or not a delegate is set. The delegate is never asked.
        if (delegate == null) {
        }
        return false;
    }

    /**
     * 获取当前HOST
     */
    public static String getCurrentHost() {
        if (delegate == null) {
            return null;
        }
        return delegate.getCurrentHost();
    }

    /**
     * reset
     */
    public static void resetState() {
        if (delegate != null) {
            delegate.resetState();
        }
    }

    /**
     * 加入流量
     * 
     * @param up
     * @param down
     */
    public static void recordTraffic(long up, long down) {
        if (delegate != null) {
            delegate.recordTraffic(up, down);
        }
    }

    /**
     * 获取最大重试次数
     */
    public static int getRetryCount() {
        // With no delegate the retry count is 1, so a caller's loop still makes one attempt.
        if (delegate == null) {
            return 1;
        }
        return delegate.getRetryCount();
    }

    /**
     * 获取时间
     */
    public static long getTimestamp() {
        // 0 stands for "no timestamp" when no delegate is set.
        if (delegate == null) {
            return 0;
        }
        return delegate.getTimestamp();
    }

    /**
     * The facade takes (host, result) but the interface declares reportResult(value, host).
     * Arguments go through by position, so host lands in the parameter named value.
     */
    public static void reportResult(String host, String result) {
        if (delegate != null) {
            delegate.reportResult(host, result);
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
    public static void reportError(String url, String code,
            Exception ex, long costs, HostCheckConnectReport.HostCheckStep step, String currTag) {
        if (delegate != null) {
            delegate.reportError(url, code, ex, costs, step, currTag);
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
    public static void reportFailure(String url, String tag, String errorMsg,
            long costTime, HostCheckConnectReport.HostCheckStep step, String currTag) {
        // This narrower overload fills the fuller interface call with fixed values: code 0,
        // hasData true, isCostAll true, retries 0.
        if (delegate != null) {
            delegate.reportFailure(url, tag, 0, errorMsg, true, costTime, true, step, 0, currTag);
        }
    }

    /**
     * 上报信息
     */
    public static void reportInfo(String value1, String value2, String value3,
            String value4, String errorMsg, String currTag) {
        if (delegate != null) {
            delegate.reportInfo(value1, value2, value3, value4,errorMsg,currTag);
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
    public static void checkHost(String host, AsyncActionCallback callback, boolean force) {
        if (delegate != null) {
            delegate.checkHost(host, callback, force);
        }
    }

    /**
     * @param file
     * @param codec
     */
    public static boolean verifyFile(File file, String codec) {
        if (delegate == null) {
            return false;
        }
        return delegate.verifyFile(file, codec);
    }

    public static void setRetryCount(int startupRetryCount) {
        if (delegate != null) {
            delegate.setRetryCount(startupRetryCount);
        }
    }

    public static String getProxyHost() {
        if (delegate == null) {
            return null;
        }
        return delegate.getProxyHost();
    }

    /**
     * Contract for the real implementation. The facade only forwards to it, so every method here
     * needs a matching static wrapper above.
     */
    public interface HostCheckModuleI {
        /**
         * 开关是否打开
         */
        boolean isEnabled();

        /**
         * 是否使用了
         */
        boolean isRunning();

        /**
         * reset
         */
        void resetState();

        /**
         * 获取当前HOST
         */
        String getCurrentHost();

        /**
         * 超时时间秒
         */
        int getTimeout();

        /**
         * 获取时间
         */
        long getTimestamp();

        void setRetryCount(int startupRetryCount);

        void setProgress(int progress);

        void reportInfo(String value1, String value2, String value3,
                String value4, String errorMsg, String currTag);

        void reportFailure(String url, String tag, int code, String errorMsg,
                boolean hasData, long costTime, boolean isCostAll, HostCheckConnectReport.HostCheckStep step,
                int retries, String currTag);

        void reportError(String url, String code, Exception ex, long costs,
                HostCheckConnectReport.HostCheckStep step, String currTag);

        void reportResult(String value, String host);

        /**
         * 获取最大重试次数
         */
        int getRetryCount();

        void reportHost(String host, int type, int times);

        void recordTraffic(long up, long down);

        /**
         * return Application Context;
         */
        Context getContext();

        boolean verifyFile(File file, String codec);

        void checkHost(String host, AsyncActionCallback callback, boolean force);

        /**
         * get Proxy Host;
         */
        String getProxyHost();
    }

}
