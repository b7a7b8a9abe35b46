/*
 * On click, turns off auto-scrolling, stops the message list's scroll and cancels the countdown
 * timer.
 */
package com.torrovex.cmvideo.chat.activity

import android.view.View

class ChatFraBaseStopScrollClickListener(private val base: ChatFraBase) : View.OnClickListener {
    override fun onClick(v: View) {
        base.keepScrolling = false
        base.messageList?.stopScroll()
        base.countdownTimer?.cancel()
    }
}
