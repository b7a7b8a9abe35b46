/*
 * Shows a loading icon that turns in 45-degree steps. A java.util.Timer fires every 150 ms on its
 * own thread and sends a message to RotateHandler, and the handler calls invalidate so onDraw
 * advances the angle. The running flag is shared by all three. It stops a second timer from
 * starting and makes the handler drop messages that arrive after stopRotation. When auto_rotate is
 * set, attaching and visibility changes start and stop the timer by themselves.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.livesdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class FrameRotateAnimationView extends ImageView {
    RotateHandler handler = new RotateHandler();
    boolean running = false;

    /**
     * Advanced by rotateStep on every onDraw, so each repaint also moves the animation on by one
     * frame.
     */
    int rotateAngle = 0;
    int rotateStep = 45;
    Bitmap bitmap = null;
    Matrix matrix = new Matrix();

    int frameCounter = 0;

    Timer timer = null;
    TimerTask timerTask = null;

    int spareIndex = 0;
    int resourceId;
    boolean autoRotate;

    /**
     * Built from code, the view uses the default loading drawable, and autoRotate stays false.
     */
    public FrameRotateAnimationView(Context context) {
        super(context);
        resourceId = R.drawable.photostrim_tag_loading_icon_cycle;
    }

    public FrameRotateAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FrameRotateAnimationView, defStyle, 0);
        resourceId = array.getResourceId(R.styleable.FrameRotateAnimationView_rotate_src, R.drawable.photostrim_tag_loading_icon_cycle);
        autoRotate = array.getBoolean(R.styleable.FrameRotateAnimationView_auto_rotate, false);
        array.recycle();
    }

    public FrameRotateAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The running check stops a repeated call from creating a second timer.
     */
    public final void startRotation() {
        if (!running) {
            running = true;
            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        // The timer runs on its own thread, so it only sends a message, and the
                        // handler calls invalidate on the thread that built this view.
                        handler.sendEmptyMessage(-889537735);
                    }
                }
            };
            // The first tick comes after 150 ms and then one every 150 ms. With eight frames per
            // turn, a full turn takes 1.2 s.
            timer.schedule(timerTask, 150, 150);
        }
    }

    /**
     * The null checks let this run when no timer exists. Clearing running makes RotateHandler
     * ignore messages that were already queued.
     */
    public final void stopRotation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }


        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRotate) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRotation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (autoRotate) {
            // Rotation runs only when both the view whose visibility changed and this view itself
            // are VISIBLE.
            if (visibility == VISIBLE && getVisibility() == VISIBLE) {
                startRotation();
            } else {
                stopRotation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bitmap is decoded once on the first draw and kept for later frames.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }

        rotateAngle += rotateStep;
        // With a step of 45 the angle runs 45, 90 … 315, 360. The next step gives 405, which is
        // over 360, so the angle goes back to 45, giving eight frames per turn.
        if (rotateAngle > 360) {
            rotateAngle = rotateStep;
        }
        // The pivot uses integer halves, so a 31 px wide bitmap turns about x = 15.
        matrix.setRotate(rotateAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    final class RotateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            if (msg.what == -889537735) {
                invalidate();
            }

            super.handleMessage(msg);
        }
    }
}
