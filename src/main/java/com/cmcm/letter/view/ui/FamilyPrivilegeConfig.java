/*
 * Static lookup tables and URL builders for family levels. Each getter clamps the level to at most
 * 5 and indexes its table with (level - 1) % length, so levels 1 to 5 map to entries 0 to 4 and
 * larger levels reuse entry 4. Only getLevelValue guards levels of 0 or below. The other getters
 * throw ArrayIndexOutOfBoundsException for those levels, because Java's % keeps the sign: (0 - 1)
 * % 5 is -1. The build methods append query parameters to page URLs whose host is fixed when the
 * class is initialized.
 */
package com.cmcm.letter.view.ui;

import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;

public class FamilyPrivilegeConfig {
    /**
     * Each level table holds five entries in level order, so all of them share the same index.
     */
    private static final int[] lvIcons = {
            R.drawable.icon_fam_lv1,
            R.drawable.icon_fam_lv2,
            R.drawable.icon_fam_lv3,
            R.drawable.icon_fam_lv4,
            R.drawable.icon_fam_lv5
    };
    private static final String[] lvIconNames = {
            "icon_family_lv1.webp",
            "icon_family_lv2.webp",
            "icon_family_lv3.webp",
            "icon_family_lv4.webp",
            "icon_family_lv5.webp"
    };
    private static final int[] lvBackgrounds = {
            R.drawable.bg_fam_lv1,
            R.drawable.bg_fam_lv2,
            R.drawable.bg_fam_lv3,
            R.drawable.bg_fam_lv4,
            R.drawable.bg_fam_lv5
    };
    private static final int[] lvTitles = {
            R.string.title_fam_lv1,
            R.string.title_fam_lv2,
            R.string.title_fam_lv3,
            R.string.title_fam_lv4,
            R.string.title_fam_lv5
    };
    /**
     * Level 5 has a single privilege; FamilyUpgradeDialog hides its second row when a row has
     * length 1.
     */
    private static final int[][] privilegeTexts = {
            {R.string.family_privilege_badge, R.string.family_privilege_mission},
            {R.string.family_privilege_ui, R.string.family_privilege_member},
            {R.string.family_privilege_head, R.string.family_privilege_gift},
            {R.string.family_privilege_specialeffects, R.string.family_privilege_recommend},
            {R.string.family_privilege_unblock}
    };
    /**
     * Row lengths must match privilegeTexts, since callers read the icon at i for each text i.
     */
    private static final int[][] privilegeIcons = {
            {R.drawable.icon_family_privilege_badge, R.drawable.icon_family_privilege_mission},
            {R.drawable.icon_family_privilege_ui, R.drawable.icon_family_privilege_member},
            {R.drawable.icon_family_privilege_head, R.drawable.icon_family_privilege_gift},
            {R.drawable.icon_family_privilege_specialeffects, R.drawable.icon_family_privilege_recommend},
            {R.drawable.icon_family_privilege_unblock}
    };

    /**
     * Chosen once at class initialization from useTestServer, so later changes to that flag do not
     * change the base. Each base ends in '?', so the builders append 'gid=' directly.
     */
    public static final String privilegeUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-privilege/dist/index.html?" : HostDefine.getWebHost() + "/app/kingdom-privilege/dist/index.html?";
    private static final String sortUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-privilege/dist/sort.html?" : HostDefine.getWebHost() + "/app/kingdom-privilege/dist/sort.html?";
    public  static final String dailyUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-daily/dist/index.html?" : HostDefine.getWebHost() + "/app/kingdom-daily/dist/index.html?";
    public  static final String activeUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-active/dist/index.html?" : HostDefine.getWebHost() + "/app/kingdom-active/dist/index.html?";
    public  static final String activeViewUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-active/dist/view.html?" : HostDefine.getWebHost() + "/app/kingdom-active/dist/view.html?";
    public  static final String winnerUrl = CommonConflict.useTestServer ? "http://qa.streaming.example/app/kingdom-active/dist/winner.html?" : HostDefine.getWebHost() + "/app/kingdom-active/dist/winner.html?";

    /**
     * Indexed like the level tables: level 1 or below gives 5, and level 5 and above gives 9.
     */
    public static final int[] levelValues = {
            5,
            6,
            7,
            8,
            9
    };

    public static int getLevelIcon(int level) {
        // For example, level 8 becomes 5 and reads index 4; level 2 reads index 1.
        level = Math.min(level, 5);
        return lvIcons[(level - 1) % lvIcons.length];
    }

    public static String getLevelIconName(int level) {
        level = Math.min(level, 5);
        // Uses lvIcons.length as the divisor; both arrays have five entries, so the index is the
        // same.
        return lvIconNames[(level - 1) % lvIcons.length];
    }

    public static int getLevelBackground(int level) {
        level = Math.min(level, 5);
        return lvBackgrounds[(level - 1) % lvBackgrounds.length];
    }

    public static int getLevelTitle(int level) {
        level = Math.min(level, 5);
        return lvTitles[(level - 1) % lvTitles.length];
    }

    public static int[] getPrivilegeTexts(int level) {
        level = Math.min(level, 5);
        // Divides by lvTitles.length; the privilege tables also have five rows.
        return privilegeTexts[(level - 1) % lvTitles.length];
    }

    public static int[] getPrivilegeIcons(int level) {
        level = Math.min(level, 5);
        return privilegeIcons[(level - 1) % lvTitles.length];
    }

    public static int getLevelValue(int level) {
        // Returns the first value, 5, for a level of 0 or below instead of throwing; for example,
        // -2 gives 5.
        if (level <= 0) {
            return levelValues[0];
        }
        level = Math.min(level, 5);
        return levelValues[(level - 1) % lvTitles.length];
    }

    public static String buildPrivilegeUrl(String groupId) {
        StringBuilder sb = new StringBuilder(privilegeUrl);
        // groupId is appended without URL encoding; a null id gives 'gid=null'.
        sb.append("gid=" + groupId);
        // The flag is read on each call, unlike the base URL, which was fixed at class
        // initialization.
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }
    
    public static String buildSortUrl(String groupId) {
        StringBuilder sb = new StringBuilder(sortUrl);
        sb.append("gid=" + groupId);
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }

    public static String buildDailyUrl(String groupId, String rankday) {
        StringBuilder sb = new StringBuilder(dailyUrl);
        sb.append("gid=" + groupId);
        // rankday is appended as given, also without encoding.
        sb.append("&rankday=" + rankday);
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }

    public static String buildActiveUrl(String groupId) {
        StringBuilder sb = new StringBuilder(activeUrl);
        sb.append("gid=" + groupId);
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }

    public static String buildActiveViewUrl(String groupId, String actid) {
        StringBuilder sb = new StringBuilder(activeViewUrl);
        sb.append("gid=" + groupId);
        sb.append("&actid=" + actid);
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }

    public static String buildWinnerUrl(String groupId, String actid) {
        StringBuilder sb = new StringBuilder(winnerUrl);
        sb.append("gid=" + groupId);
        sb.append("&actid=" + actid);
        if (CommonConflict.useTestServer) {
            sb.append("&host=test");
        }
        return sb.toString();
    }

    public static boolean isValidLevel(int level) {
        // True exactly for 1 to 5, the range in which each level maps to its own table entry.
        return level > 0 && level <= 5;
    }
}
