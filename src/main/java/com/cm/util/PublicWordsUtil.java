/*
 * Builds the common-parameter JSON object from device, app, network, locale, time zone, location
 * and current-account fields, and supplies a latitude/longitude map. The object, and the uid it
 * was built for, are kept in static fields and reused while the same numeric uid stays current;
 * any other state rebuilds it. Country and city codes are also static: they are resolved from the
 * last known location while both still hold "-1", then kept. Logged-out users get fixed
 * placeholder values, and private helpers convert raw sex, VIP and uid values into the values
 * written out.
 */
package com.cm.util;

import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.app.infoc.ChannelUtils;
import com.cm.common.common.DimenUtils;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Env;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <!--通用参数公有字段，目前字段均采用json方式-->
 */
public class PublicWordsUtil {

    /**
     * Both start as "-1" and buildInfoJson fills them from the location lookup. Because they are
     * public static, other code can also read or set them; once either differs from "-1", no
     * further lookup is made.
     */
    public static String countryCode = "-1";
    public static String cityCode = "-1";

    /**
     * Holds the last built object, returned as is on a cache hit. cachedUid holds the uid it was
     * built for and stays empty until a numeric uid is seen, which keeps the cache from being
     * used.
     */
    private static JSONObject infoJson = null;
    private static String cachedUid = "";

    /**
     * <!-- login，登录前-1-->
     * <!-- suid,登录前空字符串-->
     * <!-- country，登录前"-1"-->
     * <!-- birth，登录前"-1"-->
     * <!-- nick, 登录前空字符串-->
     * <!-- sex，登录前-2-->
     * <!-- following，登录前-1-->
     * <!-- follower，登录前-1-->
     * <!-- diamondsall，登录前-1-->
     * <!-- level, 登录前-1-->
     * <!-- levelb，登录前-1-->
     * <!-- levelbv，登录前-1-->
     * <!-- regday，登录前-1-->
     * <!-- vip，登录前-1-->
     * 同一次生命周期，uid不变时使用缓存
     */
    public static JSONObject buildInfoJson() {
        // A cache hit needs an existing object, a non-empty cachedUid, and that uid equal to
        // AccountManager's current user id. A logged-out user or a non-numeric uid never sets
        // cachedUid, so those calls rebuild every time.
        if (infoJson != null &&
                (!TextUtils.isEmpty(cachedUid) && TextUtils.equals(cachedUid, AccountManager.getInstance().getUserId()))) {
            return infoJson;
        }

        // This is assigned before the try block, so if an exception occurs the partly filled
        // object is both stored and returned.
        infoJson = new JSONObject();
        try {
            // The lookup runs only while both codes are still "-1". A result "AA,BB" sets country
            // AA and city BB. A single part "BB" sets only the city, which leaves country at "-1"
            // but still stops later lookups.
            if (TextUtils.equals(countryCode, "-1") && TextUtils.equals(cityCode, "-1")) {
                Location location = ApplicationDelegate.getAppHost().getLastLocation();
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    String address = ApplicationDelegate.getAppHost().getCountryAndCity(lat, lng);
                    if (address != null && !TextUtils.isEmpty(address)) {
                        String[] addressArray = address.split(",");
                        if (addressArray.length > 1) {
                            countryCode = addressArray[0];
                            cityCode = addressArray[1];
                        } else if (addressArray.length == 1) {
                            cityCode = addressArray[0];
                        }
                    }
                }
            }

            Configuration conf = ApplicationDelegate.getContext().getResources().getConfiguration();
            // Whole hours from UTC, shifted by 12, with integer division truncating. UTC+8 gives
            // 28800000/3600000 + 12 = 20, UTC-5 gives 7, and UTC+5:30 gives 5 + 12 = 17.
            // getRawOffset leaves out daylight saving.
            long timeZone = (TimeZone.getDefault().getRawOffset() / 3600000) + 12;
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            if (accountInfo == null) {
                infoJson.put("uid", "");
            } else {
                // Only an all-digit user id is written and cached; any other id is sent as an
                // empty string and leaves cachedUid as it was.
                if (isNumeric(accountInfo.userId)) {
                    infoJson.put("uid", accountInfo.userId);
                    cachedUid = accountInfo.userId;
                } else {
                    infoJson.put("uid", "");
                }
            }
            infoJson.put("lang", conf.locale.getLanguage());
            // Both checks are needed: an account object can exist while isLoggedIn() is false, and
            // in that case the logged-out defaults are written.
            if (AccountManager.getInstance().isLoggedIn() && accountInfo != null) {

                // 登录方式转换为上报值，未知方式为100
                int loginValue = 100;
                // Example: type 103 maps to 2, and types 104, 106 and 107 all map to 6.
                if (accountInfo.loginType.type == 100) {
                    loginValue = 100;
                } else if (accountInfo.loginType.type == 101) {
                    loginValue = 1;
                } else if (accountInfo.loginType.type == 103) {
                    loginValue = 2;
                } else if (accountInfo.loginType.type == 102) {
                    loginValue = 3;
                } else if (accountInfo.loginType.type == 105) {
                    loginValue = 5;
                } else if (accountInfo.loginType.type == 104
                        || accountInfo.loginType.type == 106
                        || accountInfo.loginType.type == 107) {
                    loginValue = 6;
                } else if (accountInfo.loginType.type == 108) {
                    loginValue = 9;
                } else if (accountInfo.loginType.type == 110) {
                    loginValue = 11;
                }
                infoJson.put("login", loginValue);
                infoJson.put("suid", accountInfo.shortId);
                infoJson.put("country", accountInfo.countryCode);
                infoJson.put("birth", accountInfo.birthday);
                infoJson.put("nick", accountInfo.nickname);
                infoJson.put("sex", parseSex(accountInfo.sex));
                infoJson.put("following", accountInfo.followingCount);
                infoJson.put("follower", accountInfo.followerCount);
                // The cast narrows the currency value to int.
                infoJson.put("diamondsall", (int) accountInfo.getCurrency());
                infoJson.put("golds", accountInfo.gold);
                infoJson.put("level", accountInfo.createTime);
                infoJson.put("levelb", accountInfo.anchorLevel);
                infoJson.put("levelbv", accountInfo.isVerified);
                infoJson.put("regday", accountInfo.regTime);
                infoJson.put("vip", parseVip(accountInfo.isVip));
            } else {
                // Logged-out placeholders: numeric fields get -1, string fields get "-1" or empty,
                // sex gets -2 through parseSex(""), and vip gets -1 through parseVip(-1).
                infoJson.put("login", -1);
                infoJson.put("suid", "");
                infoJson.put("country", "-1");
                infoJson.put("birth", "-1");
                infoJson.put("nick", "");
                infoJson.put("sex", parseSex(""));
                infoJson.put("following", -1);
                infoJson.put("follower", -1);
                infoJson.put("diamondsall", -1);
                infoJson.put("golds", -1);
                infoJson.put("level", -1);
                infoJson.put("levelb", -1);
                infoJson.put("levelbv", -1);
                infoJson.put("regday", -1);
                infoJson.put("vip", parseVip(-1));
            }
            String androidID = CommonsSDK.getSecureAndroidId(ApplicationDelegate.getContext());
            infoJson.put("xaid", androidID);
            infoJson.put("platform", 1);
            infoJson.put("ver", Env.getVersionName());
            infoJson.put("vercode", "" + Env.getVersionCodeAlt());
            infoJson.put("country-now", countryCode);
            infoJson.put("city", cityCode);
            infoJson.put("tmzone", String.valueOf(timeZone));
            infoJson.put("net", "" + InfocUtil.getNetworkType());
            infoJson.put("channel", "" + ChannelUtils.getChannelId());
            infoJson.put("brand", Build.BRAND);
            infoJson.put("model", Build.MODEL);
            infoJson.put("display", DimenUtils.getScreenWidth(ApplicationDelegate.getContext()) + "x" + DimenUtils.getScreenHeight(ApplicationDelegate.getContext()));
            infoJson.put("serial", AppEnvUtils.getDeviceSerial().replaceAll("&", ""));
            infoJson.put("osver", Build.VERSION.RELEASE);
            infoJson.put("apilevel", "" + Build.VERSION.SDK_INT);
            infoJson.put("mcc", "" + conf.mcc);
            infoJson.put("mnc", "" + conf.mnc);

        } catch (Exception e) {
            // Clearing cachedUid forces the next call to rebuild, since the object returned here
            // may be only partly filled.
            cachedUid = "";
        }

        return infoJson;
    }

    /**
     * 性别："-1"、"0"、"1" 转为对应数值，其余返回-2
     */
    private static byte parseSex(String sex) {
        byte sexNum = -2; //unknown
        if (sex != null && !sex.isEmpty()) {
            if (TextUtils.equals("-1", sex)) {
                sexNum = -1;
            } else if (TextUtils.equals("0", sex)) {
                sexNum = 0;
            } else if (TextUtils.equals("1", sex)) {
                sexNum = 1;
            }
        }
        return sexNum;
    }

    /**
     * Returns lat and lon as strings from the last known location, or the pair "404.0"/"404.0"
     * when no location is available, so the map is never empty.
     */
    public static HashMap<String, String> getLocationParams() {
        HashMap<String, String> locationParams = new HashMap<>();
        Location location = ApplicationDelegate.getAppHost().getLastLocation();
        if (location != null) {
            locationParams.put("lat", location.getLatitude() + "");
            locationParams.put("lon", location.getLongitude() + "");
        }
        if (locationParams.isEmpty()) {
            locationParams.put("lat", "404.0");
            locationParams.put("lon", "404.0");
        }
        return locationParams;
    }

    /**
     * Returns true only for a non-empty string of ASCII digits: "12345" passes, while "12a", "-1"
     * and "" fail. A null input returns false through TextUtils.isEmpty.
     */
    private static boolean isNumeric(CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            return false;
        }
        boolean result = false;
        try {
            result = cs.toString().matches("[0-9]+");
        } catch (Exception e) {

        }
        return result;
    }

    // 0 -> 2, 1 -> 1, others -> -1 (default)
    private static int parseVip(int vip) {
        // The initial 1 is overwritten in every branch below.
        int vipValue = 1;
        if (vip == 0) {
            vipValue = 2;
        } else if (vip == 1) {
            vipValue = 1;
        } else {
            vipValue = -1;
        }
        return vipValue;
    }
}
