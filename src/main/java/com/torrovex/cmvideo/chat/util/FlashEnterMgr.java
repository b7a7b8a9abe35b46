/*
 * Runs entry animations one at a time. Join messages wait in pendingQueue, and dispatchNext hands
 * one to the listener only while no animation is running. The animating flag is cleared only by
 * reset, which then dispatches the next queued message.
 */
package com.torrovex.cmvideo.chat.util;

import com.calvatra.immsgmodel.JoinChatroomMsgContent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class FlashEnterMgr {
    private boolean animating = false;
    public Set<String> enteredIds = new HashSet();
    public Object lock = new Object();
    public OnTriggerAnimListener listener;
    public LinkedBlockingQueue<JoinChatroomMsgContent> pendingQueue = new LinkedBlockingQueue();

    public interface OnTriggerAnimListener {
        void onTrigger(JoinChatroomMsgContent joinChatroomMsgContent);
    }

    public final void dispatchNext() {
        JoinChatroomMsgContent joinChatroomMsgContent;
        synchronized (this.lock) {
            if (this.animating) {
                return;
            }
            // The poll and setting animating happen under the lock, so two callers cannot start
            // two animations.
            joinChatroomMsgContent = this.pendingQueue.poll();
            if (joinChatroomMsgContent == null) {
                return;
            }
            this.animating = true;
        }
        // The listener is called outside the lock; with no listener the message is still consumed
        // and animating stays true until reset.
        if (!(joinChatroomMsgContent == null || this.listener == null)) {
            this.listener.onTrigger(joinChatroomMsgContent);
        }
    }

    public final void reset() {
        this.animating = false;
        dispatchNext();
    }
}
