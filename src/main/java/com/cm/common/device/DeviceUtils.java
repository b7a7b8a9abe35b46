package com.cm.common.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.cm.common.runtime.ApplicationDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Facts about the device: model, screen, CPU, memory and storage.
 */
public class DeviceUtils {

    public static final String MODEL = Build.MODEL;
    /** The same as {@link #MODEL}. */
    public static final String model = MODEL;

    private static int cpuCoreCount = -1;
    private static int cpuMaxFreqKhz = -1;

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isHtc() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("htc");
    }

    /**
     * True when the system shows a navigation bar, or, when it does not say, when the device has
     * no hardware back key.
     */
    public static boolean hasNavigationBar() {
        Context context = ApplicationDelegate.getContext();
        if (context != null) {
            Resources res = context.getResources();
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return res.getBoolean(id);
            }
        }
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * The number of CPU cores listed under /sys/devices/system/cpu, or the processors the VM
     * sees when that cannot be read.
     */
    public static synchronized int getCpuCoreCount() {
        if (cpuCoreCount < 0) {
            File[] cpus = new File("/sys/devices/system/cpu/").listFiles(
                    (dir, name) -> Pattern.matches("cpu[0-9]+", name));
            cpuCoreCount = (cpus != null && cpus.length > 0) ? cpus.length : Runtime.getRuntime().availableProcessors();
        }
        return cpuCoreCount;
    }

    /**
     * The highest maximum frequency of any core, in kHz, or 0 when it cannot be read.
     */
    public static synchronized int getCpuMaxFreqKhz() {
        if (cpuMaxFreqKhz < 0) {
            int max = 0;
            for (int i = 0; i < getCpuCoreCount(); i++) {
                File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                if (!file.exists()) {
                    continue;
                }
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line = reader.readLine();
                    if (line != null) {
                        max = Math.max(max, Integer.parseInt(line.trim()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            cpuMaxFreqKhz = max;
        }
        return cpuMaxFreqKhz;
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Total bytes of the data partition.
     */
    public static long getTotalRom(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A system property, or "" when it is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
