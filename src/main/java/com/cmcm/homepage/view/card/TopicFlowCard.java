/*
 * Binds a topic-flow card. The holder's item view is a TopicFlowView built in code. bindViewHolder
 * loads the card at the given position from HomePageDataMgr, passes its topic list to the view's
 * controller with the view's flow layout and context, and sets a heading based on the card type.
 * createItemView returns null, so this card only works through the RecyclerView path.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.topic.view.TopicFlowView;

import java.util.List;

public class TopicFlowCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent,
                                                    Context context, String dataKey) {
        TopicFlowView view = new TopicFlowView(context);
        view.setTag(R.id.card_id, this);
        return new TopicFlowHolder(view);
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
        // Positions outside the list, for example 3 in a 3-item list, are ignored.
        if (position < 0 || position > size - 1) {
            return;
        }
        CardDataBO dataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(
                HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        TopicFlowView topicFlowView = (TopicFlowView) holder.itemView;
        // A null card or null data leaves the view showing what it held from a previous bind.
        if (dataBO == null || dataBO.data == null) {
            return;
        }
        topicFlowView.cardData = dataBO;
        // data is cast to a raw List with no type check, so cards handled here must carry a topic
        // list.
        topicFlowView.topicList = (List) dataBO.data;
        topicFlowView.controller.bindTopics(topicFlowView.topicList, topicFlowView.flowLayout, topicFlowView.context);
        // Types 1050, 1047 and 1051 pick the search, list and followed-topic titles; any other
        // type keeps the previous title.
        if (dataBO.type == 1050) {
            topicFlowView.topicNameView.setText(ApplicationDelegate.c().getString(R.string.topic_search_title));
        } else if (dataBO.type == 1047) {
            topicFlowView.topicNameView.setText(ApplicationDelegate.c().getString(R.string.topic_list_title));
        } else if (dataBO.type == 1051) {
            topicFlowView.topicNameView.setText(ApplicationDelegate.c().getString(R.string.topic_follow_topic));
        }
    }

    @Override
    public final View createItemView(int position, View convertView,
                               String dataKey, Context context) {
        return null;
    }

    static final class TopicFlowHolder extends RecyclerView.ViewHolder {
        private TopicFlowHolder(View view) {
            super(view);
        }
    }
}
