/*
 * A horizontal scroller that shows a delete button when swiped and snaps fully open or closed on
 * release. onMeasure finds the txt_delete child once, and onLayout reads its width and resets the
 * scroll to the closed position. onTouchEvent and close move the row between the closed and open
 * positions, which are swapped for right-to-left layouts. The listener hears about each open and
 * about each down or move touch.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.cmcm.util.LanguageUtil;
import com.live.royal.R;

public class SlidingMessageView extends HorizontalScrollView {

    private TextView deleteButton = null;
    /**
     * Set when a release snaps to the open position; close() only scrolls while this is true.
     */
    private boolean isOpen = false;
    private boolean isInitialized = false;
    private OnSlidingMessageListener listener = null;
    private int buttonWidth;

    public SlidingMessageView(Context context) {

        this(context, null);
    }

    public SlidingMessageView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public SlidingMessageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The lookup runs on the first measure; onLayout runs after measuring and depends on
        // deleteButton being set by then.
        if (!isInitialized) {
            deleteButton = (TextView) this.findViewById(R.id.txt_delete);
            isInitialized = true;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Each layout returns the row to closed: scroll 0 in left-to-right layouts, and scroll
        // equal to the button width in right-to-left ones.
        buttonWidth = deleteButton.getWidth();

        if (LanguageUtil.isRtlLayout()) {

            scrollTo(buttonWidth, 0);
        }
        else {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (LanguageUtil.isRtlLayout()) {

                    // In right-to-left layouts the open position is scroll 0, so a scroll of half
                    // the button width or less snaps open; with width 200, a scrollX of 80 opens.
                    if (getScrollX() <= buttonWidth / 2) {
                        this.smoothScrollTo(0, 0);
                        isOpen = true;
                        listener.onMenuOpened(this);
                    }
                    else {
                        this.smoothScrollTo(buttonWidth, 0);
                        isOpen = false;
                    }
                }
                else {

                    // A scroll of at least half the button width snaps open: with width 200, a
                    // scrollX of 120 scrolls to 200, while 90 springs back to 0.
                    if (getScrollX() >= buttonWidth / 2) {
                        this.smoothScrollTo(buttonWidth, 0);
                        isOpen = true;
                        listener.onMenuOpened(this);
                    }
                    else {
                        this.smoothScrollTo(0, 0);
                        isOpen = false;
                    }
                }

                // Consuming the release here means the parent's own release handling never runs,
                // so only the snap animation moves the row.
                return true;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // listener is used without a null check, so setSlidingButtonListener must be
                // called before touches arrive; the case falls through so the scroller still
                // follows the drag.
                listener.onSlidingTouch(this);
            default:
                return super.onTouchEvent(ev);
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * Does nothing while closed.
     */
    public final void close() {

        if (!isOpen) {
            return;
        }

        if (LanguageUtil.isRtlLayout()) {
            smoothScrollTo(buttonWidth, 0);
        }
        else {
            smoothScrollTo(0, 0);
        }
        isOpen = false;
    }


    public interface OnSlidingMessageListener {

        public void onMenuOpened(View view);

        public void onSlidingTouch(SlidingMessageView view);
    }

    public void setSlidingButtonListener(OnSlidingMessageListener listener) {

        this.listener = listener;
    }

}
