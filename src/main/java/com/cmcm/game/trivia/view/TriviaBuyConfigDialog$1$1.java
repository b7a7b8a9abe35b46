/*
 * Main-thread step of the buy-config load: it hides the spinner and, on success, stores the reply
 * and fills the dialog's list.
 */
package com.cmcm.game.trivia.view;

import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import android.view.View;

final class TriviaBuyConfigDialog$1$1 implements Runnable {
    final TriviaBuyConfigDialog$1 parent;
    final int code;
    final Object result;

    TriviaBuyConfigDialog$1$1(TriviaBuyConfigDialog$1 parent, int code, Object result) {
        super();
        this.parent = parent;
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        this.parent.dialog.progressBar.setVisibility(View.GONE);
        // Only code 1 with a non-null result counts as loaded; any other outcome leaves the list
        // empty with the spinner hidden.
        if (this.code == 1 && this.result != null) {
            this.parent.dialog.buyConfig = (TriviaBuyConfigBo) this.result;
            TriviaBuyConfigDialog.access$5400(this.parent.dialog);
        }
    }
}
