package com.ixvatra.security.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert dialog run by MyAlertController: a title, a message or a view of the caller's, and
 * up to three buttons; or only the caller's view as the whole content.
 */
public class MyAlertDialog extends Dialog {

    final MyAlertController alert;
    private View contentView;
    private boolean zeroPadding;
    private int gravity = Gravity.CENTER;

    MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        alert = new MyAlertController(getContext(), this, getWindow());
    }

    /**
     * Lays the dialog out left to right whatever the language.
     */
    public void applyLtrLayout() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public Button getButton(int whichButton) {
        return alert.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        alert.setTitle(title);
    }

    /**
     * Drops the title, so the dialog is built without its title panel.
     */
    public void hideTitleBar() {
        alert.title = null;
    }

    public void setMessage(CharSequence message) {
        alert.subMessage = message;
        if (alert.messageView != null) {
            alert.messageView.setText(message);
        }
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        alert.setButton(whichButton, text, listener, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView != null) {
            setContentView(contentView);
        } else {
            setContentView(buildContent());
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            if (alert.windowAnimations != -1) {
                window.setWindowAnimations(alert.windowAnimations);
            }
        }
    }

    private View buildContent() {
        Context context = getContext();
        int pad = com.cmcm.live.utils.DimenUtils.dpToPx(16.0F);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        if (alert.title != null) {
            alert.topPanel = new LinearLayout(context);
            alert.titleView = new TextView(context);
            alert.titleView.setText(alert.title);
            alert.titleView.setPadding(pad, pad, pad, 0);
            alert.topPanel.addView(alert.titleView);
            root.addView(alert.topPanel);
        }
        if (alert.subMessage != null) {
            alert.messageView = new TextView(context);
            alert.messageView.setText(alert.subMessage);
            alert.messageView.setPadding(pad, pad, pad, pad);
            root.addView(alert.messageView);
        }
        if (alert.customView != null) {
            FrameLayout panel = new FrameLayout(context);
            if (!zeroPadding) {
                panel.setPadding(pad, pad, pad, pad);
            }
            if (alert.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) alert.customView.getParent()).removeView(alert.customView);
            }
            panel.addView(alert.customView);
            alert.customPanel = panel;
            root.addView(panel);
        }

        LinearLayout buttonPanel = new LinearLayout(context);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setGravity(Gravity.END);
        alert.negativeButton = addButton(buttonPanel, alert.negativeText);
        alert.neutralButton = addButton(buttonPanel, alert.neutralText);
        alert.positiveButton = addButton(buttonPanel, alert.positiveText);
        if (buttonPanel.getChildCount() > 0) {
            root.addView(buttonPanel);
        }
        return root;
    }

    private Button addButton(LinearLayout panel, CharSequence text) {
        Button button = new Button(getContext());
        button.setOnClickListener(alert.buttonListener);
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
        panel.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public static class Builder {
        private final MyAlertController.AlertParams P;
        private int gravity = Gravity.CENTER;
        private View contentView;
        private boolean zeroPadding;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnShowListener showListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            P = new MyAlertController.AlertParams(context);
            P.themeResId = themeResId;
        }

        public Context getContext() {
            return P.context;
        }

        public Builder setTitle(CharSequence title) {
            P.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(P.context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            P.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(P.context.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.positiveText = text;
            P.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(P.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.negativeText = text;
            P.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(P.context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.neutralText = text;
            P.neutralListener = listener;
            return this;
        }

        /** A view of the caller's under the message, inside the dialog's padding. */
        public Builder setView(View view) {
            P.view = view;
            return this;
        }

        /** Like setView, with no padding around the view. */
        public Builder setViewZeroPadding(View view) {
            P.view = view;
            zeroPadding = true;
            return this;
        }

        /** The caller's view as the whole content of the dialog, with no title or buttons. */
        public Builder setViewWithFlag(View view) {
            P.customView = view;
            P.useCustomView = true;
            contentView = view;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            P.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            P.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            showListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            P.keyListener = listener;
            return this;
        }

        public MyAlertDialog create() {
            MyAlertDialog dialog = new MyAlertDialog(P.context, P.themeResId);
            MyAlertController alert = dialog.alert;
            if (P.title != null) {
                alert.setTitle(P.title);
            }
            alert.subMessage = P.message;
            if (P.positiveText != null) {
                alert.setButton(DialogInterface.BUTTON_POSITIVE, P.positiveText, P.positiveListener, null);
            }
            if (P.negativeText != null) {
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, P.negativeText, P.negativeListener, null);
            }
            if (P.neutralText != null) {
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, P.neutralText, P.neutralListener, null);
            }
            alert.customView = P.view;
            dialog.contentView = contentView;
            dialog.zeroPadding = zeroPadding;
            dialog.gravity = gravity;
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(P.canceledOnTouchOutside);
            dialog.setOnCancelListener(P.cancelListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            if (P.keyListener != null) {
                dialog.setOnKeyListener(P.keyListener);
            }
            return dialog;
        }

        /**
         * Creates the dialog, cancelable or not as given, and shows it.
         */
        public MyAlertDialog createAndShow(boolean cancelable) {
            setCancelable(cancelable);
            return show();
        }

        public MyAlertDialog show() {
            MyAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
