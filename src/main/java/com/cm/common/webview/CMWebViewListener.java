/*
 * Extends WebViewClient with empty hooks for page readiness, progress, custom views, window
 * closing and console messages, which subclasses override as needed.
 */
package com.cm.common.webview;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CMWebViewListener extends WebViewClient {

	public void onPageReady() {
	}

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
	}

	public void onHideCustomView() {
	}

	/** The page asked to close its window (window.close()). */
	public void onCloseWindow() {
	}

	/**
	 * Returning false reports the message as unhandled.
	 */
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return false;
	}
}
