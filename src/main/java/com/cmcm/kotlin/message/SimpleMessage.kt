/*
 * A BasicMessage whose parsing is a caller-supplied lambda. The companion functions attach a
 * listener, and createWithData and send parse only the nested "data" object. send also hands the
 * message to HttpManager.
 */
package com.cmcm.kotlin.message

import com.cm.common.http.HttpManager
import org.json.JSONObject

class SimpleMessage<T : Any>(simpleUrl: String, private val parser: (JSONObject) -> T, vararg params: Pair<String, String>) : BasicMessage<T>(simpleUrl, *params) {

    override fun parse(jsonObject: JSONObject): T {
        return parser(jsonObject)
    }

    companion object {
        fun <T : Any> create(url: String, parser: (JSONObject) -> T, listener: ResultListener<in T>?, vararg params: Pair<String, String>): SimpleMessage<T> {
            return SimpleMessage(url, parser, *params).also {
                it.listener = listener
            }
        }

        fun <T : Any> createWithData(url: String, parser: (JSONObject) -> T, listener: ResultListener<in T>?, vararg params: Pair<String, String>): SimpleMessage<T> {
            // If the response has no "data" object, getJSONObject throws JSONException, which
            // becomes code 2.
            return create(url, { it.getJSONObject("data").let(parser) }, listener, *params)
        }

        /**
         * Unlike create and createWithData, which only build the message, this also sends it.
         */
        fun <T : Any> send(url: String, parser: (JSONObject) -> T, listener: ResultListener<in T>?, vararg params: Pair<String, String>) {
            HttpManager.send(
                SimpleMessage<T>(url, { parser(it.getJSONObject("data")) }, *params).also {
                    it.listener = listener
                }
            )
        }
    }
}
