/*
 * Wraps the mall's server calls (loading the menu list, loading one product type and buying a
 * product) as messages sent through HttpManager, and turns each callback's code and payload into
 * calls on the caller's listener. A code of 1 with the expected payload type counts as success;
 * anything else, including a null payload, takes a failure path. No thread switch happens here, so
 * listeners run on whatever thread HttpManager calls back on. Two helpers sit beside these: a
 * per-user check against a stored market entry time, and a map from product type numbers to tab
 * titles.
 */
package com.cmcm.market

import android.text.TextUtils
import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cm.crash.ServiceConfigManager
import com.cmcm.BloodEyeApplication
import com.cmcm.dynamic.presenter.util.TimeUtil
import com.cmcm.market.model.BuyMallProductMessage
import com.cmcm.market.model.MallMenuListMessage
import com.cmcm.market.model.MallProductsMessage
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils
import com.live.royal.R

object MarketManager {
    private val TAG: String = MarketManager::class.java!!.getSimpleName()

    /**
     * Logic of loading mall menu list
     */
    fun loadMenuList(listener: CommonActivityListerner<ArrayList<MallMenuListMessage.Result>>?) {
        // A null listener still sends the request; the result is then dropped.
        val message = MallMenuListMessage(object : AsyncActionCallback {
            override fun onResult(code: Int, obj: Any?) {
                // the message is built but not handed to the logger
                "on server result, result:" + code + ", objParam:" + obj
                LogUtils.log()

                if (code == 1 && obj is ArrayList<*>) {
                    // The cast checks only that the payload is a list, not its elements. A wrong
                    // element type would fail only when a caller reads an element as a Result.
                    @Suppress("UNCHECKED_CAST")
                    val list = obj as ArrayList<MallMenuListMessage.Result>
                    listener?.onSuccess(list)
                } else {
                    listener?.onFailure()
                }
            }

        })
        HttpManager.getInstance()
        HttpManager.send(message)
    }

    /**
     * Logic of loading mall products
     */
    fun loadProducts(listener: CommonActivityListerner<ArrayList<MallProductsMessage.Result>>?, productType: Int) {
        // productType goes into the request message; the result rules match loadMenuList.
        val message = MallProductsMessage(object : AsyncActionCallback {
            override fun onResult(code: Int, obj: Any?) {
                // the message is built but not handed to the logger
                "on server result, result:$code, objParam:$obj"
                LogUtils.log()

                if (code == 1 && obj is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val list = obj as ArrayList<MallProductsMessage.Result>
                    listener?.onSuccess(list)
                } else {
                    listener?.onFailure()
                }
            }

        }, productType)
        HttpManager.getInstance()
        HttpManager.send(message)
    }

    fun buyProduct(listener: BuyProductListener?, productType: Int, productId: Int, productNum: Int) {
        val message = BuyMallProductMessage(object : AsyncActionCallback {
            override fun onResult(code: Int, obj: Any?) {
                // the message is built but not handed to the logger
                "on server result, result:$code, objParam:$obj"
                LogUtils.log()

                var _code = code
                val _message: String

                if (code == 1 && obj is BuyMallProductMessage.Result) {
                    // The gold balance is updated whenever a Result arrives with code 1. This
                    // happens before the listener check and whatever the status, so a purchase
                    // reported as an error or cancel still updates it.
                    AccountManager.getInstance().updateGold(obj.curValue)
                    if (listener == null) return

                    // from here on the reported code is the purchase status
                    _code = obj.status
                    // Statuses 1 to 4 each go to their own callback and stop here. Any other
                    // status falls through, so status 5 ends as onError(5, the result's text).
                    if (obj.status == 1) {
                        listener.onSuccess(obj)
                        return
                    } else if (obj.status == 2) {
                        listener.onError(obj.toString())
                        return
                    } else if (obj.status == 3) {
                        listener.onNotice(obj.toString())
                        return
                    } else if (obj.status == 4) {
                        listener.onCancel(obj.toString())
                        return
                    }
                    _message = obj.toString()
                } else {
                    if (listener == null) return

                    // Here the reported code is the server code, and the text is the payload's
                    // string, or empty when there is none.
                    _message = obj?.toString() ?: ""
                }

                listener.onError(_code, _message)
            }

        }, productType, productId, productNum)
        HttpManager.getInstance()
        HttpManager.send(message)
    }

    /**
     * Whether the last recorded market entry of the current user was on another day than today.
     */
    @JvmStatic
    fun hasDayChanged(): Boolean {
        // The stored time is passed unscaled while now is divided by 1000, so both must be in
        // seconds for the two strings to match.
        val mgr = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
        val userId = AccountManager.getInstance().getUserId()
        val lastEnterDay = TimeUtil.formatDayMonth(mgr.getMarketEnterReddot(userId))
        val today = TimeUtil.formatDayMonth(System.currentTimeMillis() / 1000)

        return !TextUtils.equals(lastEnterDay, today)
    }

    fun getTabTitle(type: Int): String {
        // Only types 3, 4, 15 and 17 have titles, the same four that MallCoinFragment builds pages
        // for; any other type returns an empty string without reading resources.
        var res = 0
        when (type) {
            3 -> res = R.string.mall_tab_avatar_frame
            4 -> res = R.string.mall_tab_experience_card
            15 -> res = R.string.mall_tab_entrance_effect
            17 -> res = R.string.mall_tab_gift_pack
            else -> return ""
        }

        return BloodEyeApplication.getInstance().getResources().getString(res)
    }

    /**
     * Adds one single-string callback for each of purchase statuses 2, 3 and 4; the two-argument
     * onError used for other outcomes is not declared here.
     */
    interface BuyProductListener : CommonRequestListener<BuyMallProductMessage.Result> {
        fun onNotice(msg: String)

        fun onError(msg: String)

        fun onCancel(msg: String)
    }

}
