/*
 * Provides the InfocCommonBase reporting layer with app context, stored report timestamps, MD5
 * helpers, random sampling values and two parameter maps. Every method reads the static
 * application set by the constructor, so an instance must be built before any call, and a second
 * construction swaps the context for all instances. getCommonParams gathers device, locale,
 * version, time zone and account fields as strings. getServiceReportParams adds network type,
 * login and profile data, notification settings and Play services status, and marks the first
 * service report as done. The sample ratio, batch count and retry count getters throw instead of
 * returning.
 */
package com.cmcm.livesdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.app.infoc.ChannelUtils;
import com.app.infoc.InfocSP;
import com.cm.common.device.AppEnvUtils;
import com.cm.crash.Env;
import com.cm.crash.Md5Util;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.PermissionUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralviria.recordlib.service.util.NetworkMonitor;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * InfocCommonBase backed by the static Application that the constructor stores.
 */
public class DefaultInfoCommonImpl extends InfocCommonBase {
    /**
     * Static and overwritten by each constructor call; until the first one, methods that
     * dereference it, such as getFilesDir, throw NullPointerException.
     */
    private static Application application;

    public DefaultInfoCommonImpl(Application application) {
        DefaultInfoCommonImpl.application = application;
    }

    /**
     * Always throws; the return statements after its calls only satisfy the compiler and are never
     * reached.
     */
    private static void throwNoImpl() {
        throw new RuntimeException("No Impl");
    }

    @Override
    public final Application getApplication() {
        return application;
    }

    @Override
    public final boolean loadJniLibrary() {
        return false;
    }

    @Override
    public final long getLastBatchReportTime() {
        // Read here and written by setLastBatchReportTime under the same key,
        // infoc_last_batch_report_time.
        return InfocSP.getInstance(application).getLong("infoc_last_batch_report_time");
    }

    @Override
    public final void setLastBatchReportTime(long j) {
        InfocSP.getInstance(application).putLong2("infoc_last_batch_report_time", j);
    }

    @Override
    public final File getFilesDir() {
        return application.getFilesDir();
    }

    @Override
    public final String getFileMd5(File file) {
        return Md5Util.md5OfFile(file);
    }

    @Override
    public final String getStreamMd5(InputStream inputStream) {
        return Md5Util.md5OfStream(inputStream);
    }

    @Override
    public final int getVersionCode() {
        Context context = application;
        try {
            // Looks up this app's package info; if the package name is not found, 0 is returned
            // instead of failing.
            return context.getPackageManager().getPackageInfo(Env.getPackageName(context), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public final long getLastReportServiceTime() {
        // Paired with setLastReportServiceTime on its own key, separate from the batch time.
        return InfocSP.getInstance(application).getLong("infoc_time_last_rpt_srv");
    }

    @Override
    public final void setLastReportServiceTime(long j) {
        InfocSP.getInstance(application).putLong2("infoc_time_last_rpt_srv", j);
    }

    @Override
    public final double getSampleRatio() {
        throwNoImpl();
        return 0.0d;
    }

    @Override
    public final int getRandomPercent() {
        // A new Random per call, giving 0 to 99 inclusive.
        return new Random().nextInt(100);
    }

    @Override
    public final int getRandomReportInterval() {
        // nextInt(7200) is 0 to 7199, so the result lies from 10800 to 17999 inclusive.
        return new Random().nextInt(7200) + 10800;
    }

    @Override
    public final double getServerSampleRatio() {
        throwNoImpl();
        return 0.0d;
    }

    @Override
    public final int getMaxBatchCount() {
        throwNoImpl();
        return 0;
    }

    @Override
    public final int getMaxRetryCount() {
        throwNoImpl();
        return 0;
    }

    @Override
    public final Map<String, String> getCommonParams() {
        Configuration configuration = application.getResources().getConfiguration();
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // mcc and mnc come from the resource Configuration and are turned into decimal text.
        String str = configuration.mcc + "";
        String str2 = configuration.mnc + "";
        String androidId = getAndroidId();
        String str3 = Build.BRAND;
        String str4 = Build.MODEL;
        String language = configuration.locale.getLanguage();
        StringBuilder sb7 = new StringBuilder();
        // Appending to a StringBuilder turns a null channel into the text null rather than a null
        // value; the version name below is handled the same way.
        sb7.append(ChannelUtils.getChannel());
        String sb8 = sb7.toString();
        StringBuilder sb = new StringBuilder();
        // Gives width x height in pixels; for example 1080 and 1920 become 1080x1920.
        sb.append(displayMetrics.widthPixels);
        sb.append("x");
        sb.append(displayMetrics.heightPixels);
        String sb2 = sb.toString();
        // Every ampersand is removed from the serial before it is stored.
        String replaceAll = AppEnvUtils.getDeviceSerial().replaceAll("&", "");
        String str5 = Build.VERSION.RELEASE;
        String str6 = Build.VERSION.SDK_INT + "";
        StringBuilder sb3 = new StringBuilder();
        sb3.append(Env.getVersionName());
        String sb4 = sb3.toString();
        StringBuilder sb5 = new StringBuilder();
        sb5.append(getVersionCode());
        String sb6 = sb5.toString();
        // raw offset in hours, shifted by 12
        String valueOf = String.valueOf((((long) TimeZone.getDefault().getRawOffset()) / 3600000L) + 12);
        String channelId = InfocSP.getInstance(application).getChannelId();
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        String str7 = null;
        if (accountInfo != null) {
            str7 = accountInfo.language;
        }
        // country0 holds the account language, or -1 when there is no account or the language is
        // empty.
        if (TextUtils.isEmpty(str7)) {
            str7 = "-1";
        }
        String isoCountryCode = GlobalEnv.getIsoCountryCode();
        String loginType;
        String userId;
        // When logged in, logintype is 1 with the account user id; otherwise it is 2 with the
        // Android id.
        if (AccountManager.getInstance().isLoggedIn()) {
            loginType = "1";
            userId = AccountManager.getInstance().getUserId();
        } else {
            loginType = "2";
            userId = androidId;
        }
        String str8 = CommonConflict.productFlag ? "1" : "0";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mcc", str);
        hashMap.put("mnc", str2);
        hashMap.put("xaid", androidId);
        hashMap.put("brand", str3);
        hashMap.put("model", str4);
        hashMap.put("cl", language);
        hashMap.put("channel", sb8);
        hashMap.put("display", sb2);
        hashMap.put("serial", replaceAll);
        hashMap.put("osver", str5);
        hashMap.put("apilevel", str6);
        hashMap.put("ver", sb4);
        hashMap.put("vercode", sb6);
        hashMap.put("tmzone", valueOf);
        hashMap.put("channel2", channelId);
        hashMap.put("country0", str7);
        hashMap.put("country1", isoCountryCode);
        hashMap.put("logintype", loginType);
        hashMap.put("userid", userId);
        hashMap.put("prodid", str8);
        // Fixed values: liveid is 0 and the five keys after it are empty strings.
        hashMap.put("liveid", "0");
        hashMap.put("afid", "");
        hashMap.put("oneshotid", "");
        hashMap.put("bit_width", "");
        hashMap.put("arch_family", "");
        hashMap.put("xaid_suffix", "");
        return hashMap;
    }

    private static String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), "android_id");
    }

    @Override
    public final Map<String, String> getServiceReportParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The first-report flag is read before infoc_rpt_fist_srv is written as 1, so this call
        // still reports the state from before the marking.
        boolean isFirstReport = InfocSP.getInstance(application).isFirstReport();
        InfocSP.getInstance(application).putInt2("infoc_rpt_fist_srv", 1);
        // Network code: 1 on Wi-Fi, 3 when neither Wi-Fi nor mobile, 4 on fast mobile data, 5 on
        // other mobile data.
        int i = 5;
        String str = "0";
        String str2 = "2";
        int playServicesStatus = -1;
        if (NetworkMonitor.wifiNetwork()) {
            i = 1;
        } else if (!NetworkMonitor.mobileNetwork()) {
            i = 3;
        } else if (NetworkMonitor.isFastNetDataNetWork()) {
            i = 4;
        }
        hashMap.put("i", isFirstReport ? "1" : str);
        hashMap.put("data", i + "");
        hashMap.put("uptime2", System.currentTimeMillis() + "");
        if (AccountManager.getInstance().isLoggedIn()) {
            hashMap.put("logintype2", "1");
            hashMap.put("userid2", AccountManager.getInstance().getUserId());
            // Each field below calls getCurrentAccount again rather than reusing one reference.
            if (AccountManager.getInstance().getCurrentAccount() != null) {
                String str4 = AccountManager.getInstance().getCurrentAccount().sex;
                // Maps sex "0", "1" and "-1" to sex "1", "2" and "3". The hash checks are the
                // lowered form of a switch on a String. Any other value adds no sex key, and a
                // null sex throws.
                char c = 65535;
                int hashCode = str4.hashCode();
                if (hashCode != 48) {
                    if (hashCode != 49) {
                        if (hashCode == 1444 && str4.equals("-1")) {
                            c = 2;
                        }
                    } else if (str4.equals("1")) {
                        c = 1;
                    }
                } else if (str4.equals("0")) {
                    c = 0;
                }
                switch (c) {
                    case 0:
                        hashMap.put("sex", "1");
                        break;
                    case 1:
                        hashMap.put("sex", "2");
                        break;
                    case 2:
                        hashMap.put("sex", "3");
                        break;
                }
                hashMap.put("birthday", AccountManager.getInstance().getCurrentAccount().birthday);
                hashMap.put("follow", AccountManager.getInstance().getCurrentAccount().followNum + "");
                hashMap.put("following", AccountManager.getInstance().getCurrentAccount().followingCount + "");
            } else {
                hashMap.put("sex", "");
                hashMap.put("birthday", "");
                hashMap.put("follow", str);
                hashMap.put("following", str);
            }
        } else {
            hashMap.put("logintype2", "2");
            hashMap.put("userid2", getAndroidId());
            hashMap.put("sex", "");
            hashMap.put("birthday", "");
            hashMap.put("follow", str);
            hashMap.put("following", str);
        }
        hashMap.put("cpm", "");
        // Each setting becomes 1 when the stored boolean is true and 2 otherwise, with true, false
        // and true passed as the second argument.
        String str5 = ServiceConfigManager.getInstance(application).getBoolean("notifi_manager_sp_notifi_is_opened", true) ? "1" : "2";
        String str6 = ServiceConfigManager.getInstance(application).getBoolean("notifi_block_time", false) ? "1" : "2";
        String str7 = ServiceConfigManager.getInstance(application).getBoolean("notifi_block_user", true) ? "1" : "2";
        // system is 1 when notifications are enabled and stays 2 otherwise.
        if (PermissionUtil.isNotificationEnabled()) {
            str2 = "1";
        }
        hashMap.put("notice", str5);
        hashMap.put("pinterruption", str6);
        hashMap.put("stranger", str7);
        hashMap.put("system", str2);
        try {
            // Any exception leaves the status at -1, so gp reports 0.
            playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application);
        } catch (Exception unused) {
        }
        // Only status 0, ConnectionResult.SUCCESS, sets gp to 1; str changes here only after its
        // earlier uses as 0 for i, follow and following.
        if (playServicesStatus == 0) {
            str = "1";
        }
        hashMap.put("gp", str);
        return hashMap;
    }
}
