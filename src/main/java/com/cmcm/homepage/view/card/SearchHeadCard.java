/*
 * Renders a search section header row in the home-page RecyclerView. createViewHolder inflates the
 * header layout, tags it with this card, and the holder tags the item view with itself.
 * bindViewHolder then looks up the card at the given position in HomePageDataMgr and reads its
 * SearchHeadResult. From headType it picks the title and whether the more link or the bottom
 * layout shows, and it wires the more link to open the interest video list. lastClickTime belongs
 * to the card instance, so every holder this card binds shares it.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.search.activity.InterestVideoListAct;
import com.cmcm.search.bean.SearchHeadResult;
import com.cmcm.search.manager.SearchDataReporter;
import com.live.royal.R;

public class SearchHeadCard extends BaseCard {

    /**
     * Time of the last accepted tap on the more link. The click handler acts only when
     * Commons.checkValue(lastClickTime) returns false, and then stores the current time here.
     */
    long lastClickTime;

    SearchHeadCard() {
    }

    public static class SearchHeadCardHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final View moreContainer;
        private final View bottomLayout;

        public SearchHeadCardHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.head_title_tv);
            moreContainer = itemView.findViewById(R.id.more_container);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            // The tag lets bindViewHolder get this holder back from itemView.getTag() and give up
            // on views tagged with anything else.
            itemView.setTag(this);
        }
    }


    @Override
    public View createItemView(int viewType, View converView, String tabId, Context context) {
        // Only the RecyclerView path builds this card; this hook returns null.
        return null;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String tabId) {
        View item = LayoutInflater.from(context).inflate(R.layout.view_search_head, viewGroup, false);
        item.setTag(R.id.card_id, this);
        return new SearchHeadCardHolder(item);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, final Context context, String tabId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }
        // Rejects positions outside the current card list: with 5 cards only positions 0 to 4
        // pass, and an empty list rejects every position.
        int itemCount = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).size();
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        final CardDataBO mCardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).get(position);
        View item = viewHolder.itemView;
        // cardData is updated before the holder and data checks, so it changes even when the bind
        // returns early below.
        this.cardData = mCardDataBO;
        Object holderTag = item.getTag();
        if (holderTag == null || !(holderTag instanceof SearchHeadCardHolder) || mCardDataBO.data == null) {
            return;
        }
        if (!(mCardDataBO.data instanceof com.cmcm.search.bean.SearchHeadResult)) {
            return;
        }
        SearchHeadCardHolder holder = (SearchHeadCardHolder) holderTag;
        SearchHeadResult headInfo = (SearchHeadResult) mCardDataBO.data;
        // headType 1 and 3 show the bottom layout with their own titles, and 2 shows the more link
        // instead. Any other value leaves the title and visibilities from the holder's previous
        // bind.
        if (headInfo.headType == 1) {
            holder.titleView.setText(BloodEyeApplication.getInstance().getString(R.string.search_topics));
            holder.moreContainer.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else if (headInfo.headType == 2) {
            holder.titleView.setText(BloodEyeApplication.getInstance().getString(R.string.search_interest));
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
        } else if(headInfo.headType == 3){
            holder.titleView.setText(BloodEyeApplication.getInstance().getString(R.string.search_title_game_topics));
            holder.moreContainer.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }
        // The listener is attached for every headType, even when the more link is hidden. It
        // launches the list with this card's layoutType and reports the click with fixed
        // arguments.
        holder.moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

                if (!Commons.checkValue(lastClickTime)) {
                    lastClickTime = System.currentTimeMillis();
                    InterestVideoListAct.launch(context, SearchHeadCard.this.layoutType);
                    SearchDataReporter.reportSearchClick(2, "6", "2", "", "");
                }
            }
        });
    }
}
