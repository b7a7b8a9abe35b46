/*
 * Builds a tag image in an offscreen bitmap while measuring: a filled four-sided shape with a
 * slanted right edge and centered white text. It then screen-blends that bitmap onto the view when
 * drawing. onMeasure creates both the paint and the bitmap that onDraw reads, so a measure pass
 * has to run before the first draw.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class MainHostTagView extends View {
    private int tagWidth;
    private int tagHeight;

    private String text;
    private String fillColor;

    private Paint paint;
    private Bitmap bitmap;

    public MainHostTagView(Context context, String text, String fillColor, int tagWidth, int tagHeight) {
        super(context);
        this.text = text;
        this.fillColor = fillColor;
        this.tagWidth = tagWidth;
        this.tagHeight = tagHeight;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This paint is used only in onDraw to composite the finished bitmap, with filtering for
        // smoother scaling.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Paint anchorTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anchorTagPaint.setAntiAlias(true);
        anchorTagPaint.setFilterBitmap(true);
        // Runs on every measure pass, so the bitmap is rebuilt each time; the constructor's
        // fillColor must be a string Color.parseColor accepts, its text not null and tagHeight
        // above 0.
        anchorTagPaint.setColor(Color.parseColor(fillColor));
        anchorTagPaint.setStyle(Paint.Style.FILL);

        // The bitmap is 40 px wider than tagWidth so the slanted edge fits. With tagWidth 100 and
        // tagHeight 30 it is 140x30, and the path's top edge ends at x=130 while its bottom edge
        // ends at x=88, which gives the slant.
        bitmap = Bitmap.createBitmap(tagWidth + 40, tagHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(tagWidth + 30, 0);
        path.lineTo(tagWidth + 30 - 42, tagHeight);
        path.lineTo(0, tagHeight);
        path.close();
        c.drawPath(path, anchorTagPaint);

        anchorTagPaint.setTextSize(DimenUtils.dpToPx(13));
        anchorTagPaint.setColor(0xFFFFFFFF);
        anchorTagPaint.setTextAlign(Paint.Align.CENTER);
        // CENTER alignment makes x the middle of the text, so the text centers on tagWidth / 2.
        // The baseline sits one pixel below the integer middle, for example 16 when tagHeight is
        // 30.
        c.drawText(text, tagWidth / 2, tagHeight / 2 + 1, anchorTagPaint);
    }

    @Override protected void onDraw(Canvas canvas) {
        // The layer covers only the bitmap's area and is kept at alpha 250 of 255. restoreToCount
        // pops it at the end of the method.
        int saved = canvas.saveLayerAlpha(0, 0, tagWidth + 40, tagHeight, 250, Canvas.ALL_SAVE_FLAG);

        super.onDraw(canvas);

        // SCREEN blends the tag bitmap with whatever super.onDraw drew into the layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.restoreToCount(saved);
    }

    protected MainHostTagView() {
        super(null);
    }
}
