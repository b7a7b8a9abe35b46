/*
 * Sets up a dialog when invoked: outside taps cancel it, and the close, cancel and confirm buttons
 * get listeners; only the confirm listener also receives this object, with its fragment and text.
 */
package com.cmcm.user.guardin.page

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.live.royal.R

class DialogSetup(val fragment: GuardedFragment, val text: String) : ((Dialog) -> Unit) {

    override fun invoke(dialog: Dialog) {
        dialog.setCanceledOnTouchOutside(true)

        dialog.findViewById<ImageView>(R.id.btnClose)!!.setOnClickListener(CancelClickListener(dialog))
        dialog.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener(DismissClickListener(dialog))
        dialog.findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener(ConfirmClickListener(this, dialog))
    }
}
