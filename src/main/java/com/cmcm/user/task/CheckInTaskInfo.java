/*
 * Task record for daily check-in: passes 8 and four zeros to TaskInfoNew and adds the check-in
 * flag, StatusBO details and int-keyed labels.
 */
package com.cmcm.user.task;

import android.util.SparseArray;

import com.cmcm.user.checkin.presenter.bo.StatusBO;

/**
 * @Description: checkin info
 */

public class CheckInTaskInfo extends TaskInfoNew{
    public StatusBO statusInfo;
    public boolean checkedIn;
    public SparseArray<String> labels;
    public CheckInTaskInfo(boolean checkedIn, StatusBO statusInfo, SparseArray<String> labels) {
        super(8, 0, 0, 0, 0);
        this.checkedIn = checkedIn;
        this.statusInfo = statusInfo;
        this.labels = labels;
    }
}
