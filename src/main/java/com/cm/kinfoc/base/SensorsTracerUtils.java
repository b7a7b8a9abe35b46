/*
 * Builds and sends the app's analytics events along two paths. Sensors Data super properties and
 * the install event go through SensorsTracerImpl, and named report events such as lm_login,
 * lm_active, lm_push_* and lm_push_token go through DualTracerImpl. trackSuperProperties
 * initializes the Sensors SDK and registers device, locale, network and account properties. The
 * login, active and push methods read account state, config flags and push message fields into one
 * tracer and then call report(). toLoginTypeCode and toStatusCode turn input codes into report
 * codes. trackActive and trackActiveLength both read the first_to_open flag, and only
 * trackActiveLength clears it.
 */
package com.cm.kinfoc.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.app.infoc.ChannelUtils;
import com.app.infoc.InfoCommonImpl;
import com.appsflyer.AppsFlyerLib;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cmcm.BloodEyeApplication;
import com.cmcm.LocaleUtil;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.CpuUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.PermissionUtil;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.utils.CommonPushUtil;
import com.torrovex.push.common.utils.PushDefine;
import com.torrovex.push.fcmpush.manager.FcmManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.TimeZone;

public class SensorsTracerUtils {

    public static void trackSuperProperties(Context context){
        if (context == null) {
            return;
        }

        // Runs before the account check, so the SDK is configured even with no signed-in account;
        // super properties are registered only when a current account exists.
        SensorsTracerImpl.initSensors(context);

        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info == null) {
            return;
        }

        final Resources resources = BloodEyeApplication
                .getInstance().getResources();
        final Configuration configuration = resources
                .getConfiguration();
        final DisplayMetrics displayMetrics = BloodEyeApplication
                .getInstance().getResources().getDisplayMetrics();
        // mcc and mnc are read from the resource configuration, which holds 0 for them when
        // undefined.
        int mcc = configuration.mcc;
        int mnc = configuration.mnc;

        // getRawOffset is in milliseconds and ignores daylight saving; tmzone divides it by
        // 3600000 with truncation, so an offset of 19800000 (UTC+5:30) is reported as 5.
        long timeOffset = TimeZone.getDefault().getRawOffset();

        // -1 when the install time was never stored; installday casts to long before multiplying
        // by 1000 so a large value cannot overflow int, and the default becomes -1000.
        int install_time = ConfigManager.getInstance().getInt("app_install_time", -1);

        // Login types not listed below keep 99; for example type 102 gives 3 and type 110 gives
        // 11.
        int islogin = 99;
        switch (info.loginType.type) {
            case 101: {
                islogin = 1;
                break;
            }
            case 102: {
                islogin = 3;
                break;
            }
            case 103: {
                islogin = 2;
                break;
            }
            case 104: {
                islogin = 6;
                break;
            }
            case 105: {
                islogin = 5;
                break;
            }
            case 108: {
                islogin = 9;
                break;
            }
            case 110: {
                islogin = 11;
                break;
            }
        }
        // Every value goes into one params object under the name super; the serial has all
        // ampersands stripped and the version and API level are sent as strings.
        SensorsTracerImpl tracer2 = new SensorsTracerImpl("super")
                .addLong("ulevel", info.createTime)
                .addInt("blevel", info.anchorLevel)
                .addByte("bverify", (byte) info.isVerified)
                .addByte("islogin", (byte) islogin)
                .addString("xaid", InfoCommonImpl.getAndroidId())
                .addInt("platform", 1)
                .addString("vercode", "" + Env.getVersionCode())
                .addString("language", LocaleUtil.getLocale().getLanguage())
                .addLong("tmzone", timeOffset / (1000 * 60 * 60))
                .addString("channel", "" + ChannelUtils.getChannel())
                .addString("display", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels)
                .addString("serial", AppEnvUtils.getDeviceSerial().replaceAll("&", ""))
                .addString("apilevel", Build.VERSION.SDK_INT + "")
                .addInt("mcc", mcc)
                .addInt("mnc", mnc)
                .addLong("installday", (long) install_time * 1000);
        AppsFlyerLib.a();
        // The chain continues on the same tracer and ends in registerSuperProperties2, so all
        // values added above and here are registered together rather than tracked as an event.
        tracer2.addString("afid", AppsFlyerLib.b(BloodEyeApplication.getInstance()))
                .addInt("pkg", 4)
                .addString("oneshotid", BloodEyeApplication.getInstance().sessionId)
                .addInt("bit_width", CpuUtil.getArchBit())
                .addInt("arch_family", CpuUtil.getCpuFamily())
                .addString("xaid_suffix", Commons.getIdSuffix()).registerSuperProperties2();
    }

    /**
     * Does nothing for a null account; otherwise it logs the user id into the Sensors SDK and then
     * passes the account to the login-level report.
     */
    public static void onAccountLogin(AccountInfo info) {
        if (info == null) {
            return;
        }
        SensorsTracerImpl.login2(info.userId);
        AccountReportUtil.reportLoginLevel(info);
    }

    /**
     * 根据登录类型转换为上报用的登录代码,并记录到 InfocUtil
     * @param islogin 登录类型
     * @return 上报用的登录代码
     */
    public static byte toLoginTypeCode(int islogin) {
        // Unlisted values fall to default and return 1; 5, 108 and 109 all give 5, and 104, 106
        // and 107 all give 6, so 106 returns 6.
        byte type = 1;
        switch (islogin){
            case 0: {
                type = 0;
                break;
            }
            //fallthrough
            case 5:
            case 108:
            case 109: {
                type = 5;
                break;
            }
            case 8: {
                type = 8;
                break;
            }
            case 9: {
                type = 9;
                break;
            }
            case 10: {
                type = 10;
                break;
            }
            //fallthrough
            case 104:
            case 106:
            case 107: {
                type = 6;
                break;
            }
            case 101: {
                type = 2;
                break;
            }
            case 102: {
                type = 4;
                break;
            }
            case 103: {
                type = 3;
                break;
            }
            case 105: {
                type = 7;
                break;
            }
            case 110: {
                type = 11;
                break;
            }
            default:
                type = 1;
        }

        // Every path reaches this assignment, so each call overwrites the code an earlier call
        // left in InfocUtil.loginType.
        InfocUtil.loginType = type;
        return type;
    }

    public static void trackLoginEvent(byte act, byte logintype) {
        // Sends the same lm_login event as trackLoginSimple, with is_new, use_time and parameter
        // fixed at 0.
        trackLoginSimple(act, logintype);
    }

    /**
     * Sends the source under $utm_source through the SDK's installation tracking rather than a
     * normal track call.
     */
    public static void trackAppInstall(int sourceCode) {
        SensorsTracerImpl tracer2 = new SensorsTracerImpl("AppInstall");
        tracer2.addInt("$utm_source", sourceCode);
        if(null == tracer2.params || null == tracer2.eventName){
            return;
        }
        SensorsDataAPI.sharedInstance().trackInstallation(tracer2.eventName, tracer2.params);
    }

    /**
     * All lm_login variants send act, logintype, is_new, use_time and parameter; this one takes
     * every field from the caller, the others fix is_new, use_time and parameter to 0, and
     * trackLoginDefault also fixes act and logintype to 1.
     */
    public static void trackLogin(byte act, byte logintype, byte is_new, int use_time, int param){
        BaseTracer tracer = DualTracerImpl.create("lm_login")
                .addShort("act", (short) act)
                .addShort("logintype", (short) logintype)
                .addShort("is_new", (short) is_new);
        tracer.put("use_time", use_time);
        tracer.put("parameter", param);
        tracer.report();
    }

    public static void trackLoginDefault(){
        BaseTracer tracer = DualTracerImpl.create("lm_login")
                .addShort("act", (short) 1)
                .addShort("logintype", (short) 1)
                .addShort("is_new", (short) 0);
        tracer.put("use_time", 0);
        tracer.put("parameter", 0);
        tracer.report();
    }

    public static void trackLoginSimple(byte act, byte logintype){
        BaseTracer tracer = DualTracerImpl.create("lm_login")
                .addShort("act", (short) act)
                .addShort("logintype", (short) logintype)
                .addShort("is_new", (short) 0);
        tracer.put("use_time", 0);
        tracer.put("parameter", 0);
        tracer.report();
    }

    public static void trackLoginBasic(byte act, byte logintype, byte is_new){
        BaseTracer tracer = DualTracerImpl.create("lm_login")
                .addShort("act", (short) act)
                .addShort("logintype", (short) logintype)
                .addShort("is_new", (short) is_new);
        tracer.put("use_time", 0);
        tracer.put("parameter", 0);
        tracer.report();
    }

    public static void trackActiveInBackground(){
        // 尽量不主线程IO
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                trackActive();
            }
        });
    }

    public static void trackActive(){
        // activeEvent is set even when there is no account and nothing is reported.
        InfocUtil.activeEvent = 3;
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }
        Context context = ApplicationDelegate.getApplicationContext();
        // Each flag has its own default when unset; first_to_open reads true until
        // trackActiveLength clears it, so a fresh install reports is_first 1.
        boolean first = ServiceConfigManager.getInstance(context).getBoolean("first_to_open", true);
        boolean notice = ServiceConfigManager.getInstance(context).getBoolean("notifi_manager_sp_notifi_is_opened", true);
        boolean nodisturb = ServiceConfigManager.getInstance(context).getBoolean("notifi_block_time", false);
        boolean stranger = ServiceConfigManager.getInstance(context).getBoolean("notifi_block_user", true);
        boolean system = PermissionUtil.isNotificationEnabled();
        boolean vip = AccountManager.getInstance().getCurrentAccount().isVip == 1;

        DualTracerImpl tracer = DualTracerImpl.create("lm_active");
        tracer.forceReport = true;

        // Booleans are encoded as 1 for true and 2 for false, never 0; scene is fixed at 3 here.
        tracer.addShort("scene", (short) 3)
                .addShort("is_first", first ? (short) 1 : (short) 2)
                .addShort("notice", notice ? (short) 1 : (short) 2)
                .addShort("nodisturb", nodisturb ? (short) 1 : (short) 2)
                .addShort("stranger", stranger ? (short) 1 : (short) 2)
                .addShort("system", system ? (short) 1 : (short) 2)
                .addShort("vip", vip ? (short) 1 : (short) 2).report();
    }

    /**
     * Same flag reads and encoding as trackActive, but with the caller's scene and a length value;
     * it does not touch InfocUtil.activeEvent.
     */
    public static void trackActiveLength(byte scene, int length){
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            return;
        }
        Context context = ApplicationDelegate.getApplicationContext();
        boolean first = ServiceConfigManager.getInstance(context).getBoolean("first_to_open", true);
        boolean notice = ServiceConfigManager.getInstance(context).getBoolean("notifi_manager_sp_notifi_is_opened", true);
        boolean nodisturb = ServiceConfigManager.getInstance(context).getBoolean("notifi_block_time", false);
        boolean stranger = ServiceConfigManager.getInstance(context).getBoolean("notifi_block_user", true);
        boolean system = PermissionUtil.isNotificationEnabled();
        boolean vip = AccountManager.getInstance().getCurrentAccount().isVip == 1;

        DualTracerImpl tracer = DualTracerImpl.create("lm_active_length");
        tracer.forceReport = true;

        BaseTracer activeTracer = tracer.addShort("scene", (short)scene)
                .addShort("is_first", first ? (short) 1 : (short) 2)
                .addShort("notice", notice ? (short) 1 : (short) 2)
                .addShort("nodisturb", nodisturb ? (short) 1 : (short) 2)
                .addShort("stranger", stranger ? (short) 1 : (short) 2)
                .addShort("system", system ? (short) 1 : (short) 2)
                .addShort("vip", vip ? (short) 1 : (short) 2);
        activeTracer.put("length", length);

        activeTracer.report();

        // Cleared only after the report, so the first length event still carries is_first 1;
        // without privacy authorization the flag stays true and later events keep reporting 1.
        if (first && Commons.isPrivacyAuthorized()) {
            ServiceConfigManager.getInstance(context).saveBoolean("first_to_open", !first);
        }
    }

    public static void trackAccountReport(short act, byte activityId, byte roomType, String vid, byte status, String targetId){
        // Forwards to reportBroadcastStart with a fixed 0 as the sixth argument.
        AccountReportUtil.reportBroadcastStart(act, activityId, roomType, vid, status, 0, targetId);
    }

    public static void trackPushEvent(int eventType, PushMessage msg, String eventCode, int data, String msgId){
        String eventName;
        if (msg == null){
            return;
        }
        // Types 1, 5 and 2 give arrival, receive and click, and 4 or 6 give illegal; any other
        // type, like a null message, sends nothing.
        if(eventType == 1){
            eventName = "lm_push_arrival";
        }else if(eventType == 5){
            eventName = "lm_push_receive";
        }else if(eventType == 2){
            eventName = "lm_push_click";
        }else if(eventType == 6 || eventType == 4) {
            eventName = "lm_push_illegal";
        } else {
            eventName = "";
        }

        if (TextUtils.isEmpty(eventName)){
            return;
        }

        // Missing message values become empty strings through emptyIfNull; the account user id and
        // pform (eventCode) are put as they are.
        String shortId = msg.getValue(PushDefine.MessageKey.PUSH_ID);
        String object = msg.getValue(PushDefine.MessageKey.OBJECT);
        String pushtype = msg.getValue(PushDefine.MessageKey.PUSH_TYPE);
        String picurl = msg.getValue(PushDefine.MessageKey.LARGE_IMG_URL);
        String text = msg.getValue(PushDefine.MessageKey.CONTENT);
        String bUid = msg.getValue(PushDefine.MessageKey.UID);
        String fVid = msg.getValue(PushDefine.MessageKey.VID);

        BaseTracer tracer = DualTracerImpl.create(eventName)
                .putString("object", emptyIfNull(object))
                .putString("notifyid", emptyIfNull(shortId))
                .putString("pushtype", emptyIfNull(pushtype))
                .putString("picurl", emptyIfNull(picurl))
                .putString("text", emptyIfNull(text))
                .putString("b_uid", emptyIfNull(bUid))
                .putString("uid", AccountManager.getInstance().getUserId());
        tracer.put("inapp", CommonPushUtil.getPlayerStatus());
        tracer = tracer
                .putString("vid", emptyIfNull(fVid))
                .putString("pform", eventCode);

        if (eventType == 2) {
            // For clicks, length is the number of seconds between receiveTime and now on the
            // elapsedRealtime clock, truncated and clamped at 0; receiveTime 10000 and now 15500
            // give 5.
            long srcTime = msg.receiveTime;
            long time = SystemClock.elapsedRealtime();

            long timeLength = (time - srcTime) / 1000;
            if (timeLength < 0) {
                timeLength = 0;
            }
            tracer.addLong("length", timeLength);
        } else if (eventType == 6 || eventType == 4) {
            // Illegal events carry the caller's data as code and msgId as reason; the other types
            // add neither field.
            tracer.put("code", data);
            tracer.putString("reason", msgId);
        }
        tracer.report();
    }

    public static void trackPushIllegal(int status, String reason){
        // The message fields are fixed literals instead of values from a message; only status,
        // reason, the player status and the user id vary between calls.
        BaseTracer tracer = DualTracerImpl.create("lm_push_illegal")
                .putString("object", emptyIfNull("non action"))
                .putString("notifyid", emptyIfNull("123456789abc"))
                .putString("pushtype", emptyIfNull("12"))
                .putString("picurl", emptyIfNull("www.baidu.com"))
                .putString("text", emptyIfNull("数据解析失败"))
                .putString("b_uid", emptyIfNull("12345678"))
                .putString("uid", AccountManager.getInstance().getUserId());
        tracer.put("inapp", CommonPushUtil.getPlayerStatus());
        tracer = tracer
                .putString("vid", emptyIfNull("12345678"))
                .putString("pform", "fcm");
        tracer.put("code", status);
        tracer.putString("reason", reason).report();
    }

    /**
     * Returns "" for both null and empty input and the input itself otherwise, so callers never
     * pass null from here to putString.
     */
    private static String emptyIfNull(String source) {
        String ret = "";
        if (!TextUtils.isEmpty(source)) {
            ret = source;
        }
        return ret;
    }

    public static void trackPushToken(String token, int result){
        // source is always 0; the token is put as given, together with the two Play services info
        // strings from FcmManager.
        BaseTracer tracer = DualTracerImpl.create("lm_push_token");
        tracer.put("source", 0);
        tracer = tracer.putString("token", token);
        tracer.put("result", result);

        tracer.putString("gms_version", FcmManager.getInstance().getVendingInfo())
              .putString("google_play_service_code", FcmManager.getInstance().getGmsInfo()).report();
    }

    public static void trackFamTask(String famId, int clickType, int act){
        BaseTracer tracer = DualTracerImpl.create("kewl_fam_task")
                .putString("famid", famId);
        tracer.put("click_type", clickType);
        tracer.put("act", act);
        // Reads userId from the current account directly, so a signed-in account is expected.
        tracer.putString("userid2", AccountManager.getInstance().getCurrentAccount().userId).report();
    }

    // 根据操作和是否倍数PK得到上报的状态码
    public static byte toStatusCode(int action, boolean isPKMultiplies){
        byte status;
        // Only actions 6 and 2 give non-zero codes: 6 gives 22, or 25 for a multiplier PK; 2 gives
        // 23, or 26; any other action returns 0.
        switch (action){
            case 6: {
                status = (byte) (isPKMultiplies ? 25 : 22);
                break;
            }
            case 2: {
                status = (byte) (isPKMultiplies ? 26 : 23);
                break;
            }
            default:
                status = 0;
        }
        return status;
    }
}
