/*
 * Hosts a view pager of guide banners built from a GuideTriviaBean list. Each page loads an image,
 * and a tap opens the bean's url after reporting a banner event. Once setData runs, a
 * handler-posted runnable advances one page every intervalMillis and wraps to the first page. The
 * pager's scroll-state listener stops auto-scroll while pages move and restarts it when they
 * settle idle. Detaching from the window stops the scrolling.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.game.trivia.data.GuideTriviaBean;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.CustomViewPager;
import com.cmcm.view.LowMemImageView;
import com.cmcm.widget.banner.RecyclerViewBanner;

import java.util.List;

public class TriviaGuideFramelayout extends FrameLayout {

    private Context context;
    private Handler handler;
    private View rootView;
    private CustomViewPager viewPager;

    /**
     * Delay between automatic page advances, in milliseconds.
     */
    private long intervalMillis = 5000;

    private List<GuideTriviaBean> guideData = null;
    private GuideAdapter adapter = null;
    /**
     * Checked by the runnable so a tick that still runs after stopAutoScroll does not move the
     * pager.
     */
    private boolean autoScrolling = false;

    public TriviaGuideFramelayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TriviaGuideFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriviaGuideFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // startAutoScroll and stopAutoScroll call removeCallbacksAndMessages(null) on this
        // handler. That clears everything queued on it, not only the auto-scroll runnable.
        handler = HandlerUtils.getHandler(this.context);
        LayoutInflater mLayoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = mLayoutInflater.inflate(R.layout.trivia_guide_layout,null);
        // Color 0 is fully transparent.
        rootView.setBackgroundColor(0);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(rootView, layoutParams);
        initViewPager();
    }

    private void initViewPager(){
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        adapter = new GuideAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                StringBuilder sb = new StringBuilder();
                sb.append("onPageScrolled:position=");
                sb.append(position);
                sb.append("   positionOffset=");
                sb.append(positionOffset);
                sb.append("   positionOffsetPixels=");
                sb.append(positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle re-arms the full interval. Dragging or settling stops it, so a user swipe
                // or an animated auto-advance never overlaps a pending tick.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoScroll();
                } else {
                    stopAutoScroll();
                }
            }
        });

        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
    }

    public void setData(List<GuideTriviaBean> data){
        // A null list is ignored and the previous data is kept. An empty or single-item list is
        // accepted, but the runnable will not advance it.
        if (data == null) {
            return;
        }
        // The list is held by reference, so the adapter count follows its current size.
        this.guideData = data;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        startAutoScroll();
    }

    public class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Before any data arrives the pager has no pages.
            return guideData == null ? 0 : guideData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated view itself, as returned from instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.guide_trivia_item, null);
            LowMemImageView ico = (LowMemImageView) view.findViewById(R.id.guide_ico);
            container.addView(view);
            // A position past the end of the list still gets a page, but with no image or tap
            // handling.
            if (guideData != null && guideData.size() > position) {
                final GuideTriviaBean guideBean = guideData.get(position);
                // A transparent placeholder shows while the image loads.
                ico.loadImage(guideBean.imgUrl, R.drawable.transparent_drawable);
                ico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on items with an empty or null url do nothing.
                        if (!TextUtils.isEmpty(guideBean.url)) {
                            RecyclerViewBanner.reportBannerEvent(9, 2, "");
                            ActivityAct.launchWithUrl(context, guideBean.url, false);
                        }
                    }
                });
            }

            return view;
        }
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Auto-scroll needs at least two items.
            if (guideData == null || guideData.size() <= 1) {
                return;
            }
            if (!autoScrolling) {
                return;
            }

            // Wraps around: with three items and current item 2, next becomes 3, which is reset to
            // 0.
            int nextPosition = viewPager.getCurrentItem() + 1;
            if (nextPosition >= guideData.size()) {
                nextPosition = 0;
            }
            viewPager.setCurrentItem(nextPosition);

            // Schedules the next advance another interval later.
            startAutoScroll();
        }
    };

    public final void startAutoScroll() {
        autoScrolling = true;
        // Clearing the queue before posting keeps only one pending tick, however often this is
        // called.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(autoScrollRunnable, intervalMillis);
    }

    public final void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stopping here removes the queued runnable, which refers to this view, once the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }
}
