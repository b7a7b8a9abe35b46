/*
 * Shows a fixed-size, non-cancelable web page of policy terms with agree and disagree buttons, and
 * records the user's choice. The constructor stores the page address and a source id. onCreate
 * builds the views, sizes the window and loads the page, falling back to policyUrl when no address
 * was given. Agreeing writes the agreement and the source id as the agreed version for the current
 * user, reports the action and closes the dialog. Disagreeing only shows a tip dialog and reports
 * the action, so agreeing is the only way out shown here.
 */
package com.cmcm.cmlive.activity.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cm.common.webview.CMWebView;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.util.LoginUtil;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

public class PolicyInfoDialog extends MemoryDialog implements View.OnClickListener {

    /**
     * Built once, when the class loads: the test host or the production host passed through
     * replaceHost, then the fixed page path, then the user info query string as it stood at that
     * moment. Later changes to user info do not reach this address.
     */
    public static final String policyUrl = (CommonConflict.useTestServer ? "http://qa.stream-portal.example" : HostDefine.replaceHost("https://www.stream-portal.example")) + "/protocol/updatedialog.html?" + Commons.getUserInfoString();
    private Context context;
    private TextView agreeView;
    private TextView disagreeView;
    private CMWebView webView;
    private String url;
    /**
     * Stored on agree as the user's agreed policy version.
     */
    private int sourceId;
    /**
     * Holds the disagree tip while it is showing. Both its button and its dismiss listener reset
     * it to null, so the next disagree press builds a new one.
     */
    MyAlertDialog tipDialog;

    public PolicyInfoDialog(@NonNull Context context, String url, int id) {
        super(context, R.style.christmasResultDialog);
        this.context = context;
        this.url = url;
        this.sourceId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_policy_info);
        agreeView = (TextView) findViewById(R.id.agree_tv);
        disagreeView = (TextView) findViewById(R.id.disagree_tv);
        webView = (CMWebView) findViewById(R.id.web_view);

        agreeView.setOnClickListener(this);
        disagreeView.setOnClickListener(this);
        // Back presses and outside taps cannot close the dialog, so the user must choose through
        // the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            // A fixed 288 by 300 dp box centered on screen, whatever the page content.
            lp.width = DimenUtils.dpToPx(288);
            lp.height = DimenUtils.dpToPx(300);
            win.setAttributes(lp);
        }
        {
            initWebView();
            // A null or empty url falls back to policyUrl.
            if (TextUtils.isEmpty(url)) {
                url = policyUrl;
            }
            webView.loadUrl(url);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @JavascriptInterface
    private void initWebView() {
        webView.requestFocus();
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // With a WebViewClient set and shouldOverrideUrlLoading deferring to the default, links
        // inside the page load in this WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public final void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history. Once there is none, the press is consumed without
        // calling super, so the dialog stays open.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_tv:
                // Both writes are keyed on the current user id, so agreement is recorded per
                // account.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).markAgreePolicyFromHome(AccountManager.getInstance().getUserId());
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setAgreePolicyVersion(AccountManager.getInstance().getUserId(), sourceId);
                // Reports with the loaded url; 2 is passed on agree here and 3 on disagree below.
                LoginUtil.reportAction(5, 2, url, AccountManager.getInstance().getUserId());
                dismiss();
                break;
            case R.id.disagree_tv:
                // A new tip is built only when none is showing, so repeated presses do not stack
                // dialogs. The report below still runs on every press.
                if (tipDialog == null || !tipDialog.isShowing()) {
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                    builder.setMessage(R.string.policy_tips_dialog_content);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            tipDialog = null;
                        }
                    });
                    tipDialog = builder.create();
                    tipDialog.setCancelable(false);
                    tipDialog.setCanceledOnTouchOutside(false);
                    tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            tipDialog = null;
                        }
                    });
                    tipDialog.show();
                }
                LoginUtil.reportAction(5, 3, url, AccountManager.getInstance().getUserId());
                break;
        }
    }

}
