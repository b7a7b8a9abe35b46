package com.cm.kinfoc.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.RuntimeCheck;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * What the infoc reporter needs from the application: its context and files, the stored report
 * times, sampling and the common parameters of each record. The application sets its
 * implementation in infoCommonImpl at start.
 */
public abstract class InfocCommonBase {

    public static boolean initialized = false;
    public static InfocCommonBase infoCommonImpl = null;

    private static final String KEY_LAST_LAUNCHER_ACTIVE_TIME = "infoc_last_launcher_active_time";

    public static InfocCommonBase getInstance() {
        return infoCommonImpl;
    }

    public abstract Application getApplication();

    public abstract long getLastBatchReportTime();

    public abstract void setLastBatchReportTime(long time);

    public abstract File getFilesDir();

    public abstract String getFileMd5(File file);

    public abstract String getStreamMd5(InputStream inputStream);

    public abstract boolean loadJniLibrary();

    public abstract int getVersionCode();

    public abstract long getLastReportServiceTime();

    public abstract void setLastReportServiceTime(long time);

    public abstract double getSampleRatio();

    public abstract int getRandomPercent();

    public abstract int getRandomReportInterval();

    public abstract double getServerSampleRatio();

    public abstract int getMaxBatchCount();

    public abstract int getMaxRetryCount();

    public abstract Map<String, String> getCommonParams();

    public abstract Map<String, String> getServiceReportParams();

    public Context getContext() {
        return getApplication();
    }

    public File getCacheDir() {
        return getApplication().getCacheDir();
    }

    public int nextRandom() {
        return getRandomPercent();
    }

    public long getLastServiceReportTime() {
        return getLastReportServiceTime();
    }

    public void setLastServiceReportTime(long time) {
        setLastReportServiceTime(time);
    }

    public Map<String, String> getServiceParams() {
        return getServiceReportParams();
    }

    public boolean isMainProcess() {
        return RuntimeCheck.isMainProcess();
    }

    public long getLastLauncherActiveTime() {
        return SharedPreferencesStore.getInstance(getContext(), "infoc").getLong(KEY_LAST_LAUNCHER_ACTIVE_TIME, 0L);
    }

    public void setLastLauncherActiveTime(long time) {
        SharedPreferencesStore.getInstance(getContext(), "infoc").edit().putLong(KEY_LAST_LAUNCHER_ACTIVE_TIME, time).apply();
    }

    public int getDpi() {
        return getDisplayMetrics().densityDpi;
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }
}
