package com.cmcm.letter.view.adapter;

import android.view.View;

/**
 * Description: 系统消息条目的点击监听
 *
 */
class MsgAdapterClosure6 implements View.OnClickListener {
    /**
     * Click handler for the system message entry row.
     */
    final MsgAdapter adapter;
    final MsgAdapter.SysEntryHolder entryHolder;

    MsgAdapterClosure6(MsgAdapter adapter, MsgAdapter.SysEntryHolder entryHolder) {
        this.adapter = adapter;
        this.entryHolder = entryHolder;
    }
    @Override
    public void onClick(View v) {
        // A tap while a sliding menu is open only closes the menu and does not navigate.
        if (adapter.hasOpenedMenu()) {
            adapter.closeSlidingMenu();
            return;
        }
        int pos = entryHolder.getAdapterPosition();
        // -1 means the holder is not bound to a position, so the click is dropped.
        if (pos == -1) {
            return;
        }
        adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_SYS_ENTRY, pos);
    }
}
