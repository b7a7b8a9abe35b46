package com.ixvatra.security.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Array adapter that marks items from checkedItems as checked when their rows are bound.
 */
final class MyAlertControllerAlertParamsClosure extends ArrayAdapter<CharSequence> {

    final MyAlertController.AlertParams params;
    final MyAlertController.RecycleListView listView;

    MyAlertControllerAlertParamsClosure(MyAlertController.AlertParams params, Context context,
                                        int resource, int textViewResourceId, CharSequence[] objects,
                                        MyAlertController.RecycleListView listView) {

        super(context, resource, textViewResourceId, objects);
        this.params = params;
        this.listView = listView;
    }

    @Override
    public final View getView(int position, View convertView,
                              ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        // checkedItems must be at least as long as the items array, or indexing throws.
        if (params.checkedItems != null && params.checkedItems[position]) {
            // Only sets checked state; an unchecked entry does not clear an existing check.
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
