/*
 * Builds the HTTP request sent when a user picks a weapon against a monster, and turns the reply
 * into a result code. The init block sets the callback, allows batching and calls build. Kotlin
 * assigns the constructor properties before init runs, so the ids are already in place when build
 * runs. The overrides supply the endpoint URL, the query parameters, an empty post body and the
 * reply handling.
 */
package com.cmcm.game.monsterfighting

import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.user.account.SessionManager
import org.json.JSONObject

/**
 * Desc：选择武器礼物，http协议请求参数
 */

class MonsterChooseWeaponMessage(private val hostId: String?,
                                 private val actId: String?,
                                 private val uid: String?,
                                 private val weaponId: String?,
                                 private val monsterId: String?,
                                 callback: AsyncActionCallback?) : SessionManager.BaseSessionHttpMsg2(false) {

    init {
        setCallback(callback)
        setCanBatch(true)
        build()
    }

    override fun getBaseUrl(): String {
        return "${ServerAddressUtils.getApiBaseUrl()}/monster/chooseWeapon"
    }

    override fun getGetTextParam(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            // Appending an empty string turns a null id into the text "null" instead of failing.
            put("host_id", hostId + "")
            put("act_id", actId + "")
            put("uid", uid + "")
            put("weapon_id", weaponId + "")
            put("m_id", monsterId + "")
        }
    }

    override fun getPostTextParam(): String? {
        return null
    }

    /**
     * Returns 1, with the b_id value set as the result object, when the reply has a data object.
     * Returns 2 for empty content, unparsable JSON or a missing data key. getJSONObject throws
     * when the key is missing, and the catch then falls through to 2.
     */
    override fun onRawResultContent(content: String): Int {
        if (TextUtils.isEmpty(content)) {
            return 2
        }
        try {
            val response = JSONObject(content)
            val data = response.getJSONObject("data")
            if (data != null) {
                setResultObject(data.optString("b_id"))
                return 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 2
    }
}
