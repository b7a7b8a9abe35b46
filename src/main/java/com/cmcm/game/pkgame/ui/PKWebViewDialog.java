package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.view.RoundRectWebView;
import com.ixvatra.security.util.MemoryDialog;

/**
 * The PK record page in a bottom dialog; the host control builds the window and its views, and
 * callback is told when the user closes the page.
 */
public class PKWebViewDialog {
    public Context context;
    public String url;
    public WebViewFragmentEventCallback callback;
    public MemoryDialog dialog;
    public View titleLayout;
    public View backView;
    public RoundRectWebView webView;

    public PKWebViewDialog(Context context, String url, WebViewFragmentEventCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Lets the page run its scripts and keeps its links inside the dialog.
     */
    public final void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Called once the dialog is gone: frees the web view so a new dialog can be built.
     */
    final void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        dialog = null;
    }
}
