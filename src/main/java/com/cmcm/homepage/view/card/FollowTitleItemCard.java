/*
 * Shows a section title row in the follow list. bindViewHolder range-checks the position against
 * the HOME_PAGE list for flag, then passes the item to bindItem. bindItem needs a
 * FollowTitleHolder tag and a FollowData payload. It maps type "6", "9" and "7" to their title
 * strings and makes the spacer visible. createItemView returns null, so only the RecyclerView path
 * draws this card.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.follow.bean.FollowData;

public class FollowTitleItemCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context ctx, String flag) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.view_follow_title, viewGroup, false);
        root.setTag(R.id.card_id, this);
        return new FollowTitleHolder(root);
    }


    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context ctx, String flag) {
        // Null arguments or a position outside the list (lastIndex -1 for an empty list) leave the
        // row unbound.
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
        return null;
    }

    /**
     * The item is stored as this card's cardData before the checks, so even a row that is then
     * skipped becomes the last bound item.
     */
    private void bindItem(View itemView, CardDataBO cardDataBO) {
        this.cardData = cardDataBO;
        Object tag = itemView.getTag();
        // instanceof is already false for null, so a missing tag and a foreign holder both return
        // early.
        if (null == tag || !(tag instanceof FollowTitleHolder)) {
            return;
        }
        Object data = cardDataBO.data;
        if (null == data || !(data instanceof FollowData)) {
            return;
        }
        FollowTitleHolder vh = (FollowTitleHolder) tag;
        FollowData followData = (FollowData) data;

        // A null type would throw here, since switching on a String calls its methods. Any type
        // other than "6", "9" or "7" leaves the title text and spacer visibility as they were.
        switch (followData.type) {
            case "6":
                vh.itemSpace.setVisibility(View.VISIBLE);
                // Title strings are loaded through ApplicationDelegate's context, not the context
                // passed to bindViewHolder.
                vh.titleText.setText(ApplicationDelegate.getContext().getString(R.string.topic_follow_living));
                break;
            case "9":
                vh.itemSpace.setVisibility(View.VISIBLE);
                vh.titleText.setText(ApplicationDelegate.getContext().getString(R.string.follow_recommend_live_title));
                break;
            case "7":
                vh.itemSpace.setVisibility(View.VISIBLE);
                vh.titleText.setText(ApplicationDelegate.getContext().getString(R.string.moments_latest));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the title text and spacer once, then tags the view with itself so bindItem can find
     * them.
     */
    final static class FollowTitleHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final View itemSpace;

        public FollowTitleHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.follow_title_tv);
            itemSpace = view.findViewById(R.id.item_space);
            view.setTag(this);
        }
    }

}
