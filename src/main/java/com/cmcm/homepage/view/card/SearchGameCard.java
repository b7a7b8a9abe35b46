/*
 * Binds a game search section shown in a SearchGameView, which is built in code from layoutType
 * and layoutStyle and holds its own heading, result and adapter. bindViewHolder takes the card at
 * the position from HomePageDataMgr. For SearchCommonResult data it sets the heading, swaps the
 * adapter's card list for the result's cards and refreshes it, then gives the view the click
 * listener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.search.adapter.SearchGameAdapter;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.view.SearchGameView;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchGameCard extends BaseCard {
    /**
     * Set on the view at the end of every bind that passes the range check, whatever the data
     * type.
     */
    public OnVideoClickListener videoClickListener;

    SearchGameCard() {}

    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        View view = new SearchGameView(context, layoutType, layoutStyle);
        view.setTag(R.id.card_id, SearchGameCard.this);
        SearchGameCardHolder holder = new SearchGameCardHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Positions outside 0 to size-1 return without binding.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        SearchGameView  holder = (SearchGameView) viewHolder.itemView;
        if (data != null && data.data != null && data.data instanceof SearchCommonResult) {
            SearchCommonResult currentCard = (SearchCommonResult) data.data;
            holder.searchResult = currentCard;
            // Result type 5 shows the keyword as the heading; every other type shows the fixed
            // games string.
            if (currentCard.resultType == 5) {
                holder.topicName.setText(currentCard.keyword);
            } else {
                holder.topicName.setText(BloodEyeApplication.getInstance().getString(R.string.search_games));
            }

            if (holder.adapter != null) {
                SearchGameAdapter adapter = holder.adapter;
                if (currentCard != null) {
                    ArrayList<CardDataBO> list = currentCard.cards;
                    adapter.searchResult = currentCard;
                    // The list is cleared before adding, so a recycled view shows only this
                    // result; with no cards the list stays empty.
                    if (adapter.cardList != null) {
                        adapter.cardList.clear();
                    }

                    if (list != null && list.size() > 0) {
                        adapter.cardList.addAll(list);
                    }
                }
                // Refreshes the inner list whenever the adapter exists.
                holder.adapter.notifyDataSetChanged();
            }
        }
        holder.setOnVideoClickListener(videoClickListener);
    }

    public static class SearchGameCardHolder extends RecyclerView.ViewHolder {

        public SearchGameCardHolder(View view) {
            super(view);
        }
    }
}
