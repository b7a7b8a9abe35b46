/*
 * Gathers static helpers for the live app. It reads device and build facts (heap limit, Android
 * ids, package name, CPU cores and speed) once and keeps them in static fields. It builds the
 * shared request-parameter map and URL query strings, starts view intents through
 * startActivitySafely, and passes image loads to ImageUtils through callback adapters. Most caches
 * treat 0, null or empty as "not read yet", so such a result is queried again on the next call.
 * Only getCommonParams is synchronized; the other caches are plain static writes. Methods that
 * need a Context but take none get the Application from ApplicationDelegate, so it must be set
 * before they run.
 */
package com.cmcm.live.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.infoc.ChannelUtils;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.SystemUtils;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.http.BatchCheckMgr;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.NetworkMonitor;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CommonsSDK {
    /**
     * Filled together with systemAndroidId and deviceKey by getDeviceId(); an empty deviceKey is
     * what triggers the refill.
     */
    public static String envInfo = "";
    public static String systemAndroidId = "";
    public static String deviceKey = "";
    /**
     * Heap limit in bytes, cached by getMaxMemory(); 0 means not read yet.
     */
    public static long maxMemory = 0;
    /**
     * When set, getMaxMemory() reports 128 MiB (134217728 bytes) whatever the real heap is, so
     * isLowMemory() and isSmallMemory() both return true.
     */
    public static boolean lowMemoryMode = false;
    /**
     * Only a non-empty value is reused; null or empty makes getSecureAndroidId() ask the system
     * again.
     */
    private static String secureAndroidId = null;
    /**
     * One map instance shared by every caller of getCommonParams(); it is created on first use and
     * never replaced.
     */
    private static Map<String, String> commonParams = null;
    public static boolean debugEnabled = false;
    /**
     * CPU core count and max frequency in kHz, cached by isHighEndDevice(); 0 means not read yet,
     * so a 0 result is read again on every call.
     */
    private static int cpuCores = 0;
    private static int cpuFrequency = 0;
    /**
     * Cached by getPackageName2(); empty or null means not resolved yet.
     */
    private static String packageName = null;
    /**
     * Time of the last click that isDoubleClick() let through, in epoch milliseconds.
     */
    private static long lastClickTime = 0;
    /**
     * Shared by every ellipsizeText() call, which resets its anti-aliasing and text size each time
     * before measuring.
     */
    private static Paint textPaint = new Paint();
    /** Set by the application once the image pipeline is set up. */
    public static volatile boolean frescoReady = false;

    /**
     * Resolves the package from a ComponentName built on the Application's own class and caches
     * it, so later calls return the cached string without touching the Application.
     */
    public static String getPackageName2() {
        if (!TextUtils.isEmpty(CommonsSDK.packageName)) {
            return CommonsSDK.packageName;
        }
        Application application = ApplicationDelegate.getApplication();
        final ComponentName componentName = new ComponentName(application, application.getClass());
        return CommonsSDK.packageName = componentName.getPackageName();
    }

    /**
     * True when n is at most 500 ms in the past; a time in the future gives a negative difference
     * and so also counts as recent.
     */
    public static boolean isRecentTime(final long n) {
        return System.currentTimeMillis() - n <= 500L;
    }

    /**
     * Returns true for a click less than 500 ms after the last accepted one and does not move the
     * reference time, so the window is measured from the accepted click. Example: clicks at 1000,
     * 1300 and 1600 ms give false, true, false, since 1600 − 1000 = 600 ≥ 500.
     */
    public static boolean isDoubleClick() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - CommonsSDK.lastClickTime >= 500L) {
            CommonsSDK.lastClickTime = currentTimeMillis;
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive match against the region code; null gives false.
     */
    public static boolean isArRegion(final String anotherString) {
        return "A_AR".equalsIgnoreCase(anotherString);
    }

    public static boolean isUsRegion(final String anotherString) {
        return "A_US".equalsIgnoreCase(anotherString);
    }

    /**
     * The cloud-config threshold is in MiB and is scaled by 1024 × 1024 to bytes before it is
     * compared with the heap limit. getMaxMemory() is called first so the cached value is filled
     * in.
     */
    public static boolean isMemoryAboveThreshold() {
        getMaxMemory();
        return CommonsSDK.maxMemory > CloudConfigDefine.getBroadcastHighMemory() * 1024 * 1024;
    }

    /**
     * The limit is 128 MiB + 3 MiB = 137363456 bytes, so a heap of exactly 131 MiB counts as low,
     * and so does the forced low-memory value.
     */
    public static boolean isLowMemory() {
        getMaxMemory();
        return getMaxMemory() <= 134217728 + 3145728;
    }

    /**
     * 268435456 bytes is 256 MiB.
     */
    public static boolean isSmallMemory() {
        getMaxMemory();
        return CommonsSDK.maxMemory <= 268435456L;
    }

    /**
     * Needs both a heap above 300 MiB (314572800 bytes) and an API level above 22.
     */
    public static boolean isMemoryAbove300M() {
        getMaxMemory();
        return CommonsSDK.maxMemory > 314572800L && Build.VERSION.SDK_INT > 22;
    }

    /**
     * Uses the same MiB-to-bytes scaling as isMemoryAboveThreshold(), against the low threshold
     * from cloud config.
     */
    public static boolean isMemoryBelowThreshold() {
        getMaxMemory();
        return CommonsSDK.maxMemory < CloudConfigDefine.getBroadcastLowMemory() * 1024 * 1024;
    }

    /**
     * Reads Runtime.maxMemory() only once; lowMemoryMode then overwrites the cached value with 128
     * MiB. Because the cached value is then no longer 0, clearing lowMemoryMode afterwards still
     * leaves 128 MiB in place.
     */
    public static long getMaxMemory() {
        if (CommonsSDK.maxMemory == 0L) {
            CommonsSDK.maxMemory = Runtime.getRuntime().maxMemory();
        }
        if (CommonsSDK.lowMemoryMode) {
            CommonsSDK.maxMemory = 134217728L;
        }
        return CommonsSDK.maxMemory;
    }

    /**
     * Builds the key from the device serial followed by the System-table android_id, encoded with
     * the one-argument URLEncoder.encode, which uses the platform default charset. The result is
     * cached in deviceKey, and the two parts are kept in envInfo and systemAndroidId.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(CommonsSDK.deviceKey)) {
            CommonsSDK.envInfo = AppEnvUtils.getDeviceSerial();
            CommonsSDK.systemAndroidId = Settings.System.getString(ApplicationDelegate.getApplication().getContentResolver(), "android_id");
            CommonsSDK.deviceKey = URLEncoder.encode(CommonsSDK.envInfo + CommonsSDK.systemAndroidId);
        }
        return CommonsSDK.deviceKey;
    }

    /**
     * An exception gives "" without caching, so a later call tries again.
     */
    public static String getSecureAndroidId(final Context context) {
        if (!TextUtils.isEmpty(CommonsSDK.secureAndroidId)) {
            return CommonsSDK.secureAndroidId;
        }
        try {
            CommonsSDK.secureAndroidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return CommonsSDK.secureAndroidId;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so the view intent opens in its own task;
     * startActivitySafely() swallows a failure to start.
     */
    public static void openUrl(final Context context, final String s) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
        intent.setFlags(268435456);
        startActivitySafely(context, intent);
    }

    /**
     * First tries the store app directly with a market: URI. Only when that start fails does it
     * fall back to the store's web page over https with the same package id.
     */
    public static void openGooglePlay(final Context context, final String str) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse("market://details?id=" + str));
        if (startActivitySafely(context, intent)) {
            return;
        }
        final Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str));
        intent2.setFlags(268435456);
        startActivitySafely(context, intent2);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because a start from a
     * non-Activity context needs a new task. Any exception, such as no matching activity, is
     * caught and reported as false.
     */
    public static boolean startActivitySafely(final Context context, final Intent intent) {
        boolean started = false;
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
            started = true;
            return started;
        } catch (Exception ex) {
            return started;
        }
    }

    /**
     * On the first call the map is empty, so it is filled with locale, carrier codes, app version,
     * API level, model, channel, network type and time-zone offset. Later calls refresh only
     * countryCode and channelid and return the same shared map, so anything a caller puts into it
     * is seen by all later callers. Synchronization keeps two threads from filling it at once.
     */
    public static synchronized Map<String, String> getCommonParams() {
        if (CommonsSDK.commonParams == null) {
            CommonsSDK.commonParams = new HashMap<String, String>();
        }
        if (!CommonsSDK.commonParams.isEmpty()) {
            CommonsSDK.commonParams.put("countryCode", URLEncoder.encode(GlobalEnv.getIsoCountryCode()));
            CommonsSDK.commonParams.put("channelid", ChannelUtils.getChannelId() + "");
            return CommonsSDK.commonParams;
        }
        // Each value below is captured once here; language, version, network type and time zone
        // are not refreshed on later calls.
        final Configuration configuration = ApplicationDelegate.getApplication().getResources().getConfiguration();
        final String s = configuration.mcc + "";
        final String language = configuration.locale.getLanguage();
        final String s2 = ApplicationDelegate.getVersionName();
        final String s3 = ApplicationDelegate.getVersionCode() + "";
        final String s4 = Build.VERSION.SDK_INT + "";
        final String model = Build.MODEL;
        final String s5 = ChannelUtils.getChannelId() + "";
        final String subChannel = ChannelUtils.getSubChannel();
        final String s6 = configuration.mnc + "";
        final String s7 = getNetworkType() + "";
        CommonsSDK.commonParams.put("cl", language);
        CommonsSDK.commonParams.put("mcc", s);
        CommonsSDK.commonParams.put("ver", s2);
        CommonsSDK.commonParams.put("vercode", s3);
        CommonsSDK.commonParams.put("api", s4);
        CommonsSDK.commonParams.put("ptvn", "2");
        CommonsSDK.commonParams.put("model", URLEncoder.encode(model));
        CommonsSDK.commonParams.put("os", "android");
        CommonsSDK.commonParams.put("channelid", s5);
        CommonsSDK.commonParams.put("cn2", URLEncoder.encode(subChannel));
        CommonsSDK.commonParams.put("countryCode", URLEncoder.encode(GlobalEnv.getIsoCountryCode()));
        CommonsSDK.commonParams.put("mnc", s6);
        CommonsSDK.commonParams.put("data", s7);
        CommonsSDK.commonParams.put("tz", getTimeZoneOffset());
        CommonsSDK.commonParams.put("alias", "ar");
        return CommonsSDK.commonParams;
    }

    /**
     * Codes are 1 for wifi, 4 for a mobile network NetworkMonitor rates as fast, 5 for other
     * mobile and 3 when neither applies. Wifi is checked first, so it wins when both report true.
     */
    public static int getNetworkType() {
        int n;
        if (NetworkMonitor.wifiNetwork()) {
            n = 1;
        } else if (NetworkMonitor.mobileNetwork()) {
            if (NetworkMonitor.isFastNetDataNetWork()) {
                n = 4;
            } else {
                n = 5;
            }
        } else {
            n = 3;
        }
        return n;
    }

    /**
     * Converts the raw offset, which leaves out daylight saving, from milliseconds to whole hours
     * and leftover minutes. Positive: +5:30 gives 19800 s, 5 h, 30 min and prints "GMT 05:30",
     * with a space where a sign would be. Zero or negative: −3:30 gives −12600 s, −3 h (division
     * truncates toward zero), −30 min, and prints "GMT-03:30" through %03d and abs; an offset of 0
     * prints "GMT000:00". Any exception or AssertionError leaves "".
     */
    private static String getTimeZoneOffset() {
        String format = "";
        try {
            final int n = TimeZone.getDefault().getRawOffset() / 1000;
            final long n2 = n / 3600;
            final long n3 = (n - 3600L * n2) / 60L;
            if (n > 0) {
                format = String.format("GMT %02d:%02d", n2, n3);
            } else {
                format = String.format("GMT%03d:%02d", n2, Math.abs(n3));
            }
        } catch (Exception ex) {
        } catch (AssertionError anAssertionError) {
        }
        return format;
    }

    /**
     * Wraps the callback in an adapter that passes every call through; a null callback goes on as
     * null instead of being wrapped.
     */
    public static void loadImage(final String s, final ImageUtils.LoadImageCallback loadImageCallback) {
        ImageUtils.loadImageDefault2(s, (loadImageCallback == null) ? null : new ImageUtils.LoadImageCallback() {
            @Override
            public final void onLoaded(String url, View view, Bitmap bitmap) {
                loadImageCallback.onLoaded(url, view, bitmap);
            }

            @Override
            public final void onLoadFailed(String url, View view, FailReason failReason) {
                loadImageCallback.onLoadFailed(url, view, failReason);
            }
        });
    }

    /**
     * A null imageSize falls back to the unsized default loader; otherwise the image is requested
     * at imageSize's width and height.
     */
    public static void loadImageWithSize(final String s, final ImageSize imageSize, final ImageUtils.LoadImageCallback loadImageCallback) {
        ImageUtils.LoadImageCallback loadImageCallback2;
        if (loadImageCallback == null) {
            loadImageCallback2 = null;
        } else {
            loadImageCallback2 = new ImageUtils.LoadImageCallback() {
                @Override
                public final void onLoaded(String url, View view, Bitmap bitmap) {
                    loadImageCallback.onLoaded(url, view, bitmap);
                }

                @Override
                public final void onLoadFailed(String url, View view, FailReason failReason) {
                    loadImageCallback.onLoadFailed(url, view, failReason);
                }
            };
        }
        if (imageSize != null) {
            ImageUtils.loadImageSized(s, imageSize.width, imageSize.height, loadImageCallback2);
        } else {
            ImageUtils.loadImageDefault2(s, loadImageCallback2);
        }
    }

    /**
     * Runs the task at once when called on the handler's own looper thread, before this method
     * returns. From any other thread it is queued with post() and runs later.
     */
    public static void runOnHandler(final Handler handler, final Runnable runnable) {
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * A device counts as high end with at least 4 cores, a max frequency above 1400000 kHz (1.4
     * GHz) and API 21 or later. The values are logged on every call.
     */
    public static boolean isHighEndDevice() {
        if (CommonsSDK.cpuCores == 0) {
            CommonsSDK.cpuCores = DeviceUtils.getCpuCoreCount();
        }
        if (CommonsSDK.cpuFrequency == 0) {
            CommonsSDK.cpuFrequency = DeviceUtils.getCpuMaxFreqKhz();
        }
        final int sdkInt = Build.VERSION.SDK_INT;
        LogHelper.d("DEVICE INFO", "coreOfCPU : " + CommonsSDK.cpuCores + ", kHzOfCPU : " + CommonsSDK.cpuFrequency + ", sdkVersion : " + sdkInt);
        return CommonsSDK.cpuCores >= 4 && CommonsSDK.cpuFrequency > 1400000 && sdkInt >= 21;
    }

    /**
     * Passes the call to ImageUtils.loadDiskFile, wrapping a non-null callback in an adapter that
     * hands on the url, bitmap and file unchanged.
     */
    public static void loadDiskFile(final String s, final ImageUtils.LoadDiskFileCallback loadDiskFileCallback) {
        ImageUtils.loadDiskFile(s, (loadDiskFileCallback == null) ? null : new ImageUtils.LoadDiskFileCallback() {
            @Override
            public final void onLoaded(String url, Bitmap bitmap, File file) {
                loadDiskFileCallback.onLoaded(url, bitmap, file);
            }

            @Override
            public final void onLoadFailed(String url, FailReason failReason) {
                loadDiskFileCallback.onLoadFailed(url, failReason);
            }
        });
    }

    public static File getDiskFile(final String url) {
        return ImageUtils.getCachedFile(url);
    }

    public static Bitmap loadBitmap(final String s) {
        return ImageUtils.getCachedBitmap(s, -1, -1);
    }

    public static void clearImageCache() {
        ImageUtils.clearMemoryCache();
    }

    /**
     * Same as loadImageSized(s, -1, -1, ...), with the -1 pair passed straight through to
     * ImageUtils.
     */
    public static void loadImageDefault(final String s, final ImageUtils.LoadImageCallback loadImageCallback) {
        ImageUtils.loadImageSized(s, -1, -1, (loadImageCallback == null) ? null : new ImageUtils.LoadImageCallback() {
            @Override
            public final void onLoaded(String url, View view, Bitmap bitmap) {
                loadImageCallback.onLoaded(url, view, bitmap);
            }

            @Override
            public final void onLoadFailed(String url, View view, FailReason failReason) {
                loadImageCallback.onLoadFailed(url, view, failReason);
            }
        });
    }

    /**
     * Unlike the other loaders, this always wraps the callback and hands every call on to whatever
     * callback was passed in.
     */
    public static void loadImageScaled(final String s, final ImageView.ScaleType scaleType, final int n, final int n2, final ImageUtils.LoadImageCallback loadImageCallback) {
        ImageUtils.loadScaledImage(s, scaleType, n, n2, new ImageUtils.LoadImageCallback() {
            @Override
            public final void onLoaded(String url, View view, Bitmap bitmap) {
                loadImageCallback.onLoaded(url, view, bitmap);
            }

            @Override
            public final void onLoadFailed(String url, View view, FailReason failReason) {
                loadImageCallback.onLoadFailed(url, view, failReason);
            }
        });
    }

    public static void loadImageSized(final String s, final int n, final int n2, final ImageUtils.LoadImageCallback loadImageCallback) {
        ImageUtils.loadImageSized(s, n, n2, (loadImageCallback == null) ? null : new ImageUtils.LoadImageCallback() {
            @Override
            public final void onLoaded(String url, View view, Bitmap bitmap) {
                loadImageCallback.onLoaded(url, view, bitmap);
            }

            @Override
            public final void onLoadFailed(String url, View view, FailReason failReason) {
                loadImageCallback.onLoadFailed(url, view, failReason);
            }
        });
    }

    /**
     * Calls ImageUtils.trimMemoryCache(), not clearMemoryCache(); clearImageCache() above is the
     * method that calls clearMemoryCache().
     */
    public static void clearMemoryCache() {
        ImageUtils.trimMemoryCache();
    }

    /**
     * Both the cloud switch and BatchCheckMgr's own check must allow batching; isFeatureEnabled()
     * also requires canMsgBatchWait().
     */
    public static boolean isBatchCheckEnabled() {
        if (CloudConfigDefine.isMsgBatchCheckOn()) {
            return BatchCheckMgr.isBatchCheckAllowed();
        }
        return false;
    }

    public static boolean isFeatureEnabled() {
        return isBatchCheckEnabled() && CloudConfigDefine.canMsgBatchWait();
    }

    /**
     * Returns a new map on each call, with the app version fixed as the literal "1.0.35".
     */
    public static HashMap<String, String> getStatParams() {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("appversion", "1.0.35");
        hashMap.put("deviceid", AppEnvUtils.getAndroidId(ApplicationDelegate.getApplication()));
        hashMap.put("phone_brand", AppEnvUtils.getPhoneBrand());
        hashMap.put("phone_type", AppEnvUtils.getDeviceModel());
        return hashMap;
    }

    /**
     * The suffix check is case-sensitive and applies to the whole string, so ".WEBP" or a query
     * string after the extension gives false.
     */
    public static boolean isWebpUrl(final String s) {
        return !TextUtils.isEmpty(s) && s.endsWith(".webp");
    }

    /**
     * Compares the launcher name from SystemUtils with two fixed labels by exact, case-sensitive
     * equality.
     */
    public static boolean isNoxLauncher() {
        final String launcherName = SystemUtils.getLauncherName(ApplicationDelegate.getApplication());
        return TextUtils.equals("Nox Launcher", launcherName) || TextUtils.equals("\u591c\u795e\u684c\u9762", launcherName);
    }

    /**
     * Throws only when the caller is off the main looper and CommonConflict.strictThreadCheck is
     * set; otherwise it does nothing.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper() && CommonConflict.strictThreadCheck) {
            throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
        }
    }

    /**
     * Adds the current account's country code with the given uid and live id, using "?" when the
     * URL has no query yet and "&" otherwise; the values go in as given, without URL encoding. An
     * empty URL gives "".
     */
    public static String appendLiveParams(final String s, final String s2, final String s3) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(s);
        final String format = String.format("country_code=%s&uid=%s&liveID=%s", AccountManager.getInstance().getCurrentAccount().countryCode, s2, s3);
        if (!s.contains("?")) {
            sb.append("?");
            sb.append(format);
        } else {
            sb.append("&");
            sb.append(format);
        }
        return sb.toString();
    }

    /**
     * Shortens a count to one truncated decimal: 999 → "999", 1234 → "1.2K", 1050 → "1K" (the
     * tenths digit is 0), 2500000 → "2.5M", 3400000000 → "3.4B". Every value from 10^9 up takes
     * the B branch.
     */
    public static String formatCount(final long n) {
        final StringBuffer sb = new StringBuffer();
        if (n >= 0L && n < 1000L) {
            return sb.append(n).toString();
        }
        if (n >= 1000L && n < 1000000L) {
            final int n2 = (int)(n / 1000L);
            final int n3 = (int)(n % 1000L) / 100;
            if (n3 == 0) {
                return sb.append(n2).append("K").toString();
            }
            return sb.append(n2).append(".").append(n3).append("K").toString();
        }
        else if (n >= 1000000L && n < 1000000000L) {
            final int n4 = (int)(n / 1000000L);
            final int n5 = (int)(n % 1000000L) / 100000;
            if (n5 == 0) {
                return sb.append(n4).append("M").toString();
            }
            return sb.append(n4).append(".").append(n5).append("M").toString();
        }
        else {
            final int n6 = (int)(n / 1000000000L);
            final int n7 = (int)(n % 1000000000L) / 100000000;
            if (n7 == 0) {
                return sb.append(n6).append("B").toString();
            }
            return sb.append(n6).append(".").append(n7).append("B").toString();
        }
    }

    /**
     * Returns null for empty text, an empty marker or resource id -1. Otherwise the first
     * occurrence of the marker is covered by a 15 dp square image decoded from the resource. When
     * the marker is not found, the text comes back with no span. Sizes come from
     * com.cm.common.common.DimenUtils, not from the DimenUtils in this package.
     */
    public static SpannableStringBuilder spanImageText(final String source, final String s, final int n) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(s) || n == -1) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);
        final String string = spannableStringBuilder.toString();
        final int index = string.indexOf(s);
        final int n2 = s.length() + index;
        if (index >= 0) {
            final Bitmap decodeResource = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), n);
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodeResource, com.cm.common.common.DimenUtils.dpToPx(15.0f), com.cm.common.common.DimenUtils.dpToPx(15.0f), true);
            spannableStringBuilder.setSpan(new CenteredImageSpan(ApplicationDelegate.getApplication(), scaledBitmap, 0), index, n2, 17);
        }
        return spannableStringBuilder;
    }

    /**
     * n is the text size in sp and n2 the width limit in dp. Text narrower than the limit comes
     * back unchanged. Otherwise one trailing character is dropped at a time until the measured
     * width is below the limit, and "..." is added after what is left.
     */
    public static String ellipsizeText(final String s, final int n, final int n2) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        final Rect rect = new Rect();
        CommonsSDK.textPaint.setAntiAlias(true);
        CommonsSDK.textPaint.setTextSize(com.cm.common.common.DimenUtils.spToPx(ApplicationDelegate.getApplication(), n));
        CommonsSDK.textPaint.getTextBounds(s, 0, s.length(), rect);
        if (rect.width() >= com.cm.common.common.DimenUtils.dpToPx((float)n2)) {
            String string = s;
            do {
                string = string.substring(0, string.length() - 1);
                CommonsSDK.textPaint.getTextBounds(string, 0, string.length(), rect);
            } while (rect.width() >= com.cm.common.common.DimenUtils.dpToPx((float)n2));
            return string + "...";
        }
        return s;
    }

    /**
     * Returns the bitmap only when the ImageView holds a BitmapDrawable; any other drawable, no
     * drawable or a null view gives null.
     */
    public static Bitmap getImageViewBitmap(final ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Bitmap bitmap = null;
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        if (bitmap == null) {
            final Drawable drawable2 = imageView.getDrawable();
            if (drawable2 != null && drawable2 instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable2).getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * An empty name returns the app's external files root as is. For a named subfolder, when
     * external storage gives null, it falls back to the same name under the internal cache
     * directory.
     */
    public static File getExternalDir(final String s) {
        if (TextUtils.isEmpty(s)) {
            return ApplicationDelegate.getApplication().getExternalFilesDir(s);
        }
        File f = null;
        f = ApplicationDelegate.getApplication().getExternalFilesDir(s);
        final StringBuilder append = new StringBuilder(" f = ").append(f);
        if (f == null) {
            f = new File(ApplicationDelegate.getApplication().getCacheDir(), s);
        }
        final StringBuilder append2 = new StringBuilder(" f = ").append(f.getAbsolutePath());
        return f;
    }

    /**
     * Any parse failure, such as an unknown color name or malformed hex, returns the fixed color
     * -8704.
     */
    public static int parseColorOrDefault(final String str) {
        try {
            return Color.parseColor(str);
        }
        catch (Exception ex) {
            return -8704;
        }
    }

    public static boolean isCollectionEmpty(final Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Unlike the no-argument getDeviceId(), this returns the Secure android_id alone, cached by
     * getSecureAndroidId().
     */
    public static String getDeviceId(final Context context) {
        return getSecureAndroidId(context);
    }

    /**
     * Appends the live id, source type and current uid to a URL; a URL already ending with "?" or
     * "&" takes them as they are.
     */
    public static String buildUrl(final String url, final String liveId, final String sourceType) {
        // A null URL becomes "", and a null liveId or sourceType becomes an empty value. For
        // example "a?x=1" with "7" and "2" gives "a?x=1&liveid=7&source_type=2&uid=" followed by
        // the user id.
        final StringBuilder sb = new StringBuilder(url == null ? "" : url);
        final String s = sb.toString();
        if (!s.endsWith("?") && !s.endsWith("&")) {
            sb.append(s.contains("?") ? "&" : "?");
        }
        sb.append("liveid=").append(liveId == null ? "" : liveId)
                .append("&source_type=").append(sourceType == null ? "" : sourceType)
                .append("&uid=").append(AccountManager.getInstance().getUserId());
        return sb.toString();
    }

    /** True when running on an emulator. */
    public static boolean isEmulator() {
        // Any one matching build property is enough; all the string tests are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || "google_sdk".equals(Build.PRODUCT) || Build.PRODUCT.contains("sdk");
    }

    /** True when the system animations are switched off (animator duration scale 0). */
    public static boolean isAnimationDisabled() {
        try {
            // A missing setting reads as the default 1.0, so only an explicit 0 counts as
            // disabled; a failed read returns false.
            return Settings.Global.getFloat(ApplicationDelegate.getApplication().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Each constant pairs a numeric id with the payload string that getPayload() returns; PKGAME's
     * payload is a JSON object, and the others are a single digit.
     */
    public enum GiftType
    {
        COMMON(1, "1"),
        VCALL(2, "2"),
        PKGAME(3, "{ \"pkGiftOther\": true }");

        public String payload;
        private int typeId;

        private GiftType(final int typeId, final String payload) {
            this.typeId = typeId;
            this.payload = payload;
        }

        public final String getPayload() {
            return this.payload;
        }
    }

    public static class FeedBackType
    {
    }
}
