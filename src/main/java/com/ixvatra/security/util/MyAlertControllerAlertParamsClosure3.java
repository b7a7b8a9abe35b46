package com.ixvatra.security.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click for plain and single-choice lists.
 */
final class MyAlertControllerAlertParamsClosure3 implements AdapterView.OnItemClickListener {
    final MyAlertController.AlertParams params;
    final MyAlertController controller;

    MyAlertControllerAlertParamsClosure3(MyAlertController.AlertParams params,
                                         MyAlertController controller) {

        this.params = params;
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v,
                                  int position, long id) {

        // itemClickListener must be set or this throws a NullPointerException.
        params.itemClickListener.onClick(controller.dialogInterface, position);
        // Plain lists dismiss on every click; single-choice lists stay open.
        if (!params.isSingleChoiceMode) {
            controller.dialogInterface.dismiss();
        }
    }
}
