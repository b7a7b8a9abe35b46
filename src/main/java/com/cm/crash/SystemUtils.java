package com.cm.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Facts about the device's system setup.
 */
public class SystemUtils {

    /**
     * The label of the default home screen app, or null when none resolves.
     */
    public static String getLauncherName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        CharSequence label = info.activityInfo.loadLabel(pm);
        return label == null ? null : label.toString();
    }
}
