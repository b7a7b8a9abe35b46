/*
 * Shows one gift tab as a horizontally paged RecyclerView: the tab's gift list is cut into pages
 * of columnCount gifts, each page is bound to a GiftGridView, and a row of dots marks the current
 * page. populatePages builds the pages once the view exists and the tab is visible, and again on
 * each configuration change after applyConfiguration picks 8 or 7 gifts per page. A snap helper
 * and an idle-scroll listener both send page changes to one page listener, which moves the enabled
 * dot and updates currentPage. For the selected tab, a delayed handler message tells the
 * GiftTabListener which gift to show by default, and Observer updates refresh the adapter for gift
 * changes aimed at this tab.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;
import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.view.ScrollLineTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatGiftTabFragmentV2 extends BaseFra implements ScrollLineTab.ITab, Observer {
    public static final String TAG = "com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftTabFragmentV2";
    private ViewGroup tabContainer;
    private RecyclerView giftRecyclerView;
    private LinearLayoutManager layoutManager;
    private GiftPagerAdapter pagerAdapter;
    private GiftGridView.GiftGridInterface gridInterface;
    private GiftTabListener tabListener;
    // gift tab选中监听
    public interface GiftTabListener {
        /**
         * Receives the gift to show and a tag, which this class sets to the tab id as a string.
         */
        void onGiftSelected(GiftDisplayObservable.IGiftDisplay display, String tag);
    }

    private LinearLayout dotGroup;

    /**
     * Gifts per page, not grid columns: 8 in portrait and 7 in landscape. bindPage maps 8 to a
     * 4-column grid (two rows of 4) and 7 to a 7-column grid (one row).
     */
    private int columnCount = 8;

    /**
     * Set only by newInstance; the pages, the selected-gift lookup and the adapter tag all read
     * from it.
     */
    GiftTabV2 tab = null;
    List<GiftV2> gifts = null;
    private List<List<GiftV2>> pageGifts;
    /**
     * Index of the page whose dot is enabled; populatePages and the page listener keep it in step
     * with the dots.
     */
    private int currentPage = 0;
    int selectedPosition = -1;
    // 标记可见
    boolean resumed;
    // 已触发加载
    private boolean pendingLoad;

    final class PageSnapHelper extends PagerSnapHelper {

        private ViewPager.OnPageChangeListener pageListener;

        public PageSnapHelper(ViewPager.OnPageChangeListener pageListener) {
            super();
            this.pageListener = pageListener;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // The parent returns the page a fling will settle on, or RecyclerView.NO_POSITION when
            // there is none; onPageSelected's range check ignores that value.
            int position =  super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (pageListener != null) {
                // Reports the target page as soon as a fling is decided, before the scroll ends,
                // so the dots move with the gesture.
                pageListener.onPageSelected(position);
            }
            return position;
        }
    }
    private PageSnapHelper snapHelper = new PageSnapHelper(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (dotGroup != null) {
                // Positions outside the dot range are ignored, including -1 and any page index
                // before the dots are built.
                if (position < 0 || position >= dotGroup.getChildCount()) {
                    return;
                }
                // The old dot is looked up through currentPage before it is overwritten, so
                // exactly one dot stays enabled.
                View beforeV = dotGroup.getChildAt(currentPage);
                if (beforeV != null) {
                    beforeV.setEnabled(false);
                }
                View v = dotGroup.getChildAt(position);
                if (v != null) {
                    v.setEnabled(true);
                }
                currentPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    });

    public ChatGiftTabFragmentV2() {
    }

    public static ChatGiftTabFragmentV2 newInstance(GiftTabV2 tab, GiftGridView.GiftGridInterface giftGridInterface, GiftTabListener tabListener) {
        ChatGiftTabFragmentV2 fragment = new ChatGiftTabFragmentV2();
        fragment.tab = tab;
        // The tab must be non-null here because its gift list is read at once; the fragment keeps
        // this list rather than a copy.
        fragment.gifts = tab.gifts;
        fragment.gridInterface = giftGridInterface;
        fragment.tabListener = tabListener;
        new StringBuilder("isShowMe ").append(tab.selected).append(", title：").append(tab.title);
        return fragment;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_gift_tab_viewpager_fragment_v2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is checked in setUserVisibleHint, so once it is set, later visibility changes
        // can trigger page loading.
        rootView = view;

        tabContainer = (ViewGroup) view.findViewById(R.id.gift_tab_container);
        giftRecyclerView = (RecyclerView) view.findViewById(R.id.gift_view_pager);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        giftRecyclerView.setLayoutManager(layoutManager);
        pagerAdapter = new GiftPagerAdapter(getContext());
        snapHelper.attachToRecyclerView(giftRecyclerView);
        // Drags that end without a fling never reach findTargetSnapPosition, so the page is
        // reported here when scrolling stops, from the view the snap helper would settle on.
        giftRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapHelper.pageListener != null) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        snapHelper.pageListener.onPageSelected(layoutManager.getPosition(snapView));
                    }
                }
            }
        });
        giftRecyclerView.setAdapter(pagerAdapter);

        dotGroup = (LinearLayout) view.findViewById(R.id.ll_dot_group);

        // Null is passed on the first layout; GiftUtils.adjustLayout then reports an orientation
        // that sets columnCount before any pages are built.
        applyConfiguration(null);

        // Pages load here only if the tab is already visible and no load has been started.
        // Otherwise setUserVisibleHint starts the load later.
        if (getUserVisibleHint() && !pendingLoad) {
            populatePages();
        }
        new StringBuilder("onCreateView: list: ").append(gifts == null ? "null" : (Object) gifts.size());
    }

    private void applyConfiguration(Configuration newConfig) {
        if (tabContainer == null || giftRecyclerView == null) {
            return;
        }

        // The callback sets columnCount, but only populatePages uses it to re-split pages.
        // onConfigurationChanged therefore calls both, in that order.
        GiftUtils.adjustLayout(newConfig, tabContainer, new GiftUtils.OnResetLayoutParams() {

            @Override
            public void onResetLayout(int orientation) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 7;
                } else {
                    columnCount = 8;
                }
            }
        });
    }

    final void populatePages() {
        // Set before the posted work runs, and nothing in this class clears it. Visibility changes
        // and view creation start a load at most once; only onConfigurationChanged reloads again.
        pendingLoad = true;
        CommonsSDK.runOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (ChatGiftTabFragmentV2.this.gifts == null) {
                    return;
                }
                // The work runs later on mainHandler, so the fragment may be detached or its
                // activity gone by then.
                if (!isAdded() || !isActivityAlive()) {
                    return;
                }
                if (pagerAdapter == null) {
                    return;
                }

                GiftDisplayObservable.IGiftDisplay selectedGift = null;

                currentPage = 0;
                int pageCount = 0;
                // Page count is the gift count divided by columnCount, rounded up. For example, 20
                // gifts with columnCount 8 give 20 / 8 = 2 with remainder 4, so 3 pages. Zero
                // gifts give 0 pages and no dots.
                if (gifts.size() % columnCount == 0) {
                    pageCount = gifts.size() / columnCount;
                } else {
                    pageCount = gifts.size() / columnCount + 1;
                }
                if (dotGroup != null) {
                    // Dots and pages are rebuilt from scratch on each run, so a reload after
                    // rotation does not add dots to the old ones.
                    dotGroup.removeAllViews();
                }
                pageGifts = new ArrayList<>();

                List<GiftV2> tempList = null;
                // 遍历页
                for (int i = 0; i < pageCount; i++) {
                    View v = new View(getActivity());
                    v.setBackgroundResource(R.drawable.dot_bg_selector);
                    // Each page gets a 5dp dot with an 8dp end margin, disabled until the
                    // selection pass below.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(5.0f), DimenUtils.dpToPx(5.0f));
                    layoutParams.setMarginEnd(DimenUtils.dpToPx(8.0f));
                    v.setEnabled(false);
                    v.setLayoutParams(layoutParams);
                    if (dotGroup != null) {
                        dotGroup.addView(v);
                    }

                    // The page end is capped at the list size. With 20 gifts and columnCount 8,
                    // page 2 covers indexes 16 to 20, giving 4 gifts.
                    int end = gifts.size() > columnCount * (i + 1) ? columnCount * (i + 1) : gifts.size();

                    List<GiftV2> giftsInPage = ChatGiftTabFragmentV2.this.gifts.subList(columnCount * i, end);
                    List<GiftV2> temp = new ArrayList<>();
                    // The subList view is copied into its own list, so each page holds its own
                    // list and does not depend on the backing list.
                    temp.addAll(giftsInPage);
                    pageGifts.add(temp);
                    // Page 0 is kept as the fallback source for the default gift when no selected
                    // gift is found.
                    if (i == 0) {
                        tempList = temp;
                    }

                    // 查找选中gift
                    GiftV2 findGift = null;
                    if (ChatGiftTabFragmentV2.this.tab.selectedDisplay != null) {
                        for (GiftV2 g : temp) {
                            // Gifts are matched by comparing the gift id with the label of the
                            // tab's selected display. The loop does not stop after a match, so a
                            // match on a later page overrides an earlier one.
                            if (TextUtils.equals(g.id, ChatGiftTabFragmentV2.this.tab.selectedDisplay.getLabel())) {
                                findGift = g;
                                break;
                            }
                        }
                    }
                    if (ChatGiftTabFragmentV2.this.tab != null && findGift != null) {
                        currentPage = i;
                        selectedGift = findGift;
                    }
                }

                // 选中当前页
                if (dotGroup != null) {
                    for (int i = 0; i < dotGroup.getChildCount(); i++) {
                        View view = dotGroup.getChildAt(i);
                        if (view != null) {
                            if (i == currentPage) {
                                view.setEnabled(true);
                            } else {
                                view.setEnabled(false);
                            }
                        }
                    }
                }
                if (giftRecyclerView != null) {
                    // Jumps straight to the page holding the selected gift, or page 0, before the
                    // adapter is notified.
                    giftRecyclerView.scrollToPosition(currentPage);
                }

                // One page or none needs no indicator, so the dot row is hidden.
                if (pageCount <= 1) {
                    if (dotGroup != null) {
                        dotGroup.setVisibility(View.GONE);
                    }
                } else {
                    if (dotGroup != null) {
                        dotGroup.setVisibility(View.VISIBLE);
                    }
                }

                pagerAdapter.notifyDataSetChanged();

                // 显示默认gift
                if (tabListener != null && tab != null && tab.selected) {
                    if (selectedGift != null) {
                        // Any pending auto-select is dropped first, so after rapid reloads only
                        // the last choice is delivered, 250 ms later.
                        handler.removeMessages(MSG_AUTO_SELECT);
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_AUTO_SELECT, new GiftSelectMessage(tabListener, selectedGift, tab.id)), 250);
                    } else if (tempList != null) {
                        // The fallback is the first gift on page 0 with animationType not 3000,
                        // not isLocked10 and not a placeholder. If none qualifies, nothing is
                        // sent.
                        for (GiftV2 g : tempList) {
                            if (g.animationType != 3000
                                    && !g.isLocked10()
                                    && !g.placeholder) {
                                handler.removeMessages(MSG_AUTO_SELECT);
                                handler.sendMessageDelayed(Message.obtain(handler, MSG_AUTO_SELECT, new GiftSelectMessage(tabListener, g, tab.id)), 250);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            if (giftRecyclerView != null && isActivityAlive()) {
                if (currentPage != 0) {
                    // When the tab is hidden while off page 0, the list is moved to page 0 and
                    // then back to currentPage, so it rests on the page that the dots mark.
                    giftRecyclerView.scrollToPosition(0);
                    giftRecyclerView.scrollToPosition(currentPage);
                }
            }
        }

        new StringBuilder("setUserVisibleHint: ").append(isVisibleToUser).append(" list: ").append(gifts == null ? "null" : (Object) gifts.size());
        // Loading waits for the view: before onViewCreated sets rootView, onViewCreated starts the
        // load itself.
        if (rootView != null && isVisibleToUser && !pendingLoad) {
            populatePages();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyConfiguration(newConfig);
        // Rebuilds the pages with the new columnCount. This call ignores pendingLoad, so each
        // rotation re-splits the list and may post a new auto-select.
        populatePages();
    }

    @Override
    public void onPause() {
        super.onPause();

        // resumed is true only between onResume and onPause.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
    }

    /**
     * Runs on the main looper. Delayed auto-select messages are dropped if the activity is no
     * longer alive when they arrive.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActivityAlive()) {
                return;
            }
            // 通知选中gift
            if (msg.what == MSG_AUTO_SELECT && msg.obj instanceof GiftSelectMessage) {
                final GiftSelectMessage m = (GiftSelectMessage) msg.obj;
                if (m.listener != null) {
                    // position holds the tab id here, so listeners receive the tab id as the tag
                    // string.
                    m.listener.onGiftSelected(m.display, String.valueOf(m.position));
                }
            }
        }
    };

    /**
     * Carries the listener, the gift and the tab id of one auto-select through the handler queue.
     */
    final class GiftSelectMessage {
        GiftTabListener listener;
        GiftDisplayObservable.IGiftDisplay display;
        int position;

        public GiftSelectMessage(GiftTabListener listener, GiftDisplayObservable.IGiftDisplay display, int position) {
            this.listener = listener;
            this.display = display;
            this.position = position;
        }
    }
    /**
     * The message code used for delayed default-gift selection; handleMessage matches on it.
     */
    private static final int MSG_AUTO_SELECT = 100001;

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null && arg instanceof GiftDisplayObservable.DataHolder) {
            // Updates before the first populatePages, or for an empty tab, are ignored because
            // there are no pages to refresh.
            if (pagerAdapter == null || gifts == null || gifts.isEmpty()) {
                return;
            }
            if (pageGifts == null) {
                return;
            }
            GiftDisplayObservable.DataHolder holder = (GiftDisplayObservable.DataHolder) arg;
            Object object = holder.display;
            if (object instanceof GiftV2) {
                // Refreshes every page when the tag is empty (a change for all tabs), when there
                // is no tab, or when the tag equals this tab's id.
                if (TextUtils.isEmpty(holder.tag) || tab == null || TextUtils.equals(holder.tag, String.valueOf(tab.id))) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    static final class GridViewHolder extends RecyclerView.ViewHolder {
        GiftGridView gridView;

        public GridViewHolder(View itemView) {
            super(itemView);
            gridView = (GiftGridView) itemView.findViewById(R.id.giftGirdView);
        }
    }

    final class GiftPagerAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public GiftPagerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // One item per page; before populatePages runs, pageGifts is null and the pager is
            // empty.
            return pageGifts == null ? 0 : pageGifts.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.gift_tab_grid_view, parent, false);
            return new GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPage((GridViewHolder)holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            GridViewHolder viewHolder = (GridViewHolder) holder;
            // A non-empty payload skips rebinding; only full binds reload a page's grid.
            if (payloads == null || payloads.isEmpty()) {
                bindPage(viewHolder, position);
            }
        }

        private void bindPage(GridViewHolder holder, int position) {
            // Positions past the current page list are skipped, since pageGifts may be rebuilt
            // after a bind was scheduled.
            if (holder == null || pageGifts == null || pageGifts.size() <= position) {
                return;
            }
            // The grid gets the tab id as its tag; an empty tag is used when there is no tab.
            holder.gridView.setDataListener(gridInterface, tab == null ? "" : String.valueOf(tab.id));
            // Turns gifts per page into grid columns: 8 gives a 4-column grid and 7 gives a
            // 7-column grid.
            holder.gridView.setNumColumns(columnCount == 8 ? 4 :7);
            // The page index is passed both as the page of the tab and as the grid position.
            holder.gridView.setPageOfTab(position);

            List<GiftV2> giftsInPage = pageGifts.get(position);
            holder.gridView.setData(giftsInPage);
            holder.gridView.setActivityInfo(tab == null ? null : tab.activityInfo);
            holder.gridView.setPosition(position);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
