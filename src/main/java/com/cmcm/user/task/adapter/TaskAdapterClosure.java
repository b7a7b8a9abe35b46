package com.cmcm.user.task.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.bo.CheckInBO;
import com.cmcm.user.checkin.view.dialog.CoinExpDialog;

/**
 * Runs after a successful check-in: marks the button done, notifies listeners, updates gold and
 * may show the reward dialog.
 */
final class TaskAdapterClosure implements Runnable {
    final TaskAdapter adapter;
    final TextView view;
    final CheckInBO bo;
    final int position;

    TaskAdapterClosure(TaskAdapter taskAdapter, TextView textView, CheckInBO checkInBO, int i) {
        this.adapter = taskAdapter;
        this.view = textView;
        this.bo = checkInBO;
        this.position = i;
    }

    @Override
    public final void run() {
        this.view.setText(R.string.task_daily_btn_checked_in);
        this.view.setEnabled(false);
        if (this.adapter.checkInListener != null) {
            this.adapter.checkInListener.onCheckIn(this.bo);
        }
        // A non-zero status is passed to the account as the gold amount, so zero skips the update.
        if (this.bo.status != 0) {
            AccountManager.getInstance().updateGold(this.bo.status);
        }
        if (this.adapter.starChangeListener != null) {
            this.adapter.starChangeListener.onStarChanged();
        }
        // Reward 1 with count 0 means nothing to show; otherwise a dialog appears only when count
        // is non-zero.
        if (!(this.bo.reward == 1 && this.bo.count == 0)) {
            if (this.bo.count != 0) {
                Dialog createDialog = CoinExpDialog.create(this.adapter.context, this.position, this.bo.count);
                createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                    }
                });
                // The dialog is shown, and the check-in date saved, only when this adapter check
                // passes.
                if (TaskAdapter.access$5700(this.adapter)) {
                    createDialog.show();
                    CheckInPresenter.getInstance().saveCheckInDate();
                }
            }
        }
    }
}
