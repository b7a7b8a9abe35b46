/*
 * Shows the badges in iconList as RecyclerView tiles, each with its image, a price or free label,
 * and a selection marker, and reports taps to the public listener with the badge and its position.
 * The public iconList is read directly on every bind and count, so callers replace or edit it and
 * refresh the adapter themselves. Each icon's flag decides whether its marker is visible.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.letter.view.BO.GroupIconList;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

public class GroupBadgeAdapter extends RecyclerView.Adapter {
    private Context context;
    public GroupIconList iconList = new GroupIconList();

    public GroupBadgeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_badge, parent, false);
        return new GroupBadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding stops early when the holder type or the list cannot be used, which leaves the
        // recycled view's earlier content in place.
        if (holder == null || iconList == null || (!(holder instanceof GroupBadgeViewHolder)))
            return;
        GroupBadgeViewHolder badgeViewHolder = (GroupBadgeViewHolder) holder;
        if (iconList.icons == null || iconList.icons.size() <= 0)
            return;
        final GroupIconList.Icon icon = iconList.icons.get(position);
        if (icon == null)
            return;
        badgeViewHolder.badgeImg.displayImage(icon.iconUrl, R.drawable.default_badge);
        // A price of exactly "0" shows the free string in white with no coin image; any other
        // text, such as "50", is shown as it is in gold next to the coin.
        String price = icon.price;
        if (price.equals("0")) {
            badgeViewHolder.coinImg.setVisibility(View.GONE);
            badgeViewHolder.priceText.setText(context.getResources().getString(R.string.free));
            badgeViewHolder.priceText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            badgeViewHolder.coinImg.setVisibility(View.VISIBLE);
            badgeViewHolder.priceText.setText(price);
            badgeViewHolder.priceText.setTextColor(Color.parseColor("#F4C200"));
        }

        // Captures the bind-time icon and position, and checks listener only at click time, so the
        // listener may be set after rows are bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBadgeClick(icon, position);
                }
            }
        });

        // Any non-zero flag counts as selected and shows the marker.
        if (icon.flag == 0) {
            badgeViewHolder.selectImg.setVisibility(View.GONE);
        } else {
            badgeViewHolder.selectImg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return iconList.icons.size();
    }

    public static class GroupBadgeViewHolder extends RecyclerView.ViewHolder {
        public LowMemImageView badgeImg;
        public LowMemImageView coinImg;
        public LowMemImageView selectImg;
        public TextView priceText;

        public GroupBadgeViewHolder(View itemView) {
            super(itemView);
            badgeImg = (LowMemImageView) itemView.findViewById(R.id.img_badge);
            coinImg = (LowMemImageView) itemView.findViewById(R.id.img_coin);
            selectImg = (LowMemImageView) itemView.findViewById(R.id.img_badge_select);
            priceText = (TextView) itemView.findViewById(R.id.txt_price);
        }
    }


    public interface OnItemClickListener {
        void onBadgeClick(GroupIconList.Icon icon, int position);
    }

    /**
     * May stay null, in which case taps on badges do nothing.
     */
    public OnItemClickListener listener;
}
