/*
 * Card with a single nearby-selection tile. Its container is marked selected both when bound and
 * when tapped, and a tap reports action 31 with this card's data to an OnCardListener. The public
 * disabled flag is applied to the container's enabled state on each bind. Unlike the video cards,
 * it records no card item and casts the view tag straight to its holder.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;

public class VideoNearBySelectCard extends BaseCard {

    /**
     * Set through setCardListener; while it is null, taps only highlight the tile.
     */
    public OnCardListener listener;
    /**
     * Read on each bind, so a change takes effect the next time the card is bound.
     */
    public boolean disabled;

    @Override
    public void setCardListener(OnCardListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String dataKey) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.item_video_nearby_select_card, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoNearBySelectCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String dataKey) {
        if (viewHolder != null && viewHolder.itemView != null && context != null) {
            int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).size() - 1;
            // Last valid index check: positions past the end, or any position in an empty list,
            // bind nothing.
            if (position >= 0 && position <= size) {
                final CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);

                // Relies on the holder constructor having tagged the item view with the holder.
                final VideoNearBySelectCardHolder tag = (VideoNearBySelectCardHolder) viewHolder.itemView.getTag();
                // highlightHolder only ever sets selected to true, so the tile shows as selected
                // from the first bind.
                highlightHolder(tag);
                if (disabled) {
                    tag.container.setEnabled(false);
                } else {
                    tag.container.setEnabled(true);
                }
                tag.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        highlightHolder(tag);
                        if (listener != null) {
                            // The function-active event 17 is posted only when a listener is
                            // present.
                            PostALGDataUtil.postFunctionActive(17);
                            // Reads the cardData field at tap time, so the data sent is from the
                            // card's most recent bind, not from the one that installed this
                            // listener.
                            listener.onCardAction((byte) 31, (Object) VideoNearBySelectCard.this.cardData);
                        }
                    }
                });
                // Assigned after the listener is installed; the order has no effect on taps, since
                // the listener reads the field when it fires.
                this.cardData = cardData;
            }
        }
    }

    public static class VideoNearBySelectCardHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout container;

        public VideoNearBySelectCardHolder(View itemView) {
            super(itemView);
            container = (ConstraintLayout) itemView.findViewById(R.id.nearby_select);

            itemView.setTag(this);
        }
    }

    /**
     * Only marks the container selected; nothing here clears the state.
     */
    static void highlightHolder(VideoNearBySelectCardHolder holder) {
        holder.container.setSelected(true);
    }

    @Override
    public View createItemView(int posistion, View convertView, String dataKey, Context context) {
        // Returns null, so this card supplies no view through the list-view path.
        return null;
    }
}
