package com.ixvatra.security.util;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.cmcm.livesdk.R;

/**
 * Multi-choice adapter whose label and checked state come from cursor columns.
 */
final class MyAlertControllerAlertParamsClosure2 extends CursorAdapter {
    private final int isCheckedColumnIndex;

    final MyAlertController.AlertParams params;

    final MyAlertController.RecycleListView listView;
    private final int labelColumnIndex;

    MyAlertControllerAlertParamsClosure2(MyAlertController.AlertParams params,
                                         Context context, Cursor cursor,
                                         MyAlertController.RecycleListView listView) {

        // No auto-requery, so the cursor must not change while it is shown.
        super(context, cursor, false);

        this.params = params;
        this.listView = listView;
        final Cursor cursor1 = getCursor();
        // Throws IllegalArgumentException if either named column is absent from the cursor.
        labelColumnIndex = cursor1.getColumnIndexOrThrow(this.params.labelColumn);

        isCheckedColumnIndex = cursor1.getColumnIndexOrThrow(this.params.isCheckedColumn);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        ((CheckedTextView) view.findViewById(R.id.text1)).setText(cursor
                .getString(labelColumnIndex));
        // Only the value 1 counts as checked; any other value unchecks the row.
        listView.setItemChecked(cursor.getPosition(),
                cursor.getInt(isCheckedColumnIndex) == 1);
    }

    @Override
    public final View newView(Context context, Cursor cursor,
                              ViewGroup parent) {

        // Every row uses the multi-choice layout, which must contain text1 as a CheckedTextView.
        return params.inflater.inflate(
                R.layout.select_dialog_multichoice, parent, false);
    }
}
