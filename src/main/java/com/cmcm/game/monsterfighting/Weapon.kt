/*
 * Holds one weapon's price, image, effect duration and damage, built from a JSON object by
 * fromJson.
 */
package com.cmcm.game.monsterfighting

import org.json.JSONObject

class Weapon {

    var weaponId: String? = null

    var imageUrl: String? = null

    var gold: Long? = null

    var effectDuration = 0L

    internal var damage = 0L

    companion object {
        fun fromJson(jsonObject: JSONObject?) : Weapon? {
            // A null object yields null. Any exception while reading the fields also yields null
            // rather than a partly filled weapon.
            if (jsonObject == null) {
                return null
            }

            return try {
                Weapon().apply {
                    // Absent keys give empty strings or 0 here, never null.
                    weaponId = jsonObject.optString("weapon_id")
                    imageUrl = jsonObject.optString("weapon_img")
                    gold = jsonObject.optLong("gold")
                    effectDuration = jsonObject.optLong("effect_duration")
                    damage =  jsonObject.optLong("damage")
                }
            } catch (exception: Exception) {
                null
            }
        }
    }
}
