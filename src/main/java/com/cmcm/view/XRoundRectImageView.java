/*
 * An image view that draws its loaded bitmap itself, with rounded corners and an optional
 * rotation, whenever rounding or rotation is on and a bitmap has been captured. displayImage wraps
 * the caller's callback so the loaded bitmap is stored in sourceBitmap before the caller hears of
 * it; setSourBitmap sets it directly. onDraw fills white corner wedges in an offscreen layer and
 * then draws the bitmap over them with XOR, so the corners turn transparent where the bitmap
 * covers them. For odd quarter turns it rotates about the centre and scales by a factor computed
 * once from the cached view size. setNormalAndRotatedScaleType chooses the scale type each drawing
 * path applies.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.utils.OnVisibleChangeListener;

public class XRoundRectImageView extends LowMemImageView
        implements OnVisibleChangeListener {

    private static final String TAG = XRoundRectImageView.class.getName();
    /**
     * Corner radii in pixels. The default of 10 is scaled by density only when the view is built
     * without attributes.
     */
    private int roundWidth = 10;
    private int roundHeight = 10;
    private boolean roundLeft = true;
    private boolean roundRight = true;
    /**
     * Static, so one paint is shared by every instance. onDraw changes its transfer mode
     * temporarily and must put it back.
     */
    private static Paint sPaint;
    private int rotation = 0;

    private ScaleType normalScaleType;

    private ScaleType rotatedScaleType;

    private boolean scaleTypeChanged = false;

    private PicStatus picStatus = null;

    private Bitmap sourceBitmap;
    /**
     * Working copy of the image matrix, reused on each draw, so rotation and scaling never change
     * ImageView's own matrix.
     */
    Matrix drawMatrix = new Matrix();
    private int spareIntA = 0;
    private int spareIntB = 0;
    /**
     * Set by setLayoutParamsSwapped; makes the one-time size computation read width and height the
     * other way round.
     */
    private boolean sizeSwapped = false;

    private float scaleFactor;
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * Latch for scaleFactor. Once it is true, later draws reuse the same factor even if the view
     * is resized.
     */
    private boolean sizeComputed = false;

    public XRoundRectImageView(Context context) {
        this(context, null);
    }

    public XRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRoundRectImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Attribute dimensions arrive already in pixels. If an attribute is absent, the raw
        // default of 10 px is kept unscaled, whereas the no-attributes path turns 10 into 20 px at
        // density 2.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.XRoundRectImageView);
            roundWidth = a.getDimensionPixelSize(
                R.styleable.XRoundRectImageView_xRoundWidth, roundWidth);
            roundHeight = a.getDimensionPixelSize(
                R.styleable.XRoundRectImageView_xRoundHeight, roundHeight);
            // refresh the corner visibility
            roundLeft = a.getBoolean(
                R.styleable.XRoundRectImageView_xRoundLeft, true);
            roundRight = a.getBoolean(
                R.styleable.XRoundRectImageView_xRoundRight, true);
            a.recycle();
        } else {
            // use density to meet all screen-size
            DisplayMetrics metrics = context.getResources()
                    .getDisplayMetrics();
            roundWidth = (int) (roundWidth * metrics.density);
            roundHeight = (int) (roundHeight * metrics.density);
        }

        // The first instance creates the shared paint and later instances reuse it.
        if (sPaint == null) {
            sPaint = new Paint();
            sPaint.setColor(Color.WHITE);
            sPaint.setAntiAlias(true);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        new StringBuilder("setLayoutParams  ImageView = ").append(params.width).append(" : ").append(params.height);
        new StringBuilder("  setLayoutParamsXRoundRectImageView.this= ").append(this.hashCode());
        Log.getStackTraceString(new Throwable());
        super.setLayoutParams(params);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both rounding flags default to true, so once a bitmap is captured the custom path is
        // normally taken. Otherwise plain ImageView drawing is used.
        if ((roundLeft || roundRight || this.rotation != 0)
                && sourceBitmap != null) {

            // Applied before getImageMatrix is read below, so the matrix reflects the rotated
            // scale type. ImageView ignores a repeat call with the type already set.
            if (scaleTypeChanged && rotatedScaleType != null) {
                setScaleType(rotatedScaleType);
            }

            // The offscreen layer limits the XOR to the wedges and bitmap drawn here, not to
            // whatever lies beneath the view.
            int saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(),
                getMeasuredHeight(), sPaint, Canvas.ALL_SAVE_FLAG);
            Xfermode backUp = sPaint.getXfermode();
            new StringBuilder("onDraw ImageView = ").append(getWidth()).append(" : ").append(getHeight());
            new StringBuilder(" onDrawBitmap = ").append(sourceBitmap.getWidth()).append(" : ").append(sourceBitmap.getHeight());
            new StringBuilder("onDraw 11111 XRoundRectImageView.this= ").append(this.hashCode());
            new StringBuilder("onDraw  mUrl = ").append(imageUrl);
            if (roundLeft) {
                Path path = new Path();
                // Top-left wedge: from (0, rh) up to the corner, across to (rw, 0), then back
                // along the ellipse in (0, 0, 2rw, 2rh), sweeping from -90 to -180 degrees. With
                // rw = rh = 10 the arc runs from (10, 0) to (0, 10).
                path.moveTo(0, roundHeight);
                path.lineTo(0, 0);
                path.lineTo(roundWidth, 0);
                path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2),
                    -90, -90);
                path.close();
                canvas.drawPath(path, sPaint);

                Path path2 = new Path();
                // Bottom-left mirror of the top-left wedge; the arc starts at the bottom (90
                // degrees) and sweeps to the left edge.
                path2.moveTo(0, getHeight() - roundHeight);
                path2.lineTo(0, getHeight());
                path2.lineTo(roundWidth, getHeight());
                path2.arcTo(new RectF(0, getHeight() - roundHeight * 2,
                    0 + roundWidth * 2, getHeight()), 90, 90);
                path2.close();
                canvas.drawPath(path2, sPaint);
            }

            if (roundRight) {
                Path path2 = new Path();
                // Top-right wedge; the arc sweeps from the top (-90 degrees) to the right edge at
                // (width, rh).
                path2.moveTo(getWidth(), roundHeight);
                path2.lineTo(getWidth(), 0);
                path2.lineTo(getWidth() - roundWidth, 0);
                path2.arcTo(new RectF(getWidth() - roundWidth * 2, 0,
                    getWidth(), 0 + roundHeight * 2), -90, 90);
                path2.close();
                canvas.drawPath(path2, sPaint);

                Path path21 = new Path();
                // Bottom-right wedge; after the lines the path sits at (width, height - rh), where
                // the 0-degree arc starts, and it sweeps 90 degrees to (width - rw, height).
                path21.moveTo(getWidth() - roundWidth, getHeight());
                path21.lineTo(getWidth(), getHeight());
                path21.lineTo(getWidth(), getHeight() - roundHeight);
                path21.arcTo(new RectF(getWidth() - roundWidth * 2,
                    getHeight() - roundHeight * 2, getWidth(), getHeight()),
                    0, 90);
                path21.close();
                canvas.drawPath(path21, sPaint);
            }

            // With XOR, pixels where the bitmap overlaps a white wedge become transparent, and the
            // bitmap elsewhere is drawn as usual.
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            Matrix theMatrix = getImageMatrix();
            drawMatrix.set(theMatrix);
            // Integer division picks odd quarter turns: 90 gives 1 and 270 gives 3 (rotated and
            // rescaled), while 180 gives 2 and 45 gives 0 (left as is).
            if ((rotation / 90) % 2 != 0) {
                drawMatrix.postRotate(rotation, getWidth()/2, getHeight()/2);
                if (!sizeComputed) {
                    ScaleType curScaleType = getScaleType();
                    if ((rotation / 90) % 2 != 0) {
                        // The first non-zero size is cached. If the view still measures zero,
                        // sizeComputed stays false and the computation is tried again on the next
                        // draw.
                        if (cachedWidth == 0) {
                            cachedWidth = getWidth();
                        }
                        if (cachedHeight == 0) {
                            cachedHeight = getHeight();
                        }
                        if (cachedWidth != 0 && cachedHeight != 0) {
                            if (sizeSwapped) {
                                cachedWidth = getHeight();
                                cachedHeight = getWidth();
                            }

                            // A 300x200 view gives 1.5 under CENTER_CROP, which always uses the
                            // larger side over the smaller. Other scale types, or a swapped size,
                            // use height over width, here 200/300 ≈ 0.667.
                            if (curScaleType == ScaleType.CENTER_CROP
                                    && !sizeSwapped) {
                                if (cachedHeight > cachedWidth) {
                                    scaleFactor = cachedHeight
                                            / (cachedWidth + 0f);
                                } else {
                                    scaleFactor = cachedWidth
                                            / (cachedHeight + 0f);
                                }
                            } else {
                                scaleFactor = cachedHeight
                                        / (cachedWidth + 0f);
                            }
                            sizeComputed = true;
                        }
                    } else {
                        scaleFactor = 1f;
                        sizeComputed = true;
                    }
                }
                // The scale is applied after the rotation and about the same centre, so the
                // rotated image stays centred.
                drawMatrix.postScale(scaleFactor, scaleFactor,
                    getWidth() / 2, getHeight() / 2);
            }

            canvas.drawBitmap(sourceBitmap, drawMatrix, sPaint);
            // Restoring the transfer mode keeps the shared paint drawing wedges normally for every
            // instance; restoreToCount then composites the layer onto the canvas.
            sPaint.setXfermode(backUp);
            canvas.restoreToCount(saveCount);

        } else {
            // The non-custom path switches back to the normal scale type that
            // setNormalAndRotatedScaleType stored.
            if (scaleTypeChanged) {
                if (null != normalScaleType) {
                    setScaleType(normalScaleType);
                }
            }
            super.onDraw(canvas);
        }
    }

    public void setPicStatus(PicStatus picStatus) {
        this.picStatus = picStatus;
    }

    @Override
    public final void displayImage(String url, int targetWidth) {
        displayImage(url, targetWidth, null);
    }

    public final void displayImage(String url, int targetWidth,
            ImageUtils.LoadImageCallback callback) {
        // The bitmap is captured before the caller is notified. A failed load leaves the previous
        // sourceBitmap in place, so onDraw keeps drawing it.
        ImageUtils.LoadImageCallback newCallback = new ImageUtils.LoadImageCallback() {
            @Override
            public final void onLoaded(String imageUri, View view,
                    Bitmap loadedImage) {
                XRoundRectImageView.this.sourceBitmap = loadedImage;
                if (callback != null) {
                    callback.onLoaded(imageUri, view, loadedImage);
                }
            }

            @Override
            public final void onLoadFailed(String imageUri, View view,
                    FailReason failReason) {
                if (callback != null) {
                    callback.onLoadFailed(imageUri, view, failReason);
                }
            }
        };
        super.loadImage(url, targetWidth, newCallback);
    }

    /**
     * No invalidate happens here, so the new bitmap appears on the next redraw.
     */
    public void setSourBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public final void setNormalAndRotatedScaleType(
            ScaleType normalScaleType, ScaleType rotatedScaleType) {
        // Nothing needs switching when both types match each other and the current type.
        if (normalScaleType == rotatedScaleType
                && normalScaleType == getScaleType()) {

            scaleTypeChanged = false;
            return;
        }
        // A null argument means "keep the current scale type" for that path.
        if (null == normalScaleType) {
            normalScaleType = getScaleType();
        }

        if (null == rotatedScaleType) {
            rotatedScaleType = getScaleType();
        }

        // After substitution the two types may match; the type is then applied at once and onDraw
        // does no switching.
        if (normalScaleType == rotatedScaleType) {
            setScaleType(normalScaleType);
            scaleTypeChanged = false;
            return;
        }

        this.normalScaleType = normalScaleType;
        this.rotatedScaleType = rotatedScaleType;

        // From here on, onDraw applies rotatedScaleType on the custom path and normalScaleType on
        // the plain path.
        scaleTypeChanged = true;
    }

    public final void loadImageUrl(String url, int placeholderResId) {
        displayImage(url, placeholderResId);
    }

    public final void setLayoutParamsSwapped(ViewGroup.LayoutParams params) {
        // Calls super directly, bypassing this class's setLayoutParams. The swap only affects
        // scaleFactor if it has not yet been computed.
        super.setLayoutParams(params);
        sizeSwapped = true;
    }

    public interface PicStatus {
    }

}
