/*
 * Builds and binds the header card of a nearby list, whose layout holds a location group and an
 * open button. createViewHolder inflates the layout and creates a holder that stores itself as the
 * view's plain tag. bindViewHolder looks up the card data by position and shows or hides the
 * location group from the public mode field. onClick forwards a tap on the open button to the card
 * listener as action 21, together with the last bound card data.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;

public class VideoNearbyHeaderCard extends BaseCard implements View.OnClickListener {

    /**
     * Read on every bind. Only 2 makes the location group visible; 0, 1 and 3 hide it, and any
     * other value leaves its visibility as it was.
     */
    public int mode;
    private OnCardListener listener;

    @Override
    public final void setCardListener(OnCardListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context mContext,
                                                          String actionId) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.nearby_layout_header, parent, false);
        // This keyed tag links the view back to this card. It uses its own key, so it does not
        // overwrite the plain tag that the holder sets to itself.
        v.setTag(R.id.card_id, this);
        VideoNearbyHeaderCardHolder holder = new VideoNearbyHeaderCardHolder(v);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context mContext,
                                     String actionID) {
        if (holder == null || holder.itemView == null || mContext == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).size();
        // Keeps get(position) below inside the list for this actionID; for example, with 3 cards
        // position 3 returns here.
        if (position < 0 || position > count - 1) {
            return;
        }
        CardDataBO mCardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).get(position);
        View view = holder.itemView;
        cardData = mCardDataBO;
        Object tag = view.getTag();
        // The cast relies on the holder constructor having stored itself as the plain tag.
        final VideoNearbyHeaderCardHolder holder1 = (VideoNearbyHeaderCardHolder) tag;
        holder1.openButton.setOnClickListener(this);
        switch (mode) {
            case 0:
                holder1.locationGroup.setVisibility(View.GONE);
                break;
            case 1:
                holder1.locationGroup.setVisibility(View.GONE);
                break;
            case 2:
                holder1
                        .locationGroup
                        .setVisibility(View.VISIBLE);
                break;
            case 3:
                holder1.locationGroup.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Only the open button's id triggers action 21, and while no listener has been set the
        // click is dropped.
        if (v.getId() == R.id.nearby_header_location_open) {
            if (listener != null) {
                listener.onCardAction((byte) 21, cardData);
            }
        }
    }

    public static class VideoNearbyHeaderCardHolder extends RecyclerView.ViewHolder {
        private final View openButton;
        private final View locationGroup;

        public VideoNearbyHeaderCardHolder(View itemView) {
            super(itemView);
            locationGroup = itemView.findViewById(R.id.location_group);
            openButton = itemView.findViewById(R.id.nearby_header_location_open);
            itemView.setTag(this);
        }
    }

    @Override
    public final View createItemView(int viewType, View convertView, String actionID,
                                     Context mContext) {
        return null;
    }
}
