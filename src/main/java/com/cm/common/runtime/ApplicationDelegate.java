package com.cm.common.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.app.infoc.ChannelUtils;
import com.cm.common.util.ICommonCloudConfig;
import com.cm.common.util.IKewlLogger;
import com.cm.common.webview.CMWebViewStat;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the application context for the shared layers and forwards their host calls (login, goto,
 * reports, activity state) to the implementations the application registers at start.
 */
public class ApplicationDelegate {

    private static final String TAG = "ApplicationDelegate";

    public static int screenWidth;
    public static int screenHeight;

    private static Application sApplication;
    private static AppHost sHost;
    private static ICommonInfo sCommonInfo;
    private static ICommonCloudConfig sCloudConfig;
    private static IKewlLogger sLogger;
    private static Tracer sTracer;
    private static long sAppStartTime;

    /**
     * Answers the application gives the shared layers.
     */
    public interface ICommonInfo {
        boolean isTestEnvironment();

        String getLogFileTempPath();

        String getVersionName();

        int getVersionCode();

        String getSdkValue();

        String getSdkValueAlt();

        boolean isFirstRun();

        String getDeviceId();

        boolean isNewUser();

        boolean isPrivacyAuthorized();

        Location getLastLocation();

        String getCityName(double latitude, double longitude);

        int getScreenWidth();

        boolean isSdkFlagOne();

        boolean isSdkFlagTwo();

        int getDefaultBackgroundRes();

        int getBadgeIcon(int aVipLevel);

        void reportFrescoError(Exception e);

        void reportTracer(String aMsgType, Map<String, String> aReportInfo, boolean aInfoc, boolean aKs);

        void reportNetworkError(String aEventId, boolean aResult, long aFetchDataTime, long aParseDataTime, long aValidateDataTime,
                Throwable aError, String aCardId);

        void reportExceptionTrace(String aEventId, boolean aResult, long aBgLocationTotalTime, long aBgLocationReportTime,
                long aBgLocationTime, long aTotalTime, long aLocationTime, long aReportTime, Exception aExcept, int aLocationSize,
                int aAddressSize, String aAddress, String aCity, int aStrategy, long aStartTime, long aTraceId, long aTraceTimeDiff);

        void onActivityCreated(Activity activity, int aFromType);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity, int aFromType);

        Activity getTopActivity();

        void recordActivityFinish(Activity activity, int aFromType);

        ArrayList<Activity> getActivitiesByName(String aActivityTagName);

        void reportStream(int aType, String aFrom, String aTo, short aChannel, byte aNetType, short aTabCount, String aVideoId,
                byte aActionType, byte aRow);

        void requestBanners();

        void openLogin(Context aContext, int aNeedCallback, int aBackToHome);

        void onFollowChanged(String aLiveId, boolean aIsFollow);

        void goTo(Activity aActivity, Object goToPage, Object aIntentExtra);

        boolean isVideoListActivity(Context aContext);

        boolean isVideoShortActivity(Context aContext);

        void reportCaughtException(Throwable anException);

        Object createUploader();

        boolean checkSkipFromAd(Activity aActivity);

        boolean isSearchActivityRunning();

        int getResumedActivityCount();

        default void startLogin(Context aContext, int aNeedCallback, int aBackToHome) {
            openLogin(aContext, aNeedCallback, aBackToHome);
        }

    }

    /**
     * Reports and network answers for the web view and bug probes.
     */
    public interface Tracer {
        void reportBugProbe(int maincode, int subcode, String descr);

        boolean isStableNetwork(String host, long ts_start, long ts_end);

        void pingGoogle(CMWebViewStat cmWebViewStat);

        boolean hasResumedActivity();

        void reportWebStat(CMWebViewStat aStat);
    }

    /**
     * The application context as the shared layers see it, with the host calls on it.
     */
    public static class AppHost extends ContextWrapper {

        AppHost(Context base) {
            super(base);
        }

        public int getActivityCount() {
            return sCommonInfo.getResumedActivityCount();
        }

        public boolean isBackground() {
            return sCommonInfo.getResumedActivityCount() == 0;
        }

        public Activity getCurrentActivity() {
            return sCommonInfo.getTopActivity();
        }

        public String getAppDataPath() {
            return getApplicationInfo().dataDir;
        }

        public String getCountryAndCity(double latitude, double longitude) {
            return sCommonInfo.getCityName(latitude, longitude);
        }

        public Location getLastLocation() {
            return sCommonInfo.getLastLocation();
        }

        public int getVersionCode() {
            return sCommonInfo.getVersionCode();
        }

        public void onSwipeDataAdded(int page, String vid, String uid, short sn, byte showType, short labelId, String labelName,
                byte liveType, byte act) {
            sCommonInfo.reportStream(page, vid, uid, sn, showType, labelId, labelName, liveType, act);
        }

        public String getVersionName() {
            return sCommonInfo.getVersionName();
        }

        public boolean isNewUser() {
            return sCommonInfo.isNewUser();
        }

        public boolean isNewVersion() {
            return sCommonInfo.isFirstRun();
        }

        public boolean isReportEnabled() {
            return sCommonInfo.isPrivacyAuthorized();
        }

        public Object getVideoUploader() {
            return sCommonInfo.createUploader();
        }

        public void performGoto(Activity activity, Object gotoPage, Object extra) {
            sCommonInfo.goTo(activity, gotoPage, extra);
        }

        public void openLogin(Context context, int needCallback, int backToHome) {
            sCommonInfo.openLogin(context, needCallback, backToHome);
        }

        public void startLogin(Context context, int needCallback, int backToHome) {
            openLogin(context, needCallback, backToHome);
        }

        public boolean isMainActivity(Context context) {
            return sCommonInfo.isVideoListActivity(context);
        }

        public boolean isNoNetwork(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        }

        public boolean isContextValid(Context context) {
            if (context == null) {
                return false;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            return true;
        }

        public void refreshBannerData() {
            sCommonInfo.requestBanners();
        }

        public void updateFollowState(String openId, boolean isFollow) {
            sCommonInfo.onFollowChanged(openId, isFollow);
        }

        public void reportException(Throwable e) {
            sCommonInfo.reportCaughtException(e);
        }

        public void report(String msgType, Map<String, String> data, boolean infoc, boolean ks) {
            sCommonInfo.reportTracer(msgType, data, infoc, ks);
        }

        /**
         * The outcome of one network request, with its time from start to end.
         */
        public void reportHttpResult(String url, boolean success, long startTime, long endTime, long size, Exception error,
                String extra) {
            sCommonInfo.reportNetworkError(url, success, endTime - startTime, 0L, 0L, error, extra);
        }

        public void reportEvent(String msgType, Map<String, String> data, boolean infoc, boolean ks) {
            report(msgType, data, infoc, ks);
        }

        public void reportData(String msgType, Map<String, String> data, boolean infoc, boolean ks) {
            report(msgType, data, infoc, ks);
        }
    }

    public static void init(Application application) {
        sApplication = application;
        sHost = new AppHost(application);
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static void setCloudConfig(ICommonCloudConfig config) {
        sCloudConfig = config;
    }

    public static void setLogger(IKewlLogger logger) {
        sLogger = logger;
    }

    public static void setCommonInfo(ICommonInfo commonInfo) {
        sCommonInfo = commonInfo;
    }

    public static void setTracer(Tracer tracer) {
        sTracer = tracer;
    }

    public static void setAppStartTime(long appStartTime) {
        sAppStartTime = appStartTime;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static Context c() {
        return sApplication;
    }

    public static AppHost getInstance() {
        return sHost;
    }

    public static AppHost getHost() {
        return sHost;
    }

    public static AppHost getDelegate() {
        return sHost;
    }

    public static AppHost getAppHost() {
        return sHost;
    }

    public static AppHost getHostBridge() {
        return sHost;
    }

    public static AppHost getReporter() {
        return sHost;
    }

    public static AppHost getNetStatReporter() {
        return sHost;
    }

    public static AppHost getStatReporter() {
        return sHost;
    }

    public static ICommonInfo getCommonInfo() {
        return sCommonInfo;
    }

    public static int getVersionCode() {
        return sCommonInfo.getVersionCode();
    }

    public static String getVersionName() {
        return sCommonInfo.getVersionName();
    }

    public static String getChannel() {
        return ChannelUtils.getChannel();
    }

    public static String getAppName() {
        return sApplication.getApplicationInfo().loadLabel(sApplication.getPackageManager()).toString();
    }

    public static void log(String msg) {
        if (sLogger != null) {
            sLogger.log(msg);
        }
    }

    public static void a(String msg) {
        log(msg);
    }

    public static void markStartupStep(String step) {
        log(step + " : " + (System.currentTimeMillis() - sAppStartTime));
    }

    public static void reportBug(int mainCode, int subCode, String descr) {
        if (sTracer != null) {
            sTracer.reportBugProbe(mainCode, subCode, descr);
        } else {
            Log.w(TAG, mainCode + "," + subCode + " : " + descr);
        }
    }

    public static void report(int mainCode, int subCode, String descr) {
        reportBug(mainCode, subCode, descr);
    }

    public static void a(int mainCode, int subCode, String descr) {
        reportBug(mainCode, subCode, descr);
    }

    public static void reportStat(CMWebViewStat stat) {
        if (sTracer != null) {
            sTracer.reportWebStat(stat);
        }
    }

    public static boolean isNetworkChanged(String url, long startTime, long endTime) {
        if (sTracer == null) {
            return false;
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        return !sTracer.isStableNetwork(host, startTime, endTime);
    }

    public static boolean isForeground() {
        return sTracer != null && sTracer.hasResumedActivity();
    }

    public static int getCloudLevel() {
        return sCloudConfig.getVersionCode();
    }

    public static String getCloudChannel() {
        return sCloudConfig.getVersionName();
    }

    public static boolean isServerDownloadResuming() {
        return sCloudConfig != null && sCloudConfig.isDownloadResumingEnabled();
    }

    public static boolean isStrictSslEnabled() {
        return sCloudConfig != null && sCloudConfig.isHttpTrustEnabled();
    }

    public static boolean isWebViewClearEnabled() {
        return sCloudConfig != null && sCloudConfig.isUseWebClear();
    }

    public static boolean isKeySubClear() {
        return sCloudConfig != null && sCloudConfig.isManualWebClearCache();
    }

    public static boolean isSyncHostEnabled() {
        return sCloudConfig != null && sCloudConfig.isChinaRegion();
    }
}
