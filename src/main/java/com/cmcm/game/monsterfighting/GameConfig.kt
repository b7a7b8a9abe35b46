/*
 * Holds the text and URL settings of a monster-fighting round, read from one JSON object by the
 * companion parse, with each field filled from one fixed key. The fail dialog shows the escape
 * title and content fields.
 */
package com.cmcm.game.monsterfighting

import org.json.JSONObject

/**
 * Desc：配置数据类
 */

class GameConfig {

    var h5Url: String? = null
    var toastTitle: String? = null
    var toastContent: String? = null
    var toastDamage: String? = null
    var toastButton: String? = null
    var beatTitle: String? = null
    var mHealth: String? = null // 怪兽血量
    var remainTime: String? = null
    var mEscapeTitle: String? = null
    var mEscapeContent: String? = null

    companion object {
        /**
         * Returns null for a null input or when reading throws. Otherwise it returns a new config.
         * For an absent key, optString gives an empty string rather than null, so a parsed config
         * has non-null fields even when the JSON lacks them.
         */
        fun parse(json: JSONObject?): GameConfig? {
            if (json == null) {
                return null
            }
            return try {
                val config = GameConfig()
                config.h5Url = json.optString("h5url")
                config.toastTitle = json.optString("toast_title")
                config.toastContent = json.optString("toast_content")
                config.toastDamage = json.optString("toast_danmage")
                config.toastButton = json.optString("toast_buttom")
                config.beatTitle = json.optString("beat_title")
                config.mHealth = json.optString("m_health")
                config.remainTime = json.optString("remain_time")
                config.mEscapeTitle = json.optString("m_escape_title")
                config.mEscapeContent = json.optString("m_escape_content")
                config
            } catch (e: Exception) {
                null
            }
        }
    }
}
