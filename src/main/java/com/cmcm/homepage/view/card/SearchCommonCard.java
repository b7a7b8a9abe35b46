/*
 * Binds a search result section whose view is a SearchCommonVideoListView built in code from the
 * card's layoutType and layoutStyle. The holder carries no fields; the title, result object and
 * inner adapter all live on that view. bindViewHolder reads the card at the position from
 * HomePageDataMgr. When its data is a SearchCommonResult, it sets the section title from the
 * result type, replaces the inner adapter's items with the result's cards and refreshes the
 * adapter. It then passes the click listener to the view.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.search.adapter.SearchCommonVideoListAdapter;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.view.SearchCommonVideoListView;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchCommonCard extends BaseCard {
    /**
     * Handed to the view on every bind that passes the range check, including binds whose data is
     * not a SearchCommonResult.
     */
    public OnVideoClickListener videoClickListener;

    SearchCommonCard() {}

    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        // The view is built in code rather than inflated, and bindViewHolder casts itemView back
        // to this type.
        View view = new SearchCommonVideoListView(context, layoutType, layoutStyle);
        view.setTag(R.id.card_id, SearchCommonCard.this);
        SearchCommonCardHolder holder = new SearchCommonCardHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Positions outside 0 to size-1 return; with 4 cards only 0 through 3 bind.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        SearchCommonVideoListView  holder = (SearchCommonVideoListView) viewHolder.itemView;
        if (data != null && data.data != null && data.data instanceof SearchCommonResult) {
            final SearchCommonResult currentCard = (SearchCommonResult) data.data;
            if (currentCard != null && holder.moduleTitle != null) {
                holder.searchResult = currentCard;
                // Types 4 and 5 show the search keyword, and types 3 and 2 show fixed strings; any
                // other type keeps the title text from the view's previous bind.
                switch (currentCard.resultType) {
                    case 4:
                    case 5:
                        holder.moduleTitle.setText(currentCard.keyword);
                        break;
                    case 3:
                        holder.moduleTitle.setText(BloodEyeApplication.getInstance().getString(R.string.search_high_broadcaster));
                        break;
                    case 2:
                        holder.moduleTitle.setText(BloodEyeApplication.getInstance().getString(R.string.search_hotness));
                        break;
                }
            }

            if (holder.adapter != null) {
                SearchCommonVideoListAdapter adapter = holder.adapter;
                if (currentCard != null) {
                    ArrayList<CardDataBO> list = currentCard.cards;
                    // The adapter receives the result type as its sort type, along with the result
                    // itself.
                    adapter.sortType = currentCard.resultType;
                    adapter.searchResult = currentCard;
                    // Items are cleared first so a recycled view does not keep the previous
                    // result's cards; an empty or null card list leaves the adapter empty.
                    if (adapter.items != null) {
                        adapter.items.clear();
                    }

                    if (list != null && list.size() > 0) {
                        adapter.items.addAll(list);
                    }
                }
                // This is called even when there is no current result, so the inner list redraws
                // whatever items it holds.
                holder.adapter.notifyDataSetChanged();
            }
        }
        holder.setOnVideoClickListener(videoClickListener);
    }

    public static class SearchCommonCardHolder extends RecyclerView.ViewHolder {

        public SearchCommonCardHolder(View view) {
            super(view);
        }
    }
}
