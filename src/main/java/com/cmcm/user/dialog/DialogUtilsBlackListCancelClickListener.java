package com.cmcm.user.dialog;

import android.app.Dialog;
import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;

/**
 * Dismisses the dialog, then reports a block-click event unless skipTrace is set; the dismiss
 * happens whether or not the report is sent.
 */
final class DialogUtilsBlackListCancelClickListener implements android.view.View.OnClickListener {
    final Dialog dialog;
    private final boolean skipTrace;
    private final int kid;

    DialogUtilsBlackListCancelClickListener(Dialog dialog, boolean skipTrace, int kid) {
        this.dialog = dialog;
        this.skipTrace = skipTrace;
        this.kid = kid;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (!skipTrace) {
            // Each click builds a fresh tracer, so one click yields exactly one "kewl_block_cl"
            // report carrying kid and click=0.
            BaseTracer baseTracer = new BaseTracerImpl("kewl_block_cl");
            baseTracer.put("kid", kid);
            baseTracer.put("click", 0);
            baseTracer.report();
        }
    }

}
