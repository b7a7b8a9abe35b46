/*
 * Base for IM messages that borrow their plumbing from the LetterDispatcher singleton. The
 * constructor takes the dispatcher's delegate, pending-message map and sender and receiver lists
 * by reference, so every message shares those collections until a setter swaps in other lists for
 * that one instance.
 */
package com.cmcm.letter.message.rong;

import com.cmcm.letter.util.LetterDispatcher;
import com.calvatra.imutil.IMManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractMsg implements Sendable, Transferable {

    // 通道
    protected IMManager.IMDelegate imDelegate;
    // 待处理消息队列
    protected ConcurrentHashMap<String, BaseMsg> msgMap;
    // 消息接收者队列
    protected List<LetterDispatcher.LetterReceiver> receivers = null;
    // 消息发送方队列
    protected List<LetterDispatcher.LetterSender> senders = null;
    protected AbstractMsg() {
        LetterDispatcher dispatcher = LetterDispatcher.getInstance();
        imDelegate = dispatcher.imDelegate;
        msgMap = dispatcher.pendingMsgs;
        senders = dispatcher.senders;
        receivers = dispatcher.receivers;
    }

    /**
     * Replaces the list only for this message; the dispatcher's own list is not changed.
     */
    public final void setReceivers(List<LetterDispatcher.LetterReceiver> receivers) {
        this.receivers = receivers;
    }

    public final void setSenders(List<LetterDispatcher.LetterSender> senders) {
        this.senders = senders;
    }

}
