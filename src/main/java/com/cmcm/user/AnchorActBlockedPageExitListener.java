package com.cmcm.user;

import com.cmcm.letter.util.BlockadeExitInterface;

/**
 * Closes the activity when the blockade exit callback fires.
 */
final class AnchorActBlockedPageExitListener implements BlockadeExitInterface {
    final AnchorAct activity;

    AnchorActBlockedPageExitListener(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onExit() {
        this.activity.finishWithBackwardTransition();
    }
}
