/*
 * Draws a bitmap cropped to a circle, optionally ringed by one or two filled border circles, with
 * an optional small badge bitmap near the lower right of the circle. Border thickness and colors
 * come from XML attributes or setBorder, and updatePadding turns them into extra start padding.
 * onMeasure caches the measured size that onDraw and drawRing both read. onDraw draws the rings
 * straight onto the canvas, then masks the image inside an offscreen layer with SRC_IN, then draws
 * the badge on top. The badge bitmap is set directly, from a badge resource id, or from a URL
 * loaded asynchronously.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cm.common.common.DimenUtils;
import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.R;

public class RoundImageView extends LowMemImageView {

    /**
     * Taken from the current BitmapDrawable in each onDraw, so drawRing only works after onDraw
     * has assigned it; the color, style and anti-aliasing set on it stay on the drawable's own
     * paint.
     */
    private Paint paint;

    private int borderThickness = 0;
    /**
     * Zero is the "unset" value for the colors and for borderOffset, so a fully transparent color
     * (0) from XML or setBorder counts as no border.
     */
    private final int reserved = 0;

    private int borderOutsideColor = reserved;
    private int borderInsideColor = reserved;

    private int viewWidth = reserved;
    private int viewHeight = reserved;

    private int contentBackground = reserved;

    /**
     * Extra start padding already applied for the border; while it is nonzero updatePadding does
     * nothing, so the padding is added at most once per instance.
     */
    int borderOffset = reserved;

    private BitmapDrawable labelDrawable = null;

    int labelWidth = 0;
    int labelHeight = 0;

    public RoundImageView(Context context) {
        super(context);
    }

    /**
     * Stores only the outside color and thickness; padding is not adjusted here, so borderOffset
     * stays 0 until setBorder runs updatePadding.
     */
    public RoundImageView(Context context, int borderOutsideColor,
                          int borderThickness) {
        super(context);
        this.borderOutsideColor = borderOutsideColor;
        this.borderThickness = borderThickness;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Sets both colors to the same value, so a nonzero color takes the two-ring branch in onDraw,
     * and the padding offset, if not already set, becomes twice the thickness: setBorder(4, color)
     * adds 8px of start padding.
     */
    public final void setBorder(int thickness, int color) {
        this.borderThickness = thickness;
        this.borderInsideColor = color;
        this.borderOutsideColor = color;

        updatePadding();

        invalidate();
    }

    private void updatePadding() {
        // Once a nonzero offset has been applied, later border changes leave the padding as it is.
        if (borderOffset != reserved) {
            return;
        }

        // Matches the radius choice in onDraw: two rings take two thicknesses of room, one ring
        // takes one.
        if (borderInsideColor != reserved && borderOutsideColor != reserved) {
            // draw border inside   +   (上面的效果)->draw border outside
            borderOffset = borderThickness * 2;
        } else if (borderInsideColor != reserved
                && borderOutsideColor == reserved) {
            // draw border inside
            borderOffset = borderThickness;
        } else if (borderInsideColor == reserved
                && borderOutsideColor != reserved) {
            borderOffset = borderThickness;
        } else {
            // no border
            borderOffset = 0;
        }

        // Only the start side grows; top, end and bottom keep their current values.
        setPaddingRelative(getPaddingStart() + borderOffset, getPaddingTop(),
                getPaddingEnd(), getPaddingBottom());
    }

    /**
     * The colors must be read before updatePadding runs, because it picks the offset from them;
     * the TypedArray is recycled only after every value has been read.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.roundedimageview);

        borderThickness = a.getDimensionPixelSize(
                R.styleable.roundedimageview_border_thickness, 0);

        // draw border outside
        borderOutsideColor = a.getColor(
                R.styleable.roundedimageview_border_outside_color, reserved);
        // draw border inside
        borderInsideColor = a.getColor(
                R.styleable.roundedimageview_border_inside_color, reserved);

        contentBackground = a.getColor(
                R.styleable.roundedimageview_content_background, reserved);

        updatePadding();

        readLabelSize(context, attrs);

        a.recycle();
    }

    /**
     * Badge size comes from the EmojiTextView image_width and image_height attributes, each
     * defaulting to 11dp; with a null context or null attrs the size stays 0 by 0 until
     * setLabelSize is called.
     */
    private void readLabelSize(Context context, AttributeSet attrs) {

        if (attrs != null && context != null) {
            Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(attrs,
                    R.styleable.EmojiTextView, 0, 0);
            if (a != null) {
                setLabelSize(a.getDimensionPixelSize(
                        R.styleable.EmojiTextView_image_width,
                        DeviceUtils.dp2px(context, 11)), a
                        .getDimensionPixelSize(
                                R.styleable.EmojiTextView_image_height,
                                DeviceUtils.dp2px(context, 11)));
                a.recycle();
                return;
            }
            setLabelSize(DeviceUtils.dp2px(context, 11),
                    DeviceUtils.dp2px(context, 11));
        }
    }

    public final void setLabelSize(int w, int h) {
        labelWidth = w;
        labelHeight = h;
    }

    public void setLabelBitmap(BitmapDrawable d) {
        labelDrawable = d;
    }

    /**
     * AccountInfo.getBadgeIcon returns -1 when the type has no badge, which clears the label; any
     * other id must name a bitmap resource for the cast to hold. No invalidate is issued, so the
     * change shows on the next redraw.
     */
    public void setVirefiedType(int type) {
        int drawableId = AccountInfo.getBadgeIcon(type);
        if (drawableId != -1) {
            BitmapDrawable bd = (BitmapDrawable) getContext().getResources()
                    .getDrawable(drawableId);
            setLabelBitmap(bd);
        } else {
            setLabelBitmap(null);
        }
    }

    /**
     * An empty or null URL clears the badge at once; otherwise the badge is replaced only when the
     * load finishes, and a failed load clears it without requesting a redraw.
     */
    public void setVirefiedImg(String url) {
        if (TextUtils.isEmpty(url)) {
            setLabelBitmap(null);
        } else {
            ImageUtils.loadImageDefault2(
                    url,
                    new ImageUtils.LoadImageCallback() {
                        @Override
                        public void onLoaded(String imageUri, View view,
                                             Bitmap loadedImage) {
                            setLabelBitmap(new BitmapDrawable(
                                    getContext().getResources(),
                                    loadedImage));
                            // postInvalidate can be called from any thread; a redraw is requested
                            // only while the view is visible.
                            if(getVisibility() == View.VISIBLE) {
                                postInvalidate();
                            }
                        }

                        @Override
                        public void onLoadFailed(String imageUri, View view,
                                                 FailReason failReason) {
                            setLabelBitmap(null);
                        }
                    });
        }
    }

    public final void loadImage(String url, int res) {
        displayImage(url, res);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw and drawRing; until the first measure both are 0, and onDraw falls
        // back to plain ImageView drawing.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        // Missing images, non-bitmap drawables and unmeasured views are drawn by the parent as an
        // ordinary rectangular image.
        if (drawable == null || !(drawable instanceof BitmapDrawable)
                || viewHeight <= 0 || viewWidth <= 0) {
            super.onDraw(canvas);
            return;
        }

        setBackground(null);

        BitmapDrawable bd = (BitmapDrawable) drawable;

        Bitmap b = bd.getBitmap();

        // A null or recycled bitmap draws nothing at all, not even the rings.
        if (b == null || b.isRecycled()) {
            return;
        }

        paint = bd.getPaint();

        int radius = 0;
        // The radius is half the shorter side minus the border room. Example: a 100x80 view,
        // thickness 4, both colors: width 80, radius 40 - 8 = 32, an outside disc of radius 40,
        // then an inside disc of radius 36 over it, leaving a 4px band of the outside color.
        if (borderInsideColor != reserved && borderOutsideColor != reserved) {
            // draw border inside + (上面的效果)->draw border outside
            int width = viewWidth;
            if (viewWidth >= viewHeight) {
                width = viewHeight;
            }
            radius = (width / 2) - borderThickness * 2;
            drawRing(canvas, radius + borderThickness * 2, borderOutsideColor);
            drawRing(canvas, radius + borderThickness, borderInsideColor);
        } else if (borderInsideColor != reserved
                && borderOutsideColor == reserved) {
            // draw border inside
            int width = viewWidth;
            if (viewWidth >= viewHeight) {
                width = viewHeight;
            }

            radius = (width / 2) - borderThickness;
            drawRing(canvas, radius + borderThickness, borderInsideColor);
        } else if (borderInsideColor == reserved
                && borderOutsideColor != reserved) {
            int width = viewWidth;
            if (viewWidth >= viewHeight) {
                width = viewHeight;
            }

            radius = (width / 2) - borderThickness;
            drawRing(canvas, radius + borderThickness, borderOutsideColor);
        } else {
            int width = viewWidth;
            if (viewWidth >= viewHeight) {
                width = viewHeight;
            }

            radius = (width / 2);
        }

        // The rings are already on the main canvas; drawing the mask and image in this separate
        // layer keeps SRC_IN from testing against them, and restoreToCount composites the layer
        // back.
        int count = canvas.saveLayer(new RectF(0, 0, getMeasuredWidth(),
                        getMeasuredHeight()), null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
                        | Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
        );

        paint.setAntiAlias(true);
        // Clears the layer to transparent so only the mask circle drawn next has alpha for SRC_IN
        // to keep.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff000000);
        // The mask radius also subtracts the start padding, which includes borderOffset; in the
        // example above with no other padding, paddingStart is 8 and the image circle has radius
        // 24.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius
                - getPaddingStart(), paint);

        Xfermode mode = paint.getXfermode();//得到之前的设置

        // super.onDraw draws the bitmap through the drawable's paint, which now carries SRC_IN, so
        // only pixels over the opaque mask remain.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        super.onDraw(canvas);

        // Restores the earlier transfer mode so later draws with the drawable's paint are not
        // masked.
        paint.setXfermode(mode);

        if (labelDrawable != null) {

            // 角标画在圆的右下方
            int offset = labelWidth / 2;
            // Example: radius 40, labelWidth 22: offset 11, d = 56.56 - 15.554 - 40 = 1.006, d /
            // 1.414 is about 0.71, rounded by the +0.5 to 1, plus 1dp; the badge's lower right
            // corner sits that far in from (centerX + 40, centerY + 40).
            double d = radius * 1.414f - offset * 1.414f
                    - radius;
            int emojBorderOffset = (int) ((d) / 1.414 + 0.5)
                    + DimenUtils.dp2px(1);

            // Each axis is measured from the circle's center, so the label sits on the diagonal
            // to the lower right of that center.
            Rect dst2 = new Rect(
                    viewWidth / 2 + radius - labelWidth - emojBorderOffset,
                    viewHeight / 2 + radius - labelWidth - emojBorderOffset,
                    viewWidth / 2 + radius - emojBorderOffset,
                    viewHeight / 2 + radius - emojBorderOffset);

            // A null source rect scales the whole badge bitmap into dst2; it is drawn with the
            // label's own paint after the mask step, so it shows over the image and can extend
            // past the circle.
            canvas.drawBitmap(labelDrawable.getBitmap(), null, dst2,
                    labelDrawable.getPaint());
        }

        canvas.restoreToCount(count);
    }

    /**
     * Fills a solid disc rather than a stroke; the inner ring and the image are drawn over its
     * middle afterwards, so only an outer band of each disc stays visible.
     */
    private void drawRing(Canvas canvas, int radius, int color) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }
}
