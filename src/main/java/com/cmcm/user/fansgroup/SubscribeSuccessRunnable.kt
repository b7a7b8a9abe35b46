/*
 * Runs on the fragment's handler after a join request succeeds. It marks the current group info as
 * joined and stores it back. It then broadcasts a JoinSuccessInfo event with the target and
 * current user ids, shows a confirmation dialog and rebinds the views.
 */
package com.cmcm.user.fansgroup

import com.cmcm.user.account.AccountManager
import com.cmcm.user.dialog.BaseChangeableDialog
import com.cmcm.user.dialog.NormalChangeableDialog
import com.cmcm.user.fansgroup.model.JoinSuccessInfo
import com.cmcm.util.LogUtils
import com.live.royal.R
import de.greenrobot.event.EventBus

class SubscribeSuccessRunnable(private val callback: FansGroupInfoFragmentStartSubscribeClosure) : Runnable {
    override fun run() {
        val fragment = callback.fragment
        // Stops if the fragment is detached by the time this runs, so no state change, event or
        // dialog follows.
        if (!fragment.isAdded) {
            return
        }
        LogUtils.log()
        fragment.dismissLoadingDialog()
        // joinState is changed on the existing object in place; setGroupInfo then receives that
        // same instance, and nothing changes when the info is null.
        fragment.getGroupInfo()?.apply {
            joinState = true
        }
        fragment.setGroupInfo(fragment.getGroupInfo())
        EventBus.getDefault().post(JoinSuccessInfo(fragment.getTargetUid(), AccountManager.getInstance().getUserId()))
        LogUtils.log()

        val dialogViewBean: BaseChangeableDialog.DialogViewBean = BaseChangeableDialog.DialogViewBean()
        dialogViewBean.setImageRes(R.drawable.submit_success)
        dialogViewBean.setSubtitleRes(R.string.fansgroup_join_success)
        dialogViewBean.setContentRes(R.string.fansgroup_join_success_des)
        dialogViewBean.setOkButtonRes(R.string.button_confirm)
        val dialog = NormalChangeableDialog.create(
            fragment.context,
            dialogViewBean, BaseChangeableDialog.ViewType.WHITE
        )
        dialog.show()
        // Rebinds only after the dialog is shown, using the updated info so the views reflect the
        // joined state.
        fragment.bindInfo(fragment.getGroupInfo())
    }
}
