/*
 * Keeps a list of WrapBitmap overlays and repaints all of them whenever the view is invalidated.
 * Each is placed at its location's top-left corner, then scaled and rotated about its center. As a
 * VideoEditHandler.BitmapRenderer, drawBitmap adds an overlay, eraseBitmap removes one and render
 * forces a repaint. Overlays draw in insertion order, so later ones cover earlier ones.
 */
package com.cmcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralviria.recordlib.service.model.base.WrapBitmap;

import java.util.ArrayList;
import java.util.List;

public class TextChartletPreView extends View implements VideoEditHandler.BitmapRenderer{

    private List<WrapBitmap> bitmaps = new ArrayList<>();

    private Paint paint;

    private Matrix matrix;

    public TextChartletPreView(Context context) {
        super(context);
        initPaint();
    }

    public TextChartletPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextChartletPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextChartletPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Matrix is reused for all bitmaps, and setTranslate resets it first, so no transform
        // carries over from the previous bitmap. Scale is applied before rotation, and both pivot
        // on the bitmap's reported center.
        for (WrapBitmap bmp : bitmaps){
            matrix.setTranslate(bmp.getLoc().left, bmp.getLoc().top);
            float cx = bmp.getCenterX();
            float cy = bmp.getCenterY();
            if(bmp.getScale() != 1f){
                matrix.postScale(bmp.getScale(), bmp.getScale(), cx, cy);
            }
            if(bmp.getRotate() != 0f){
                matrix.postRotate(bmp.getRotate(), cx, cy);
            }
            canvas.drawBitmap(bmp.getBitmap(), matrix, paint);

        }
    }

    @Override
    public final void drawBitmap(WrapBitmap bmp) {
        // contains compares with equals, so an overlay already in the list is not added twice. A
        // redraw is requested either way, which lets callers push changed state for an existing
        // overlay.
        if(!bitmaps.contains(bmp)){
            bitmaps.add(bmp);
        }
        invalidate();
    }

    @Override
    public final void eraseBitmap(WrapBitmap bmp) {
        // Null or unknown overlays are ignored but still trigger a redraw.
        if(bmp != null && bitmaps.contains(bmp)){
            bitmaps.remove(bmp);
        }
        invalidate();
    }

    @Override
    public final void render() {
        invalidate();
    }
}
