/*
 * Shows a header of poster pages with a row of dot indicators, backed by AnchorBannerAdapter.
 * Construction runs init then initViews to inflate the header, attach the page listener and swap
 * in a fixed-duration scroller. setData sizes the pager height from the first big poster's aspect
 * ratio at screen width, rebuilds the dots and hands the posters to the adapter. The page listener
 * keeps the dots in step with the selected page and pauses the adapter's video when the user
 * leaves the first page, and release resets that video.
 */
package com.cmcm.user.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.AnchorBannerAdapter;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.util.LogUtils;
import com.cmcm.view.CustomViewPager;
import com.live.royal.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoBanner extends FrameLayout {

    private View header;
    public View container;

    public AnchorBannerAdapter adapter;
    CustomViewPager viewPager;
    private LinearLayout dotGroup;

    private int currentIndex = 0;
    private Context context;
    private Activity activity;
    private ArrayList<AccountInfo.PosterItem> posters;

    Handler handler;
    int imageHeight = 0;

    public PhotoBanner(Context context) {
        super(context);
        init(context);
    }

    public PhotoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The context has to be an Activity; any other context makes this cast throw.
        this.activity = (Activity) context;
        handler = Commons.getHandler(this.context);
        header = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.anchor_header_banner, null);
        header.setBackgroundColor(Color.TRANSPARENT);
        container = header.findViewById(com.cmcm.view.R.id.container);
        // The header fills the width and wraps its height, so the pager's layout height decides
        // how tall the banner is.
        addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    private void initViews() {
        viewPager = (CustomViewPager) header.findViewById(R.id.viewpager);
        dotGroup = (LinearLayout) header.findViewById(R.id.ll_dot_group);
        adapter = new AnchorBannerAdapter(context);

        viewPager.addOnPageChangeListener(new BannerPageListener());
        // Reflection replaces ViewPager's private mScroller so every page scroll uses
        // FixedDurationScroller's duration. Any exception is swallowed, which leaves the default
        // scroller in place.
        Field mScroller = null;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds one dot per poster and enables only the dot for the pager's current item; the
     * selector drawable shows the enabled state. posters has to be set before this runs.
     */
    private void updateDots() {
        int cnt = posters.size();
        int dotDimen = DimenUtils.dpToPx(6);
        int dotMargin = DimenUtils.dpToPx(4);
        dotGroup.removeAllViews();
        for (int i = 0; i < cnt; ++i) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.dot_bg_selector);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotDimen, dotDimen);
            dotParams.setMarginEnd(dotMargin);
            if (i == viewPager.getCurrentItem()) {
                dot.setEnabled(true);
            } else {
                dot.setEnabled(false);
            }
            dot.setLayoutParams(dotParams);
            dotGroup.addView(dot);
        }
    }

    public void setData(ArrayList<AccountInfo.PosterItem> data) {
        // Null or empty data is ignored, so the banner keeps whatever it showed before.
        if (data != null && data.size() > 0) {
            posters = data;
            new StringBuilder("size = ").append(posters.size());
            LogUtils.log();
            String caption = posters.size() > 0 ? posters.get(0).bigPoster : "";

            // The image is loaded only while imageHeight is still 0, so the height is worked out
            // once per banner, from the first poster's big image.
            if (!TextUtils.isEmpty(caption) && imageHeight == 0) {
                Commons.loadImage(caption, new ImageUtils.LoadImageCallback() {
                    @Override public void onLoaded(String url, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            int maxWidth = DimenUtils.getScreenWidth();
                            int originalW = bitmap.getWidth();
                            int originalH = bitmap.getHeight();
                            // The image is scaled to screen width with its aspect kept: a 720x480
                            // image on a 1080 px screen gives 480 * 1.5 = 720.
                            imageHeight = (int) (originalH * ((float) maxWidth / originalW));

                            // The layout change and the reveal run on the handler. The banner is
                            // made visible only after a successful load; a failed load changes
                            // nothing.
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                                    if (lp.height != imageHeight) {
                                        lp.height = imageHeight;
                                        viewPager.setLayoutParams(lp);
                                        setViewPagerHeight(imageHeight);
                                    }
                                    PhotoBanner.this.setVisibility(VISIBLE);
                                }
                            });
                        }
                    }

                    @Override public void onLoadFailed(String url, View view, FailReason reason) {

                    }
                });
            }

            updateDots();

            // With a single poster, swiping is turned off and the dots are hidden; with more
            // posters both come back.
            if (posters.size() <= 1) {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(false);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(GONE);
                }
            } else {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(true);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(VISIBLE);
                }
            }

            // The adapter gets the new list and is then set again on the pager, which rebinds its
            // pages.
            adapter.setPosters(posters);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Both startScroll overloads ignore the requested duration, so every page animation lasts this
     * fixed 1000 ms.
     */
    final class FixedDurationScroller extends Scroller {

        private int duration = 1 * 1000;// scroll duration

        public FixedDurationScroller(Context context) {
            super(context);
        }

        @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    final class BannerPageListener implements ViewPager.OnPageChangeListener {

        @Override public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * When any page other than the first is selected and the first poster has a caption video,
         * that video is paused and rewound. Its play button is also restored and its progress
         * updates are removed. This reads posters.get(0) from the adapter, so the adapter must
         * hold at least one poster.
         */
        @Override public void onPageSelected(int position) {
            AnchorBannerAdapter bannerAdapter = adapter;
            if (position != 0 && !bannerAdapter.posters.get(0).noCaption) {
                if (bannerAdapter.videoView != null) {
                    bannerAdapter.videoView.pause();
                    bannerAdapter.videoView.seekTo(0);
                    bannerAdapter.videoBackLayout.setVisibility(View.GONE);
                    bannerAdapter.playButton.setVisibility(View.VISIBLE);
                    bannerAdapter.progressView.setVisibility(View.GONE);
                    bannerAdapter.handler.removeCallbacks(bannerAdapter.progressRunnable);
                }
            }
            if (posters != null && posters.size() > 0) {
                // The modulo keeps the index within the dots: with 3 posters, position 4 maps to
                // dot 1. currentIndex remembers the previous dot, so only two dots change state
                // per selection.
                int newIndex = position % posters.size();
                if (dotGroup != null) {
                    View dot = dotGroup.getChildAt(currentIndex);
                    if (dot != null) {
                        dot.setEnabled(false);
                    }
                    dot = dotGroup.getChildAt(newIndex);
                    if (dot != null) {
                        dot.setEnabled(true);
                    }
                }
                currentIndex = newIndex;
            }
        }

        @Override public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Resets the adapter's video, for use when the banner is no longer shown.
     */
    public final void release() {
        if (adapter != null) {
            adapter.resetVideo();
        }
    }

    public final void setViewPagerHeight(int availableHeight) {
        // The height is written straight into the existing layout params, and layout is requested
        // on both the banner and the pager.
        requestLayout();
        viewPager.getLayoutParams().height = availableHeight;
        viewPager.requestLayout();
    }
}
