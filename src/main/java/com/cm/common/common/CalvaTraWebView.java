package com.cm.common.common;

import android.webkit.WebView;

public class CalvaTraWebView extends WebView {

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Appended on every attach, so attaching the same view again appends the suffix a second
        // time.
        String ua = getSettings().getUserAgentString() + ";app/arab";
        this.getSettings().setUserAgentString(ua);
    }

    protected CalvaTraWebView() {
        super(null);
    }
}
