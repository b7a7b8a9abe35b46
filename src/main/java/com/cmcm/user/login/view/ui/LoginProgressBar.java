package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The progress bar of the loading overlay: a background drawable with the progress drawable laid
 * over it from the left.
 */
public class LoginProgressBar extends FrameLayout {
    private final View progressView;

    public LoginProgressBar(Context context) {
        this(context, null);
    }

    public LoginProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new View(context);
        addView(progressView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public final void setProgressLayoutBg(int resId) {
        setBackgroundResource(resId);
    }

    public final void setSecondaryProgressBg(int resId) {
        progressView.setBackgroundResource(resId);
    }
}
