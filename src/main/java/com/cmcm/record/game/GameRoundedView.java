/*
 * A rounded image view that fetches a URL image, with a placeholder before loading, on failure and
 * after detach. Loads start when the view is attached or becomes visible, once imageUrl has been
 * set through its package-visible field. Results are posted to the main thread and applied only if
 * their URL is still current and the view is visible. A result that arrives while the view is
 * hidden resets the load state so the image is fetched again on the next show.
 */
package com.cmcm.record.game;

import android.content.Context;
import android.util.AttributeSet;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.record.game.roundedimageview.RoundedImageView;
import com.cmcm.live.utils.CommonsSDK;

public class GameRoundedView extends RoundedImageView {

    public GameRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	private int placeholderRes;
	String imageUrl;
	/**
	 * 0 means it needs loading and 1 means a load was started. It is volatile because it is read
	 * and written from several callbacks.
	 */
	private volatile byte loadState;
	private Runnable timeoutTask;
	private boolean pending;

	private void loadImage(String str, int iconDefaultID) {
		new StringBuilder("GameRoundedView").append(this.hashCode());
		new StringBuilder("GameRoundedView").append(this.hashCode());
		// The same URL with an image already shown keeps that image while it reloads. An empty or
		// new URL, or no drawable, shows the placeholder first.
		if(TextUtils.isEmpty(str) || !TextUtils.equals(str, imageUrl) || getDrawable() == null){
			setImageResource(iconDefaultID);
		}
		imageUrl = str;
		placeholderRes = iconDefaultID;
		pending = true;

		// no external listener is attached
		final ImageUtils.LoadImageCallback callback = null;
		Commons.loadImage(str, new ImageUtils.LoadImageCallback() {
			@Override
			public void onLoaded(final String imageUri, final View view, final Bitmap loadedBitmap) {
				// The loader may call back on another thread, so the view is only changed on the
				// main handler.
				CommonsSDK.runOnHandler(MainThreadHandler.getHandler(), new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onLoaded(imageUri, view, loadedBitmap);
						}
						// Results for a URL that has since changed are ignored. A null bitmap from
						// a successful load still shows the placeholder.
						if (TextUtils.equals(imageUrl, imageUri) && getVisibility() == VISIBLE) {
							if (loadedBitmap != null) {
								setImageBitmap(loadedBitmap);
							} else {
								// 加载失败，显示传入的默认图,这里iconDefaultID应该是没有Bitmap的图片
								setImageResource(iconDefaultID);
							}
						} else if (TextUtils.equals(imageUrl, imageUri)) {
							// Not applied while hidden, so load again once visible.
							loadState = 0;
						}
					}
				});
			}

			@Override
			public void onLoadFailed(final String imageUri, final View view,
									 final FailReason failReason) {
				MainThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onLoadFailed(imageUri, view, failReason);
						}
						// 加载失败，显示传入的默认图,这里iconDefaultID应该是没有Bitmap的图片
						if (TextUtils.equals(imageUrl, imageUri)) {
							// A failure for the current URL shows the placeholder whether or not
							// the view is visible.
							setImageResource(iconDefaultID);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		new StringBuilder("GameRoundedView").append(this.hashCode());
		// pending is set only by loadImage, so nothing happens here before the first load.
		if (pending) {
			new StringBuilder("GameRoundedView").append(this.hashCode());
			new StringBuilder().append(visibility);
			if (visibility == VISIBLE) {
				MainThreadHandler.removeCallbacks(timeoutTask);
				// Setting the state to 1 before loading stops repeated visibility events from
				// starting several fetches of the same URL.
				if ((loadState == 0 || getDrawable() == null) && !TextUtils.isEmpty(imageUrl)) {
					new StringBuilder("GameRoundedView").append(this.hashCode());
					loadState = 1;
					loadImage(imageUrl, placeholderRes);
				}
			} else if (visibility == INVISIBLE || visibility == GONE) {
				MainThreadHandler.removeCallbacks(timeoutTask);
				// Cancel then post, so a 10-second (10*1000 ms) delayed run is queued at most once
				// per hide.
				MainThreadHandler.postDelayed(timeoutTask, 10 * 1000);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Because detaching resets the state to 0, every re-attach with a URL fetches the image
		// again.
		if ((loadState == 0 || getDrawable() == null) && !TextUtils.isEmpty(imageUrl)) {
			new StringBuilder("GameRoundedView").append(this.hashCode());
			loadState = 1;
			loadImage(imageUrl, placeholderRes);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MainThreadHandler.removeCallbacks(timeoutTask);
		new StringBuilder("GameRoundedView").append(this.hashCode());
		// The image is dropped back to the placeholder while the view is detached.
		setImageResource(placeholderRes);
		loadState = 0;
	}

}
