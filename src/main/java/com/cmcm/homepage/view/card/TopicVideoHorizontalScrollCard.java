/*
 * Binds a horizontally scrolling strip of topic videos. createViewHolder builds a
 * TopicVideoHorizontalScrollView in code. bindViewHolder takes the card at the position from
 * HomePageDataMgr, shows its topic name with a hash prefix, and refills the view's adapter with
 * the topic's video cards. The inherited page-show listener goes to the view and from there to its
 * adapter. createItemView returns null, so only the RecyclerView path is supported.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.topic.adapter.TopicVideoHorizontalScrollAdapter;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.user.topic.view.TopicVideoHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class TopicVideoHorizontalScrollCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(
            ViewGroup parent, Context context, String dataKey) {
        TopicVideoHorizontalScrollView view = new TopicVideoHorizontalScrollView(context);
        view.setTag(R.id.card_id, this);
        return new TopicVideoHolder(view);
    }

    @Override
    public final void bindViewHolder(
            RecyclerView.ViewHolder holder, int position, Context context, String dataKey) {
        if (null == holder || null == holder.itemView || null == context) {
            return;
        }
        List<?> dataBOList = HomePageDataMgr
                .getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey);
        int size = dataBOList.size();
        if (position < 0 || position > size - 1) {
            // Positions outside the list, for example 0 on an empty list, are ignored.
            return;
        }

        CardDataBO dataBO = (CardDataBO) HomePageDataMgr
                .getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        TopicVideoHorizontalScrollView view = (TopicVideoHorizontalScrollView) holder.itemView;
        // The listener is set before the null check, so even a card without data updates it.
        view.setPageShowListener(pageShowListener);
        if (dataBO == null || dataBO.data == null) {
            return;
        }
        // Data of any other type is ignored, and the view keeps its previous content.
        if (dataBO.data instanceof TopicVideoInfo) {
            TopicVideoInfo topicInfo = (TopicVideoInfo)dataBO.data;
            if (topicInfo != null && null != view.topicNameView) {
                view.topicInfo = topicInfo;
                view.topicNameView.setText(TopicUtil.addHashPrefix(topicInfo.topicName));
            }
            if (view.adapter != null) {
                view.pageType = dataBO.type;
                // Card type 1052 sets the adapter's source type to 62; every other type uses 59.
                if (view.pageType == 1052) {
                    view.adapter.sourceType = 62;
                } else {
                    view.adapter.sourceType = 59;
                }
                view.adapter.pageShowListener = view.pageShowListener;
                TopicVideoHorizontalScrollAdapter adapter = view.adapter;
                if (topicInfo != null) {
                    adapter.topicInfo = topicInfo;
                    ArrayList<CardDataBO> videoList = topicInfo.cardList;
                    // The adapter list is cleared before refilling so cards from a recycled row do
                    // not remain; a null or empty topic list leaves the strip empty.
                    if (adapter.cardList != null) {
                        adapter.cardList.clear();
                    }
                    if (videoList != null && videoList.size() > 0) {
                        adapter.cardList.addAll(videoList);
                    }
                }
                // The whole strip is redrawn because its list was replaced in one step.
                view.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final View createItemView(
            int position, View convertView, String dataKey, Context context) {
        return null;
    }

    static final class TopicVideoHolder extends RecyclerView.ViewHolder {
        private TopicVideoHolder(View view) {
            super(view);
        }
    }
}
