/*
 * Hosts a web page loaded from a local folder, with a title bar. start packs the folder name and
 * title into the intent extras, and onCreate reads them back. onCreate then wires the back and
 * close buttons and, when a folder name is present, creates a CMWebView inside the container. The
 * web view gets a feedback JavaScript interface and loads the folder's index.html. The back
 * handler and onDestroy both depend on the webView field, which stays null when no folder name was
 * given.
 */
package com.cmcm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.webview.CMWebView;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.webview.CalvatraJSInterfaceFeedback;
import com.cmcm.webview.CalvatraJSInterfaceUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityActLocal extends BaseActivity {
    private TextView titleTextView;
    private boolean titleHidden = false;
    private String titleText = "";
    private String webFolderName;

    public static void startPage(Context context, String webFolderName, String titleText) {
        start(context, webFolderName, titleText);
    }

    /**
     * Does nothing for a null context; the extras keys written here must match the ones read in
     * onCreate.
     */
    public static void start(Context context, String webFolderName, String titleText)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, ActivityActLocal.class);
            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is added when OSVersionUtils.a() allows it.
            if (!(context instanceof Activity)) {
                if (OSVersionUtils.a()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            intent.putExtra("web_folder_name", webFolderName);
            intent.putExtra("title_text", titleText);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_activity);
        Intent intent = getIntent();
        if (intent != null)
        {
            webFolderName = intent.getStringExtra("web_folder_name");
            titleText = intent.getStringExtra("title_text");
        }

        View title = findViewById(R.id.title);
        titleTextView = (TextView) findViewById(R.id.title_text);
        // titleHidden is initialized to false, so this branch applies only if it is set to true
        // before onCreate.
        if (titleHidden) {
            title.setVisibility(View.GONE);
        } else {
            titleTextView.setText(titleText);
            findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the soft keyboard first; a failure there is only logged, so navigation
                    // still happens.
                    InputMethodManager imm = null;
                    try {
                        imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ActivityActLocal.this.getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs the navigation after a 200 ms delay. If the page has history, it steps
                    // back inside the web view; otherwise it leaves the screen, unless the
                    // activity is already finishing or destroyed.
                    MainThreadHandler.a(new Runnable() {
                        @Override
                        public void run() {
                            if (null == webView || !webView.canGoBack()) {
                                if (!isFinishing() && !isDestroyed()) {
                                    onBackPressed();
                                }
                            } else {
                                webView.goBack();
                            }
                        }
                    }, 200);
                }
            });

            findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityActLocal.this.finish();
                }
            });
            // The close button gets a listener but is then hidden.
            findViewById(R.id.close_btn).setVisibility(View.GONE);
        }

        // Without a folder there is nothing to load, so no web view is created and webView stays
        // null.
        if (TextUtils.isEmpty(webFolderName)) {
            return;
        }

        webContainer = (FrameLayout) findViewById(R.id.webViewContainer);
        webView = new CMWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        // Maps the interface name to its object so setupWebView can expose it to the page's
        // scripts before the local index.html is loaded.
        final Map<String, Object> jsInterface = new HashMap<String, Object>();
        jsInterface.put(CalvatraJSInterfaceFeedback.getInterfaceName(),
                new CalvatraJSInterfaceFeedback(webView, this));
        CalvatraJSInterfaceUtil.setupWebView(webView, jsInterface);

        CalvatraJSInterfaceUtil.loadLocalWeb(webView, webFolderName, "index.html");

    }

    private FrameLayout webContainer;
    CMWebView webView;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The release steps run only when a web view was created. The view is unregistered from
        // the JavaScript bridge, detached from its container, cleared and destroyed, and then the
        // field is nulled.
        if(webView != null) {
            CalvatraJSInterfaceUtil.releaseWebView(webView);
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
}
