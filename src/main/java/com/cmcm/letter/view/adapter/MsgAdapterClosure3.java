package com.cmcm.letter.view.adapter;

import android.view.View;

/**
 * Description: 陌生人消息条目的点击监听
 *
 */
class MsgAdapterClosure3 implements View.OnClickListener {
    /**
     * Click handler for the stranger message entry row.
     */
    final MsgAdapter adapter;
    final MsgAdapter.StrangerEntryHolder entryHolder;

    MsgAdapterClosure3(MsgAdapter adapter, MsgAdapter.StrangerEntryHolder entryHolder) {
        this.adapter = adapter;
        this.entryHolder = entryHolder;
    }
    @Override
    public void onClick(View v) {
        // A tap while a sliding menu is open only closes the menu and does not open the entry.
        if (adapter.hasOpenedMenu()) {
            adapter.closeSlidingMenu();
            return;
        }
        int pos = entryHolder.getAdapterPosition();
        // -1 means the holder is no longer bound to a position, for example during removal.
        if (pos == -1) {
            return;
        }
        adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_NOT_FOLLOW_ENTRY, pos);
    }
}
