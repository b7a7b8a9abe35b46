package com.cmcm.letter.view.chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * Pull-to-refresh loads older messages when more exist, and otherwise stops the spinner.
 */
final class LetterChatActHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final LetterChatAct outer;

    LetterChatActHistoryRefreshListener(LetterChatAct letterChatAct) {
        this.outer = letterChatAct;
    }

    @Override
    public final void onRefresh() {
        // The history flag is cleared before any early return.
        this.outer.historyLoaded = false;
        if (!this.outer.isUserInfoValid()) {
            // With invalid user info the spinner is stopped and nothing is loaded.
            this.outer.refreshLayout.setRefreshing(false);
            return;
        }
        if (this.outer.hasMoreMessages) {
            this.outer.onReplay2();
        } else {
            this.outer.refreshLayout.setRefreshing(false);
        }
        if (this.outer.keyboardView != null && this.outer.keyboardView.chooserGroup.getVisibility() == View.VISIBLE) {
            this.outer.keyboardView.toggleChooser();
        }
    }
}
