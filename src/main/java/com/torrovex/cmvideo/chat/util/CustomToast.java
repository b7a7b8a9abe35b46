/*
 * Shows one shared toast whose visible time is set by a delayed hide task on a static Handler.
 * While a toast is alive its text is replaced rather than a new toast created, so rapid calls do
 * not stack toasts.
 */
package com.torrovex.cmvideo.chat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;

public class CustomToast {
    /**
     * Built with the no-argument constructor at class load, so it binds to the looper of the
     * thread that first uses this class.
     */
    private static Handler handler = new Handler();
    private static Runnable hideTask = new Runnable() {
        @Override
        public final void run() {
            if (CustomToast.toast != null) {
                CustomToast.toast.cancel();
                Toast unused = CustomToast.toast = null;
            }
        }
    };
    private static Toast toast;

    static Toast clearToast() {
        toast = null;
        return null;
    }

    public static void showText(Context context, String str, int i) {
        // A non-Activity context always passes; an Activity context passes only while it is
        // neither destroyed nor finishing.
        if (!(context instanceof Activity) || (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing())) {
            new StringBuilder(" mToast = ").append(toast);
            // Removing the old hide task restarts the timer: a second call 1000 ms into a 3000 ms
            // toast keeps it up until 3000 ms after the second call.
            handler.removeCallbacks(hideTask);
            if (toast != null) {
                toast.setText(str);
            } else {
                toast = ToastUtils.makeText(context, str, 1);
            }
            // i is in milliseconds; when it elapses the toast is cancelled and the reference
            // cleared, so the next call creates a new toast.
            handler.postDelayed(hideTask, (long) i);
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showTextRes(Context context, int i, int i2) {
        showText(context, context.getResources().getString(i), i2);
    }
}
