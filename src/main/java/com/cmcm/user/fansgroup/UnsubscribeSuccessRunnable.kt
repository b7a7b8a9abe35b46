/*
 * Handler-posted follow-up to a successful exit request. If the fragment is still attached, it
 * toasts success, closes the loading dialog, sets renew to false on the current group info and
 * rebinds the views with it.
 */
package com.cmcm.user.fansgroup

import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.util.LogUtils
import com.live.royal.R

class UnsubscribeSuccessRunnable(private val callback: FansGroupInfoFragmentUnSubscribeClosure) : Runnable {
    override fun run() {
        val fragment = callback.fragment
        if (!fragment.isAdded) {
            return
        }

        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fansgroup_unsubscribe_success, 0)
        LogUtils.log()
        fragment.dismissLoadingDialog()
        fragment.getGroupInfo()?.apply {
            renew = false
        }
        fragment.setGroupInfo(fragment.getGroupInfo())
        LogUtils.log()
        fragment.bindInfo(fragment.getGroupInfo())
    }
}
