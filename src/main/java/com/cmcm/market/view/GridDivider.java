/*
 * Draws grid lines between the children of a RecyclerView laid out in a fixed number of columns.
 * The public constructor chains to the private one, which loads the theme's list-divider drawable,
 * then sets the line thickness and creates the fill paint. On each draw pass, onDraw makes one
 * pass over the visible children for horizontal lines and a second pass for vertical lines. Both
 * passes send every line through drawDivider, which paints the drawable and, when a paint exists,
 * a filled rectangle over the same bounds.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDivider extends RecyclerView.ItemDecoration {
    private int dividerSize;
    /**
     * Created only by the public constructor; when present, drawDivider fills each line with it on
     * top of the drawable.
     */
    private Paint paint;
    /**
     * Column count assumed by both drawing loops; row and column are derived from the child index
     * with it, so it must match the grid's real column count.
     */
    private int spanCount;
    private Drawable divider;

    public GridDivider(Context context, int dividerSize){
        this(context);
        this.dividerSize = dividerSize;
        paint = new Paint();
        paint.setColor(0x90D3D3D3);
        spanCount = 3;
    }

    private GridDivider(Context context){
        dividerSize = 1;
        spanCount = 3;
        // themeAttrs is an instance field, but its initializer runs before this constructor body,
        // so it is already filled in here.
        TypedArray a = context.obtainStyledAttributes(themeAttrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int topSkipCount = 0;
        int childCount = parent.getChildCount();
        int i = 0;
        // Number of complete rows among the visible children; children past those rows sit in a
        // trailing partial row.
        topSkipCount = childCount / spanCount;
        for (i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin - dividerSize;
            final int right = child.getRight() + params.rightMargin;
            // Example with 7 children and 3 columns: topSkipCount is 2, so child 6 gets only a top
            // line and children 0 to 5 get both a top and a bottom line.
            if (i >= spanCount * topSkipCount) {
                final int top = child.getTop();
                drawDivider(c, left, top, right, top + dividerSize);
            } else {
                final int top = child.getTop();
                drawDivider(c, left, top, right, top + dividerSize);
                final int bottom = child.getBottom() + params.bottomMargin;
                drawDivider(c, left, bottom, right, bottom + dividerSize);
            }
        }


        childCount = parent.getChildCount();
        for (int j = 0; j < childCount; j++) {
            final View child = parent.getChildAt(j);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            int adapterPosition = params.getViewAdapterPosition();
            int layoutPosition = params.getViewLayoutPosition();
            new StringBuilder("i = ").append(j).append(" ").append(adapterPosition).append(" ").append(layoutPosition);
            // Column is j % spanCount: the first column draws its right edge, the last column its
            // left edge, and a middle column both edges.
            if(j % spanCount == 0) {
                final int left = child.getRight() + params.rightMargin;
                drawDivider(c, left, top, left + dividerSize, bottom);
            } else if(j % spanCount == spanCount - 1) {
                final int left = child.getLeft();
                drawDivider(c, left, top, left + dividerSize, bottom);
            } else {
                final int right = child.getRight() + params.rightMargin;
                drawDivider(c, right, top, right + dividerSize, bottom);
                final int left = child.getLeft();
                drawDivider(c, left, top, left + dividerSize, bottom);
            }
        }
    }

    /**
     * Bounds are in the RecyclerView's coordinates, taken from child positions and margins.
     */
    private void drawDivider(Canvas c, int left, int top, int right, int bottom){
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
        if (paint != null) {
            //draw grid divider
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    public final int[] themeAttrs = new int[]{
            android.R.attr.listDivider
    };
}
