/*
 * Shows a full-screen, transparent dialog that hosts a web page. The static factory refuses a
 * missing, destroyed or finishing activity and an empty URL. The web view and its JavaScript
 * bridge are built in the constructor and are attached to the layout in onCreate. setIsClick
 * chooses the path. With true, the dialog is shown at once and the page loads in onCreate. With
 * false, the page loads while the dialog stays hidden, and the dialog is shown only when progress
 * reaches 100 with nothing having closed it. Every close path sets dismissed2 and destroys the web
 * view and the bridge.
 */
package com.cmcm.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cm.http.check.HostCheckManager;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class H5Dialog extends MemoryDialog {


    /**
     * Set to null by releaseWebView. Later callbacks and onCreate test for null to tell that the
     * dialog has been released.
     */
    protected CMWebView webView;
    Activity activity;
    String url;
    private JsInterfaceBase jsInterface;
    private ProgressBar progressBar;
    /**
     * 是否由用户点击浮窗显示，false为本地配置显示
     */
    private boolean isClick = true;

    /**
     * Flipped only once, by the compareAndSet in showDialog. The load-error handlers read it so
     * that on the hidden path they close only a dialog that has not appeared yet.
     */
    AtomicBoolean shown = new AtomicBoolean(false);
    /**
     * Set by every dismiss and by applyLtrLayout. The progress handler checks it so that a load
     * finishing after a close does not show the dialog again.
     */
    AtomicBoolean dismissed2 = new AtomicBoolean(false);

    /**
     * Holds the caller's listener, because the overridden setOnDismissListener only stores it here
     * and the real dialog listener slot is taken by internalDismissListener2.
     */
    private DialogInterface.OnDismissListener dismissListener2;

    /**
     * Registered with the base dialog in the constructor. The caller's listener runs before
     * releaseWebView, so it still sees the web view in place.
     */
    private DialogInterface.OnDismissListener internalDismissListener2 = new DialogInterface.OnDismissListener() {
        @Override
        public final void onDismiss(final DialogInterface dialog) {
            dismissed2.set(true);
            if (dismissListener2 != null) {
                dismissListener2.onDismiss(dialog);
            }
            releaseWebView();

        }
    };

    /**
     * 包裹webView的容器，视频全屏时customView也添加到此容器中显示
     */
    private FrameLayout webViewContainer;
    /**
     * Holds the full-screen view the page requests, for example for video. It is non-null only
     * while that view is shown, and only one is allowed at a time.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;


    /**
     * Private, so instances come only from create. MATCH_PARENT on both sides, together with the
     * transparent background and zero padding, makes the dialog cover the whole window.
     */
    private H5Dialog(final Activity activity) {
        super(activity, R.style.christmasRewardDialog);
        final Window window = getWindow();
        window.setWindowAnimations(R.style.share_dialog_anim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // Calls super directly, because this class's own setOnDismissListener only stores the
        // listener and would not register the internal one.
        super.setOnDismissListener(internalDismissListener2);

        this.activity = activity;
        // The web view exists from construction, so setIsClick(false) can load the page before the
        // dialog is ever shown and onCreate has run.
        initWebView();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_h5_fullscreen);

        // The web view is null if releaseWebView ran before the first show. The layout is then
        // shown without a page, close button or back handling.
        if (webView == null) {
            return;
        }
        // The close button dismisses the dialog and releases the web view through applyLtrLayout.
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLtrLayout();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.GONE);
        webViewContainer = (FrameLayout) findViewById(R.id.webViewContainer);
        webViewContainer.addView(webView);
        // addView without parameters gives the web view default layout params. They are changed
        // here in place so the page fills the container.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // On the hidden path the URL was already loaded by setIsClick(false), so loading is
        // skipped here to avoid a second load.
        if (isClick) {
            loadInitialUrl();
        }

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // When there is web history, both the down and the up event are consumed, but
                // navigation happens only on ACTION_UP, so one press goes back one page. Returning
                // false lets the dialog's normal back handling close it.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }

        });

    }

    /**
     * Forwards the string to the bridge. It does nothing once the bridge has been released.
     */
    public final void switchFont(String s) {
        if (jsInterface != null) {
            jsInterface.switchFontAndBack(s);
        }
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        this.dismissListener2 = listener;
    }

    /**
     * Safe to repeat: a close usually calls this twice, once from applyLtrLayout and once from the
     * dismiss listener, and the second call finds both fields null. The web view is detached from
     * its parent before it is destroyed. The bridge callback is cleared so that page calls no
     * longer reach this dialog.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.removeAllViews();

            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();

            webView = null;
        }
        if (jsInterface != null) {
            jsInterface.setOnJSCallBack(null);
            jsInterface = null;
        }
    }

    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() {

        // Built on the application context, not on the activity. The activity is passed only to
        // the bridge.
        webView = new CMWebView(ApplicationDelegate.getApplication().getApplicationContext());
        webView.requestFocus();
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The bridge is exposed to page scripts under the name "android" a few lines below.
        jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(activity, webView);
        jsInterface.setOnJSCallBack(new JsInterfaceBase.OnJSCallBack() {

            @Override
            public void onOpenUrl(final String text) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Posted to the main thread, and the activity is checked again when the runnable
                // runs, because it may finish between the post and the run.
                MainThreadHandler.post(new Runnable() {
                    @Override public void run() {
                        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            CalvaTraClient.getInstance().liveInterface.openUrl(activity, text, 0, true);
                        }
                    }
                });
            }

            @Override
            public void onShare(String text, String url) {

            }

            @Override
            public void onLoadSource(String src) {

            }

            @Override public void onShowUser(String user) {

            }

            // A close requested by the page is posted to the main thread and then dismisses and
            // releases the dialog.
            @Override public void onClose() {
                MainThreadHandler.post(new Runnable() {
                    @Override public void run() {
                        applyLtrLayout();
                    }
                });
            }
        });
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setListener(new CMWebViewListener() {

            @Override public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // The spinner appears only on the click path. A hidden preload shows no progress.
                if (isClick && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override public final void onPageFinished(final WebView view, final String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                new StringBuilder().append("onReceivedError ").append(description).append(" ").append(errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the hidden path closes on errors. Example: a load fails at 40 percent,
                // shown is still false, so applyLtrLayout sets dismissed2, and when progress later
                // reaches 100 the dialog is closed instead of shown.
                if (!isClick) {
                    log("onReceivedError", "url = " + failingUrl + " errorCode = " + errorCode + " description = " + description);
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShowing() || !shown.get()) {
                                log("onLoadErr", "isClick = false url = " + url);
                                applyLtrLayout();
                            }

                        }
                    });
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                new StringBuilder().append("onReceivedHttpError ").append(errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
                // Only main-frame responses count here, so a failing subresource such as a single
                // image does not close the hidden dialog.
                if (!isClick && request != null && request.isForMainFrame()) {
                    if (request != null && errorResponse != null) {
                        log("onReceivedHttpError", "url = " + request.getUrl() + " errorCode = " + errorResponse.getStatusCode() + " description = " + errorResponse.getReasonPhrase());
                    }
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShowing() || !shown.get()) {
                                log("onLoadErr", "isClick = false url = " + url);
                                applyLtrLayout();
                            }

                        }
                    });
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                new StringBuilder().append("onReceivedSslError ").append(error.toString());
                super.onReceivedSslError(view, handler, error);
                // As in the other error handlers, only the hidden path reacts, and it closes only
                // if the dialog is not showing or was never shown.
                if (!isClick) {
                    if (error != null) {
                        log("onReceivedSslError", error.toString());
                    }
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShowing() || !shown.get()) {
                                log("onLoadErr", "isClick = false url = " + url);
                                applyLtrLayout();
                            }

                        }
                    });
                }
            }

            @Override public final void onProgressChanged(final WebView view, final int progress) {
                // Reaching 100 matters only on the hidden path. The click path is already visible
                // by this point.
                if (progress ==100) {
                    if (!isClick) {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                log("onLoadDone", "if " + (webView == null) + " liveEnd "
                                        + (activity == null || ((activity instanceof UpLiveActivity) && ((UpLiveActivity) activity).isEndPageShowing())) + " url = " + url);
                                // The dialog is closed instead of shown if the web view was
                                // released, the dialog was already closed, the activity is gone,
                                // or the activity is an UpLiveActivity whose end page is showing.
                                // Otherwise showDialog runs.
                                if (webView == null || dismissed2.get() || activity == null || ((activity instanceof UpLiveActivity) && ((UpLiveActivity) activity).isEndPageShowing())) {
                                    applyLtrLayout();
                                } else {
                                    showDialog();
                                }

                            }
                        });
                    }
                }
            }

            @Override
            public final void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
                // A second full-screen request while one is active is refused at once through its
                // callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                // The custom view shares the container with the hidden web view, on a black
                // background.
                webViewContainer.addView(customView);
                webViewContainer.setBackgroundColor(Color.BLACK);
                customViewCallback = callback;
                webView.setVisibility(View.GONE);
            }

            @Override
            public final void onHideCustomView() {
                // The web view is made visible before the null check, so every hide request
                // restores it, even one with no custom view.
                webView.setVisibility(View.VISIBLE);
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                webViewContainer.removeView(customView);

                webViewContainer.setBackgroundColor(Color.TRANSPARENT);
                // The callback is told only after the view has been removed. Clearing customView
                // then lets the next full-screen request through.
                customViewCallback.onCustomViewHidden();

                customView = null;
            }

        });

    }

    private  void loadInitialUrl() {
        new StringBuilder().append("initData ").append(url);
        if (!TextUtils.isEmpty(url)) {
            // The URL passes through HostCheckManager.replaceHost before it is loaded. An empty URL
            // loads nothing.
            webView.loadUrl(HostCheckManager.replaceHost(url));
        }
    }

    /**
     * Returns null on invalid input, so callers must check the result. The URL is only stored
     * here. Nothing loads or shows until setIsClick is called.
     */
    public static H5Dialog create(final Activity activity, final String url) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return null;
        }
        H5Dialog dialog = new H5Dialog(activity);
        dialog.url = url;
        return dialog;
    }

    /**
     * The call that starts either path. On the hidden path it loads the URL at once, so this must
     * come after create set the URL.
     */
    public final void setIsClick(final boolean isClick) {
        this.isClick = isClick;
        if (isClick) {
            showDialog();
        } else {
            loadInitialUrl();
            log("showH5Dialog", "isClick = false url = " + url);
        }

    }

    /**
     * Called from setIsClick(true) and from the progress handler on the hidden path.
     */
    final void showDialog() {
        log("doShow", "isDestroyed = " + (activity == null ? "null" : (activity.isDestroyed())) + " isFinishing = " + (activity == null ? "null" : activity.isFinishing())
                + "hasShow = " + shown.get());
        // compareAndSet makes the show happen at most once for each instance. Any exception from
        // show(), for example a window token that has become invalid, is caught and printed, and
        // the dialog is then closed and released.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && shown.compareAndSet(false, true) ) {
            try {
                show();
            } catch (Exception e) {
                e.printStackTrace();
                applyLtrLayout();
            }
        }
    }

    /**
     * dismissed2 is set first, so a progress callback still queued sees the dialog as closed. The
     * explicit release also frees the web view when dismiss does not reach the dismiss listener.
     * Exceptions are printed and swallowed, so the method can be called in any state.
     */
    public final void applyLtrLayout() {
        try {
            dismissed2.set(true);
            dismiss();
            releaseWebView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Prefixes the method name with "FullScreenH5Dialog::" to form the log tag.
     */
    static void log(String method, String text) {
        KewlLiveLogger.log("FullScreenH5Dialog::" + method, text);
    }
}
