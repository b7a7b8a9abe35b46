/*
 * Supplies the reporting base class with app-specific data. Once init() has stored the application
 * and registered this object and a controller on InfocCommonBase, the base calls back here for the
 * files directory, MD5 sums, the version code, random sampling values and the key/value maps
 * attached to reports. Report timestamps are kept in InfocSP under fixed keys, so they persist
 * across process restarts. getCommonParams builds the device, locale and account fields sent with
 * reports. getServiceReportParams builds the per-service-report fields from account, settings and
 * network state, and the static network helpers turn NetworkMonitor and AppEnvUtils states into
 * numeric codes.
 */
package com.app.infoc;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.appsflyer.AppsFlyerLib;
import com.cm.common.device.AppEnvUtils;
import com.cm.crash.Env;
import com.cm.crash.Md5Util;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocServerControllerBase;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.CpuUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.PermissionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralviria.recordlib.service.util.NetworkMonitor;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class InfoCommonImpl extends InfocCommonBase {
    /**
     * Set once by init(). Every method that reads it, including getAndroidId and every InfocSP
     * call here, needs init() to have run first, because until then it is null.
     */
    private static Application application = null;

    /**
     * 初始化
     */
    public static void init() {

        // The null check makes init() idempotent: later calls keep the instance and controller
        // registered by the first call.
        if (application == null) {
            application = BloodEyeApplication.getInstance();
            InfoCommonImpl impl = new InfoCommonImpl();
            // Marks the base as ready and hands it this instance, through which it reaches every
            // override below.
            InfocCommonBase.initialized = true;
            InfocCommonBase.infoCommonImpl = impl;

            // The installed controller answers each type request by calling onResult on the given
            // callback at once, on the caller's thread.
            InfocServerControllerBase.setController(new InfocServerControllerBase() {
                @Override
                public final void requestControllerType(IResultCallback iResultCallback) {
                    CONTROLLERTYPE controllerType = CONTROLLERTYPE.UNKNOWTYPE;
                    iResultCallback.onResult();
                }
            });
        }
    }

    @Override
    public final Application getApplication() {
        return application;
    }

    @Override
    public final long getLastBatchReportTime() {
        // Reads back 0 when setLastBatchReportTime has never stored a value.
        return InfocSP.getInstance(application).getLong("infoc_last_batch_report_time");
    }

    @Override
    public final void setLastBatchReportTime(long l) {
        InfocSP.getInstance(application).putLong2("infoc_last_batch_report_time",
                l);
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
    public final boolean loadJniLibrary() {
        return InfocJniLoad.loadNativeLibrary();
    }

    @Override
    public final int getVersionCode() {
        return Env.getVersionCode();
    }

    @Override
    public final long getLastReportServiceTime() {
        // Reads back 0 until setLastReportServiceTime has stored a value.
        return InfocSP.getInstance(application).getLong("infoc_time_last_rpt_srv");

    }

    @Override
    public final void setLastReportServiceTime(long l) {
        InfocSP.getInstance(application).putLong2("infoc_time_last_rpt_srv", l);
    }

    @Override
    public final double getSampleRatio() {
        throwNoImpl();
        return 0;
    }

    @Override
    public final int getRandomPercent() {
        // nextInt(100) returns 0 to 99 inclusive, so a test such as value < p passes on about p
        // draws out of 100.
        return new Random().nextInt(100);
    }

    /**
     * nextInt(7200) yields 0 to 7199, so the result runs from 10800 to 17999; read as seconds,
     * that is three hours up to one second short of five.
     */
    @Override
    public final int getRandomReportInterval() {
        // 3-5小时
        return new Random().nextInt(7200) + 3600 * 3;
    }

    @Override
    public final double getServerSampleRatio() {
        throwNoImpl();
        return 0;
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
        // Builds a fresh map on every call, so a caller can change the returned map without
        // affecting later reports.
        Map<String, String> params = new HashMap<String, String>();
        Configuration configuration = application.getResources().getConfiguration();
        DisplayMetrics displayMetrics = BloodEyeApplication.getInstance().getResources().getDisplayMetrics();
        // mcc and mnc are ints from the resource configuration and become strings here; 0 means
        // the configuration holds no value.
        String mcc = configuration.mcc + "";
        String mnc = configuration.mnc + "";
        String xaid = getAndroidId();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String cl = configuration.locale.getLanguage();
        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("xaid", xaid);
        params.put("brand", brand);
        params.put("model", model);
        params.put("cl", cl);
        params.put("channel", "" + ChannelUtils.getChannel());
        // Screen width and height in pixels, for example "1080x1920".
        params.put("display", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
        params.put("serial", AppEnvUtils.getDeviceSerial().replaceAll("&", ""));
        params.put("osver", Build.VERSION.RELEASE);
        params.put("apilevel", Build.VERSION.SDK_INT + "");
        params.put("ver", Env.getVersionName() + "");
        params.put("vercode", getVersionCode() + "");
        // getRawOffset leaves out daylight saving, and integer division truncates toward zero, so
        // UTC+5:30 gives 5. Adding 12 keeps the value non-negative: UTC-5 becomes 7 and UTC+8
        // becomes 20.
        int timezone = TimeZone.getDefault().getRawOffset() / 3600000;
        params.put("tmzone", String.valueOf(12 + timezone));
        // This is an empty string, never null, when no channel id has been saved in InfocSP.
        String channelID = InfocSP.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).getChannelId();
        params.put("channel2", channelID);
        AccountManager accountManager = AccountManager.getInstance();
        AccountInfo accountInfo = accountManager.getCurrentAccount();
        // Holds the current account's language, or "-1" when there is no account or its language
        // is empty.
        String country0 = null;
        if (accountInfo != null) {
            country0 = accountInfo.language;
        }
        if (TextUtils.isEmpty(country0)) {
            country0 = "-1";//未配置做默认值
        }
        params.put("country0", country0);
        params.put("country1", GlobalEnv.getIsoCountryCode());
        // Logged-in users send logintype 1 with their account id; everyone else sends logintype 2.
        if (accountManager.isLoggedIn()) {
            params.put("logintype", "1");
            params.put("userid", AccountManager.getInstance().getUserId());
        } else {
            params.put("logintype", "2");
            params.put("userid", xaid);//userid 使用统一 Android Id
        }
        params.put("prodid", "4");
        params.put("liveid", "0");
        AppsFlyerLib.getInstance();
        params.put("afid", AppsFlyerLib.b(BloodEyeApplication.getInstance()));
        params.put("oneshotid", BloodEyeApplication.getInstance().sessionId);
        params.put("bit_width", "" + CpuUtil.getArchBit());
        params.put("arch_family", "" + CpuUtil.getCpuFamily());
        params.put("xaid_suffix", com.cmcm.live.utils.Commons.getIdSuffix());
        return params;
    }

    /**
     * Reads the android_id secure setting through the stored application's content resolver, so it
     * depends on init() having run.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), "android_id");
    }

    /**
     * The checks run in this order, so a device on Wi-Fi reports 1 even when mobile data is also
     * up. 3 means neither Wi-Fi nor mobile, 4 means fast mobile data, and 5 means any other mobile
     * data.
     */
    public static int getNetworkType() {

        if (NetworkMonitor.wifiNetwork()) {
            return 1;
        }

        if (!NetworkMonitor.mobileNetwork()) {
            return 3;
        }

        if (NetworkMonitor.isFastNetDataNetWork()) {
            return 4;
        }

        return 5;

    }

    @Override
    public final Map<String, String> getServiceReportParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The first-report flag is read before 1 is written to it. Only a call made while the
        // stored value is still 0 sends i=1, and every later call sends i=0.
        boolean isFirstReport = InfocSP.getInstance(application).isFirstReport();
        InfocSP.getInstance(application).putInt2("infoc_rpt_fist_srv", 1);

        params.put("i", isFirstReport ? "1" : "0");
        // Network code from getNetworkType, for example 1 on Wi-Fi.
        params.put("data", getNetworkType() + "");
        // Current wall-clock time in milliseconds since the epoch.
        params.put("uptime2", System.currentTimeMillis() + "");

        if (AccountManager.getInstance().isLoggedIn()) {

            params.put("logintype2", "1");
            params.put("userid2", AccountManager.getInstance().getUserId());

            // If the user is logged in but has no current account, the map gets the same blank sex
            // and birthday and zero counts as for a logged-out user.
            if (AccountManager.getInstance().getCurrentAccount() != null) {
                // 账号的性别值转换为上报值，其他值不上报
                switch (AccountManager.getInstance().getCurrentAccount().sex) {
                    case "0":
                        params.put("sex", "1");
                        break;
                    case "1":
                        params.put("sex", "2");
                        break;
                    case "-1":
                        params.put("sex", "3");
                        break;
                }

                params.put("birthday", AccountManager.getInstance().getCurrentAccount().birthday);

                params.put("follow", AccountManager.getInstance().getCurrentAccount().followingCount + "");
                params.put("following", AccountManager.getInstance().getCurrentAccount().followerCount + "");
            } else {
                params.put("sex", "");
                params.put("birthday", "");
                params.put("follow", "0");
                params.put("following", "0");
            }
        } else {
            params.put("logintype2", "2");
            params.put("userid2", getAndroidId());
            params.put("sex", "");
            params.put("birthday", "");
            params.put("follow", "0");
            params.put("following", "0");
        }

        // cpm ORs the installed and running masks, so any bit set in either one is reported:
        // installed 1 and running 2 give 3.
        CompetProductInfo competProductInfo = CompetProductInfo.getInstance();
        int productType = 0;
        productType |= competProductInfo.getInstalledMask();
        productType |= competProductInfo.getRunningMask();
        params.put("cpm", productType + "");

        String noticeState = "1";
        String pinterruptionState = "1";
        String strangerState = "1";

        // The setting defaults to true, so notice stays "1" unless it has been saved as false.
        if (!ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("notifi_manager_sp_notifi_is_opened", true)) {
            noticeState = "2";
        }
        // notifi_block_time defaults to false, so pinterruption is "2" unless the setting has been
        // saved as true.
        if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("notifi_block_time", false)) {
            pinterruptionState = "1";
        } else {
            pinterruptionState = "2";
        }
        // notifi_block_user defaults to true, so stranger is "1" unless it has been saved as
        // false.
        if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("notifi_block_user", true)) {
            strangerState = "1";
        } else {
            strangerState = "2";
        }
        String systemState = "2";
        if (PermissionUtil.isNotificationEnabled()) {
            systemState = "1";
        }
        params.put("notice", noticeState);//是否开启通知
        params.put("pinterruption", pinterruptionState);//是否设置聊天免打扰
        params.put("stranger", strangerState);//是否容许陌生人私聊
        params.put("system", systemState);//系统是否通过权限
        // Stays -1 if the Play services check throws. Since -1 differs from
        // ConnectionResult.SUCCESS, gp is then reported as "0".
        int gp = -1;
        try {
            gp = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BloodEyeApplication.
                    getInstance());
        } catch (Exception e) {

        }
        params.put("gp", gp == ConnectionResult.SUCCESS ? "1" : "0");//是否可用gp服务
        return params;
    }

    private static void throwNoImpl() {
        throw new RuntimeException("No Impl");
    }

    /**
     * Maps the network name from AppEnvUtils to 1 for WIFI, 2 for 2G, 3 for 3G and 4 for 4G. The
     * match is exact and case-sensitive, so "wifi" falls through to the checks below.
     */
    public static int getDetailedNetworkType() {
        String networkType = AppEnvUtils.getNetworkType(BloodEyeApplication.getInstance());
        if (TextUtils.equals("WIFI", networkType)) {
            return 1;
        }
        if (TextUtils.equals("2G", networkType)) {
            return 2;
        }
        if (TextUtils.equals("3G", networkType)) {
            return 3;
        }
        if (TextUtils.equals("4G", networkType)) {
            return 4;
        }
        //无法确定网络时的优化
        if (!NetworkMonitor.mobileNetwork() && !NetworkMonitor.wifiNetwork()) {
            return 11;
        }
        if (!NetworkMonitor.mobileNetwork() && !NetworkMonitor.wifiNetwork()) {
            return 13;
        }
        // Reached when a mobile or Wi-Fi connection exists but its name matched none of the four
        // names above.
        return 12;
    }
}
