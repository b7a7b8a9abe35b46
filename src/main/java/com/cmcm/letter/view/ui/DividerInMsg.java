/*
 * Item decoration for a RecyclerView that reserves a gap under the view at adapter position 0 and
 * paints a thin grey line into it. getItemOffsets adds dividerSize pixels of bottom space to that
 * view when showTopDivider is positive. onDraw paints a rectangle of the same height just below
 * that view's bottom margin. Both methods must keep the same condition and size, or the line lands
 * outside the gap. The public showTopDivider field is read on every layout and draw pass.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

/**
 * Draws at most one divider, under the first adapter item while it is attached, and only while
 * showTopDivider is positive; horizontal mode draws one after every child.
 */
public class DividerInMsg extends RecyclerView.ItemDecoration {
    private Paint dividerPaint = null;
    private Paint backgroundPaint = null;
    private Context context = null;
    /**
     * One dp, converted to pixels when the decoration is built; it sets both the reserved gap and
     * the height of the painted line.
     */
    private int dividerSize = DimenUtils.dpToPx(1f);
    /**
     * Any positive value turns the line on; zero or below turns it off.
     */
    public int showTopDivider = 0;
    private int orientation = LinearLayoutManager.VERTICAL;

    public DividerInMsg(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#FFE0E0E0"));
        dividerPaint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#FFFFFFFF"));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The line runs from x 0, ignoring start padding, to the parent's width minus its end
            // padding.
            final int right = parent.getWidth() - parent.getPaddingEnd();
            if (showTopDivider > 0 && parent.getChildCount() > 0) {
                // Child 0 is the first attached view, not adapter position 0, so the line is
                // drawn only while that view is adapter position 0.
                final View child = parent.getChildAt(0);
                if (parent.getChildAdapterPosition(child) != 0) return;
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For example, a child bottom of 120, a bottom margin of 0 and 1 dp equal to 3 px
                // give a line from y 120 to 123, filling the gap reserved below the child.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                canvas.drawRect(0, top, right, bottom, dividerPaint);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            int index = parent.getChildAdapterPosition(view);
            // Views that fail this test keep the zeroed rect RecyclerView passes in, so they get
            // no gap.
            if (showTopDivider > 0 && index == 0) {
                outRect.set(0, 0, 0, dividerSize);
            }
        }
    }
}
