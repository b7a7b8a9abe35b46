/*
 * Shows a web page inside a dialog fragment, with an optional title bar, a close button, back
 * navigation through the page history, an optional feedback button and a share panel held in a
 * child fragment. The public fields (url, hideTitle, hideClose, bottomStyle, transparentBackground
 * and the listeners) have to be set before the fragment is shown, because onCreate, onCreateView,
 * onStart and onResume read them to pick the theme, build the view and size the window. Calls from
 * the page's script bridge are passed to the main thread, where they dismiss the dialog, open
 * links, show the share panel or reach the gift and star listeners. onDestroy tears the web view
 * down and resets the style flags and the static gameMode.
 */
package com.cmcm.notification;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebViewListener;
import com.cmcm.GlobalEnv;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.view.RTLDialogFragment;
import com.cmcm.view.RoundRectWebView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.leaderboard.StarH5CallBack;

public class H5DialogFragment extends RTLDialogFragment {
    public static final String FAQ_URL = "https://www.videochat.example/faq/index.html?lang=" + GlobalEnv
            .getIsoCountryCode().toLowerCase();
    private FrameLayout webViewContainer;
    private View closeButton;
    private TextView titleText;
    protected RoundRectWebView webView;
    private View titleBar;
    /**
     * Static, so one value is shared by every instance. When true, the close button also sends a
     * report, link requests from the page are ignored and onResume keeps the full-screen size for
     * centred dialogs. Any instance's onDestroy sets it back to false.
     */
    static boolean gameMode = false;


    public boolean hideTitle = true;
    public boolean hideClose = false;
    public String url;
    public String title = "";

    boolean shareShown = false;
    JSShareFragment shareFragment;
    private View touchMask;
    private JsInterfaceBase jsInterface;

    /**
     * Only the value 1 shows the feedback button in onCreateView; 0 leaves the layout's default.
     */
    private int bottomButtonMode = 0;

    /**
     * Read in onCreate for the theme, in onStart for the gravity, in initWebView for the corner
     * radius and in onResume for the width, so it must be set before the dialog is shown.
     */
    public boolean bottomStyle = false;

    public boolean transparentBackground = false;

    public H5ClickToOpenGift giftListener;

    public StarH5CallBack callBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog from getTheme(), or
        // the theme would not apply.
        if (bottomStyle) {
            setStyle(STYLE_NO_TITLE, R.style.popularDialog);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.christmasRewardDialog);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built with the theme that onCreate chose.
        return new MemoryDialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        // titleBar holds the whole inflated root, not just the bar. It is returned as the
        // fragment's view and turned transparent later in onPageFinished.
        titleBar = inflater.inflate(R.layout.dialog_h5, container, false);
        View title = titleBar.findViewById(R.id.title);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);

        if (hideTitle) {
            title.setVisibility(View.GONE);
        }

        titleText.setText(this.title);
        // The left area is hidden, but its listener is still attached, so showing it again
        // restores back-then-dismiss behaviour.
        titleBar.findViewById(R.id.left_area).setVisibility(View.GONE);
        titleBar.findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager localInputMethodManager = (InputMethodManager)
                            ApplicationDelegate.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard before navigating, and any failure is only logged.
                    // The 200 ms delay below lets the keyboard close before the page goes back or
                    // the dialog is dismissed.
                    localInputMethodManager.hideSoftInputFromWindow(getDialog()
                            .getWindow().getDecorView()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            dismissDialog();
                        }
                    }
                }, 200);
            }
        });

        closeButton = titleBar.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // In game mode, closing sends a report with the page URL's "gameid" query value;
                // parse or report errors are silently ignored.
                if (gameMode) {
                    try {
                        Uri gameidUri = Uri.parse(url);
                        String gameid = gameidUri.getQueryParameter("gameid");
                        GameMatchReporter.report((byte) 8, 1, gameid);
                    } catch (Exception e) {
                    }
                }
            }
        });

        if (hideClose) {
            closeButton.setVisibility(View.GONE);
        }

        // The web view, share panel and back-key handling are only set up when url is non-empty.
        // Otherwise webView stays null, which is why later code checks it.
        if (!TextUtils.isEmpty(url)) {
            webViewContainer = (FrameLayout) titleBar.findViewById(R.id.webViewContainer);
            initWebView();

            touchMask = titleBar.findViewById(R.id.touch_mask);

            if (bottomButtonMode != 0) {
                if (1 == bottomButtonMode) {
                    Button bottomBtn = (Button) titleBar.findViewById(R.id.bottomBtn);
                    if (null != bottomBtn) {
                        bottomBtn.setVisibility(View.VISIBLE);
                        bottomBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityActLocal.start(getActivity(), "feedbacklist",
                                        H5DialogFragment.this.getString(R.string
                                         .setting_feedback_title));
                            }
                        });
                    }
                }
            }

            // The page starts loading with a white background; when transparentBackground is set,
            // onPageFinished replaces it with transparency after the load ends.
            webView.loadUrl(url);
            webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            // The mask consumes a touch only to close an open share panel; at any other time it
            // lets the touch through to the views below.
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

            // The share panel lives in a child fragment in the small style.
            // commitAllowingStateLoss avoids an exception if the state has already been saved.
            shareFragment = new JSShareFragment();
            Bundle arg = new Bundle();
            arg.putInt(JSShareFragment.KEY_STYLE, JSShareFragment.styleSmall);
            shareFragment.setArguments(arg);
            getChildFragmentManager().beginTransaction().replace(R.id.layout_share,
                    shareFragment).commitAllowingStateLoss();

            if (getDialog() != null) {
                // Back is consumed, on both press and release, whenever the page has history, but
                // it navigates only on ACTION_UP, so each press steps back exactly once. With no
                // history it returns false and the dialog handles back as usual.
                getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode,
                                               KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && webView != null && webView.canGoBack()) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                webView.goBack();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        return titleBar;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is no window to position or size.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();

        if (bottomStyle) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The window fills the screen here; onResume, which runs after onStart, then narrows it
        // with setLayout except for centred dialogs in game mode.
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();

        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from webViewContainer before it is destroyed, and the field is
        // cleared so that later null checks skip it.
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

        if (jsInterface != null) {
            // Clears the callback so the script bridge no longer calls back into this fragment.
            jsInterface.setOnJSCallBack(null);
            jsInterface = null;
        }
        // These resets take effect on the next show of this instance; gameMode is static, so
        // resetting it also affects other instances.
        bottomStyle = false;
        transparentBackground = false;
        gameMode = false;
    }

    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() {
        // A fresh web view is built in code and added to the container each time the view is
        // created.
        webView = new RoundRectWebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(webView);

        if (!bottomStyle) {
            // Eight equal radii of 10 dp are passed to setRadiusArray to round the centred dialog;
            // bottom-style dialogs keep the view's default shape.
            float[] r = {
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10),
                    DimenUtils.dp2px(10)
            };
            webView.setRadiusArray(r);
        }

        webView.requestFocus();
        // The script bridge comes from the shared client and is checked for null before its
        // callbacks are attached.
        jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(getActivity(), webView);
        if (jsInterface != null) {
            jsInterface.setOnJSCallBack(new JsInterfaceBase.OnJSCallBack() {
                @Override
                public final void onMessage(String param) {

                }

                @Override
                public final void onClose() {
                    // Bridge methods run on a background thread (the WebView rule for
                    // JavascriptInterface calls), so UI work such as dismissing is posted to the
                    // main thread.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            dismissDialog();
                        }
                    });
                }

                @Override
                public final void onOpenUrl(final String url) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // In game mode, link requests from the page are dropped.
                    if (gameMode) {
                        return;
                    } else {
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                CalvaTraClient.getInstance().liveInterface.openUrl(getActivity(), url,
                                        0, true);
                            }
                        });
                    }
                }

                @Override
                public final void onShare(final String json) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // The panel opens only if the JSON parsed. shareShown then lets the
                            // touch mask close it on the next touch.
                            if (shareFragment.handleShareJson(json)) {
                                shareFragment.animateShareLayer(true);
                                shareShown = true;
                            }
                        }
                    });
                }

                @Override
                public final void onOpenGift(String itemId, String uid) {
                    if (giftListener != null) {
                        giftListener.openGift(itemId, uid);
                    }
                }

                @Override
                public final void onStarCallback(String result, String args) {
                    if (callBack != null) {
                        callBack.onH5Callback(result, args);
                    }
                }
            });
        }

        // Page scripts reach the bridge under the global name "android".
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setListener(new CMWebViewListener() {
            @Override
            public final void onCloseWindow() {
                dismissDialog();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Transparency is applied only after the page finishes loading, and only while the
                // views still exist, since the fragment may already have been destroyed.
                if (transparentBackground && titleBar != null && null != H5DialogFragment.this
                        .webView) {
                    titleBar.setBackgroundColor(Color.TRANSPARENT);
                    H5DialogFragment.this.webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }

    public final void setUrl(String url) {
        try {
            this.url = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The height is 440 dp in portrait and 240 dp in landscape; at a density of 2 that gives
        // 880 px or 480 px. Bottom-style dialogs use the full width, centred ones use 288 dp, and
        // centred ones in game mode keep onStart's full-screen size.
        int orientation = ApplicationDelegate.getContext().getResources().getConfiguration().orientation;
        int height = DimenUtils.dp2px(440);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = DimenUtils.dp2px(240);
        }
        if (getDialog() != null) {
            if (bottomStyle) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                if (!gameMode) {
                    getDialog().getWindow().setLayout(DimenUtils.dp2px(288), height);
                }
            }
        }
        if (jsInterface != null) {
            // Called with null on every resume, so each return to the foreground runs it again.
            jsInterface.switchFontAndBack(null);
        }
    }

    /**
     * Shows the dialog only when it is not added, not visible, has a manager and has no dialog
     * already showing, so repeated calls don't stack dialogs. An IllegalStateException from show,
     * such as one thrown after state is saved, is caught and logged.
     */
    public final void show4(FragmentManager manager, String tag) {
        new StringBuilder("show()....isAdded = ").append(isAdded());
        if (!isAdded() && !isVisible() && manager != null && (getDialog() == null || !getDialog()
                .isShowing())) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dismisses only a dialog that is showing and swallows exceptions, so the close button, back
     * key and bridge callbacks can all call it more than once.
     */
    public final void dismissDialog() {
        try {
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setGameMode(boolean gameMode) {
        H5DialogFragment.gameMode = gameMode;
    }

    /**
     * Only configures the gift style (bottom, transparent, no title or close button) and dismisses
     * any current showing; it does not show anything. The caller must show it afterwards so that
     * onCreate and onCreateView pick up these flags.
     */
    public final void showGift(String url, H5ClickToOpenGift giftDialogListener) {
        if (isAdded()) {
            dismissDialog();
        }
        this.giftListener = giftDialogListener;

        transparentBackground = true;
        bottomStyle = true;
        setUrl(url);
        hideTitle = true;
        hideClose = true;
    }

    /**
     * Receives the item id and user id that the page passes to onOpenGift.
     */
    public interface H5ClickToOpenGift {
        void openGift(String gitfId, String senderId);
    }

}
