/*
 * Main-thread handling of a life purchase reply: the dialog is dismissed and its spinner hidden
 * first, then the outcome picks one callback method.
 */
package com.cmcm.game.trivia.view;

import com.cmcm.game.trivia.message.GetTriviaBuyLifeMessage;
import android.view.View;

final class TriviaBuyLifeDialog$1$1 implements Runnable {
    final TriviaBuyLifeDialog$1 parent;
    final int code;
    final Object result;

    TriviaBuyLifeDialog$1$1(TriviaBuyLifeDialog$1 parent, int code, Object result) {
        super();
        this.parent = parent;
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        this.parent.dialog.dismiss();
        this.parent.dialog.progressBar.setVisibility(View.GONE);
        // Code 1 with a result reports the selected item's life count and the returned balance.
        // Code 4 reports a cancel. Any other case, including code 1 with a null result, calls
        // onBuyStart.
        if (this.code == 1 && this.result != null) {
            GetTriviaBuyLifeMessage.Result buyResult = (GetTriviaBuyLifeMessage.Result) this.result;
            if (this.parent.dialog.callback != null && this.parent.dialog.item != null) {
                this.parent.dialog.callback.onBuyResult(this.parent.dialog.item.life, buyResult.balance);
            }
        } else if (this.code == 4) {
            if (this.parent.dialog.callback != null) {
                this.parent.dialog.callback.onBuyCancel();
            }
        } else if (this.parent.dialog.callback != null) {
            this.parent.dialog.callback.onBuyStart();
        }
    }
}
