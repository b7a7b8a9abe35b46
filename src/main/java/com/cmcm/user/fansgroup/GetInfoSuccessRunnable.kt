/*
 * Delivers a loaded FansGroupInfo to the closure's fragment; when it is still added, it logs,
 * stores the info and binds it.
 */
package com.cmcm.user.fansgroup

import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.util.LogUtils

internal class GetInfoSuccessRunnable(
    private val listener: FansGroupInfoFragmentGetInfoClosure,
    private val fansGroupInfo: FansGroupInfo?
) : Runnable {
    override fun run() {
        val fragment = listener.fragment
        if (!fragment.isAdded) {
            return
        }

        LogUtils.log()
        fansGroupInfo?.let {
            val sb = StringBuilder()
            sb.append("{").append(it.toString()).append("}")
            LogUtils.log()
        }

        // The info is stored before binding so the URL click handlers use the same data; a null
        // result clears it, and bindInfo then returns unchanged.
        fragment.setGroupInfo(fansGroupInfo)
        fragment.bindInfo(fragment.getGroupInfo())
    }
}
