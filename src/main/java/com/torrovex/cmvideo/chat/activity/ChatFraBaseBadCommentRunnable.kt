/*
 * Shows a toast from a string resource using the application-wide context, so it needs no fragment
 * or activity to display.
 */
package com.torrovex.cmvideo.chat.activity

import com.cm.common.runtime.ApplicationDelegate
import com.cm.common.util.ToastUtils
import com.cmcm.livesdk.R

internal class ChatFraBaseBadCommentRunnable(
    private val parent: ChatFraBaseWorldMsgSendRunnable
) : Runnable {

    override fun run() {
        val context = ApplicationDelegate.getContext()
        ToastUtils.showResId(context, R.string.bad_comment_liveroom, 0)
    }
}
