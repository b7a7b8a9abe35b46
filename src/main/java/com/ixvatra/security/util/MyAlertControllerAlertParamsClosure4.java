package com.ixvatra.security.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click for multi-choice lists; keeps checkedItems in step with the list.
 */
final class MyAlertControllerAlertParamsClosure4 implements AdapterView.OnItemClickListener {

    final MyAlertController.AlertParams params;

    final MyAlertController.RecycleListView listView;
    final MyAlertController controller;

    MyAlertControllerAlertParamsClosure4(MyAlertController.AlertParams params,
                                         MyAlertController.RecycleListView listView,
                                         MyAlertController controller) {

        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v,
                                  int position, long id) {

        if (params.checkedItems != null) {
            // The list has already toggled the item, so its current state is copied.
            params.checkedItems[position] = listView.isItemChecked(position);
        }

        // multiChoiceListener must be set, or this throws.
        params.multiChoiceListener.onClick(
                controller.dialogInterface, position, listView.isItemChecked(position));
    }
}
