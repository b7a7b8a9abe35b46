package com.cmcm.user.guardin.message

import org.json.JSONObject

/**
 * One guard of a host as the guard list requests return it; guardTime is in seconds.
 */
class GuardFansInfo {
    @JvmField var uid: String = ""
    @JvmField var nickname: String = ""
    @JvmField var avatar: String = ""
    @JvmField var wornBadge: String = ""
    @JvmField var guardTime: Long = 0
    @JvmField var coin: Int = 0
    @JvmField var level: Int = 0
    @JvmField var autoRenew: Boolean = false
    @JvmField var showBuy: Boolean = false
    @JvmField var isSuper: Boolean = false
    @JvmField var isStealth: Boolean = false
    @JvmField var following: Boolean = false

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): GuardFansInfo {
            val info = GuardFansInfo()
            info.uid = json.optString("uid", "")
            info.nickname = json.optString("nickname", "")
            info.avatar = json.optString("avatar", "")
            info.wornBadge = json.optString("worn_badge", "")
            info.guardTime = json.optLong("guard_time", 0)
            info.coin = json.optInt("coin", 0)
            info.level = json.optInt("level", 0)
            info.autoRenew = json.optInt("auto_renew", 0) == 1
            info.showBuy = json.optInt("show_buy", 0) == 1
            info.isSuper = json.optInt("is_super", 0) == 1
            info.isStealth = json.optInt("stealth", 0) == 1
            info.following = json.optInt("is_follow", 0) == 1
            return info
        }
    }
}
