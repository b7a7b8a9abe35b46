/*
 * Asks the user to confirm a purchase and passes the answer to a callback supplied by the caller.
 * createDialog builds the dialog with that callback. onCreate fills the layout, wires the cancel
 * and confirm buttons and sizes the window to the screen. Pressing a button calls onCancel or
 * onConfirm, if a callback was given, and then dismisses. Touching outside closes the dialog
 * without calling either method.
 */
package com.cmcm.market.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.game.GameBaseDialog;
import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

/**
 * 购买确认弹窗
 */

public class PurchaseConfirmDialog extends GameBaseDialog implements View.OnClickListener {
    /**
     * May be null; each use checks it first.
     */
    private CallBack confirmCallback;

    public interface CallBack{
        void onCancel();
        void onConfirm();
    }

    /**
     * Private, so creation goes through createDialog with the mallDialog style.
     */
    private PurchaseConfirmDialog(Context context) {
        super(context, R.style.mallDialog);
    }

    private PurchaseConfirmDialog(Activity activity, CallBack callback) {
        this(activity);
        confirmCallback = callback;
    }

    public static PurchaseConfirmDialog createDialog(Activity activity, CallBack callback) {
        PurchaseConfirmDialog dialog = new PurchaseConfirmDialog(activity,callback);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_purchase_confirm);
        View left = findViewById(R.id.result_cancel);
        left.setOnClickListener(this);
        View right = findViewById(R.id.result_ok);
        right.setOnClickListener(this);
        // Repeats the setting createDialog already applied.
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = DimenUtils.getScreenWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The callback runs before dismiss, so it sees the dialog still showing.
        if (id == R.id.result_cancel) {
            if (confirmCallback!=null){
                confirmCallback.onCancel();
            }
            dismiss();
        }else if (id == R.id.result_ok){
            if (confirmCallback!=null){
                confirmCallback.onConfirm();
            }
            dismiss();
        }
    }
}
