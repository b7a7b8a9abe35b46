/*
 * On click, asks the setup's fragment to cancel auto-renew for the setup text, then dismisses the
 * dialog.
 */
package com.cmcm.user.guardin.page

import android.app.Dialog
import android.view.View

internal class ConfirmClickListener(private val setup: DialogSetup, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        setup.fragment.unRenewGuard(setup.text)
        dialog.dismiss()
    }

}
