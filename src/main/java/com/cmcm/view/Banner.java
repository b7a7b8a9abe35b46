/*
 * Shows a looping image carousel of BannerItemData entries in a ViewPager, with a row of dot
 * indicators and an optional close control. setData swaps in a new list. When the first image
 * changes, or no height has been computed yet, it loads that image, sizes the pager to the screen
 * width, rebuilds the dots if needed and then makes the view visible. Automatic paging runs on a
 * WorkerHandler on a background HandlerThread, which posts page changes to the UI thread and
 * reschedules itself. Because onPageSelected also reschedules, a manual swipe restarts the delay.
 * The adapter reports Integer.MAX_VALUE pages and maps each position onto items by modulo.
 */
package com.cmcm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerCacheImpl;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.adapter.BannerGotoAdapter;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.view.AdaptiveImageView;
import com.cmcm.util.LogUtils;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /**
     * Index within items of the dot that is currently enabled. onPageSelected disables the dot at
     * this index before it enables the new one, so the value must match the enabled dot.
     */
    private int currentIndex = 0;
    /**
     * The worker handler checks this before each automatic advance; startAutoPlay sets it.
     */
    public boolean autoPlaying = false;
    @SuppressWarnings("FieldCanBeLocal")
    private long autoPlayInterval = 3 * 1000;
    private Context context;
    CustomViewPager viewPager;
    LinearLayout dotGroup;
    ArrayList<BannerItemData> items;      //轮播的广告
    /**
     * The list that the latest setData replaced. It is compared with the new list to decide
     * whether to reload the first image and whether to rebuild the dots.
     */
    ArrayList<BannerItemData> previousItems;
    public BannerAdapter adapter;
    /**
     * Pager height in pixels, computed from the first image. It stays 0 until an image has loaded,
     * and that 0 forces the first setData to load the image.
     */
    int bannerHeight = 0;
    /**
     * Found by walking up the parent chain on the first setRefreshEnable call, then reused.
     */
    MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Posts to handlerThread's looper. onDetachedFromWindow quits the thread and nulls
     * handlerThread, and onAttachedToWindow uses that null to create a fresh pair.
     */
    public WorkerHandler workerHandler;
    public HandlerThread handlerThread;
    public View containerView;
    Activity activity;
    BannerItemData currentItem;
    private int reportType;

    /**
     * Coordinates of the previous touch event. ACTION_MOVE overwrites them, so each offset is
     * measured from the last event, not from the start of the gesture.
     */
    private float downX, downY;
    private View rootView;

    private boolean initialized = true;

    BannerCallBack callBack;

    public interface BannerCallBack {
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. The view starts as GONE
     * and only becomes visible after a banner image has loaded and been sized.
     */
    private void init(Context context) {
        setVisibility(View.GONE);
        this.context = context;
        activity = (Activity) context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(com.live.royal.R.layout.video_list_banner, null);
        // A color value of 0 makes the inflated root fully transparent.
        rootView.setBackgroundColor(0);
        containerView = rootView.findViewById(R.id.container);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(rootView, layoutParams);
        initPager();
        initWorker();
    }

    private void initWorker() {
        handlerThread = new HandlerThread("Banner.Thread");
        handlerThread.start();
        workerHandler = new WorkerHandler(handlerThread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // handlerThread is null only after a detach, because the first attach uses the thread
        // created in init. If auto play was already running, the advance cycle is restarted on the
        // new thread.
        if (handlerThread == null) {
            initWorker();
            if (autoPlaying) {
                scheduleNextPage();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handlerThread != null) {
            // Quitting drops any pending advance message along with the thread.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Returns null before inflation, or if the layout has no view with that id.
     */
    public View getCloseView() {
        if (rootView != null) {
            return rootView.findViewById(com.live.royal.R.id.ads_close);
        } else {
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        new StringBuilder("Banner :: dispatchTouchEvent() params: ev = [").append(ev.getAction()).append("]");
        float nowX = ev.getX();
        float nowY = ev.getY();
        switch (ev.getAction()) {
            // ACTION_DOWN blocks pull-to-refresh straight away, so a drag that starts on the
            // banner cannot trigger it before its direction is known.
            case MotionEvent.ACTION_DOWN:
                // 在此下拉不刷新
                setRefreshEnable(false);
                downX = nowX;
                downY = nowY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算偏移量
                float offsetX = Math.abs(downX - nowX);
                float offsetY = Math.abs(downY - nowY);
                // 横向拖拽时禁止下拉刷新
                if (offsetX > offsetY) {
                    setRefreshEnable(false);
                } else {
                    setRefreshEnable(true);
                }
                // The reference is reset on each move so that the next comparison uses only the
                // latest step of the drag.
                downX = nowX;
                downY = nowY;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel and up both re-enable refresh, so it never stays blocked after a gesture
                // on the banner ends.
                setRefreshEnable(true);
                break;
            case MotionEvent.ACTION_UP:
                setRefreshEnable(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets both the layout's own refresh flag and its View enabled state. If no
     * MySwipeRefreshLayout ancestor exists, nothing changes, and the parent walk is repeated on
     * every later call.
     */
    private void setRefreshEnable(boolean isEnable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshEnable(isEnable);
            swipeRefreshLayout.setEnabled(isEnable);
        } else {
            ViewParent parent = this;
            while (true) {
                if (parent != null) {
                    parent = parent.getParent();
                    if (parent instanceof MySwipeRefreshLayout) {
                        swipeRefreshLayout = (MySwipeRefreshLayout) parent;
                        swipeRefreshLayout.setRefreshEnable(isEnable);
                        swipeRefreshLayout.setEnabled(isEnable);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    private void scheduleNextPage() {
        if (workerHandler != null) {
            // Clearing any pending advance first keeps at most one queued. Without it, the calls
            // from onPageSelected and from the handler would stack up and pages would advance
            // faster than the interval.
            workerHandler.removeMessages(1);
            workerHandler.sendEmptyMessageDelayed(1, autoPlayInterval);
        }
    }

    /**
     * Calling this again while auto play is on does nothing.
     */
    public final void startAutoPlay() {
        if (!autoPlaying) {
            autoPlaying = true;
            scheduleNextPage();
        }
    }

    private void initPager() {
        viewPager = (CustomViewPager) rootView
                .findViewById(com.live.royal.R.id.viewpager);
        dotGroup = (LinearLayout) rootView.findViewById(com.live.royal.R.id.ll_dot_group);
        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller,
        // which changes how pages scroll. If the field cannot be found or set, the exception is
        // swallowed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller mScroller1 = new FixedSpeedScroller(
                    viewPager.getContext());
            mScroller.set(viewPager, mScroller1);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * A null or empty list is ignored, so the current items stay on screen.
     */
    public void setData(BannerData data) {
        if (data != null && data.data != null && data.data.size() > 0) {
            // The old list is kept before the overwrite so that both the image comparison and the
            // dot rebuild in the callback can see it.
            previousItems = items;
            items = data.data;
            new StringBuilder("size = ").append(items.size());
            LogUtils.log();

            // On the first call there is no previous list, so the comparison is against "".
            String previousImage = "";
            if (previousItems != null && previousItems.size() > 0) {
                previousImage = previousItems.get(0).img;
            }
            String nowImage = "";
            if (items != null && items.size() > 0) {
                nowImage = items.get(0).img;
            }

            // 第一次或者轮播顺序的banner有更新,才重新加载图片
            if (!TextUtils.isEmpty(nowImage)
                    && (bannerHeight == 0 || !TextUtils.equals(previousImage, nowImage))) {
                // If the first image URL is unchanged and a height already exists, this block is
                // skipped entirely. The dots are then not rebuilt, even if the number of items
                // changed.
                Commons.loadImage(nowImage, new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoadFailed(String ul, View v, FailReason failReason) {
                    }

                    @Override
                    public void onLoaded(String url, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            // 按屏幕宽度等比计算banner高度
                            int screenWidth = DimenUtils.getScreenWidth();
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            // Example: a 1080 px wide screen and a 720×240 bitmap give a scale of
                            // 1.5, so bannerHeight becomes 360.
                            float widthScale = (float) screenWidth / w;
                            bannerHeight = (int) (h * widthScale);

                            // The layout and view changes below are posted to the main thread,
                            // because the load callback is not assumed to run there.
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 设置banner的高度
                                    ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                                    // Layout params are only reassigned when the height differs,
                                    // which avoids an extra relayout.
                                    if (layoutParams.height != bannerHeight) {
                                        layoutParams.height = bannerHeight;
                                        viewPager.setLayoutParams(layoutParams);
                                    }

                                    // 改变第一页时, 不再创建小圆点, 其他page总数改变时再刷新
                                    // 不刷新会打乱当前页面的位置
                                    int prePageCount = previousItems != null ?
                                            previousItems.size() : 0;
                                    // items is read when this runnable runs, so it reflects any
                                    // setData call made after the image load started.
                                    int pageCount = items.size();
                                    // The dots are rebuilt only when the page count changed or
                                    // none exist yet, which keeps the currently selected dot in
                                    // place when only the content changes.
                                    if (prePageCount != pageCount || dotGroup.getChildCount() == 0) {
                                        dotGroup.removeAllViews();
                                        // 轮播图的点
                                        for (int i = 0; i < pageCount; i++) {
                                            View v = new View(context);
                                            v.setBackgroundResource(com.live.royal.R.drawable.dot_bg_selector);
                                            LinearLayout.LayoutParams params = new
                                                    LinearLayout.LayoutParams(
                                                    DimenUtils.dpToPx(6.0f),
                                                    DimenUtils.dpToPx(6.0f));
                                            params.setMarginEnd(DimenUtils.dpToPx(4.0f));
                                            // Selects the dot for the pager's position modulo the
                                            // count. For example, current item 7 with 3 pages
                                            // selects dot 1, and currentIndex is synced to it.
                                            if (viewPager != null && viewPager.getCurrentItem() % pageCount == i) {
                                                // 当前页是选中状态
                                                v.setEnabled(true);
                                                currentIndex = i;
                                            } else {
                                                v.setEnabled(false);
                                            }
                                            v.setLayoutParams(params);
                                            dotGroup.addView(v);
                                        }
                                    }

                                    // The banner only becomes visible here, so a failed first
                                    // image load leaves it GONE.
                                    setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }

            // currentItem is reset to the first entry whatever page the pager is on, until the
            // next onPageSelected.
            currentItem = items.get(0);

            // With a single item, swiping is disabled and the dots are hidden. The worker handler
            // also skips advancing, because it requires more than one item.
            if (items.size() <= 1) {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(false);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(View.GONE);
                }
            } else {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(true);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(View.VISIBLE);
                }
            }
            if (adapter != null) {
                // This makes the pager ask getItemPosition about every live page, which keeps or
                // recreates each one.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setBannerCallBack(BannerCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Runs on the background looper and touches views only through runOnUiThread.
     */
    public final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            //如果是刷新消息
            if (msg.what == 1) {
                // If any condition fails, no new message is scheduled and the cycle stops. It
                // resumes only when scheduleNextPage is called again, for example by a page
                // selection or a reattach.
                if (autoPlaying && items != null && items.size() > 1
                        && activity != null && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The position only increases and never wraps, because getCount
                            // reports Integer.MAX_VALUE and the adapter maps positions by modulo.
                            int item = (viewPager.getCurrentItem()) + 1;
                            viewPager.setCurrentItem(item);
                        }
                    });
                    // Queued from the worker thread. The onPageSelected that follows the posted
                    // change reschedules again, and removeMessages keeps only one of the two.
                    scheduleNextPage();
                }
            }
        }
    }

    /**
     * Each page is a single AdaptiveImageView, which is also the key object the pager tracks.
     */
    final class BannerAdapter extends PagerAdapter {
        /**
         * Detached page views are held weakly, so the garbage collector may reclaim them before
         * they are reused.
         */
        private List<WeakReference<AdaptiveImageView>> recycleViews = new ArrayList<>();

        @Override
        public final int getCount() {
            if (items != null && items.size() > 0) {
                // With a non-empty list, the page count is effectively unbounded, which allows
                // endless swiping in one direction.
                return Integer.MAX_VALUE;
            }

            return 0;
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public final Object instantiateItem(ViewGroup arg0, int arg1) {
            final int dataIndex;
            if (items != null) {
                WeakReference<AdaptiveImageView> findReference = null;
                AdaptiveImageView adaptiveImageView = null;
                for (WeakReference<AdaptiveImageView> reference : recycleViews) {
                    // Cleared references are skipped but stay in the list.
                    if (reference == null) continue;
                    adaptiveImageView = reference.get();
                    if (adaptiveImageView != null) {
                        findReference = reference;
                        break;
                    }
                }
                if (adaptiveImageView == null) {
                    adaptiveImageView = new AdaptiveImageView(activity);
                } else {
                    recycleViews.remove(findReference);
                }
                adaptiveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //用来模拟一个无限循环的 count 因为要实现无限循环嘛~~
                dataIndex = arg1 % items.size();
                final BannerItemData data = items.get(dataIndex);
                adaptiveImageView.setData(data);
                // The tag stores the item index, which getItemPosition later uses to check whether
                // the page still matches the data.
                adaptiveImageView.setTag(dataIndex);
                new StringBuilder("img = ").append(data.img).append(" url = ").append(data.url)
                        .append(" title = ").append(data.title);
                LogUtils.log();
                final AdaptiveImageView imageView = adaptiveImageView;
                // Every successful image load rewires the shared close control and reapplies its
                // visibility. The layout must contain ads_close_ll, or the lookup result is null.
                adaptiveImageView.loadImage(data.img, new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoadFailed(String paramString, View paramView,
                                             FailReason paramFailReason) {
                    }

                    @Override
                    public void onLoaded(String url, View view, Bitmap bitmap) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        View adsClose = rootView.findViewById(com.live.royal.R.id.ads_close_ll);
                        adsClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // BannerCallBack 暂无可回调的方法
                            }
                        });
                        // The close control is shown only when the cloud config value is exactly
                        // 1. The default of 0 hides it.
                        if (CloudConfigExtra.getInt(
                                "control", "showMainListBanner", 0) == 1) {
                            adsClose.setVisibility(VISIBLE);
                        } else {
                            adsClose.setVisibility(GONE);
                        }
                    }
                });
                //广告的点击监听
                adaptiveImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (reportType == 1) {
                            BaseTracer act = new BaseTracerImpl("kewl_180004");
                            act.put("kid", 1);
                            act.putString("tag", data.id).report();
                            new StringBuilder("  click img = ").append(data.img)
                                    .append(" url = ").append(data.url)
                                    .append(" title = ").append(data.title);
                            LogUtils.log();
                        }
                        // The value is offset from the item index. For example, the third item
                        // (index 2) posts 123.
                        PostALGDataUtil.postFunctionActive(dataIndex + 1 + 120);
                        GotoUtil.getInstance().goTo(activity, new BannerGotoAdapter(data), data);
                        // Reports the banner with 2 here on a click, and with 1 in onPageSelected
                        // when a page is shown.
                        AppActivityReport.reportBanner(data, 2);
                    }
                });
                // The view is added to the container and also returned, which satisfies the
                // identity check in isViewFromObject.
                arg0.addView(adaptiveImageView);
                return adaptiveImageView;
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.log();
            container.removeView((View) object);
            if (object != null && object instanceof AdaptiveImageView) {
                AdaptiveImageView imageView = (AdaptiveImageView) object;
                if (!recycleViews.contains(imageView)) {
                    recycleViews.add(new WeakReference<>(imageView));
                }
            }
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public final int getItemPosition(Object object) {
            if (object != null && object instanceof AdaptiveImageView) {
                //数据未变时保持原页面，否则返回无效的 index 重新创建
                AdaptiveImageView imageView = (AdaptiveImageView) object;
                BannerItemData oldData = imageView.getData();
                // The tag is parsed back to an int, and -1 is treated as having no usable index.
                int indexInPage = NotificationCommon.parseIntOrDefault(imageView.getTag());
                int size = items.size();
                // Example: a page tagged 2 after the list shrinks to 2 items fails the bounds
                // check and is recreated.
                if (indexInPage != -1 && oldData != null && indexInPage < size) {
                    BannerItemData newData = items.get(indexInPage);
                    if (oldData.equals(newData)) {
                        LogUtils.log();
                        return PagerAdapter.POSITION_UNCHANGED;
                    }
                }
            }
            LogUtils.log();
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Keeps the dots, currentItem and the auto-play timer in step with the visible page.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public final void onPageSelected(int position) {
            // Every selection, manual or automatic, restarts the full delay before the next
            // advance.
            scheduleNextPage();

            if (items != null && items.size() > 0) {
                // The raw pager position is converted to an item index. For example, position 7
                // with 3 items gives index 1.
                position = position % items.size();
                currentItem = items.get(position);
                if (dotGroup != null) {
                    // getChildAt returns null for an index outside the dot row, for example while
                    // the dots are not built yet, which is why both lookups are checked.
                    View preChild = dotGroup.getChildAt(currentIndex);
                    if (preChild != null) {
                        preChild.setEnabled(false);
                    }
                    View nowChild = dotGroup.getChildAt(position);
                    if (nowChild != null) {
                        nowChild.setEnabled(true);
                    }
                }
                currentIndex = position;
            }
            if (currentItem != null && reportType == 1) {
                if (!TextUtils.isEmpty(currentItem.id)) {
                    BaseTracer act = new BaseTracerCacheImpl("kewl_180003");
                    // Integer.valueOf throws if the id is not numeric.
                    act.put("tag", Integer.valueOf(currentItem.id));
                    act.report();
                }
                AppActivityReport.reportBanner(currentItem, 1);
            }
        }
    }
}
