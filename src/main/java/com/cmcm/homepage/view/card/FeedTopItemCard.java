/*
 * Shows a top-of-list item in one of two layouts, chosen by layoutType2: 1 inflates the follow
 * layout, and any other value inflates the personal layout. Both creation paths build a holder
 * that tags the view, and bindItem reads that tag. In layout 2 the More container is shown, and
 * tapping it reports action 18 with null data. Otherwise the More container is hidden, and
 * topItemView gets this listener, but onClick reacts only to the More container's id.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;

public class FeedTopItemCard extends BaseCard implements View.OnClickListener {

    public RotateAnimation rotateAnimation;

    /**
     * This value is read when inflating, in the holder constructor and in bindItem, so it should
     * be set before the first view is created.
     */
    public int layoutType2 = 1;//items：1:follow页的刷照按钮，2:More按钮

    public boolean flagLoading = false;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context ctx, String flag) {
        View root = null;
        if (layoutType2 == 1) {
            root = LayoutInflater.from(ctx).inflate(R.layout.card_feed_top_item_follow, viewGroup, false);
        } else {
            root = LayoutInflater.from(ctx).inflate(R.layout.card_feed_top_item_personal, viewGroup, false);
        }
        root.setTag(R.id.card_id, this);
        return new FeedTopItemHolder(root);
    }


    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context ctx, String flag) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }
        int lastIndex = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).size() - 1;
        if (position < 0 || position > lastIndex) {
            return;
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).get(position);
        bindItem(holder.itemView, data);
    }

    @Override
    public final View createItemView(final int position, View convertView, String flag, Context context) {

        if (convertView == null || !(convertView.getTag() instanceof FeedTopItemHolder)) {
            // new view; the holder tags the view itself
            if (layoutType2 == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.card_feed_top_item_follow, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.card_feed_top_item_personal, null);
            }
            new FeedTopItemHolder(convertView);
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).get(position);
        bindItem(convertView, data);
        return convertView;
    }

    /**
     * Only visibility and listeners change per bind. cardData itself is not shown, apart from
     * being stored as this card's last bound item.
     */
    private void bindItem(View view, CardDataBO cardData) {
        this.cardData = cardData;
        FeedTopItemHolder holder = (FeedTopItemHolder) view.getTag();

        if (layoutType2 == 2) {
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.moreContainer.setOnClickListener(this);
        } else {
            holder.moreContainer.setVisibility(View.GONE);
            holder.topItemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the More container's id leads to an action. Clicks from topItemView reach this
        // method and fall through.
        int id = v.getId();
        if (id == R.id.ins_item_more_container) {
            if (cardListener != null) {
                cardListener.onCardAction((byte) 18, null);
            }
        }
    }

    final class FeedTopItemHolder extends RecyclerView.ViewHolder {

        View topItemView;
        View refreshView;
        View moreContainer;

        /**
         * The holder is an inner class so it can read layoutType2. refreshView is looked up only
         * for layout 1 and stays null otherwise.
         */
        public FeedTopItemHolder(View view) {
            super(view);
            topItemView = view.findViewById(R.id.feed_top_item);
            moreContainer = view.findViewById(R.id.ins_item_more_container);
            if (layoutType2 == 1) {
                refreshView = view.findViewById(R.id.img_refresh_moments);
            }
            view.setTag(this);
        }
    }

}
