/*
 * Dismisses the given dialog whenever the view it is attached to is clicked.
 */
package com.cmcm.user.guardin.page

import android.app.Dialog
import android.view.View

internal class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
