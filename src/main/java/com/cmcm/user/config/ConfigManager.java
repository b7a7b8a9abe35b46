/*
 * Keeps app settings through a lazily built singleton. The singleton opens a
 * SharedPreferencesStore named after the package name plus "_a" and reads through SPHelper with
 * that store. The static setters hand only key and value to SPHelper, so where they write is
 * decided there. Many keys end with the current user id from AccountManager, which keeps each
 * account's flags separate, and the typed helpers turn those flags into yes/no answers.
 */
package com.cmcm.user.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.Env;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.SPHelper;

public class ConfigManager {
    private static ConfigManager instance = null;

    public SharedPreferencesStore store;
    public SharedPreferences.Editor editor;

    /**
     * Synchronized so concurrent first calls build one instance from the application context.
     */
    public static synchronized ConfigManager getInstance() {
        if (null == instance) {
            instance = new ConfigManager(ApplicationDelegate.getContext());
        }

        return instance;
    }

    private ConfigManager(Context context) {
        // E.g. a package name com.example gives the store name com.example_a.
        String name = String.format("%s_a", Env.getPackageName(context));
        store = SharedPreferencesStore.getInstance(context, name);
        editor = store.preferences.edit();
    }

    public static void putLong(String key, long value) {
        SPHelper.setLongValue(key,value);
    }

    final public long getLong(String key) {
        return SPHelper.getLongValue(store,key);
    }

    public static void putInt(String key, int value) {
         SPHelper.setIntValue(key,value);
    }

    final public int getInt(String key, int defaultValue) {
        return SPHelper.getIntValue(store,key,defaultValue);
    }

    final public String getString(String key, String defaultValue) {
        return SPHelper.getStringValue(store, key, defaultValue);
    }

    public static void putString(String key, String value) {
        SPHelper.setStringValue(key,value);
    }

    public static void putBoolean(String key, boolean value) {
        SPHelper.setBooleanValue(key,value);
    }

    final public boolean getBoolean(String key, boolean defaultValue) {
        return SPHelper.getBooleanValue(store,key,defaultValue);
    }

    /**
     * Both flags default to true for a user until clearFirstCastle stores false for the same kind
     * and user id.
     */
    final public boolean isFirstCastle(boolean firstGetCastle) {
        if (firstGetCastle) {
            return getBoolean("config_first_get_castle" + AccountManager.getInstance().getUserId(), true);
        } else {
            return getBoolean("config_first_send_castle" + AccountManager.getInstance().getUserId(), true);
        }
    }

    public static void clearFirstCastle(boolean firstGetCastle) {
        if (firstGetCastle) {
            // The key must match the one isFirstCastle reads, built from the same prefix and user
            // id.
            SPHelper.setBooleanValue("config_first_get_castle" + AccountManager.getInstance().getUserId(), false);
        } else {
            SPHelper.setBooleanValue("config_first_send_castle" + AccountManager.getInstance().getUserId(), false);
        }
    }

    public static void setDanmakuThink() {
        SPHelper.setBooleanValue("config_danmaku_isthink" + AccountManager.getInstance().getUserId(),true);
    }



    public static void clearFreeMineShow() {
        SPHelper.setBooleanValue("config_free_mine_show" + AccountManager.getInstance().getUserId(),false);
    }

    final public boolean isVideoInfoSwitchOn(){
        // Only a stored 1 counts as on; a missing key reads 0, so the switch is off by default.
        return this.getInt("config_video_info_switch", 0) == 1;
    }


    final public boolean isPkGameInvite() {
        // Defaults to 1, so invites count as on until setPkGameInvite(false) stores 0.
        return this.getInt("config_pk_game_is_invite" + AccountManager.getInstance().getUserId(), 1) == 1;
    }

    public static void setPkGameInvite(boolean invite) {
        SPHelper.setIntValue("config_pk_game_is_invite" + AccountManager.getInstance().getUserId(), invite ? 1 : 0);
    }

    public static void clearLiveCloseGuide() {
        SPHelper.setBooleanValue("config_live_close_guide" + AccountManager.getInstance().getUserId(), false);
    }

    public static void setGiftIconHas() {
        SPHelper.setBooleanValue("cfg_gift_icon_has", true);
    }




}
