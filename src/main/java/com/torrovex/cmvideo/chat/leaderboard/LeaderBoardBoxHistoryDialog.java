/*
 * The title depends on isBonusRecord, the URL is loaded only after initWebView has set the
 * corners, the bridge and the page listener, and back and close both just dismiss the dialog.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.webview.CMWebViewListener;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.view.RoundRectWebView;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Shows a box history or sponsor page in a WebView with a JavaScript bridge when opened from an
 * Activity with a page on one of the app's hosts.
 */
public class LeaderBoardBoxHistoryDialog extends MemoryDialog implements View.OnClickListener {

    private Context context;
    private String url;
    private boolean isBonusRecord = false;
    private RoundRectWebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private JsInterfaceBase jsInterface;

    /**
     * isBonusRecord true picks the bonus record title, false the box grab history title; url is
     * loaded as given in onCreate.
     */
    public LeaderBoardBoxHistoryDialog(@NonNull Context context, String url, boolean isBonusRecord) {
        super(context, R.style.christmasResultDialog);
        this.context = context;
        this.url = url;
        this.isBonusRecord = isBonusRecord;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_leaderboard_box_history);

        backButton = (ImageView) findViewById(R.id.btn_back);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        webView = (RoundRectWebView) findViewById(R.id.leader_board_webview);
        titleView = (TextView) findViewById(R.id.web_title);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        if (isBonusRecord) {
            titleView.setText(R.string.bonus_name_record_title);
        } else {
            titleView.setText(R.string.rank_box_grab_history_dialog_title);
        }

        // initWebView runs before loadUrl so the interface and the page listener are already in
        // place when the first page starts.
        initWebView();
        webView.loadUrl(url);
    }

    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initWebView() {
        /**
         *  top-left, top-right, bottom-right, bottom-left corners
         */
        float[] roundRadius = new float[8];
        // With two values per corner in the order the comment above gives, the four zeros keep the
        // top corners square and the four 10 dp values round the bottom corners.
        roundRadius[0] = 0;
        roundRadius[1] = 0;
        roundRadius[2] = 0;
        roundRadius[3] = 0;

        roundRadius[4] = DimenUtils.dpToPx(10.0F);
        roundRadius[5] = DimenUtils.dpToPx(10.0F);
        roundRadius[6] = DimenUtils.dpToPx(10.0F);
        roundRadius[7] = DimenUtils.dpToPx(10.0F);

        webView.setRadiusArray(roundRadius);
        webView.requestFocus();

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // The JavaScript interface is added only when the context is an Activity and the page is on
        // one of the app's hosts; it is exposed to the page as "android".
        if (context instanceof Activity && HostDefine.isAppUrl(url)) {
            jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface((Activity) context, webView);

            webView.addJavascriptInterface(jsInterface, "android");
        }
        // Each page start resets the WebView background to the bottom-rounded drawable.
        webView.setListener(new CMWebViewListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setBackgroundResource(R.drawable.bg_dialog_webview_bottom);
            }

            // When no interface was added, jsInterface is null and this returns false for every
            // URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page with the interface goes to no other host than the app's.
                return jsInterface != null && !HostDefine.isAppUrl(url);
            }
        });
    }

    /**
     * Back does not step through WebView history; both buttons dismiss the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back || id == R.id.btn_close) {
            dismiss();
        }
    }
}
