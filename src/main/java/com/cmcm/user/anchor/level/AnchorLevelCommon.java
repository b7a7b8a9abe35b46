/*
 * Maps anchor privilege type codes to a drawable and a string resource, and maps anchor levels to
 * badge border and shine image file names. The two maps are filled once in the static initializer
 * and only read afterwards. The lookup methods return -1 for an unknown code, and hasPrivilege
 * tests only the drawable map. Level images are chosen by fixed bands of ten levels, and an empty
 * string means there is no image.
 */
package com.cmcm.user.anchor.level;

import com.cmcm.livesdk.R;

import java.util.HashMap;

public class AnchorLevelCommon {

    /**
     * 主播特权图片
     */
    private static final HashMap<Integer, Integer> privDrawables = new HashMap<>();

    /**
     * 主播特权文字
     */
    private static final HashMap<Integer, Integer> privStrings = new HashMap<>();

    static {
        // 初始化map
        privDrawables.put(10001, R.drawable.anchor_level_priv_beam);
        privDrawables.put(10002, R.drawable.anchor_level_priv_cover);

        privDrawables.put(20001, R.drawable.anchor_level_priv_filters);
        privDrawables.put(20002, R.drawable.anchor_level_priv_beam3);
        privDrawables.put(20003, R.drawable.anchor_level_priv_unitlive);

        privDrawables.put(30001, R.drawable.filter_milk);
        privDrawables.put(30002, R.drawable.anchor_level_priv_cat);

        privDrawables.put(40002, R.drawable.filter_pink);

        privDrawables.put(50001, R.drawable.anchor_level_priv_groupup);
        privDrawables.put(50002, R.drawable.anchor_level_priv_groupcreate);
        privDrawables.put(50003, R.drawable.filter_deep);

        privDrawables.put(60001, R.drawable.anchor_level_priv_daytask);
        privDrawables.put(60002, R.drawable.anchor_level_priv_livedate);
        privDrawables.put(60003, R.drawable.filter_vivid);

        privDrawables.put(70001, R.drawable.anchor_level_priv_starapply);
        privDrawables.put(70002, R.drawable.anchor_level_priv_hiphop);
        privDrawables.put(70003, R.drawable.filter_snow);

        privDrawables.put(80001, R.drawable.anchor_level_priv_faceboard);
        privDrawables.put(80002, R.drawable.anchor_level_priv_roomadmin);
        privDrawables.put(80003, R.drawable.anchor_level_priv_action);
        privDrawables.put(80004, R.drawable.anchor_level_priv_vflag);
        privDrawables.put(80005, R.drawable.anchor_level_priv_goldsign);

        privDrawables.put(90001, R.drawable.anchor_level_priv_facehatv);
        privDrawables.put(90002, R.drawable.anchor_level_priv_cardboard);
        privDrawables.put(90003, R.drawable.anchor_level_priv_main);
        // Codes 90005 and 11003 share the short-id drawable, and they also share one string below,
        // so the two codes render identically.
        privDrawables.put(90005, R.drawable.anchor_level_priv_shortid);

        privDrawables.put(11001, R.drawable.anchor_level_priv_cardboard_super);
        privDrawables.put(11003, R.drawable.anchor_level_priv_shortid);

        // privStrings receives exactly the same codes as privDrawables above; the two sets must
        // stay identical, because hasPrivilege consults only privDrawables and a code missing
        // there is filtered out even if its text exists.
        privStrings.put(10001, R.string.anchor_level_priv_beam);
        privStrings.put(10002, R.string.anchor_level_priv_new_stickers);

        privStrings.put(20001, R.string.anchor_level_priv_filters);
        privStrings.put(20002, R.string.anchor_level_priv_beam3);
        privStrings.put(20003, R.string.anchor_level_priv_group_broadcast);

        privStrings.put(30001, R.string.filter_milk);
        privStrings.put(30002, R.string.anchor_level_priv_new_filters);

        privStrings.put(40002, R.string.filter_pink);

        privStrings.put(50001, R.string.anchor_level_priv_upgrade_fam);
        privStrings.put(50002, R.string.anchor_level_priv_create_5_fams);
        privStrings.put(50003, R.string.filter_deep);

        privStrings.put(60001, R.string.anchor_level_priv_broadcaster_task);
        privStrings.put(60002, R.string.anchor_level_priv_live_data);
        // Codes 30002, 60003 and 70003 all map to the same new-filters text, so the text alone
        // does not identify the code.
        privStrings.put(60003, R.string.anchor_level_priv_new_filters);

        privStrings.put(70001, R.string.anchor_level_priv_apply_talents);
        privStrings.put(70002, R.string.anchor_level_priv_new_stickers);
        privStrings.put(70003, R.string.anchor_level_priv_new_filters);

        privStrings.put(80001, R.string.anchor_level_priv_avatar_frame);
        privStrings.put(80002, R.string.anchor_level_priv_increase_admins);
        privStrings.put(80003, R.string.anchor_level_priv_join_events);
        privStrings.put(80004, R.string.anchor_level_priv_apply_certified);
        privStrings.put(80005, R.string.anchor_level_priv_gold_sign);

        privStrings.put(90001, R.string.anchor_level_priv_avatar_frame);
        privStrings.put(90002, R.string.anchor_level_priv_card_frame);
        privStrings.put(90003, R.string.anchor_level_priv_home_style);
        privStrings.put(90005, R.string.anchor_level_priv_short_id);

        privStrings.put(11001, R.string.anchor_level_priv_card_frame);
        privStrings.put(11003, R.string.anchor_level_priv_short_id);
    }

    /**
     * 获取主播特权文字
     *
     * @param privType 特权类型
     * @return 文字资源id, 没有时为-1
     */
    public static int getPrivStringRes(int privType) {
        // HashMap.get returns null for an unknown code, and unboxing that null would throw, so the
        // null is turned into -1 before returning.
        Integer result = privStrings.get(privType);
        if (result == null) {
            return -1;
        } else {
            return result;
        }
    }

    /**
     * 获取主播等级某项特权的图片
     *
     * @param privType 特权类型
     * @return 图片资源id, 没有时为-1
     */
    public static int getPrivDrawableRes(int privType) {
        // Uses the same -1 sentinel as getPrivStringRes; for example, code 40001 has no entry and
        // yields -1.
        Integer result = privDrawables.get(privType);
        if (result == null) {
            return -1;
        } else {
            return result;
        }
    }

    /**
     * 该项特权是否有对应的图片.
     *
     * @param privType 特权类型
     */
    public static boolean hasPrivilege(int privType) {
        int res = AnchorLevelCommon.getPrivDrawableRes(privType);
        // True means only that an icon exists; that text also exists follows solely from both maps
        // holding the same codes.
        return res != -1;
    }

    /**
     * 获取主播徽章装饰
     *
     * @param level 等级
     */
    public static String getBorderImage(int level) {
        // Level 0 gets no border, while any negative level falls through to the bronze branch
        // because it is below 10.
        if (level == 0) {
            return "";
        } else if (level < 10) {
            return "anchor_level_border_bronze.webp";
        } else if (level < 20) {
            return "anchor_level_border_silver.webp";
        } else if (level < 30) {
            return "anchor_level_border_gold.webp";
        } else if (level < 40) {
            return "anchor_level_border_platinum.webp";
        } else {
            // Every level from 40 up, with no upper bound, gets the diamond border, which is the
            // only one here that is a PNG rather than a WebP file; for example, level 25 lands in
            // the gold band (20–29).
            return "anchor_level_border_diamond.png";
        }
    }

    /**
     * 获取主播等级光效图片
     *
     * @param level 等级
     */
    public static String getShineImage(int level) {
        // Unlike the border, levels 1–9 (and 0 or below) have no shine and return an empty string,
        // which callers treat as no image; level 10 is the first level to get the silver shine.
        if (level < 10) {
            return "";
        } else if (level < 20) {
            return "anchor_level_silver_shine.png";
        } else if (level < 30) {
            return "anchor_level_gold_shine.png";
        } else if (level < 40) {
            return "anchor_level_platinum_shine.png";
        } else {
            return "anchor_level_diamond_shine.png";
        }
    }

}
