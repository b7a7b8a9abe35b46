/*
 * Shows a reward-coin dialog that closes itself soon after it appears. The constructor builds a
 * MemoryDialog from a layout and wires the close icon and the confirm button to dismiss it.
 * setRewardCoin fills in the amount, and show displays the dialog and schedules dismiss 650 ms
 * later on the handler from HandlerUtils. Once either button is tapped, the dialog field is set to
 * null, so later show or dismiss calls do nothing.
 */
package com.torrovex.tasksystem;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;
import com.ixvatra.security.util.MemoryDialog;

public class TaskDialogCoinAnimation {
    protected Context context;
    protected Dialog dialog;
    int coinCount;
    
    private TextView mRewardTextView;

    public interface TaskDialogCoinAnimationCallBack {
    }

    private Handler handler;

    private TaskDialogCoinAnimationCallBack callBack;

    public TaskDialogCoinAnimation(Context context) {
        this.context = context;
        handler = HandlerUtils.getHandler(this.context);
        dialog = new MemoryDialog(context, R.style.taskDialogAnimationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.dialog_coin_animation);
        // Android requires requestWindowFeature to run before setContentView; calling it after
        // content is added throws an AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.task_dialog_coin_animation);
        mRewardTextView = (TextView) dialog.findViewById(R.id.task_dialog_reward_coin);

        if (dialog != null) {
            View closeIcon = dialog.findViewById(R.id.task_dialog_title_close);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (callBack != null) {
                        }
                        // The dialog is dismissed and then nulled, so repeat taps, later show
                        // calls and the pending delayed dismiss all skip it.
                        dialog.dismiss();
                        dialog = null;
                    }

                }
            });
        }
        if (dialog != null) {
            View ibtnBottomConfirm = dialog.findViewById(R.id.task_dialog_bottom_confirm);
            ibtnBottomConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (callBack != null) {
                        }
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }
    }
    
    public final void setRewardCoin(int coin) {
        if (mRewardTextView != null) {
            // The coin count is formatted into the reward_coin string resource as its argument,
            // for example 50 fills the placeholder with 50.
            mRewardTextView.setText(context.getString(R.string.reward_coin, coin));
        }
    }
    
    public final void show() {
        if (dialog != null) {
            dialog.show();
            // The delayed dismiss runs 650 ms after show and re-checks the dialog field, so it
            // does nothing if a button already closed the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 650);
        }
    }
    
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
