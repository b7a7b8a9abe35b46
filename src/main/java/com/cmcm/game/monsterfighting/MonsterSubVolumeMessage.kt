/*
 * Builds a batchable request to the monster subVolume endpoint that carries several ids and a
 * count as text parameters with no POST body. It parses the reply's data object into a Result. The
 * constructor sets the callback, enables batching and calls build(), in that order. getBaseUrl and
 * getGetTextParam supply the URL and the query.
 */
package com.cmcm.game.monsterfighting

import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.user.account.SessionManager
import org.json.JSONObject

class MonsterSubVolumeMessage(
        private val hostId: String?,
        private val vid: String?,
        private val actId: String?,
        private val userId: String?,
        private val weaponId: String?,
        private val monsterId :String?,
        private val bossId :String?,
        private val count :Int,callback: AsyncActionCallback?):SessionManager.BaseSessionHttpMsg2(false){
    init {
        setCallback(callback)
        setCanBatch(true)
        build()
    }

    override fun getBaseUrl(): String {
     return ServerAddressUtils.getApiBaseUrl() + "/monster/subVolume"
    }

    override fun getGetTextParam(): MutableMap<String, String> {
        val map = HashMap<String,String>()
        // Null ids are sent as empty strings, so every key is present. The count is sent as
        // decimal text, e.g. 3 becomes "3".
        map["vid"] = vid?:""
        map["host_id"] = hostId?:""
        map["act_id"] = actId?:""
        map["uid"] = userId?:""
        map["weapon_id"] = weaponId ?: ""
        map["m_id"] = monsterId ?: ""
        map["b_id"] = bossId ?: ""
        map["cnt"] = count.toString()
        return map
    }

    override fun getPostTextParam(): String? {
             return null
    }

    /**
     * Returns 1 after storing a Result. Returns 2 for an empty body or for any parse failure,
     * including a body without a data object, because getJSONObject throws in that case.
     */
    override fun onRawResultContent(content: String): Int {
        if (TextUtils.isEmpty(content)) return 2
        try {
            val jsonObject = JSONObject(content)
            val dataObject = jsonObject.getJSONObject("data")
            dataObject?.let {
                val result = Result()
                // Missing keys fall back to the optString and optLong defaults, so absent fields
                // become empty text or 0 rather than null.
                result.actId = it.optString("act_id")
                result.volumeLeft = it.optLong("volume_left")
                result.mStatus = it.optInt("m_status")
                result.remainGold = it.optLong("remainGold")
                result.resStatus = it.optInt("res_status")
                setResultObject(result)
                return 1
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 2
    }

    class Result {
        var actId :String? = null
        var volumeLeft : Long? = null
        var mStatus : Int? = 0
        var remainGold :Long? = 0
        var resStatus :Int? = 0

        override fun toString(): String {
            return "Result(act_id=$actId, volume_left=$volumeLeft, m_status=$mStatus, remainGold=$remainGold, res_status=$resStatus)"
        }

    }
}
