/*
 * Builds a PopupWindow whose setContentView always forces the content to left-to-right layout. The
 * popup therefore lays out the same way in right-to-left locales. The byte-argument constructors
 * ignore their byte and only pick preset sizes.
 */
package com.cmcm.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class RTLPopupWindow extends PopupWindow {
    /**
     * Wrap content in both directions.
     */
    public RTLPopupWindow(byte dummy) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public RTLPopupWindow(View contentView, byte dummy) {
        // Full-width, wrap-content height, and not focusable.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public RTLPopupWindow() {
        super();
    }

    public RTLPopupWindow(View contentView) {
        super(contentView);
    }

    public RTLPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // A null content view is passed on without setting a direction.
        if (contentView != null) {
            contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
