/*
 * Reads and writes the notification settings stored in ServiceConfigManager under fixed keys.
 * These are the comma-separated no-disturb list, the quiet-hours switch and bounds, per-type
 * switches for four fixed ids, the global notify switch and the last read time. A single lazily
 * created instance holds the application context, and every read goes back to storage instead of
 * using a cached value.
 */
package com.cmcm.letter.util;

import android.content.Context;
import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * notification setting manager
 */
public class NotifiSettingManager {
    private static NotifiSettingManager instance;
    public Context context;
    // 屏蔽推送的列表
    public List<String> noDisturbList;

    private NotifiSettingManager(Context context) {
        // The application context is kept so the static instance does not hold on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; contexts passed in later calls are ignored.
     */
    public static NotifiSettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifiSettingManager(context);
        }
        return instance;
    }

    /**
     * 是否在屏蔽的列表内
     */
    public final boolean isInNoDisturbList(String isCalvaTra) {
        // The list is reloaded from storage on each call and overwrites the field. A null or empty
        // list means no id is blocked.
        noDisturbList = loadNoDisturbList();
        if (noDisturbList != null && noDisturbList.size() > 0) {
            return noDisturbList.contains(isCalvaTra);
        }
        return false;
    }

    /**
     * 读取NoDisturbList
     */
    public final List<String> loadNoDisturbList() {
        // Returns null when nothing is stored, when the first item is empty, or on any exception.
        // Examples: "a,b" gives [a, b]; ",a" gives null because its first item is empty; "a,,b"
        // keeps an empty middle item; trailing commas are dropped by split.
        List<String> list = null;
        String cache = ServiceConfigManager.getInstance(context).getString("notifi_no_disturb", "");
        if (TextUtils.isEmpty(cache)) {
            return list;
        }
        try {
            String[] userIds = cache.split(",");
            if (userIds != null && userIds.length > 0 && !TextUtils.isEmpty(userIds[0])) {
                list = new ArrayList<String>();
                list.clear();
                for (int i = 0; i < userIds.length; i++) {
                    list.add(userIds[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 是否在屏蔽时间段
     */
    public final boolean isInBlockTime(int h, int m) {

        // With the quiet-hours switch off, which is the default, this returns true for any time.
        boolean b = ServiceConfigManager.getInstance(context).getBoolean("notifi_block_time", false);
        if (!b) {
            return true;
        }
        int startHour = ServiceConfigManager.getInstance(context).getNotifiStartHour();
        int endHour = ServiceConfigManager.getInstance(context).getNotifiEndHour();
        int startMin = ServiceConfigManager.getInstance(context).getInt("notifi_start_min", 0);
        int endMin = ServiceConfigManager.getInstance(context).getInt("notifi_end_min", 0);
        // Example with end 8:30 and start 22:00: 7:59 and 8:15 give false; 8:30, 21:45 and 22:00
        // give true; 22:01 and 23:00 give false. When endHour is later than startHour, every hour
        // fails this test and the result is false.
        if (h < endHour || h > startHour) {
            return false;
        }
        if (h == endHour && m < endMin) {
            return false;
        }

        if (h == startHour && m > startMin) {
            return false;
        }
        return true;
    }

    /**
     *  获取该类型是否需要弹出通知
     *
     * @return 对应开关
     */
    public final boolean isDisturbEnabledForType(String type) {
        // Each of the four fixed ids has its own switch, defaulting to false; any other id counts
        // as enabled.
        switch (type) {
            case "1":
                return ServiceConfigManager.getInstance(context).getBoolean("notifi_system_disturb", false);

            case "790643910363185152":
                return ServiceConfigManager.getInstance(context).getBoolean("notifi_calvatra_disturb", false);

            case "790647015033274368":
                return ServiceConfigManager.getInstance(context).getBoolean("notifi_shopme_disturb", false);

            case "790648249609879552":
                return ServiceConfigManager.getInstance(context).getBoolean("notifi_eventme_disturb", false);

            default:
                return true;
        }
    }

    /**
     * 是否开启了通知
     *
     * @return 是否开启了通知
     */
    public final boolean isNotifyOpened() {
        // Defaults to true when no value is stored.
        return ServiceConfigManager.getInstance(context).getBoolean("notifi_manager_sp_notifi_is_opened", true);
    }

    /**
     * 标记上一次用户阅读时的时间
     */
    public final void saveReadTime(long readTime) {
        ServiceConfigManager.getInstance(context).saveLong("notifi_read_time", readTime);
    }

    /**
     * 获取用户上一次阅读时的时间
     */
    public final long getReadTime() {
        // Returns 0 until saveReadTime has stored a value.
        return ServiceConfigManager.getInstance(context).getLong("notifi_read_time", 0L);
    }
}
