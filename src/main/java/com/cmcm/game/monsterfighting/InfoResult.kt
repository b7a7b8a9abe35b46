/*
 * Models one monster entry from the server: its level, status, activity id, total and remaining
 * volume, resource locations, remaining show time, weapons and nested GameConfig. The companion
 * parse builds it from JSON and hands each weapon to Weapon.fromJson and the config to
 * GameConfig.parse. InfoManager reads status and leftShowTime, and writes leftShowTime back while
 * counting down.
 */
package com.cmcm.game.monsterfighting

import android.text.TextUtils
import com.cmcm.util.LogUtils
import org.json.JSONObject

/**
 * Desc：怪兽信息类
 */

class InfoResult {
    var level: Int = 0
    var status: Int = 0
    var actId: String? = null
    var volumeTotal: Long = 0
    var volumeLeft: Long = 0
    var monsterId: String? = null
    var zipUrl: String? = null
    /**
     * In seconds. InfoManager multiplies it by 1000 for its timer and writes the whole seconds
     * left back on every tick.
     */
    var leftShowTime: Long = 0
    /**
     * Stays null, not an empty list, when the JSON has no weapon array or an empty one.
     */
    var weapons: ArrayList<Weapon>? = null
    var gameConfig: GameConfig? = null
    var monsterResTag: String? = null

    fun updateVolumeLeft(volumeLeft: Long) {
        LogUtils.log()
        this.volumeLeft = volumeLeft
    }

    /**
     * Two results are equal when their actIds match under TextUtils.equals, which counts two nulls
     * as equal. All other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is InfoResult) {
            return TextUtils.equals(actId, other.actId)
        }
        return false
    }

    override fun toString(): String {
        return "InfoResult(level=$level, m_status=$status, act_id=$actId, volume_total=$volumeTotal, volume_left=$volumeLeft, m_id=$monsterId, left_show_time=$leftShowTime, zipUrl=$zipUrl, monster_res_tag=$monsterResTag, weapon=$weapons, gameConfig=$gameConfig)"
    }

    companion object {
        /**
         * Returns null for null input or if any step throws, for example when a weapon array
         * element is not an object. Missing scalar keys just give 0 or an empty string.
         */
        fun parse(json: JSONObject?): InfoResult? {
            if (json == null) {
                return null
            }
            return try {
                val result = InfoResult()
                result.status = json.optInt("m_status")
                result.actId = json.optString("act_id")
                result.monsterResTag = json.optString("monster_res_tag")
                result.volumeTotal = json.optLong("volume_total")
                result.volumeLeft = json.optLong("volume_left")
                result.monsterId = json.optString("m_id")
                result.zipUrl = json.optString("zipUrl")
                result.leftShowTime = json.optLong("left_show_time")
                result.level = json.optInt("level")
                json.optJSONArray("weapon")?.let {
                    if (it.length() > 0) {
                        val weapons = ArrayList<Weapon>()
                        for (i in 0 until it.length()) {
                            val weapon = Weapon.fromJson(it.getJSONObject(i))
                            // Elements for which Weapon.fromJson returns null are skipped, so the
                            // list can be shorter than the array.
                            weapon?.let { weapons.add(it) }
                        }
                        result.weapons = weapons
                    }
                }
                result.gameConfig = GameConfig.parse(json.optJSONObject("gameConfig"))
                result
            } catch (e: Exception) {
                null
            }
        }
    }
}
