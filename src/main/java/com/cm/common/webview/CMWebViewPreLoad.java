/*
 * Preloads URLs one at a time in a hidden 1×1 web view, taking them from a FIFO queue. preloadUrls
 * queues URLs and, if nothing is loading, rebuilds the web view and starts the first expired URL.
 * The progress callback then records success, loads the next expired URL, and calls reset() once
 * the queue is empty. Success times are stored in SharedPreferencesStore under "PRELOAD_" plus the
 * scheme-authority-path URL, which isExpired and isPreloaded both read.
 */
package com.cm.common.webview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CMWebViewPreLoad {
    public static final String TAG = "CMWebViewPreLoad";

    static final class SingletonHolder {
        private static final CMWebViewPreLoad instance = new CMWebViewPreLoad();
    }

    public static CMWebViewPreLoad getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * When false, preloadUrl and preloadUrls do nothing and isPreloaded returns false.
     */
    public boolean enabled;
    /**
     * A URL loads again only after this many hours have passed since its last success; 24 gives
     * 86,400,000 ms in isExpired.
     */
    public int expireHours = 24;
    /**
     * context and container must be set before the first preloadUrls call, because the web view is
     * built from one and attached to the other.
     */
    public Context context;
    public ViewGroup container;

    CMWebView webView;

    LinkedList<String> pendingUrls = new LinkedList<>();

    /**
     * True from the first loadUrl until reset(); while it is true, new URLs are only queued and
     * the running chain picks them up.
     */
    boolean loading;
    String currentUrl;
    /**
     * Holds the previous progress value so the 100% handling runs once per load.
     */
    int lastProgress;

    private CMWebViewPreLoad() {
    }

    public final void preloadUrl(final String url) {
        CMWebViewUtil.checkMainThread();

        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        List<String> list = new ArrayList<>();
        list.add(url);

        preloadUrls(list);
    }

    public final void preloadUrls(final List<String> urls) {
        CMWebViewUtil.checkMainThread();

        if (!enabled) {
            return;
        }

        if (urls == null || urls.isEmpty()) {
            return;
        }

        pendingUrls.addAll(urls);

        // 如果正在加载当前的URL，则直接等待下次处理
        if (loading) {
            return;
        }

        String url = nextUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Any previous web view is detached and destroyed first, so at most one preload view
        // exists.
        try {
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            webView = new CMWebView(context);
            webView.requestFocus();
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setListener(new CMWebViewListener() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Acts only on the step into 100: progress 80 then 100 handles the page, and a
                    // repeated 100 is ignored.
                    if (progress == 100 && lastProgress != 100) {
                        // 加载进度到达100时处理当前URL
                        if (!TextUtils.isEmpty(currentUrl)) {
                            // Stats are keyed by authority path without the scheme, while
                            // timestamps use the scheme-authority-path form held in currentUrl.
                            CMWebViewStat stat = webView.stats.get(CMWebViewUtil.toAuthorityPath(currentUrl));
                            boolean success = stat != null && !stat.hasError;
                            // 如果状态正确则更新修改时间，否则记录异常
                            if (success) {
                                setPreloadedTime(currentUrl);
                            } else {
                                ApplicationDelegate.log(TAG + "__loadUrl failure, url=" + currentUrl);
                            }
                        }

                        // Taking the next URL here keeps the chain going without another
                        // preloadUrls call.
                        String url = nextUrl();
                        if (TextUtils.isEmpty(url)) {
                            // 状态重置
                            reset();
                        } else {
                            // 下一项目加载
                            ApplicationDelegate.log(TAG + "__loadUrl, url=" + url);
                            currentUrl = url;

                            try {
                                webView.loadUrl(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    lastProgress = progress;
                }
            });

            // The 1×1 size and INVISIBLE state keep the view attached so it loads without being
            // shown.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
            container.addView(webView, params);
            webView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // webView may be null if construction above threw.
            if (webView != null) {
                webView.loadUrl(url);
                currentUrl = url;
                loading = true;
                ApplicationDelegate.log(TAG + "__loadUrl, url=" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that a success time was ever stored and does not apply expireHours, so an old
     * preload still counts.
     */
    public final boolean isPreloaded(String url) {

        if (!enabled) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String authorityPath = CMWebViewUtil.toAuthorityPath(url);
        if (TextUtils.isEmpty(authorityPath)) {
            return false;
        }

        long preloadTime = getPreloadedTime(CMWebViewUtil.toSchemeAuthorityPath(url));
        if (preloadTime > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first queued URL whose preload has expired, discarding fresher ones and any that
     * normalize to empty; returns "" once the queue is exhausted.
     */
    final String nextUrl() {
        String url;
        do {
            if (pendingUrls == null || pendingUrls.isEmpty()) {
                return "";
            }
            url = CMWebViewUtil.toSchemeAuthorityPath(pendingUrls.pop());
        } while (!isExpired(url));
        return url;
    }

    final void reset() {
        ApplicationDelegate.log(TAG + "__reset");

        // Clearing the queue and the loading flag lets the next preloadUrls call build a new web
        // view and start over.
        pendingUrls.clear();
        currentUrl = null;
        loading = false;
        lastProgress = 0;
    }


    private boolean isExpired(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        long lastTime = getPreloadedTime(url);

        // 超时时间（毫秒）
        long expireMs = expireHours * 60 * 60 * 1000;
        // A URL never preloaded reads 0, so the current time minus 0 exceeds any expiry and the
        // URL counts as expired.
        if (System.currentTimeMillis() - lastTime > expireMs) {
            return true;
        } else {
            return false;
        }
    }

    private void setPreloadedTime(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        SharedPreferencesStore store = SharedPreferencesStore.getInstance();
        String key = "PRELOAD_" + url;
        long preloadedTimeNow = System.currentTimeMillis();
        store.edit().putLong(key, preloadedTimeNow).apply();
    }

    private long getPreloadedTime(String url) {
        if (TextUtils.isEmpty(url)) {
            // -1 for an empty URL makes isPreloaded return false; a missing key reads as 0.
            return -1;
        }

        String key = "PRELOAD_" + url;
        long lastTime = SharedPreferencesStore.getInstance().getLong(key, 0L);

        return lastTime;
    }


}
