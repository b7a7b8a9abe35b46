package com.cmcm.user.login.presenter.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.login.presenter.CountryInfoPresenter;
import com.cmcm.user.login.view.BO.CountryBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The country of the phone, for the default of the phone-number fields: taken from the SIM, else
 * from the network, else from the locale, and looked up in the country list.
 */
public class SimUtils {

    /**
     * The ISO code of the phone's country in upper case, e.g. "US"; "" when none is known.
     */
    public static String getRegionCode() {
        String region = null;
        Context context = ApplicationDelegate.getContext();
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                region = manager.getSimCountryIso();
                if (TextUtils.isEmpty(region)) {
                    region = manager.getNetworkCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    /**
     * The name and the calling code of the phone's country, both "" when the country is not in
     * the list. As the country picker hands them to the phone fields, the name is the region
     * code (e.g. "US") and the code is the calling code (e.g. "1").
     */
    public static Pair<String, String> getSimCountry() {
        String region = getRegionCode();
        ArrayList<CountryBean> countries = CountryInfoPresenter.getCountries();
        for (CountryBean country : countries) {
            if (region.equalsIgnoreCase(country.countryName)) {
                return new Pair<>(country.countryName, country.countryCode);
            }
        }
        return new Pair<>("", "");
    }

    public static String getCallingCode() {
        return getSimCountry().second;
    }
}
