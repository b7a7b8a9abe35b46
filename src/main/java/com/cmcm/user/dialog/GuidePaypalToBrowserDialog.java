package com.cmcm.user.dialog;

public class GuidePaypalToBrowserDialog extends CashDialog {
    private static String TAG = "GuidePaypal";

    @Override
    public final void dismissDialog() {
        super.dismissDialog();
        // Drops the context reference on dismiss, so the instance is not reusable afterwards.
        this.context = null;
    }

    protected GuidePaypalToBrowserDialog() {
        super(null);
    }
}
