/*
 * Resolves an app link for the launching activity through AppLinkData. It first reads the
 * activity's own intent and, when that yields no target URI, starts a deferred fetch that
 * completes later in a handler. Both paths pass the URI to handleUri, mark a result as ready,
 * record the time since the check began and notify the callback if one is set. Because a result
 * can arrive before any listener registers, setCallback replays a ready result once. The single
 * shared instance holds this state between the two calls.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.app.infoc.ChannelUtils;
import com.cmcm.BloodEyeApplication;
import com.facebook.applinks.AppLinkData;
import com.ralviria.recordlib.service.util.LogHelper;

public class DeepLinkChecker {
    /**
     * Set when a result is ready; reset by each check and cleared by setCallback after it replays
     * the result.
     */
    boolean fromDeepLink;
    public Activity activity;
    Uri targetUri;
    long startTime;
    long elapsedTime;
    IDeepLinkCallback callback;
    private static DeepLinkChecker instance;

    /**
     * Lazily creates the shared instance, re-checking under the class lock so threads racing on
     * first use create it once.
     */
    public static DeepLinkChecker getInstance() {
        if (instance == null) {
            synchronized (DeepLinkChecker.class) {
                if (instance == null) {
                    instance = new DeepLinkChecker();
                }
            }
        }
        return instance;
    }

    public final void checkFromDeepLink(Activity activity) {
        LogHelper.d("DeepLinkChecker", "checkFromDeepLink activity = " + activity);
        // Clears the previous result first so a URI or ready flag from an earlier launch is not
        // replayed for this one.
        this.fromDeepLink = false;
        this.targetUri = null;
        // Start of the timing window; on the deferred path elapsedTime includes the whole wait for
        // the fetch to complete.
        this.startTime = System.currentTimeMillis();
        try {
            AppLinkData createFromActivity = AppLinkData.createFromActivity(activity);
            // The immediate link is used only when it carries a target URI; otherwise, a null
            // result included, the deferred fetch runs with the application instance rather than
            // the activity.
            if (createFromActivity == null || createFromActivity.getTargetUri() == null) {
                LogHelper.d("DeepLinkChecker", "checkDeferredDeepLink");
                AppLinkData.fetchDeferredAppLinkData(BloodEyeApplication.getInstance(), new AppLinkData.CompletionHandler() {
                    @Override
                    public final void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            try {
                                Bundle argumentBundle = appLinkData.getArgumentBundle();
                                String ref = appLinkData.getRef();
                                Bundle refererData = appLinkData.getRefererData();
                                Uri targetUri = appLinkData.getTargetUri();
                                StringBuilder sb = new StringBuilder("DeepLinkChecker :: onDeferredAppLinkDataFetched() argumentBundle = [");
                                sb.append(argumentBundle);
                                sb.append("] ref = [");
                                sb.append(ref);
                                sb.append("] refererData = [");
                                sb.append(refererData);
                                sb.append("] targetUri = [");
                                sb.append(targetUri);
                                sb.append("]");
                                LogHelper.d("DeepLinkChecker", "onDeferredAppLinkDataFetched() argumentBundle = [" + argumentBundle + "] ref = [" + ref + "] refererData = [" + refererData + "] targetUri = [" + targetUri + "]");
                                // handleUri ignores a null URI, so targetUri keeps the null set by
                                // the reset and the callback then receives null.
                                DeepLinkChecker.this.handleUri(targetUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.d("DeepLinkChecker", "onDeferredAppLinkDataFetched() Exception = [" + e.getMessage() + "]");
                            }
                        } else {
                            LogHelper.d("DeepLinkChecker", "checkDeferredDeepLink AppLinkData = null");
                        }
                        // Runs even when the fetched data is null or reading it threw, so a
                        // registered callback hears back once the handler runs, possibly with a
                        // null URI.
                        DeepLinkChecker.this.fromDeepLink = true;
                        DeepLinkChecker.this.elapsedTime = System.currentTimeMillis() - DeepLinkChecker.this.startTime;
                        if (DeepLinkChecker.this.callback != null) {
                            // Passes the field set by handleUri rather than a local, which equals
                            // the fetched URI whenever that URI was non-null.
                            DeepLinkChecker.this.callback.onLinkResolved(DeepLinkChecker.this.targetUri, DeepLinkChecker.this.elapsedTime);
                        }
                    }
                });
            } else {
                Bundle argumentBundle = createFromActivity.getArgumentBundle();
                String ref = createFromActivity.getRef();
                Bundle refererData = createFromActivity.getRefererData();
                Uri targetUri = createFromActivity.getTargetUri();
                StringBuilder sb = new StringBuilder("DeepLinkChecker :: createFromActivity() argumentBundle = [");
                sb.append(argumentBundle);
                sb.append("] ref = [");
                sb.append(ref);
                sb.append("] refererData = [");
                sb.append(refererData);
                sb.append("] targetUri = [");
                sb.append(targetUri);
                sb.append("]");
                LogHelper.d("DeepLinkChecker", "createFromActivity() argumentBundle = [" + argumentBundle + "] ref = [" + ref + "] refererData = [" + refererData + "] targetUri = [" + targetUri + "]");
                handleUri(targetUri);
                // This path finishes synchronously, so a callback already registered is invoked
                // before checkFromDeepLink returns.
                this.fromDeepLink = true;
                this.elapsedTime = System.currentTimeMillis() - this.startTime;
                if (this.callback != null) {
                    this.callback.onLinkResolved(targetUri, this.elapsedTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("DeepLinkChecker", "createFromActivity() Exception = [" + e.getMessage() + "]");
        } finally {
            // Runs on success and on failure, before any deferred result arrives.
            this.activity = null;
        }
    }

    /**
     * Stores only a non-null URI. A URI containing the given streamapp path also sets the channel
     * id through ChannelUtils.
     */
    private void handleUri(Uri uri) {
        if (uri != null) {
            this.targetUri = uri;
            if (uri.toString().contains("streamapp://app.streaming.example/video_vietnam")) {
                ChannelUtils.setChannelId(310108);
            }
        }
    }

    /**
     * Registering after a result is ready delivers it at once. The flag is cleared even when the
     * new callback is null, and the result is then not delivered again. Registering earlier waits
     * for checkFromDeepLink to call it.
     */
    public final void setCallback(IDeepLinkCallback iDeepLinkCallback) {
        this.callback = iDeepLinkCallback;
        if (this.fromDeepLink) {
            if (iDeepLinkCallback != null) {
                this.callback.onLinkResolved(this.targetUri, this.elapsedTime);
            }
            this.fromDeepLink = false;
        }
    }

    /**
     * Receives the resolved URI, which may be null, and the milliseconds from the start of the
     * check.
     */
    public interface IDeepLinkCallback {
        void onLinkResolved(Uri uri, long elapsedTime);
    }
}
