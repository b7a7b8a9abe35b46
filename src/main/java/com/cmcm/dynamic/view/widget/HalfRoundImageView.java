/*
 * ImageView that rounds the two corners on one chosen side of a bitmap and can load its image from
 * a URL with a fallback resource. onDraw paints a mask in an offscreen layer, a rounded strip plus
 * a plain rectangle, and then draws the image into it with SRC_IN. Loading follows the view
 * lifecycle: attaching or becoming visible reloads when loadState is 0 or no drawable is set;
 * detaching resets to the default resource and sets loadState to 0; hiding schedules
 * clearImageTask after 10 seconds. Load callbacks ignore results for any URL other than the
 * current imageUrl and post their changes to the main thread.
 */
package com.cmcm.dynamic.view.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

public class HalfRoundImageView extends ImageView {
    /**
     * Drawable bounds mapped through the image matrix, which is where the bitmap lands in view
     * coordinates. The offscreen layer is sized to this rectangle.
     */
    private RectF bounds;
    /**
     * Side whose two corners are rounded; the opposite side keeps square corners.
     */
    private Direction direction;
    private int cornerRadius;
    /**
     * SRC_IN keeps image pixels only where the mask was drawn.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Drawable drawable;
    private String imageUrl;
    private int defaultResId;
    /**
     * 0 means a load is due on the next attach or show; it becomes 1 once a load has been started.
     */
    private volatile byte loadState;
    /**
     * Set by loadImage; onVisibilityChanged ignores changes until then.
     */
    private boolean hasImageSet;
    private Runnable clearImageTask;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDraw(Canvas canvas) {
         drawable = this.getDrawable();

         // Draw normally when there is no bitmap or the view has no width yet
        if (drawable == null || !(drawable instanceof BitmapDrawable) || this.getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }

        Paint paint = ((BitmapDrawable) drawable).getPaint();
        bounds = new RectF(drawable.getBounds());
        getImageMatrix().mapRect(bounds);
        RectF imgBitmapBounds = new RectF();

        // A non-square image gets a centred square mask. For bounds 200×100 at the origin,
        // squareWidth is 100 and scrollX is 50, so the square is (50, 0, 150, 100).
        if (bounds.width() != bounds.height()) {
            float width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            float squareWidth = Math.min(width, height);
            float scrollX = Math.abs(width - height) / 2f;
            if (width > height) {
                imgBitmapBounds.set(bounds.left + scrollX, bounds.top, bounds.left + scrollX + squareWidth, bounds.top + squareWidth);
            } else {
                imgBitmapBounds.set(bounds.left, bounds.top + scrollX, bounds.left + squareWidth, bounds.top + scrollX + squareWidth);
            }
        } else {
            imgBitmapBounds = bounds;
        }

        // The offscreen layer makes SRC_IN composite against the mask alone rather than against
        // what is already on the canvas.
        int store = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        float left = imgBitmapBounds.left;
        float top = imgBitmapBounds.top;
        float right = imgBitmapBounds.right;
        float bottom = imgBitmapBounds.bottom;

        // For LEFT on a square (0, 0, 100, 100) with radius 10: the round rect (0, 0, 20, 100)
        // rounds the left corners, and the rect (10, 0, 100, 100) fills the rest, so the right
        // corners stay square.
        if(direction == HalfRoundImageView.Direction.LEFT) {
            imgBitmapBounds.set(left, top, left + cornerRadius * 2, bottom);
            canvas.drawRoundRect(imgBitmapBounds, cornerRadius, cornerRadius, paint);
            imgBitmapBounds.set(left + cornerRadius, top, right, bottom);
            canvas.drawRect(imgBitmapBounds, paint);
        } else if(direction == HalfRoundImageView.Direction.TOP) {
            imgBitmapBounds.set(left, top, right, top + cornerRadius * 2);
            canvas.drawRoundRect(imgBitmapBounds, cornerRadius, cornerRadius, paint);
            imgBitmapBounds.set(left, top + cornerRadius, right, bottom);
            canvas.drawRect(imgBitmapBounds, paint);
        } else if(direction == HalfRoundImageView.Direction.RIGHT) {
            imgBitmapBounds.set(right - cornerRadius * 2, top, right, bottom);
            canvas.drawRoundRect(imgBitmapBounds, cornerRadius, cornerRadius, paint);
            imgBitmapBounds.set(left, top, right - cornerRadius, bottom);
            canvas.drawRect(imgBitmapBounds, paint);
        } else if(direction == HalfRoundImageView.Direction.BOTTOM) {
            imgBitmapBounds.set(left, bottom - cornerRadius * 2, right, bottom);
            canvas.drawRoundRect(imgBitmapBounds, cornerRadius, cornerRadius, paint);
            imgBitmapBounds.set(left, top, right, bottom - cornerRadius);
            canvas.drawRect(imgBitmapBounds, paint);
        }

        // The paint belongs to the BitmapDrawable and is reused on later draws, so its previous
        // transfer mode is put back.
        Xfermode oldMode = paint.getXfermode();
        paint.setXfermode(xfermode);
        super.onDraw(canvas);
        paint.setXfermode(oldMode);
        canvas.restoreToCount(store);
    }

    public enum Direction {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * The default resource is shown first when the URL is empty or changed, or when nothing is
     * drawn yet. Reloading the same URL therefore keeps the current image until the new one
     * arrives.
     */
    private void loadImage(final String imgUrl, final int resId) {
        if (TextUtils.isEmpty(imgUrl) || !TextUtils.equals(imgUrl, imageUrl) || getDrawable() == null) {
            setImageResource(resId);
        }
        imageUrl = imgUrl;

        defaultResId = resId;
        hasImageSet = true;

        Commons.loadImage(imageUrl, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String url, View view, final Bitmap bitmap) {
                if (!TextUtils.equals(imageUrl, url)) {
                    return;
                }

                // A bitmap that arrives while the view is not visible is dropped.
                if (getVisibility() != View.VISIBLE) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap falls back to the default resource.
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        } else {
                            setImageResource(resId);
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(String url, View view, FailReason reason) {
                if (!TextUtils.equals(imageUrl, url)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(resId);
                    }
                });
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (hasImageSet) {
            //view从隐藏到显示，加载图片；从显示到隐藏，延时执行清除任务
            if (visibility == View.VISIBLE) {
                handler.removeCallbacks(clearImageTask);
                if (loadState == 0 || getDrawable() == null) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        loadImage(imageUrl, defaultResId);
                        loadState = 1;
                    }
                }
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // Earlier pending clear tasks are removed first, so only one is queued and the 10
                // seconds count from the latest hide.
                handler.removeCallbacks(clearImageTask);
                handler.postDelayed(clearImageTask, 10000);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadState == 0 || getDrawable() == null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageUrl, defaultResId);
                loadState = 1;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(clearImageTask);
        // Detaching shows the default resource and sets loadState to 0, so the next attach loads
        // the URL again.
        setImageResource(defaultResId);
        loadState = 0;
    }

    protected HalfRoundImageView() {
        super(null);
    }
}
