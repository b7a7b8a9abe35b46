/*
 * A FrameLayout that stacks a RecyclerView grid of gift cells under an optional activity banner
 * and forwards taps on either to a GiftGridInterface. setData stores the list and refreshes the
 * adapter, whose bindItem fills each cell from the shared gifts list: lock state, price or name,
 * selection effects and the grade tag. It also tags each cell view with its adapter position.
 * onClick reads that tag back to look up the gift and reports it with pageOfTab and reportSource.
 * A partial rebind carrying the "payload_refresh_grade" payload redraws only the grade tag. Call
 * setDataListener before data is bound, because the lock checks read the listener while cells are
 * drawn.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.report.FrescoReportHelper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.GiftPopupWindowManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftActivityInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.view.GiftActivityBanner;
import com.torrovex.cmvideo.chat.gift_v2.view.GiftActivityBannerImageFitListener;

import java.util.List;

/**
 * The view is the click listener of every gift cell, so a single onClick serves the whole grid and
 * tells cells apart by their view tag.
 */
public class GiftGridView extends FrameLayout implements View.OnClickListener {
    /**
     * Starts the grid at 4 columns. setNumColumns keeps this field and the layout manager's span
     * count in step, but isRightColumn takes its column count from GiftUtils.getColumnCount
     * instead.
     */
    private int numColumns = 4;
    /**
     * Only stored and returned through getPosition. Binding and clicks use adapter positions, not
     * this value.
     */
    private int position;
    /**
     * Passed back with every gift click, and the activity banner is only shown while this is 0.
     */
    private int pageOfTab;
    String reportSource;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private GiftActivityBanner activityBanner;
    private GridLayoutManager layoutManager;
    private List<GiftV2> gifts;
    private GiftAdapter adapter;
    /**
     * Handed to the GiftUtils animation helpers. It is bound to the thread that built the view.
     */
    private Handler handler = new Handler();
    /**
     * Null until setDataListener runs. Click paths skip the callback when it is null, while
     * updateLockState treats a null listener as grounds to lock the gift.
     */
    GiftGridInterface listener = null;

    /**
     * The three is*Locked answers are asked during binding. A true answer skips the lock branch
     * that checks it, and later lock branches may still apply.
     */
    public interface GiftGridInterface {
        void onGiftClicked(int pageOfTab, GiftClickedEvent event, String reportSource);

        void onActivityBannerClicked(GiftActivityInfo activityInfo);

        boolean isLevelLocked();

        boolean isFanLocked();

        boolean isVipLocked();
    }

    public GiftGridView(Context context) {
        this(context, null);
    }

    public GiftGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The banner is added after the RecyclerView, so the FrameLayout draws it on top of the grid.
     * Both children fill the view.
     */
    public GiftGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflater = LayoutInflater.from(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipChildren(false);
        addView(recyclerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));

        activityBanner = new GiftActivityBanner(context);
        activityBanner.setOnBannerClickListener(new GiftActivityBanner
                .OnBannerClickListener() {
            @Override
            public void onBannerClick(GiftActivityInfo activityInfo) {
                if (listener != null) {
                    listener.onActivityBannerClicked(activityInfo);
                }
            }
        });
        addView(activityBanner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT));

        // With no item animator, payload and data-change updates redraw cells in place with no
        // default change animation.
        recyclerView.setItemAnimator(null);
        layoutManager = new GridLayoutManager(getContext(), numColumns);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GiftAdapter(context);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Changing the span count makes the layout manager lay the grid out again with the new number
     * of columns.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        layoutManager.setSpanCount(numColumns);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setDataListener(GiftGridInterface listener, String reportSource) {
        this.listener = listener;
        this.reportSource = reportSource;
    }

    public void setPageOfTab(int pageOfTab) {
        this.pageOfTab = pageOfTab;
    }

    /**
     * A null list is ignored and the previous data stays. The list is kept by reference, so later
     * changes to it appear at the next bind. An empty list clears the grid.
     */
    public void setData(List<GiftV2> list) {
        if (list == null) {
            return;
        }
        gifts = list;
        adapter.notifyDataSetChanged();

        // For each gift with clickStyle 3 and a non-empty previewUrl, the preview image is
        // requested up front, before any selection shows it.
        if (!gifts.isEmpty()) {
            for (GiftV2 gift : gifts) {
                if (gift != null && gift.clickStyle == 3 && !TextUtils.isEmpty(gift.previewUrl)) {
                    CommonsSDK.loadImage(gift.previewUrl, FrescoReportHelper.INSTANCE.createLoadImageCallback(gift.previewUrl));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer tag are ignored. bindItem stores the adapter position there.
        if (view.getTag() == null || !(view.getTag() instanceof Integer)) {
            return;
        }

        int pos = (Integer) view.getTag();
        try {
            // Guards against a stale tag that points past the end of a shorter list.
            if (gifts != null && pos < gifts.size()) {
                GiftV2 gift = gifts.get(pos);
                if (listener != null) {
                    GiftClickedEvent event = new GiftClickedEvent(gift);
                    event.position = pos;
                    listener.onGiftClicked(pageOfTab, event, reportSource);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The banner shows only on the first page (pageOfTab 0), with non-null info whose type
     * GiftActivityInfo.isValidType accepts. In every other case it is hidden.
     */
    public void setActivityInfo(GiftActivityInfo activityInfo) {
        if (activityBanner == null) {
            return;
        }

        if (pageOfTab == 0 && activityInfo != null && GiftActivityInfo.isValidType
                (activityInfo.type)) {
            activityBanner.setVisibility(VISIBLE);
            activityBanner.setGiftActivityInfo(activityInfo);
            GiftActivityBanner banner = activityBanner;
            // The info's subTitle is used as the banner image URL.
            String bannerUrl = activityInfo.subTitle;
            // The banner spans two gift cells in width and one in height
            int[] itemSize = GiftUtils.getGiftSize();
            // Example: if getGiftSize returns {w, h}, the image is laid out 2w wide and h tall.
            banner.bannerImage.setLayoutParams(new FrameLayout.LayoutParams(itemSize[0] * 2, itemSize[1]));
            banner.bannerImage.displayImage(bannerUrl, R.drawable.live_banner_default,
                    new GiftActivityBannerImageFitListener(banner));
        } else {
            activityBanner.setVisibility(GONE);
        }
    }

    /**
     * Built in onClick from the tapped gift. position is filled in after construction with the
     * tapped index.
     */
    public static class GiftClickedEvent {
        public GiftV2 gift;
        public int position;

        public GiftClickedEvent(GiftV2 gift) {
            this.gift = gift;
        }
    }

    public static interface OnItemClickListener {

    }

    /**
     * Reads the outer gifts field on every call, so notifyDataSetChanged in setData is enough to
     * show a new list.
     */
    final class GiftAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        public GiftAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id follows the slot rather than the gift in it.
            return position;
        }

        @Override
        public int getItemCount() {
            // A count of 0 with no data keeps bindItem from indexing a null list.
            if (gifts != null) {
                return gifts.size();
            }
            return 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching applies the layout's params. bindItem
            // later overrides their height.
            View convertView = inflater.inflate(R.layout.chat_gift_item_v2, parent, false);
            convertView.setOnClickListener(GiftGridView.this);
            return new GiftViewHolder(convertView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftViewHolder viewHolder = (GiftViewHolder) holder;
            bindItem(viewHolder, position);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List
                payloads) {
            GiftViewHolder viewHolder = (GiftViewHolder) holder;
            // A list with only unknown payloads does nothing: it neither redraws the grade tag nor
            // falls back to a full bind.
            if (payloads == null || payloads.isEmpty()) {  // Fallback to default refresh.
                bindItem(viewHolder, position);
            } else {
                for (Object obj : payloads) {
                    if (obj != null && (obj instanceof String)) {
                        String pld = (String) obj;
                        GiftV2 currentGift = null;
                        // currentGift stays null when the position is past the end of the list,
                        // and that skips the refresh.
                        if ((gifts != null) && (gifts.size() > position)) {
                            currentGift = gifts.get(position);
                        }

                        if (currentGift != null && viewHolder != null && TextUtils.equals(pld,
                                "payload_refresh_grade")) {
                            bindGradeTag(viewHolder, currentGift, position);
                        }
                    }
                }
            }
        }

        /**
         * Both grade texts are hidden and their animations cleared first, so a recycled cell never
         * shows two tags. Cells in the last column use the left text and all others the right one.
         * With 4 columns, position 3 gives (3+1)%4 == 0 and uses the left text, while position 2
         * uses the right.
         */
        private void bindGradeTag(GiftViewHolder viewHolder, GiftV2 gift, int position) {
            viewHolder.gradeLeftText.setVisibility(GONE);
            viewHolder.gradeLeftText.clearAnimation();
            viewHolder.gradeRightText.setVisibility(GONE);
            viewHolder.gradeRightText.clearAnimation();
            TextView batchText = isRightColumn(position) ? viewHolder.gradeLeftText :
                    viewHolder.gradeRightText;
            if (gift.selected) {
                batchText.setVisibility(VISIBLE);
                // Shows "X" plus grade.color when GiftUtils.isBatchEligible passes and a grade
                // exists, otherwise the fixed "X1".
                if (GiftUtils.isBatchEligible(gift) && gift.grade != null) {
                    batchText.setText("X" + gift.grade.color);
                } else {
                    batchText.setText("X1");
                }
                // While selected, the grade tag replaces the gift's tag label and tag background.
                viewHolder.tagText.setVisibility(GONE);
                viewHolder.tagBg.setVisibility(GONE);

                // Positions 4 and 5 play gift_scale_once_down_anim while the banner is visible.
                // Every other selected cell plays gift_scale_once_anim.
                if (null != activityBanner && activityBanner.getVisibility() == VISIBLE && (
                        position == 4 || position == 5)) {
                    GiftUtils.playAnimation(batchText, handler, R.anim.gift_scale_once_down_anim);
                } else {
                    GiftUtils.playAnimation(batchText, handler, R.anim.gift_scale_once_anim);
                }
            } else {
                batchText.setVisibility(GONE);
                // An unselected cell shows the tag text and the tag background separately, each
                // only when its own field is non-empty.
                if (TextUtils.isEmpty(gift.tagContent)) {
                    viewHolder.tagText.setVisibility(GONE);
                } else {
                    viewHolder.tagText.setVisibility(VISIBLE);
                    viewHolder.tagText.setText(gift.tagContent);
                }
                if (TextUtils.isEmpty(gift.tagUrl)) {
                    viewHolder.tagBg.setVisibility(GONE);
                } else {
                    viewHolder.tagBg.setVisibility(VISIBLE);
                    viewHolder.tagBg.displayImage(gift.tagUrl, 0, null);
                }
            }
        }

        private void bindItem(final GiftViewHolder holder, int position1) {
            if (holder == null) {
                return;
            }

            int position = position1;

            // The tag is set before the placeholder check, so clicks on any bound cell can still
            // map back to a list index.
            holder.itemView.setTag(position);
            {
                ViewGroup.LayoutParams lps = holder.itemView.getLayoutParams();
                if (lps != null) {
                    // Every cell is forced to GiftUtils.getGiftHeight, whatever height the
                    // inflated layout gave it.
                    lps.height = GiftUtils.getGiftHeight();
                }
            }

            GiftV2 gift = gifts.get(position);
            // Placeholder entries keep their slot in the list but their cell is hidden, and
            // binding stops there.
            if (gift.placeholder) {
                holder.itemView.setVisibility(GONE);
                return;
            } else {
                holder.itemView.setVisibility(VISIBLE);
            }

            // Resets state a recycled holder may carry from its last gift: a running animation,
            // the webp overlay and clickability.
            holder.itemImage.setClickable(false);
            holder.itemImage.clearAnimation();
            holder.itemImage.setVisibility(VISIBLE);
            holder.webpImage.setVisibility(GONE);

            // Its boolean result is not used here. Only the lock icon and alpha it sets on the
            // holder matter.
            GiftGridView.updateLockState(GiftGridView.this, gift, holder);

            holder.itemImage.displayImage(gift.img,
                    0, FrescoReportHelper.INSTANCE.createControllerListener(gift.img, 3));

            int clickType = gift.clickStyle;
            // show selected state
            if (gift.selected) {
                holder.itemView.setBackgroundResource(R.drawable.chat_gift_selected_bg);

                // hidden works as a one-shot flag: the first bind after it is set plays the scale
                // animation and clears it on the shared gift object. Later binds take the
                // clickStyle path.
                if (gift.hidden) {
                    gift.hidden = false;
                    GiftUtils.playScaleAnimation(holder.itemImage, handler);
                } else {
                    // clickStyle 1 scales the image, 2 plays previewUrl in the webp overlay, and 3
                    // opens a preview popup anchored to this cell through GiftPopupWindowManager.
                    // Any other value adds no effect.
                    switch (clickType) {
                        case 1:
                            GiftUtils.playScaleAnimation(holder.itemImage, handler);
                            break;
                        case 2:
                            holder.webpImage.displayImage(gift.previewUrl, 0, FrescoReportHelper
                                    .INSTANCE.createControllerListener(gift.img, 3));
                            holder.webpImage.setVisibility(VISIBLE);
                            break;
                        case 3:
                            View v = holder.itemView;
                            GiftPopupWindowManager manager = GiftPopupWindowManager.getInstance();
                            manager.showPreview(v, gift.previewUrl, gift.id);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                holder.itemView.setBackgroundResource(R.drawable.chat_gift_unselected_bg);
            }

            // For animationType 3000 or isLocked10 gifts, the price line shows the gift's name and
            // the currency icon is hidden. Otherwise it shows gold with a star or coin icon.
            if (gift.animationType == 3000 || gift.isLocked10()) {
                holder.iconImage.setVisibility(GONE);
                holder.priceText.setText(gift.name);
            } else {
                holder.iconImage.setVisibility(VISIBLE);
                if (gift.isFinanTypeTarget()) {
                    holder.iconImage.setImageResource(R.drawable.task_star_icon);
                } else {
                    holder.iconImage.setImageResource(R.drawable.com_coin);
                }
                holder.priceText.setText(String.valueOf(gift.gold));
            }
            // The grade tag is bound last, after the selection state and the price line are set.
            bindGradeTag(holder, gift, position);
        }

    }

    /**
     * The branches are tested in order and the first match wins. Every locked branch shows the
     * lock icon and dims the image to 0.4 alpha. The fallback hides the icon and restores full
     * alpha. With a null holder only the result is computed, and a null gift returns false without
     * touching the views.
     */
    private static boolean updateLockState(GiftGridView gridView,
                                           GiftV2 currentGift, GiftViewHolder viewHolder) {
        if (currentGift == null) {
            return false;
        }

        boolean isLock = false;
        // This check reads the current account through AccountManager on every bind.
        if (currentGift.isLocked2() && !AccountManager.getInstance().getCurrentAccount().isVip()) {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setAlpha(0.4F);
            }
            isLock = true;
        } else if (currentGift.levelRequired > AccountManager.getInstance().getCurrentAccount().createTime) {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setAlpha(0.4F);
            }
            isLock = true;
        } else if (currentGift.isLocked5() && (gridView.listener == null || (gridView.listener !=
                null && !gridView.listener.isLevelLocked()))) {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setAlpha(0.4F);
            }
            isLock = true;
        } else if (currentGift.isLocked3() && (gridView.listener == null || (gridView.listener !=
                null && !gridView.listener.isFanLocked() &&
                !gridView.listener.isVipLocked()))) {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setAlpha(0.4F);
            }
            isLock = true;
        } else if (currentGift.isLocked4() && (gridView.listener == null || (gridView.listener !=
                null && !gridView.listener.isVipLocked()))) {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
                viewHolder.itemImage.setAlpha(0.4F);
            }
            isLock = true;
        } else {
            if (viewHolder != null) {
                viewHolder.lockIcon.setVisibility(View.GONE);
                viewHolder.itemImage.setAlpha(1F);
            }
            isLock = false;
        }
        return isLock;
    }

    /**
     * Example: with 7 columns, positions 6 and 13 give true. Any other column count is treated as
     * 4, so positions 3 and 7 give true.
     */
    private static boolean isRightColumn(int pos) {
        boolean b;
        // True for the last cell of a row
        if (GiftUtils.getColumnCount() == 7) {
            b = (pos + 1) % 7 == 0;
        } else {
            b = (pos + 1) % 4 == 0;
        }
        return b;
    }

    /**
     * Looks up each cell's child views once, so rebinding a recycled cell needs no findViewById
     * calls.
     */
    static final class GiftViewHolder extends RecyclerView.ViewHolder {
        FrescoImageWarpper itemImage;
        ImageView lockIcon;
        FrescoImageWarpper webpImage;
        ImageView iconImage;
        TextView priceText;
        TextView tagText;
        FrescoImageWarpper tagBg;
        TextView gradeLeftText;
        TextView gradeRightText;

        public GiftViewHolder(View view) {
            super(view);

            itemImage = (FrescoImageWarpper) view.findViewById(R.id.gift_item);
            lockIcon = (ImageView) view.findViewById(R.id.gift_item_lock);
            webpImage = (FrescoImageWarpper) view.findViewById(R.id.gift_item_webp);
            iconImage = (ImageView) view.findViewById(R.id.gift_item_icon);
            priceText = (TextView) view.findViewById(R.id.gift_item_text);
            tagText = (TextView) view.findViewById(R.id.gift_tag_tv);
            tagBg = (FrescoImageWarpper) view.findViewById(R.id.gift_tag_bg);
            gradeLeftText = (TextView) view.findViewById(R.id.grade_tag_view_left);
            gradeRightText = (TextView) view.findViewById(R.id.grade_tag_view_right);
        }
    }
}
