/*
 * Merges an incoming gift list into each fragment tab whose type equals tabType, which the
 * constructor fixes at 1. A tab with no gift list gets a new list holding all the incoming gifts.
 * Otherwise, each incoming gift not already present (by equals) is inserted near the front, in the
 * incoming order.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChatGiftFragmentV2TabGiftsMergeRunnable
    implements Runnable
{
    final ChatGiftFragmentV2 fragment;
    final List list;
    final int tabType;
    final int offset;

    public ChatGiftFragmentV2TabGiftsMergeRunnable(ChatGiftFragmentV2 fragment, List list)
    {
        this.fragment = fragment;
        this.list = list;
        this.tabType = 1;
        this.offset = 0;
    }
    
    @Override
    public final void run()
    {
        // Nothing happens when the incoming list or the fragment's tab list is null or empty.
        if (this.list == null || this.list.isEmpty() || fragment.tabList == null || fragment.tabList.isEmpty()) {
            return;
        }

        Iterator localIterator = fragment.tabList.iterator();
        while (localIterator.hasNext())
        {
            GiftTabV2 localGiftTabV2 = (GiftTabV2)localIterator.next();
            // Null tabs are skipped. If several tabs have type 1, each one receives the merge.
            if ((localGiftTabV2 != null) && (localGiftTabV2.type == this.tabType)) {
                if (localGiftTabV2.gifts == null)
                {
                    // The new list takes every incoming gift as is, duplicates included. The
                    // contains check applies only to an existing list.
                    localGiftTabV2.gifts = new ArrayList();
                    localGiftTabV2.gifts.addAll(this.list);
                }
                else
                {
                    List localList = localGiftTabV2.gifts;
                    int size = this.list.size();
                    for (int i = 0; i < size; i++) {
                        GiftV2 g2 = (GiftV2) this.list.get(i);
                        if (!localList.contains(g2)) {
                            // The index is offset + i, capped at the current size, and offset is
                            // 0. Example: tab [A, B] with incoming [C, A, D]. C goes to index 0,
                            // giving [C, A, B]. A is skipped. D goes to index 2, giving [C, A, D,
                            // B].
                            localList.add(Math.min(localList.size(), this.offset + i), g2);
                        }
                    }
                }
            }
        }
    }
}
