/*
 * Base dialog that records how it was closed and reports the close to one resolve listener.
 * dismiss marks dialogResult 1, while dismissWithResult marks 2 and stores a typed value. The
 * dialog listens to its own dismissal and then calls onResolved with itself, so listeners read
 * applyLtrLayout and getResultValue to tell the cases apart. New dialogs start non-cancelable.
 */
package com.cmcm.game;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvatra.security.util.MemoryDialog;

public class GameBaseDialog<T> extends MemoryDialog implements DialogInterface.OnDismissListener {

    protected BaseResolveListener resolveListener;
    protected int dialogResult;
    protected T resultValue;

    public GameBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.resultValue = null;
        this.setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void setResolveListener(BaseResolveListener resolveListener) {
        this.resolveListener = resolveListener;
    }

    @Override
    public void dismiss() {
        dialogResult = 1;
        super.dismiss();
    }

    public final void dismissWithResult(T resultValue) {
        dialogResult = 2;
        this.resultValue = resultValue;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (resolveListener != null)
            resolveListener.onResolved(this);
    }

    /**
     * Returns dialogResult: 0 before any dismiss, 1 after dismiss, 2 after dismissWithResult.
     */
    public final int applyLtrLayout() {
        return dialogResult;
    }

    public final T getResultValue() {
        return resultValue;
    }
}
