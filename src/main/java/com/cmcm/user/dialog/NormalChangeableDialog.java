/*
 * Changeable dialog whose view bean and type are given at creation and copied into the base
 * class's fields when the base class calls the two hooks.
 */
package com.cmcm.user.dialog;

import android.content.Context;

public class NormalChangeableDialog extends BaseChangeableDialog {
    private ViewType viewType2;
    private DialogViewBean viewBean2;

    private NormalChangeableDialog(Context context) {
        super(context);
    }


    public static NormalChangeableDialog create(Context context, DialogViewBean viewBean, ViewType viewType) {
        NormalChangeableDialog dialog = new NormalChangeableDialog(context);
        dialog.viewBean2 = viewBean;
        dialog.viewType2 = viewType;
        dialog.setCanceledOnTouchOutside(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, which Android only accepts before content is set.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    @Override
    public final void applyLtrLayout() {
        this.viewBean = this.viewBean2;
    }

    @Override
    public final void initViewType() {
        this.viewType = this.viewType2;
    }
}
