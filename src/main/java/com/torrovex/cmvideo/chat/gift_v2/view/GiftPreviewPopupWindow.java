/*
 * Wraps a popup window whose dismissSafely sets a public flag first and then dismisses, catching
 * any exception the dismissal throws so it does not reach the caller.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.view.View;
import android.widget.PopupWindow;

import com.cmcm.util.LogUtils;

public class GiftPreviewPopupWindow extends PopupWindow {
    public boolean dismissed = false;

    public GiftPreviewPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public final void dismissSafely() {
        dismissed = true;
        try {
            super.dismiss();
        } catch (Exception e) {
            new StringBuilder("dismiss exception:").append(e.toString());
            LogUtils.log();
        }
    }
}
