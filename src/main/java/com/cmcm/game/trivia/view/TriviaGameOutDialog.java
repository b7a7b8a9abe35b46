/*
 * Shows a centered, untitled exit dialog with close, share and cancel buttons, 288 dp wide. Share
 * reports option 4 to the callback and then closes, while close and cancel only close. Every
 * dismissal calls onOutDialogDismissed on the callback and clears the dialog field, so each
 * instance is single-use. The callback must be assigned before the user taps for it to be
 * notified. With a null context no dialog is built, and dismissDialog does nothing.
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
 * Диалоговое окно выхода из игры
 */
public class TriviaGameOutDialog {
    public Dialog dialog;
    public TriviaGameOutDialogCallBack callBack;

    public TriviaGameOutDialog(Context context) {
        if (context != null) {
            dialog = new MemoryDialog(context, R.style.cashDialogStyle);
            // Outside taps are ignored, so only the buttons or the back key close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_triviagame_out);
            // Установить положение диалогового окна
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            win.setGravity(Gravity.CENTER);
            // Only the width is fixed, converted from dp to pixels; the height follows the layout
            // content.
            params.width = DimenUtils.dpToPx(288.0F);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);

            dialog.findViewById(R.id.trivia_out_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });


            dialog.findViewById(R.id.out_dialog_bottom_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // The dismissal that follows also triggers onOutDialogDismissed, so the
                        // callback sees both calls in that order.
                        callBack.onOptionSelected(4);
                    }
                    dismissDialog();
                }
            });

            dialog.findViewById(R.id.out_dialog_bottom_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            // This listener runs on every kind of dismissal, including button taps and back-key
            // cancels.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface it) {
                    if (callBack != null) {
                        callBack.onOutDialogDismissed();
                    }
                    dialog = null;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface it) {
                    dialog = null;
                }
            });
        }
    }

    public interface TriviaGameOutDialogCallBack {
        void onOptionSelected(int position);

        void onOutDialogDismissed();
    }

    /**
     * Clearing the field makes repeated calls harmless no-ops.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
