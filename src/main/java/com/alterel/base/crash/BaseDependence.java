package com.alterel.base.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;

/**
 * What the crash handler needs from the application: its context, versions and directories, the
 * crash feedback counters, and the state of its activities. The application hands its
 * implementation to MyCrashHandler.
 */
public abstract class BaseDependence {

    public abstract Context getContext();

    public abstract int getVersionCode();

    public abstract int getInnerVersionCode();

    public abstract String getChannel();

    public abstract String getCrashVersion();

    public abstract String getProductId();

    public abstract String getProcessName();

    public abstract String getRootDir();

    public abstract String getCrashFilePrefix();

    public abstract String getCrashTag();

    public abstract String getVersionFileName();

    public abstract void recordCrashTime(long time);

    public abstract void killProcess();

    public abstract long getCrashFeedbackInterval();

    public abstract void setCrashFeedbackInterval(long interval);

    public abstract int getLastBugFeedCount();

    public abstract long getLastBugFeedTime();

    public abstract void setLastBugFeedCount(int count);

    public abstract void setLastBugFeedTime(long time);

    public abstract int getStartedActivityCount();

    public abstract String getTopActivityName();

    public abstract String getActivityCallSequences();

    public abstract String getCountryCodes();

    public abstract String getUid();

    public abstract String getBlankValue();

    /**
     * The build of the system: its display id and fingerprint.
     */
    public String getRomInfo() {
        return Build.DISPLAY + "/" + Build.FINGERPRINT;
    }

    /**
     * The version of the system's SQLite, or "" when it cannot be asked.
     */
    public String getSqliteVersion() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.create(null);
            cursor = db.rawQuery("select sqlite_version()", null);
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * The version name of the installed package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The package of the default home screen, or "" when none is set.
     */
    public static String getLauncherInfo(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
