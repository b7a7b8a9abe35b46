/*
 * A single-line text view that starts looping its text five seconds after it is attached, when the
 * laid-out line is wider than the content area. MarqueeScroller holds the position and state and
 * posts its steps on the same main-looper Handler as the view. onDraw reads that state to shift
 * the layout and to draw a second copy trailing the first, so the text appears to wrap around.
 * Each pass runs until position reaches loopEnd, pauses five seconds and starts over with the
 * repeat count updated. Detaching clears all pending callbacks and resets the scroller.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Function: scrolls a single line of text that is too long to fit the view
 */
public class SimpleMarqueeView extends AppCompatTextView {

    private MarqueeScroller scroller;

    /**
     * Passed as the repeat count. At -1 the count is never decremented, because repeatRunnable
     * decrements only from zero up, so it never reaches zero and the loop repeats for as long as
     * the view stays attached.
     */
    private int scrollStart = -1;

    /**
     * Shared with the scroller, so removeCallbacksAndMessages(null) on detach also removes the
     * scroller's pending steps.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public SimpleMarqueeView(Context context) {
        super(context);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        try {
            // Text colour and padding as TextView's own onDraw applies them.
            getPaint().setColor(getCurrentTextColor());
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            if (scroller != null) {
                boolean scrolling = scroller.state == MarqueeScroller.STARTING;
                if (scrolling) {
                    float dx = -scroller.position;
                    // getParagraphDirection gives 1 for left-to-right and -1 for right-to-left
                    // text, so the text moves toward the start side.
                    canvas.translate(getLayout().getParagraphDirection(0) * dx, 0);
                }
            }

            getLayout().draw(canvas, null, null, 0);

            if (scroller != null) {
                // The second copy is drawn once the first has moved past loopStart, offset by
                // loopOffset from it.
                boolean showDoubledTail = scroller.state == MarqueeScroller.STARTING
                        && scroller.position > scroller.loopStart;
                if (showDoubledTail) {
                    float dx = scroller.loopOffset;
                    canvas.translate(getLayout().getParagraphDirection(0) * dx, 0);
                    getLayout().draw(canvas, null, null, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // restore follows the catch, so the canvas is restored even when drawing throws.
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SimpleMarqueeView simpleMarqueeView = SimpleMarqueeView.this;
                // The check runs only when no pass is active and the text sits on one line.
                if ((simpleMarqueeView.scroller == null || simpleMarqueeView.scroller.isIdle())
                        && simpleMarqueeView.getLineCount() == 1) {
                    int width = simpleMarqueeView.getRight() - simpleMarqueeView.getLeft() -
                            simpleMarqueeView.getCompoundPaddingLeft() -
                            simpleMarqueeView.getCompoundPaddingRight();
                    if (width > 0) {
                        float lineWidth = simpleMarqueeView.getLayout().getLineWidth(0);
                        if (lineWidth > width) {
                            if (simpleMarqueeView.scroller == null) {
                                simpleMarqueeView.scroller = new MarqueeScroller(simpleMarqueeView, handler);
                            }
                            simpleMarqueeView.scroller.start(simpleMarqueeView.scrollStart);
                        }
                    }
                }
            }
        }, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (scroller != null && !scroller.isIdle()) {
            scroller.reset();
        }
    }

    static final class MarqueeScroller {
        /**
         * IDLE means no pass, READY is set by start before startRunnable runs, and STARTING means
         * steps are running.
         */
        static final byte IDLE    = 0;
        static final byte READY   = 1;
        static final byte STARTING = 2;

        byte state = IDLE;

        float position;
        float loopStart;
        private float loopEnd;
        float loopOffset;

        int repeatCount;

        private final WeakReference<TextView> viewRef;

        private Runnable stepRunnable = new Runnable() {
            @Override
            public final void run() {
                step();
            }
        };

        private Runnable startRunnable = new Runnable() {
            @Override
            public final void run() {
                state = STARTING;
                step();
            }
        };

        private Runnable repeatRunnable = new Runnable() {
            @Override
            public final void run() {
                // A reset during the five-second pause sets IDLE, so the pending restart does
                // nothing.
                if (state == STARTING) {
                    if (repeatCount >= 0) {
                        --repeatCount;
                    }
                    start(repeatCount);
                }
            }
        };

        Handler handler;

        MarqueeScroller(TextView textView, Handler handler) {
            viewRef = new WeakReference<>(textView);
            this.handler = handler;
        }

        final void step() {
            if (state != STARTING) {
                return;
            }
            // Drops any queued step, so a direct call and a posted one cannot both schedule the
            // next step.
            handler.removeCallbacks(stepRunnable);
            TextView textView = viewRef.get();
            if (null != textView) {
                // Advances 3 px every 50 ms, which is 60 px per second.
                position += 3;
                if (position > loopEnd) {
                    // Clamped at loopEnd; the next pass starts after 5 seconds instead of another
                    // step.
                    position = loopEnd;
                    handler.postDelayed(repeatRunnable, 5000L);
                } else {
                    handler.postDelayed(stepRunnable, 50L);
                }
                textView.invalidate();
            }
        }

        final void reset() {
            state = IDLE;
            handler.removeCallbacksAndMessages(null);
            resetPosition();
        }

        private void resetPosition() {
            position = 0.0f;
            TextView textView = viewRef.get();
            if (null != textView) {
                textView.invalidate();
            }
        }

        final void start(int repeatCount) {
            // A count of zero ends the looping and returns the text to its start.
            if (repeatCount == 0) {
                reset();
                return;
            }
            this.repeatCount = repeatCount;
            final TextView textView = viewRef.get();
            // Without a view or layout, nothing changes, including the state.
            if (textView != null && textView.getLayout() != null) {
                state = READY;
                position = 0.0f;
                final int viewWidth = textView.getWidth() -
                        textView.getCompoundPaddingLeft() -
                        textView.getCompoundPaddingRight();
                final float textWidth = textView.getLayout().getLineWidth(0);
                // Example: with viewWidth 300 and textWidth 500, gap is 100, loopStart 300,
                // loopEnd 600 and loopOffset 600. At 600 the second copy sits where the first
                // began, so restarting from 0 looks seamless.
                final float gap = viewWidth / 3.0f;

                float mGhostStart = textWidth - viewWidth + gap;
                this.loopStart = mGhostStart;
                float mGhostEnd = mGhostStart + viewWidth;
                this.loopEnd = mGhostEnd;
                this.loopOffset = textWidth + gap;
                textView.invalidate();

                // Posted rather than run here, so STARTING is set and the first step taken on a
                // later turn of the main looper.
                this.handler.post(startRunnable);
            }
        }

        final boolean isIdle() {
            return this.state == IDLE;
        }
    }
}
