/*
 * Caches one SPUtils per preference name, each wrapping a SharedPreferencesStore built from
 * UIUtils' application context, so UIUtils.init must run before the first lookup of a new name.
 */
package com.cm.common.util;

import android.annotation.SuppressLint;
import android.support.v4.util.SimpleArrayMap;

import com.cm.common.sp.SharedPreferencesStore;

/**
 * <pre>
 *     desc  : Utils对SharedPreferences的封装
 * </pre>
 */
@SuppressLint("ApplySharedPref")
public final class SPUtils {

    public SharedPreferencesStore store;

    private static final SimpleArrayMap<String, SPUtils> instances = new SimpleArrayMap<>();

    private SPUtils(final String name) {
        store = SharedPreferencesStore.getInstance(UIUtils.getContext(), name);
    }

    /**
     * 获取实例
     *
     * @param spName 存放数据的文件名
     * @return {@link SPUtils}
     */
    public static SPUtils getInstance(String spName) {
        // Empty or all-whitespace names share the default "spUtils" store; a null name fails
        // inside isSpace.
        if (isSpace(spName)) spName = "spUtils";
        // Repeated calls with the same name return the same cached instance.
        SPUtils spUtils = instances.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            instances.put(spName, spUtils);
        }
        return spUtils;
    }

    private static boolean isSpace(final String s) {
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
