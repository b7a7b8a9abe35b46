package com.cmcm.cmlive.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out in pages of rows x columns cells, page after page (orientation 1: pages side by
 * side, 0: pages one below the other), and reports the page that the list settles on.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSelect(int selectPage);
    }

    public PageListener pageListener;
    private final int rows;
    private final int columns;
    private final int orientation;
    private int offsetX;
    private int offsetY;
    private int lastPage = -1;
    private RecyclerView recyclerView;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
    }

    private int onePage() {
        return rows * columns;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int pageCount() {
        return (getItemCount() + onePage() - 1) / onePage();
    }

    final int getPageIndex(int position) {
        return position / onePage();
    }

    /** The page whose start is nearest to the current offset. */
    final int getCurrentPage() {
        if (orientation == HORIZONTAL) {
            int width = pageWidth();
            return width <= 0 ? 0 : (offsetX + width / 2) / width;
        }
        int height = pageHeight();
        return height <= 0 ? 0 : (offsetY + height / 2) / height;
    }

    final int getFirstPositionOfPage(int page) {
        return Math.max(0, Math.min(page, pageCount() - 1)) * onePage();
    }

    /** {dx, dy} that brings the page holding position to the start of the list. */
    public final int[] getSnapOffset(int position) {
        int page = getPageIndex(position);
        if (orientation == HORIZONTAL) {
            return new int[]{page * pageWidth() - offsetX, 0};
        }
        return new int[]{0, page * pageHeight() - offsetY};
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            offsetY = 0;
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        offsetX = Math.max(0, Math.min(offsetX, maxOffset(true)));
        offsetY = Math.max(0, Math.min(offsetY, maxOffset(false)));
        fill(recycler);
        notifyPage();
    }

    private int maxOffset(boolean horizontal) {
        int pages = pageCount();
        if (pages == 0) {
            return 0;
        }
        return horizontal ? (pages - 1) * pageWidth() : (pages - 1) * pageHeight();
    }

    /** Recycles every child and lays out the cells that show in the current window. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = pageWidth();
        int height = pageHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        int cellWidth = width / columns;
        int cellHeight = height / rows;
        for (int position = 0; position < getItemCount(); position++) {
            int page = getPageIndex(position);
            int index = position % onePage();
            int left = getPaddingLeft() + (index % columns) * cellWidth;
            int top = getPaddingTop() + (index / columns) * cellHeight;
            if (orientation == HORIZONTAL) {
                left += page * width - offsetX;
            } else {
                top += page * height - offsetY;
            }
            if (left + cellWidth <= 0 || left >= getWidth() || top + cellHeight <= 0 || top >= getHeight()) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, width - cellWidth, height - cellHeight);
            layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetX + dx, maxOffset(true)));
        int moved = target - offsetX;
        offsetX = target;
        fill(recycler);
        return moved;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetY + dy, maxOffset(false)));
        int moved = target - offsetY;
        offsetY = target;
        fill(recycler);
        return moved;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPage();
        }
    }

    private void notifyPage() {
        int page = getCurrentPage();
        if (page != lastPage) {
            lastPage = page;
            if (pageListener != null) {
                pageListener.onPageSelect(page);
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        int page = getPageIndex(position);
        if (orientation == HORIZONTAL) {
            offsetX = page * pageWidth();
        } else {
            offsetY = page * pageHeight();
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        PagerGridSmoothScroller scroller = new PagerGridSmoothScroller(view);
        scroller.setTargetPosition(getFirstPositionOfPage(getPageIndex(position)));
        startSmoothScroll(scroller);
    }

    @Override
    public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
        int[] offset = getSnapOffset(targetPosition);
        return new android.graphics.PointF(Integer.signum(offset[0]), Integer.signum(offset[1]));
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return pageCount() * getWidth();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return offsetY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return pageCount() * getHeight();
    }

    /** The first visible cell of the page that the list is nearest to. */
    final View findSnapView() {
        int first = getFirstPositionOfPage(getCurrentPage());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getPosition(child) == first) {
                return child;
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** A fling moves one page in its direction; a slow one stays on the nearest page. */
    final int findTargetPosition(int velocityX, int velocityY) {
        int page = getCurrentPage();
        int velocity = orientation == HORIZONTAL ? velocityX : velocityY;
        int size = orientation == HORIZONTAL ? pageWidth() : pageHeight();
        int offset = orientation == HORIZONTAL ? offsetX : offsetY;
        if (velocity > 0) {
            page = Math.min((size > 0 ? offset / size : page) + 1, pageCount() - 1);
        } else if (velocity < 0) {
            page = Math.max((size > 0 ? (offset + size - 1) / size : page) - 1, 0);
        }
        return getFirstPositionOfPage(page);
    }
}
