package com.cmcm.user.guardin.message

import org.json.JSONObject

/**
 * Result of a guard purchase: status 1 bought, 0 not enough coins; balance is the coins left.
 */
class PurchaseData(@JvmField val status: Int, @JvmField val balance: Int) {

    companion object {
        @JvmStatic
        fun parse(data: JSONObject): PurchaseData {
            return PurchaseData(data.optInt("status", -1), data.optInt("balance", 0))
        }
    }
}
