/*
 * Keeps app-wide settings in a preference store and holds each written value in memory until the
 * shared editor is flushed. Every save puts the value into the editor and into the cache map.
 * Getters read the map first, using a cached value only when it has the requested type, and
 * otherwise fall back to the store. A flush clears the map and applies the editor once ten keys
 * are pending, or whenever the app is not known to be in the foreground; commitAll clears the map
 * and commits synchronously. The typed accessors below build fixed keys, often joined with a user
 * id, language or source string, on top of these primitives.
 */
package com.cm.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.common.sp.SharedPreferencesStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Application-wide static settings service configuration.
 */
public class ServiceConfigManager {

	/**
	 * Supplied through setAppStatus. cacheValue asks it on every save, and an answer of false
	 * forces an immediate flush.
	 */
	public interface IAppStatus {
		/**
		 * Whether the application is in the foreground; decides when pending
		 * preference writes are flushed.
		 * 
		 * @return boolean
		 */
		boolean isForeground();
	}

	/**
	 * Holds values saved since the last flush, under the same keys as the store. Its monitor is
	 * held for every read, insert, clear and size check of the map.
	 */
	private final Map<String, Object> cache = new HashMap<String, Object>();

	private String prefsName = null;

	/**
	 * Set by every getInstance call, but only the value present when InstanceHolder is first
	 * touched reaches the constructor.
	 */
	private static Context appContext;

	private SharedPreferencesStore store = null;

	private volatile boolean initialized = false;

	SharedPreferences.Editor editor = null;

	/**
	 * Static and optional. While it is null, every save is treated as happening in the background
	 * and is flushed at once.
	 */
	private static IAppStatus appStatus;

	public static void setAppStatus(IAppStatus status) {
		appStatus = status;
	}

	/**
	 * Writes go through one shared editor opened on the store named by Env.getAppPackageName() plus
	 * "_preferences". Puts pile up in it until a flush applies or commits them together.
	 */
	private ServiceConfigManager(Context context) {
		this.prefsName = new String(Env.getPackageName(context)
				+ "_preferences");
		store = SharedPreferencesStore.getInstance(context, Env.getAppPackageName()
				+ "_preferences");
		// One editor serves the whole lifetime of the instance; every save method writes into it
		// and every flush reuses it.
		editor = store.edit();
	}

	public static ServiceConfigManager getInstance(final Context context) {
		// Stores the application context before touching the holder, so the constructor, which
		// runs on the first access to InstanceHolder.instance, gets a non-null context. Later
		// calls with other contexts return the same instance.
		appContext = context.getApplicationContext();
		return InstanceHolder.instance;
	}

	/**
	 * The JVM initializes this holder class lazily and only once, so the single instance is
	 * created on the first getInstance call.
	 */
	private static final class InstanceHolder {
		private static final ServiceConfigManager instance = new ServiceConfigManager(
				appContext);
	}

	/**
	 * Counts a key as present if it is pending in the cache or already in the store.
	 */
	public final boolean hasKey(String key) {
		synchronized (cache) {
			return cache.containsKey(key) || store.contains(key);
		}
	}

	public final void saveInt(String key, int value) {
		// The value must reach the editor before cacheValue runs, because cacheValue may flush the
		// editor immediately and clear the cache. Reversing the order could clear the cached value
		// while the flushed editor lacks it.
		editor.putInt(key, value);
		cacheValue(key, Integer.valueOf(value));
	}

	public final int getInt(String key, int defaultValue) {
		Object value = readCache(key);
		// A cached value of another type under the same key, for example a Long from saveLong, is
		// ignored and the store is read instead.
		if (value != null && (value instanceof Integer)) {
			return (Integer) value;
		}

		return store.getInt(key, defaultValue);
	}

	public final long getLong(String key, long defaultValue) {
		Object value = readCache(key);
		if (value != null && (value instanceof Long)) {
			return (Long) value;
		}
		return store.getLong(key, defaultValue);
	}

	public final void saveLong(String key, long value) {
		editor.putLong(key, value);
		cacheValue(key, Long.valueOf(value));
	}

	public final String getString(String key, String defaultValue) {
		Object object = readCache(key);
		if (object != null) {
			if (object instanceof String) {
				return (String) object;
			}
		}
		return store.getString(key, defaultValue);
	}

	public final void saveString(String key, String value) {
		editor.putString(key, value);
		cacheValue(key, value);
	}

	public final void saveBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		cacheValue(key, Boolean.valueOf(value));
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		Object value = readCache(key);
		if (value != null && (value instanceof Boolean)) {
			return (Boolean) value;
		}
		return store.getBoolean(key, defaultValue);
	}

	public final long getFirstInstallTime() {
		return getLong("cm_first_install_time", 0L);
	}

	public final void setLoginSidInit(String sid) {
		saveString("com.cm.show.LOGIN_SID_INIT", sid);
	}

	public final String getLoginSidInit() {
		return getString("com.cm.show.LOGIN_SID_INIT", "");
	}
	
	public final void setOrderOfNavigation(String order) {
		saveString("order_of_navigation", order);
	}
	
	public final String getLastShowRatingDialog() {
		return getString("last_show_rating_dialog", "");
	}

	public final void setLocalBulletin(String id, String bulletin) {
		// The key is the id followed by the suffix, so id "7" gives "7_local_bulletin".
		saveString(id + "_local_bulletin", bulletin);
	}

	public final void setLocalShopBulletin(String id, String bulletin) {
		saveString(id + "_local_shop_bulletin", bulletin);
	}

	/**
	 * This and putLong, setString and putBoolean only delegate to the matching save method.
	 */
	public final void setIntValue(String key, int value) {
		saveInt(key, value);
	}

	public final void putLong(String key, long value) {
		saveLong(key, value);
	}

	public final void setString(String key, String value) {
		saveString(key, value);
	}

	public final void putBoolean(String key, boolean value) {
		saveBoolean(key, value);
	}

	public final void setGreetMsgNotDisturbStatus(String uid, int notDisturbStatus) {
		// Only the trailing underscore separates the parts, so uid "42" gives
		// "greet_msg_not_disturb_status_42". getGreetMsgNotDisturbStatus reads the same key with
		// default 0.
		saveInt("greet_msg_not_disturb_status_" + uid, notDisturbStatus);
	}

	public final int getGreetMsgNotDisturbStatus(String uid) {
		return getInt("greet_msg_not_disturb_status_" + uid, 0);
	}

	public final void setGreetMsgNotDisturbEveryday(String uid, long start, long end) {
		// Stores both bounds as one string, start then end joined by an underscore. Start 1320 and
		// end 480 become "1320_480".
		saveString("greet_msg_not_disturb_everyday_10_" + uid, start + "_"
				+ end);
	}

	public final void setUnreadNoticeCount(String uid, long unreadCount) {
		// The key has no separator, so uid "42" gives "unread_notice_count42".
		saveLong("unread_notice_count" + uid, unreadCount);
	}

	public final String getThirdRegHead() {
		return getString("third_reg_head", "");
	}

	public final String getLastLoginEmail() {
		return getString("last_login_email", "");
	}

	public final String getLastLoginPhone() {
		return getString("last_login_phone", "");
	}
	
	public final long getLastTimeMomentMsg() {
		// When nothing is stored, the current time is returned, so callers see now rather than 0.
		return getLong("last_time_moment_msg", System.currentTimeMillis());
	}

	public final String getAdSplashUrl() {
		return getString("ad_splash_url", "");
	}

	/**
	 * 是否开启“夜间静音”
	 */
	public final void setNotifiBlockTime(boolean block) {
		saveBoolean("notifi_block_time", block);
	}

	// 免打扰从22点到第二天8点
	/** 开始的小时点 */
	public final int getNotifiStartHour() {
		return getInt("notifi_start_hour", 22);
	}

	/** 结束的小时点 */
	public final int getNotifiEndHour() {
		return getInt("notifi_end_hour", 8);
	}

	public final void setDeviceForbidden(boolean forbidden) {
		saveBoolean("device_forbidden", forbidden);
	}

	public final void setInviteFriendsFirstLook(Boolean isFirst) {
		// Unboxes the argument, so a null Boolean throws NullPointerException before anything is
		// saved.
		saveBoolean("invite_friends_first_look", isFirst.booleanValue());
	}

	/**
	 * Returns null both for an absent key and for a key saved with a null String, since HashMap
	 * allows null values. In either case the getter falls through to the store.
	 */
	private final Object readCache(String key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}

	private final void cacheValue(String key, Object value) {
		synchronized (cache) {
			cache.put(key, value);
			// Flush once enough values are pending or the app is not in the foreground
			boolean isAppInFront = appStatus != null && appStatus.isForeground();

			// Example: in the foreground, saving nine distinct keys leaves the size at 9 with no
			// flush; a tenth distinct key reaches 10 and flushes. Re-saving a key that is already
			// pending does not grow the map.
			if (cache.size() >= 10 || !isAppInFront) {
				flushCache();
			}
		}
	}

	/**
	 * Runs with the cache lock held, because its only caller is cacheValue. After the map is
	 * cleared, getters read only from the store until new values are saved.
	 */
	private final void flushCache() {
		cache.clear();
		SharePreferenceUtil.applyOrCommit(editor);
	}

	public final void commitAll() {
		synchronized (cache) {
			if (!cache.isEmpty()) {
				cache.clear();
			}
		}
		// Unlike a threshold flush, this uses commit, which blocks until the write finishes, and
		// it runs even when nothing is pending.
		editor.commit();
	}

	public final void setHasCloseCheckSystemNotification(boolean close) {
		saveBoolean("has_close_check_system_notification", close);
	}

	public final void setCloseNumCheckSystemNotification(int num) {
		saveInt("close_num_check_system_notification", num);
	}

	public final long getTimeTriviaAlarm(String utn) {
		// The key is the utn prefix followed by "time_trivia_alarm", so utn "u1" gives
		// "u1time_trivia_alarm".
		return getLong(utn + "time_trivia_alarm", 0L);
	}

	public final void setTimeTriviaAlarm(String utn, long timeTriviaAlarm) {
		saveLong(utn + "time_trivia_alarm", timeTriviaAlarm);
	}

	public final void markPlateDiamondDialogHidden(String language) {
		saveBoolean("plate_diamond_dialog_show" + language, false);
	}

	public final boolean isPlateDiamondDialogShown(String language) {
		// Reads true until markPlateDiamondDialogHidden stores false for that language.
		return getBoolean("plate_diamond_dialog_show" + language, true);
	}

	public final void setSwipeLive(String language, boolean swipe) {
		saveBoolean("swipe_live" + language, swipe);
	}

	public final boolean isSwipeLive(String language) {
		// Reads true for a language until setSwipeLive stores a value for it.
		return getBoolean("swipe_live" + language, true);
	}

	public final void markAgreePolicyFromHome(String language) {
		saveBoolean("is_agree_policy_from_home_" + language, true);
	}

	public final boolean isAgreePolicyFromHome(String language) {
		return getBoolean("is_agree_policy_from_home_" + language, false);
	}

	public final void setAgreePolicyVersion(String language, int version) {
		saveInt("is_agree_policy_version_" + language, version);
	}

	public final int getAgreePolicyVersion(String language) {
		return getInt("is_agree_policy_version_" + language, 10001);
	}

	public final void resetRegisterAppLifeStatus() {
		saveBoolean("register_app_life_status", false);
	}
	
	public final Long getCheckLastLogUploadTime() {
		return getLong("check_lastLogUploadTime", 0L);
    }
	
	public final void setCheckLastLogUploadTime(Long checkLastLogUploadTime) {
		// Unboxes with longValue, so passing null throws NullPointerException. The same holds for
		// the other Long-taking setters here.
		saveLong("check_lastLogUploadTime", checkLastLogUploadTime.longValue());
    }
	
	public final Long getCheckLastBatchCheckTime() {
		return getLong("check_lastBatchCheckTime", 0L);
    }
	
	public final void setCheckLastBatchCheckTime(Long checkLastBatchCheckTime) {
		saveLong("check_lastBatchCheckTime", checkLastBatchCheckTime.longValue());
    }
	
	public final boolean hasBatchCheckFail() {
    	return this.getBoolean("check_hasBatchCheckFail", false);
    }
	
	public final void setBatchCheckFail(boolean hasBatchCheckFail) {
		saveBoolean("check_hasBatchCheckFail", hasBatchCheckFail);
    }
	
	public final Long getCheckSingleRetryTimeout() {
		// Reads 5000 when unset; the all-retry timeout below reads 15000.
		return getLong("check_singleRetryTimeout", 5000L);
    }
	
	public final void setCheckSingleRetryTimeout(Long retryTimeout) {
		saveLong("check_singleRetryTimeout", retryTimeout.longValue());
    }
	
	public final Long getCheckAllRetryTimeout() {
		return getLong("check_allRetryTimeout", 15000L);
    }
	
	public final void setCheckAllRetryTimeout(Long retryTimeout) {
		saveLong("check_allRetryTimeout", retryTimeout.longValue());
    }
	
	public final void setCheckPhoneNumberJson(String phoneNumberJson) {
		saveString("json_array_string_check_phone_number", phoneNumberJson);
	}
	
	public final void setMultivcallplayEmptyTimeout(int value) {
		saveInt("set_multivcallplay_emptytimeout", value);
	}
	
	public final int getMultivcallplayEmptyTimeout() {
		return getInt("set_multivcallplay_emptytimeout", 10);
	}
	
	public final void setMultivcallplayEmptyTimeoutFallback(int value) {
		// Writes the same key as setMultivcallplayEmptyTimeout.
		saveInt("set_multivcallplay_emptytimeout", value);
	}
	
	public final int getMultivcallplayEmptyTimeoutFallback() {
		// Reads the same key as getMultivcallplayEmptyTimeout; only the default for an unset key
		// differs, 30 here against 10.
		return getInt("set_multivcallplay_emptytimeout", 30);
	}
	
	public final void markMonsterGuideShown() {
		saveBoolean("monster_guide_show", true);
	}

	public final boolean isMonsterGuideShown() {
		return getBoolean("monster_guide_show", false);
	}
	
	public final boolean isUserClickLiveFollowBtn(String language) {
		return getBoolean("is_user_click_live_follow_btn_" + language, false);
	}
	
	public final void markUserClickLiveFollowBtn(String language) {
		saveBoolean("is_user_click_live_follow_btn_" + language, true);
	}
	
	public final void setOrderOfSocial(String order) {
		saveString("order_of_social", order);
	}
	
	public final void setServerCountryCode(String code) {
		saveString("server_country_code", code);
	}

	public final String getGidFamilyUpgrade() {
		return getString("gid_family_upgrade", "");
	}

	public final void setHasWatchLive(String language, int hasLived) {
		saveInt("has_watch_live" + language, hasLived);
	}

	public final long getMarketEnterReddot(String language) {
		return getLong("market_enter_reddot_" + language, 0);
	}

	public final void setGiftIconClickTime(String language, long time) {
		saveLong("gifticon_click_time" + language, time);
	}

	public final long getGiftIconClickTime(String language) {
		return getLong("gifticon_click_time" + language, 0);
	}

	public final void setSendgiftToastTime(String language, long time) {
		saveLong("sendgift_toast_time" + language, time);
	}

	public final long getSendgiftToastTime(String language) {
		return getLong("sendgift_toast_time" + language, 0);
	}

	public final String getRegionIdentifyUserList() {
		return getString("region_identify_user_list", "");
	}

	public final void setTestSwitchShow(boolean show) {
		saveBoolean("test_switch_show", show);
	}

	public final String getDbRedunChaterIds() {
		return getString("db_redun_chater_ids", "");
	}

	public final int getUpliveTimes(String language) {
		return getInt("uplive_times" + language, 0);
	}

	public final String getDebugServerUrl() {
		return getString("debug_server_url", "http://qa-server.example");
	}

	public final void setDebugServerUrl(String url) {
		saveString("debug_server_url", url);
	}
	
	public final String getCountryCodeLocal() {
		return getString("country_code_local", "");
	}
	
	
	public final boolean isRecordShareSaveVideo(String language) {
		return this.getBoolean("record_share_save_video" + language, true);
	}
	
	public final void setKeyedInt(String key, boolean value, int intValue, String from) {
		// The key joins key, from and the boolean's text, so key "k", from "home" and value true
		// give "khometrue".
		saveInt(key + from + value, intValue);
	}
	
	public final int getKeyedInt(String key, boolean value, String from) {
		// Returns -1 for a key that was never written; markKeyedShown writes 1 to the same
		// composite key.
		return getInt(key + from + value, - 1);
	}
	public final void markKeyedShown(String key, boolean value, String from) {
		saveInt(key + from + value, 1);
	}

	public final boolean isInviteDialogShown(String from) {
		return getBoolean(from + "show_invite_dialog", false);
	}


	public final void setGroupShareTime(String utn, String language, long time) {
		// The key is utn, then "group_share_time", then language, with no separators.
		saveLong(utn + "group_share_time" + language, time);
	}

	public final long getGroupShareTime(String utn, String language) {
		return getLong(utn + "group_share_time" + language, 0L);
	}

	public final void setGroupShareSelected(String utn, boolean selected) {
		saveBoolean(utn + "group_share_is_selected", selected);
	}

	public final long getAtTime(String language, String atTag) {
		return getLong("at_time" + language + atTag, 0L);
	}

	public final int getAtCount(String from, String atTag) {
		// Reads 2 when no count is stored for that from and atTag pair.
		return getInt("at_count" + from + atTag, 2);
	}

	public final void setAtCount(String from, String atTag) {
		saveInt("at_count" + from + atTag, 2);
	}

	public final long getSplashOpenTime(String utn) {
		return getLong(utn + "splash_open_time", 0L);
	}

	public final void setWeakFollowGuideShown() {
		saveBoolean("weak_follow_guide", false);
	}

	public final void setShortvideoOpen(boolean open) {
		saveBoolean("shortvideo_open", open);
	}

	public final String getVideoNewSelect() {
		return getString("video_new_select", "-1");
	}

	public final void markNewUserFollow(String utn) {
		saveBoolean(utn + "new_user_follow", true);
	}

	public final boolean isProfileClosed(String uid) {
		// Reads true until setProfileClosed stores a value for that uid.
		return getBoolean("profile_close" + uid, true);
	}

	public final void setProfileClosed(String uid, boolean close) {
		saveBoolean("profile_close" + uid, close);
	}

	public final void setAppLan(int lan) {
		saveInt("app_lan", lan);
	}

	public final void markContentReportShown(String language) {
		saveBoolean("content_preferences_report_" + language, true);
	}

	public final void markFondRedPointShown(String language) {
		saveBoolean("fond_red_point_show_" + language, true);
	}

	public final void markBadgeRedPointShown() {
		saveBoolean("badge_red_point", true);
	}

	public final void setFondRedPointShowDate(String language, String date) {
		saveString("fond_red_point_show_date_" + language, date);
	}

	public final String getLetterRemindDialogInfo() {
		return getString("letter_remind_dialog_info", "");
	}

	public final void setLetterRemindDialogInfo(String info) {
		saveString("letter_remind_dialog_info", info);
	}
	
	
}
