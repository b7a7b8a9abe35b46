/*
 * Renders a playground section heading. The holder stores itself as the view's plain tag, and
 * bindViewHolder looks up the card at the position in HomePageDataMgr and shows its data as the
 * title when that data is a String.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.live.royal.R;

public class PlaygroundGameTitleCard extends HomeCommonCard{
    PlaygroundGameTitleCard() {}

    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playground_title_card, parent, false);
        // This is a keyed tag, so it coexists with the plain tag that the holder sets to itself.
        view.setTag(R.id.card_id, PlaygroundGameTitleCard.this);
        PlaygroundGameTitleHolder holder = new PlaygroundGameTitleHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }
        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Positions outside 0 to size-1 return without changing the view.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        View  holder = viewHolder.itemView;
        cardData = data;

        // Non-String data leaves the title from any earlier bind in place, though cardData has
        // already been updated.
        if (cardData == null || cardData.data == null || !(cardData.data instanceof String)) {
            return;
        }

        PlaygroundGameTitleHolder titleHolder = (PlaygroundGameTitleHolder) holder.getTag();
        titleHolder.title.setText((String) cardData.data);
    }

    public static class PlaygroundGameTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public PlaygroundGameTitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_game_title);
            // bindViewHolder relies on this tag to find the holder from the item view.
            view.setTag(this);
        }
    }

}
