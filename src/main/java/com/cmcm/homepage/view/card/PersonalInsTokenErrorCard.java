/*
 * Shows a card whose refresh view sends a tap to the card listener. Views come only from
 * createItemView, which reuses a convertView tagged with this card's holder and otherwise inflates
 * a new layout. It then records the card data for that position.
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

public class PersonalInsTokenErrorCard extends BaseCard implements View.OnClickListener {

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        InsTokenErrorTag holder;

        // The tag check keeps views inflated by other card types from being cast to this holder.
        if (convertView != null && convertView.getTag() instanceof InsTokenErrorTag) {
            holder = (InsTokenErrorTag)convertView.getTag();
        } else {
            holder = new InsTokenErrorTag();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_ins_token_error, null);
            holder.view = convertView.findViewById(R.id.personal_refresh_ins);
            convertView.setTag(holder);
        }

        // The listener is re-set on reuse, so it always refers to the card that bound the view
        // last.
        holder.view.setOnClickListener(this);

        // The list read is unguarded, so an out-of-range position throws rather than being
        // skipped.
        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        cardData = bo;

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.personal_refresh_ins:
                // Sends action code 1 with no payload, and only when a listener is present.
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 1, null);
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String pageKey) {
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageKey) {

    }

    static final class InsTokenErrorTag {
        View view;
    }
}
