/*
 * Hosts a drawing canvas that runs as a local HTML page inside a WebView, and links it to native
 * code in both directions. onCreateView configures the WebView, loads the asset page and registers
 * this fragment as the JavaScript object AndroidMessageHandler. Page scripts then call the
 * @JavascriptInterface methods, which forward commands, strokes, content and colours to the
 * listener. Native code drives the page through evaluateJavascript. Inside this class webView is
 * assigned only in onCreateView, so reload, clearCanvas and setReadOnly2 need the view to be
 * created first and not yet destroyed.
 */
package com.cmcm.game.drawinggame.doodlepad;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.common.webview.CMWebView;
import com.cmcm.user.fra.BaseFra;

import java.util.Locale;

public class DoodlePad extends BaseFra {

    /**
     * Fired once per gesture, when a finger first goes down on the canvas.
     */
    public interface OnDoodleTouchListener {
        void onDoodleTouch();
    }

    public WebView webView;

    public OnDoodleTouchListener touchListener;
    /**
     * Set to true by onPageFinished, and nothing in this class sets it back to false.
     */
    public boolean pageLoaded;

    /**
     * Every forward checks this for null, so page events that arrive while it is unset are
     * dropped.
     */
    public DoodlePadInterface listener = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new CMWebView(inflater.getContext());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webView.loadUrl("file:///android_asset/doodlepad/DoodlePad.html");
        // The same name is passed to removeJavascriptInterface in onDestroyView.
        webView.addJavascriptInterface(this, "AndroidMessageHandler");
        // onPageFinished can run once per load, so onPageLoaded may be delivered again after
        // reload().
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                if (listener != null) {
                    listener.onPageLoaded();
                }
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is reported, so a stroke made of many MOVE events gives one
                // callback.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(touchListener != null){
                        touchListener.onDoodleTouch();
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still gets it and
                // the page can draw.
                return false;
            }
        });

        return webView;

    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The bridge is removed before destroy() so the page can no longer call into this
            // fragment.
            webView.removeJavascriptInterface("AndroidMessageHandler");
            webView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * WebView calls bridge methods on a background thread rather than the UI thread, so listener
     * work that touches views must be posted to the UI thread.
     */
    @JavascriptInterface
    public void onJSExectueCommand(String command) {
        if (listener != null) {
            listener.onExecuteCommand(command);
        }
    }

    @JavascriptInterface
    public void onJSStrokeChanged(String stroke) {
        if (listener != null) {
            listener.onStrokeChanged(stroke);
        }
    }

    @JavascriptInterface
    public void onJSContentChanged(String content) {
        if (listener != null) {
            listener.onContentChanged(content);
        }
    }

    @JavascriptInterface
    public void onJSColorChanged(String color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public final void reload() {
        webView.loadUrl("file:///android_asset/doodlepad/DoodlePad.html");
    }

    /**
     * isGarticClear is unboxed, so it must not be null. True sends clear(1) to the page and false
     * sends clear(0).
     */
    public final void clearCanvas(Boolean isGarticClear) {
        String o = null;
        if (isGarticClear){
            o = "clear(1)";
        } else {
            o = "clear(0)";
        }
        webView.evaluateJavascript(o, null);
    }

    /**
     * 设置是否只读状态
     */
    public final void setReadOnly2(int param) {
        // Locale.US keeps %d as ASCII digits on any device locale, so param 1 becomes
        // javascript:setReadOnly(1).
        final String script = String.format(Locale.US, "javascript:setReadOnly(%d)", param);
        webView.evaluateJavascript(script, null);
    }
}
