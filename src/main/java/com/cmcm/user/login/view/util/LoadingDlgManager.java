/*
 * Lays a full-size loading panel, inflated from one layout, over an activity's content or a
 * dialog's content, and switches it between a hidden state and a visible state with a rotating
 * icon and a line of text. The public Dialog constructor and the private one behind the Activity
 * constructor build the same view tree, look up the icon, text and progress bar, hide the panel
 * and then attach it with MATCH_PARENT parameters. showStringRes resolves a string resource and
 * hands it to showText, which shows the panel and starts the rotation; hide stops both.
 */
package com.cmcm.user.login.view.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.login.view.ui.FrameRotateAnimationView;
import com.cmcm.user.login.view.ui.LoginProgressBar;

public class LoadingDlgManager {
	Activity activity = null;
	View loadingView = null;
	FrameRotateAnimationView rotateView = null;
	ImageView iconView = null;
	LoginProgressBar progressBar = null;
	TextView titleText = null;
	/**
	 * True only between a showText call and the next hide; each constructor calls hide, so it
	 * starts out false.
	 */
	public boolean isLoading = false;
	/**
	 * showText sets this to 1 just before testing it, so each showText call starts the rotation.
	 */
	int state = 1;

	/**
	 * Returned by the touch listener; while it is true the panel consumes every touch, so views
	 * underneath get none while it is attached.
	 */
	boolean consumeTouch;
	boolean ready;
	private Context context;

	/**
	 * The byte argument only selects this overload; the panel is added to the activity's own
	 * content view.
	 */
	private LoadingDlgManager(final Activity act, byte n) {

		activity = act;
		context = act;
		this.consumeTouch = true;
		this.ready = true;
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.photostrim_tag_activity_phototrim_loading, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		param.topMargin = 0;
		rotateView = (FrameRotateAnimationView) loadingView
				.findViewById(R.id.img_icon1);
		iconView = (ImageView) loadingView.findViewById(R.id.img_icon2);
		titleText = (TextView) loadingView.findViewById(R.id.tv_under_title);
		progressBar = (LoginProgressBar) loadingView
				.findViewById(R.id.Loading_progress_bar);
		progressBar.setProgressLayoutBg(R.drawable.photostrim_tag_loading_progress_bg);
		progressBar.setSecondaryProgressBg(R.drawable.photostrim_tag_loading_progress_fg);
		// Runs after the findViewById lookups because hide needs rotateView, and before attaching,
		// so the panel is added invisible with rotation stopped.
		hide();
		activity.addContentView(loadingView, param);

		loadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return consumeTouch;
			}
		});
	}

	/**
	 * The activity is used only for inflating and for resolving strings; the panel itself goes
	 * into the dialog's content.
	 */
	public LoadingDlgManager(Activity act, Dialog dialog) {
		activity = act;
		context = act;
		this.consumeTouch = true;
		this.ready = true;
		loadingView = LayoutInflater.from(activity).inflate(
				R.layout.photostrim_tag_activity_phototrim_loading, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		param.topMargin = 0;
		rotateView = (FrameRotateAnimationView) loadingView
				.findViewById(R.id.img_icon1);
		iconView = (ImageView) loadingView.findViewById(R.id.img_icon2);
		titleText = (TextView) loadingView.findViewById(R.id.tv_under_title);
		progressBar = (LoginProgressBar) loadingView
				.findViewById(R.id.Loading_progress_bar);
		progressBar.setProgressLayoutBg(R.drawable.photostrim_tag_loading_progress_bg);
		progressBar.setSecondaryProgressBg(R.drawable.photostrim_tag_loading_progress_fg);
		hide();
		dialog.addContentView(loadingView, param);

		loadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return consumeTouch;
			}
		});
	}

	public LoadingDlgManager(final Activity act) {
		this(act, (byte) 0);
	}

	private void showText(String text) {
		state = 1;
		rotateView.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		titleText.setText(text);
		isLoading = true;
		// Moves the panel above siblings added to the same parent after it, so it stays on top
		// when shown.
		loadingView.bringToFront();
		loadingView.setVisibility(View.VISIBLE);
		if (1 == state || 2 == state) {
			rotateView.startRotation();
		}
	}

	public final void showStringRes(int resId) {
		showText(context.getString(resId));
	}

	public final void hide() {
		isLoading = false;
		// INVISIBLE keeps the panel in the layout but hidden.
		loadingView.setVisibility(View.INVISIBLE);
		rotateView.stopRotation();
	}
}
