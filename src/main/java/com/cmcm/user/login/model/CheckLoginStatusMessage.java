/*
 * Requests the list of login options from the API's /sns/checkList endpoint and applies the
 * settings the server returns. getPostTextParam collects device signals into a map and passes it
 * to SignatureGen.sign to form the body. Those signals are an app-install flag, a first-run flag,
 * an AES-encrypted SDK string keyed on the timestamp, the login state, SIM presence, and a
 * code_map JSON of SIM, network, locale and geocoded country codes. onRawResultContent parses the
 * reply into a Result holding three button lists plus agreement and mobile fields. As side effects
 * it saves tab orders and a country list to ServiceConfigManager and writes country codes to
 * GlobalEnv, returning 1 when a data object is parsed and 2 otherwise.
 */
package com.cmcm.user.login.model;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.AppInstallUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.social.util.SocialUtil;
import com.cmcm.util.CipherUtil;
import com.cmcm.util.HomeTabLayoutUtil;
import com.cmcm.util.LocationUtil;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录方式列表检测接口协议
 */
public class CheckLoginStatusMessage extends SessionManager.BaseSessionHttpMsg2 {

    public CheckLoginStatusMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        setCanBatch(true);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/sns/checkList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        // 用户的Facebook安装信息
        boolean isFbFirst = AppInstallUtils.isInstalled("com.facebook.katana");
        // These flags use "1" for true and "2" for false, unlike lg below, which uses "1" and "0".
        map.put("isfb", isFbFirst ? "1" : "2");
        // 用户是否新首次安装启动
        boolean isNewIn = BloodEyeApplication.getInstance().isFirstRun();
        map.put("isnewin", isNewIn ? "1" : "2");

        try {
            // Millisecond timestamp as a decimal string; its last five digits are appended to both
            // the key prefix and the IV prefix, so a value ending in 12345 uses suffix "12345" for
            // both.
            String d = System.currentTimeMillis() + "";
            JSONObject t = new JSONObject();
            t.put("xd", Commons.getSdkString());
            if (!TextUtils.isEmpty(d) && d.length() >= 5) {
                String key = SessionManager.AES_KEY_PREFIX + d.substring(d.length() - 5, d.length());
                String iv = SessionManager.AES_IV_PREFIX + d.substring(d.length() - 5, d.length());
                String cipherT = CipherUtil.encrypt(t.toString(), "AES",
                        "AES/CBC/PKCS5Padding ", key, iv);
                // d and t are added only together: if encryption returns empty or throws, neither
                // is sent, so the server never gets a timestamp without its ciphertext.
                if (!TextUtils.isEmpty(cipherT)) {
                    // 时间戳 d
                    map.put("d", d);
                    // 推送组装加密属性t
                    map.put("t", cipherT);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 用户的登录状态
        boolean lg = AccountManager.getInstance().getCurrentAccount().loginType.type != 100;
        map.put("lg", lg ? "1" : "0");
        // 料仓用户标记
        boolean zp = GlobalEnv.hasSimCard();
        // zp is an empty string when a SIM is present and "1" when there is none.
        map.put("zp", zp ? "" : "1");

        // 上报code_map字段
        final String simCode = GlobalEnv.getSimCountryCode();
        String simCode2 = GlobalEnv.getNetworkCountryCode();
        final String langCode = GlobalEnv.getLocaleCountryCode();
        String locationCode = "";

        Location lastLocation = LocationUtil.getInstance().lastLocation;
        double lat;
        double lng;
        if (lastLocation == null) {
            // 读取上次本地记录的位置
            lat = 404;
            lng = 404;
            ServiceConfigManager cm = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
            String str = cm.getString("location_info", "");
            if (!TextUtils.isEmpty(str)) {
                // Exactly two comma-separated parts are required; any other shape keeps both
                // values at 404.
                String[] strings = str.split(",");
                if (strings.length == 2) {
                    try {
                        lat = Double.parseDouble(strings[0]);
                        lng = Double.parseDouble(strings[1]);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            lat = lastLocation.getLatitude();
            lng = lastLocation.getLongitude();

        }

        // Geocoding runs only when both coordinates are known; getFromLocation can block on I/O
        // and throw, and any failure leaves locationCode empty.
        if (lat != 404 && lng != 404) {
            Geocoder gc = new Geocoder(ApplicationDelegate.getContext(), Locale.getDefault());
            try {
                List<Address> list = gc.getFromLocation(lat, lng, 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    // getCountryCode may return null, which the isEmpty checks below turn into an
                    // empty string.
                    locationCode = address.getCountryCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject codeMap = new JSONObject();
        try {
            codeMap.put("sim_code", TextUtils.isEmpty(simCode) ? "" : simCode);
            codeMap.put("sim2_code", TextUtils.isEmpty(simCode2) ? "" : simCode2);
            // locale is always sent, and unknown coordinates appear as "404.0,404.0" because
            // doubles print with a decimal part.
            codeMap.put("locale", lat + "," + lng);
            codeMap.put("locale_code", TextUtils.isEmpty(locationCode) ? "" : locationCode);
            codeMap.put("lang_code", TextUtils.isEmpty(langCode) ? "" : langCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("code_map", codeMap.toString());
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String content) {
        new StringBuilder("CheckLoginStatusMessage :: onRawResultContent() ").append("params: content = [").append(content).append("]");
        LogHelper.d("CheckLoginStatusMessage", content);

        // Null or empty content fails at once with code 2.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject root = new JSONObject(content);
            // getJSONObject throws when data is missing or not an object, so such replies end in
            // the catch and return 2.
            JSONObject data = root.getJSONObject("data");
            if (data != null) {
                Result result = new Result();
                // fbstarts defaults to 1 when absent, matching the field's initializer.
                result.fbStarts = data.optInt("fbstarts", 1);

                LoginChannel channel = new LoginChannel();

                JSONArray bigButtons = data.optJSONArray("showbig");
                if (bigButtons != null) {
                    for (int i = 0; i < bigButtons.length(); i++) {
                        // optInt yields 0 for non-numeric entries; the factory returns null for
                        // unknown ids, so they are dropped while the remaining ones keep their
                        // order.
                        LoginConfig config = LoginConfigFactory.create(bigButtons.optInt(i));
                        if (config != null) {
                            channel.bigButtons.add(config);
                        }
                    }
                }

                JSONArray smallButtons = data.optJSONArray("showsmall");
                if (smallButtons != null) {
                    for (int i = 0; i < smallButtons.length(); i++) {
                        LoginConfig config = LoginConfigFactory.create(smallButtons.optInt(i));
                        if (config != null) {
                            channel.smallButtons.add(config);
                        }
                    }
                }

                JSONArray hiddenButtons = data.optJSONArray("morehide");
                if (hiddenButtons != null) {
                    for (int i = 0; i < hiddenButtons.length(); i++) {
                        LoginConfig config = LoginConfigFactory.create(hiddenButtons.optInt(i));
                        if (config != null) {
                            channel.hiddenButtons.add(config);
                        }
                    }
                }

                // tab顺序
                JSONArray navigation = data.optJSONArray("navigation");
                if (navigation != null) {
                    List<Integer> list = new ArrayList<>();
                    boolean valid = true;
                    for (int i = 0; i < navigation.length(); i++) {
                        int index = navigation.optInt(i);
                        // The whole list is rejected at the first invalid or repeated tab number;
                        // for example, a list whose third entry repeats the first stops there and
                        // nothing is saved, so the previously stored order remains.
                        if (!HomeTabLayoutUtil.isValidTabNumber(index)
                                || list.contains(index)) {
                            valid = false;
                            LogHelper.d("CheckLoginStatusMessage", "navigation not valid, position = " + index);
                            break;
                        }
                        list.add(index);
                    }
                    // An empty array is ignored rather than clearing the saved order; a valid list
                    // is stored comma-joined, such as "3,1,2".
                    if (valid && !list.isEmpty()) {
                        String order = TextUtils.join(",", list);
                        ServiceConfigManager configManager = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                        configManager.setOrderOfNavigation(order);
                    }
                }

                // 社交Tab顺序
                JSONArray socialNavigation = data.optJSONArray("social_navigation");
                if (socialNavigation != null) {
                    List<Integer> list = new ArrayList<>();
                    boolean valid = true;
                    for (int i = 0; i < socialNavigation.length(); ++i) {
                        int index = socialNavigation.optInt(i);
                        // The same validation as navigation, checked against social tab numbers;
                        // the log text is shared with the navigation branch.
                        if (!SocialUtil.isSocialTabNumber(index)
                                || list.contains(index)) {
                            valid = false;
                            LogHelper.d("CheckLoginStatusMessage", "navigation not valid, position = " + index);
                            break;
                        }
                        list.add(index);
                    }
                    if (valid && !list.isEmpty()) {
                        String order = TextUtils.join(",", list);
                        ServiceConfigManager configManager = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                        configManager.setOrderOfSocial(order);
                    }
                }

                JSONArray blackArray = data.optJSONArray("legitimacy_country");
                if (blackArray != null) {
                    // The array is stored as raw JSON text whenever it is present, even when
                    // empty.
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setCheckPhoneNumberJson(blackArray.toString());
                }

                result.channel = channel;
                // Missing keys give 0 from optInt and an empty string from optString.
                result.type = data.optInt("type");
                result.mobile = data.optString("mobile");
                result.ext = data.optString("ext");
                String zpcc = data.optString("zpcc");
                // zpcc and countryCode overwrite global state only when non-empty, so an empty
                // value leaves any earlier override in place.
                if (!TextUtils.isEmpty(zpcc)) {
                    GlobalEnv.setZpCountryCode(zpcc);
                }

                result.agreement = data.optInt("agreement");
                result.agreementLink = data.optString("agreement_link");

                // 服务端返回的国家码
                String countryCode = data.optString("countryCode");
                if (!TextUtils.isEmpty(countryCode)) {
                    GlobalEnv.setOverrideCountryCode(countryCode);
                    // The server country code is applied both to the in-memory override and to
                    // persisted config.
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).setServerCountryCode(countryCode);
                }
                setResultObject(result);

                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Result
     */
    public static class Result {
        /**
         * 检测结果
         */
        public LoginChannel channel;

        /**
         * facebook开启情况，默认1
         */
        public int fbStarts = 1;

        public int type;

        public String mobile;

        public String ext;

        public int agreement;

        /**
         * 协议链接
         */
        public String agreementLink;
    }
}
