/*
 * On dismiss, tells the fragment which dialog state ended, then clears its dialog reference.
 */
package com.torrovex.cmvideo.chat.activity

import android.content.DialogInterface

class ChatFraBaseDialogDismissListener(private val base: ChatFraBase) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        base.onDialogDismissed(base.dialogState)
        base.dialog = null
    }
}
