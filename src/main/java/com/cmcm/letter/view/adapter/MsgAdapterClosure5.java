package com.cmcm.letter.view.adapter;

import android.view.View;

/**
 * Description: 我的家族条目的点击监听
 */
class MsgAdapterClosure5 implements View.OnClickListener {

    /**
     * Click handler for the my-family entry row.
     */
    final MsgAdapter adapter;
    final MsgAdapter.FamilyEntryHolder entryHolder;

    MsgAdapterClosure5(MsgAdapter adapter, MsgAdapter.FamilyEntryHolder entryHolder) {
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
        adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_MY_FAMILY_ENTRY, pos);
    }
}
