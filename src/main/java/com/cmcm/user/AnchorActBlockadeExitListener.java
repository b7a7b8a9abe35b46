package com.cmcm.user;

import com.cmcm.letter.util.BlockadeExitInterface;

/**
 * Closes the activity when the blockade exit callback fires.
 */
final class AnchorActBlockadeExitListener implements BlockadeExitInterface {
    final AnchorAct activity;

    AnchorActBlockadeExitListener(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onExit() {
        this.activity.finishWithBackwardTransition();
    }
}
