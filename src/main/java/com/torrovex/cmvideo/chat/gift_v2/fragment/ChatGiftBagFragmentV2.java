/*
 * Shows the user's bag items as horizontally snapping pages of gift cells, with page dots, an
 * empty view and a once-per-second countdown. loadGiftBag fetches the list over HTTP, filters it
 * for type 10, stores it in gifts and calls refreshPages. refreshPages restores the selection,
 * reports the type 13 count, splits gifts into pages of columnCount items, rebuilds the dots and
 * notifies GiftBagPagerAdapter. Each page binds a GiftBagGridView whose clicks go to the creator's
 * listener, and update pushes Observer selection changes to one page as a RefreshPayload.
 * tickHandler runs from onViewCreated until onDestroy, counting down remainingSeconds and removing
 * expired items before repaging.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.gift_v2.GiftBagListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;
import com.torrovex.cmvideo.chat.gift_v2.GiftPopupWindowManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.view.ScrollLineTab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatGiftBagFragmentV2 extends BaseFra implements Observer, ScrollLineTab.ITab {
    public static final String TAG = "com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftBagFragmentV2";

    /**
     * Receives load, pinned-count and expiry notifications, and is asked for the current
     * selection; every use checks it for null first.
     */
    OnGiftChangeListener giftChangeListener;

    private ViewGroup giftTabContainer;

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    private LinearLayout dotGroup;
    /**
     * Number of gifts per page, not grid columns: the callback in applyLayoutConfig sets 3 for
     * landscape and 4 otherwise, and bindPage turns that into 3 or 2 grid columns.
     */
    private int columnCount = 4; // default

    private GiftBagPagerAdapter adapter;
    /**
     * Full list from the last successful load, or null before one; tickHandler removes expired
     * items from it in place.
     */
    private List<GiftBagV2> gifts = null;
    /**
     * gifts split into chunks of columnCount; each chunk is a new list, but it holds the same
     * GiftBagV2 objects, so countdown and selection changes to an item show on its page too.
     */
    private List<List<GiftBagV2>> pages;

    private View emptyView;
    /**
     * Index of the enabled page dot; onPageSelected moves it and refreshPages uses it to pick
     * which new dot starts enabled.
     */
    private int currentPage = 0;
    private GiftBagGridView.GiftGridInterface gridListener;

    private String tabId;
    private int tabType;

    /**
     * The listener, tab id and type are assigned straight to fields rather than through an
     * arguments Bundle; tabId goes into the request and type selects the filtering in loadGiftBag.
     */
    public static ChatGiftBagFragmentV2 newInstance(GiftBagGridView.GiftGridInterface listener,
                                                  String tabId, int type) {
        ChatGiftBagFragmentV2 frag = new ChatGiftBagFragmentV2();
        frag.gridListener = listener;
        frag.tabId = tabId;
        frag.tabType = type;
        return frag;
    }

    private PageSnapHelper pageSnapHelper = new PageSnapHelper(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        }

        @Override
        public void onPageSelected(int position) {
            // Rejects a negative index such as RecyclerView.NO_POSITION from a failed snap search,
            // and any index beyond the dots built by the last refreshPages.
            if (dotGroup == null || position < 0 || position >= dotGroup.getChildCount()) {
                return;
            }
            // Only the previously enabled dot is turned off, so exactly one dot stays enabled as
            // long as currentPage is in range.
            View v = dotGroup.getChildAt(currentPage);
            if (v != null) {
                v.setEnabled(false);
            }

            View target = dotGroup.getChildAt(position);
            if (target != null) {
                target.setEnabled(true);
            }
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    });

    /**
     * PagerSnapHelper that also reports the chosen page to a ViewPager-style listener, giving the
     * RecyclerView pager page-change callbacks that drive the dots.
     */
    final class PageSnapHelper extends PagerSnapHelper {
        private ViewPager.OnPageChangeListener listener;

        public PageSnapHelper(ViewPager.OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // The page index is reported when a fling picks its target; the scroll listener in
            // onViewCreated reports the page a settled scroll ends on.
            int index = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (listener != null) {
                listener.onPageSelected(index);
            }
            return index;
        }
    }

    /**
     * Forwards grid cell clicks to the listener passed to newInstance; an exception thrown by that
     * listener is caught and printed so it does not escape the click handling.
     */
    GiftBagGridView.GiftGridInterface gridCallback = new GiftBagGridView.GiftGridInterface() {

        @Override
        public void onGiftClicked(int position, final GiftBagGridView.GiftClickedEvent item, String listTag) {
            try {
                if (gridListener != null) {
                    gridListener.onGiftClicked(position, item, listTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private boolean initialized = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_gift_tab_bag_fragment_v2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        giftTabContainer = (ViewGroup) view.findViewById(R.id.gift_tab_container);

        // The view with id gift_view_pager is a RecyclerView laid out horizontally; together with
        // the snap helper, each adapter item acts as one full-width page.
        recyclerView = (RecyclerView) view.findViewById(R.id.gift_view_pager);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiftBagPagerAdapter(getContext());
        pageSnapHelper.attachToRecyclerView(recyclerView);
        // A drag that settles without a fling never reaches findTargetSnapPosition, so once
        // scrolling goes idle the snapped view's position is reported here as well.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pageSnapHelper.listener != null) {
                    View snapView = pageSnapHelper.findSnapView(layoutManager);
                    if (snapView != null) {
                        pageSnapHelper.listener.onPageSelected(layoutManager.getPosition(snapView));
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        dotGroup = (LinearLayout) view.findViewById(R.id.ll_dot_group);

        emptyView = view.findViewById(R.id.chat_gift_bag_empty);
        // Sets columnCount from the current orientation before the first load, so the first paging
        // uses the right page size.
        applyLayoutConfig(null);

        loadGiftBag(tabType);

        // Clearing pending tick messages first keeps a recreated view from starting a second
        // one-second loop next to the old one.
        tickHandler.removeMessages(1);
        tickHandler.sendEmptyMessage(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView == null) {
            return;
        }
        // The page size can change with orientation, so the list goes back to page 0 and is
        // re-split; with 10 gifts it changes from 3 pages of 4 to 4 pages of 3.
        applyLayoutConfig(newConfig);
        recyclerView.scrollToPosition(0);
        currentPage = 0;
        refreshPages();
    }

    private void applyLayoutConfig(Configuration config) {
        if (giftTabContainer == null || recyclerView == null) {
            return;
        }
        // The callback only sets columnCount; the orientation it receives is chosen by
        // GiftUtils.adjustLayout from config and the container.
        GiftUtils.adjustLayout(config, giftTabContainer,new GiftUtils.OnResetLayoutParams() {
            @Override
            public void onResetLayout(int orientation) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columnCount = 3;
                } else {
                    columnCount = 4;
                }
            }
        });
    }

    /**
     * Rebuilds pages and dots from gifts through mainHandler. It does nothing until gifts has been
     * loaded, so a null result leaves the previous pages in place.
     */
    public final void refreshPages() {
        CommonsSDK.runOnHandler(mainHandler, new Runnable() {
            @Override
            public void run() {
                if (gifts != null && isAdded() && isActivityAlive()) {
                    // Selection is restored from the listener's current display before paging, so
                    // a reload keeps the chosen gift highlighted. Only the first match is selected,
                    // and every type 13 item, wherever it sits, contributes to pinnedCount.
                    int pinnedCount = 0;
                    boolean matched = false;
                    for (GiftBagV2 bean : gifts) {
                        GiftDisplayObservable.IGiftDisplay cur = null;
                        if (giftChangeListener != null) {
                            // The current display is fetched again for every item, so a listener
                            // that changes its answer during the loop affects later items.
                            cur = giftChangeListener.getCurrentDisplay();
                        }
                        if (!matched && cur != null && cur instanceof GiftBagV2) {
                            GiftBagV2 selected = (GiftBagV2)cur;
                            if (selected.gift != null && bean != null && bean.gift != null &&
                                    TextUtils.equals(selected.gift.id, bean.gift.id)) {
                                bean.selected = true;
                                bean.grade = selected.grade;
                                matched = true;
                            }
                        }
                        // When several items have type 13, the last one scanned wins.
                        if (13 == bean.type) {
                            pinnedCount = bean.count;
                        }
                    }

                    if (giftChangeListener != null) {
                        giftChangeListener.onPinnedGiftChanged(pinnedCount);
                    }

                    // Ceiling division: 10 gifts at 4 per page gives 10 % 4 = 2, so 10 / 4 + 1 = 3
                    // pages; 8 gifts give exactly 2; an empty list gives 0.
                    int pageNum = 0;
                    if (gifts.size() % columnCount == 0) {
                        pageNum = gifts.size() / columnCount;
                    } else {
                        pageNum = gifts.size() / columnCount + 1;
                    }

                    // Dots are rebuilt from scratch on every refresh, one 5 dp view with an 8 dp
                    // end margin per page, all disabled except the one for currentPage.
                    dotGroup.removeAllViews();
                    if (isAdded() && isActivityAlive()) {
                        pages = new ArrayList<>();
                        for (int i = 0; i < pageNum; i++) {
                            View view = new View(getActivity());
                            view.setBackgroundResource(R.drawable.dot_bg_selector);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    DimenUtils.dpToPx(5.0F), DimenUtils.dpToPx(5.0F));
                            layoutParams.setMarginEnd(DimenUtils.dpToPx(8.0F));
                            view.setEnabled(false);
                            view.setLayoutParams(layoutParams);
                            dotGroup.addView(view);

                            // The last page is cut short: for page 2 of 10 gifts at 4 per page,
                            // end is 10, not 12, so the sublist is items 8 and 9.
                            int end = (gifts.size() > (i+1) * columnCount)
                                    ? ((i + 1) * columnCount)
                                    : gifts.size();
                            // subList is a view backed by gifts, so it is copied into a new list
                            // to keep later removals from gifts from invalidating the page.
                            List<GiftBagV2> list = gifts.subList(i * columnCount, end);
                            List<GiftBagV2> page = new ArrayList<GiftBagV2>();
                            page.addAll(list);
                            pages.add(page);

                            if (recyclerView != null && currentPage == i) {
                                view.setEnabled(true);
                            }
                        }

                        // A single page needs no indicator, so the dots are hidden for zero or one
                        // page.
                        if (pageNum <= 1) {
                            if (dotGroup != null) {
                                dotGroup.setVisibility(View.GONE);
                            }
                        } else {
                            if (dotGroup != null) {
                                dotGroup.setVisibility(View.VISIBLE);
                            }
                        }

                        if (emptyView != null) {
                            // With no pages the empty view replaces the list; this depends on
                            // refreshPages also running after an empty successful load.
                            if (pages.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only a result with code 1 whose data is a GiftBagListMessageV2.Result is used; other codes
     * leave gifts and the pages unchanged. The callback hops to mainHandler so that gifts is only
     * changed on the thread that tickHandler and the adapter use.
     */
    public final void loadGiftBag(final int type) {
        String id = AccountManager.getInstance().getUserId();
        GiftBagListMessageV2 msg = new GiftBagListMessageV2(id, tabId, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (code == 1) {
                            if (data != null && data instanceof GiftBagListMessageV2.Result) {
                                GiftBagListMessageV2.Result result = (GiftBagListMessageV2.Result) data;
                                gifts = result.items;
                                if (gifts != null && !gifts.isEmpty()) {
                                    // For tab type 10, items that BagProduct classifies as gift or
                                    // lucky types are removed from the returned list itself,
                                    // before any listener or page sees it.
                                    if (type == 10) {
                                        Iterator<GiftBagV2> iterator = gifts.iterator();
                                        while (iterator.hasNext()) {
                                            GiftBagV2 g = iterator.next();
                                            if (BagProduct.isGiftType(g.type) || BagProduct.isLuckyType(g.type)) {
                                                iterator.remove();
                                            }
                                        }
                                    }

                                    // onGiftsLoaded fires only for a non-empty list, but
                                    // refreshPages still runs for an empty one so the empty view
                                    // can appear.
                                    if (giftChangeListener != null) {
                                        giftChangeListener.onGiftsLoaded();
                                    }
                                }
                                refreshPages();
                            }
                        }
                    }
                });

            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only GiftDisplayObservable.DataHolder notifications are handled, and only after a load
        // has produced items and the adapter exists.
        if (null == arg || !(arg instanceof GiftDisplayObservable.DataHolder) ||
                null == adapter || gifts == null || gifts.isEmpty()) {
            // skip
            return;
        }

        GiftDisplayObservable.DataHolder holder = (GiftDisplayObservable.DataHolder) arg;
        if (!(holder.display instanceof GiftBagV2)) {
            return;
        }

        // An untagged notification, or one tagged with the tag bindPage gives every grid, is
        // handled; notifications tagged for other tabs are ignored.
        if (!TextUtils.isEmpty(holder.tag) && !TextUtils.equals(holder.tag, "bag_tab_id_local")) {
            return;
        }

        // use notifyItemChanged for the page whose data has changed
        if (gifts == null || gifts.isEmpty() || pages == null) {
            return;
        }
        GiftBagV2 g = (GiftBagV2) holder.display;
        int targetIdx = -1;
        for (int i = 0; i < gifts.size(); i++) {
            GiftBagV2 g2 = gifts.get(i);
            // The changed item is matched by name and type, not by gift id as in refreshPages, and
            // the first match in gifts wins.
            if (TextUtils.equals(g2.name, g.name) && g2.type == g.type) {
                targetIdx = i;
                break;
            }
        }

        if (targetIdx < 0) {
            return;
        }
        // Turns the list index into a page and a slot: at 4 per page, index 5 gives col 5 % 4 = 1,
        // and since 6 % 4 is not 0, posPage = 6 / 4 + 1 = 2, so pos = 1.
        int col = targetIdx % columnCount;
        int posPage = (targetIdx + 1) % columnCount == 0 ? (targetIdx+1)/columnCount : (targetIdx+1)/columnCount + 1;
        int pos = posPage-1;
        // pages can lag behind gifts until the posted refreshPages runs, so the page and slot are
        // both checked against the built pages.
        if (pages.size() <= pos) {
            return;
        }

        List<GiftBagV2> inPage = pages.get(pos);
        if (col >= inPage.size()) {
            return;
        }

        GiftBagV2 gift = inPage.get(col);
        // holder.state becomes the payload mode, so the bound page updates one cell instead of
        // being rebound in full.
        adapter.notifyItemChanged(pos, new RefreshPayload("bag_tab_refresh_selected",
                holder.state, gift));
    }

    /**
     * Stops the countdown loop; without this the main-looper handler would keep rescheduling
     * itself after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One adapter item per entry in pages; each item is a whole grid page, and partial updates
     * arrive as RefreshPayload objects.
     */
    final class GiftBagPagerAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public GiftBagPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.gift_tab_bag_grid_view, parent, false);
            return new GiftBagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftBagViewHolder viewHolder = (GiftBagViewHolder) holder;
            bindPage(viewHolder, position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            GiftBagViewHolder viewHolder = (GiftBagViewHolder) holder;
            // Without payloads the page is fully rebound; with payloads only the cell matching
            // each payload's bag by name and type is touched, and the loop stops at the first
            // match.
            if (payloads == null || payloads.isEmpty()) {
                bindPage(viewHolder, position);
            } else {
                // String action, int mode, GiftBagV2
                for (Object payload : payloads) {
                    /**
                     * mode:
                     * 0 - deselect
                     * 1 - tab_cur_selected
                     * 2 - refresh time and count
                     * 3 - refresh grade
                     */
                    if (payload != null && payload instanceof RefreshPayload) {
                        RefreshPayload refresh =
                                (RefreshPayload)payload;
                        String action = refresh.action;
                        int mode = refresh.mode;
                        GiftBagV2 gift = refresh.bag;
                        if (gift == null) {
                            continue;
                        }
                        // Payloads with any other action are skipped, leaving the page unchanged.
                        if (viewHolder == null || !TextUtils.equals(action,
                                "bag_tab_refresh_selected")) {
                            continue;
                        }

                        GiftBagGridView grid = viewHolder.gridView;
                        for (int i = 0; i < grid.giftList.size(); i++) {
                            GiftBagV2 g2 = grid.giftList.get(i);
                            if (g2 == null || gift == null) {
                                continue;
                            }
                            if (!TextUtils.equals(g2.name, gift.name) ||
                                    g2.type != gift.type) {
                                continue;
                            }
                            // Mode 0 clears the selection and grade; mode 1 selects and copies the
                            // grade from the payload item.
                            if (mode == 0) {
                                g2.selected = false;
                                g2.grade = null;
                                grid.adapter.notifyItemChanged(i);
                                break;
                            } else if (mode == 1) {
                                g2.selected = true;
                                g2.grade = gift.grade;
                                // A gift with clickStyle 3 also opens a preview popup anchored at
                                // its cell when selected.
                                if (gift.gift != null && gift.gift.clickStyle == 3) {
                                    View view = grid.getChildAt(i);
                                    GiftPopupWindowManager.getInstance().showPreview(view, gift.gift.previewUrl, gift.gift.id);
                                }
                                grid.adapter.notifyItemChanged(i);
                                break;
                            } else if (mode == 2) {
                                grid.adapter.notifyItemChanged(i, "refresh_time");
                                grid.adapter.notifyItemChanged(i, "refresh_count");
                                break;
                            } else if (mode == 3) {
                                grid.adapter.notifyItemChanged(i, "refresh_grade");
                            }
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Zero until the first refreshPages builds pages, so nothing is bound before a load
         * completes.
         */
        @Override
        public int getItemCount() {
            if (pages == null) {
                return 0;
            }
            return pages.size();
        }

        /**
         * Positions beyond the built pages are left as they are. Each bound grid gets the click
         * forwarder and the local tag that update accepts, and shows 2 columns at 4 per page (two
         * rows of two) or 3 columns at 3 per page (one row).
         */
        private void bindPage(GiftBagViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (pages == null || pages.size() <= position) {
                // skip
            } else {
                GiftBagGridView grid = holder.gridView;
                grid.listener = gridCallback;
                grid.listenerTag = "bag_tab_id_local";
                holder.gridView.setNumColumns(columnCount == 4 ? 2 : 3);
                List<GiftBagV2> list = pages.get(position);
                holder.gridView.setData(list);

                holder.gridView.setPosition(position);
            }
        }
    }

    /**
     * Caches the GiftBagGridView found by id in each page layout.
     */
    static final class GiftBagViewHolder extends RecyclerView.ViewHolder {
        GiftBagGridView gridView;

        public GiftBagViewHolder(View itemView) {
            super(itemView);
            gridView = (GiftBagGridView) itemView.findViewById(R.id.giftGirdView);
        }
    }

    /**
     * Implemented by the host; every call from this fragment is made on the main looper.
     */
    public interface OnGiftChangeListener {
        /**
         * 礼物数据获取到了
         */
        void onGiftsLoaded();

        /**
         * Count of the bag item of type 13.
         */
        void onPinnedGiftChanged(int count);

        /**
         * Bag items whose remaining time ran out.
         */
        void onGiftsExpired(List<GiftDisplayObservable.IGiftDisplay> dataList);

        /**
         * 获取当前选中的礼物
         */
        GiftDisplayObservable.IGiftDisplay getCurrentDisplay();
    }

    // 开启本地计时
    private Handler tickHandler = new Handler(Looper.getMainLooper()) {

        // Message 1 drives a loop that reposts itself every 1000 ms, including while gifts is
        // empty. Items with negative remainingSeconds have no countdown and are skipped.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (gifts == null || gifts.isEmpty()) {
                    tickHandler.sendEmptyMessageDelayed(1, 1000L);
                    return;
                }
                List<GiftDisplayObservable.IGiftDisplay> outOfTime = null;
                for (int i = 0; i < gifts.size(); i++) {
                    GiftBagV2 g = gifts.get(i);
                    if (g.remainingSeconds < 0) {
                        continue;
                    }
                    // Values above 1 count down, and only visible pages holding the item get a
                    // time refresh; 1 or 0 counts as expired, so an item at 2 drops to 1 on this
                    // tick and expires on the next.
                    if (g.remainingSeconds > 1) {
                        g.remainingSeconds -= 1;
                        // update visible item
                        if (recyclerView != null) {
                            for (int index = 0; index < recyclerView.getChildCount(); index++) {
                                View child = recyclerView.getChildAt(index);
                                if (child == null) {
                                    continue;
                                }
                                // Stops after the first visible page that contains the item, since
                                // each item sits on only one page.
                                GiftBagViewHolder viewHolder =
                                        (GiftBagViewHolder) recyclerView.getChildViewHolder(child);
                                GiftBagGridView gridView = viewHolder.gridView;
                                List<GiftBagV2> listData = gridView.getGiftList();
                                if (listData == null || !listData.contains(g)) {
                                    continue;
                                }
                                int itemIndex = -1;
                                if (gridView.adapter != null && gridView.giftList != null) {
                                    itemIndex = gridView.giftList.indexOf(g);
                                    if (itemIndex >= 0) {
                                        gridView.adapter.notifyItemChanged(itemIndex, "refresh_time");
                                    }
                                }

                                break;
                            }
                        }
                    } else {
                        // Expired items are zeroed and collected, then removed together after the
                        // scan so that gifts is not changed while it is being indexed.
                        g.remainingSeconds = 0;
                        if (outOfTime == null) {
                            outOfTime = new ArrayList<>();
                        }
                        outOfTime.add(g);
                    }
                }

                if (outOfTime != null && !outOfTime.isEmpty()) {
                    gifts.removeAll(outOfTime);
                    if (giftChangeListener != null) {
                        giftChangeListener.onGiftsExpired(outOfTime);
                    }
                    // Fewer pages may remain, so the list goes back to the first page.
                    recyclerView.scrollToPosition(0);
                    currentPage = 0;
                    refreshPages();
                }

                tickHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    };

    /**
     * Partial-update payload built by update; mode carries the observer's state and bag is the
     * page's own matching item.
     */
    final class RefreshPayload {
        /**
         * "bag_tab_refresh_selected"
         */
        String action;

        /**
         * 0: deselect
         * 1: tab_cur_selected
         * 2: refresh time and count
         * 3: refresh grade
         */
        int mode;

        GiftBagV2 bag;

        public RefreshPayload(String action, int mode, GiftBagV2 bag) {
            this.action = action;
            this.mode = mode;
            this.bag = bag;
        }
    }
}
