/*
 * Routes a dialog click, a dialog cancel and a plain Runnable call to the same action: finishing
 * the given activity.
 */
package com.cmcm.user.lib_zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes an activity.
 */
public final class FinishListener
        implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener,
        Runnable {

    /**
     * Must be non-null, because run calls finish on it directly.
     */
    private final Activity activity;

    public FinishListener(Activity activityToFinish) {
        this.activity = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        // InactivityTimer runs this on its executor thread, so in that case finish is called off
        // the UI thread.
        activity.finish();
    }

}
