/*
 * Shows a placeholder item built from the item_anchor_no_items layout, either as a list row or as
 * a RecyclerView item. Both paths inflate the same layout and pair it with a holder that stores
 * only the item view; nothing is written into the view. The list path records the card at the
 * given position in the shared cardData field, while the RecyclerView bind only range-checks the
 * position and looks the card up.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.live.royal.R;

public class PersonalEmptyItemCard extends BaseCard {
    @Override
    public final View createItemView(int position, View convertView, String cardsKey, Context context) {
        // A recycled view is reused only when its tag is an EmptyItemHolder; otherwise a fresh
        // view is inflated and tagged so a later call can reuse it.
        if(convertView != null && (convertView.getTag() instanceof EmptyItemHolder)){
            EmptyItemHolder tagerHolder = (EmptyItemHolder)convertView.getTag();
        }else{
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_anchor_no_items, null);
            EmptyItemHolder targetHolder = new EmptyItemHolder(convertView);
            convertView.setTag(targetHolder);
        }
        // Unlike bindViewHolder there is no range check here, so position must index the card list
        // for cardsKey.
        CardDataBO cardBo = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, cardsKey).get(position);
        cardData = cardBo;
        return convertView;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String cardsKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_anchor_no_items, parent, false);
        // Keyed tag linking the item view back to this card.
        view.setTag(R.id.card_id, this);
        return new EmptyItemHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String cardsKey) {
        if (null == holder || null == holder.itemView || null == context) {
            return;
        }
        // The position must index the list, e.g. with count 3 only 0 to 2 pass; with count 0
        // nothing does.
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, cardsKey).size();
        if(position < 0 || position > count - 1)
            return;
        CardDataBO cardBo = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, cardsKey).get(position);
    }

    /**
     * Keeps its own itemView field, assigned the same view that the base ViewHolder holds.
     */
    final static class EmptyItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        public EmptyItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
