/*
 * Builds the daily check-in reward dialog. create fills a centered, untitled window with the day
 * and, when nonzero, the experience gain. It then wires buttons that send a kewl_task_click report
 * before dismissing.
 */
package com.cmcm.user.checkin.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.livesdk.R;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.account.AccountManager;

public class CoinExpDialog extends CheckInBaseDialog {

    private static int trackerKid = 2;

    /**
     * Private, so instances come only from create.
     */
    private CoinExpDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Dialog create(final Context context, final int day, final int exp) {
        // A null context yields null instead of a dialog, so callers must check the result.
        if (context == null) return null;

        final Dialog dialog = new CoinExpDialog(context, R.style.TransparentBgDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_coin_exp);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Centered gravity with zero offsets and wrap-content size keeps the dialog at its content
        // size in the middle of the screen.
        window.setGravity(Gravity.CENTER);

        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

        final ViewGroup layoutExp = (ViewGroup) dialog.findViewById(R.id.layout_exp);
        TextView txtExp = (TextView) dialog.findViewById(R.id.txt_exp);

        // With exp 0 the experience block keeps the visibility set in the layout; otherwise it
        // shows, e.g. exp 20 gives "+20".
        if (exp != 0) {
            layoutExp.setVisibility(View.VISIBLE);
            txtExp.setText("+" + exp);
        }
        dialog.findViewById(R.id.layout_coins);
        dialog.findViewById(R.id.txt_coins);

        TextView txtDay = (TextView) dialog.findViewById(R.id.txt_day);
        txtDay.setText("DAY " + day);

        final TextView confirmButton = (TextView) dialog.findViewById(R.id.txt_next);
        final TextView levelButton = (TextView) dialog.findViewById(R.id.txt_bottom_level);
        // This listener reports kid 3, dismisses and opens the level page, but the button is
        // hidden just below.
        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTracer baseTracer = new BaseTracerImpl("kewl_task_click").setString("userid2", AccountManager.getInstance().getUserId());
                baseTracer.setInt("kid", 3);
                baseTracer.report();
                dialog.dismiss();
                LevelActivity.openLevelPage(context);
            }
        });
        confirmButton.setText(R.string.ok);
        levelButton.setVisibility(View.GONE);

        // source is fixed at 1, so the confirm click always takes the else branch and reports kid
        // 2.
        final int source = 1;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source == 2) {
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_task_click").setString("userid2", AccountManager.getInstance().getUserId());
                    baseTracer.setInt("kid", 1);
                    baseTracer.report();
                } else {
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_task_click").setString("userid2", AccountManager.getInstance().getUserId());
                    baseTracer.setInt("kid", 2);
                    baseTracer.report();

                }
                // Dismiss is skipped when the dialog is no longer showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
