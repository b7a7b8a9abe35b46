/*
 * An ImageView that, while scrolling is on, draws a cached bitmap scaled to the view width inside
 * a rounded-corner mask and moves it up and down 3 px per draw. A handler invalidates the view
 * every 30 ms while it is attached. When the view is hidden, its src and background are freed
 * after a delay of 30, 15 or 5 seconds, chosen by a styled attribute. On attach or when shown
 * again they are reloaded, from the last network URL or from the android:src and
 * android:background resource ids. srcLoadState and backgroundLoadState record what is loaded so
 * that refreshImage and the hide path know what to reload or release. loadNetworkImage must be
 * called on the main thread.
 */
package com.cmcm.dynamic.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.live.royal.R;

import java.lang.ref.WeakReference;

public class ScrollImageView extends ImageView {
    private static final String TAG = ScrollImageView.class.getName();
    /**
     * Vertical shift in pixels, kept between -maxOffset and 0 by onDraw.
     */
    private float scrollOffset = 0;
    private int minScrollState = 1;
    private int maxScrollState = 2;
    /**
     * Starting at the max state means the image first moves up, with the offset decreasing.
     */
    private int scrollState = maxScrollState;
    private int cornerRadius = DimenUtils.dpToPx(4);
    /**
     * Read from styleable index 0 (default 1) and mapped to a release delay by
     * getLatencyByStrength.
     */
    private int latencyStrength = 1;
    private boolean hasSrcResource = false;
    private boolean hasBackgroundResource = false;
    private int srcResId;
    private int backgroundResId;
    private int srcLoadState = 0; // 0 初始状态/未赋值，1 已加载
    private int backgroundLoadState = 0; // 0 初始状态/未赋值，1 已加载
    private int fallbackResId = R.drawable.bg_low_mem_image;
    /**
     * Either "from_resource" or "from_network"; refreshImage reloads by this path.
     */
    private String imageSource = "from_resource";
    private String imageUrl = null;
    private Bitmap cachedBitmap;
    /**
     * True by default, so onDraw draws nothing until a network bitmap has been cached.
     */
    private boolean scrolling = true;
    private Handler uiHandler;

    /**
     * Drives the redraw loop through message code 119.
     */
    Handler handler = new ScrollHandler(this);

    static final class ScrollHandler extends Handler{
        /**
         * Holds the view weakly, so that a queued message does not keep a detached view in memory.
         */
        private WeakReference<ScrollImageView> viewRef;

        ScrollHandler(ScrollImageView view) {
            super();
            viewRef = new WeakReference<ScrollImageView>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 119:
                    if(viewRef != null && viewRef.get() != null) {
                        ScrollImageView view = viewRef.get();
                        // The loop only continues while attached. Each tick is 30 ms and each draw
                        // moves 3 px, giving about 100 px per second; other invalidations also
                        // advance the scroll.
                        if (ViewCompat.isAttachedToWindow(view)) {
                            view.handler.sendEmptyMessageDelayed(119, 30);
                            view.invalidate();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private Runnable restoreSrcRunnable = new Runnable() {
        @Override
        public void run() {
            // A network image is fully dropped, and refreshImage fetches it again when the view is
            // shown.
            if (imageSource.equals("from_network")) {
                clearImage();
            }

            new StringBuilder().append(TAG).append(hashCode());
            if (fallbackResId != 0) {
                ScrollImageView.super.setImageResource(fallbackResId);
            } else {
                ScrollImageView.super.setImageDrawable(null);
            }
            // Marks src as unloaded so that the next refreshImage reloads it.
            srcLoadState = 0;
        }
    };

    private Runnable restoreBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            new StringBuilder().append(TAG).append(hashCode());
            ScrollImageView.super.setBackground(null);
            backgroundLoadState = 0;
        }
    };

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandler = Commons.getHandler(context);

        if (attrs != null) {
            // The android:src id is read straight from the XML; ImageView has already applied it,
            // so it counts as loaded.
            srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (srcResId != 0) {
                hasSrcResource = true;
                srcLoadState = 1;
            }

            backgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "background", 0);
            if (backgroundResId != 0) {
                hasBackgroundResource = true;
                backgroundLoadState = 1;
            }

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollImageView);
            latencyStrength = a.getInt(0, 1);
            a.recycle();
        }
    }

    private final Paint paint = new Paint();
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    @Override
    public void onDraw(Canvas canvas) {
        // With scrolling off, normal ImageView drawing is used.
        if (!scrolling) {
            super.onDraw(canvas);
            return;
        }

        // Without a usable cached bitmap nothing is drawn, not even super's drawable.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            return;
        }

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        int fullWidth = cachedBitmap.getWidth();
        int fullHeight = cachedBitmap.getHeight();

        if (fullWidth <= 0 || fullHeight <= 0) {
            return;
        }

        // The bitmap is scaled to fill the view width. Example: a 300 px wide view with a 600x1600
        // bitmap gives scale 0.5 and a scaled height of 800; with a view 200 px tall, maxOffset is
        // 600.
        float scale = 1f * viewWidth / fullWidth;

        int maxOffset = (int) (fullHeight * scale - viewHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // An offscreen layer is needed so that SRC_IN blends against the rounded mask only, not
        // against what is already on screen.
        int saved = canvas.saveLayer(viewRect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // 在圆角区域内上下往复滚动图片
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // The white rounded rectangle acts as the mask; only its alpha matters for SRC_IN.
        canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);
        Xfermode oldMode = paint.getXfermode();
        // With SRC_IN, bitmap pixels are kept only where the mask was drawn, which clips the image
        // to the rounded corners.
        paint.setXfermode(xfermode);
        int offset = 3;
        if (cachedBitmap != null) {
            Matrix matrix = canvas.getMatrix();
            // Bounce: the offset falls by 3 each draw until it reaches -maxOffset, then rises back
            // to 0. With maxOffset 600 each leg takes 200 draws.
            if (scrollState == maxScrollState) {
                scrollOffset -= offset;
                if (scrollOffset < -maxOffset) {
                    scrollOffset = -maxOffset;
                    scrollState = minScrollState;
                }
            } else {
                scrollOffset += offset;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                    scrollState = maxScrollState;
                }
            }

            // Pre-operations apply in reverse, so the bitmap is scaled first and then shifted by
            // scrollOffset in view pixels.
            matrix.preTranslate(0, scrollOffset);
            matrix.preScale(scale, scale);
            canvas.drawBitmap(cachedBitmap, matrix, paint);
        } else {
            super.onDraw(canvas);
        }

        paint.setXfermode(oldMode);
        // Restoring to the saved count merges the masked layer back onto the canvas.
        canvas.restoreToCount(saved);
    }

    private void startScrolling() {
        // Clearing first keeps only one tick chain running.
        stopScrolling();
        handler.sendEmptyMessageDelayed(119, 50);
    }

    private void stopScrolling() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setStart(boolean start) {
        // Only changes how onDraw works and whether a later load caches or sets the bitmap; it
        // neither starts nor stops the tick.
        scrolling = start;
    }

    private void clearImage() {
        if (cachedBitmap != null) {
            // Only drops the reference; the bitmap itself is not recycled here.
            cachedBitmap = null;
        }

        setImageDrawable(null);
        setBackground(null);
    }

    public final void loadNetworkImage(String url, final int fallbackResId) {
        // Throws when called off the main thread, because the method touches view state directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
        }

        // The source switches to network even for an empty URL, so refreshImage afterwards takes
        // the network path.
        imageSource = "from_network";
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The current URL is remembered; results for an older URL fail the equality check below
        // and are discarded.
        this.imageUrl = url;
        final String requestUrl = url;
        Commons.loadImage(requestUrl, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String url, View view, final Bitmap bitmap) {
                // Results are also discarded if this view is not VISIBLE when they arrive.
                if (TextUtils.equals(requestUrl, imageUrl) && getVisibility() == View.VISIBLE) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                srcLoadState = 1;
                                // In scrolling mode the bitmap goes to cachedBitmap, not to the
                                // drawable, and the redraw tick starts.
                                if (scrolling) {
                                    cachedBitmap = bitmap;
                                    startScrolling();
                                } else {
                                    setImageBitmap(bitmap);
                                }
                            } else {
                                // A null bitmap shows the fallback passed to this call.
                                setImageResource(fallbackResId);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(String url, View view, FailReason failReason) {
                // Failures apply the fallback without the URL check used on success.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(fallbackResId);
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Everything is released on detach, so pending restore runnables are cancelled as they
        // have nothing left to do.
        stopScrolling();
        clearImage();
        uiHandler.removeCallbacks(restoreSrcRunnable);
        uiHandler.removeCallbacks(restoreBackgroundRunnable);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This also fires for visibility changes of ancestors, with changedView set to that
        // ancestor.
        if (visibility == VISIBLE) {
            refreshImage();
        } else if(visibility == INVISIBLE || visibility == GONE) {
            stopScrolling();
            // Release is only scheduled for loaded images, and earlier requests are removed so
            // each hide restarts the timer. Example: strength 2 waits 5000 ms.
            if (srcLoadState == 1) {
                uiHandler.removeCallbacks(restoreSrcRunnable);
                uiHandler.postDelayed(restoreSrcRunnable, getLatencyByStrength() * 1000);
            }

            if (backgroundLoadState == 1) {
                uiHandler.removeCallbacks(restoreBackgroundRunnable);
                uiHandler.postDelayed(restoreBackgroundRunnable, getLatencyByStrength() * 1000);
            }
        }
    }

    private void refreshImage() {
        // The tick restarts whenever the view is shown or attached.
        if(scrolling) {
            startScrolling();
        }
        // Cancelled first, so a quick hide and show keeps the loaded images.
        uiHandler.removeCallbacks(restoreSrcRunnable);
        uiHandler.removeCallbacks(restoreBackgroundRunnable);
        if (imageSource.equals("from_network")) {
            // In scrolling mode getDrawable() stays null, because the bitmap is only cached, so
            // every refresh fetches the URL again.
            if (srcLoadState == 0 || getDrawable() == null) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadNetworkImage(imageUrl, fallbackResId);
                }
            }
        } else if (imageSource.equals("from_resource")) {
            if (hasSrcResource) {
                if (srcLoadState == 0 || getDrawable() == null) {
                    new StringBuilder().append(TAG).append(hashCode());
                    // Set through super with the stored resource id, and src is then marked as
                    // loaded.
                    super.setImageDrawable(getResources().getDrawable(srcResId));
                    srcLoadState = 1;
                }
            }
        }

        if (hasBackgroundResource) {
            // The background is also reloaded whenever the src drawable is missing, not only when
            // the background is unloaded.
            if (backgroundLoadState == 0 || getDrawable() == null) {
                new StringBuilder().append(TAG).append(hashCode());
                super.setBackground(getResources().getDrawable(backgroundResId));
                backgroundLoadState = 1;
            }
        }
    }

    private int getLatencyByStrength() {
        // The result is in seconds and the callers multiply it by 1000; unknown strengths fall
        // back to 15.
        switch (latencyStrength) {
            case 0: // 延迟30秒
                return 30;

            case 1: // 延迟15秒
                return 15;

            case 2: // 延迟5秒
                return 5;

            default:
                return 15;
        }
    }
}
