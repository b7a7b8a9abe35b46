/*
 * Shows a rounded, auto-rotating banner of VideoDataInfo items. A CustomViewPager, whose private
 * scroller is swapped for a FixedSpeedScroller, takes its pages from BannerPagerAdapter, which
 * reports Integer.MAX_VALUE pages for two or more items so the page index keeps growing and is
 * folded back into data with modulo. setPlaying posts autoPlayRunnable on a Handler that advances
 * one page every interval milliseconds; touches, detaching and visibility changes stop and restart
 * it. While a drag is mostly horizontal, an enclosing MySwipeRefreshLayout is switched off so the
 * two gestures don't compete, and each page selection is reported to the listeners as an index
 * into data.
 */
package com.cmcm.widget.gamebanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.GameBannerScrollCallback;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.util.DrawableUtils;
import com.cmcm.view.CustomViewPager;
import com.cmcm.view.FixedSpeedScroller;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.RoundFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FeatureGameBanner extends RoundFrameLayout {
    GameBannerScrollCallback scrollCallback;
    /**
     * context
     */
    private Context context;
    /**
     * 控件实现轮播的相关
     */
    private CustomViewPager viewPager;
    /**
     * 轮播要显示的数据
     */
    private List<VideoDataInfo> data = new ArrayList<>();
    /**
     * 默认间隔5秒
     */
    private int interval;
    /**
     * 是否正在自动播放
     */
    private boolean playing;
    /**
     * Bound to the looper of the thread that builds the view; in this class it only ever carries
     * autoPlayRunnable, so removeCallbacksAndMessages(null) clears exactly the autoplay tick.
     */
    private Handler handler = new Handler();
    /**
     * Master switch read by setPlaying; while false, setPlaying changes neither the handler nor
     * the playing flag.
     */
    private boolean autoPlayEnabled = true;
    private OnMoveListener moveListener;
    private OnMoveToChangeNickName nickNameListener;
    private OnItemClickListener itemClickListener;
    private float touchX;
    private float touchY;
    /**
     * Coordinates of the previous DOWN or MOVE event, compared with the current one to tell
     * horizontal steps from vertical ones.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Nearest MySwipeRefreshLayout ancestor, found lazily by setRefreshEnable and dropped on
     * detach so a re-attached banner looks it up again.
     */
    private MySwipeRefreshLayout refreshLayout;
    private BannerPagerAdapter adapter;
    /**
     * Jumps one page forward without a smooth scroll, then reschedules itself; clearing pending
     * callbacks before posting keeps at most one tick queued.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public final void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, interval);
        }
    };

    public FeatureGameBanner(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FeatureGameBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeatureGameBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: sets the 5000 ms interval, rounds the corners, fills the
     * frame with the pager, replaces its scroller and hooks page selection.
     */
    private void initView(Context context) {
        this.context = context;
        interval = 5000;
        setWillNotDraw(false);
        setRadius(getResources().getDimensionPixelSize(R.dimen.general_card_corner));
        viewPager = new CustomViewPager(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);
        // Writes a FixedSpeedScroller into ViewPager's private mScroller by reflection; if the
        // field is missing or not writable the exception is swallowed and the stock scroller
        // stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int scroll) {
            }

            @Override
            public final void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Converts the pager position into an index into data, e.g. position 7 with 3 items
            // reports 2; setBannerData only ever assigns a non-empty list, so the divisor is
            // nonzero once pages exist.
            @Override
            public final void onPageSelected(int arg0) {
                if (moveListener != null) {
                    moveListener.onMove(viewPager.getCurrentItem() % data.size());
                }
                if (nickNameListener != null) {
                    nickNameListener.onNickNameChange(viewPager.getCurrentItem() % data.size());
                }
                if (scrollCallback != null) {
                    scrollCallback.onBannerScroll(data.get(viewPager.getCurrentItem() % data.size()));
                }
            }
        });
    }

    /**
     * 外部数据加载
     *
     * @param infos
     */
    public void setBannerData(List<VideoDataInfo> infos) {
        // Null or empty input is ignored and the current content stays. Otherwise autoplay stops,
        // a fresh adapter is built over the caller's list (stored, not copied), the pager goes to
        // page 0, and only two or more items get paging plus autoplay; a single item locks paging.
        if (infos != null && !infos.isEmpty() && viewPager != null) {
            setPlaying(false);
            data = infos;
            adapter = new BannerPagerAdapter(data);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            if (data.size() > 1) {
                viewPager.setPagingEnabled(true);
                setPlaying(true);
            } else if (data.size() == 1) {
                viewPager.setPagingEnabled(false);
            }
        }
    }

    /**
     * Starts only when not already playing and the adapter reports more than two pages, which with
     * the looping count means two or more items. The playing flag turns repeated start or stop
     * calls into no-ops, so setPlaying never posts a second tick.
     */
    public synchronized void setPlaying(boolean playing) {
        if (autoPlayEnabled) {
            if (!this.playing && playing && adapter != null && adapter.getCount() > 2) {
                handler.postDelayed(autoPlayRunnable, interval);
                this.playing = true;
            } else if (this.playing && !playing) {
                handler.removeCallbacksAndMessages(null);
                this.playing = false;
            }
        }
    }

    /**
     * Every event still reaches the normal dispatch; the switch only updates refresh and autoplay
     * state first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean isVPScrolling;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            // Finger lifted or gesture cancelled: the parent may refresh again and autoplay
            // resumes.
            case MotionEvent.ACTION_UP:
                setRefreshEnable(true);
                if (!playing) {
                    setPlaying(true);
                }
                break;
            // Blocks pull-to-refresh and pauses autoplay for the touch, and records the start
            // point for the first MOVE comparison.
            case MotionEvent.ACTION_DOWN:
                setRefreshEnable(false);
                lastTouchX = motionEvent.getX();
                lastTouchY = motionEvent.getY();
                setPlaying(false);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                float deltaX = Math.abs(touchX - lastTouchX);
                float deltaY = Math.abs(touchY - lastTouchY);
                // Compares only this step with the previous event, not the whole gesture; moving
                // from (100,50) to (112,55) gives 12 > 5, a pager swipe, while a mostly vertical
                // step re-enables refresh so the parent can take the pull.
                isVPScrolling = deltaX > deltaY;
                lastTouchX = touchX;
                lastTouchY = touchY;
                if (isVPScrolling) {
                    setRefreshEnable(false);
                    setPlaying(false);
                    return super.dispatchTouchEvent(motionEvent);
                } else {
                    setRefreshEnable(true);
                    return super.dispatchTouchEvent(motionEvent);
                }
            default:
                break;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * On first use walks up the parent chain to the first MySwipeRefreshLayout and caches it; with
     * none found nothing changes and the walk repeats on the next call. While a refresh runs, the
     * layout's state is left as it is.
     */
    private void setRefreshEnable(boolean enable) {
        if (refreshLayout == null) {
            ViewParent parent = this;
            while (parent != null) {
                parent = parent.getParent();
                if (parent instanceof MySwipeRefreshLayout) {
                    refreshLayout = (MySwipeRefreshLayout) parent;
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshEnable(enable);
                        refreshLayout.setEnabled(enable);
                    }
                    return;
                }
            }
        } else if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshEnable(enable);
            refreshLayout.setEnabled(enable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops the tick so the handler no longer advances a detached view, and forgets the refresh
     * layout since the next attach may be under a different parent.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlaying(false);
        refreshLayout = null;
    }

    /**
     * Pauses when this view or an ancestor is hidden and asks to resume when visible again;
     * setPlaying still requires two or more items.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View view, int visibility) {
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                setPlaying(false);
                break;
            case View.VISIBLE:
                setPlaying(true);
                break;
        }
        super.onVisibilityChanged(view, visibility);
    }

    /**
     * Same rule for the window's visibility, such as when the screen holding the banner goes to
     * the background.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                setPlaying(false);
                break;
            case View.VISIBLE:
                setPlaying(true);
                break;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public int getDataSize() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    public void setListener(OnMoveListener onMoveListener) {
        moveListener = onMoveListener;
    }

    public void setMoveToChangeNickName(OnMoveToChangeNickName moveToChangeNickName) {
        nickNameListener = moveToChangeNickName;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnPageScroll(GameBannerScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Receives the clicked item's index into data and the banner image view's drawing cache.
     */
    public interface OnItemClickListener {
        void onItemClick(int i, Bitmap bitmap);
    }

    /**
     * Called on each page selection with the item's index into data.
     */
    public interface OnMoveToChangeNickName {
        void onNickNameChange(int i);
    }

    /**
     * Called on each page selection, before the nickname listener, with the item's index into
     * data.
     */
    public interface OnMoveListener {
        void onMove(int i);
    }

    // ============================ViewPager适配器==================================

    /**
     * 适配器
     */
    final class BannerPagerAdapter extends PagerAdapter {

        /**
         * Holds the same list object the banner stored; pages read items from it and never change
         * it.
         */
        private List<VideoDataInfo> data = new ArrayList<>();

        public BannerPagerAdapter(List<VideoDataInfo> data) {
            this.data = data;
        }

        /**
         * The huge count lets the pager move forward practically without end; instantiateItem and
         * the listeners fold positions back with modulo.
         */
        @Override
        public final int getCount() {
            // 当数据为空的时候, 返回0
            if (data == null) {
                return 0;
            }
            // 少于两个时返回实际数量, 否则无限循环
            if (data.size() < 2) {
                return data.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates a new page on every call, picks the item by modulo (position 5 with 2 items
            // shows item 1), fills the optional label, loads the banner image and adds the view to
            // the container, returning the view itself as the page key.
            final View view = View.inflate(context, R.layout.item_view_game_banner, null);
            VideoDataInfo info = data.get(position % data.size());
            if (info != null && view != null) {
                //Label
                View labelLayout = view.findViewById(R.id.label_layout);
                final FrescoImageWarpper labelImg = (FrescoImageWarpper) view.findViewById(R.id.label_img);
                TextView labelTxt = (TextView) view.findViewById(R.id.label_txt);
                VideoDataInfo.LabelInfo labelInfo = info.getLabelInfo();
                // Only a valid label of type 1 is shown; any other type, or no label, hides the
                // label row.
                if (labelInfo != null && labelInfo.isTypeValid()) {
                    if (labelInfo.type == 1) {
                        labelLayout.setVisibility(View.VISIBLE);
                        int color;
                        // An unparsable label color falls back to a fixed default color instead of
                        // failing the page.
                        try {
                            color = Color.parseColor(labelInfo.color);
                        } catch (Exception e) {
                            e.printStackTrace();
                            color = Color.parseColor("#99000000");
                        }
                        // The same 8 dp radius is used for all four corners of the label
                        // background.
                        float corner = DimenUtils.dpToPx(8);
                        labelLayout.setBackground(DrawableUtils.createCornerSolidDrawable(corner, corner, corner, corner, color));
                        if (TextUtils.isEmpty(labelInfo.img)) {
                            labelImg.setVisibility(View.GONE);
                        } else {
                            labelImg.setVisibility(View.VISIBLE);
                            labelImg.displayImage(labelInfo.img, Color.TRANSPARENT, null);
                        }
                        if (TextUtils.isEmpty(labelInfo.text)) {
                            labelTxt.setVisibility(View.GONE);
                        } else {
                            labelTxt.setVisibility(View.VISIBLE);
                            labelTxt.setText(labelInfo.text);
                        }
                    } else {
                        labelLayout.setVisibility(View.GONE);
                    }
                } else {
                    labelLayout.setVisibility(View.GONE);
                }
            }
            //Img
            final FrescoImageWarpper bannerImg = (FrescoImageWarpper) view.findViewById(R.id.game_banner_img);
            bannerImg.setIsVisibleToUser(true);
            bannerImg.displayImage(info.videoCapture, Color.TRANSPARENT, null);
            container.addView(view);
            // Reports the item index derived from the position captured when this page was built,
            // not the pager's current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position % data.size(), bannerImg.getDrawingCache());
                    }
                }
            });
            return view;
        }

        /**
         * Because instantiateItem returned the view as its key, the key can be cast straight back
         * and removed.
         */
        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity check matching the view-as-key convention of instantiateItem.
            return view == object;
        }
    }
}
