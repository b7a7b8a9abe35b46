/*
 * Receives the asynchronous send result and forwards the code and result to the UI thread through
 * the fragment's handler.
 */
package com.torrovex.cmvideo.chat.activity

import com.cm.common.common.AsyncActionCallback

internal class ChatFraBaseWorldResultCallback(
    val parent: ChatFraBaseWorldMsgSendRunnable
) : AsyncActionCallback {

    override fun onResult(code: Int, result: Any?) {
        this.parent.base.uiHandler.post(
            ChatFraBaseWorldResultRunnable(this, code, result)
        )
    }
}
