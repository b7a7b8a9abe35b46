/*
 * Wraps a HorizontalScrollView and a StickersLayout and forwards list, visibility, listener and
 * selection calls to the layout. onMeasure measures both children at childHeight, giving the
 * layout an unspecified width so it can grow to its full row, and onLayout places only the scroll
 * view, filling this view.
 */
package com.cmcm.sticker.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.List;

public class StickersScrollView extends ViewGroup {
    private static final String TAG = StickersScrollView.class.getName();

    private HorizontalScrollView scrollView       = null;
    private StickersLayout       stickersLayout   = null;

    private int                  childHeight      = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = Math.max(this.getSuggestedMinimumWidth(), widthSize);
        int maxHeight = Math.max(this.getSuggestedMinimumHeight(), heightSize);
        // The scroll view gets the parent's width mode; the layout gets mode 0,
        // MeasureSpec.UNSPECIFIED, so its width is set by its tiles.
        this.measureChild(this.scrollView, MeasureSpec.makeMeasureSpec(maxWidth, widthMode), MeasureSpec.makeMeasureSpec(this.childHeight, heightMode));
        this.measureChild(this.stickersLayout, MeasureSpec.makeMeasureSpec(maxWidth, 0), MeasureSpec.makeMeasureSpec(this.childHeight, heightMode));
        // With EXACTLY the parent's sizes are used; otherwise the larger of the suggested minimum
        // and the given size.
        int measuredWidth = 1073741824 == widthMode?widthSize:maxWidth;
        int measuredHeight = 1073741824 == heightMode?heightSize:maxHeight;
        this.setMeasuredDimension(measuredWidth, measuredHeight);
        new StringBuilder("childWidth : ").append(maxWidth).append(", childHeight : ").append(this.childHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Only the scroll view is laid out, at this view's full measured size.
        this.scrollView.layout(0, 0, width, height);
    }

    public void setStickersList(List<StickersItem> list) {
        this.stickersLayout.setStickersList(list);
    }

    public void setGridChildViewVisibility(int visibility) {
        this.stickersLayout.setGridChildViewVisibility(visibility);
    }

    public void setOnClickStickersItemListener(StickersLayout.OnClickStickerItemListener listener) {
        this.stickersLayout.setOnClickItemListener(listener);
    }

    /**
     * Horizontal scroll offset of the scroll view in pixels, or 0 when there is no scroll view.
     */
    public float getStickerScrollX() {
        float scrollX = 0.0F;
        HorizontalScrollView view = this.scrollView;
        if(this.scrollView != null) {
            scrollX = (float)view.getScrollX();
        }

        return scrollX;
    }

    public void setSelectedView(String id) {
        this.stickersLayout.setSelected(id);
    }

    public String getSelectedId() {
        // Falls back to "0", the same value StickersLayout returns when no tile is selected.
        return this.stickersLayout != null?this.stickersLayout.getSelected():"0";
    }

    protected StickersScrollView() {
        super(null);
    }

    public interface OnAnimationOutListener {
    }
}
