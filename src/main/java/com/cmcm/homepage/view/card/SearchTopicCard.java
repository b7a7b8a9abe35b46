/*
 * Shows a list of topics in the home-page RecyclerView inside a SearchTopicView. createViewHolder
 * wraps a new SearchTopicView tagged with this card. bindViewHolder takes the card at the given
 * position from HomePageDataMgr and chooses the module title and divider from the card's index. It
 * stores the card's data on the view as its topics, then copies those topics into the view's
 * SearchTopicAdapter and notifies it.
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
import com.cmcm.search.adapter.SearchTopicAdapter;
import com.cmcm.search.view.SearchTopicView;
import com.cmcm.user.topic.bean.TopicVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicCard extends BaseCard {

    static final class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public View createItemView(int viewType, View converView, String tabId, Context context) {
        // Only the RecyclerView path builds this card; this hook returns null.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String tabId) {
        SearchTopicView searchTopicView = new SearchTopicView(context);
        searchTopicView.setTag(R.id.card_id, SearchTopicCard.this);
        return new TopicViewHolder(searchTopicView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, final Context context, String tabId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }
        int itemCount = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).size();
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        CardDataBO mCardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).get(position);
        // The cast relies on createViewHolder having made every item view a SearchTopicView.
        com.cmcm.search.view.SearchTopicView view = (com.cmcm.search.view.SearchTopicView) viewHolder.itemView;
        if (mCardDataBO == null || mCardDataBO.data == null) {
            return;
        }
        view.cardData = mCardDataBO;
        boolean showLine = true;
        int titleRes = R.string.topic_follow_topic;
        // Cards with index 1050 use the search title and hide the top divider. All others use the
        // follow-topic title with the divider shown.
        if (mCardDataBO.index == 1050) {
            titleRes = R.string.topic_search_title;
            showLine = false;
        }
        if (view.moduleTitle != null) {
            view.moduleTitle.setText(ApplicationDelegate.c().getString(titleRes));
        }
        if (view.topDivider != null) {
            view.topDivider.setVisibility(showLine ? View.VISIBLE : View.GONE);
        }
        // The card data is cast to a topic list without a check.
        view.topics = (List<TopicVideoInfo>) mCardDataBO.data;
        // A missing adapter or a null topics list leaves the adapter's previous items showing.
        if (view.adapter != null) {
            SearchTopicAdapter adapter = view.adapter;
            List<TopicVideoInfo> topics = view.topics;
            // Replace the adapter's items with the card's topics
            if (topics != null) {
                // The adapter keeps its own list object, created here on first use and then
                // emptied and refilled, rather than holding the view's list.
                if (adapter.topics == null) {
                    adapter.topics = new ArrayList<>();
                }
                adapter.topics.clear();
                adapter.topics.addAll(topics);
                adapter.notifyDataSetChanged();
            }
        }

    }
}
