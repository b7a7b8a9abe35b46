/*
 * Listens for the join request and posts its outcome to the fragment's handler. Success runs
 * SubscribeSuccessRunnable, while an error toasts the server message and closes the loading
 * dialog.
 */
package com.cmcm.user.fansgroup

import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.market.CommonRequestListener
import com.cmcm.user.fansgroup.model.JoinFansGroupMessage
import com.cmcm.util.LogUtils

class FansGroupInfoFragmentStartSubscribeClosure(val fragment: FansGroupInfoFragment) : CommonRequestListener<JoinFansGroupMessage.Result> {
    override fun onSuccess(result: JoinFansGroupMessage.Result?) {
        fragment.handler
            .post(SubscribeSuccessRunnable(this))
    }

    override fun onError(code: Int, msg: String) {
        fragment.handler
            .post(Runnable {
                // Does nothing if the fragment has been detached by the time the posted block
                // runs.
                if (!fragment.isAdded) {
                    return@Runnable
                }
                ToastUtils.show(BloodEyeApplication.getInstance(), msg, 0)
                LogUtils.log()
                fragment.dismissLoadingDialog()
            })
    }
}
