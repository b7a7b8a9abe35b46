/*
 * Static helpers for the API level check, CPU features from /proc/cpuinfo, calendar-day comparison
 * in the default time zone, and cached version values. getVersionCode and getVersionName share one
 * cache, and each fills both fields from ApplicationDelegate after a package lookup succeeds, so
 * whichever runs first fills the other too.
 */
package com.cm.common.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cm.common.runtime.ApplicationDelegate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

/**
 *  一些常用的判断逻辑
 */
public class BaseUtils {

    /**
     * -1 here and null below mean not yet loaded; a failed lookup returns the sentinel without
     * caching, so the next call retries.
     */
    private static int sdkCachedVersionCode = -1;
    private static String cachedVersionName;

    public static boolean isAtLeastHoneycomb() {
	return android.os.Build.VERSION.SDK_INT >= 11;
    }


    /**
     * 获取cpu特征
     *
     * @return
     */
    public static String getCpuFeatures() {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        FileReader fileReader = null;
        // Any Throwable while reading is swallowed, returning whatever was collected so far,
        // possibly an empty string.
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader, 8192);
            String line = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("Features")) {
                    // Tokens 0 and 1 are taken as the key and the colon, e.g. "Features : neon
                    // vfp" gives "neon vfp " with a trailing space; every Features line found is
                    // appended.
                    String[] cpuInfo = line.split("\\s+");
                    if (cpuInfo.length >= 2) {

                        for (int i = 2; i < cpuInfo.length; ++i) {
                            result.append(cpuInfo[i]).append(" ");
                        }

                    }
                }
            }
        } catch (Throwable throwable) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * 传入<code>time1</code>和<code>time2</code>,判断两个日期是否相同,精确到
     * <i>日</i>
     *
     * @param time1
     * @param time2
     * @return <code>true</code> 两个日期相同<br/>
     * <code>false</code> 两个日期不同
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both day-of-year and year must match, so the same day number in two different years
        // gives false.
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static boolean isPreviousDay(long from, long to) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(from);

        Calendar c2 = Calendar.getInstance();
        // Calendar.add rolls the year over, which is what lets the year comparison below hold
        // across a year end.
        c2.setTimeInMillis(to);

        // True when `from` falls exactly one calendar day after `to`, e.g. day 61 against day 60,
        // or 1 January against 31 December of the previous year.
        c2.add(Calendar.DAY_OF_YEAR, 1);
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static int getVersionCode() {
        if (sdkCachedVersionCode == -1) {
            try {
                // Only success of this lookup matters here; on success both cached fields are
                // filled from ApplicationDelegate.
                ApplicationDelegate.getContext().getPackageManager().getPackageInfo(ApplicationDelegate.getContext().getPackageName(), 0);
                sdkCachedVersionCode = ApplicationDelegate.getCloudLevel();
                cachedVersionName = ApplicationDelegate.getCloudChannel();
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }
        return sdkCachedVersionCode;
    }

    public static String getVersionName(Context context) {
        if (cachedVersionName == null) {
            try {
                // Uses the given context for the lookup, but the stored values come from
                // ApplicationDelegate as in getVersionCode.
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sdkCachedVersionCode = ApplicationDelegate.getCloudLevel();
                cachedVersionName = ApplicationDelegate.getCloudChannel();
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return cachedVersionName;
    }
}
