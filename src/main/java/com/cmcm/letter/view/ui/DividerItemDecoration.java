/*
 * Item decoration for a vertical RecyclerView that gives each item a bottom gap and paints an
 * inset divider in it. getItemOffsets reserves 8 dp under adapter positions below
 * firstDividerIndex and dividerSize pixels under the rest. onDraw paints a full-width grey line in
 * each gap, then covers its first 80 dp with white for all but the last attached child. As a
 * result, only the final visible line spans the full width.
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

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint = null;
    private Paint lastDividerPaint = null;
    private Context context = null;
    /**
     * Public so callers can change the line thickness; a new value applies to both the gap and the
     * line on the next layout and draw.
     */
    public int dividerSize = DimenUtils.dpToPx(1f);
    /**
     * Items before this index get an 8 dp gap instead of a divider gap.
     */
    private int firstDividerIndex = 0;
    private int orientation = LinearLayoutManager.VERTICAL;

    public DividerItemDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#FFE0E0E0"));
        dividerPaint.setStyle(Paint.Style.FILL);
        lastDividerPaint = new Paint();
        lastDividerPaint.setColor(Color.parseColor("#FFFFFFFF"));
        lastDividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The x where the grey part starts; for example, no padding and a density of 2 give 0
            // + 160 = 160 px.
            final int left = parent.getPaddingStart() + DimenUtils.dpToPx(80f);
            final int right = parent.getWidth() - parent.getPaddingEnd();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                // Compares the attached-child index i, not the adapter position that
                // getItemOffsets checks.
                if (i >= firstDividerIndex) {
                    canvas.drawRect(0, top, right, bottom, dividerPaint);
                    // The white rectangle is painted after the grey one, so it overwrites the left
                    // part. With 5 attached children, children 0 to 3 show grey only from left to
                    // right, and child 4 shows grey from 0.
                    if (i != childCount - 1) {
                        canvas.drawRect(0, top, left, bottom, lastDividerPaint);
                    }
                }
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
            if (index < firstDividerIndex) {
                outRect.set(0, 0, 0, DimenUtils.dpToPx(8f));
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
