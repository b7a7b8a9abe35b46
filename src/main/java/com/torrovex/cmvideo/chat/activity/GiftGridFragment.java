/*
 * Shows a list of gifts as a grid with a set number of columns and reports taps to a listener.
 * newInstance stores the list, listener and column count and sets mode to 1. onViewCreated binds a
 * GiftGridAdapter over the gifts list and installs a click handler. For each cell the adapter
 * reuses a GiftItemHolder kept in the view tag, then sets the image, level badge, price icon, lock
 * and dim state, and a special flag. The click handler reads that flag: special gifts only show a
 * toast, and the others become a GiftClickedEvent carrying the gift and its position.
 */
package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.report.FrescoReportHelper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import java.util.ArrayList;

public class GiftGridFragment extends BaseFra {
    private GridView gridView;
    private ArrayList<IGiftComBo> gifts;
    /**
     * Default column count; newInstance replaces it with the caller's value.
     */
    private int columnCount = 4;
    /**
     * Picks the cell layout and the lock rules in the adapter: 1 uses the chat item layout with no
     * lock display, and any other value uses the plain layout with the lock checks. Starts at 0,
     * and newInstance sets it to 1.
     */
    private int mode = 0;
    GiftGridInterface listener = null;
    public static int defaultMode = 1;
    private int currentPosition;


    /**
     * The list is held by reference, so the grid shows whatever it contains each time the adapter
     * is queried.
     */
    public static GiftGridFragment newInstance(ArrayList<IGiftComBo> gifts, GiftGridInterface call, int collunmCount) {
        GiftGridFragment fragment = new GiftGridFragment();
        fragment.listener = call;
        fragment.gifts = gifts;
        fragment.columnCount = collunmCount;
        fragment.mode = 1;
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against the activity with no parent; the inflater and container passed in are
        // not used.
        View rootView = View.inflate(getActivity(), R.layout.gift_grid_view, null);
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gift_grid_view);
        gridView.setNumColumns(columnCount);
        // The adapter is an inner class and reads this fragment's gifts, mode and listener fields
        // directly.
        gridView.setAdapter(new GiftGridAdapter(view.getContext()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    boolean isSpecial = false;
                    Object object = view.getTag();
                    // The tag is the GiftItemHolder set in getView; a missing tag or a tag of
                    // another type counts as not special.
                    if (object != null && (object instanceof GiftItemHolder)) {
                        if (((GiftItemHolder) object).isSpecial) {
                            isSpecial = true;
                        }
                    }
                    if (isSpecial) {
                        // Special gifts stop here with a short toast, and no event reaches the
                        // listener.
                        ToastUtils.showResId(getActivity(), R.string.ghost_coming_soon, Toast.LENGTH_SHORT);
                    } else {
                        Rect curLoc = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        if (listener != null) {
                            // getItemAtPosition goes through the adapter's getItem, so the gift is
                            // null when the position is at or past the list end.
                            GiftClickedEvent info = new GiftClickedEvent((IGiftComBo) parent.getItemAtPosition(position));
                            info.position = position;
                            listener.onGiftClicked(info);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Adapter over the fragment's gifts list; a null list shows as an empty grid.
     */
    public class GiftGridAdapter extends BaseAdapter {
        private final Context context;
        private LayoutInflater inflater;

        public GiftGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            if (gifts != null) {
                return gifts.size();
            }
            return 0;
        }

        /**
         * Positions at or past the list end return null instead of throwing.
         */
        public Object getItem(int position) {
            if (gifts != null && gifts.size() > position) {
                return gifts.get(position);
            }
            return null;
        }

        /**
         * The item id is just the position, so ids do not stay with a gift when the list changes.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built only when no recycled view is supplied; its holder caches the
            // child views once, so later binds skip findViewById.
            if (null == convertView) {
                // Mode 1 picks the chat layout; both layouts must contain every id looked up
                // below.
                if (mode == 1) {
                    convertView = inflater.inflate(R.layout.chat_gift_chat_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_gift_item, null);
                }
                GiftItemHolder holder = new GiftItemHolder();
                holder.iconView = (FrescoImageWarpper) convertView.findViewById(R.id.gift_item);
                holder.lockView = (ImageView) convertView.findViewById(R.id.gift_item_lock);
                holder.coinIcon = (ImageView) convertView.findViewById(R.id.gift_item_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.gift_item_text);

                holder.lockBadge = (ImageView) convertView.findViewById((R.id.gift_lock));
                holder.tagText = (TextView) convertView.findViewById((R.id.gift_tag));
                holder.levelText = (TextView) convertView.findViewById((R.id.gift_level));
                holder.isSpecial = false;
                convertView.setTag(holder);
            }

            IGiftComBo giftInfo = (IGiftComBo) getItem(position);
            // A recycled view keeps its old holder, so every view set below has to be set again
            // for each gift, which is why each branch also covers the hidden or reset case.
            GiftItemHolder holder = (GiftItemHolder) convertView.getTag();
            holder.iconView.setClickable(false);
            FrescoImageWarpper simpleDraweeView;
            simpleDraweeView = holder.iconView;
            String giftId = giftInfo.getImageUrl();
            FrescoReportHelper reportHelper = FrescoReportHelper.INSTANCE;
            // Loads the image URL into the cell with a listener created for that same URL.
            simpleDraweeView.displayImage(giftId, 0, FrescoReportHelper.createControllerListener(giftInfo.getImageUrl(), 1));
            // The gift itself goes on the icon's tag, kept apart from the holder stored on the
            // cell's tag.
            holder.iconView.setTag(giftInfo);
            holder.lockView.setClickable(false);
            // Badge checks run in order and the first match wins: isLocked2 shows VIP, a positive
            // getLevelRequired shows Lv. plus the number (5 gives Lv.5), and isLocked3, isLocked4
            // and isLocked5 each show an empty badge with its own background; when none match, the
            // badge is hidden.
            if (giftInfo.isLocked2()) {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText("VIP");
                holder.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
            } else if (giftInfo.getLevelRequired() > 0) {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText("Lv." + giftInfo.getLevelRequired());
                holder.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
            } else if (giftInfo.isLocked3()) {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText("");
                holder.levelText.setBackgroundResource(R.drawable.guardian_gift_bag);
            } else if (giftInfo.isLocked4()) {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText("");
                holder.levelText.setBackgroundResource(R.drawable.guardian_height_gift_bag);
            } else if (giftInfo.isLocked5()) {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText("");
                holder.levelText.setBackgroundResource(R.drawable.fans_gift_bag);
            } else {
                holder.levelText.setVisibility(View.GONE);
            }

            // isFinanTypeTarget gifts show a star in place of the coin; the icon may still be
            // hidden further down.
            if (giftInfo.isFinanTypeTarget()) {
                holder.coinIcon.setImageResource(R.drawable.task_star_icon);
            } else {
                holder.coinIcon.setImageResource(R.drawable.com_coin);
            }

            // In mode 1 no cell is locked or dimmed at this step, although the special check below
            // can still dim it.
            if (mode == 1) {
                holder.lockView.setVisibility(View.GONE);
                holder.iconView.setAlpha(1.0f);
            } else {
                // Outside mode 1 the first matching case shows the lock and sets alpha to 0.4:
                // isLocked2 on an account that is not VIP, getLevelRequired above the account's
                // createTime value, or isLocked5, isLocked3 or isLocked4. Otherwise the lock is
                // hidden and alpha goes back to 1.
                if (giftInfo.isLocked2() && !AccountManager.getInstance().getCurrentAccount().isVip()) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(0.4f);
                } else if (giftInfo.getLevelRequired() > AccountManager.getInstance().getCurrentAccount().createTime) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(0.4f);
                } else if (giftInfo.isLocked5() && (listener == null || (listener != null))) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(0.4f);
                } else if (giftInfo.isLocked3() && (listener == null || (listener != null))) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(0.4f);
                } else if (giftInfo.isLocked4() && (listener == null || (listener != null))) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.iconView.setAlpha(0.4f);
                } else {
                    holder.lockView.setVisibility(View.GONE);
                    holder.iconView.setAlpha(1.0f);
                }
            }
            // The name, lock badge, tag text and special flag are reset on every bind, so a
            // recycled cell carries nothing over from its previous gift.
            holder.nameText.setText(giftInfo.getName2());
            holder.lockBadge.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
            holder.isSpecial = false;
            // These three animation types are marked special, dimmed and block clicks with a toast.
            if (giftInfo.getAnimationType() == 4200 || giftInfo.getAnimationType() == 4201 || giftInfo.getAnimationType() == 4202) {
                holder.lockBadge.setVisibility(View.VISIBLE);
                holder.iconView.setAlpha(0.4f);
                // The click handler reads this flag to choose between the toast and the listener
                // event.
                holder.isSpecial = true;
            }
            // Animation type 3000 and lock type 10 show the name alone and the coin icon hides; other gifts
            // show the coin.
            if (giftInfo.getAnimationType() == 3000 || giftInfo.isLocked10()) {
                holder.coinIcon.setVisibility(View.GONE);
                holder.nameText.setText(giftInfo.getName2());
            } else {
                holder.coinIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a cell's child views and its special flag; it is stored as the cell's tag so both
     * recycling and click handling can find it.
     */
    static final class GiftItemHolder {
        FrescoImageWarpper iconView;
        ImageView lockView;
        ImageView coinIcon;
        TextView nameText;
        ImageView lockBadge;
        TextView tagText;
        TextView levelText;
        boolean isSpecial;
    }

    /**
     * Receives taps on gifts that are not special.
     */
    public interface GiftGridInterface {
        void onGiftClicked(GiftClickedEvent info);
    }

    /**
     * Carries the tapped gift and its grid position; the position is set after construction.
     */
    public static class GiftClickedEvent {
        public GiftClickedEvent(IGiftComBo info) {
            this.gift = info;
        }

        public IGiftComBo gift;
        public int position;
    }
}
