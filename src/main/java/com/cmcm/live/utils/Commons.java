package com.cmcm.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.dialog.UsageAgreeDialog;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.util.UserUtils;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

/**
 * The app-side static helpers (handlers, click throttles, level badges, image loading,
 * device info, privacy consent and the user pages' URLs), mostly over CommonsSDK and UserUtils.
 */
public class Commons {
    public static final String ACTION_USER_AUTHORIZE = "live.user.authorize";
    private static final String KEY_PRIVACY_AUTHORIZED = "privacy_authorized";
    private static final String KEY_SDK_FLAG = "commons_sdk_flag";
    private static final long CLICK_INTERVAL = 500L;

    public static String systemVersion = Build.VERSION.RELEASE;

    private static Handler mainHandler;
    private static final List<OnAuthorizeListener> authorizeListeners = new ArrayList<OnAuthorizeListener>();
    private static boolean authorizeInited = false;
    private static String sdkString = null;
    private static final List<Long> networkChangeTimes = new ArrayList<Long>();
    private static long networkWatchStartTime = 0L;
    private static boolean networkCallbackRegistered = false;

    public interface OnAuthorizeListener {
        void onAuthorized();
    }

    /* ---------- threads ---------- */

    public static synchronized Handler getHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
        }
        return mainHandler;
    }

    /* ---------- click throttles ---------- */

    /** True when the last accepted click was less than 500 ms ago, so this one is to be dropped. */
    public static boolean checkValue(long lastClickTime) {
        long diff = System.currentTimeMillis() - lastClickTime;
        return diff >= 0 && diff < CLICK_INTERVAL;
    }

    /* ---------- level badges ---------- */

    public static Bitmap getLevelBitmap(int level) {
        return UserUtils.getLevelBitmap(level);
    }

    public static Bitmap checkString(int level) {
        return UserUtils.getLevelBitmap(level);
    }

    /** True for an account of the AR region. */
    public static boolean checkString(String area) {
        return CommonsSDK.isArRegion(area);
    }

    /** A rounded badge, blue for men ("0") and pink otherwise, with the age written on it. */
    public static Bitmap createGenderAgeBitmapSized(String sex, String age, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(TextUtils.equals("0", sex) ? Color.parseColor("#FF5BA8FF") : Color.parseColor("#FFFF6B9A"));
        float radius = height / 2.0f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        if (!TextUtils.isEmpty(age)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(height * 2 / 3.0f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(age, width / 2.0f, (height - (fm.ascent + fm.descent)) / 2, paint);
        }
        return bitmap;
    }

    public static Bitmap createGenderAgeBitmap(String sex, String age, View view) {
        int width = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getWidth();
        int height = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();
        if (width <= 0 || height <= 0) {
            height = DimenUtils.dpToPx(14.0f);
            width = height * 2;
        }
        return createGenderAgeBitmapSized(sex, age, width, height);
    }

    /** The text drawn white on a dark rounded bubble, text size in px. */
    public static Bitmap createTextBubble(String text, int textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        int padding = textSize / 2;
        int width = (int) paint.measureText(text == null ? "" : text) + padding * 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) (fm.descent - fm.ascent) + padding * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text == null ? "" : text, padding, padding - fm.ascent, paint);
        return bitmap;
    }

    /** The drawable named flag_<code>, or null when the app has none for that country. */
    public static Bitmap getCountryFlag(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }
        Context context = ApplicationDelegate.getContext();
        Resources resources = context.getResources();
        int id = resources.getIdentifier("flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }

    /* ---------- images ---------- */

    public static void loadImage(String url, ImageUtils.LoadImageCallback callback) {
        CommonsSDK.loadImage(url, callback);
    }

    public static void loadImageWithSize(String url, ImageSize size, ImageUtils.LoadImageCallback callback) {
        CommonsSDK.loadImageWithSize(url, size, callback);
    }

    public static void loadImageCached(String url, ImageUtils.LoadImageCallback callback) {
        Bitmap cached = CommonsSDK.loadBitmap(url);
        if (cached != null && callback != null) {
            callback.onLoaded(url, null, cached);
            return;
        }
        CommonsSDK.loadImageDefault(url, callback);
    }

    public static void loadDiskFile(String url, ImageUtils.LoadDiskFileCallback callback) {
        CommonsSDK.loadDiskFile(url, callback);
    }

    public static void clearImageCache() {
        CommonsSDK.clearImageCache();
    }

    public static long getMaxMemory() {
        return CommonsSDK.getMaxMemory();
    }

    /** The image cache directory: the external cache (or a sub folder of it), else the internal one. */
    public static File getImageCacheDir(String name) {
        Context context = ApplicationDelegate.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!TextUtils.isEmpty(name)) {
            dir = new File(dir, name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /* ---------- device ---------- */

    public static String getSdkString() {
        if (TextUtils.isEmpty(sdkString)) {
            sdkString = CommonsSDK.getDeviceId();
        }
        return sdkString;
    }

    public static String getSdkValue(Context context) {
        return CommonsSDK.getSecureAndroidId(context);
    }

    /** The last four characters of the android id. */
    public static String getIdSuffix() {
        String id = CommonsSDK.getSecureAndroidId(ApplicationDelegate.getContext());
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id.length() <= 4 ? id : id.substring(id.length() - 4);
    }

    public static String getBlankValue() {
        return "";
    }

    public static String getCommonsSdkId() {
        return CommonsSDK.getPackageName2();
    }

    public static String getSupportedAbis() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getInstaller() {
        try {
            Context context = ApplicationDelegate.getContext();
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return "";
        }
    }

    /** The base apk and the split apks of the installed app, one a line. */
    public static String getInstalledApks() {
        ApplicationInfo info = ApplicationDelegate.getContext().getApplicationInfo();
        StringBuilder sb = new StringBuilder();
        sb.append(info.sourceDir);
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                sb.append("\n").append(split);
            }
        }
        return sb.toString();
    }

    /** True when running on an emulator, where recording is not offered. */
    public static boolean isSdkReady() {
        return CommonsSDK.isEmulator();
    }

    public static String getDeviceDebugInfo() {
        return getDeviceDebugInfoWithUid(AccountManager.getInstance().getUserId());
    }

    public static String getDeviceDebugInfoWithUid(String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append("uid: ").append(uid).append("\n");
        sb.append("version: ").append(ApplicationDelegate.getVersionName()).append("(").append(ApplicationDelegate.getVersionCode()).append(")\n");
        sb.append("device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        sb.append("android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("deviceid: ").append(getSdkString()).append("\n");
        sb.append("network: ").append(CommonsSDK.getNetworkType());
        return sb.toString();
    }

    /* ---------- debug switches ---------- */

    public static boolean isTestEnv() {
        return CommonConflict.isTestEnv;
    }

    public static void setSdkFlag(boolean flag) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean(KEY_SDK_FLAG, flag);
    }

    public static boolean isSdkFlagOne() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean(KEY_SDK_FLAG, false);
    }

    public static boolean isSdkFlagTwo() {
        return isSdkFlagOne() && CommonConflict.isDebug;
    }

    public static void resetSdkState() {
        sdkString = null;
    }

    /* ---------- network ---------- */

    /**
     * True when the device is connected now and its connection did not change between start and
     * end (times in ms).
     */
    public static boolean isStableNetwork(String host, long start, long end) {
        Context context = ApplicationDelegate.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        watchNetworkChanges(cm);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        synchronized (networkChangeTimes) {
            if (networkWatchStartTime > start) {
                return false;
            }
            for (Long time : networkChangeTimes) {
                if (time >= start && time <= end) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void recordNetworkChange() {
        synchronized (networkChangeTimes) {
            networkChangeTimes.add(System.currentTimeMillis());
        }
    }

    private static synchronized void watchNetworkChanges(ConnectivityManager cm) {
        if (networkCallbackRegistered) {
            return;
        }
        networkCallbackRegistered = true;
        synchronized (networkChangeTimes) {
            networkWatchStartTime = System.currentTimeMillis();
        }
        try {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    recordNetworkChange();
                }

                @Override
                public void onLost(Network network) {
                    recordNetworkChange();
                }
            });
        } catch (Exception e) {
            LogHelper.d("Commons", "network callback: " + e);
        }
    }

    /** 1 time-out, 2 unknown host, 3 refused, 4 ssl, 5 other io, 0 anything else. */
    public static int getErrorCode(Throwable error) {
        if (error instanceof SocketTimeoutException) {
            return 1;
        } else if (error instanceof UnknownHostException) {
            return 2;
        } else if (error instanceof ConnectException) {
            return 3;
        } else if (error instanceof SSLException) {
            return 4;
        } else if (error instanceof IOException) {
            return 5;
        }
        return 0;
    }

    public static void reportNetworkError(String eventId, boolean result, long fetchDataTime, long parseDataTime,
                                          long validateDataTime, Throwable error, String cardId) {
        new BaseTracerImpl("kewl_network_error")
                .putString("event", eventId == null ? "" : eventId)
                .putString("result", result ? "1" : "0")
                .putString("fetch_time", String.valueOf(fetchDataTime))
                .putString("parse_time", String.valueOf(parseDataTime))
                .putString("validate_time", String.valueOf(validateDataTime))
                .putString("error_code", String.valueOf(getErrorCode(error)))
                .putString("error", error == null ? "" : error.toString())
                .putString("card", cardId == null ? "" : cardId)
                .report();
    }

    public static void reportExceptionTrace(String eventId, boolean result, long bgLocationTotalTime, long bgLocationReportTime,
                                            long bgLocationTime, long totalTime, long locationTime, long reportTime, Exception except,
                                            int locationSize, int addressSize, String address, String city, int strategy,
                                            long startTime, long traceId, long traceTimeDiff) {
        new BaseTracerImpl("kewl_location_trace")
                .putString("event", eventId == null ? "" : eventId)
                .putString("result", result ? "1" : "0")
                .putString("bg_total_time", String.valueOf(bgLocationTotalTime))
                .putString("bg_report_time", String.valueOf(bgLocationReportTime))
                .putString("bg_location_time", String.valueOf(bgLocationTime))
                .putString("total_time", String.valueOf(totalTime))
                .putString("location_time", String.valueOf(locationTime))
                .putString("report_time", String.valueOf(reportTime))
                .putString("error", except == null ? "" : except.toString())
                .putString("location_size", String.valueOf(locationSize))
                .putString("address_size", String.valueOf(addressSize))
                .putString("address", address == null ? "" : address)
                .putString("city", city == null ? "" : city)
                .putString("strategy", String.valueOf(strategy))
                .putString("start_time", String.valueOf(startTime))
                .putString("trace_id", String.valueOf(traceId))
                .putString("trace_diff", String.valueOf(traceTimeDiff))
                .report();
    }

    /* ---------- privacy consent ---------- */

    public static boolean isPrivacyAuthorized() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean(KEY_PRIVACY_AUTHORIZED, false);
    }

    /** Runs the work that needs the user's consent, once per process. */
    public static synchronized void initAfterAuthorize() {
        if (authorizeInited) {
            return;
        }
        authorizeInited = true;
        sdkString = CommonsSDK.getDeviceId();
    }

    public static void addAuthorizeListener(OnAuthorizeListener listener) {
        synchronized (authorizeListeners) {
            if (listener != null && !authorizeListeners.contains(listener)) {
                authorizeListeners.add(listener);
            }
        }
    }

    public static void removeAuthorizeListener(OnAuthorizeListener listener) {
        synchronized (authorizeListeners) {
            authorizeListeners.remove(listener);
        }
    }

    /** Calls the listener at once when consent exists, else asks for it and calls it once given. */
    public static void requestAuthorize(Activity activity, OnAuthorizeListener listener) {
        showUsageAgreement(activity, listener);
    }

    /** Asks for consent in the usage agreement dialog; agreeing records it and calls the waiting listeners. */
    public static void showUsageAgreement(final Activity activity, OnAuthorizeListener listener) {
        if (isPrivacyAuthorized()) {
            if (listener != null) {
                listener.onAuthorized();
            }
            return;
        }
        addAuthorizeListener(listener);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new UsageAgreeDialog(activity, new AsyncActionCallback() {
            @Override
            public void onResult(int ret, Object object) {
                if (ret == 1) {
                    authorize(activity);
                }
            }
        }).show();
    }

    private static void authorize(Context context) {
        ServiceConfigManager.getInstance(context).saveBoolean(KEY_PRIVACY_AUTHORIZED, true);
        Intent intent = new Intent(ACTION_USER_AUTHORIZE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        List<OnAuthorizeListener> listeners;
        synchronized (authorizeListeners) {
            listeners = new ArrayList<OnAuthorizeListener>(authorizeListeners);
            authorizeListeners.clear();
        }
        for (OnAuthorizeListener l : listeners) {
            l.onAuthorized();
        }
    }

    /* ---------- market and intents ---------- */

    public static void saveSdkString(Context context, String packageName) {
        CommonsSDK.openGooglePlay(context, packageName);
    }

    public static void setSdkString(Context context, String packageName) {
        CommonsSDK.openGooglePlay(context, packageName);
    }

    /** Opens the store page of this app to update from the given version. */
    public static void showUpgrade(Context context, String currentVersion) {
        LogHelper.d("Commons", "upgrade from " + currentVersion);
        CommonsSDK.openGooglePlay(context, CommonsSDK.getPackageName2());
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return CommonsSDK.startActivitySafely(context, intent);
    }

    /** Opens a mail to the feedback address with the reason in the body. */
    public static void showFeedback(Context context, int type, String reason) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(android.net.Uri.parse("mailto:" + getFeedbackEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + type);
        intent.putExtra(Intent.EXTRA_TEXT, (reason == null ? "" : reason) + "\n\n" + getDeviceDebugInfo());
        CommonsSDK.startActivitySafely(context, intent);
    }

    public static void initTwitter(Context context) {
        LogHelper.d("Commons", "twitter init " + context.getPackageName());
    }

    /* ---------- URLs ---------- */

    public static String getFeedbackEmail() {
        return "support@feedback.example";
    }

    public static String getUserInfoString() {
        return "uid=" + AccountManager.getInstance().getUserId() + "&" + UserUtils.getCommonParams();
    }

    /** Adds "http://" to a URL that has no scheme; an empty URL gives "". */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    /** Appends the user's uid, token and common params to the URL's query. */
    public static String appendUserParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String params = String.format("uid=%s&token=%s&%s", AccountManager.getInstance().getUserId(),
                SessionManager.getInstance().getToken(), UserUtils.getCommonParams());
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static String appendUserParams(boolean newWallet) {
        return UserUtils.getWithdrawUrl(newWallet);
    }

    public static String appendLiveParams(String url, String uid, String liveId) {
        return CommonsSDK.appendLiveParams(url, uid, liveId);
    }

    public static String getUserValue(boolean newWallet) {
        return UserUtils.getWithdrawUrl(newWallet);
    }

    public static String getWalletUrl(boolean newWallet) {
        return UserUtils.getWithdrawUrl(newWallet);
    }

    public static String getInviteUrl() {
        return UserUtils.getInviteUrl();
    }

    public static String getRankPageUrl() {
        return ServerAddressUtils.getRankListUrl() + GlobalEnv.getIsoCountryCode();
    }

    public static String getShareDataUrl() {
        return appendUserParams(ServerAddressUtils.getPortalBaseUrl() + "/app/share-data/dist/index.html");
    }

    public static String getActivityUrl(boolean testEnv) {
        return appendUserParams(ServerAddressUtils.getPortalBaseUrl() + (testEnv ? "/app/activity-dev/index.html" : "/app/activity/index.html"));
    }

    /** The chat page opens from the right for right-to-left layouts. */
    public static boolean isRightSlide() {
        Context context = ApplicationDelegate.getContext();
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getChatPageUrl(boolean rightSlide) {
        return appendUserParams(ServerAddressUtils.getPortalBaseUrl() + "/app/chat/dist/index.html") + "&rtl=" + (rightSlide ? 1 : 0);
    }

    public static String getAccountSignature(String rankInfo) {
        return appendUserParams(rankInfo);
    }

    /* ---------- dates ---------- */

    /**
     * Parses "start-end" (also "~", "," or "|" between), each as yyyyMMdd, yyyyMMddHH,
     * yyyyMMddHHmm or yyyyMMddHHmmss.
     */
    public static Date[] parseDateRange(String range) throws ParseException {
        if (TextUtils.isEmpty(range)) {
            throw new ParseException("empty date range", 0);
        }
        String[] parts = range.trim().split("\\s*[-~,|]\\s*");
        if (parts.length != 2) {
            throw new ParseException("bad date range: " + range, 0);
        }
        return new Date[]{parseDate(parts[0]), parseDate(parts[1])};
    }

    private static Date parseDate(String s) throws ParseException {
        String pattern;
        switch (s.length()) {
            case 8:
                pattern = "yyyyMMdd";
                break;
            case 10:
                pattern = "yyyyMMddHH";
                break;
            case 12:
                pattern = "yyyyMMddHHmm";
                break;
            case 14:
                pattern = "yyyyMMddHHmmss";
                break;
            default:
                throw new ParseException("bad date: " + s, 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format.parse(s);
    }
}
