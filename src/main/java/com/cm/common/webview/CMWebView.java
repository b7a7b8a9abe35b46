/*
 * Wraps the platform WebView so that every page load is timed, logged and reported as a
 * CMWebViewStat, and so that per-host settings from CMWebConfigManager are applied before each
 * load. Each constructor installs a WebViewClient and a WebChromeClient that pass their callbacks
 * to the internal webListener. webListener updates the entry in stats whose key comes from the
 * callback's URL, then forwards to the optional external listener. loadUrl creates that entry and
 * marks the first steps, later callbacks add redirect, resource, error and finish steps, and
 * destroy reports every remaining entry and clears the map. On SSL errors the page may continue
 * only when the server certificate's SHA-256 digest matches one of the pinned fingerprints.
 */
package com.cm.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.util.OSVersionUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Must be built on the main thread, which each constructor checks before installing its clients;
 * the clients and the user-agent suffix are set up once per instance.
 */
public class CMWebView extends WebView {
    private static final String logTag = "CMWebView";
    /**
     * Uppercase hex SHA-256 fingerprints; the SSL error handler passes each one to
     * verifyCertificate and lets the page proceed on the first match.
     */
    private static final String[] trustedCertHashes = new String[] {
            "DF51593E2879EF6BA929E7EA8754C02112D9333151B0B1C741ED58064710BF91",
            "26EECD738F81237A94C026B978DD9544ABBF0FF71FF309F9C113E5FBDA26D72A",
            "596DA21AD08E6EC1B54CC91A0A2F57B95FFE8D42C05DB5D29388720D8DA6BA30",
            "91F4253489B291063B9651DC771E9487735F8873E2A494E38ABAE222A49669B9"
    };
    private static final String[] trustedCertSha1s = new String[] {
            "5981037B7570AA003A3E95C71CD5883C0E87849B",
            "316DBDAE7020110B2F44F581B8935A52B330F7FC",
            "BDD03B6BD1F61722B9608264BA6EC36D6705A05C",
            "5E32F03D3BFFF5F6CF7911F97ADC870BA758004C"
    };
    /**
     * One entry per load, keyed by CMWebViewUtil.toAuthorityPath of the loaded URL; callbacks
     * whose URL maps to another key find nothing and record nothing. The map is concurrent because
     * shouldInterceptRequest callbacks can run on a WebView background thread while the UI thread
     * adds and clears entries.
     */
    public Map<String, CMWebViewStat> stats = new ConcurrentHashMap<>();
    /**
     * Optional external receiver of forwarded callbacks; while it is null, events are still logged
     * and recorded in stats.
     */
    private CMWebViewListener listener = null;
    /**
     * Shared hub for both installed clients: each override first does its logging and stats
     * bookkeeping, then forwards to listener if one is set, then calls the default implementation.
     * It reads the listener field on every call, so setListener takes effect for the next
     * callback.
     */
    private CMWebViewListener webListener = new CMWebViewListener(){
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The listener's return value decides whether the chrome client treats the console
            // message as consumed.
            if (listener != null) {
                return listener.onConsoleMessage(consoleMessage);
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onPageReady() {
            ApplicationDelegate.log(logTag + "__onFinish");
            if (listener != null) {
                listener.onPageReady();
            }
            super.onPageReady();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            String msg = logTag + "__onPageStarted, url=" + url;
            ApplicationDelegate.log(msg);
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            String msg = logTag + "__onPageFinished, url=" + url;
            ApplicationDelegate.log(msg);
            if (listener != null) {
                listener.onPageFinished(webView, url);
            }
            // Step 6 is recorded after the listener has run; destroy treats an entry whose highest
            // step is 6 as a finished load.
            recordEvent(url, 6, "");
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // These defaults remain when the request or error objects are missing or the platform
            // is too old, so the log line still has a valid, if partial, text.
            int errorCode = 0;
            String errorMsg = "";
            StringBuilder info = new StringBuilder();
            String url = "";
            // WebResourceRequest.getUrl needs Lollipop; when it is skipped, url stays empty and
            // the later stats lookup and recordEvent find no entry.
            if (webResourceRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    url = uri.toString();
                    info.append("url=").append(url);
                }
            }
            // Error code and description need Marshmallow, so below it this overload only logs and
            // changes no stats.
            if (webResourceError != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = webResourceError.getErrorCode();
                CharSequence charSequence = webResourceError.getDescription();
                errorMsg = (charSequence != null) ? charSequence.toString() : "";
                info.append(", errorCode=").append(errorCode);
                info.append(", errorMsg=").append(errorMsg);

                // The key is built the same way as in recordLoadStart, so only an error whose URL
                // has the same authority and path as a tracked load updates that load's entry.
                String requestUri = CMWebViewUtil.toAuthorityPath(url);
                CMWebViewStat webViewStat = stats.get(requestUri);
                if (webViewStat != null) {
                    // Only the first error of a load reports the stat immediately, with netChange
                    // set from the network-change check over the window from step0Time to
                    // step0Time plus totalTime, and foreground stored as 1 for foreground or 2 for
                    // background.
                    if (!webViewStat.hasError) {
                        webViewStat.hasError = true;
                        boolean is_change = ApplicationDelegate.isNetworkChanged(webViewStat.url, webViewStat.step0Time, (webViewStat.step0Time + webViewStat.totalTime));
                        webViewStat.netChange = (is_change ? 1 : 0);
                        webViewStat.foreground = (ApplicationDelegate.isForeground() ? 1 : 2);
                        ApplicationDelegate.reportStat(webViewStat);
                    }
                    // These are overwritten on every error, so the entry keeps the code and text
                    // of the most recent one.
                    webViewStat.errorCode = errorCode;
                    webViewStat.errorMsg = info.toString();
                }
                recordEvent(url, 5, "");
            }
            ApplicationDelegate.log(logTag + "__onReceivedError1, " + info.toString());
            // Forwarding is limited to Marshmallow and later, the same level the error details
            // need.
            if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listener.onReceivedError(view, webResourceRequest, webResourceError);
            }
            super.onReceivedError(view, webResourceRequest, webResourceError);
        }

        // Legacy overload with plain arguments: it needs no version checks, so it always tries to
        // update stats for failingUrl.
        @Override
        public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
            int errorCode = code;
            String errorMsg = description;
            String url = failingUrl;
            StringBuilder info = new StringBuilder();
            // A null failingUrl is appended as the text "null", and the lookup and recordEvent
            // below then find no entry.
            info.append("url=").append(url);
            info.append(", errorCode=").append(errorCode);
            info.append(", errorMsg=").append(errorMsg);

            String requestUri = CMWebViewUtil.toAuthorityPath(url);
            CMWebViewStat webViewStat = stats.get(requestUri);
            if (webViewStat != null) {
                if (!webViewStat.hasError) {
                    webViewStat.hasError = true;
                    boolean is_change = ApplicationDelegate.isNetworkChanged(webViewStat.url, webViewStat.step0Time, (webViewStat.step0Time + webViewStat.totalTime));
                    webViewStat.netChange = (is_change ? 1 : 0);
                    webViewStat.foreground = (ApplicationDelegate.isForeground() ? 1 : 2);
                    ApplicationDelegate.reportStat(webViewStat);
                }
                webViewStat.errorCode = errorCode;
                webViewStat.errorMsg = info.toString();
            }
            recordEvent(url, 5, "");
            ApplicationDelegate.log(logTag + "__onReceivedError2, " + info.toString());
            if (listener != null) {
                listener.onReceivedError(webView, code, description, failingUrl);
            }
            super.onReceivedError(webView, code, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            int errorCode = 0;
            String errorMsg = "";
            StringBuilder info = new StringBuilder();
            String url = "";
            if (webResourceRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    url = uri.toString();
                    info.append("url=").append(url);
                }
            }
            // Status and reason phrase need Marshmallow; for example a 404 response stores
            // errorCode 404 and its reason phrase in errorMsg.
            if (webResourceResponse != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = webResourceResponse.getStatusCode();
                errorMsg = webResourceResponse.getReasonPhrase();
                info.append(", errorCode=").append(errorCode);
                info.append(", errorMsg=").append(errorMsg);

                String requestUri = CMWebViewUtil.toAuthorityPath(url);
                CMWebViewStat webViewStat = stats.get(requestUri);
                if (webViewStat != null) {
                    if (!webViewStat.hasError) {
                        webViewStat.hasError = true;
                        boolean is_change = ApplicationDelegate.isNetworkChanged(webViewStat.url, webViewStat.step0Time, (webViewStat.step0Time + webViewStat.totalTime));
                        webViewStat.netChange = (is_change ? 1 : 0);
                        webViewStat.foreground = (ApplicationDelegate.isForeground() ? 1 : 2);
                        ApplicationDelegate.reportStat(webViewStat);
                    }
                    webViewStat.errorCode = errorCode;
                    webViewStat.errorMsg = info.toString();
                }
                recordEvent(url, 5, "");
            }
            ApplicationDelegate.log(logTag + "__oonReceivedHttpError, " + info.toString());
            if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listener.onReceivedHttpError(view, webResourceRequest, webResourceResponse);
            }
            super.onReceivedHttpError(view, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // With no SslError there is no URL to key on, so stats and the log are skipped and
            // only the default handling runs.
            if (sslError != null) {
                String url = sslError.getUrl();
                String requestUri = CMWebViewUtil.toAuthorityPath(url);
                CMWebViewStat webViewStat = stats.get(requestUri);
                if (webViewStat != null) {
                    if (!webViewStat.hasError) {
                        webViewStat.hasError = true;
                        boolean is_change = ApplicationDelegate.isNetworkChanged(webViewStat.url, webViewStat.step0Time, (webViewStat.step0Time + webViewStat.totalTime));
                        webViewStat.netChange = (is_change ? 1 : 0);
                        webViewStat.foreground = (ApplicationDelegate.isForeground() ? 1 : 2);
                        ApplicationDelegate.reportStat(webViewStat);
                    }
                    // The primary error is the platform's SslError constant for the most severe
                    // problem, kept as the entry's error code.
                    webViewStat.errorCode = sslError.getPrimaryError();
                    webViewStat.errorMsg = sslError.toString();
                }
                recordEvent(url, 5, "");
                ApplicationDelegate.log(logTag + "__onReceivedSslError, error=" + sslError.toString());
            }
            // The proceed-or-cancel decision is made afterwards by the installed WebViewClient,
            // not here.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (listener != null) {
                listener.onProgressChanged(webView, newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        // Records a redirect (step 3) on the entry of the page the view originally loaded, with
        // the new target passed as extra.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
            if (webResourceRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    String url1 = view.getOriginalUrl();
                    String url2 = uri.toString();
                    String msg = logTag + "__shouldOverrideUrlLoading1, originUrl=" + url1 + ", url=" + url2;
                    ApplicationDelegate.log(msg);
                    // Keying on getOriginalUrl attributes every navigation to the load that
                    // started it; if the original URL is null or empty, recordEvent ignores it.
                    recordEvent(url1, 3, url2);
                }
            }
            // On Nougat and later the listener's answer is returned as is; otherwise the default
            // answer is used.
            if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return listener.shouldOverrideUrlLoading(view, webResourceRequest);
            }
            return super.shouldOverrideUrlLoading(view, webResourceRequest);
        }

        // Pre-request overload: logs and records the redirect with no version check, then lets the
        // listener decide.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            String url1 = webView.getOriginalUrl();
            String url2 = url;
            String msg = logTag + "__shouldOverrideUrlLoading2, originUrl=" + url1 + ", url=" + url2;
            ApplicationDelegate.log(msg);
            recordEvent(url1, 3, url2);
            if (listener != null) {
                return listener.shouldOverrideUrlLoading(webView, url);
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Step 4 stores the time of the first resource request whose URL maps to a tracked
            // entry, usually the main document itself.
            if (webResourceRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = webResourceRequest.getUrl();
                if (uri != null) {
                    String url = uri.toString();
                    recordEvent(url, 4, "");
                }
            }
            // Returning the default response leaves the load to the WebView's own network stack.
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            recordEvent(url, 4, "");
            return super.shouldInterceptRequest(webView, url);
        }
    };
    /**
     * Config currently in force; applyWebConfig replaces it, onPageStarted compares its host with
     * each new page, and the SSL handler reads it.
     */
    private CMWebConfigManager.CMWebConfig config = CMWebConfigManager.getInstance().defaultConfig;

    /**
     * All four constructors call the same two steps in the same order, after the WebView base
     * class has finished its own setup.
     */
    public CMWebView(Context context) {
        super(context);
        CMWebViewUtil.checkMainThread();
        setupClients();
    }

    public CMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CMWebViewUtil.checkMainThread();
        setupClients();
    }

    public CMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CMWebViewUtil.checkMainThread();
        setupClients();
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public CMWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        CMWebViewUtil.checkMainThread();
        setupClients();
    }


    /**
     * Replaces the external receiver; pass null to stop forwarding while keeping stats recording.
     */
    public void setListener(CMWebViewListener listener) {
        this.listener = listener;
    }


    @Override
    public WebSettings getSettings() {
        WebSettings webSettings = super.getSettings();
        return webSettings;
    }

    /**
     * Picks the config for the URL's host, or the default config when the URL is empty or its host
     * has no entry, stores it in config, and then copies its fields into WebSettings. An empty
     * URL, as from loadData, updates only config and the form-data setting and leaves the other
     * settings as they were.
     */
    private void applyWebConfig(String url) {
        String usefulUrl = url;
        CMWebConfigManager instance = CMWebConfigManager.getInstance();
        CMWebConfigManager.CMWebConfig matchConfig = null;
        if (TextUtils.isEmpty(usefulUrl)) {
            matchConfig = instance.defaultConfig;
        } else {
            // For example, a URL on a host with no registered config ends up with defaultConfig,
            // the same result as an empty URL.
            String host = CMWebConfigManager.getHost(usefulUrl);
            matchConfig = instance.getConfig(host);
            if (matchConfig ==  null) {
                matchConfig = instance.defaultConfig;
            }
        }
        this.config = matchConfig;
        // Runs only on KitKat and later, and is skipped when neither a host config nor a default
        // exists.
        if (matchConfig != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.getSettings().setSaveFormData(matchConfig.saveFormData);
        }
        WebSettings webSettings = super.getSettings();
        if (webSettings != null) {
            WebSettings settings = webSettings;

            instance = CMWebConfigManager.getInstance();
            // The detailed settings are set only for a non-empty URL; the host and scheme are
            // parsed once here and reused below.
            if (!TextUtils.isEmpty(usefulUrl) && settings != null) {
                String host = CMWebConfigManager.getHost(usefulUrl);
                String scheme = CMWebConfigManager.getScheme(usefulUrl);

                if (settings != null) {
                    matchConfig = instance.getConfig(host);
                    if (matchConfig ==  null) {
                        matchConfig = instance.defaultConfig;
                        // With no host config and no default config, the method returns early and
                        // keeps every earlier setting.
                        if (null == matchConfig) {
                            return;
                        }
                    }
                    CMWebConfigManager.CMWebConfig config = matchConfig;

                    settings.setJavaScriptEnabled(config.supportZoom);

                    settings.setAllowFileAccess(config.builtInZoomControls);
                    settings.setAllowFileAccessFromFileURLs(config.displayZoomControls);
                    settings.setAllowUniversalAccessFromFileURLs(config.loadWithOverviewMode);
                    settings.setJavaScriptCanOpenWindowsAutomatically(config.databaseEnabled);

                    // Cache settings are written only when the flag is on; when it is off, values
                    // set for an earlier host stay in effect because nothing resets them.
                    if (config.appCacheEnabled) {
                        settings.setAppCacheEnabled(config.appCacheEnabled);
                        settings.setAppCachePath(config.cacheDir);
                        settings.setCacheMode(config.cacheMode);
                    }
                    settings.setDomStorageEnabled(config.domStorageCache);

                    settings.setSupportZoom(config.supportZoom);
                    settings.setBuiltInZoomControls(config.builtInZoomControls);
                    settings.setDisplayZoomControls(config.displayZoomControls);
                    settings.setUseWideViewPort(config.useWideViewPort);
                    settings.setTextSize(WebSettings.TextSize.NORMAL);

                    // As with the cache, the layout algorithm and overview mode are only set when
                    // enabled, so a value from an earlier host persists when a later config has
                    // the flag off.
                    if (config.loadWithOverviewMode) {
                        settings.setLayoutAlgorithm(config.layoutAlgorithm);
                        settings.setLoadWithOverviewMode(true); // 根据屏幕适配手机屏幕
                    }
                    // Mixed-content mode exists from Lollipop and is set on every applied config,
                    // either always allowed or never allowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        settings.setMixedContentMode(config.mixedContentAllowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                    }

                    // Runs after the general assignments so that, for file: URLs with this flag,
                    // the two file-URL access settings end up false whatever the config set above;
                    // moving it earlier would let those lines override it.
                    if (config.builtInZoomControls && (!TextUtils.isEmpty(scheme) && "file".equalsIgnoreCase(scheme))) {
                        settings.setJavaScriptEnabled(config.supportZoom);
                        settings.setAllowFileAccessFromFileURLs(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                    }
                }
            }
        }

    }

    /**
     * Installs both clients, then appends the app marker to the user agent; the clients call
     * webListener, so that field must already be initialised, which field initialisers ensure
     * before any constructor body.
     */
    private void setupClients() {
        setWebViewClient(new WebViewClient(){
            // Returns true when the URL has been handled here and the WebView must not load it.
            // The checks run in a fixed order: intent: URLs, then market and mailto, then a
            // missing hit-test result, then webListener, and finally the default, which lets the
            // WebView load the URL.
            private boolean shouldOverrideUrl(WebView view, String url, WebResourceRequest requestData) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                String urlStr = url;
                String uriStr = url;
                // This is a plain prefix check, so any URL starting with these letters goes
                // through Intent.parseUri with URI_INTENT_SCHEME.
                if (urlStr.startsWith("intent")) {
                    String msg = logTag + "__shouldOverrideUrlLoadingWrapper2, url=" + urlStr;
                    ApplicationDelegate.log(msg);
                    try {
                        Intent intent = Intent.parseUri(uriStr, Intent.URI_INTENT_SCHEME);
                        // A new-task flag is added only when the view's context is not an Activity
                        // and OSVersionUtils.requiresNewTaskFlag returns true.
                        if (!(view.getContext() instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        if (intent != null) {
                            // Clearing the component and selector and adding the browsable
                            // category makes the intent resolve through its action, data and
                            // categories, only to activities that accept browsable links.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                            final PackageManager packageManager = view.getContext().getPackageManager();
                            // With MATCH_DEFAULT_ONLY only activities that also accept the default
                            // category count; an empty list moves on to the fallback URL.
                            List<ResolveInfo> info = packageManager.queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                            boolean resolve = info.size() > 0;

                            if (resolve) {
                                view.getContext().startActivity(intent);
                                // No page load follows an external launch, so onPageReady is sent
                                // to the listener here instead.
                                webListener.onPageReady();
                                return true;
                            }

                            // The browser_fallback_url extra is loaded in this view only when its
                            // scheme is http or https; loadUrl on this view starts a new stats
                            // entry through the overridden loadUrl.
                            String fallback = intent.getStringExtra("browser_fallback_url");
                            if (!TextUtils.isEmpty(fallback)) {
                                String fallbackScheme = Uri.parse(fallback).getScheme();
                                if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                                    view.loadUrl(fallback);
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse or launch failure is logged and falls through to the hit-test
                        // step below instead of propagating into the WebView.
                        e.printStackTrace();
                        msg = logTag + "__shouldOverrideUrlLoadingWrapper2, exception=" + e.getMessage();
                        ApplicationDelegate.log(msg);
                    }
                }
                else if (urlStr.startsWith("market") || urlStr.startsWith("mailto")) {
                    // market and mailto URLs become a plain ACTION_VIEW intent with the URL as
                    // data, launched only if some activity resolves it.
                    String msg = logTag + "__shouldOverrideUrlLoadingWrapper2, url=" + urlStr;
                    ApplicationDelegate.log(msg);
                    try {
                        Intent intent = new Intent();
                        if (!(view.getContext() instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlStr));

                        final PackageManager packageManager = view.getContext().getPackageManager();
                        List<ResolveInfo> info = packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        boolean resolve = info.size() > 0;
                        if (resolve) {
                            view.getContext().startActivity(intent);
                            // As with intent: URLs, a successful external launch ends the page
                            // flow, so onPageReady is sent.
                            webListener.onPageReady();
                            return true;
                        }

                    } catch (Exception e) {
                        // When resolving or launching fails, the URL falls through to the hit-test
                        // step and may be loaded in the view.
                        e.printStackTrace();
                        msg = logTag + "__shouldOverrideUrlLoadingWrapper3, exception=" + e.getMessage();
                        ApplicationDelegate.log(msg);
                    }
                }
                // A missing hit-test result makes this view load the URL itself and report it as
                // handled.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult == null) {
                    String msg = logTag + "__shouldOverrideUrlLoadingWrapper2, HitTestResult null, url=" + urlStr;
                    ApplicationDelegate.log(msg);
                    view.loadUrl(urlStr);
                    return true;
                }
                // Calls the webListener overload that matches the platform, so redirect recording
                // and listener forwarding happen once per navigation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (webListener.shouldOverrideUrlLoading(view, requestData)) {
                        return true;
                    }
                } else if (webListener.shouldOverrideUrlLoading(view, urlStr)) {
                    return true;
                }
                // The default WebViewClient answer lets the WebView load the URL normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url, null);
            }

            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads go through the same helper, so the two platform paths behave the
                // same.
                String url = request.getUrl().toString();
                return shouldOverrideUrl(view, url, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-applies config only when the page host differs from config.host; for example,
                // with config.host "a.example", a page on a.example keeps the current settings and
                // a redirect to b.example reloads them. An empty URL or an empty config.host
                // always re-applies.
                boolean configChanged = true;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(config.host)) {
                    String host = CMWebConfigManager.getHost(url);
                    if (!TextUtils.isEmpty(host) && config.host.equalsIgnoreCase(host)) {
                        configChanged = false;
                    }
                }
                if (configChanged) {
                    applyWebConfig(url);
                }

                // Config is applied before the listener hears of the page, so the listener sees
                // the settings of the new host.
                webListener.onPageStarted(view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                webListener.onPageFinished(view, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webListener.onReceivedError(view, errorCode, description, failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @RequiresApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webListener.onReceivedError(view, request, error);
                super.onReceivedError(view, request, error);
            }

            @RequiresApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                webListener.onReceivedHttpError(view, request, errorResponse);
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Records the error first, then proceeds only when config exists, its
            // javaScriptEnabled flag is set and the certificate matches a pinned fingerprint;
            // every other case cancels the load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                webListener.onReceivedSslError(view, sslErrorHandler, sslError);
                if (config != null && config.javaScriptEnabled) {
                    boolean success = false;
                    // Stops at the first matching fingerprint; a null SslError never matches, so
                    // the load is cancelled.
                    for (int i = 0; i < trustedCertHashes.length; ++i) {
                        String hash = trustedCertHashes[i];
                        if (sslError != null) {
                            SslCertificate sslCertificate = sslError.getCertificate();
                            if (verifyCertificate(sslCertificate, hash)) {
                                String msg = logTag + "__onReceivedSslError1, check success, error=" + sslError.toString();
                                ApplicationDelegate.log(msg);
                                success = true;
                                break;
                            }
                        }
                    }

                    if (!success) {
                        String msg = logTag + "__onReceivedSslError2, handler cancel, error=" +
                                (sslError != null ? sslError.toString() : "");
                        ApplicationDelegate.log(msg);
                        sslErrorHandler.cancel();
                    } else {
                        sslErrorHandler.proceed();
                    }
                } else {
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based hook exists from Lollipop; both paths return webListener's
                // answer, which records step 4.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return webListener.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return webListener.shouldInterceptRequest(view, url);
            }
        });

        // Forwards progress, console, custom-view and close-window events to the listener and logs
        // alerts and titles; the WebView's default behaviour is kept.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webListener.onProgressChanged(view, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                String msg = logTag + "__onJsAlert, url=" + url + ", message=" + message;
                ApplicationDelegate.log(msg);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                String msg = logTag + "__onReceivedTitle, title=" + title;
                ApplicationDelegate.log(msg);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // A console message counts as consumed only when webListener, and so the external
                // listener, returns true.
                if (webListener.onConsoleMessage(consoleMessage)) {
                    return true;
                }
                return super.onConsoleMessage(consoleMessage);
            }


            // The default runs first, and the listener is told afterwards, only if one is set.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (null == listener) {
                    return;
                }
                listener.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // The listener is told before the default hides the view; without a listener only
                // the default runs.
                if (null == listener) {
                    super.onHideCustomView();
                    return;
                }
                listener.onHideCustomView();
                super.onHideCustomView();
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (null == listener) {
                    return;
                }
                listener.onCloseWindow();
            }
        });


        // Each construction appends the suffix once; for example a user agent ending in "Mobile
        // Safari/537.36" becomes "Mobile Safari/537.36;app/arab".
        WebSettings settings = super.getSettings();
        if (settings != null) {

            WebSettings webViewSetting = settings;
            String uasString = webViewSetting.getUserAgentString();
            uasString += (";app/" + "arab");
            webViewSetting.setUserAgentString(uasString);
        }
    }

    /**
     * The order matters: the URL is rewritten first so the stats key matches the URL the callbacks
     * report, recordLoadStart creates the entry that recordEvent needs, and steps 0, 1 and 2
     * bracket the config and load calls. For example, step 0 at 1000 ms and config applied at 1012
     * ms gives step1Time 12.
     */
    @Override
    public void loadUrl(String rawUrl) {
        String url = rawUrl;

        url = rewriteUrl(url);
        recordLoadStart(url);
        recordEvent(url, 0, "");
        applyWebConfig(url);
        recordEvent(url, 1, "");

        super.loadUrl(url);
        recordEvent(url, 2, "");
    }

    @Override
    public void loadUrl(String rawUrl, Map<String, String> additionalHttpHeaders) {
        String url = rawUrl;

        // Same sequence as the single-argument loadUrl; the extra headers go only to the platform
        // call and are not recorded.
        url = rewriteUrl(url);
        recordLoadStart(url);
        recordEvent(url, 0, "");
        applyWebConfig(url);
        recordEvent(url, 1, "");


        super.loadUrl(url, additionalHttpHeaders);
        recordEvent(url, 2, "");
    }

    /**
     * Data loads are not tracked in stats; passing null makes applyWebConfig fall back to the
     * default config.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        applyWebConfig(null);
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // The base URL picks the host config, and a null or empty base URL uses the default
        // config; no stats entry is created.
        applyWebConfig(baseUrl);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    // Parses the hex fingerprint and compares it with the SHA-256 digest of the encoded certificate.
    public static boolean verifyCertificate(SslCertificate cert, String certificateSha256) {
        byte[] btFingerPrint = null;
        {
            // Each pair of hex characters becomes one byte; for example "DF" gives (13 << 4) | 15
            // = 223, stored as -33. An odd length ignores the last character, and any non-hex
            // character sets the array to null so the final comparison fails.
            if (!TextUtils.isEmpty(certificateSha256) && certificateSha256.trim().length() > 0) {
                String fingerPrint = certificateSha256;
                int size = fingerPrint.length();
                int count = size / 2;
                btFingerPrint = new byte[count];
                char[] charFingerPrint = fingerPrint.toCharArray();
                for (int i = 0, j = 0; j < count; i += 2, ++j) {
                    char ch1 = charFingerPrint[i];
                    int dval = 0;
                    if (ch1 >= 'a' && ch1 <= 'f') {
                        int aval = ch1 - 'a';
                        dval = aval + 10;
                    } else if (ch1 >= 'A' && ch1 <= 'F') {
                        int Aval = ch1 - 'A';
                        dval = Aval + 10;
                    } else if (ch1 >= '0' && ch1 <= '9') {
                        dval = ch1 - '0';
                    } else {
                        btFingerPrint = null;
                        break;
                    }
                    // The first character of the pair fills the high four bits and the second
                    // fills the low four.
                    int pValue = dval << 4;

                    char ch2 = charFingerPrint[i + 1];
                    if (ch2 >= 'a' && ch2 <= 'f') {
                        int aval = ch2 - 'a';
                        dval = aval + 10;
                    } else if (ch2 >= 'A' && ch2 <= 'F') {
                        int Aval = ch2 - 'A';
                        dval = Aval + 10;
                    } else if (ch2 >= '0' && ch2 <= '9') {
                        dval = ch2 - '0';
                    } else {
                        btFingerPrint = null;
                        break;
                    }
                    pValue = pValue | dval;

                    btFingerPrint[j] = (byte) pValue;
                }
            }
        }

        // The certificate's DER encoding is read from the state bundle under the key
        // "x509-certificate"; with no bundle or no bytes the check fails.
        Bundle bundle = SslCertificate.saveState(cert);
        if (bundle == null) {
            return false;
        }
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            return false;
        }

        boolean check = false;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(new ByteArrayInputStream(bytes));
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (ca instanceof X509Certificate) {
                X509Certificate x509Certificate = (X509Certificate) ca;
                // The digest covers the whole encoded certificate, so it matches a fingerprint
                // taken over the full certificate.
                byte[] publicKey = md.digest(x509Certificate.getEncoded());
                check = java.util.Arrays.equals(publicKey, btFingerPrint);
            }
        } catch (Exception e) {
            check = false;
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return check;
    }

    /**
     * Reports every remaining entry before the WebView is torn down and empties the map. An entry
     * is CANCEL unless its highest step is 6, the page-finished step, in which case it is FAILURE
     * when an error was seen and SUCCESS otherwise.
     */
    @Override
    public void destroy() {
        if (stats.size() > 0) {
            for (Map.Entry<String, CMWebViewStat> entry : stats.entrySet()) {
                if (entry != null) {
                    String uri = entry.getKey();
                    CMWebViewStat webViewStat = entry.getValue();
                    if (webViewStat != null) {
                        webViewStat.result = CMWebViewStat.Result.CANCEL;
                        if (webViewStat.endStep == 6) {
                            if (webViewStat.hasError) {
                                webViewStat.result = CMWebViewStat.Result.FAILURE;
                            } else {
                                webViewStat.result = CMWebViewStat.Result.SUCCESS;
                            }
                        }
                        // The preloaded flag is looked up by the same authority-path key used in
                        // stats.
                        boolean preloaded = CMWebViewPreLoad.getInstance().isPreloaded(uri);
                        webViewStat.preloaded = (preloaded ? 1 : 0);
                        ApplicationDelegate.reportStat(webViewStat);
                    }
                }
            }
            stats.clear();
        }
        super.destroy();
    }



    /**
     * Creates a fresh entry for the URL's key, replacing any earlier entry for that key without
     * reporting it; an empty URL creates nothing, and recordEvent then records nothing for this
     * load.
     */
    private void recordLoadStart(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String msg = logTag + "__loadUrl, url=" + url;
        ApplicationDelegate.log(msg);
        CMWebViewStat webViewStat = new CMWebViewStat();
        webViewStat.url = url;
        String requestUri = CMWebViewUtil.toAuthorityPath(url);
        stats.put(requestUri, webViewStat);
    }

    // Steps: 0 load start, 1 config applied, 2 load issued, 3 redirect, 4 resource request, 5 error, 6 page finished.
    public final void recordEvent(String endUrl, int step, String extra) {
        if (TextUtils.isEmpty(endUrl)) {
            return;
        }
        String requestUri = CMWebViewUtil.toAuthorityPath(endUrl);
        CMWebViewStat webViewStat = stats.get(requestUri);
        if (webViewStat == null) {
            return;
        }
        // Times for steps 1 to 6 are milliseconds since step0Time; each step keeps only its first
        // value because zero means not yet set.
        long now = System.currentTimeMillis();
        final long currentMs = now - webViewStat.step0Time;
        switch (step) {
        default:
            break;
        case 0:
            if (webViewStat.step0Time == 0) {
                webViewStat.step0Time = now;
            }
            break;
        case 1:
            if (webViewStat.step1Time == 0) {
                webViewStat.step1Time = currentMs;
            }
            break;
        case 2:
            if (webViewStat.step2Time == 0) {
                webViewStat.step2Time = currentMs;
            }
            break;
        case 3:
            if (webViewStat.step3Time == 0) {
                webViewStat.step3Time = currentMs;
            }
            // Every redirect overwrites endRedirectUrl and appends to the path; for example,
            // redirects to /a and then /b add "/a;" and then "/b;".
            webViewStat.endRedirectUrl = extra;
            webViewStat.redirectUrlPath += (extra + ";");
            break;
        case 4:
            if (webViewStat.step4Time == 0) {
                webViewStat.step4Time = currentMs;
            }
            break;
        case 5:
            if (webViewStat.step5Time == 0) {
                webViewStat.step5Time = currentMs;
            }
            break;
        // Only the first page finish appends the final URL to the redirect path.
        case 6:
            if (webViewStat.step6Time == 0) {
                webViewStat.step6Time = currentMs;
                webViewStat.endRedirectUrl = endUrl;
                webViewStat.redirectUrlPath += (endUrl + ";");
            }
            break;
        }
        // Events arrive from the UI thread and from the request-interception thread, so the update
        // is locked on the entry. endStep only rises, so totalTime is the elapsed time at the
        // highest step reached: step 4 at 300 ms followed by step 3 at 500 ms leaves endStep 4 and
        // totalTime 300.
        synchronized (webViewStat) {
            if (step > webViewStat.endStep) {
                webViewStat.endStep = step;
                webViewStat.totalTime = currentMs;
            }
        }
    }

    // Switches the main host to the sync host when the delegate asks for it.
    private static String rewriteUrl(String url) {
        // A null or empty URL is returned unchanged, and loadUrl then creates no stats entry.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // replaceFirst treats its first argument as a regular expression and changes only the
        // first match in the URL.
        return ApplicationDelegate.isSyncHostEnabled() ? url.replaceFirst("www.service.example", "sync.service.example") : url;
    }
}
