/*
 * Shows bulletin entries in a bottom dialog of swipeable pages, each page a grid of rows × columns
 * cells. The caller fills the public items, columns, rows and callback fields before onCreateView
 * runs. computeRanges then splits items into one {start, end} index range per page, setupDots adds
 * one indicator per page, and createPages builds a RecyclerView with its own HomeAdapter for each
 * range. Every adapter reads the same shared items list through its range, and clicks and
 * dismissal go to the single BulletinCallback.
 */
package com.torrovex.cmvideo.chat.bulletin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.fragment.BaseDialogFra;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.CustomViewPager;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinShopInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinUnableInfo;

import java.util.ArrayList;
import java.util.List;

public class BulletinBoardFragment extends BaseDialogFra {

    private CustomViewPager viewPager;

    private PageAdapter pageAdapter;

    /**
     * Holds each page's adapter in page order; createPages appends to it.
     */
    public List<HomeAdapter> adapters = new ArrayList<>();

    /**
     * Index of the page whose dot is enabled; it starts at 0, so setupDots marks the first dot.
     */
    int currentPage = 0;

    /**
     * A mixed list that HomeAdapter renders by type: BulletinInfo.BulletinRes, BulletinShopInfo
     * and BulletinUnableInfo entries. It must be set before the view is created, because
     * computeRanges reads it then.
     */
    public List<Object> items;

    public BulletinCallback callback;

    /**
     * A page holds columns × rows cells, 6 with these defaults; columns also sets the grid span
     * and each cell's width.
     */
    public int columns = 2;

    public int rows = 3;

    LinearLayout dotsLayout;

    /**
     * One {start, end} pair per page, start inclusive and end exclusive, built by computeRanges.
     */
    private List<int[]> indexRanges;

    /**
     * Number of pages; computeRanges sets it and onCreateView uses it for the pager's offscreen
     * limit.
     */
    private int pageCount;

    private static String TAG = "BulletinBoardFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fra_bulletin_board, null);
        contentView.setMinimumWidth(DimenUtils.getScreenWidth());

        // The ranges are built here, before setupDots and createPages read them, so items, rows
        // and columns must already be set.
        indexRanges = new ArrayList<>();
        computeRanges(items, columns, rows);
        viewPager = (CustomViewPager) contentView.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) contentView.findViewById(R.id.dots);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dots exist only when setupDots made the row visible, that is with two or more
                // pages, so this check keeps getChildAt from reaching for a dot that is not there.
                // Disabling the old dot and enabling the new one keeps exactly one dot enabled.
                if (dotsLayout.getVisibility() == View.VISIBLE) {
                    dotsLayout.getChildAt(currentPage).setEnabled(false);
                    dotsLayout.getChildAt(position).setEnabled(true);
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps every other page alive next to the current one, so the prebuilt page views stay
        // attached while swiping; with 3 pages the limit is 2.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        setupDots();
        createPages();
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MemoryDialog dialog = new MemoryDialog(getActivity(), R.style.recordShareDialog);
        dialog.markDismissed();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(true);
        // The dialog spans the full screen width at the bottom of the screen, with no title and a
        // transparent background, and a touch outside it cancels it.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = DimenUtils.getScreenWidth();
            dialogWindow.setAttributes(params);
            dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
            dialogWindow.setGravity(Gravity.BOTTOM);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            dialogWindow.setBackgroundDrawable(d);
            dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs after the base dismissal for any kind of dismiss, including a cancel
        // from an outside touch.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    private void createPages() {
        ArrayList pageViews = new ArrayList<>();
        // Builds one page per range. Each page gets a fresh HomeAdapter over the shared items
        // list, limited to that range, and a grid with columns spans.
        for (int i = 0; i < indexRanges.size(); i++) {
            View pageView = View.inflate(getActivity(), R.layout.fra_bulletin_list, null);
            RecyclerView recyclerView = ((RecyclerView) pageView.findViewById(R.id.bulletin_list));
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // 防止刷新物品时闪动
            itemAnimator.setChangeDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            HomeAdapter homeAdapter = new HomeAdapter();
            homeAdapter.init(items, rows, columns, indexRanges.get(i));
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            recyclerView.setAdapter(homeAdapter);
            adapters.add(homeAdapter);
            pageViews.add(pageView);
        }

        // When the activity is gone or finishing, the pages are built but never handed to the
        // pager.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().getSupportFragmentManager();
        pageAdapter = new PageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);

    }

    private void setupDots() {
        // With zero or one page no dots are added, and the row keeps the visibility set in its
        // layout; onPageSelected checks that visibility before it touches any dot.
        if (indexRanges == null || indexRanges.size() <= 1) {
            return;
        }
        dotsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < indexRanges.size(); i++) {
            // Each dot is a 6dp square with a 10dp end margin. It is created disabled, so only the
            // current page's dot ends up enabled.
            View dot = new View(ApplicationDelegate.getContext().getApplicationContext());
            dot.setBackgroundResource(R.drawable.dot_bg_selector);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(DimenUtils.dpToPx(6), DimenUtils.dpToPx(6));
            lp.setMarginEnd(DimenUtils.dpToPx(10));
            dot.setEnabled(false);
            dot.setLayoutParams(lp);
            dotsLayout.addView(dot);
        }
        if (indexRanges.size() > 0) {
            dotsLayout.getChildAt(currentPage).setEnabled(true);
        }
    }

    public interface BulletinCallback {
        void onItemClick(View view);

        void onDismissed();
    }

    /**
     * Serves the prebuilt page views. The view itself is the page key: it is added to the
     * container on instantiate and removed on destroy, so a page is reused and never inflated
     * again.
     */
    final class PageAdapter extends PagerAdapter {

        private ArrayList<RecyclerView> pages;

        public PageAdapter(ArrayList<RecyclerView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough, because instantiateItem returns the very view it added.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    /**
     * Splits data into per-page index ranges of columns × rows cells, with the last page holding
     * any remainder. With 2 × 3 = 6 cells, 7 items give pageCount 1 and remainder 1, so 2 pages
     * with ranges {0, 6} and {6, 7}; 12 items give {0, 6} and {6, 12}. When data is null,
     * pageCount keeps its current value, 0 on the first call, and no ranges are added.
     */
    private void computeRanges(List<Object> data, int columns, int rows) {
        int remainder = 0;
        if (data != null) {
            pageCount = data.size() / (rows * columns);
            remainder = data.size() % (rows * columns);
        }

        if (remainder > 0) {
            pageCount += 1;
        }

        if (pageCount == 0) {
            return;
        }

        for (int i = 0; i < pageCount; i++) {
            if (i != pageCount - 1) {
                int startIndex = columns * rows * i;
                // 头指针，指向区域起点
                int endIndex = columns * rows * (i + 1);
                // 尾指针，指向区域终点
                /**
                 * 设定一个宫格头，尾数组，i为区域
                 */
                int[] index = {startIndex, endIndex};

                indexRanges.add(index);
            } else { // 最后一个区域
                int startIndex = 0;
                int endIndex = 0;

                // A partial last page starts where the remainder begins, e.g. 7 - 1 = 6. A full
                // last page starts one page of cells before the end, e.g. 12 - 6 = 6.
                if (remainder != 0) {
                    startIndex = data.size() - remainder;
                    endIndex = data.size();
                } else {
                    startIndex = data.size() - this.columns * this.rows;
                    endIndex = data.size();
                }
                int[] index = {startIndex, endIndex};
                indexRanges.add(index);
            }
        }
    }

    /**
     * Renders one page's slice of the shared item list. Adapter position p maps to items index
     * range[0] + p, so range {6, 7} shows only items.get(6).
     */
    public final class HomeAdapter extends RecyclerView.Adapter {

        List<Object> items;

        int rows;
        int columns;
        int[] range;

        HomeAdapter() {}

        /**
         * Must be called before the adapter is attached, because getItemCount and binding read
         * range and items.
         */
        public void init(List<Object> components, int rows, int columns,
                         int[] range) {
            items = components;
            this.rows = rows;
            this.columns = columns;
            this.range = range;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(
                    ApplicationDelegate.getContext().getApplicationContext()).inflate(R.layout.bulletin_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            String info = "mIndex[0] = " + range[0] + " mIndex[1]" + range[1] + " position = "
                    + position;

            // Each branch below sets the visibility, background, gravity and padding it relies on,
            // because a recycled holder may still show the look of another item kind.
            Object item = items.get(range[0] + position);
            if (item instanceof BulletinInfo.BulletinRes) {
                BulletinInfo.BulletinRes res = (BulletinInfo.BulletinRes) item;
                itemHolder.titleView.setBackgroundResource(0);
                itemHolder.bgImage.setVisibility(View.VISIBLE);
                itemHolder.bgImage.setImageURI(Uri.parse(res.url));
                itemHolder.itemView.setClickable(true);
                // The text is replaced only when it differs, so rebinding the same entry leaves
                // the title view alone.
                if (!TextUtils.equals(res.hintContent, itemHolder.titleView.getText())) {
                    itemHolder.titleView.setText(res.hintContent);
                }
                itemHolder.speakerIcon.setVisibility(View.VISIBLE);
                itemHolder.shopIcon.setVisibility(View.GONE);
                itemHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
                itemHolder.titleView.setPaddingRelative(DimenUtils.dpToPx(33), 0, DimenUtils.dpToPx(8), 0);
            } else if (item instanceof BulletinShopInfo) {
                BulletinShopInfo info2 = (BulletinShopInfo) item;
                itemHolder.speakerIcon.setVisibility(View.GONE);
                itemHolder.shopIcon.setVisibility(View.VISIBLE);
                itemHolder.shopIcon.displayImage(info2.url, R.drawable.shop_icon);
                itemHolder.titleView.setText(info2.entryDesc);
                itemHolder.titleView.setGravity(Gravity.CENTER);
                itemHolder.titleView.setPaddingRelative(0, 0, 0, 0);
                itemHolder.bgImage.setVisibility(View.INVISIBLE);
                itemHolder.titleView.setBackgroundResource(R.drawable.bulletin_shop_round_bg);
            } else if (item instanceof BulletinUnableInfo) {
                itemHolder.speakerIcon.setVisibility(View.GONE);
                itemHolder.shopIcon.setVisibility(View.GONE);
                itemHolder.titleView.setBackgroundResource(R.drawable.bulletin_unable_round_bg);
                itemHolder.titleView.setText("No notice");
                itemHolder.titleView.setGravity(Gravity.CENTER);
                itemHolder.titleView.setPaddingRelative(0, 0, 0, 0);
                itemHolder.bgImage.setVisibility(View.INVISIBLE);
            }

            // 根据屏幕设定每个物品的大小

            itemHolder.itemView.getLayoutParams().height = DimenUtils.dpToPx(57);
            // Cells are 57dp high and take an equal share of the screen width, e.g. 1080 px / 2
            // columns = 540 px; this replaces the size set in ItemHolder.
            int width = (int) ApplicationDelegate.screenWidth / BulletinBoardFragment.this.columns;
            itemHolder.itemView.getLayoutParams().width = width;
            itemHolder.itemView.setClickable(false);

            // The listener is replaced on every bind. At click time it puts the bound item in the
            // view's tag, so the callback can read which entry was tapped.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(items.get(range[0] + position));
                    if (callback != null) {
                        callback.onItemClick(v);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Cell count is end minus start, e.g. 1 for range {6, 7}.
            return range[1] - range[0];
        }

        final class ItemHolder extends RecyclerView.ViewHolder {

            View itemView;

            TextView titleView;

            FrescoImageWarpper bgImage;

            LowMemImageView speakerIcon;

            LowMemImageView shopIcon;

            public ItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // Starts each cell at the display width divided by columns, and 100dp high;
                // onBindViewHolder later overrides both values.
                RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(width / columns, DimenUtils.dpToPx(100));
                itemView.setLayoutParams(params);

                titleView = (TextView) itemView.findViewById(R.id.tv);
                bgImage = (FrescoImageWarpper) itemView.findViewById(R.id.bgImg);

                speakerIcon = (LowMemImageView) itemView.findViewById(R.id.iv_speaker);
                shopIcon = (LowMemImageView) itemView.findViewById(R.id.iv_shop);
            }
        }
    }
}
