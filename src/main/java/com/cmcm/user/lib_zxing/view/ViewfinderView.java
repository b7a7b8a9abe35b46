/*
 * Draws the scanner overlay around the rectangle from CameraManager.get().getFramingRect().
 * Outside that rectangle it draws a mask; inside it draws either a result bitmap or four corner
 * brackets, a moving laser image and the candidate points reported through possibleResultPoints.
 * The constructor reads the innerrect attributes and also writes CameraManager's static
 * frameMargin, frameWidth and frameHeight. While scanning, every onDraw schedules the next one 20
 * ms later, so the laser keeps moving until a result bitmap is shown or the framing rect becomes
 * null.
 */
package com.cmcm.user.lib_zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.lib_zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;
import com.live.royal.R;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    private final Paint maskPaint;// 画笔对象
    private Bitmap resultBitmap;// 中间那块的结果图

    private final int maskColor;// 四周阴影区域的颜色
    private final int resultColor;// 结果图显示时的边框颜色
    private final int resultPointColor;// 特征点的颜色
    /**
     * Color of the corner brackets, taken from innerrect_laser_color with #45DDDD as the default.
     */
    private int laserColor;

    /**
     * Bracket arm length and thickness in pixels; the brackets are drawn just outside the frame.
     */
    private int cornerLength;
    private int cornerWidth;

    private int scanLineY;// 滚动扫描线的Y坐标
    private int scanSpeed;// 扫描线每次移动的像素,值越大扫描速度越快

    /**
     * Package-private so ViewfinderResultPointCallback can add to it. onDraw replaces it with a
     * fresh set whenever it holds points.
     */
    Collection<ResultPoint> possibleResultPoints;// 特征点的集合
    private Collection<ResultPoint> lastResultPoints;// 上一次特征点的集合
    private boolean showResultPoints;

    private Bitmap scanLightBitmap;// 滚动的激光线bitmap

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every time in onDraw().
        maskPaint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
        scanLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_light);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.innerrect);

        // Extract the custom attributes
        float framemargin = ta.getDimension(R.styleable.innerrect_framemargin, -1);
        // -1 marks an absent attribute, which leaves CameraManager.frameMargin as it was.
        if (framemargin != -1) {
            CameraManager.frameMargin = (int) framemargin;
        }

        // The frame is always 180 by 180 dp; no attribute changes it.
        CameraManager.frameWidth = DimenUtils.dpToPx(180);
        CameraManager.frameHeight = DimenUtils.dpToPx(180);

        laserColor = ta.getColor(R.styleable.innerrect_laser_color, Color.parseColor("#45DDDD"));
        // These defaults are raw pixels, since getDimension returns the default value unscaled.
        cornerLength = (int) ta.getDimension(R.styleable.innerrect_corner_length, 65);
        cornerWidth = (int) ta.getDimension(R.styleable.innerrect_corner_width, 15);

        ta.getDrawable(R.styleable.innerrect_scan_light);

        // This decode replaces the bitmap loaded above, using the scan_light attribute or the same
        // default drawable.
        scanLightBitmap = BitmapFactory.decodeResource(getResources(),
                ta.getResourceId(R.styleable.innerrect_scan_light, R.drawable.scan_light));

        // Pixels moved per frame; with the 20 ms redraw, the default of 5 moves the line about 250
        // pixels a second.
        scanSpeed = ta.getInt(R.styleable.innerrect_scan_speed, 5);

        showResultPoints = ta.getBoolean(R.styleable.innerrect_show_mart_points, true);

        // The TypedArray must be recycled after the last read, and nothing reads ta after this
        // line.
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // Without a framing rect nothing is drawn and no redraw is scheduled, so the animation
        // stops until something invalidates the view again.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 画扫描框外的半透明蒙层
        maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);// 如果返回了结果图bitmap，则显示结果的颜色，否则显示原背景色
        // Four bands cover everything except the frame, and the +1 counts right and bottom as
        // inside the frame. For a frame of 100,200,400,500 the bands are y 0 to 200, x 0 to 100, x
        // from 401 and y from 501.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);

        if (resultBitmap != null) {
            // 如果有返回结果图bitmap，则在中间框内画出“结果图”
            maskPaint.setAlpha(255);
            // No redraw is posted in this branch, so the view stays still until clearResultImage.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, maskPaint);
        } else {
            // 画自定义扫描框
            maskPaint.setColor(laserColor);
            maskPaint.setStyle(Paint.Style.FILL);

            // 四个角
            // 左上
            canvas.drawRect(frame.left - cornerWidth, frame.top, frame.left, frame.top + cornerLength, maskPaint);
            // Each corner is two bars outside the frame. With the defaults, the top-left corner
            // has a vertical bar 15 wide and 65 tall to the left of the frame, and a horizontal
            // bar 15 tall above it from left - 15 to left + 65; the two meet in the 15 by 15
            // square off the corner.
            canvas.drawRect(frame.left - cornerWidth, frame.top - cornerWidth, frame.left + cornerLength, frame.top,
                    maskPaint);

            // 右上
            canvas.drawRect(frame.right, frame.top, frame.right + cornerWidth, frame.top + cornerLength, maskPaint);
            canvas.drawRect(frame.right - cornerLength, frame.top - cornerWidth, frame.right + cornerWidth, frame.top,
                    maskPaint);

            // 左下
            canvas.drawRect(frame.left - cornerWidth, frame.bottom - cornerLength, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.left - cornerWidth, frame.bottom, frame.left + cornerLength, frame.bottom
                    + cornerWidth, maskPaint);

            // 右下
            canvas.drawRect(frame.right, frame.bottom - cornerLength, frame.right + cornerWidth, frame.bottom, maskPaint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom, frame.right + cornerWidth, frame.bottom
                    + cornerWidth, maskPaint);

            // 画扫描线
            if (scanLineY == 0) {
                scanLineY = frame.top;
            }

            // The line is 30 pixels tall, so restarting at bottom - 30 keeps it inside the frame.
            // With top 200, bottom 500 and speed 5 it steps 205, 210 and so on up to 470, then
            // returns to 200.
            if (scanLineY >= frame.bottom - 30) {
                scanLineY = frame.top;
            } else {
                scanLineY += scanSpeed;
            }

            Rect scanRect = new Rect(frame.left, scanLineY, frame.right, scanLineY + 30);
            // A null source rect stretches the whole bitmap into the 30 pixel band across the
            // frame width.
            canvas.drawBitmap(scanLightBitmap, null, scanRect, maskPaint);

            // 识别时的一些动画
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastResultPoints;
            if (currentPossible.isEmpty()) {
                lastResultPoints = null;
            } else {
                // Swapping in a new set means points reported from now on go to the next frame,
                // while this frame draws the old set.
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastResultPoints = currentPossible;
                maskPaint.setAlpha(255);
                maskPaint.setColor(resultPointColor);
                if (showResultPoints) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are offsets from the frame's top-left corner. Current
                        // points are drawn with radius 6 and the previous frame's points with
                        // radius 3, so each point lingers one more frame at a smaller size.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, maskPaint);
                    }
                }
            }
            if (currentLast != null) {
                maskPaint.setAlpha(127);
                maskPaint.setColor(resultPointColor);
                if (showResultPoints) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, maskPaint);
                    }
                }
            }

            // 定时重绘扫描框区域
            postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public final void clearResultImage() {
        // Returns the view to scanning mode; invalidate restarts the 20 ms loop, since only the
        // scanning branch posts it.
        resultBitmap = null;
        invalidate();
    }

}
