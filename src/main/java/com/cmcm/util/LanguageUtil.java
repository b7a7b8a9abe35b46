package com.cmcm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.ralviria.recordlib.service.util.LogHelper;

import java.util.Locale;

/**
 * The app's language and its layout direction (right-to-left for Arabic, Hebrew,
 * Persian, Urdu ...).
 */
public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    private static Locale currentLocale = Locale.getDefault();

    /** Logs the language the app starts with and returns the context to attach. */
    public static Context logLanguageInfo(Context base) {
        Configuration configuration = base.getResources().getConfiguration();
        currentLocale = configuration.locale != null ? configuration.locale : Locale.getDefault();
        LogHelper.d(TAG, "attach locale = " + currentLocale + ", default = " + Locale.getDefault());
        return base;
    }

    /** Reads the locale again after a configuration change. */
    public static void refreshLocale() {
        currentLocale = Locale.getDefault();
    }

    public static String getDebugInfo() {
        return "locale = " + currentLocale + ", default = " + Locale.getDefault() + ", rtl = " + isRtlLayout();
    }

    /** True when the current locale is laid out right to left. */
    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** True when the current language is written right to left. */
    public static boolean isRtlLanguage() {
        String language = Locale.getDefault().getLanguage();
        return "ar".equals(language) || "fa".equals(language) || "ur".equals(language)
                || "iw".equals(language) || "he".equals(language);
    }
}
