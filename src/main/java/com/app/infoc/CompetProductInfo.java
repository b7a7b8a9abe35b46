package com.app.infoc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cm.common.runtime.ApplicationDelegate;

import java.util.List;

/**
 * The "cpm" report field: one bit per other app of a watched list that is installed, and one per
 * such app that is running. No file of the tree names the watched apps, so the list is empty and
 * both masks stay 0; none is made up.
 */
public class CompetProductInfo {
    private static final String[] PACKAGES = new String[0];
    private static final CompetProductInfo INSTANCE = new CompetProductInfo();

    public static CompetProductInfo getInstance() {
        return INSTANCE;
    }

    public int getInstalledMask() {
        PackageManager pm = ApplicationDelegate.getContext().getPackageManager();
        int mask = 0;
        for (int i = 0; i < PACKAGES.length; i++) {
            try {
                pm.getPackageInfo(PACKAGES[i], 0);
                mask |= 1 << i;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return mask;
    }

    public int getRunningMask() {
        ActivityManager am = (ActivityManager) ApplicationDelegate.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        int mask = 0;
        if (processes == null) {
            return mask;
        }
        for (int i = 0; i < PACKAGES.length; i++) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (PACKAGES[i].equals(process.processName)) {
                    mask |= 1 << i;
                }
            }
        }
        return mask;
    }
}
