/*
 * Parses a JSON string whose "data" object describes an event banner into a Result, and pairs it
 * with a status code. parse returns 1 with the Result on success. It returns 2 with null for empty
 * input, malformed JSON or a missing "data" object. parse hands field extraction to parseResult.
 */
package com.cmcm.game.constellation

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

object ConstelEventInfoMessage {
    @JvmStatic
    fun parse(content: String): Pair<Int, Result?> {
        // Empty or null content is rejected before JSONObject is built, with the same code 2 that
        // parse errors get.
        if (TextUtils.isEmpty(content)) {
            return 2 to null
        }
        try {
            val jsonObject = JSONObject(content)
            // getJSONObject throws JSONException when "data" is absent or not an object; the catch
            // then falls through to the final 2 to null.
            val dataObj = jsonObject.getJSONObject("data")
            val result = parseResult(dataObj)
            // A null from parseResult skips the early return and ends in 2 to null.
            result?.let {
                return 1 to it
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return 2 to null
    }

    private fun parseResult(dataObj: JSONObject?): Result? {
        dataObj ?: return null
        try {
            return Result().also {
                // The opt getters do not throw on missing keys: an absent int becomes 0 and an
                // absent string becomes "", so a sparse payload still yields a Result.
                it.stage = dataObj.optInt("stage")
                it.activityId = dataObj.optString("activity_id")
                it.h5Url = dataObj.optString("h5_url")
                it.ranking = dataObj.optString("ranking")
                it.value = dataObj.optInt("value")
                it.recommendExist = dataObj.optInt("recommend_exist")
                it.recommendDefaultText = dataObj.optString("recommend_default_text")
                it.recommendHostUid = dataObj.optString("recommend_host_uid")
                it.recommendHostName = dataObj.optString("recommend_host_name")
                it.recommendHostImg = dataObj.optString("recommend_host_img")
                it.backgroundImg = dataObj.optString("background_img")
            }
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * A mutable holder that parseResult fills field by field; the nullable initial values only
     * remain if a Result is built elsewhere.
     */
    class Result {
        var stage: Int = 0
        var activityId: String? = null
        var h5Url: String? = null
        var ranking: String? = null
        var value: Int = 0
        var recommendExist: Int? = 0
        var recommendDefaultText: String = ""
        var recommendHostUid: String = ""
        var recommendHostName: String? = null
        var recommendHostImg: String? = null
        var backgroundImg: String? = null
    }
}
