package com.alterel.base.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

/**
 * The state of the app's dex path, read from its class loader: the elements of the path list,
 * how many of them hold a dex file, and how many apk paths the app has. Counts stay 0 where the
 * class loader is not a dex class loader.
 */
public class DexPathInfo {
    public static int dexElementCount;
    public static int dexFileCount;
    public static int dexPathCount;

    static void collect(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            dexPathCount = (info.sourceDir != null ? 1 : 0)
                    + (info.splitSourceDirs != null ? info.splitSourceDirs.length : 0);
        }
        try {
            Object pathList = readField(context.getClassLoader(), "pathList");
            Object[] elements = (Object[]) readField(pathList, "dexElements");
            int files = 0;
            for (Object element : elements) {
                if (readField(element, "dexFile") != null) {
                    files++;
                }
            }
            dexElementCount = elements.length;
            dexFileCount = files;
        } catch (Exception e) {
        }
    }

    public static String getDexPathLog(Context context) {
        collect(context);
        StringBuilder sb = new StringBuilder("----dex path----\n");
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            sb.append("sourceDir=").append(info.sourceDir).append('\n');
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    sb.append("split=").append(split).append('\n');
                }
            }
        }
        sb.append("classLoader=").append(context.getClassLoader()).append('\n');
        sb.append("dexnum=").append(dexElementCount).append('/').append(dexFileCount).append('/').append(dexPathCount);
        return sb.toString();
    }

    private static Object readField(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
