package com.cmcm.user.guardin.message

import org.json.JSONObject

/**
 * Result of cancelling a guard's auto renewal: renewState tells whether the guard can be bought
 * again.
 */
class UnRenewData(@JvmField val renewState: Boolean) {

    companion object {
        @JvmStatic
        fun parse(data: JSONObject): UnRenewData {
            return UnRenewData(data.optInt("renew_state", 0) == 1)
        }
    }
}
