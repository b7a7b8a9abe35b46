/*
 * Handles the result of an un-renew request: when the fragment is still attached, it hides the
 * loading dialog and hands the renew-state update to runIfOne on the result code.
 */
package com.cmcm.user.guardin.page

import com.cmcm.kotlin.message.ResultListener
import com.cmcm.kotlin.message.runIfOne
import com.cmcm.user.guardin.message.UnRenewData

class GuardedFragmentUnRenewGuardClosure internal constructor(val fragment: GuardedFragment, val userId: String)
    : ResultListener<UnRenewData> {

    override fun onResult(result: Int, data: UnRenewData?) {
        if (!fragment.isAdded) {
            return
        }

        fragment.dismissLoadingDialog()

        result.runIfOne {
            // A null payload counts as renewState false.
            fragment.updateRenewState(userId, false, data?.renewState ?: false)
        }
    }
}
