/*
 * Shows a list of ScrollItemData as a carousel in a ViewPager with one indicator dot per item, and
 * can advance the page on a timer. setData stores the list, rebuilds the dots and installs a fresh
 * ItemAdapter. The adapter reports a huge page count and maps each pager position back to a list
 * index by modulo, so paging never reaches an end. The timer runs on a background HandlerThread
 * whose handler posts the page advance to the UI thread through the hosting Activity. Window
 * attach and detach start and stop that thread, and every page selection restarts the countdown.
 */
package com.cmcm.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.view.DarkProgressBar;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.bonus.ScrollItemData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AutoScrollView extends FrameLayout {

    private Context context;
    public View container;
    private CustomViewPager viewPager;
    private LinearLayout dotGroup;
    private ArrayList<ScrollItemData> data, previousData;
    public ItemAdapter adapter;
    /**
     * Index into data, not a pager position, so it stays in 0..size-1 and names the dot that is
     * currently enabled.
     */
    private int currentPosition = 0;
    private Activity activity;
    private OnBonusSelectedListener bonusSelectedListener;
    private OnSelectedListener selectedListener;
    private OnScrollItemClickListener itemClickListener;
    private ScrollItemData selectedItem;
    private View rootView;
    /**
     * False by default, so the worker handler ignores its timer messages until a caller sets this
     * to true.
     */
    public boolean autoScrollEnabled = false;
    /**
     * Delay in milliseconds between automatic advances, i.e. 20 seconds.
     */
    private long scrollInterval = 20000L;
    /**
     * Null after onDetachedFromWindow quits it; onAttachedToWindow uses that null to know it must
     * build a new thread and handler.
     */
    public HandlerThread thread;
    public WorkerHandler workerHandler;

    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrollStateChanged(final int arg0) {
        }

        @Override
        public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        }

        @Override
        public final void onPageSelected(final int position) {
            // Runs on every selection, whether from a swipe or from the timer, so the next
            // automatic advance is counted from the page now shown.
            scheduleScroll();
            if (data != null && data.size() > 0) {
                // Pager positions run far beyond the list size; with 3 items, position 7 gives
                // index 7 % 3 = 1.
                final int current = position % data.size();
                selectedItem = data.get(current);
                // currentPosition must still hold the previous index here so its dot can be
                // disabled before the field is overwritten on the next line.
                updateDotSelection(currentPosition, current);
                currentPosition = current;
                if (selectedItem.type == 2) {
                    if (bonusSelectedListener != null) {
                        bonusSelectedListener.getClass();
                    }
                }
                if (selectedListener != null) {
                    selectedListener.getClass();
                }
            }
        }

    }

    /**
     * Builds page views on demand and keeps views taken off the pager as weak references so a
     * later page can reuse them instead of inflating.
     */
    final class ItemAdapter extends PagerAdapter {
        private List<WeakReference<View>> recycledViews;

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            if (data != null) {
                View view = null;
                WeakReference<View> wr = null;
                // Takes the first recycled reference whose view has not been garbage collected;
                // cleared references stay in the list.
                for(WeakReference<View> iwr:recycledViews){
                    if (iwr == null){
                        continue;
                    }

                    View iv = iwr.get();
                    if (iv != null){
                        wr = iwr;
                        view = iv;
                        break;
                    }
                }

                // Inflated with a null parent because instantiateItem attaches the view to the
                // container itself further down.
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.live_auto_scroll_view_item, null);
                } else {
                    recycledViews.remove(wr);
                }
                final ServerFrescoImage icon = (ServerFrescoImage) view.findViewById(R.id.iv_icon);
                final View progressLayout =  view.findViewById(R.id.fl_progress);
                final ProgressBar progressBar =  (ProgressBar) view.findViewById(R.id.progress_bar);
                final TextView progressNum =  (TextView) view.findViewById(R.id.tv_progress_num);
                final TextView redDot = (TextView) view.findViewById(R.id.red_dot);
                final TextView txtContent =(TextView) view.findViewById(R.id.txt_content);
                final DarkProgressBar darkProgressBar = (DarkProgressBar) view.findViewById(R.id.plate_progress);
                // Uses the same modulo mapping as onPageSelected, so a page and its dot refer to
                // the same list entry.
                final int current = position % data.size();
                final ScrollItemData item = (ScrollItemData) data.get(current);
                // Type 2 items show the progress layout with text such as "3/10" and a bar whose
                // maximum is total and whose value is progress.
                if (item.type == 2) {
                    icon.loadWithRetry("leader_board_box_count_down_icon.webp", 3);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressNum.setText(item.progress + "/" + item.total);
                    progressBar.setMax(item.total);
                    progressBar.setProgress(item.progress);
                    redDot.setVisibility(View.GONE);
                    txtContent.setVisibility(GONE);
                    darkProgressBar.setVisibility(GONE);
                } else if (item.type == 5){
                    // A type 5 item must carry a PlateLuckyChangeMsgContent in data, or this cast
                    // fails.
                    PlateLuckyChangeMsgContent data = (PlateLuckyChangeMsgContent) item.data;
                    icon.loadWithRetry("icon_plate_lucky_enter.webp", 3);
                    progressLayout.setVisibility(View.GONE);
                    redDot.setVisibility(View.GONE);
                    txtContent.setVisibility(VISIBLE);
                    // When lucky is a multiple of 100 the hint string replaces the number and the
                    // dark bar is hidden. Otherwise the raw value is shown and the bar gets the
                    // remainder, so 250 displays "250" with progress 50.
                    if (data.getLucky() % 100 == 0) {
                        txtContent.setText(R.string.lucky_plate_hint);
                        darkProgressBar.setVisibility(GONE);
                    } else {
                        txtContent.setText(data.getLucky() + "");
                        darkProgressBar.setVisibility(VISIBLE);
                        darkProgressBar.setProgress(data.getLucky() % 100);
                    }
                } else {
                    // Every other type shows a fixed icon with all extra widgets hidden.
                    icon.loadWithRetry("task_star_enter_icon.png", 3);
                    progressLayout.setVisibility(View.GONE);
                    redDot.setVisibility(View.GONE);
                    txtContent.setVisibility(View.GONE);
                    darkProgressBar.setVisibility(GONE);
                }
                // The listener captures the item bound here and is replaced whenever the view is
                // rebound, so a reused view never reports the entry it showed before.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(final View arg0) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                    }
                });
                // The tag records the list index rather than the pager position.
                view.setTag(current);
                container.addView(view);
                return view;
            }
            return null;
        }

        @Override
        public final int getCount() {
            // Integer.MAX_VALUE pages let swipes and timer advances keep moving forward; an empty
            // or missing list gives zero pages.
            return data != null && data.size() > 0 ? Integer.MAX_VALUE : 0;
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            View view = (View) object;
            container.removeView(view);
            // Once it is removed from the container, the view goes back to the recycle list for
            // the next instantiateItem.
            if (view != null && !recycledViews.contains(view)){
                recycledViews.add(new WeakReference<>(view));
            }
        }

        @Override
        public final boolean isViewFromObject(final View arg0, final Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public final int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged, and so refresh, destroy and
            // re-instantiate every live page, which rebinds each one from the current data.
            return POSITION_NONE;
        }

        /**
         * Private, so setData is the only place in the view that creates an adapter.
         */
        private ItemAdapter() {
            recycledViews = new ArrayList<>();
        }

    }

    public interface OnBonusSelectedListener {
    }

    public interface OnScrollItemClickListener {
        public void onItemClick(final ScrollItemData item);
    }

    public interface OnSelectedListener {
    }

    /**
     * Both constructors go through init, which hides the view until setData receives a non-empty
     * list.
     */
    public AutoScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        setVisibility(View.GONE);
        this.context = context;
        // The cast requires the context to be an Activity; the Activity is later used to run page
        // changes on the UI thread.
        activity = (Activity) context;
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.auto_scroll_view, null);
        rootView.setBackgroundColor(0);
        container = rootView.findViewById(R.id.container);
        // rootView was inflated without a parent, so it is added here with full width and wrapped
        // height.
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();
        // The worker thread exists from construction, before any attach.
        startWorkerThread();
    }

    private void startWorkerThread() {
        thread = new HandlerThread("AutoScrollView."+"Thread");
        thread.start();
        workerHandler = new WorkerHandler(thread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the thread from init already exists, so nothing happens. After a
        // detach it is null, so a new thread is started and the timer is armed again.
        if (thread == null) {
            startWorkerThread();
            scheduleScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (workerHandler != null) {
            // Pending advances are dropped before the thread quits, so no page change is queued
            // after detach.
            workerHandler.removeMessages(1);
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }

    /**
     * Removing before sending keeps at most one pending message of what 1, so each call restarts a
     * single countdown rather than adding another.
     */
    private void scheduleScroll() {
        if (workerHandler != null) {
            workerHandler.removeMessages(1);
            workerHandler.sendEmptyMessageDelayed(1, scrollInterval);
        }
    }

    private void initViews() {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        dotGroup = (LinearLayout) rootView.findViewById(R.id.ll_dot_group);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Swap the pager's scroller for one with a fixed scroll duration
        try {
            // Replaces the pager's private scroller field by reflection. If the field is absent or
            // cannot be set, the exceptions are swallowed and the default scroller stays.
            final Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            final FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void updateDots() {
        int oldSize = dotGroup.getChildCount();
        int newSize = data.size();
        // The dots are rebuilt only when the item count changes; otherwise the existing dots are
        // kept and only their enabled state changes.
        if (oldSize != newSize || dotGroup.getChildCount() == 0) {
            dotGroup.removeAllViews();
            for (int i = 0; i < newSize; i++) {
                View view = new View(context);
                view.setBackgroundResource(R.drawable.dot_bg_selector);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DimenUtils.dpToPx(6.0F),
                        DimenUtils.dpToPx(6.0F));
                param.setMarginEnd(DimenUtils.dpToPx(4.0F));
                // Every dot starts disabled; updateDotSelection marks the current one by enabling
                // it.
                view.setEnabled(false);
                view.setLayoutParams(param);
                dotGroup.addView(view);
            }
        }
    }

    public void setData(final ArrayList<ScrollItemData> data) {
        // A null or empty list only hides the view, leaving the previous data, adapter and dots in
        // place.
        if (data != null && data.size() > 0) {
            scheduleScroll();
            // The old list is kept.
            previousData = this.data;
            this.data = data;
            new StringBuilder("size = ").append(this.data.size());
            LogUtils.log();
            selectedItem = this.data.get(0);
            updateDots();

            // With a single item, swiping is turned off and the dots are hidden; the worker
            // handler also skips advancing when there are fewer than two items.
            if(this.data.size() > 1) {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(true);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(VISIBLE);
                }
            } else {
                if (viewPager != null) {
                    viewPager.setPagingEnabled(false);
                }
                if (dotGroup != null) {
                    dotGroup.setVisibility(GONE);
                }
            }

            // A new adapter on each call discards the recycled views held by the old one.
            adapter = new ItemAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // Uses the old currentPosition to disable its dot. If that index is past the new dot
            // count, getChildAt returns null and the step is skipped.
            updateDotSelection(currentPosition, 0);
            currentPosition = 0;
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public final void refresh() {
        // Does nothing before the first successful setData, since no adapter exists yet.
        if (viewPager != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateDotSelection(int oldPos, int newPos) {
        if (dotGroup != null) {
            View oldView = dotGroup.getChildAt(oldPos);
            if (oldView != null) {
                oldView.setEnabled(false);
            }
            View newView = dotGroup.getChildAt(newPos);
            if (newView != null) {
                newView.setEnabled(true);
            }
        }
    }

    public void setItemClick(final OnScrollItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnBonusSelectedListener(final OnBonusSelectedListener listener) {
        bonusSelectedListener = listener;
    }

    public void setOnSelectedListener(final OnSelectedListener listener) {
        selectedListener = listener;
    }
    /**
     * Ignores any requested duration and always animates over 1000 ms, so swipe settles and timer
     * advances take the same time.
     */
    public static class FixedSpeedScroller extends Scroller {
        private int duration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int d) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    public final class WorkerHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            // Checks the flag and list size at delivery time, so turning autoScrollEnabled off or
            // setting a one-item list stops the chain: no further message is scheduled from here.
            if (msg.what == 1 && autoScrollEnabled
                    && data != null && data.size() > 1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Moves to the next virtual position; the modulo in the adapter wraps it.
                        // With 3 items, position 5 (index 2) becomes 6, which shows index 0.
                        int index = viewPager.getCurrentItem() + 1;
                        viewPager.setCurrentItem(index);
                    }
                });
                // Re-arms the timer from the worker thread; onPageSelected resets the same single
                // message again once the page actually changes.
                scheduleScroll();
            }
        }

        public WorkerHandler(Looper looper) {
            super(looper);
        }
    }

}
