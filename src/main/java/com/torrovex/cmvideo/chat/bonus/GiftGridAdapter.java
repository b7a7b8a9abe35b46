/*
 * Binds a grid of IGiftComBo gifts into cells and reuses each cell's child views through a
 * GiftViewHolder stored as the view's tag. For each position, getView picks a requirement badge, a
 * star or coin icon, and whether the cell looks locked, which means dimmed to 0.4 opacity. The
 * lock decision uses the current account from AccountManager and the viewer's fan and guardian
 * status from the optional GiftGridInterface listener. layoutType decides whether those locks
 * apply at all. Gift ids 4200 to 4202 and 3000 get extra handling at the end, and it overrides the
 * earlier settings.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import java.util.ArrayList;

public class GiftGridAdapter extends BaseAdapter {
    public static class GiftClickedEvent {
    }

    private final Context context;
    private ArrayList<IGiftComBo> gifts;
    private LayoutInflater inflater;
    private GiftGridInterface giftGridListener = null;
    /**
     * Type 1 uses the chat item layout and shows every gift unlocked. Any other value uses the
     * gift item layout and runs the lock checks.
     */
    private int layoutType = 1;

    public GiftGridAdapter(Context context, ArrayList<IGiftComBo> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if(gifts != null) {
            return gifts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null instead of throwing when the list is null or the index is at or beyond its
        // size.
        if(gifts != null) {
            if(gifts.size() > i) {
                return gifts.get(i);
            }
        }
        return  null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // New cells inflate the layout chosen by layoutType and cache their child views in a
        // holder stored as the tag. Recycled cells skip this and reuse the existing tag.
        if(view == null) {
            if(layoutType == 1) {
                view = inflater.inflate(R.layout.chat_gift_chat_item, null);
            } else {
                view = inflater.inflate(R.layout.chat_gift_item, null);
            }
            GiftViewHolder holder = new GiftViewHolder();
            holder.giftImage = (FrescoImageWarpper) view.findViewById(R.id.gift_item);
            holder.lockIcon = (ImageView) view.findViewById(R.id.gift_item_lock);
            holder.giftIconView = (ImageView) view.findViewById(R.id.gift_item_icon);
            holder.giftText = (TextView) view.findViewById(R.id.gift_item_text);
            holder.lockView = (ImageView) view.findViewById(R.id.gift_lock);
            holder.tagText = (TextView) view.findViewById(R.id.gift_tag);
            holder.levelText = (TextView) view.findViewById(R.id.gift_level);
            holder.locked = false;
            view.setTag(holder);
        }

        IGiftComBo gift = (IGiftComBo) getItem(i);
        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        // The state below is set on each call because a recycled cell still carries the previous
        // gift's settings.
        holder.giftImage.setClickable(false);
        holder.giftImage.displayImage(gift.getImageUrl(), 0, null);
        // Keeps the gift object on the image view's tag.
        holder.giftImage.setTag(gift);
        holder.lockIcon.setClickable(false);

        // The badge checks run in this order and the first match wins, so a gift that is
        // VIP-locked and also needs a level shows VIP. A required level of 10 shows Lv.10, and
        // with no requirement at all the badge is GONE.
        if(gift.isLocked2()) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText("VIP");
            holder.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
        } else if(gift.getLevelRequired() > 0) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText("Lv." + gift.getLevelRequired());
            holder.levelText.setBackgroundResource(R.drawable.gift_bag_level_bg);
        } else if(gift.isLocked3()) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText("");
            holder.levelText.setBackgroundResource(R.drawable.guardian_gift_bag);
        }else if(gift.isLocked4()) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText("");
            holder.levelText.setBackgroundResource(R.drawable.guardian_height_gift_bag);
        }  else if(gift.isLocked5()) {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelText.setText("");
            holder.levelText.setBackgroundResource(R.drawable.fans_gift_bag);
        } else {
            holder.levelText.setVisibility(View.GONE);

        }

        // Gifts where isFinanTypeTarget is true show the star icon in place of the coin.
        if(gift.isFinanTypeTarget()) {
            holder.giftIconView.setImageResource(R.drawable.task_star_icon);
        } else {
            holder.giftIconView.setImageResource(R.drawable.com_coin);
        }

        // In layout type 1 the lock icon never appears and the image stays fully opaque.
        if(layoutType == 1) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.giftImage.setAlpha(1f);
        } else {     //礼物锁
            // Requirements are tried in order, and the first unmet one shows the lock icon and
            // dims the image to 0.4. A VIP gift needs a VIP account, an isLocked5 gift needs
            // isFan, an isLocked3 gift accepts a guardian or high guardian, and an isLocked4 gift
            // accepts only a high guardian. With no listener, the fan and guardian checks count as
            // unmet.
            if(gift.isLocked2() && !AccountManager.getInstance().getCurrentAccount().isVip()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4f);
            } else if(gift.getLevelRequired() > AccountManager.getInstance().getCurrentAccount().createTime) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4f);
            } else if(gift.isLocked5() && (giftGridListener == null
                            || giftGridListener != null && !giftGridListener.isFan())) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4f);
            } else if(gift.isLocked3() && (giftGridListener == null
                    || giftGridListener != null && !(giftGridListener.isGuardian() || giftGridListener.isHighGuardian()))) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4f);
            } else if(gift.isLocked4() && (giftGridListener == null
                    || giftGridListener != null && !giftGridListener.isHighGuardian())) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4f);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.giftImage.setAlpha(1f);
            }
        }
        // The price text is set here and may be replaced by the gift name further down.
        holder.giftText.setText(gift.getGoldString());

        // The special lock view, the tag and the locked flag are reset before the id checks, so a
        // recycled cell does not keep them.
        holder.lockView.setVisibility(View.GONE);
        holder.tagText.setVisibility(View.GONE);
        holder.locked = false;

        // gifts 4200-4202 stay locked unless the listener unlocks them
        if("4200".equals(gift.getId()) || "4201".equals(gift.getId()) || "4202".equals(gift.getId())) {
            // Unlocking restores full opacity, overriding any dimming from the requirement checks
            // above. The locked branch dims the image again and sets the holder's locked flag.
            if(giftGridListener != null && giftGridListener.isSpecialGiftUnlocked()) {
                holder.giftImage.setAlpha(1.0F);
                holder.locked = false;
            } else {
                holder.lockView.setVisibility(View.VISIBLE);
                holder.giftImage.setAlpha(0.4F);
                holder.locked = true;
            }
        }

        // For gift id 3000 or a hidden price, the name replaces the price text and the coin icon
        // is hidden. Otherwise the icon is shown again, since the view may be recycled.
        if("3000".equals(gift.getId()) || gift.isLocked10()) {
            holder.giftIconView.setVisibility(View.GONE);
            holder.giftText.setText(gift.getName2());
        } else {
            holder.giftIconView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Per-cell cache of child views, stored as the cell's tag. locked records only the special
     * lock for gift ids 4200 to 4202.
     */
    final static class GiftViewHolder {
        FrescoImageWarpper giftImage;
        ImageView lockIcon;
        ImageView giftIconView;
        TextView giftText;
        ImageView lockView;
        TextView tagText;
        TextView levelText;
        boolean locked;
    }

    /**
     * Supplies the viewer's status for the lock decisions: whether the special gifts are unlocked
     * and whether the viewer is a fan, a guardian or a high guardian.
     */
    public static interface GiftGridInterface{
        boolean isSpecialGiftUnlocked();
        boolean isFan();
        boolean isGuardian();
        boolean isHighGuardian();
    }
}
