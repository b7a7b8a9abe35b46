/*
 * Extends RecyclerView to report two things to one optional listener. On every scroll state change
 * it passes a scrolling flag, true while dragging or settling and false when idle, together with
 * the raw state. After each scroll it passes the first and last visible positions. Every
 * constructor turns off item animation and then registers the internal scroll listener.
 */
package com.torrovex.cmvideo.chat.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomRecyclerView extends RecyclerView {
    private boolean scrolling;
    private OnCustomScrollListener customScrollListener;

    /**
     * Created as a field initializer, so it already exists when the constructor body calls init.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrolling = true;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                scrolling = false;
                break;
            default:
                break;
            }

            if (customScrollListener != null) {
                customScrollListener.onScrollingChanged(scrolling, newState);
            }

        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView != null) {
                // Assumes a LinearLayoutManager; any other layout manager makes this cast throw.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (llm != null) {
                    int firstVisibleItem = llm.findFirstVisibleItemPosition();
                    int lastVisibleItem = llm.findLastVisibleItemPosition();

                    if (customScrollListener != null) {
                        // Positions come straight from the layout manager and are
                        // RecyclerView.NO_POSITION (-1) when nothing is visible.
                        customScrollListener.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem);
                    }

                    new StringBuilder("onScrolled firstVisibleItem = ").append(firstVisibleItem)
                            .append(" lastVisibleItem = ").append(lastVisibleItem);
                }
            }
        }
    };

    public interface OnCustomScrollListener {
        void onScrollingChanged(boolean scrolling, int newState);

        void onVisibleRangeChanged(int firstVisible, int lastVisible);
    }

    public CustomRecyclerView(Context context) {
        super(context);
        // With no animator, inserts, moves and removals appear at once without animation.
        setItemAnimator(null);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(null);
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemAnimator(null);
        init();
    }

    private void init() {
        scrolling = false;
        // Stays registered for the view's lifetime; a later setOnCustomScrollListener only changes
        // who receives the events.
        addOnScrollListener(scrollListener);
    }

    /**
     * Holds a single listener: a new one replaces the old, and null stops delivery.
     */
    public void setOnCustomScrollListener(OnCustomScrollListener cl) {
        this.customScrollListener = cl;
    }
}
