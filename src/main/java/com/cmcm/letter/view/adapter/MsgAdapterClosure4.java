package com.cmcm.letter.view.adapter;

import android.view.View;

/**
 * Description: 动态通知条目的点击监听
 *
 */
class MsgAdapterClosure4 implements View.OnClickListener {
    /**
     * Click handler for the moment notice entry row.
     */
    final MsgAdapter adapter;
    final MsgAdapter.MomentEntryHolder entryHolder;

    MsgAdapterClosure4(MsgAdapter adapter, MsgAdapter.MomentEntryHolder entryHolder) {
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
        // -1 means the holder is not bound to a position, so the click is dropped.
        if (pos == -1) {
            return;
        }
        adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_DYNAMIC_NOTICE_ENTRY, pos);
    }
}
