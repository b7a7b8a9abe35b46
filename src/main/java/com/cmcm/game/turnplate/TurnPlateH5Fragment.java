/*
 * Hosts a turnplate web page in a fragment with a title bar. newInstance stores the title, URL and
 * OnFinishCallBack, and onCreateView wires the back button and top bar, sets up the CMWebView and
 * loads the URL. The page talks to the app through a JS interface registered as "android", and
 * page events and taps reach the host only through OnFinishCallBack. onDestroy drops the callback
 * so later events are ignored.
 */
package com.cmcm.game.turnplate;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;

public class TurnPlateH5Fragment extends BaseFra implements View.OnClickListener {
	public static TurnPlateH5Fragment newInstance(String title, String url, OnFinishCallBack finishCallBack){
		TurnPlateH5Fragment fragment = new TurnPlateH5Fragment();
		fragment.url = url;
		fragment.title = title;
		fragment.finishCallBack = finishCallBack;
		return fragment;
	}
	private CMWebView webView;
	private TextView titleText;
	private JsInterfaceBase jsInterface;
	private String url,title;
	private OnFinishCallBack finishCallBack;
	private View backButton, topLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is inflated once and kept, but the lookups, listeners, web view setup and
		// loadUrl run again on every onCreateView call, so a recreated view reloads the page.
		if (rootView == null) {
			rootView = View.inflate(getActivity(), R.layout.fragment_plate_h5, null);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		backButton = rootView.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		topLayout = rootView.findViewById(R.id.layout_top);
		topLayout.setOnClickListener(this);
		webView = (CMWebView) rootView.findViewById(R.id.webview_h5);
		titleText = (TextView) rootView.findViewById(R.id.txt_title);
		titleText.setText(title);
		initWebView();
		webView.loadUrl(url);
		return rootView;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@JavascriptInterface
    private void initWebView() {
        // Rendering uses a software layer; the view starts with the parsed background colour, and
        // onPageFinished switches it to transparent.
        webView.requestFocus();
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.parseColor("#b3000000"));
        // The JS interface comes from the shared client's live interface and is bound to this
        // activity and web view.
        jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(getActivity(), webView);
        webView.addJavascriptInterface(jsInterface, "android");
        webView.setListener(new CMWebViewListener() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
	            webView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public final void onPageReady() {
	            if (null != finishCallBack) {
		            finishCallBack.onTopClick();
	            }
            }
        });
    }

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after destruction so page events or clicks that arrive late find no callback;
		// every use checks for null.
		finishCallBack = null;
	}

	@Override
	public void onClick(View v) {
		// Taps are dispatched by view id: back goes to onBack, the top bar goes to onTopClick, and
		// other ids are ignored.
		int id = v.getId();
		if (id == R.id.img_back) {
			if (null != finishCallBack) {
				finishCallBack.onBack();
			}
		} else if (id == R.id.layout_top) {
			if (null != finishCallBack) {
				finishCallBack.onTopClick();
			}
		}
	}

	public interface OnFinishCallBack{
		void onBack();
		void onTopClick();
	}
}
