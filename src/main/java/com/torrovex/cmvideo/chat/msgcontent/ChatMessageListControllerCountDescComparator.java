/*
 * Raw comparator over Map.Entry objects with Integer values, built with a reference to its list
 * controller.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import java.util.Comparator;
import java.util.Map;

// Orders map entries by their Integer value, largest first.
final class ChatMessageListControllerCountDescComparator implements Comparator {
    final ChatMessageListController controller;

    ChatMessageListControllerCountDescComparator(ChatMessageListController controller) {
        this.controller = controller;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Computes second minus first, so counts 5 and 3 give 3 - 5 = -2 and 5 sorts ahead.
        // Entries whose values are not Integers throw ClassCastException.
        return ((Integer) ((Map.Entry) obj2).getValue()).intValue() - ((Integer) ((Map.Entry) obj).getValue()).intValue();
    }
}
