package com.cmcm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.cm.common.runtime.ApplicationDelegate;

public class MemoryUtil {
    /**
     * Returns this process's total PSS in kilobytes, or 0 when it can't be read.
     */
    public static int getTotalPssMemory() {
        int totalPss = 0;
        Context context = ApplicationDelegate.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0) {
                totalPss = infos[0].getTotalPss();
            }
        }
        return totalPss;
    }
}
