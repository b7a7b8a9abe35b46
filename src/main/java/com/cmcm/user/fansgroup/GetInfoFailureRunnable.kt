/*
 * Runs when the info request fails: if the closure's fragment is still added it only logs, and
 * nothing on screen changes.
 */
package com.cmcm.user.fansgroup

import com.cmcm.util.LogUtils

internal class GetInfoFailureRunnable(
    private val listener: FansGroupInfoFragmentGetInfoClosure
) : Runnable {
    override fun run() {
        val fragment = listener.fragment
        if (!fragment.isAdded) {
            return
        }
        LogUtils.log()
    }
}
