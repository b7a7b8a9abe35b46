/*
 * Builds the query string that carries the signed-in user's session on requests, and reacts to
 * session error codes from the server. For a token error, a login from elsewhere, an expired token
 * or a banned user, handleLoginResponse opens the login screen with a reason code, logs the event
 * and starts a background logout, in that order. Other codes are ignored, and the method returns
 * false in every case.
 */
package com.cmcm;

import android.content.Context;

import com.cmcm.letter.util.LetterUtil;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.util.AccountUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtil {

    public static String buildSessionQuery() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, tuid=123&token=abc&netst=...&countryCode=US. The user id is
        // appended unencoded, while the token, country code and SSO token are URL-encoded with the
        // platform default charset.
        sb.append("tuid=" + AccountManager.getInstance().getUserId());
        sb.append("&token=" + URLEncoder.encode(SessionManager.getInstance().getToken()));
        sb.append("&netst=" + CommonsSDK.getNetworkType());
        sb.append("&countryCode=" + URLEncoder.encode(GlobalEnv.getIsoCountryCode()));
        final LoginDataHelper.LoginInfo loginInfo = LoginDataHelper.getInstance().getLoginInfo();
        // The sso_token pair is added only when login info exists, so its absence is not an error.
        if (loginInfo != null) {
            sb.append("&sso_token=" + URLEncoder.encode(loginInfo.ssoToken));
        }
        return sb.toString();
    }

    public static HashMap<String, String> getLetterMap() {
        return LetterUtil.buildRequestParams();
    }

    public static boolean handleLoginResponse(final String url, 
            final int errCode, final String rawResponse) {
        switch (errCode) {
        case 402:
            // A copy of the current account is taken and handed to the login screen before the
            // background logout starts.
            final AccountInfo ai1 = AccountManager.getInstance().getCurrentAccount().copy();
            final Context context1 = BloodEyeApplication.getInstance();
            LoginMainAct.openWithAccount(context1, 66, ai1);
            LogHelper.d("SessionUtil", "startLogin TOKEN_ERROR" + " url = " + url + " rawResponse = " + rawResponse);
            AccountUtil.logoutInBackground();
            break;
        case 201:
            final AccountInfo ai2 = AccountManager.getInstance().getCurrentAccount().copy();
            final Context context2 = BloodEyeApplication.getInstance();
            LoginMainAct.openWithAccount(context2, 18, ai2);
            LogHelper.d("SessionUtil", "startLogin LIVING_AT_OTHER_PLACE" + " url = " + url + " rawResponse = " + rawResponse);
            AccountUtil.logoutInBackground();
            break;
        case 410:
            final AccountInfo ai3 = AccountManager.getInstance().getCurrentAccount().copy();
            final Context context3 = BloodEyeApplication.getInstance();
            LoginMainAct.openWithAccount(context3, 514, ai3);
            LogHelper.d("SessionUtil", "startLogin TOKEN_EXPIRE" + " url = " + url + " rawResponse = " + rawResponse);
            AccountUtil.logoutInBackground();
            break;
        case 444:
            final UserForbidBO info = new UserForbidBO();
            try {
                final JSONObject jo = new JSONObject(rawResponse);
                final JSONObject dataJo = jo.getJSONObject("data");
                // A response without a data object throws a JSONException and is handled by the
                // catch below.
                info.userId = dataJo.optString("uid");
                info.accountName = dataJo.optString("nickname");
                info.timestamp = dataJo.optLong("lasttime");
                info.status = dataJo.optInt("type");
                info.forbidType = dataJo.optInt("desctype");
                info.reason = dataJo.optString("text");
                info.appeal = dataJo.optString("short_id");
                info.forbidDesc = dataJo.optString("face");
                final JSONObject forbid = dataJo.optJSONObject("forbid_info");
                if (null != forbid) {
                    // Values inside forbid_info override the top-level ones. With data type 1 and
                    // forbid_info type 3, status ends up 3, and reason becomes warningmsg instead
                    // of text.
                    info.status = forbid.optInt("type");
                    info.duration = forbid.optInt("sub_type");
                    info.reason = forbid.optString("warningmsg");
                    final JSONArray array = forbid.optJSONArray("images");
                    final List<String> list = new ArrayList<String>();
                    // A missing or empty images array yields an empty tag list; tags are set only
                    // when forbid_info is present.
                    if (null != array && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                    }
                    info.tags = list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The forbidden-user screen and logout run even when parsing failed, using whatever
            // fields were filled before the exception plus the defaults of a new UserForbidBO.
            final Context context4 = BloodEyeApplication.getInstance();
            LoginMainAct.openForForbiddenUser(context4, info);
            LogHelper.d("SessionUtil", "startLogin USER_FORBIDEN" + " url = " + url + " rawResponse = " + rawResponse);
            AccountUtil.logoutInBackground();
            break;
        }
        // Returns false even after handling a code, so the result does not distinguish a handled
        // error from an ignored one.
        return false;
    }
}
