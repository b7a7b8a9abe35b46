/*
 * Builds a focusable, outside-touchable, unclipped popup around an inflated check-in layout with a
 * single title. Callers show it through the public popupWindow field and close it with dismiss.
 * toMeasureSpec turns a layout size into a measure spec.
 */
package com.cmcm.user.task;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.RTLPopupWindow;

public class CheckInPopForAR {
    private String title;

    public LinearLayout rootLayout;
    public View rootView;
    public RTLPopupWindow popupWindow;

    private Context context;

    private TextView titleView;

    public CheckInPopForAR(Context context, String title) {
        this.context = context;
        rootView = View.inflate(context, R.layout.item_check_in_ar_pop, null);
        this.title = title;
        popupWindow = new RTLPopupWindow((byte) 0);
        popupWindow.setContentView(rootView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        titleView = (TextView) rootView.findViewById(R.id.checkin_ar_pop_title);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.checkin_ar_pop_root);
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }
    }

    public final void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * WRAP_CONTENT becomes UNSPECIFIED, and any other value becomes EXACTLY with that size, so 200
     * maps to EXACTLY 200.
     */
    public static int toMeasureSpec(int value) {
        int mode = View.MeasureSpec.EXACTLY;
        if(value == WindowManager.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(value), mode);
    }
}
