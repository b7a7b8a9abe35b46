/*
 * Shows a message in a popup pinned near the bottom of an Activity's screen and dismisses it after
 * five seconds or when its button is tapped. A lazily created singleton reads the screen size once
 * and uses it to size and place every popup. show checks that the context is an Activity, then
 * runs createPopupWindow on the calling thread if that is the main thread, or posts it to a
 * handler otherwise. It then schedules a DismissRunnable. buildErrorMessage formats an error code
 * and message into a two-line text that can be passed to show.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;

public class ToastManager {
    /**
     * Set once by getInstance; volatile makes the double-checked locking there see a fully
     * constructed instance.
     */
    private static volatile ToastManager instance = null;

    /**
     * Screen height in pixels, read once in the constructor and never refreshed afterwards.
     */
    private int height;

    private int width;

    private ToastManager() {
        this.width = 0;
        this.height = 0;
        // Reads the display size through the application-wide context, so no Activity is needed to
        // build the singleton.
        WindowManager windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService("window");
        this.height = windowManager.getDefaultDisplay().getHeight();
        this.width = windowManager.getDefaultDisplay().getWidth();
    }

    public static ToastManager getInstance() {
        // The first null check avoids locking once the instance exists; the second stops two
        // threads that both passed the first check from each creating one.
        if (ToastManager.instance == null) {
            synchronized (ToastManager.class) {
                if (ToastManager.instance == null) {
                    ToastManager.instance = new ToastManager();
                }
            }
        }

        return ToastManager.instance;
    }

    /**
     * The popup is four fifths of the screen width (1080 px gives 864), wraps its content in
     * height and is not focusable; returns null when the Activity is finishing or showing the
     * popup throws.
     */
    final PopupWindow createPopupWindow(final Context context, CharSequence msg, final View.OnClickListener listener) {
        PopupWindow complete;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        ((TextView) contentView.findViewById(R.id.content)).setText(msg);
        complete = new PopupWindow(contentView, this.width * 4 / 5, -2, false);
        complete.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        final PopupWindow popup = complete;
        ((RelativeLayout) contentView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(contentView);
                }

                new DismissRunnable(context, popup).run();
            }
        });
        try {
            // The cast relies on show having rejected non-Activity contexts; a finishing Activity
            // gets no popup.
            if (((Activity) context).isFinishing()) {
                return null;
            }

            // Gravity 80 is Gravity.BOTTOM, and the y offset lifts the popup by a seventh of the
            // screen height, e.g. 1920 px gives 274 px.
            complete.showAtLocation(contentView, 80, 0, this.height * 1 / 7);
            complete.setTouchable(true);
            complete.setOutsideTouchable(true);
        } catch (Exception e) {
            complete = null;
        }

        return complete;
    }

    public static SpannableStringBuilder buildErrorMessage(String code, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Code "500" with message "timeout" gives "Err: 500", a line break, then "msg: timeout".
        builder.append("Err: ");
        builder.append(code);
        builder.append("\n");
        builder.append("msg: ");
        builder.append(message);
        return builder;
    }

    public final void show(final Context context, final CharSequence message, final View.OnClickListener listener) {
        // Rejects the context before any work, so nothing is posted for a non-Activity context.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("your context maybe not instance of Activity");
        }

        if (MainThreadHandler.isMainThread()) {
            PopupWindow window = this.createPopupWindow(context, message, listener);
            if (window == null) {
                return;
            }

            // If the button already dismissed the popup, this delayed run finds it not showing and
            // does nothing.
            HandlerUtils.getHandler(context).postDelayed(new DismissRunnable(context, window), 5000L);
        } else {
            HandlerUtils.getHandler(context).post(new Runnable() {
                @Override
                public void run() {
                    PopupWindow window = ToastManager.this.createPopupWindow(context, message, listener);
                    if (window == null) {
                        return;
                    }

                    HandlerUtils.getHandler(context).postDelayed(new DismissRunnable(context, window), 5000L);
                }
            });
        }
    }

    /**
     * Used for both the button tap and the timed dismissal; the finishing and isShowing checks
     * make a second run harmless, and any exception is only logged.
     */
    public static class DismissRunnable implements Runnable {
        private Context context = null;
        PopupWindow popupWindow = null;

        public DismissRunnable(Context context, PopupWindow popupWindow) {
            this.context = context;
            this.popupWindow = popupWindow;
        }

        @Override
        public void run() {
            Context context = this.context;
            if (context != null) {
                try {
                    if (!((Activity) context).isFinishing() && this.popupWindow.isShowing()) {
                        this.popupWindow.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
