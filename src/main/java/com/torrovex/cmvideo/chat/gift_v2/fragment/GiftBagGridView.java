/*
 * Shows a list of GiftBagV2 entries as a RecyclerView grid, four columns by default, and reports
 * taps on a cell to a listener. setData stores the list that the inner adapter reads on every
 * call, then triggers a full rebind. For each entry the adapter picks one of three cell layouts
 * from the entry's type and fills in count, expiry text, selection look and a multiplier tag.
 * Callers can refresh single fields with a String payload, which only reaches the plain gift
 * cells. Animations go through GiftUtils with a shared handler, and cell height and margins come
 * from GiftUtils and the current orientation.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.gift_v2.GiftUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;

import java.util.List;

/**
 * Builds its own layout manager and adapter in the constructor, so callers only supply the data,
 * the column count and the listener fields.
 */
public class GiftBagGridView extends RecyclerView {

    /**
     * Passed to every GiftUtils animation call; a no-argument Handler binds to the looper of the
     * thread that constructs the view, normally the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Read live by the adapter for counts, binding and clicks; it is the caller's list object
     * itself, so later changes to that list appear only after a notify call.
     */
    List<GiftBagV2> giftList;
    /**
     * Initial span count of the layout manager; setNumColumns changes it afterwards.
     */
    private int numColumns = 4;
    /**
     * Handed back unchanged as the flag argument of onGiftClicked.
     */
    String listenerTag;
    /**
     * Click callback; while it is null, taps on cells are ignored.
     */
    GiftGridInterface listener = null;
    GiftGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private int position;

    /**
     * Receives taps on cells; the only caller in this class, the adapter's onClick, passes 0 as
     * btnType.
     */
    public interface GiftGridInterface {
        public void onGiftClicked(int btnType, GiftClickedEvent t, String flag);
    }

    /**
     * Carries the tapped entry and its adapter position; the click handler fills in position after
     * construction.
     */
    public static class GiftClickedEvent {
        public GiftClickedEvent(GiftBagV2 gift) {
            this.gift = gift;
        }

        public GiftBagV2 gift;
        public int position;
    }

    public GiftBagGridView(Context context) {
        this(context, null);
    }

    public GiftBagGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With no item animator, notifyItemChanged and notifyDataSetChanged apply without
     * RecyclerView's default change animations. The layout manager is created here, so
     * setNumColumns can reach it after construction.
     */
    public GiftBagGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemAnimator(null);
        layoutManager = new GridLayoutManager(getContext(), numColumns);
        setLayoutManager(layoutManager);
        adapter = new GiftGridAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Returns the same GridLayoutManager that the constructor created.
     */
    public GridLayoutManager getLayoutManage() {
        return layoutManager;
    }

    /**
     * A null list is ignored and leaves the previous list in place; an empty list is stored and
     * shows an empty grid. notifyDataSetChanged runs before the preload loop, so the cells rebind
     * from the new list first.
     */
    public void setData(List<GiftBagV2> gifts) {
        if (gifts == null) {
            return;
        }
        this.giftList = gifts;

        adapter.notifyDataSetChanged();
        if (giftList != null && !giftList.isEmpty()) {
            for (GiftBagV2 gift : giftList) {
                // clickStyle 3 gifts with a preview URL are fetched ahead of time, so the
                // resource is already loaded when it is needed. No callback is attached, so
                // failures go unnoticed.
                if (gift != null && gift.gift != null && gift.gift.clickStyle == 3 &&
                        !TextUtils.isEmpty(gift.gift.previewUrl)) {
                    CommonsSDK.loadImage(gift.gift.previewUrl, (ImageUtils.LoadImageCallback) null);
                }
            }
        }
    }

    /**
     * Updates both the stored value and the live layout manager. Tag placement in updateTagCount
     * reads GiftUtils.getColumnCount, not this value.
     */
    public void setNumColumns(int columnNum) {
        numColumns = columnNum;
        layoutManager.setSpanCount(numColumns);
    }

    public List<GiftBagV2> getGiftList() {
        return giftList;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Holds no copy of the data and reads giftList from the enclosing view on every call; it is
     * also the click listener of every bound cell.
     */
    class GiftGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private LayoutInflater inflater;

        public GiftGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // An unset list counts as empty.
            return giftList != null ? giftList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an id follows the slot rather than the entry.
            return position;
        }

        /**
         * Returns null when the list is unset or position is at or past its end; callers use null
         * to skip binding.
         */
        private GiftBagV2 getGiftBag(int position) {
            if (giftList != null && giftList.size() > position) {
                return giftList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in order. A missing entry and any unmatched type fall back to 1, the
            // plain gift cell. Types that BagProduct.isGiftType accepts map to 5 before type 18 is
            // tested, so 5 wins if both apply.
            GiftBagV2 gift = getGiftBag(position);
            if (gift == null) {
                return 1;
            }
            int type = gift.type;
            if (BagProduct.isGiftType(type)) {
                return 5;
            } else if (type == 18) {
                return 18;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types 5 and 18 get their own layouts; every other value, including 1, gets the
            // plain gift cell.
            if (viewType == 5) {
                View convertView = inflater.inflate(R.layout.chat_gift_bag_item_danmaku_v3,
                        parent, false);
                return new DanmakuViewHolder(convertView);
            }
            if (viewType == 18) {
                View convertView = inflater.inflate(R.layout.chat_fragment_bag_item_v2,
                        parent, false);
                return new ProgressViewHolder(convertView);
            }
            View convertView = inflater.inflate(R.layout.chat_gift_bag_item_v2, parent,
                    false);
            return new GiftViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                     List<Object> payloads) {
            // No payload means a full bind. Each String payload updates one field of a plain gift
            // cell in place. Non-String payloads, unknown strings and the other two cell kinds are
            // skipped, so those keep what the last full bind wrote.
            if (payloads == null || payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object payload : payloads) {
                if (payload == null || !(payload instanceof String)) {
                    continue;
                }
                String flag = (String) payload;
                int viewType = getItemViewType(position);
                if (viewType == 1 && holder instanceof GiftViewHolder) {
                    GiftViewHolder gift = (GiftViewHolder) holder;
                    GiftBagV2 bag = getGiftBag(position);
                    if (bag == null || gift == null) {
                        continue;
                    }
                    if (TextUtils.equals(flag, "refresh_time")) {
                        // An expireTime of -1 shows the permanent text. Otherwise a positive day
                        // count shows as days plus a unit string, and zero days shows expireTime
                        // cast to int and passed through formatSeconds, the same as in the full
                        // bind.
                        if (bag.expireTime == -1) {
                            gift.countDownView.setText(R.string.gift_bag_permanent);
                        } else {
                            long daysRemaining = MyCountDownTimer.toDays(bag.expireTime);
                            if (daysRemaining > 0) {
                                gift.countDownView.setText(daysRemaining + " "
                                        + ApplicationDelegate.getContext().getResources().
                                        getString(R.string.guard_days));
                            } else {
                                gift.countDownView.setText(MyCountDownTimer.formatSeconds((int)
                                        bag.expireTime));
                            }
                        }
                    } else if (TextUtils.equals(flag, "refresh_count")) {
                        // Counts under 1000 show as they are; from 1000 up, integer division gives
                        // thousands, so 999 shows "999" and 1500 shows "1 K".
                        gift.countView.setText(bag.count < 1000 ? String.valueOf(bag.count) :
                                bag.count / 1000 + " K");
                    } else if (TextUtils.equals(flag, "refresh_grade")) {
                        // Re-runs tag choice and text, which also replays the tag animation when
                        // the entry is selected.
                        updateTagCount(gift, bag, position);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            GiftBagV2 bag = getGiftBag(position);
            // A missing entry returns before sizing, margins and the click tag are set, so a
            // reused view keeps the position tag of its previous entry.
            if (bag == null) {
                return;
            }

            int itemViewType = getItemViewType(position);
            // Any orientation other than landscape, including undefined, counts as portrait for
            // the margin rule below.
            boolean orientationPort = getContext().getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_LANDSCAPE;
            if (itemViewType == 5 && holder instanceof DanmakuViewHolder) {
                DanmakuViewHolder danmakuViewHolder = (DanmakuViewHolder) holder;
                bag = getGiftBag(position);
                if (danmakuViewHolder != null && bag != null) {
                    // Type 13 uses a built-in background and a fixed name string; any other entry
                    // takes its image and name from bagItem.
                    if (bag.type == 13) {
                        danmakuViewHolder.danmakuBg.showResource(R.drawable.bg_danmaku_normal);
                        danmakuViewHolder.nameView.setText(R.string.bagproduct_item_freedanmaku);
                    }else{
                        danmakuViewHolder.danmakuBg.displayImage(bag.bagItem.img, R.drawable.bg_danmaku_normal);
                        danmakuViewHolder.nameView.setText(bag.bagItem.name);
                    }

                    // A non-clickable avatar leaves the tap to the cell's own click listener.
                    danmakuViewHolder.headView.setClickable(false);
                    final String avatarUrl = AccountManager.getInstance().getCurrentAccount().face;
                    // An empty face URL clears the image and shows the default icon as background.
                    // Otherwise the background is cleared so it does not sit behind the loaded
                    // avatar. Exceptions while setting the avatar leave it as it was.
                    try {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            danmakuViewHolder.headView.setImageResource(0);
                            danmakuViewHolder.headView.setBackgroundResource(R.drawable.default_icon);
                        } else {
                            danmakuViewHolder.headView.setBackgroundResource(0);
                            danmakuViewHolder.headView.displayImage(avatarUrl, R.drawable.default_icon);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }

                    // Same thousands rule as the payload path.
                    danmakuViewHolder.countView.setText(bag.count < 1000 ? String.valueOf(bag.count) :
                            bag.count / 1000 + " K");

                    if (bag.expireTime == -1) {
                        danmakuViewHolder.countdownView.setText(R.string.gift_bag_permanent);
                    }else{
                        long diffDays = MyCountDownTimer.toDays(bag.expireTime);
                        if (diffDays > 0) {
                            danmakuViewHolder.countdownView.setText(diffDays + " "
                                    + ApplicationDelegate.getContext().getResources().
                                    getString(R.string.guard_days));
                        } else {
                            danmakuViewHolder.countdownView.setText(
                                    MyCountDownTimer.formatSeconds((int) bag.expireTime));
                        }
                    }
                }
            } else if (itemViewType == 18 && holder instanceof ProgressViewHolder) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                bag = getGiftBag(position);
                // bagItem must be present because the image, name and limit all come from it.
                if (bag != null && progressViewHolder != null && bag.bagItem != null) {
                    progressViewHolder.giftImage.displayImage(bag.bagItem.pieceImg, 0);
                    // Full opacity once count reaches limit, half otherwise. Count 3 with limit 5
                    // shows "3/5" at 0.5 alpha, and count 5 shows "5/5" at full alpha. The text
                    // uses the thousands form while the bar gets the raw count.
                    progressViewHolder.giftImage.setAlpha(bag.count >= bag.bagItem.limit ? 1f : 0.5f);
                    progressViewHolder.giftImage.setTag(bag);
                    progressViewHolder.nameView.setText(bag.bagItem.giftName);
                    String strCount = bag.count < 1000 ? String.valueOf(bag.count) : (bag.count / 1000 +
                            " K");
                    progressViewHolder.progressText.setText(strCount + "/" + bag.bagItem.limit);
                    progressViewHolder.progressBar.setMax(bag.bagItem.limit);
                    progressViewHolder.progressBar.setProgress(bag.count);
                    // Reset on each full bind because the holder may be reused from another entry.
                    progressViewHolder.animating = false;

                    if (bag.expireTime == -1) {
                        progressViewHolder.countDownView.setText(R.string.gift_bag_permanent);
                    } else {
                        long diffDays = MyCountDownTimer.toDays(bag.expireTime);
                        if (diffDays > 0) {
                            progressViewHolder.countDownView.setText(diffDays + " "
                                    + ApplicationDelegate.getContext().getResources().
                                    getString(R.string.guard_days));
                        } else {
                            progressViewHolder.countDownView.setText(
                                    MyCountDownTimer.formatSeconds((int) bag.expireTime));
                        }
                    }
                }
            } else if (holder instanceof GiftViewHolder){
                // gift holder
                GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
                bag = getGiftBag(position);

                if (bag != null && giftViewHolder != null && bag.bagItem != null) {
                    GiftBagItemBeanV2 gift = bag.bagItem;

                    // The image is made non-clickable so taps reach the cell's listener, and any
                    // animation left from the previous entry in this recycled holder is cleared.
                    giftViewHolder.giftImage.setClickable(false);
                    giftViewHolder.giftImage.clearAnimation();
                    giftViewHolder.giftImage.loadImage(gift.img, 0, null);
                    giftViewHolder.giftImage.setTag(bag);

                    // Resets to the static image; the selection branch below may show the webp
                    // view again.
                    giftViewHolder.giftImage.setVisibility(View.VISIBLE);
                    giftViewHolder.giftImageWebp.setVisibility(View.GONE);

                    // Type 2 shows the gold value with a star icon, type 25 shows the item name
                    // with no icon, and every other type shows gold with the coin icon.
                    if (bag.type == 2) {
                        giftViewHolder.textView.setText(String.valueOf(gift.gold));
                        giftViewHolder.iconView.setVisibility(View.VISIBLE);
                        giftViewHolder.iconView.setImageResource(R.drawable.task_star_icon);
                    } else if (bag.type == 25) {
                        giftViewHolder.textView.setText(gift.name);
                        giftViewHolder.iconView.setVisibility(View.GONE);
                    } else {
                        giftViewHolder.textView.setText(String.valueOf(gift.gold));
                        giftViewHolder.iconView.setVisibility(View.VISIBLE);
                        giftViewHolder.iconView.setImageResource(R.drawable.com_coin);
                    }

                    giftViewHolder.countView.setText(bag.count < 1000 ? String.valueOf(bag.count) :
                            bag.count / 1000 + " K");

                    if (bag.expireTime == -1) {
                        giftViewHolder.countDownView.setText(R.string.gift_bag_permanent);
                    }else{
                        long diffDays = MyCountDownTimer.toDays(bag.expireTime);
                        if (diffDays > 0) {
                            giftViewHolder.countDownView.setText(diffDays + " "
                                    + ApplicationDelegate.getContext().getResources().
                                    getString(R.string.guard_days));
                        } else {
                            giftViewHolder.countDownView.setText(MyCountDownTimer.formatSeconds((int)
                                    bag.expireTime));
                        }
                    }

                    int giftAniType = gift.clickStyle;

                    //是否选中的 UI 处理
                    if (bag.selected) {
                        giftViewHolder.contentView.setBackgroundResource(R.drawable.live_gift_bag_bg_selected);
                        // pendingAnimation works as a one-shot flag. It is cleared here so only
                        // this bind plays the scale animation, and later binds take the clickStyle
                        // switch instead. On that one bind a clickStyle 2 entry keeps its webp
                        // view hidden.
                        if (bag.pendingAnimation) {
                            bag.pendingAnimation = false;
                            GiftUtils.playScaleAnimation(giftViewHolder.giftImage, handler);
                        } else {
                            // clickStyle 1 plays a scale animation on the static image, and clickStyle
                            // 2 overlays the animated webp image. The webp view was set GONE
                            // above, so it only shows while the item is selected.
                            switch (giftAniType) {
                                case 1:
                                    GiftUtils.playScaleAnimation(giftViewHolder.giftImage, handler);
                                    break;
                                case 2:
                                    // 动画礼物
                                    giftViewHolder.giftImageWebp.setVisibility(View.VISIBLE);
                                    giftViewHolder.giftImageWebp.loadImage(gift.previewUrl, 0, null);
                                    break;
                                default:
                                    // 普通礼物，无动画
                                    break;
                            }
                        }
                    } else {
                        // Unselected cells only swap the background; the animation cleared and the
                        // webp view hidden above stay that way.
                        giftViewHolder.contentView.setBackgroundResource(R.drawable.live_gift_bag_bg_unselected);
                    }

                    // Runs for selected and unselected entries alike, so a recycled cell drops a
                    // tag it showed for its previous entry.
                    updateTagCount(giftViewHolder, bag, position);
                }
            }

            // Every cell kind gets the same height from GiftUtils, written into its existing
            // params object.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.height = GiftUtils.getGiftHeight();
            }

            // Only holders whose content view sits in a RelativeLayout get margins, since start
            // and end margins are set on RelativeLayout.LayoutParams.
            if (holder instanceof ContentHolder) {
                ContentHolder contentHolder = (ContentHolder) holder;
                if (contentHolder.getContentView() != null
                        && contentHolder.getContentView().getLayoutParams() != null
                        && (contentHolder.getContentView().getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                    RelativeLayout.LayoutParams roundItemLayoutParams = (RelativeLayout.LayoutParams)contentHolder.getContentView().getLayoutParams();
                    // portrait alternates the margins by column, landscape uses equal margins
                    if (orientationPort) {
                        // Even positions get 14 dp start and 7 dp end, and odd positions get the
                        // reverse, so position 0 gets 14/7 and position 1 gets 7/14.
                        if (position % 2 == 0) {
                            roundItemLayoutParams.setMarginStart(DeviceUtils.dpToPx(getContext(), 14));
                            roundItemLayoutParams.setMarginEnd(DeviceUtils.dpToPx(getContext(), 7));
                        } else {
                            roundItemLayoutParams.setMarginStart(DeviceUtils.dpToPx(getContext(), 7));
                            roundItemLayoutParams.setMarginEnd(DeviceUtils.dpToPx(getContext(), 14));
                        }
                    } else {
                        // The end margin copies the params' leftMargin field rather than the start
                        // value just set.
                        roundItemLayoutParams.setMarginStart(DeviceUtils.dpToPx(getContext(), 14));
                        roundItemLayoutParams.setMarginEnd(roundItemLayoutParams.leftMargin);
                    }
                }

            }

            // Stores the position as an Integer tag for onClick, and the adapter itself handles
            // the tap.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this);
        }

        /**
         * Both tags are hidden and their animations cleared before one is chosen, so a reused cell
         * never shows two tags. With seven columns, (position + 1) % 3 picks the left tag for
         * positions 2, 5 and 8. Otherwise (position + 1) % 2 picks it for positions 1, 3 and 5.
         * Every other position uses the right tag.
         */
        private void updateTagCount(GiftViewHolder giftViewHolder, GiftBagV2 bag, int position) {
            giftViewHolder.leftTagView.setVisibility(View.GONE);
            giftViewHolder.leftTagView.clearAnimation();
            giftViewHolder.rightTagView.setVisibility(View.GONE);
            giftViewHolder.rightTagView.clearAnimation();
            TextView tagView;
            if ((position + 1) % (GiftUtils.getColumnCount() == 7 ? 3 : 2) == 0) {
                tagView = giftViewHolder.leftTagView;
            } else {
                tagView = giftViewHolder.rightTagView;
            }


            if (bag.selected) {
                tagView.setVisibility(View.VISIBLE);
                // Shows "X" plus grade.color when GiftUtils allows batches and a grade exists,
                // else "X1", then plays the one-shot scale animation.
                if (GiftUtils.isBatchEligible(bag.gift) && bag.grade != null) {
                    tagView.setText("X" + bag.grade.color);
                } else {
                    tagView.setText("X1");
                }

                GiftUtils.playAnimation(tagView, handler, R.anim.gift_scale_once_anim);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores views without an Integer tag and positions at or past the current end of the
            // list.
            if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return;
            }
            final int position = (Integer) v.getTag();
            if (giftList == null || position >= giftList.size()) {
                return;
            }
            GiftBagV2 gift = giftList.get(position);
            // The listener gets btnType 0 and listenerTag; any Exception it throws is swallowed
            // here.
            try {
                if (listener != null) {
                    GiftClickedEvent event = new GiftClickedEvent(gift);
                    event.position = position;
                    listener.onGiftClicked(0, event, listenerTag);
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Lets the margin code reach each cell's inner content view without knowing which kind of
     * holder it has.
     */
    interface ContentHolder {
        View getContentView();
    }

    /**
     * Looks up its child views by id once, when the holder is created; all three holder kinds use
     * gift_tag_content as their content view.
     */
    final static class GiftViewHolder extends RecyclerView.ViewHolder implements ContentHolder {

        /**
         * Static image of the entry, also tagged with the bound entry.
         */
        FrescoImageWarpper giftImage;
        /**
         * Shown over the static image only for selected clickStyle 2 entries.
         */
        FrescoImageWarpper giftImageWebp;
        ImageView iconView;
        TextView textView;
        TextView countDownView;
        /**
         * Multiplier tags on both sides; updateTagCount shows at most one of them.
         */
        TextView leftTagView;
        TextView rightTagView;
        TextView countView;
        View contentView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.gift_tag_content);
            giftImage = (FrescoImageWarpper) itemView.findViewById(R.id.gift_item);
            giftImageWebp = (FrescoImageWarpper) itemView.findViewById(R.id.gift_item_webp);
            iconView = (ImageView) itemView.findViewById(R.id.gift_item_icon);
            textView = (TextView) itemView.findViewById(R.id.gift_item_text);
            countDownView = (TextView) itemView.findViewById(R.id.tv_gift_count_down);
            countView = (TextView) itemView.findViewById(R.id.gift_cnt);
            leftTagView = (TextView) itemView.findViewById(R.id.grade_tag_view_left);
            rightTagView = (TextView) itemView.findViewById(R.id.grade_tag_view_right);
        }

        @Override
        public View getContentView() {
            return contentView;
        }
    }

    /**
     * Cell for type 18 entries, showing a progress bar of count against bagItem.limit.
     */
    final static class ProgressViewHolder extends RecyclerView.ViewHolder implements ContentHolder {

        View contentView;
        LowMemImageView giftImage;
        ProgressBar progressBar;
        TextView nameView;
        TextView countDownView;
        TextView progressText;
        /**
         * Set false at creation and on each full bind.
         */
        boolean animating;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.gift_tag_content);
            giftImage = (LowMemImageView) itemView.findViewById(R.id.img_gift);
            countDownView = (TextView) itemView.findViewById(R.id.tv_gift_count_down);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            progressText = (TextView) itemView.findViewById(R.id.txt_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_count);
            animating = false;
        }

        @Override
        public View getContentView() {
            return contentView;
        }
    }

    /**
     * Cell for the types that BagProduct.isGiftType accepts, showing a background image, the
     * current account's avatar, a name, a count and the expiry.
     */
    final static class DanmakuViewHolder extends RecyclerView.ViewHolder implements ContentHolder {
        View contentView;
        LowMemImageView danmakuBg;
        RoundImageView headView;
        TextView nameView;
        TextView countView;
        TextView countdownView;

        public DanmakuViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.gift_tag_content);
            danmakuBg = (LowMemImageView) itemView.findViewById(R.id.danmaku_bg);
            headView = (RoundImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countdownView = (TextView) itemView.findViewById(R.id.tv_countdown);
            countView = (TextView) itemView.findViewById(R.id.danmaku_cnt);
        }

        @Override
        public View getContentView() {
            return contentView;
        }
    }
}
