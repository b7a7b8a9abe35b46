/*
 * Hosts a web page in a CMWebView with a progress bar and a JsInterface bridge. onCreateView goes
 * through FragmentAspectj around advice, whose closure calls createView to build the view tree
 * once and cache it. Page callbacks through the bridge save the check-in date on the "signin"
 * action and flag the next push. The web client shows progress while loading and limits where the
 * page can navigate, and onDestroy tears down the web view and the callback.
 */
package com.cmcm.market;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cm.common.webview.CMWebView;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.JsInterface;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class CheckInFragment extends BaseFra {

    /**
     * Inflated once; later createView calls return this same tree.
     */
    private View rootView;
    CMWebView webView;
    ProgressBar progressBar;
    private String url;
    private JsInterface jsInterface;
    /**
     * The action name the bridge must report for the check-in date to be saved.
     */
    String checkInAction = "signin";

    /**
     * Only stores the url; loading happens when the view is created.
     */
    public static CheckInFragment newInstance(String urlIn) {
        CheckInFragment fra = new CheckInFragment();
        fra.url = urlIn;
        return fra;
    }
    /**
     * Static so that the around-closure can call it with the fragment passed as an argument.
     */
    static final View createView(CheckInFragment fra, LayoutInflater inflater, ViewGroup container) {
        if (fra.rootView == null) {
            fra.rootView = inflater.inflate(R.layout.fra_check_in_webview, container, false);
            fra.webView = (CMWebView) fra.rootView.findViewById(R.id.check_in_webview);
            fra.progressBar = (ProgressBar) fra.rootView.findViewById(R.id.check_in_progress);

            fra.jsInterface = new JsInterface(fra.getActivity(), fra.webView);
            fra.jsInterface.setOnJSCallBack(new JsInterfaceBase.OnJSCallBack() {
                @Override
                public final void onCallBack(String action, int whereNext) {
                    // An action equal to checkInAction saves today's check-in; whereNext 1 is
                    // checked separately, so a single callback can do both.
                    if (action.equals(fra.checkInAction)) {
                        CheckInPresenter.getInstance().saveCheckInDate();
                    }
                    if (whereNext == 1) {
                        CheckInPresenter.setPushNext(true);
                    }
                }
            });
            // Scripts on the loaded page can reach this object under the name "android"; navigation
            // is kept on the host of the initial url.
            fra.webView.addJavascriptInterface(fra.jsInterface, "android");
            // Nothing is loaded when the url is empty.
            if (!TextUtils.isEmpty(fra.url)) {
                fra.webView.loadUrl(fra.url);
            }

            fra.webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // With no initial url there is no allowed host, so every navigation is
                    // cancelled; returning true stops the WebView from loading, and hosts are
                    // compared case-insensitively.
                    String allowedHost = TextUtils.isEmpty(fra.url) ? null : Uri.parse(fra.url).getHost();
                    if (allowedHost == null || url == null || !allowedHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The progress bar shows from page start until the page finishes or an error
                    // hides it.
                    fra.progressBar.setVisibility(View.VISIBLE);

                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    fra.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    fra.progressBar.setVisibility(View.GONE);

                }
            });

            fra.webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Only the key-down half of Back is consumed, and only while the page has
                    // history; otherwise returning false lets the activity handle Back.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        if (i == KeyEvent.KEYCODE_BACK && fra.webView != null && fra.webView.canGoBack()) {
                            fra.webView.goBack();  //后退
                            return true;
                        }
                    }
                    return false;
                }
            });

        }
        return fra.rootView;
    }

    /**
     * A static description of onCreateView, used for the JoinPoint made on each call.
     */
    private static final JoinPoint.StaticPart onCreateViewJoinPoint;

    static {
        Factory factory = new Factory("CheckInFragment.java", CheckInFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.market.CheckInFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JoinPoint makeJP = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});
        try {
            // The closure's state carries the fragment, inflater, container, saved state and
            // JoinPoint; the aspect runs the closure to get the view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, makeJP}).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Anything thrown by the advice or by createView propagates without wrapping.
            throw rethrow(throwable);
        }
    }

    // Throws the aspect's throwable as is, checked or not, since onCreateView cannot declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onDestroy() {
        // After super, the web view clears its cache including disk files and its history, then is
        // destroyed; the reference is nulled so that the Back key listener's null check skips it.
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

        if (jsInterface != null) {
            // Detaching the callback stops any further bridge calls from running the check-in
            // logic.
            jsInterface.setOnJSCallBack(null);
            jsInterface = null;
        }
    }

    /**
     * Wraps createView so that the aspect's around advice can run it.
     */
    public static class CreateViewAroundClosure extends AroundClosure {

         public CreateViewAroundClosure(Object[] objs) {
            super(objs);
        }


         @Override
         public final Object run(Object[] args) {
            // The args passed in are ignored in favour of the constructor's state, whose order is
            // fragment, inflater, container, saved state, JoinPoint.
            args = this.state;
            return CheckInFragment.createView((CheckInFragment) args[0], (LayoutInflater) args[1], (ViewGroup) args[2]);
        }

    }
}
