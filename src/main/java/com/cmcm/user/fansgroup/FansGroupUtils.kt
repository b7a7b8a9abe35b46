/*
 * Wraps the fan-group server calls and the helpers shared by the fan-group screens. Each request
 * method builds a message object with an AsyncActionCallback and hands it to HttpManager.send.
 * When the callback fires, it turns the result code and the parsed object into onSuccess or
 * onError on the caller's CommonRequestListener. parseFansGroupInfo maps a JSON object into
 * FansGroupInfo. The remaining helpers pick an item background, format a fan count and build web
 * page addresses from the current account's country code.
 */
package com.cmcm.user.fansgroup

import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cmcm.BloodEyeApplication
import com.cmcm.market.CommonRequestListener
import com.cmcm.user.account.AccountManager
import com.cmcm.user.fansgroup.model.ExitFansGroupMessage
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.fansgroup.model.FansGroupInfoMessage
import com.cmcm.user.fansgroup.model.FansInfo
import com.cmcm.user.fansgroup.model.JoinFansGroupMessage
import com.cmcm.user.fansgroup.model.JoinedFansGroupMessage
import com.cmcm.util.LogUtils
import com.live.royal.R
import org.json.JSONException
import org.json.JSONObject

object FansGroupUtils {

    /**
     * Loads the first page with three entries; use the four-argument overload for other paging.
     */
    @JvmStatic
    fun requestFansGroupInfo(uid: String, listerner: CommonRequestListener<FansGroupInfo>) {
        requestFansGroupInfo(uid, 1, 3, listerner)
    }

    @JvmStatic
    fun requestFansGroupInfo(uid: String, page: Int, count: Int, listerner: CommonRequestListener<FansGroupInfo>) {
        val request = FansGroupInfoMessage(uid, page, count, object : AsyncActionCallback {
            override fun onResult(result: Int, objParam: Any?) {
                LogUtils.log("on server result, result:$result, objParam:$objParam")
                // Success needs both result code 1 and a parsed FansGroupInfo; anything else,
                // including code 1 with a missing or different object, is reported as an error
                // carrying the raw result code and an empty message.
                if (result == 1 && objParam != null && objParam is FansGroupInfo) {
                    listerner?.onSuccess(objParam)
                } else {
                    listerner?.onError(result, "")
                }
            }
        })
        // Sending is asynchronous: this method returns at once and the listener is called later
        // from the callback.
        HttpManager.send(request)
    }

    @JvmStatic
    fun joinFansGroup(anchorId: String?, vid: String?, listerner: CommonRequestListener<JoinFansGroupMessage.Result>) {
        val request = JoinFansGroupMessage(anchorId, vid, object : AsyncActionCallback {
            override fun onResult(result: Int, objParam: Any?) {
                LogUtils.log("on server result, result:$result, objParam:$objParam")
                // A result code of 1 only means the call went through and was parsed; the server's
                // state field then decides the outcome.
                if (result == 1 && objParam != null && objParam is JoinFansGroupMessage.Result) {
                    listerner?.let {
                        // The coin balance is updated from leftCoin before the state is checked,
                        // so it is refreshed for unsuccessful join states as well.
                        AccountManager.getInstance().updateGold((objParam as JoinFansGroupMessage.Result).leftCoin)
                        // State 1 is success; 0 reports insufficient coins, 1000 and 1001 each
                        // report their own message, and any other state falls back to the generic
                        // connection failure text, always passing the state as the error code.
                        if (objParam.state == 1) {
                            it.onSuccess(objParam)
                        } else if (objParam.state == 0) {
                            it.onError(objParam.state, BloodEyeApplication.getInstance().resources.getString(R.string.fansgroup_join_coin_not_enough))
                        } else if (objParam.state == 1000){
                            it.onError(objParam.state, BloodEyeApplication.getInstance().resources.getString(R.string.fans_group_update))
                        } else if (objParam.state == 1001){
                            it.onError(objParam.state, BloodEyeApplication.getInstance().resources.getString(R.string.fans_group_close))
                        }else {
                            it.onError(objParam.state, BloodEyeApplication.getInstance().resources.getString(R.string.connect_failure))
                        }
                    }
                } else {
                    // Transport or parse failures pass the raw result code instead of a state,
                    // with the generic connection failure text.
                    listerner?.onError(result, BloodEyeApplication.getInstance().resources.getString(R.string.connect_failure))
                }
            }
        })
        HttpManager.send(request)
    }

    @JvmStatic
    fun exitFansGroup(groupId: String?, listerner: CommonRequestListener<ExitFansGroupMessage.Result>) {
        val request = ExitFansGroupMessage(groupId, object : AsyncActionCallback {
            override fun onResult(result: Int, objParam: Any?) {
                LogUtils.log("on server result, result:$result, objParam:$objParam")
                if (result == 1 && objParam != null && objParam is ExitFansGroupMessage.Result) {
                    listerner?.let {
                        // Unlike joining, exit treats every state other than 1 the same way, with
                        // the generic connection failure text, and leaves the coin balance alone.
                        if ((objParam as ExitFansGroupMessage.Result).state == 1) {
                            it.onSuccess(objParam)
                        } else {
                            it.onError(objParam.state, BloodEyeApplication.getInstance().resources.getString(R.string.connect_failure))
                        }
                    }
                } else {
                    listerner?.onError(result, BloodEyeApplication.getInstance().resources.getString(R.string.connect_failure))
                }
            }
        })
        HttpManager.send(request)
    }

    @JvmStatic
    fun requestJoinedFansGroups(page: Int, count: Int, listerner: CommonRequestListener<List<FansGroupInfo>>) {
        val request = JoinedFansGroupMessage(page, count, object : AsyncActionCallback {
            override fun onResult(result: Int, objParam: Any?) {
                LogUtils.log("on server result, result:$result, objParam:$objParam")
                if (result == 1 && objParam != null && objParam is List<*>) {
                    listerner?.onSuccess(objParam as List<FansGroupInfo>)
                } else {
                    // Errors here carry an empty message, so callers that show text must supply
                    // their own.
                    listerner?.onError(result, "")
                }
            }
        })
        HttpManager.send(request)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseFansGroupInfo(jo: JSONObject): FansGroupInfo {
        val info = FansGroupInfo()
        info.userID = jo.optString("userID")
        info.groupID = jo.optString("groupID")
        info.groupName = jo.optString("groupName")
        info.groupAvatar = jo.optString("groupAvatar")
        info.fansCount = jo.optInt("fansCount", 0)
        info.expirationDate = jo.optLong("expirationDate", 0)
        info.joinState = (jo.optInt("joinState", 0) == 1)
        info.intimateValue = jo.optInt("intimateValue", 0)
        info.intimateRanking = jo.optInt("intimateRanking", 0)
        info.groupRank = jo.optInt("groupRank", 0)
        info.leftTime = jo.optLong("leftTime", 0L)
        info.charmValue = jo.optInt("charmValue", 0)
        info.joinPrice = jo.optInt("joinPrice", 0)
        info.renew = (jo.optInt("renew", 0) == 1)

        val fansArr = jo.optJSONArray("fansInfo")
        // fansInfo is assigned only when the array has entries; an absent or empty array leaves
        // the field as FansGroupInfo created it.
        if (fansArr != null && fansArr.length() > 0) {
            val list = arrayListOf<FansInfo>()
            for (i in 0 until fansArr.length()) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // exception propagates to the caller as declared.
                val obj = fansArr.getJSONObject(i)
                val fansInfo = FansInfo()
                fansInfo.avatar = obj.optString("avatar")
                fansInfo.name = obj.optString("name")
                fansInfo.closeValue = obj.optInt("closeValue")
                fansInfo.isFollow = (obj.optInt("isFollow") == 1)
                fansInfo.uid = obj.optString("uid")
                list.add(fansInfo)
            }
            info.fansInfo = list
        }
        return info
    }

    // Picks one of four background colours from the key's hash code
    @JvmStatic
    fun getItemBackground(key: String?): Int {
        key?.let { k ->
            try {
                // For example, "a" hashes to 97 and 97 % 4 is 1, giving green; a negative hash
                // gives a negative remainder, which falls through to red.
                val index = (k.hashCode() % 4)
                when (index) {
                    1 -> return R.drawable.fans_group_item_bg_green
                    2 -> return R.drawable.fans_group_item_bg_purple
                    3 -> return R.drawable.fans_group_item_bg_blue
                    else -> return R.drawable.fans_group_item_bg_red
                }
            } catch (ignore: Exception) {
            }
        }
        // A null key also gets red.
        return R.drawable.fans_group_item_bg_red
    }

    @JvmStatic
    fun formatFansCount(count: Int?): String {
        // Counts from 1 to 999 are shown as digits; larger counts such as 1500 show as 999+.
        return if (count != null && count > 0 && count < 1000) {
            count.toString()
        } else {
            "999+"
        }
    }

    @JvmStatic
    fun getFansIndexUrl(hostId: String?): String {
        // Each address reads the current account's country code at call time rather than caching
        // it; the id is inserted into the query exactly as passed.
        return "http://www.streamhub.example/app/fans/index.html?country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode + "&hostid=$hostId"
    }

    @JvmStatic
    fun getFansGroupUrl(groupId: String?): String {
        return "http://www.streamhub.example/app/fans/fans.html?country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode + "&groupid=$groupId"
    }

    @JvmStatic
    fun getFansDetailsUrl(): String {
        return "http://www.streamhub.example/app/fans/details.html?country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode
    }
}
