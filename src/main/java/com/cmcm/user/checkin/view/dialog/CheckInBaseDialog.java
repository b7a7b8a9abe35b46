/*
 * Dialog base that keeps the Context it was built with in a protected field for subclasses.
 */
package com.cmcm.user.checkin.view.dialog;

import android.content.Context;

import com.ixvatra.security.util.MemoryDialog;

public class CheckInBaseDialog extends MemoryDialog {


    protected Context context = null;

    public CheckInBaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

}
