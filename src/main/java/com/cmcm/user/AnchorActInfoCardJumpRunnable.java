package com.cmcm.user;

/**
 * Handle view show when jump to an info card item.
 */
final class AnchorActInfoCardJumpRunnable implements Runnable {
    final AnchorAct activity;

    AnchorActInfoCardJumpRunnable(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Scrolls the list to the position the activity reports for the info card.
        final int infoCardIndex = this.activity.findInfoCardIndex();
        this.activity.recyclerView.scrollToPosition(infoCardIndex);
    }
}
