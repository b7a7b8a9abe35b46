/*
 * Callback for the life purchase request; it posts the reply code and result to the handler for
 * the dialog's context, so views change there.
 */
package com.cmcm.game.trivia.view;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.util.HandlerUtils;

final class TriviaBuyLifeDialog$1 implements AsyncActionCallback {
    final TriviaBuyLifeDialog dialog;

    TriviaBuyLifeDialog$1(TriviaBuyLifeDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onResult(int i, Object result) {
        HandlerUtils.getHandler(this.dialog.context).post(new TriviaBuyLifeDialog$1$1(this, i, result));
    }
}
