/*
 * Clears the world-message input text after a send, running on the UI thread.
 */
package com.torrovex.cmvideo.chat.activity

import com.torrovex.money.util.WorldMessage

internal class ChatFraBaseWorldResultRunnable(
    private val callback: ChatFraBaseWorldResultCallback,
    private val code: Int,
    private val result: Any?
) : Runnable {

    override fun run() {
        // Code 1 clears the text only for a WorldMessage.Result with status 1, and code 688 clears
        // it unconditionally. Any other code leaves the text as it is.
        if (code == 1) {
            val res = result
            if (res != null && res is WorldMessage.Result) {
                if (res.status == 1) {
                    this.callback.parent.base.inputFragment?.setWorldMsgText("")
                }
            }
        } else {
            if (code != 688) {
                return
            }
            this.callback.parent.base.inputFragment?.setWorldMsgText("")
        }
    }
}
