package com.cmcm.user.task;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInResult;

/**
 * Callback for the AR check-in request; any thread may call it, so all work is posted to the
 * dialog's handler.
 */
final class DailyCheckInDialogForARClosure9 implements AsyncActionCallback {
    final DailyCheckInDialogForAR dialog;

    DailyCheckInDialogForARClosure9(DailyCheckInDialogForAR ar) {
        dialog = ar;
    }

    @Override
    public final void onResult(int resultCode, Object message) {
        this.dialog.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Nothing happens unless this dialog check passes, so a late result on a finished
                // dialog is dropped.
                if (DailyCheckInDialogForAR.access$6900(DailyCheckInDialogForARClosure9.this.dialog)) {
                    DailyCheckInDialogForAR.access$7000(DailyCheckInDialogForARClosure9.this.dialog);
                    // Only code 1 carrying a CheckInResult counts as success; anything else shows
                    // the failure toast and closes the dialog.
                    if (resultCode != 1 || !(message instanceof CheckInResult)) {
                        ToastUtils.showResId(DailyCheckInDialogForARClosure9.this.dialog.context, R.string.check_in_fail, 0);
                        DailyCheckInDialogForARClosure9.this.dialog.dismiss();
                        return;
                    }
                    DailyCheckInDialogForARClosure9.this.dialog.dismiss();
                    // The lock is released only on success; the failure branch above only
                    // dismisses.
                    DailyCheckInDialogForARClosure9.this.dialog.releaseLock();
                    CheckInResult result = (CheckInResult) message;
                    // Marks the result as checked in before it is handed on, whichever toast
                    // follows.
                    result.checkedIn = true;
                    if (result.claimed) {
                        ToastUtils.showResId(DailyCheckInDialogForARClosure9.this.dialog.context, R.string.check_in_limit, 0);
                    } else if (result.rewardList == null || result.rewardList.isEmpty()) {
                        ToastUtils.showResId(DailyCheckInDialogForARClosure9.this.dialog.context, R.string.check_in_success, 0);
                    } else {
                        DailyCheckInDialogForAR.access$6400(DailyCheckInDialogForARClosure9.this.dialog);
                        // Push for the next day is enabled when either the stored count or the
                        // returned count is 1.
                        if (DailyCheckInDialogForARClosure9.this.dialog.checkInInfo.count == 1 || result.count == 1) {
                            CheckInPresenter.setPushNext(true);
                        }
                        DailyCheckInDialogForAR.access$7100(DailyCheckInDialogForARClosure9.this.dialog, result);
                        // The reported day is the stored count plus one, e.g. a count of 2 reports
                        // day 3.
                        CheckInReport.reportTaskDetail(DailyCheckInDialogForARClosure9.this.dialog.checkInInfo.count + 1, 4, 2, 0);
                    }
                }
            }
        });
    }
}
