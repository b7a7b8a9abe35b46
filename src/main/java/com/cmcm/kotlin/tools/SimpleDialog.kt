/*
 * Shows a dialog with a fixed layout and style stretched to full width. It then runs the caller's
 * init block with the dialog as receiver.
 */
package com.cmcm.kotlin.tools

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.cmcm.livesdk.R
import com.ixvatra.security.util.MemoryDialog

class SimpleDialog(context: Context, private val init: Dialog.() -> Unit) : MemoryDialog(context, R.style.christmasResultDialog) {

    private val layoutRes: Int = com.live.royal.R.layout.dialog_renew_confirm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        // window!! throws if the dialog has no window.
        window!!.let {
            // The changed attributes are assigned back so the window applies the new width.
            it.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }.also { params -> it.attributes = params }
        }
        // Runs after setContentView, so init can look up the layout's views.
        init()
    }

    companion object {
        /**
         * Builds and shows the dialog in one call.
         */
        fun show2(context: Context, init: Dialog.() -> Unit) {
            SimpleDialog(context, init).show()
        }
    }
}
