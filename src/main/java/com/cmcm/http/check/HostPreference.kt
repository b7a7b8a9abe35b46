/*
 * Keeps host replacement mappings, originHost to replaceHost, in two SharedPreferencesStore files:
 * one used while on Wi-Fi and one otherwise. currentPreference picks between them through
 * NetworkTypeBridge on every call. As a result, a replacement saved on Wi-Fi is not seen by
 * resolveHost on another network. A separate plain SharedPreferences file holds the manual clear
 * flag. All stores open lazily on first access with the application context.
 */
package com.cmcm.http.check

import android.content.Context
import android.content.SharedPreferences

import com.cm.common.runtime.ApplicationDelegate
import com.cm.common.sp.SharedPreferencesStore

object HostPreference {

    /**
     * The field is public and mutable, so Java callers can change the key that setManualClearFlag
     * writes.
     */
    @JvmField
    var manualClearKey = "manual_clear_webview_cash"
    private val CLEAR_WEBVIEW_CASH_KEY = "hace_clear_webview_cash"

    private val preference: SharedPreferencesStore by lazy {
        SharedPreferencesStore.getInstance(ApplicationDelegate.getContext(), "host_check_preference")
    }

    private val wifiPreference: SharedPreferencesStore by lazy {
        SharedPreferencesStore.getInstance(ApplicationDelegate.getContext(), "host_check_preference_wifi")
    }

    @JvmStatic
    val webCashPreference: SharedPreferences by lazy {
        ApplicationDelegate.getContext().getSharedPreferences("web_cash_preference", Context.MODE_PRIVATE)
    }

    /**
     * Returns the stored replacement, or originHost when there is none. With no entry for "a.com",
     * the result is "a.com", and a null from the store also falls back to originHost.
     */
    fun resolveHost(originHost: String): String {
        return currentPreference().getString(originHost, originHost) ?: originHost
    }

    @JvmStatic
    fun currentPreference(): SharedPreferencesStore {
        return if (NetworkTypeBridge.getInstance().isWifi()) {
            wifiPreference
        } else {
            preference
        }
    }

    fun putHostReplacement(originHost: String, replaceHost: String) {
        currentPreference().edit().putString(originHost, replaceHost).apply()
    }

    @JvmStatic
    fun clearAll() {
        // Both stores are cleared whatever the current network type.
        preference.edit().clear().apply()
        wifiPreference.edit().clear().apply()
    }

    @JvmStatic
    fun setManualClearFlag(flag: Int) {
        webCashPreference.edit().putInt(manualClearKey, flag).apply()
    }

}
