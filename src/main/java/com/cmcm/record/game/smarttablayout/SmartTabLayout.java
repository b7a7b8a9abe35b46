package com.cmcm.record.game.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs bound to a ViewPager: one tab per page titled by the adapter, an
 * underline under the selected tab that follows the pager's scroll, and the selected tab kept in
 * view.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Told the strip's horizontal scroll offset whenever it scrolls.
     */
    public interface OnScrollChangeListener {
        void onScrollChanged(int scrollX);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnScrollChangeListener scrollChangeListener;
    private int selectedPosition;
    private final InternalPageListener internalPageListener = new InternalPageListener();

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /**
     * Marks the tab at position as selected, for example before a pager is bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        tabStrip.onPageScrolled(position, 0f);
        updateSelection();
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalPageListener);
        }
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(internalPageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = createTab(adapter.getPageTitle(i), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectedPosition = pager.getCurrentItem();
        tabStrip.onPageScrolled(selectedPosition, 0f);
        updateSelection();
    }

    /** A tab: its title, which takes the click, and the red dot at its corner (home_tab_red_point, hidden until set). */
    private View createTab(CharSequence title, OnClickListener onClick) {
        TextView text = new TextView(getContext());
        text.setOnClickListener(onClick);
        text.setGravity(Gravity.CENTER);
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        text.setPadding(padding, 0, padding, 0);
        FrameLayout tab = new FrameLayout(getContext());
        tab.addView(text, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View dot = new View(getContext());
        dot.setId(com.cmcm.livesdk.R.id.home_tab_red_point);
        dot.setBackgroundColor(Color.RED);
        dot.setVisibility(GONE);
        tab.addView(dot, new FrameLayout.LayoutParams(padding / 2, padding / 2, Gravity.TOP | Gravity.END));
        return tab;
    }

    private void updateSelection() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selectedPosition);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l);
        }
    }

    private final class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateSelection();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the underline between the tab at position and the next one by offset.
     */
    private static final class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(Color.WHITE);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
