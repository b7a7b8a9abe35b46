/*
 * Renders the cards that HomePageDataMgr stores under the "58" home-page key as a RecyclerView
 * grid, and keeps no list of its own. Item count, view types, ids and span sizes all read the
 * cards again on each call. View types are BaseCard.CardType ordinals, which CardFactoryImpl turns
 * back into cards. Each bound card receives either the footer loadState or the click listener set
 * by the activity. onDataChanged redraws every item when the data manager reports a change.
 */
package com.cmcm.user.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoGameCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GameTopicAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    /**
     * The footer state set by GameTopicAct (0 loading, 1 loaded, 2 error). It is copied into
     * VideoLastCard only on bind, so a change shows only after notifyDataSetChanged.
     */
    int loadState = 0;
    private Context context;

    public GameTopicAdapter(Context context) {
        this.context = context;
        // Stable ids come from getItemId, which uses each card's hash, so RecyclerView can match
        // items across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public static ArrayList<CardDataBO> getCardList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "58");
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cardList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,"58");
        // A missing card list counts as empty, and GameTopicAct then shows its no-result view.
        return cardList != null ? cardList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a CardType ordinal from getItemViewType, so this lookup works only while
        // both sides use the same enum order.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        return card.createViewHolder(parent, context,"58");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null || viewHolder.itemView == null) {
            return;
        }
        // The card is found through the card_id tag on the item view; a view without that tag is
        // left unbound.
        Object tag = viewHolder.itemView.getTag(R.id.card_id);
        if (tag != null && tag instanceof BaseCard) {
            BaseCard card = (BaseCard) tag;
            if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = loadState;
            } else if(card instanceof VideoGameCard){
                ((VideoGameCard) card).videoCardListener = cardListener;
            }
            card.handler = com.cmcm.live.utils.Commons.getHandler(context);
            card.bindViewHolder(viewHolder, position, context,"58");
        }
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,"58");
        if (data == null || position >= data.size()) {
            return super.getItemViewType(position);
        }
        CardDataBO card = data.get(position);
        // A selected card becomes the footer type, whatever its index. An unselected card with
        // index 1 becomes CARD_VIDEO_GAME. Every other card falls back to the base type.
        if (card.selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        } else if (card.index == 1) { // special for different lines;
            return BaseCard.CardType.CARD_VIDEO_GAME.ordinal();
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the card objects' hashCode values, read again from HomePageDataMgr on each call.
        return getCardList().get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a grid layout manager gets this lookup. An index-1 card takes one of the two spans,
        // so two of them sit side by side. Every other card, and any position out of range, fills
        // the whole row.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    List<CardDataBO> list = getCardList();
                    if (list != null && position >= 0 && position < list.size()) {
                        CardDataBO item = list.get(position);
                        if (item.index == 1 ) {
                            return 1;
                        }
                    }
                    return 2;
                }
            });
        }
    }
    /**
     * Forwards video clicks to the activity's listener when one is set; the other two callbacks do
     * nothing here.
     */
    OnVideoCardListener cardListener = new OnVideoCardListener() {
        @Override
        public void onVideoClick(VideoDataInfo data, Bitmap bitmap,int pageId) {
            if (listener != null) {
                listener.onVideoSelected(data, bitmap,pageId);
            }
        }

        @Override
        public void onCardVideoClick(CardDataBO data, int position) {

        }

        @Override
        public void onUrlDataReady(ListAnimImageView.UrlData urlData) {

        }
    };
}
