/*
 * Hosts a web page in a fragment, with an optional title bar and close button, and links page
 * scripts to app code through a JsInterfaceBase object. newInstance stores its settings both in
 * fields and in the arguments bundle. onCreateView inflates the layout once. onViewCreated
 * re-reads the arguments, wires the title bar, builds the CMWebView, loads the URL and attaches a
 * JSShareFragment. Four close paths end in close(): going back with no web history, the close
 * button, a script's onClose and the page's onCloseWindow. close() clears the active flag and
 * notifies the caller's WebViewFragmentEventCallback. onDestroy tears down the web view and
 * unhooks the script bridge.
 */
package com.cmcm.cmlive.activity.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityActLocal;
import com.cmcm.notification.JSShareFragment;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.money.util.Base64;
import com.torrovex.money.util.Base64DecoderException;

public class WebViewFragment extends BaseFra {

    private String tagName = "WebViewFragment";
    private String url;
    private View rootView = null;
    private boolean hideTitleBar = false;
    private TextView titleView;
    private String titleText = "";
    private JsInterfaceBase jsInterface;
    private View touchMask;
    /**
     * While true, the next touch on the touch mask hides the share layer, resets this flag and
     * consumes the touch.
     */
    boolean shareShown = false;
    private boolean hideCloseBar = false;
    /**
     * In onViewCreated, 1 shows a bottom button that opens the feedback list, and any other value
     * leaves it hidden.
     */
    private int bottomBtnType = 0;

    // The bottom button type is always stored as 0, whatever buttonShowType is passed.
    public static WebViewFragment newInstance(String url, boolean hideTitleBar, String titleText, boolean hideCloseBar, int buttonShowType, WebViewFragmentEventCallback callback) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.url = url;
        fragment.hideTitleBar = hideTitleBar;
        fragment.titleText = titleText;
        fragment.hideCloseBar = hideCloseBar;
        fragment.bottomBtnType = 0;
        fragment.closeCallback = callback;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hide_title_bar", hideTitleBar);
        args.putString("title_text", titleText);
        args.putBoolean("hide_close_bar", hideCloseBar);
        args.putInt("bottom_btn_type", 0);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Set true each time onCreateView runs and false by close(); isActive() reports it.
     */
    private boolean active;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once and kept in rootView, so a later onCreateView returns
        // the same view tree with its web view still inside.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.act_activity, null);
        }
        active = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Values from the arguments replace the fields set in newInstance, so the settings also
        // hold when the system recreates the fragment without going through newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            hideTitleBar = bundle.getBoolean("hide_title_bar", false);
            titleText = bundle.getString("title_text");
            hideCloseBar = bundle.getBoolean("hide_close_bar", false);
            bottomBtnType = bundle.getInt("bottom_btn_type", 0);
        }

        View title = rootView.findViewById(R.id.title);
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        if (hideTitleBar) {
            title.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            rootView.findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure while hiding the keyboard, such as a missing activity, is
                    // printed and ignored, so the back step below still runs.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                                0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After 200 ms this goes one step back in web history if possible, and
                    // otherwise closes; webView is checked for null because it is only created
                    // when url is non-empty.
                    MainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (webView != null && webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                close();
                            }
                        }
                    }, 200);
                }
            });
            rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            if (hideCloseBar) {
                rootView.findViewById(R.id.close_btn).setVisibility(View.GONE);
            }
        }

        // With an empty url the fragment shows only its title bar; no web view, touch handler or
        // share fragment is set up.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        webViewContainer = (FrameLayout) rootView.findViewById(R.id.webViewContainer);
        initWebView();
        touchMask = rootView.findViewById(R.id.touch_mask);
        // Only type 1 changes anything here; 0 and any unlisted value leave the bottom button as
        // the layout defines it.
        switch (bottomBtnType) {
            case 0:
                break;
            case 1:
                Button btn = (Button) rootView.findViewById(R.id.bottomBtn);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityActLocal.start(getActivity(), "feedbacklist", getString(R.string.setting_feedback_title));
                        }
                    });
                }
                break;
        }
        // 加载页面
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.parseColor("#FF46188D"));

        // The mask intercepts a touch only while the share layer is up; otherwise it returns false
        // so the touch reaches the views below.
        touchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (shareShown) {
                    shareFragment.animateShareLayer(false);
                    shareShown = false;
                    return true;
                }
                return false;
            }
        });


        shareFragment = new JSShareFragment();


        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved, instead of throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_share, shareFragment).commitAllowingStateLoss();
    }


    JSShareFragment shareFragment;

    @Override
    public void onResume() {
        super.onResume();
        // jsInterface stays null until initWebView has run, so a resume with an empty url skips
        // this call.
        if (jsInterface != null) {
            jsInterface.switchFontAndBack(null);
        }
    }

    @JavascriptInterface
    @TargetApi(19)
    private void initWebView() {
        // Any earlier web view is removed and destroyed, and the old bridge is unhooked, before a
        // new one is built, so the container holds only one web view and stale callbacks stop.
        if (webView != null) {
            webViewContainer.removeView(webView);
            webView.destroy();
        }
        if (jsInterface != null) {
            jsInterface.setOnJSCallBack(null);
        }
        webView = new CMWebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(webView);

        webView.requestFocus();
        // The bridge comes from CalvaTraClient's live interface and is bound to this activity and
        // this web view.
        jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(getActivity(), webView);
        jsInterface.setOnJSCallBack(new JsInterfaceBase.OnJSCallBack() {
            @Override
            public void onJsRequest(final String s) {
                // Empty requests are dropped; the rest are handled on the main thread through
                // MainThreadHandler, as are close and title updates below.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        CalvaTraClient.getInstance().liveInterface.handleJsRequest(getActivity(), s, 0, true);
                    }
                });
            }

            @Override
            public void onClose() {
                // 关闭
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        close();
                    }
                });
            }

            @Override
            public void onJsMessage(String s) {
            }

            @Override
            public void onJsEvent(String none, String none1) {
            }

            @Override
            public void onTitleReceived(final String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            byte dstbytes[] = Base64.decode(s);
                            String title = new String(dstbytes);
                            titleView.setText(title);
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
        // Page scripts reach jsInterface through a global object named "android".
        webView.addJavascriptInterface(jsInterface, "android");
        // Closes the fragment when the page asks to close its window.
        webView.setListener(new CMWebViewListener() {
            @Override
            public void onCloseWindow() {
                close();
            }
        });
    }

    private FrameLayout webViewContainer;
    protected CMWebView webView;

    /**
     * The web view is emptied, detached from its parent, cleared and destroyed, and the bridge
     * callback is set to null, so neither can call back into this fragment afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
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


    /**
     * The callback is set only by newInstance and is not saved in the arguments, so a recreated
     * fragment has none unless the field is assigned again.
     */
    public WebViewFragmentEventCallback closeCallback = null;

    /**
     * close() does not remove the fragment or stop the web view. It only marks the fragment
     * inactive and notifies closeCallback, once per call, so repeated calls notify again.
     */
    public final void close() {
        active = false;
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }

    public final boolean isActive() {
        return active;
    }
}
