/*
 * A rounded image view that fetches a URL image and stretches it over its full bounds. It keeps
 * the current URL, a placeholder resource and a load state, reloads when attached or made visible,
 * and falls back to the placeholder on detach or failure. Results come back on the main thread and
 * are applied only if their URL is still current, so a late result for an old URL is ignored.
 * Loading starts only from attach or visibility events and needs imageUrl already set through the
 * package-visible field.
 */
package com.cmcm.record.game;

import android.content.Context;
import android.util.AttributeSet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.record.game.roundedimageview.RoundedDrawable;
import com.cmcm.record.game.roundedimageview.RoundedImageView;
import com.cmcm.live.utils.CommonsSDK;

public class GameRoundedFitXYView extends RoundedImageView {

    public GameRoundedFitXYView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Placeholder resource, shown before a load, on failure and after detach.
     */
    private int placeholderRes;
    String imageUrl;
    /**
     * 0 means it needs loading and 1 means a load was started. It is volatile because it is read
     * and written from more than one callback.
     */
    private volatile byte loadState;
    private Runnable timeoutTask;
    /**
     * Stays false until the first load starts, so visibility changes do nothing before then.
     */
    private boolean pending;
    private Paint paint;

    private void loadImage(String str, int iconDefaultID) {
        new StringBuilder("GameRoundedView").append(hashCode());
        new StringBuilder("GameRoundedView").append(hashCode());
        // The placeholder replaces the current image only for an empty or new URL or when nothing
        // is shown. Reloading the same URL keeps the image already on screen.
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
                // Load results may arrive on another thread; the view is only touched after
                // posting to the main handler.
                CommonsSDK.runOnHandler(MainThreadHandler.getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(imageUri, view, loadedBitmap);
                        }
                        // Results for an older URL, or results arriving while the view is hidden,
                        // are dropped; a hidden result is loaded again when the view is shown.
                        if (TextUtils.equals(imageUrl, imageUri) && getVisibility() != View.VISIBLE) {
                            loadState = 0;
                        }
                        // A current result is applied only while visible. A "loaded" result with a
                        // null bitmap still falls back to the placeholder.
                        if (TextUtils.equals(imageUrl, imageUri) && getVisibility() == View.VISIBLE) {
                            if (loadedBitmap != null) {
                                setImageBitmap(loadedBitmap);
                            } else {
                                // 加载失败，显示传入的默认图,这里iconDefaultID应该是没有Bitmap的图片
                                setImageResource(iconDefaultID);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(final String imageUri, final View view,
                                     final FailReason failReason) {
                // Unlike success, a failure for the current URL shows the placeholder even when
                // the view is hidden.
                MainThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadFailed(imageUri, view, failReason);
                        }
                        // 加载失败，显示传入的默认图,这里iconDefaultID应该是没有Bitmap的图片
                        if (TextUtils.equals(imageUrl, imageUri)) {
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
        new StringBuilder("GameRoundedView").append(hashCode());
        if (pending) {
            new StringBuilder("GameRoundedView").append(hashCode());
            new StringBuilder().append(visibility);
            if (visibility == VISIBLE) {
                // Showing the view cancels the delayed task queued by an earlier hide.
                MainThreadHandler.removeCallbacks(timeoutTask);
                // Reloads when the last result was dropped, when the view was detached (state 0),
                // or when nothing is drawn. Setting the state to 1 first stops later visibility
                // events from starting duplicate loads.
                if ((loadState == 0 || getDrawable() == null) && !TextUtils.isEmpty(imageUrl)) {
                    new StringBuilder("GameRoundedView").append(hashCode());
                    loadState = 1;
                    loadImage(imageUrl, placeholderRes);
                }
            } else if (visibility == INVISIBLE || visibility == GONE) {
                MainThreadHandler.removeCallbacks(timeoutTask);
                // Removing first keeps at most one delayed run queued; it fires 10 seconds
                // (10*1000 ms) after the view is hidden unless the view is shown again.
                MainThreadHandler.postDelayed(timeoutTask, 10 * 1000);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching after a detach always reloads, because detaching reset the state to 0.
        if ((loadState == 0 || getDrawable() == null) && !TextUtils.isEmpty(imageUrl)) {
            new StringBuilder("GameRoundedView").append(hashCode());
            loadState = 1;
            loadImage(imageUrl, placeholderRes);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainThreadHandler.removeCallbacks(timeoutTask);
        new StringBuilder("GameRoundedView").append(hashCode());
        // Dropping back to the placeholder and state 0 means the next attach fetches the image
        // again.
        setImageResource(placeholderRes);
        loadState = 0;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a RoundedDrawable is redrawn by hand; any other drawable uses the normal image-view
		// drawing.
		if (drawable != null && drawable instanceof RoundedDrawable) {
            if (paint == null) {
                // The paint is built once on first draw and reused, so drawing does not create a
                // new object each frame.
                paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
            }
			Bitmap bitmap = RoundedDrawable.drawableToBitmap(drawable);
			// If the drawable cannot be turned into a bitmap, normal drawing is used.
			if(bitmap == null){
				super.onDraw(canvas);
				return;
			}
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
			// The whole bitmap is scaled to the whole view, ignoring aspect ratio. Example: a
			// 200x100 bitmap in a 300x300 view is stretched 1.5x wide and 3x tall.
			canvas.drawBitmap(bitmap, rect, rect2, paint);
		} else {
			super.onDraw(canvas);
		}
	}
}
