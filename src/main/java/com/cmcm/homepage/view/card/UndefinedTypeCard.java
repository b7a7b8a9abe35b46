/*
 * Placeholder card for home-page items whose type has no card of its own. It inflates
 * item_undefined_type_card and, on bind, only stores the card at the position in the inherited
 * cardData field without filling any views. createItemView returns null, so only the RecyclerView
 * path produces a view.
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

import java.util.List;

public class UndefinedTypeCard extends HomeCommonCard {
    /**
     * Package-private, so only code in this package can create it.
     */
    UndefinedTypeCard() {
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent,
                                                    Context context, String dataKey) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_undefined_type_card, parent, false);
        view.setTag(R.id.card_id,this);
        return new UndefinedTypHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder,
                               int position, Context context, String dataKey) {

        if (null == holder || null == holder.itemView || null == context) {
            return;
        }

        List<?> dataBOList = HomePageDataMgr.getInstance().getCards(
                HomePageDataMgr.DataType.HOME_PAGE, dataKey);

        int size = dataBOList.size();
        // Out-of-range positions, such as 0 on an empty list, return and leave cardData as it was.
        if (position < 0 || position > size - 1) {
            return;
        }

        cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);

    }

    @Override
    public final View createItemView(int position, View convertView,
                               String dataKey, Context context) {
        return null;
    }

    public static class UndefinedTypHolder extends RecyclerView.ViewHolder{
        public UndefinedTypHolder(View itemView) {
            super(itemView);
            // The holder stores itself as the plain tag, while createViewHolder put the card under
            // card_id.
            itemView.setTag(this);
        }
    }
}
