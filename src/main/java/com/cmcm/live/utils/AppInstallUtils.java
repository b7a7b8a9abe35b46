package com.cmcm.live.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

/**
 * Whether an app is installed on the device.
 */
public class AppInstallUtils {

    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationDelegate.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
