/*
 * Requests the mall's menu list from the API base URL plus "/mall/menuList", sending no query or
 * body parameters. The reply's data.menuList array becomes a list of Result objects (productType
 * and name), which is handed over through setResultObject. The constructor registers the callback
 * and calls build() itself.
 */
package com.cmcm.market.model

import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.user.account.SessionManager
import org.json.JSONObject

class MallMenuListMessage(cb: AsyncActionCallback) : SessionManager.BaseSessionHttpMsg2(true) {

    override fun getBaseUrl(): String = ServerAddressUtils.getApiBaseUrl() + "/mall/menuList"

    override fun getGetTextParam(): Map<String, String>? = null

    override fun getPostTextParam(): String? = null

    // Returns 1 on success, 2 on failure
    override fun onRawResultContent(content: String): Int {
        // An empty body returns failure without trying to parse.
        if (TextUtils.isEmpty(content)) {
            return 2
        }
        try {
            val jsonObject = JSONObject(content)
            // getJSONObject and getJSONArray throw if "data" or "menuList" is missing, and the
            // catch turns that into 2.
            val dataJson = jsonObject.getJSONObject("data")
            val dataJsonArray = dataJson.getJSONArray("menuList")
            val length = dataJsonArray.length()
            val ret = ArrayList<Result>()

            for (index in 0 until length) {
                val resultItem = Result()
                val json = dataJsonArray.getJSONObject(index)
                // optInt and optString fall back to 0 and "" when a key is missing, so a bare item
                // still yields a Result.
                resultItem.productType = json.optInt("productType")
                resultItem.name = json.optString("name")
                ret.add(resultItem)
            }
            setResultObject(ret)

            return 1
        } catch (e: Exception) {
            e.printStackTrace()
            return 2
        }
    }

    init {
        setCallback(cb)
        build()
    }

    /**
     * Result is one menu tab. productType is the value later passed to MallProductsMessage.
     */
    class Result {
        var productType: Int = 0
        var name = ""
    }

}
