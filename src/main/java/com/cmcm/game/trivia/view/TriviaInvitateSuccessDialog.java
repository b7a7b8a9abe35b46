/*
 * Wraps a MemoryDialog shown as a centered popup 288dp wide with close, go and cancel buttons. Go
 * calls onConfirm on the public callBack and then dismisses; close and cancel only dismiss. Every
 * dismissal runs onDismiss3 and clears the dialog field. A null field is what turns dismissDialog
 * into a no-op, so the popup can be shown only once per wrapper.
 */
package com.cmcm.game.trivia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

/**
 * The type Trivia invitate success dialog.
 */
public class TriviaInvitateSuccessDialog {

    public Dialog dialog;

    /**
     * Public and optional; both places that use it check for null first.
     */
    public TriviaGameOutDialogCallBack callBack;

    /**
     * The interface Trivia game out dialog call back.
     */
    public interface TriviaGameOutDialogCallBack {
        /**
         * On confirm.
         */
        void onConfirm();

        /**
         * On dismiss 3.
         */
        void onDismiss3();

    }

    /**
     * Instantiates a new Trivia invitate success dialog.
     *
     * @param context the context
     */
    public TriviaInvitateSuccessDialog(Context context) {
        dialog = new MemoryDialog(context, R.style.cashDialogStyle);
        // Tapping outside does not close the popup, but the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trivia_invitate_success);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layout_params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layout_params.width = DimenUtils.dpToPx(288.0f);
        layout_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layout_params);
        dialog.findViewById(R.id.trivia_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.findViewById(R.id.trivia_dialog_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs while the dialog is still showing and the field is still set;
                // dismissal, and with it onDismiss3, follows right after.
                if (callBack != null) {
                    callBack.onConfirm();
                }
                dismissDialog();
            }
        });
        dialog.findViewById(R.id.trivia_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismiss3();
                }
                // Clearing the field inside the listener also covers dismissals that do not go
                // through dismissDialog, such as the back key.
                TriviaInvitateSuccessDialog.this.dialog = null;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Android's cancel also dismisses, so on back both this and the dismiss listener
                // run, and onDismiss3 still fires.
                TriviaInvitateSuccessDialog.this.dialog = null;
            }
        });
    }

    public final void dismissDialog() {
        // The guard makes repeated calls harmless: the first call dismisses, and later calls find
        // the field null and do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
