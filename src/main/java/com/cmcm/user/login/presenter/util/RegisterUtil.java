package com.cmcm.user.login.presenter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.CountryInfoPresenter;
import com.cmcm.user.login.view.BO.CountryBean;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Helpers of the phone and e-mail sign-up: the phone number in the forms the requests need, the
 * number check, and whether this device may sign in and can use the Google phone services.
 */
public class RegisterUtil {

    /**
     * Set from the server by ForbidDevPresenter; a forbidden device cannot sign in.
     */
    public static boolean isDeviceForbidden() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("device_forbidden", false);
    }

    /**
     * Fills a missing country code with the calling code of the phone's country and keeps only the
     * digits of the mobile number, so that the two joined give the number the requests send.
     */
    public static void fillAccountInfo(AccountInfo info) {
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.countryCode)) {
            info.countryCode = SimUtils.getCallingCode();
        }
        info.mobile = digitsOf(info.mobile);
    }

    /**
     * A number picked from the phone ("+1 650-555-0100") as the number field takes it: the digits
     * without the calling code of the phone's country.
     */
    public static String normalizeAccount(String id) {
        String digits = digitsOf(id);
        String callingCode = digitsOf(SimUtils.getCallingCode());
        if (id != null && id.trim().startsWith("+") && !TextUtils.isEmpty(callingCode)
                && digits.startsWith(callingCode)) {
            return digits.substring(callingCode.length());
        }
        return digits;
    }

    public static String buildPhoneNumber(String countryCode, String account) {
        return "+" + digitsOf(countryCode) + digitsOf(account);
    }

    public static boolean isValidPhoneNumber(String fullPhone) {
        if (TextUtils.isEmpty(fullPhone)) {
            return false;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(fullPhone, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * Numbers are checked for the countries of the country list, whose calling code is known.
     */
    public static boolean requiresPhoneCheck(String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return false;
        }
        for (CountryBean country : CountryInfoPresenter.getCountries()) {
            if (countryName.equals(country.countryName)) {
                return !TextUtils.isEmpty(country.dialCode);
            }
        }
        return false;
    }

    /**
     * The kind of account typed: 1 an e-mail address, 2 a number, 0 empty or other.
     */
    public static int getAccountCategory(String account) {
        if (TextUtils.isEmpty(account)) {
            return 0;
        }
        if (account.contains("@")) {
            return 1;
        }
        return TextUtils.isDigitsOnly(account) ? 2 : 0;
    }

    /**
     * The phone-number hint picker needs Google Play services.
     */
    public static boolean isPhonePickAvailable() {
        return hasPlayServices();
    }

    /**
     * Reading the code from the SMS (SMS Retriever) needs Google Play services.
     */
    public static boolean isSmsAutoFillEnabled() {
        return hasPlayServices();
    }

    private static boolean hasPlayServices() {
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String digitsOf(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
