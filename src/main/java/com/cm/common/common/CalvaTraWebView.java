package com.cm.common.common;

import android.content.Context;
import android.webkit.WebView;

public class CalvaTraWebView extends WebView {

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Appended once, so attaching the same view again leaves the suffix as it is.
        String ua = getSettings().getUserAgentString();
        if (ua == null || !ua.contains(";app/arab")) {
            this.getSettings().setUserAgentString(ua + ";app/arab");
        }
    }

    protected CalvaTraWebView(Context context) {
        super(context);
    }
}
