/*
 * Parses the server reply that lists monsters into a status code and a list of InfoResult, where 1
 * means success and 2 means failure.
 */
package com.cmcm.game.monsterfighting

import android.text.TextUtils
import org.json.JSONObject
import sensetime.senseme.com.effects.utils.LogUtils

/**
 * Desc：获取怪兽信息
 */

object MonsterInfoMessage {
    /**
     * Returns 2 with null for empty content, bad JSON, or a missing or empty data array. Elements
     * that InfoResult.parse rejects are dropped, so a success can carry an empty list.
     */
    fun parse(content: String): Pair<Int, List<InfoResult>?> {
        if (TextUtils.isEmpty(content)) {
            return Pair(2, null)
        }
        try {
            val response = JSONObject(content)
            LogUtils.a("monster_log_tag", "打怪兽信息，content: $content}")
            val data = response.getJSONArray("data") ?: return Pair(2, null)
            if (data.length() == 0) {
                return Pair(2, null)
            }
            val infoResults = ArrayList<InfoResult>()
            for (i in 0 until data.length()) {
                InfoResult.parse(data.getJSONObject(i))?.let { infoResults.add(it) }
            }
            return Pair(1, infoResults)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(2, null)
    }
}
