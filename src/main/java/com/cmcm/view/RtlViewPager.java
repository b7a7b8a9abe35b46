package com.cmcm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.util.LanguageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose pages run right to left under an RTL language (page 0 on the
 * right), with positions given and reported in the adapter's own order, and whose swiping can be
 * switched off.
 */
public class RtlViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private PagerAdapter userAdapter;
    private final Map<OnPageChangeListener, OnPageChangeListener> wrappers =
            new HashMap<OnPageChangeListener, OnPageChangeListener>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    private int convert(int position) {
        if (!LanguageUtil.isRtlLayout() || userAdapter == null) {
            return position;
        }
        return userAdapter.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        userAdapter = adapter;
        super.setAdapter(adapter == null || !LanguageUtil.isRtlLayout() ? adapter : new ReversingAdapter(adapter));
        if (adapter != null && LanguageUtil.isRtlLayout()) {
            super.setCurrentItem(convert(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return userAdapter;
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        if (!LanguageUtil.isRtlLayout()) {
            super.addOnPageChangeListener(listener);
            return;
        }
        OnPageChangeListener wrapper = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset == 0f) {
                    listener.onPageScrolled(convert(position), 0f, 0);
                    return;
                }
                int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                listener.onPageScrolled(convert(position) - 1, 1f - positionOffset,
                        (int) ((1f - positionOffset) * pageWidth));
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(convert(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        wrappers.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = wrappers.remove(listener);
        super.removeOnPageChangeListener(wrapper != null ? wrapper : listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    /** Shows the pages of the wrapped adapter in reverse order. */
    private static final class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        ReversingAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int reverse(int position) {
            return inner.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, reverse(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(reverse(position));
        }

        @Override
        public int getItemPosition(Object object) {
            int position = inner.getItemPosition(object);
            return position >= 0 ? reverse(position) : position;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            inner.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }
    }
}
