package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cmcm.homepage.bo.FeatureTagBo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.message.FeatureTagListMessage;
import com.cmcm.user.view.FeatureTagItemView;

import java.util.ArrayList;

/**
 * Card of the feature tags (live, global, games, talent ...) in a row that scrolls sideways; a
 * tag opens its page when clicked.
 */
public class FeatureTagCard extends BaseCard {
    FeatureTagCard() {}

    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout tagRow = new LinearLayout(context);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(tagRow);
        scrollView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setTag(R.id.card_id, FeatureTagCard.this);
        return new FeatureTagCardHolder(scrollView, tagRow);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageType) {
        if (!(viewHolder instanceof FeatureTagCardHolder) || context == null) {
            return;
        }
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType);
        if (cards == null || position < 0 || position > cards.size() - 1) {
            return;
        }
        CardDataBO data = cards.get(position);
        cardData = data;
        LinearLayout tagRow = ((FeatureTagCardHolder) viewHolder).tagRow;
        tagRow.removeAllViews();
        if (data == null || !(data.data instanceof FeatureTagListMessage.Result)) {
            return;
        }
        for (FeatureTagBo tag : ((FeatureTagListMessage.Result) data.data).items) {
            if (tag == null || !tag.isValid()) {
                continue;
            }
            FeatureTagItemView itemView = new FeatureTagItemView(context);
            itemView.tagBo = tag;
            itemView.tagDesc.setText(tag.name);
            itemView.tagImage.displayImage(tag.icon, 0);
            tagRow.addView(itemView);
        }
    }

    public static class FeatureTagCardHolder extends RecyclerView.ViewHolder {
        final LinearLayout tagRow;

        public FeatureTagCardHolder(View view, LinearLayout tagRow) {
            super(view);
            this.tagRow = tagRow;
        }
    }
}
