/*
 * Builds a signed HTTP POST request whose JSON response is turned into a typed value by the
 * subclass's parse. The constructor stores the url and parameters, signs, registers a callback and
 * calls build. onRawResultContent returns 1 when the body parses and 2 when it is empty or invalid
 * JSON. The registered callback posts to the main thread, where the raw callback runs first and
 * then the typed listener.
 */
package com.cmcm.kotlin.message

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cmcm.user.account.SessionManager
import com.torrovex.cmvideo.chat.SignatureGen
import org.json.JSONException
import org.json.JSONObject

abstract class BasicMessage<T : Any> : SessionManager.BaseSessionHttpMsg2 {

    private val url: String
    private val params: Map<String, String>
    internal var listener: ResultListener<in T>? = null

    constructor(simpleUrl: String, vararg params: Pair<String, String>) : this(simpleUrl, mapOf(*params))
    /**
     * url and params are set before addSignature and build run, so getBaseUrl and getPostTextParam
     * already return them during those calls.
     */
    private constructor(simpleUrl: String, params: Map<String, String>) : super(true) {
        this.url = simpleUrl
        this.params = params
        addSignature()

        setCallback { code, result ->
            MainHandler.post {
                callback?.onResult(code, result)
                if (code == 1) {
                    // The cast to a generic T is unchecked at runtime, so a mismatched result only
                    // fails where the listener uses it.
                    listener?.onResult(1, result as T)
                } else {
                    listener?.onResult(code, null)
                }
            }
        }
        build()
    }

    /**
     * A single Handler on the main looper, shared by all messages.
     */
    private object MainHandler : Handler(Looper.getMainLooper())

    abstract fun parse(jsonObject: JSONObject): T

    final override fun getBaseUrl(): String {
        return this.url
    }

    final override fun getPostTextParam(): String {
        return SignatureGen.getRequestString(params)
    }

    /**
     * A JSONException from parse, such as a missing key, also gives 2; other exceptions propagate.
     */
    final override fun onRawResultContent(s: String?): Int {
        return if (TextUtils.isEmpty(s)) 2
        else try {
            setResultObject(parse(JSONObject(s)))
            1/* errorCode */
        } catch (e: JSONException) {
            e.printStackTrace()
            2
        }
    }

    /**
     * Null means no query parameters; everything goes in the POST body.
     */
    override fun getGetTextParam(): MutableMap<String, String>? = null

    /**
     * A Java-visible field that gets the raw code and result on the main thread.
     */
    @JvmField
    var callback: AsyncActionCallback? = null
}
