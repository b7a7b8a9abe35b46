/*
 * Draws the image with separately rounded corners. The normal ImageView output is rendered into an
 * offscreen bitmap, which is then composited over a rounded-rectangle path drawn on the real
 * canvas. The four radius fields feed that path, and every draw allocates a new bitmap, path and
 * outline paint.
 */
package com.torrovex.cmvideo.chat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.widget.ImageView;

import com.cm.common.common.DimenUtils;

/**
 * 设置Imageview圆角
 */

public class SelectableRoundedCornersImageView extends ImageView {

    public static final String TAG = "SelectableRoundedCornersImageView";
    private int maxSpace = 0;
    private Paint bitmapPaint = new Paint();//画笔
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private Path clipPath;

    protected SelectableRoundedCornersImageView() {
        super(null);
    }

    /**
     * Computed lazily on the first call and cached. A stored value of zero or less triggers the
     * computation again.
     */
    private int getMaxSpace() {
        if (maxSpace <= 0) {
            maxSpace = DimenUtils.a(getContext(), 350f);
        }
        return maxSpace;
    }

    @Override
    public void setImageResource(int resId) {
        // Decodes the resource into a bitmap, so every image reaches the view through
        // setImageBitmap.
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The offscreen bitmap is view-sized, so the view needs a nonzero width and height by the
        // time it draws.
        Bitmap bmTemp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bmTemp);
        super.onDraw(temp);//拿到下层view绘制的内容

        int w = bmTemp.getWidth();//获取内容宽度
        int h = bmTemp.getHeight();//获取内容高度
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(0xff424242);

        // SRC_IN keeps source pixels only where the destination already has coverage. That is why
        // the rounded path is drawn to the canvas before the bitmap.
        Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bitmapPaint.setXfermode(mXfermode);

        //绘制四个圆角矩形
        clipPath = new Path();
        // addRoundRect takes x/y radius pairs clockwise from the top-left corner. Each corner
        // repeats one value for both axes, which gives circular corners.
        float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius
                , bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};

        clipPath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);

        Paint creatPait = new Paint();
        creatPait.setAntiAlias(true);
        canvas.drawPath(clipPath, creatPait);//canvas创建内容

        canvas.drawBitmap(bmTemp, 0, 0, bitmapPaint);
    }
}
