/*
 * Base for mall pages that get each bought-product result posted on the default EventBus and hand
 * it to onProductBought. Registration lasts from onCreate to onDestroy, and the isRegistered
 * checks guard against registering or unregistering twice.
 */
package com.cmcm.market.fragment

import android.os.Bundle
import com.cmcm.market.model.BuyMallProductMessage
import com.cmcm.user.fra.BaseFra
import de.greenrobot.event.EventBus

abstract class MallBaseFragment : BaseFra() {
    private var resumed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The onEventMainThread name makes greenrobot EventBus deliver this on the main thread.
     */
    fun onEventMainThread(result: BuyMallProductMessage.Result) {
        onProductBought(result)
    }

    abstract fun onProductBought(result: BuyMallProductMessage.Result)
}
