/*
 * When the popup is dismissed, refreshes the guard purchase dialog's time view. Then, 200 ms
 * later, it attaches the dialog's time click listener again to the time text and the arrow.
 */
package com.cmcm.user.guardin

import android.widget.PopupWindow

internal class GuardPurchaseDialogClosure9(private val dialog: GuardPurchaseDialog) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (!dialog.isAdded) {
            return
        }
        dialog.updateTimeView()
        dialog.mainHandler.postDelayed(object : Runnable {
            override fun run() {
                val selectTime = dialog.selectTimeText
                val arrow = dialog.arrowImage
                // isAdded and the view nulls are checked again inside the runnable because the
                // dialog can be detached, or its views cleared, during the 200 ms delay.
                if (dialog.isAdded && selectTime != null && arrow != null) {
                    selectTime.setOnClickListener(dialog.timeClickListener)
                    arrow.setOnClickListener(dialog.timeClickListener)
                }
            }
        }, 200)
    }
}
