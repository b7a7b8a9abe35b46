// Stand-in for Play Core (com.google.android.play.core.missingsplits): tells whether split APKs the app requires were not installed.
package com.google.android.play.core.missingsplits;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MissingSplitsManager {

    private final Context context;

    MissingSplitsManager(Context context) {
        this.context = context;
    }

    /** True when the manifest says splits are required (com.android.vending.splits.required) and none is installed. */
    public boolean isMissingRequiredSplits() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean required = info.metaData != null && info.metaData.getBoolean("com.android.vending.splits.required", false);
            return required && (info.splitNames == null || info.splitNames.length == 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Disables the app's components when required splits are missing; true if it did. */
    public boolean disableAppIfMissingRequiredSplits() {
        if (!isMissingRequiredSplits()) {
            return false;
        }
        context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, PackageManager.DONT_KILL_APP);
        return true;
    }
}
