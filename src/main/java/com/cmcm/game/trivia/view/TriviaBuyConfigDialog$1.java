/*
 * Callback for the buy-config request; it passes the code and result to the handler for the
 * dialog's context, where the runnable changes the views.
 */
package com.cmcm.game.trivia.view;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.util.HandlerUtils;

final class TriviaBuyConfigDialog$1 implements AsyncActionCallback {
    final TriviaBuyConfigDialog dialog;

    TriviaBuyConfigDialog$1(TriviaBuyConfigDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onResult(int i, Object result) {
        HandlerUtils.getHandler(this.dialog.context).post(new TriviaBuyConfigDialog$1$1(this, i, result));
    }
}
