/*
 * Draws a horizontal strip dividerHeight tall just below each visible child of the RecyclerView,
 * spanning from x 0 to the right content edge. The left part of each strip is then painted over
 * with a second paint.
 */
package com.cmcm.user.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class
    AnchorItemDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;

    private Paint paddingPaint;

    private int dividerHeight;
    boolean includeLastItem;

    @Override
    public void onDraw(Canvas c, RecyclerView view, RecyclerView.State state) {

        int paddingLeft = DimenUtils.dp2px(12.0F) + view.getPaddingStart();
        int right = view.getWidth() - view.getPaddingEnd();

        // When includeLastItem is false, the last attached child gets no strip. With no children
        // the count is -1, so the loop does not run.
        int childCount = includeLastItem ? view.getChildCount() : view.getChildCount() - 1;

        for (int i = 0; i < childCount; i++) {
            View childView = view.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childView.getLayoutParams();

            int top = childView.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerHeight;

            c.drawRect(0, top, right, bottom, dividerPaint);
            // This is drawn after the full-width rect, so the inset from 0 to 12dp plus the start
            // padding shows paddingPaint on top of dividerPaint.
            c.drawRect(0, top, paddingLeft, bottom, paddingPaint);
        }
    }
}
