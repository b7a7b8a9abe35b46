/*
 * Builds a focusable, outside-touchable, unclipped popup around an inflated check-in layout. Its
 * three image and description slots are kept in parallel public arrays for callers to fill.
 * Callers show the window through the public popupWindow field and close it with dismiss.
 * hideImages removes trailing slots, and toMeasureSpec turns a layout size into a measure spec.
 */
package com.cmcm.user.task;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RTLPopupWindow;

public class CheckInGiftsPopupWindow {

    /**
     * Index i of images pairs with index i of descs, and hideImages hides both together.
     */
    public LowMemImageView[] images = new LowMemImageView[3];
    public TextView[] descs = new TextView[3];

    public LinearLayout rootLayout;
    public View rootView;
    public RTLPopupWindow popupWindow;

    private Context context;

    private TextView titleView;

    public CheckInGiftsPopupWindow(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.item_check_in_popupwindow, null);
        popupWindow = new RTLPopupWindow((byte) 0);
        popupWindow.setContentView(rootView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        titleView = (TextView) rootView.findViewById(R.id.check_in_pop_title);
        images[0] = (LowMemImageView) rootView.findViewById(R.id.check_in_pop_img_one);
        descs[0] = (TextView) rootView.findViewById(R.id.check_in_pop_desc_one);
        images[1] = (LowMemImageView) rootView.findViewById(R.id.check_in_pop_img_two);
        descs[1] = (TextView) rootView.findViewById(R.id.check_in_pop_desc_two);
        images[2] = (LowMemImageView) rootView.findViewById(R.id.check_in_pop_img_three);
        descs[2] = (TextView) rootView.findViewById(R.id.check_in_pop_desc_three);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.check_in_pop_root);
    }

    public final void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * WRAP_CONTENT measures as UNSPECIFIED, and any other value is taken as an exact size, so 300
     * becomes EXACTLY 300.
     */
    public static int toMeasureSpec(int value) {
        int mode = View.MeasureSpec.EXACTLY;
        if(value == WindowManager.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(value), mode);
    }

    public final void hideImages(final int recordCount) {
        // Only a count of 1 or 2 is acted on; zero, negative values and 3 or more leave every slot
        // visible.
        if (recordCount <= 0 || recordCount >= 3) {
            return;
        }

        int index = images.length - 1;
        // Slots are hidden from the end, so a count of 2 hides slots 2 and 1 and keeps slot 0.
        for (int i = 0; i < recordCount; i++) {
            int itemIndex = index - i;
            if (itemIndex >= 0) {
                images[itemIndex].setVisibility(View.GONE);
                descs[itemIndex].setVisibility(View.GONE);
            }
        }
    }
}
