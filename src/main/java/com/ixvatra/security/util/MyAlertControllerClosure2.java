package com.ixvatra.security.util;

import android.os.Message;
import android.view.View;
import android.view.Window;

import com.cmcm.livesdk.R;

/**
 * Caps the window height at msg.arg1 pixels; msg.obj must be a Window.
 */
final class MyAlertControllerClosure2 extends MyAlertController.GuardHandler {
    final MyAlertController controller;

    MyAlertControllerClosure2(MyAlertController controller) {
        super((byte) 0);
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.obj != null) {
            Window window = (Window) msg.obj;
            View rootView = window.findViewById(R.id.parentPanel);
            if (rootView != null) {
                // 窗口高度不超过 msg.arg1
                if (rootView.getHeight() > msg.arg1) {
                    // Example: a 900-pixel panel with arg1 600 sets the window height to 600.
                    window.setLayout(rootView.getWidth(), msg.arg1);
                } else {
                    window.setLayout(
                            rootView.getWidth(), rootView.getMeasuredHeight());
                }
            }
        }
    }
}
