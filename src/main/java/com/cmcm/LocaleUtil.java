package com.cmcm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.cm.common.runtime.ApplicationDelegate;

import java.util.Locale;

/**
 * The locale the app's resources are shown in: the application's configuration locale, or the
 * device default before the application is up.
 */
public class LocaleUtil {

    public static Locale getLocale() {
        Context context = ApplicationDelegate.getContext();
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? configuration.getLocales().get(0) : configuration.locale;
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }
}
