/*
 * Static helpers that prepare a WebView for the bridge objects and load bundled pages from the app
 * cache. setupWebView logs console messages, clears the background and installs the common
 * interface plus any extra ones. Each interface is recorded in a per-view map, and releaseWebView
 * clears that record. loadLocalWeb asks the web version manager to unpack a folder, retries once
 * with a forced update if that fails, and then loads the entry page as a file URL. getWebCacheDir
 * supplies the root directory that the common interface also reads language files from.
 */
package com.cmcm.webview;

import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cm.crash.RuntimeCheck;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CalvatraJSInterfaceUtil {
    /**
     * Keyed weakly by the view, with each value mapping interface names to the objects added under
     * them. Every access synchronizes on the map itself.
     */
    private static WeakHashMap<WebView,HashMap<String, Object>> viewInterfaces = new WeakHashMap<>();

    public static void setupWebView(CMWebView webView, Map<String, Object> availableInterfaces) {

        webView.setListener(new CMWebViewListener() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every level except TIP and LOG is logged, for example WARNING, ERROR and DEBUG.
                // Returning false keeps the default console handling.
                if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.TIP &&
                        consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.LOG) {
                    KewlLiveLogger.log("JSLOG: " + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber()
                            + "): " + consoleMessage.messageLevel()
                            + " : " + consoleMessage.message());
                }
                return false;
            }
        });

        // Color 0 is fully transparent, so whatever is behind the view shows through any page that
        // sets no background of its own.
        webView.setBackgroundColor(0);
        addJsInterface(webView, CalvatraJSInterfaceCommon.getInterfaceName(), new CalvatraJSInterfaceCommon(webView));
        // The common interface is added first, so an entry named jsi_common in availableInterfaces
        // replaces it in the map.
        if (availableInterfaces.size() > 0) {
            for (Map.Entry<String, Object> entry : availableInterfaces.entrySet()) {
                if (null != entry) {
                    CalvatraJSInterfaceUtil.addJsInterface(webView, entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public static void loadLocalWeb(final WebView webView, final String webFolder, String entryPage) {
        // A null or empty entry page falls back to index.html.
        final String page = TextUtils.isEmpty(entryPage) ? "index.html" : entryPage;

        final IPrepareLocalWebCallback callback = new IPrepareLocalWebCallback() {
            @Override
            public void onPrepared(File dir) {
                if (null == dir) {
                    assert (false);
                    LogHelper.d("JSLOG", String.format("unzip web %s failed.", webFolder));
                    return;
                }
                // The page path is resolved relative to the unpacked directory: dir .../web/gift
                // with page index.html loads file:/.../web/gift/index.html.
                File indexFile = new File(dir, page);
                webView.loadUrl(indexFile.toURI().toString());
            }
        };

        // An empty folder name returns before any unpack starts, so the callback never fires.
        if (TextUtils.isEmpty(webFolder)) {
            assert (false);
            return;
        }

        WebVersionMgr mgr = WebVersionMgr.getInstance();
        WebVersionMgr.IUnzipCallback unzipCallback = new WebVersionMgr.IUnzipCallback() {
            @Override
            public void onSuccess(File fileDir) {
                // After a successful unpack the page is loaded first, and only then is
                // updateLocalWeb started.
                callback.onPrepared(fileDir);
                WebVersionMgr.getInstance().updateLocalWeb();
            }

            @Override
            public void onFailure() {
                // Retry with a forced update before reporting failure
                WebVersionMgr retryMgr = WebVersionMgr.getInstance();
                WebVersionMgr.IUnzipCallback retryCallback = new WebVersionMgr.IUnzipCallback() {
                    @Override
                    public void onSuccess(File fileDir) {
                        callback.onPrepared(fileDir);

                        WebVersionMgr.getInstance().updateLocalWeb();
                    }

                    @Override
                    public void onFailure() {
                        callback.onPrepared(null);
                    }
                };
                RuntimeCheck.assertUiProcess();
                // Only a failure of this second attempt reaches onPrepared(null), which logs and
                // loads nothing.
                retryMgr.updateWeb(webFolder, true, retryCallback);
            }
        };
        // Both updateWeb calls are preceded by this check that the code is running in the UI
        // process.
        RuntimeCheck.assertUiProcess();
        mgr.updateWeb(webFolder, false, unzipCallback);
    }

    /**
     * Returns <cache>/web. If something that is not a directory exists at that path, it is deleted
     * and the directory is created.
     */
    public static File getWebCacheDir() {
        File ret = new File(ApplicationDelegate.getContext().getCacheDir(), "web");
        if (ret.isDirectory()) {
            return ret;
        }
        ret.delete();
        ret.mkdirs();
        return ret;
    }

    /**
     * Records the object before registering it with the WebView; an existing entry under the same
     * name is overwritten.
     */
    private static void addJsInterface(WebView webView, String name, Object obj) {
        synchronized (viewInterfaces) {
            HashMap<String, Object> interfaces = viewInterfaces.get(webView);
            if (interfaces == null) {
                interfaces = new HashMap<String, Object>();
                viewInterfaces.put(webView,interfaces);
            }
            interfaces.put(name, obj);
        }
        webView.addJavascriptInterface(obj, name);
    }

    /**
     * Drops this view's record of added interfaces. It makes no call on the WebView itself, and a
     * null view is ignored.
     */
    public static void releaseWebView(WebView webView) {
        synchronized (viewInterfaces) {
            if (viewInterfaces != null && webView != null) {
                viewInterfaces.remove(webView);
            }
        }
    }

    public interface IPrepareLocalWebCallback {
        void onPrepared(File dir);
    }
}
