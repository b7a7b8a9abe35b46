package com.cmcm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its adapter's tag views out in rows that wrap, and lets the user check tags:
 * mode 0 none, 1 one at a time, 2 several. With requireSelection set, the last checked tag
 * cannot be unchecked.
 */
public class FlowTagLayout extends ViewGroup {
    public static final int CHECKED_MODE_NONE = 0;
    public static final int CHECKED_MODE_SINGLE = 1;
    public static final int CHECKED_MODE_MULTI = 2;

    public boolean requireSelection = false;

    private ListAdapter adapter;
    private DataSetObserver observer;
    private int tagCheckedMode = CHECKED_MODE_NONE;
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private OnTagSelectListener onTagSelectListener;

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTagCheckedMode(int mode) {
        tagCheckedMode = mode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        onTagSelectListener = listener;
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null && observer != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        removeAllViews();
        checked.clear();
        adapter = newAdapter;
        if (adapter != null) {
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    reloadData();
                }
            };
            adapter.registerDataSetObserver(observer);
            reloadData();
        }
    }

    private void reloadData() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            child.setSelected(checked.get(i, false));
            addView(child, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(position, child);
                }
            });
        }
    }

    private void onTagClicked(int position, View child) {
        if (tagCheckedMode == CHECKED_MODE_NONE) {
            return;
        }
        boolean wasChecked = checked.get(position, false);
        if (wasChecked && requireSelection && selectedPositions().size() == 1) {
            return;
        }
        if (tagCheckedMode == CHECKED_MODE_SINGLE && !wasChecked) {
            for (int i = 0; i < getChildCount(); i++) {
                checked.put(i, false);
                getChildAt(i).setSelected(false);
            }
        }
        checked.put(position, !wasChecked);
        child.setSelected(!wasChecked);
        if (onTagSelectListener != null) {
            onTagSelectListener.onTagSelected(selectedPositions());
        }
    }

    private List<Integer> selectedPositions() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < getChildCount(); i++) {
            if (checked.get(i, false)) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (!unbounded && lineWidth + cw > maxWidth && lineWidth > 0) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (x + lp.leftMargin + cw + lp.rightMargin > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            if (rtl) {
                left = width - left - cw;
            }
            child.layout(left, top, left + cw, top + ch);
            x += lp.leftMargin + cw + lp.rightMargin;
            lineHeight = Math.max(lineHeight, ch + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
