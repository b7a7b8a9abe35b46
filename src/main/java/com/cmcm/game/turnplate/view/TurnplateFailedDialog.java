/*
 * Holds the context, result and callback for a failure dialog, with public slots for the dialog
 * and its views. Nothing in this class creates the dialog, so dismissDialog does nothing until the
 * dialog field is assigned.
 */
package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cmcm.game.turnplate.data.TurnplateResultBo;
import com.ixvatra.security.util.MemoryDialog;

/**
 * 扭蛋失败
 */
public class TurnplateFailedDialog {

    public TurnplateResultBo result;
    public MemoryDialog dialog;
    public View contentView;
    public Context context;
    public TextView messageView;
    IDialogCallBack callback;

    public TurnplateFailedDialog(Context context, TurnplateResultBo result,
            IDialogCallBack callback) {
        this.context = context;
        this.result = result;
        this.callback = callback;
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public interface IDialogCallBack {

        void onResult(int type);
    }

}
