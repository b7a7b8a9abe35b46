/*
 * When the input dialog closes, restores the saved input state, re-enables input and clears the
 * fragment's active dialog reference.
 */
package com.torrovex.cmvideo.chat.activity

import android.content.DialogInterface

internal class ChatFraBaseInputDialogDismissListener(
    private val base: ChatFraBase
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        base.restoreInputState(base.savedInputState)
        base.setInputEnabled(true)
        base.activeDialog = null
    }
}
