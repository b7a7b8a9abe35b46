/*
 * Draws a horizontal progress bar in blue or orange: a gray rounded track, a bitmap-built primary
 * fill, and a solid rounded secondary fill drawn on top. The primary fill is assembled once per
 * color from a repeating background piece and a right-hand end piece, cached in a public field,
 * then stretched to the current progress width on each draw. Setters store the value and request a
 * redraw through postInvalidate, and onDraw derives the fill widths from progress and max.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cm.common.device.DeviceUtils;
import com.cmcm.livesdk.R;

public class GiftExperienceProgressBar extends View {

    private Paint paint;

    private long progress;
    private long secondaryProgress;
    private long max;

    public Bitmap blueProgressBitmap;
    public Bitmap blueBgBitmap;
    public Bitmap blueTopBitmap;
    private int cornerRadius;
    public Bitmap orangeProgressBitmap;
    public Bitmap orangeBgBitmap;
    public Bitmap orangeTopBitmap;
    /**
     * Chooses which bitmap set and secondary color onDraw uses; each color's cached fill is built
     * lazily on first need.
     */
    public COLOR color = COLOR.BLUE;

    public enum COLOR {BLUE, ORANGE}

    public GiftExperienceProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public GiftExperienceProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftExperienceProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        max = 100;
        blueBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gift_second_progress_bg);
        blueTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gift_second_progress_top);
        orangeBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gift_second_progress_bg_orange);
        orangeTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gift_second_progress_top_orange);
        cornerRadius = DeviceUtils.dpToPx(getContext(), 8);
    }

    // Tiles the background piece leftwards from the top piece, which sits at the right end.
    private Bitmap buildProgressBitmap(int width) {
        try {
            Bitmap topBitmap = blueTopBitmap;
            Bitmap bgBitmap = blueBgBitmap;
            if (color != COLOR.BLUE) {
                topBitmap = orangeTopBitmap;
                bgBitmap = orangeBgBitmap;
            }
            int calcWidth = width - topBitmap.getWidth() + bgBitmap.getWidth();
            // Number of background tiles needed to cover the space left of the top piece, rounded
            // up: e.g. width 300, top 40, bg 20 gives (300 - 40 + 20 - 1) / 20 = 13 tiles, placed
            // at x = 240, 220, ... 0.
            int count = (calcWidth - 1) / bgBitmap.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setColor(Color.WHITE);
            for (int j = 1; j <= count; j++) {
                // Tiles step leftwards from the top piece; when the remaining space is not a
                // multiple of the tile width, the last tile starts at a negative x and is clipped.
                bitmapCanvas.drawBitmap(bgBitmap, width - topBitmap.getWidth() -  bgBitmap.getWidth() * j, 0, bitmapPaint);
            }
            bitmapCanvas.drawBitmap(topBitmap, width - topBitmap.getWidth(), 0, bitmapPaint);
            if (color == COLOR.BLUE) {
                blueProgressBitmap = bitmap;
            } else {
                orangeProgressBitmap = bitmap;
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int viewHeight = getHeight();
        // Skips drawing before layout and when max is zero, which would otherwise divide by zero
        // below.
        if (width == 0 || viewHeight == 0 || max == 0) return;
        float fullWidth = width;
        paint.setColor(0xFF696872);
        canvas.drawRoundRect(new RectF(0, 0, width, viewHeight), cornerRadius, cornerRadius, paint);

        if (progress > 0) {
            if (progress <= max) {
                // Progress above max keeps the full view width; e.g. progress 30 of 100 on a 300
                // px view gives a 90 px fill.
                width = (int) (((float) progress / (float) max) * width);
            }
            Bitmap progressBitmap = color == COLOR.BLUE ? blueProgressBitmap : orangeProgressBitmap;
            // The cached bitmap is built at the width of the first draw and is later only scaled
            // into the current rect.
            if (progressBitmap == null) progressBitmap = buildProgressBitmap(width);
            paint.setColor(Color.WHITE);
            if (progressBitmap != null) {
                canvas.drawBitmap(progressBitmap, null, new RectF(0, 0, width, viewHeight), paint);
            }
        }

        if (secondaryProgress > 0) {
            // Drawn after the primary fill, so where both are shown the secondary covers it from
            // the left.
            paint.setColor(color == COLOR.BLUE ? 0xFF1AE5FF : 0xFFFF7501);
            float secondaryWidth = secondaryProgress <= max ? fullWidth * ((float) secondaryProgress / (float) max) : fullWidth;
            canvas.drawRoundRect(new RectF(0, 0, secondaryWidth, viewHeight), cornerRadius, cornerRadius, paint);
        }
    }

    public void setMax(long max) {
        this.max = max;
        postInvalidate();
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        postInvalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setSecondaryProgress(long secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        postInvalidate();
    }

    public long getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Ignores null and already recycled bitmaps.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        bitmap.recycle();
    }
}
