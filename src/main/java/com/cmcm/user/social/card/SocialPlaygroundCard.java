/*
 * Shows a playground entry from the home-page card list as a SocialPlaygroundView built in code.
 * createViewHolder wraps that view in a holder and tags it with this card. bindViewHolder looks up
 * the entry at its position. When the entry's data is a SocialPlaygroundResult and the view has an
 * adapter, it copies the result's games into that adapter's own list and refreshes it.
 */
package com.cmcm.user.social.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.game.match.dao.GameBean;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.adapter.SocialPlaygroundAdapter;
import com.cmcm.user.social.bean.SocialPlaygroundResult;
import com.cmcm.user.social.view.SocialPlaygroundView;

import java.util.ArrayList;

public class SocialPlaygroundCard extends BaseCard {
    public static class SocialPlaygroundCardHolder extends RecyclerView.ViewHolder {

        public SocialPlaygroundCardHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public View createItemView(int i, View view, String s, Context context) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageId) {
        SocialPlaygroundView itemView = new SocialPlaygroundView(context);
        itemView.setTag(R.id.card_id, this);
        return new SocialPlaygroundCardHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int index, Context context, String pageId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null)
            return;
        // Positions outside the current list end the bind with the view unchanged.
        int totalNum = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).size();

        if (index < 0 || index > totalNum - 1)
            return;
        CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).get(index);
        View convertView = viewHolder.itemView;
        // Binding works only on the view that createViewHolder built; any other view is left as
        // is.
        if (!(convertView instanceof SocialPlaygroundView))
            return;
        SocialPlaygroundView itemView = (SocialPlaygroundView) convertView;
        if (cardData != null && cardData.data != null && cardData.data instanceof SocialPlaygroundResult){
            SocialPlaygroundResult result = (SocialPlaygroundResult) cardData.data;
            if (itemView.adapter != null){
                SocialPlaygroundAdapter adapter = itemView.adapter;
                ArrayList<GameBean> games = result.games;
                // replace the adapter's games with the card's games
                if (games != null) {
                    // The adapter may start with no list, so one is made before copying.
                    if (adapter.games == null) {
                        adapter.games = new ArrayList<>();
                    }
                    adapter.games.clear();
                    // addAll copies the elements, so later additions to or removals from
                    // result.games reach the view only on the next bind.
                    adapter.games.addAll(games);
                }
                // The refresh runs even when games is null, so the adapter redraws its current
                // list.
                itemView.adapter.notifyDataSetChanged();
            }
        }
    }
}
