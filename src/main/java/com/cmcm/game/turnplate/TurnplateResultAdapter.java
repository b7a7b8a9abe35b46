/*
 * Shows the prizes won from a turntable draw as a list, with one row per GiftItem holding an icon
 * and an 'X<count>' label. Top and rare prize types get a background image that spins without end.
 * Each row's animator lives on its ViewHolder and is replaced on every bind. It is stopped when
 * the row leaves the window and restarted when the row comes back. Callers fill the public gifts
 * list directly, and the adapter only reads it.
 */
package com.cmcm.game.turnplate;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.game.turnplate.data.BitWheelInfo;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;

import java.util.ArrayList;
import java.util.List;

public class TurnplateResultAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by getItemCount and onBindViewHolder; the adapter itself never changes the list.
     */
    public List<GiftItem> gifts = new ArrayList<>();

    public TurnplateResultAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the RecyclerView.
        View view = inflater.inflate(R.layout.item_result_turnplate, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GiftItem gift = gifts.get(position);
        viewHolder.countText.setText("X" + gift.count);
        // Coin and danmaku use local drawables, and every other id loads imageUrl with a default
        // gift drawable. Their GONE on the background is provisional, because the type check below
        // sets its visibility for every row.
        if (gift.giftId.equals("-2")) {//金币
            viewHolder.background.setVisibility(View.GONE);
            viewHolder.giftImage.setImageResource(R.drawable.com_coin);
        } else if (gift.giftId.equals("-1")) {//弹幕
            viewHolder.giftImage.setImageResource(R.drawable.icon_danmaku_orange);
            viewHolder.background.setVisibility(View.GONE);
        } else {
            viewHolder.giftImage.loadImage(gift.imageUrl, R.drawable.pkgame_chatbutton_gift);
        }
        // Holders are reused, so the animator left by a previous binding is stopped first. Without
        // this, two rotations could drive the same view.
        if (viewHolder.spinAnimator != null) {
            viewHolder.spinAnimator.cancel();
            viewHolder.spinAnimator = null;
        }
        // isTopPrize in BitWheelInfo uses the same 1-or-2 rule.
        if (gift.type == 1 || gift.type == 2) {// 头等奖
            viewHolder.background.setVisibility(View.VISIBLE);
            viewHolder.background.loadImageTag("bg_turnplate_gift_most.webp");
            viewHolder.spinAnimator = spin(viewHolder.background);
        } else if (gift.type == 3) {
            viewHolder.background.setVisibility(View.VISIBLE);
            viewHolder.background.loadImageTag("bg_turnplate_gift_rare.webp");
            viewHolder.spinAnimator = spin(viewHolder.background);
        } else {
            viewHolder.background.setVisibility(View.GONE);
            // clearAnimation only affects view animations; any ObjectAnimator was already
            // cancelled above.
            viewHolder.background.clearAnimation();
        }
    }

    private static ObjectAnimator spin(View target) {
        // Rotates from the view's current angle one full turn per second and repeats forever; e.g.
        // starting at 90 it spins 90→450 on each cycle.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(target, "rotation", target.getRotation(), target.getRotation() + 360);
        rotate.setDuration(1000);
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        rotate.start();
        return rotate;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the spin while the row is off screen. The animator stays on the holder, so
        // onViewAttachedToWindow can start it again.
        ObjectAnimator rotate = ((ViewHolder) holder).spinAnimator;
        if (rotate != null) {
            rotate.cancel();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ObjectAnimator rotate = ((ViewHolder) holder).spinAnimator;
        // Only restarts an animator that is not already running, so a row just started by spin is
        // left alone.
        if (rotate != null && !rotate.isStarted()) {
            rotate.start();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView countText;//数量
        public LowMemImageView giftImage;//gift图片
        public ServerImageView background;//背景图片
        /**
         * Set by onBindViewHolder for spinning rows and null otherwise.
         */
        ObjectAnimator spinAnimator;


        public ViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.txt_count);
            giftImage = (LowMemImageView) itemView.findViewById(R.id.img_gift);
            background = (ServerImageView) itemView.findViewById(R.id.bg_gift);
        }
    }

    public static class GiftItem {
        String giftId;
        int count;
        int type;
        String imageUrl;

        public GiftItem(BitWheelInfo gift) {
            this.giftId = gift.giftId;
            this.type = gift.type;
            this.imageUrl = gift.imageUrl;
            // For coin entries the shown count is the price parsed as an integer. Integer.valueOf
            // throws NumberFormatException if price is null or not a whole number.
            if (this.giftId.equals("-2")) {//金币
                this.count = Integer.valueOf(gift.price);
            } else {
                this.count = gift.count;
            }
        }

        @Override
        public boolean equals(Object other) {
            if (other == null || !(other instanceof GiftItem)) {
                return false;
            }
            // Two items are equal when their gift ids match, whatever their count or type.
            return giftId.equals(((GiftItem) other).giftId);
        }
    }
}
