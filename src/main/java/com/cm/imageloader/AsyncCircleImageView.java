/*
 * ImageView that loads an image from a URL through CommonsSDK and draws it clipped to a circle,
 * with an optional badge bitmap near the lower right of the circle. loadImage records the URL and
 * placeholder, shows the placeholder and starts the load. The load callbacks post back to the
 * view's handler and only apply a result whose URI still matches imageUrl, so a slow earlier load
 * cannot overwrite a newer one. To drop the image while it is unseen, the view swaps back to the
 * placeholder 30 seconds after it stops being visible, or at once on detach. It then sets
 * defaultShown and reloads imageUrl when it becomes visible again.
 */
package com.cm.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.util.HandlerUtils;

/**
 * 支持圆形图片的异步加载的ImageView
 **/
public class AsyncCircleImageView extends ImageView {
    public static final String TAG = "AsyncCircleImageView";
    /**
     * Set to 50 dip in pixels by getMaxSpace; 0 means not yet computed.
     */
    private int maxSpace;
    /** 是否已因不可见或 detach 重置为默认图 */
    private byte defaultShown = 0;
    /** 当前图片的 真实 url */
    String imageUrl = null;
    /** default Res */
    private int defaultRes = 0;
    /** 透明度 */
    private float alpha = 1f;
    /** alpha Anim */
    private Animation animation;
    /**
     * Centre and radius of the clip circle in view pixels, recomputed on every measure pass.
     */
    private int centerX;
    private int centerY;
    private int radius;
    /**
     * Handler from HandlerUtils for this context; load results are posted through it, and it runs
     * the delayed reset.
     */
    Handler handler;

    public AsyncCircleImageView(Context context) {
        this(context, null);
    }

    public AsyncCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = HandlerUtils.getHandler(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth();
        centerY = getMeasuredHeight();
        // radius first holds the smaller side, so the circle fits both dimensions.
        radius = centerX > centerY ? centerY : centerX;
        centerX /= 2;
        centerY /= 2;
        // Example: width 100, height 80 and start padding 4 give centre (50, 40) and radius 80 / 2
        // - 4 = 36. Only the start padding is subtracted.
        radius = radius / 2 - getPaddingStart();
    }

    /**
     * Badge drawn over the circle by onDraw; null draws none. Setting it does not invalidate the
     * view by itself.
     */
    private BitmapDrawable labelBitmap = null;

    public void setLabelBitmap(BitmapDrawable labelBitmap) {
        this.labelBitmap = labelBitmap;
    }

    /**
     * 设置认证标志
     */
    public void setVirefiedType(int virefiedType) {

        int icon = AccountInfo.getBadgeIcon(virefiedType);
        // An icon equal to AccountInfo.defaultBadgeIcon means no badge, so the label is cleared.
        if (icon != AccountInfo.defaultBadgeIcon) {
            // The resource must be a BitmapDrawable, or the cast throws ClassCastException.
            setLabelBitmap((BitmapDrawable) ApplicationDelegate.getApplicationContext().getResources()
                    .getDrawable(icon));
        } else {
            setLabelBitmap(null);
        }
    }

    public void setVirefiedImg(String avatarUrl) {

        if (TextUtils.isEmpty(avatarUrl)) {
            setLabelBitmap(null);
            return;
        }

        // The loaded bitmap becomes the badge, not the main image; a failed load clears the badge.
        CommonsSDK.loadImage(avatarUrl, new
                ImageUtils.LoadImageCallback() {

                    @Override
                    public void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                        setLabelBitmap(new BitmapDrawable(getContext().getResources(), loadedImage));
                        if (getVisibility() == VISIBLE) {
                            // postInvalidate can be called from any thread; a hidden view picks up
                            // the badge on its next draw.
                            postInvalidate();
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                        setLabelBitmap(null);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // The circle clip is used only for bitmap drawables once a positive radius has been
        // measured; anything else draws as a plain ImageView.
        if (drawable != null && drawable instanceof BitmapDrawable && radius > 0) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            final Paint paint = bitmapDrawable.getPaint();
            // An offscreen layer is needed so that SRC_IN composites against the circle alone, not
            // against what the parent already drew.
            int saveCount = canvas.saveLayer(new RectF(0, 0, getMeasuredWidth(),
                    getMeasuredHeight()),
                    null,
                    Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            // The opaque black circle becomes the mask: with SRC_IN set below, only image pixels
            // that fall inside it are kept.
            canvas.drawCircle(centerX, centerY, radius, paint);
            // The drawable's own paint is borrowed for the mask, so its Xfermode is put back once
            // the image is drawn.
            final Xfermode oldXfermode = paint.getXfermode();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);
            paint.setXfermode(oldXfermode);

            if (labelBitmap != null) {

                int labelSize = DimenUtils
                        .dpToPx(11.0f);
                // paddingDouble is radius times 0.414 minus 1.414 times half the label, and
                // labelSize / 2 is integer division. Example, if dpToPx(11) gives 33 and dpToPx(1)
                // gives 3, with radius 60: 84.84 - 22.62 - 60 = 2.22, then 2.22 / 1.414 + 0.5 =
                // 2.07, truncated to 2, plus 3 gives padding 5.
                double paddingDouble = radius * 1.414f - labelSize / 2 * 1.414f - radius;
                int padding = (int) ((paddingDouble / 1.414 + 0.5)) + DimenUtils.dpToPx(1);
                // The badge's right and bottom edges sit padding pixels inside the circle's
                // bounding square, measured from the view centre. With radius 60 in a 120-pixel
                // view and padding 5, the badge spans 82 to 115 on each axis.
                int bitmapLeft = radius + getWidth() / 2 - labelSize - padding;
                int bitmapTop = radius + getHeight() / 2 - labelSize - padding;

                Rect rect = new Rect(bitmapLeft, bitmapTop, radius + getWidth() / 2 - padding,
                        radius + getHeight() / 2 - padding);
                canvas.drawBitmap(labelBitmap.getBitmap(), null, rect, labelBitmap.getPaint());
            }
            // Restoring the layer composites the circular image and the badge onto the canvas.
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Without a handler, the delayed reset can neither be scheduled nor cancelled, so nothing
        // is done.
        if (handler == null) {
            return;
        }
        new StringBuilder(" this == ").append(this);
        new StringBuilder(" visibility == ").append(visibility).append(" mFlag = ").append(defaultShown);
        if (visibility != VISIBLE) {
            // A hidden view keeps its image for 30 seconds, then resetRunnable swaps in the
            // placeholder. Becoming visible before then cancels the reset.
            handler.postDelayed(resetRunnable, 30000);
            return;
        }
        // defaultShown 1 means the placeholder replaced the real image. The image is restored from
        // imageUrl, or the placeholder resource is set if there is no URL.
        if (defaultShown == 1) {
            handler.removeCallbacks(resetRunnable);
            if (TextUtils.isEmpty(imageUrl)) {
                setImageResource(defaultRes);
            } else {
                loadImage(imageUrl, defaultRes);
            }
            defaultShown = 0;
        } else {
            handler.removeCallbacks(resetRunnable);
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            showDefault();
        }
    };

    /**
     * Marks the view so that the next change to VISIBLE reloads imageUrl.
     */
    private void showDefault() {
        setImageResource(defaultRes);
        defaultShown = 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending delayed reset, since the placeholder is shown at once.
        handler.removeCallbacks(resetRunnable);
        showDefault();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Stored so that setImageBitmap and setImageResource apply the same alpha again after each
        // new image.
        this.alpha = alpha;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (null != bm) {
            setAlpha(alpha);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Resource id 0 clears the image and skips the alpha step.
        if (resId > 0) {
            setAlpha(alpha);
        }
    }

    public final void loadImage(final String url, final int resId) {
        // Captured before imageUrl changes, so a repeat call with the same URL can be detected.
        final String previousUrl = imageUrl;
        imageUrl = url;
        defaultRes = resId;
        if (isInEditMode()) {
            if (resId != 0) {
                setImageResource(resId);
            } else {
                setImageBitmap(null);
            }
            return;
        }
        // The placeholder replaces the current image only when there is no URL, the URL changed or
        // nothing is shown. Loading the same URL again keeps the current image on screen while it
        // loads.
        if (TextUtils.isEmpty(url) || !TextUtils.equals(url, previousUrl) || getDrawable() == null) {
            setImageResource(resId);
        }
        if (TextUtils.isEmpty(url)) {
            // Posted, so it runs after any runnables already queued on the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (resId != 0) {
                        setImageResource(resId);
                    } else {
                        setImageBitmap(null);
                    }
                }
            });
            return;
        }
        getMaxSpace();
        final boolean animate = false;

        CommonsSDK.loadImage(url, new
                ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoaded(final String uri, View view, final Bitmap bitmap) {
                        // Results for a URI other than the current imageUrl come from an earlier
                        // loadImage call and are dropped, as are null bitmaps.
                        if (!uri.equals(imageUrl) || bitmap == null) {
                            return;
                        }
                        if (uri.equals(imageUrl)) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Checked again on the handler, because loadImage may change
                                    // imageUrl between the callback and this run.
                                    if (bitmap != null && uri.equals(imageUrl)) {
                                        if (animate) {
                                            final Animation anim = getAnimAlpha();
                                            if (anim.hasStarted()) {
                                                anim.cancel();
                                            }
                                            anim.start();
                                        }
                                        // A bitmap that arrives while the view is hidden is not
                                        // set; the image is loaded again when the view is shown.
                                        if (getVisibility() == VISIBLE) {
                                            setImageBitmap(bitmap);
                                        } else {
                                            defaultShown = 1;
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, final FailReason failReason) {
                        // Only a failure for the current URL restores the placeholder, using the
                        // resId given to this call.
                        if (imageUri.equals(imageUrl)) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (resId != 0) {
                                        setImageResource(resId);
                                    } else {
                                        setImageBitmap(null);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 透明度渐变效果
     */
    final Animation getAnimAlpha() {
        // Loaded once on first use and cached in animation.
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim);
        }
        return animation;
    }

    private int getMaxSpace() {
        // Computed once as 50 dip in pixels and cached in maxSpace.
        if (maxSpace <= 0) {
            maxSpace = com.cm.common.common.DimenUtils.dipToPx(getContext(), 50);
        }
        return maxSpace;
    }

    /**
     * @param defaultRes
     *            the defaultRes to set
     */
    public void setDefaultRes(int defaultRes) {
        // Unlike loadImage, this shows the resource at once and leaves imageUrl as it is, so a
        // later reload still uses the stored URL.
        this.defaultRes = defaultRes;
        setImageResource(defaultRes);
    }

    public interface ImageDownloadListener {
    }
}
