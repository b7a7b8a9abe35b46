/*
 * Shows a centred reminder dialog 80% of the screen width, with a close button and a check button.
 * Both buttons dismiss it; the check button first calls the public clickListener if one is set.
 * Instances come only from bindDialogManager, which requests the window feature before onCreate
 * sets the content.
 */
package com.cmcm.homepage.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class FirstRechargeRemindDialog extends MemoryDialog implements View.OnClickListener {

    private View closeButton;
    private View checkButton;

    public View.OnClickListener clickListener;

    public static FirstRechargeRemindDialog bindDialogManager(Context context) {
        FirstRechargeRemindDialog dialog = new FirstRechargeRemindDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(1);
        return dialog;
    }

    private FirstRechargeRemindDialog(Context context) {
        super(context, R.style.TransparentBgDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_recharge_remind_dialog);

        Window window = getWindow();

        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        // Screen width times 0.8, truncated to whole pixels.
        p.width = (int) (DimenUtils.getScreenWidth() * 0.8f);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes((WindowManager.LayoutParams) p);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        checkButton = findViewById(R.id.tv_check);
        checkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_btn:
                // Breaks out of the switch to reach the dismiss below, while unknown ids return
                // without dismissing.
                break;
            case R.id.tv_check:
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                break;
            default:
                return;
        }
        dismiss();
    }
}
