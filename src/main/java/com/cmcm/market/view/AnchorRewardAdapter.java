/*
 * RecyclerView adapter for reward rows. Each row shows a reward icon with a "+" amount, the coupon
 * icon and the count of coupons needed, and a claim button. Callers fill the public items list and
 * set couponId and couponBalance. updateRewardState changes the state of the rows whose title
 * matches, stores a new balance and redraws every row. Button clicks go to the listener passed to
 * the constructor, with the clicked button as the view and its item as the tag.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cmcm.market.bean.AnchorRewardItem;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class AnchorRewardAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Public and filled directly by callers; the adapter never copies it.
     */
    public ArrayList<AnchorRewardItem> items = new ArrayList<AnchorRewardItem>();
    private LayoutInflater inflater;
    View.OnClickListener clickListener;


    /**
     * Used as the image source of the coupon icon in every row.
     */
    public String couponId;
    /**
     * Compared with each row's rewardType to decide whether its claim button is enabled.
     */
    public int couponBalance;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;
        AnchorRewardItem item = items.get(position);
        // The listener gets the row's AnchorRewardItem back through getTag() on the clicked view.
        vh.gotButton.setTag(item);
        // A fresh listener is set on each bind; it forwards nothing when no listener was given.
        vh.gotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        // The fields are shown as written: rewardDescription is the icon source and rewardStatus
        // the "+" amount, while rewardType below is the coupon count.
        vh.iconView.loadImage(item.rewardDescription, 0);
        vh.numText.setText("+" + item.rewardStatus);


        vh.couponIconView.loadImage(couponId, 0);
        vh.couponNumText.setText("X" + item.rewardType);

        // rewardValue 1 shows the "got" text on a disabled grey button. Otherwise the "get" button
        // is enabled only when rewardType <= couponBalance: needing 3 with balance 2 stays grey,
        // and balance 3 enables it in white.
        if(item.rewardValue == 1) {
            vh.gotButton.setText(R.string.center_anchor_got);
            vh.gotButton.setEnabled(false);
            vh.gotButton.setTextColor(0xffafafaf);
        } else {
            vh.gotButton.setText(R.string.center_anchor_get);
            if(item.rewardType <= couponBalance) {
                vh.gotButton.setEnabled(true);
                vh.gotButton.setTextColor(0xffffffff);
            } else {
                vh.gotButton.setEnabled(false);
                vh.gotButton.setTextColor(0xffafafaf);
            }
        }

    }
    public AnchorRewardAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.clickListener = clickListener;
    }

    public final void updateRewardState(String rewardTitle, int newState, int couponBalance) {
        this.couponBalance = couponBalance;

        // A title of "-1" only updates the balance; otherwise every item with that title gets the
        // new state, duplicates included.
        if(!TextUtils.equals(rewardTitle, "-1")) {
            if(items != null && items.size() > 0) {
                for(AnchorRewardItem item : items) {
                    if(TextUtils.equals(rewardTitle, item.rewardTitle)) {
                        item.rewardValue = newState;
                    }
                }
            }
        }
        // Runs in every case, so a new balance re-evaluates every row's button.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout root's layout_* attributes are not applied.
        View v = inflater.inflate(R.layout.actcenter_anchor_reward_item, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public LowMemImageView iconView;
        public TextView numText;

        public LowMemImageView couponIconView;
        public TextView couponNumText;
        public Button gotButton;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            iconView = (LowMemImageView) itemView.findViewById(R.id.reward_icon);
            numText = (TextView) itemView.findViewById(R.id.reward_num);

            couponIconView = (LowMemImageView) itemView.findViewById(R.id.reward_need_coupon_icon);
            couponNumText = (TextView) itemView.findViewById(R.id.reward_need_coupon_num);

            gotButton = (Button) itemView.findViewById(R.id.reward_got);

        }
    }
}
