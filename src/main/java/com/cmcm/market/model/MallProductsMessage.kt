/*
 * Fetches the mall products of one type from "/mall/getProductsByType", passing productType as a
 * GET parameter. The top-level "data" array is turned into a list of Result objects, each with its
 * tags and icons lists, and handed over through setResultObject. On success it returns 1; an empty
 * body or any exception while parsing returns 2, and no partial list is set. The constructor
 * registers the callback and calls build().
 */
package com.cmcm.market.model

import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.market.bean.ProductDisplayBean
import com.cmcm.market.bean.ProductTag
import com.cmcm.user.account.SessionManager
import org.json.JSONObject
import java.io.Serializable

class MallProductsMessage(cb: AsyncActionCallback, private val productType: Int) : SessionManager.BaseSessionHttpMsg2(true) {

    override fun getBaseUrl(): String = ServerAddressUtils.getApiBaseUrl() + "/mall/getProductsByType"

    /**
     * Sends the product type as text, for example 3 becomes productType=3.
     */
    override fun getGetTextParam(): Map<String, String> {
            val data = HashMap<String, String>()
            data["productType"] = productType.toString()
            return data
        }

    override fun getPostTextParam(): String? = null

    // Returns 1 on success, 2 on failure
    override fun onRawResultContent(content: String): Int {
        if (TextUtils.isEmpty(content)) {
            return 2
        }
        try {
            val jsonObject = JSONObject(content)
            // Unlike the menu list, "data" here is the product array itself, not an object around
            // it.
            val dataJsonArray = jsonObject.getJSONArray("data")
            val length = dataJsonArray.length()
            val ret = ArrayList<Result>()

            for (index in 0 until length) {
                val resultItem = Result()
                val json = dataJsonArray.getJSONObject(index)
                // Scalar fields use opt* readers, so a missing key gives 0 or "" instead of
                // failing. Note the JSON keys mix styles: "old_gold" and "detail_icon" next to
                // "myLimit" and "productType".
                resultItem.id = json.optInt("id")
                resultItem.reserve = json.optInt("reserve")
                resultItem.expiration = json.optInt("expiration")
                resultItem.gold = json.optInt("gold")
                resultItem.oldGold = json.optInt("old_gold")
                resultItem.limits = json.optInt("limits")
                resultItem.myLimit = json.optInt("myLimit")
                resultItem.productType = json.optInt("productType")
                resultItem.name = json.optString("name")
                resultItem.introduce = json.optString("introduce")
                resultItem.icon = json.optString("icon")
                resultItem.detailIcon = json.optString("detail_icon")
                val tagsArray = ArrayList<ProductTag>()
                // getJSONArray throws when "tags" is absent or not an array. The catch then fails
                // the whole response with 2, not just this product.
                val tagsJsonArray = json.getJSONArray("tags")
                if (tagsJsonArray != null) {
                    val tagsLength = tagsJsonArray.length()
                    for (index in 0 until tagsLength) {
                        val tagJsonItem = tagsJsonArray.getJSONObject(index)
                        val tagItem = ProductTag()
                        // Each tag keeps only its type and text, with the same 0 / "" fallbacks.
                        tagItem.type = tagJsonItem.optInt("type")
                        tagItem.text = tagJsonItem.optString("text")
                        tagsArray.add(tagItem)
                    }
                }
                resultItem.tags = tagsArray

                val iconsArray = ArrayList<ProductDisplayBean>()
                // "icons" follows the same rule as "tags": it must be present as an array or the
                // parse returns 2.
                val iconsJsonArray = json.getJSONArray("icons")
                if (iconsJsonArray != null) {
                    val iconsLength = iconsJsonArray.length()
                    for (index in 0 until iconsLength) {
                        val iconJsonItem = iconsJsonArray.getJSONObject(index)
                        val iconItem = ProductDisplayBean()
                        // Each icon entry gives a ProductDisplayBean with a count, an image and a
                        // name.
                        iconItem.num = iconJsonItem.optInt("num")
                        iconItem.img = iconJsonItem.optString("img")
                        iconItem.name = iconJsonItem.optString("name")
                        iconsArray.add(iconItem)
                    }
                }
                resultItem.icons = iconsArray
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
     * Result is Serializable, so a product can be written with Java serialization. Its list fields
     * start empty and the parser replaces them.
     */
    class Result : Serializable {
        var id: Int = 0
        var reserve: Int = 0
        var expiration: Int = 0
        var gold: Int = 0
        var oldGold: Int = 0
        var limits: Int = 0
        var myLimit: Int = 0
        var productType: Int = 0
        var name = ""
        var introduce = ""
        var icon = ""
        var detailIcon = ""
        var tags = ArrayList<ProductTag>()
        var icons = ArrayList<ProductDisplayBean>()
    }
}
