/*
 * Handles the result of a stealth request for one user and target. It does nothing once the
 * fragment is detached; otherwise it hides the loading dialog, then shows a server-error toast or
 * applies the stealth flag.
 */
package com.cmcm.user.guardin.page

import com.cmcm.kotlin.message.ResultListener
import com.live.royal.R

class GuardedFragmentOnStealthClickClosure internal constructor(
    val fragment: GuardedFragment,
    val userId: String,
    val targetId: String,
    val stealth: Boolean
) : ResultListener<Boolean> {

    override fun onResult(result: Int, data: Boolean?) {
        if (!fragment.isAdded) {
            return
        }

        fragment.dismissLoadingDialog()

        if (result != 1) {
            val string = fragment.getString(R.string.server_exception)
            fragment.showToast(string)
            return
        }

        // A null payload falls back to the stealth value this closure was created with.
        fragment.updateStealth(userId, targetId, data ?: stealth)
    }
}
