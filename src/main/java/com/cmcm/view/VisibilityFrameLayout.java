/*
 * Frame that shows a cover image and can host a player child, and tears the player down when the
 * frame leaves the window or stops being visible. The constructor adds a full-size, centre-cropped
 * LowMemImageView as a child. Any KewlPlayerVideoHolder child is found by type. Teardown releases
 * and removes the first such holder, shows the optional detached image, hides the progress bar and
 * calls the stopped callback. When stopVisible is true the player survives visibility changes, but
 * never detachment from the window.
 */
package com.cmcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cmcm.cmlive.activity.KewlPlayerConfiguration;
import com.cmcm.kewlplayer.IKewlPlayerCallback;
import com.cmcm.kewlplayer.IKewlPlayerConfiguration;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.view.utils.OnVisibleChangeListener;

public class VisibilityFrameLayout extends RoundFrameLayout implements IKewlPlayerCallback,
		OnVisibleChangeListener {

	private final static String TAG = "com.cmcm.view.VisibilityFrameLayout";

	private static IKewlPlayerConfiguration playerConfiguration = new KewlPlayerConfiguration();
	private LowMemImageView imageView;
	public DetachedImageView detachedImageView;
	public ProgressBar progressBar;
	public boolean stopVisible;
	private PlayerProgressCallBack progressCallBack;

	public VisibilityFrameLayout(Context context) {
		this(context, null);
	}

	public VisibilityFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The image view is given the frame's own attributes and style, so attributes set on this
	 * frame in XML also reach the image.
	 */
	public VisibilityFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		imageView = new LowMemImageView(context, attrs, defStyleAttr);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView);
	}

	public void setVideoResum(DetachedImageView imgView) {
		detachedImageView = imgView;
	}

	public void setPlayerProgressCallBack(PlayerProgressCallBack call) {
		progressCallBack = call;
	}

	public void setVideoProgress(ProgressBar progressbar){
		progressBar = progressbar;
	}

	public void setStopVisible(boolean visible){
		stopVisible = visible;
	}

	public interface PlayerProgressCallBack {
		void onPlayerStopped();
	}

	@Override
	public final void onPrepared() {

	}

	@Override
	public final void onVideoSizeChanged2(int videoWidth, int videoHeight) {
	}

	@Override
	public final void onCompletion() {

	}

	@Override
	public final void onError(int what, int extra) {

	}

	@Override
	public final void onBytesProgress(long currentBytes, long totalBytes) {

	}
	/**
	 * Detaching always tears the player down, whatever stopVisible is set to.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeVideoHolder();
	}
	@Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
    }

	/**
	 * Only the first holder is handled; the loop breaks right after removeView, so the index shift
	 * caused by the removal never matters.
	 */
	private void removeVideoHolder(){
		if (this.getChildCount() > 0) {
			for (int i = 0; i < this.getChildCount(); i++) {
				View view = this.getChildAt(i);
				if(view!=null && view instanceof KewlPlayerVideoHolder){
					((KewlPlayerVideoHolder)view).release();
					if (detachedImageView != null) {
						detachedImageView.setVisibility(View.VISIBLE);
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (progressCallBack != null) {
						progressCallBack.onPlayerStopped();
					}
					this.removeView(view);
					break;
				}
			}
		}
	}

	@Override
	public final void onVisibleChanged(int visibility) {
		if (visibility != View.VISIBLE) {
			if(!stopVisible) {
				removeVideoHolder();
			}
		}
	}

	/**
	 * Android calls this when this view or any ancestor changes visibility, so hiding a parent
	 * also stops the player unless stopVisible is set.
	 */
	@Override
	protected void onVisibilityChanged(View changedView,
			int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility != View.VISIBLE) {
			if(!stopVisible) {
				removeVideoHolder();
			}
		}
	}
	
	/**
	 * Loading is delegated to the inner image view; defaultResId is passed along with the url.
	 */
	public final void loadImage(String url, int defaultResId) {
		imageView.displayImage(url, defaultResId);
	}

	public LowMemImageView getImageView() {
		return imageView;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}
}
