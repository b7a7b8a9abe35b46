/*
 * Keeps the conversation list twice: as an ordered list and as a map keyed by kind and user id,
 * both behind this object's lock through synchronized methods. The add methods insert an entry
 * only when it is absent from both, and the remove methods take it out of both, which keeps the
 * two in step. sortMessages reorders only the list. Using the public fields directly skips both
 * the lock and this pairing.
 */
package com.cmcm.letter.view.BO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>receive msg data
 */
public class MsgData {
    public MsgData() {
        messages = new ArrayList<MsgBO>();
        messageIndex = new HashMap<String, MsgBO>();
    }

    public List<MsgBO> messages = null;

    public Map<String, MsgBO> messageIndex = null;

    public final synchronized void addMessage(MsgBO message) {
        if (message == null) {
            return;
        }

        // An entry is refused when the same object is already in the list, since MsgBO keeps
        // Object's identity equals, or when another entry already has its key. So a second entry
        // for kind 4 and id "123" is ignored and the first is kept.
        if (!messages.contains(message)
            && !messageIndex.containsKey(MsgData.buildKey(message.user.userType, message.user.userId))) {
            messages.add(message);
            messageIndex.put(MsgData.buildKey(message.user.userType, message.user.userId), message);
        }
    }

    public final synchronized void addMessageFirst(MsgBO message) {
        if (message == null) {
            return;
        }

        if (!messages.contains(message)
            && !messageIndex.containsKey(MsgData.buildKey(message.user.userType, message.user.userId))) {
            // Same duplicate rule as addMessage, but the entry goes in at index 0.
            messages.add(0, message);
            messageIndex.put(MsgData.buildKey(message.user.userType, message.user.userId), message);
        }
    }
    /**
     * Throws IllegalArgumentException for an index outside 0 to size-1. The key is rebuilt from
     * the entry's current userType and userId, so it matches only if those are unchanged since the
     * entry was added. Otherwise the method returns null and leaves the list alone.
     */
    public final synchronized MsgBO removeAt(int position) {
        if (position < 0 || position > messages.size() - 1) {
            throw new IllegalArgumentException("out of bound");
        }

        if (messageIndex.containsKey(MsgData.buildKey(messages.get(position).user.userType, messages.get(position).user.userId))) {
            messageIndex.remove(MsgData.buildKey(messages.get(position).user.userType, messages.get(position).user.userId));
            return messages.remove(position);
        } else {
            return null;
        }
    }

    public final synchronized void removeMessage(MsgBO message) {
        if (messages.contains(message)&& messageIndex.containsKey(MsgData.buildKey(message.user.userType, message.user.userId))) {
            messages.remove(message);
            messageIndex.remove(MsgData.buildKey(message.user.userType, message.user.userId));
        }
    }

    /**
     * Looks up by key only, without scanning the list.
     */
    public final synchronized boolean hasMessage(int kind, String userId) {
        return messageIndex.containsKey(MsgData.buildKey(kind, userId));
    }

    public final synchronized MsgBO getMessage(int kind, String userId) {
        return messageIndex.get(MsgData.buildKey(kind, userId));
    }

    public final synchronized MsgBO getMessageAt(int position) {
        if (position < 0 || position > messages.size() - 1) {
            throw new IllegalArgumentException("out of bound");
        }

        return messages.get(position);
    }

    public final synchronized int size() {
        return messages.size();
    }

    public final synchronized int indexOf(MsgBO message) {
        return messages.indexOf(message);
    }

    public final synchronized void clear() {
        messages.clear();
        messageIndex.clear();
    }

    /**
     * The map holds the same objects, so sorting needs no map update. compareTo queries
     * LetterDispatcher and AccountManager on each comparison while this lock is held.
     */
    public final synchronized void sortMessages() {
        Collections.sort(messages);
    }

    public static boolean isKindOne(MsgBO bo) {
        return bo.user.userType == 1;
    }
    public static boolean isKindTwo(MsgBO bo) {
        return bo.user.userType == 2;
    }

    public static boolean isGroupKind(MsgBO bo) {
        return bo.user.userType == 4;
    }
    /**
     * The key is the kind, an underscore, then the id: kind 4 with id "123" gives "4_123", and a
     * null id gives "4_null".
     */
    public static String buildKey(int kind, String userID) {

        return kind + "_" + userID;
    }
}
