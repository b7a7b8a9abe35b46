/*
 * A text view that scrolls its content sideways in small steps when the measured text is wider
 * than the view, and tells a listener when scrolling ends. The view is its own Runnable: each run
 * moves the scroll and posts itself again after 100 ms until the stopped flag is set. Text width
 * is measured lazily on the first draw after setText, and again in isScrollable. Callers check
 * isScrollable and then call restartScroll.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * marqueeView
 * Display a scrolling marque view when the text exceeds the display width
 */
public class MarqueeTextView extends AppCompatTextView implements Runnable{

    /**
     * offset of scrol
     */
    private int scrollOffset = 0;

    private OnMarqueeListener listener;

    /**
     * True means a run pass returns at once; it starts true, so nothing scrolls until startScroll
     * flips it.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);

    private int textWidth;

    /**
     * 当前的文字是否被测量了
     */
    private boolean measured = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured) {
            this.getTextWidth();
            measured = true;
        }
    }

    /**
     * 获取绘制text占用的宽度
     */
    private void getTextWidth() {
       // Measures the whole text as one line with the current paint, ignoring line breaks from the
       // layout.
       textWidth = (int) getPaint().measureText(getText().toString());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Forces a new measurement on the next draw, so textWidth follows the new text.
        measured = false;
    }

    @Override
    public void run() {
        if (stopped.get())
            return;
        int width = getWidth();
        // Text fits, so scrolling stops and this pass returns without advancing the offset.
        if (width > textWidth) {
            // 说明视图可以完全显示 无需滚动
            stopScroll();
            if (listener != null) {
                listener.onScrollEnd();
            }
            return;
        }

        // Moves 6 px per 100 ms pass. For text 400 px wide in a 300 px view, the end test needs
        // scrollX at least 100, which is reached after 17 passes (102 px).
        scrollOffset += 6;
        scrollTo(scrollOffset, 0);

        // 滚动到底了
        if (getScrollX() >= (textWidth - width)) {
            stopScroll();
            if (listener != null) {
                listener.onScrollEnd();
            }
        }
        // The next pass is posted even after stopScroll; it returns at the stopped check.
        // stopScroll clears only scrollOffset, so the text stays where it stopped.
        postDelayed(this, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    private void startScroll() {
        // compareAndSet lets only one chain of posted passes run at a time. removeCallbacks drops
        // any pass still queued from an earlier chain.
        if (stopped.compareAndSet(true, false)) {
            removeCallbacks(this);
            post(this);
        }
    }

    private void stopScroll() {
        if (stopped.compareAndSet(false, true)) {
            scrollOffset = 0;
        }
    }

    /**
     * 让scroll重新开始
     */
    public final void restartScroll() {
        this.scrollOffset = 0;
        startScroll();
    }

    /**
     * 可否滚动
     */
    public final boolean isScrollable() {
        this.getTextWidth();
        // True only when the text is wider than the view and no scroll is running at the moment.
        return  textWidth > getWidth() && stopped.get();
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.listener = listener;
    }

    public interface OnMarqueeListener {
        void onScrollEnd();
    }
}
