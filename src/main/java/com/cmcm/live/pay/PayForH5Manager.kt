/*
 * Exposes the front-end recharge callback name and success code as fixed strings through companion
 * getters.
 */
package com.cmcm.live.pay

/**
 * 管理H5如何进行支付
 */
class PayForH5Manager {

    companion object {

        /**
         * Created once, under a lock, on first access.
         */
        private val instance: PayForH5Manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PayForH5Manager()
        }

        // 前端定义的充值回调方法
        private var rechargeCallbackName = "onRechargeFinish"
        // 前端定义的成功code
        private var successCode = "10000"

        fun getRechargeCallbackName() = rechargeCallbackName

        fun getSuccessCode() = successCode
    }

}
