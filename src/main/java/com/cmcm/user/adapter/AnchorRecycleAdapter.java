/*
 * Feeds a RecyclerView with one anchor page's cards, read from HomePageDataMgr under a key built
 * from channelId and pageIndex, plus an optional header view at position 0. When headerView is set
 * every position shifts by one: getItemCount adds one, getItemViewType returns 1001 for position
 * 0, and onBindViewHolder and the grid span lookup subtract one before indexing the card list.
 * onCreateViewHolder builds a card from the type ordinal and lets it create the holder.
 * onBindViewHolder takes the card back from the item view's R.id.card_id tag, copies the adapter's
 * public settings into it, and binds it. The public fields reach the cards only at bind time.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.AnchorFeedCard;
import com.cmcm.homepage.view.card.AnchorShortVideoCard;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.FeedReplayCard;
import com.cmcm.homepage.view.card.FeedTopItemCard;
import com.cmcm.homepage.view.card.InsImgCard;
import com.cmcm.homepage.view.card.InsVideoCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.PersonalGroupItemCard;
import com.cmcm.homepage.view.card.PersonalInformationCard;
import com.cmcm.homepage.view.card.PersonalLivingItemCard;
import com.cmcm.homepage.view.card.PersonalTopFansCard;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.recommend.view.adapter.RecommendViewAdapterNew;
import com.live.royal.R;

import java.util.ArrayList;

public class AnchorRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HomePageDataMgr.DataChanged {
    private Context context;
    private String channelId = null;
    private int pageIndex = 0;
    /**
     * Setting this changes the item count and every card's position, so the RecyclerView has to be
     * told of a change whenever it is set or cleared.
     */
    public View headerView = null;
    public AccountInfo accountInfo = null;
    public OnCardListener cardListener = null;
    /**
     * Copied into VideoLastCard.loadState on each bind.
     */
    public int lastCardOffset = 0;
    /**
     * Copied into PersonalTopFansCard.showRecommend on each bind.
     */
    public boolean hasMore = false;
    /**
     * Copied into PersonalLivingItemCard.inviteEnabled on each bind.
     */
    public boolean enabled = false;
    /**
     * statusCode and statusFlag are passed together to PersonalLivingItemCard.setLayoutTypes.
     */
    public byte statusCode = 0;
    public byte statusFlag = 0;
    /**
     * This listener and guardinManager go only to PersonalTopFansCard.
     */
    public RecommendViewAdapterNew.OnCardListener recommendCardListener = null;
    public GuardinManager guardinManager = null;
    private VideoListDownloadWrapper downloadWrapper = null;

    /**
     * pageIndex is the second part of the page key handed to getAnchorPageKey, together with id.
     */
    public AnchorRecycleAdapter(Context context, String id, int pageIndex, VideoListDownloadWrapper downloadWarpper) {
        this.context = context;
        this.channelId = id;
        this.pageIndex = pageIndex;
        this.downloadWrapper = downloadWarpper;
    }

    @Override // com.cmcm.homepage.presenter.HomePageDataMgr.DataChanged
    public final void onDataChanged() {
        if (this.headerView == null) {
            notifyDataSetChanged();
        } else {
            // With a header, the whole set is refreshed; binding the header again does nothing.
            notifyDataSetChanged();
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1001 is produced only while headerView is non-null, so the header holder never
        // wraps a null view.
        if (viewType == 1001) {
            return new HeaderViewHolder(this.headerView);
        }
        // No view is passed in, so the card builds a fresh one; FeedTopItemCard gets layoutType2 3
        // here and again on every bind.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]);
        if (card instanceof FeedTopItemCard) {
            ((FeedTopItemCard) card).layoutType2 = 3;
        }
        return card.createViewHolder(parent, this.context, HomePageDataMgr.getAnchorPageKey(this.channelId, this.pageIndex));
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no card data to bind.
        if (getItemViewType(position) == 1001 || holder == null || holder.itemView == null) {
            return;
        }
        // With a header, adapter position 5 reads card 4.
        int position2 = this.headerView == null ? position : position - 1;
        // The card is found only through the R.id.card_id tag, so a holder whose view carries no
        // BaseCard tag is skipped without binding.
        Object obj = holder.itemView.getTag(R.id.card_id);
        if (obj != null && (obj instanceof BaseCard)) {
            BaseCard card = (BaseCard) obj;
            // Each card class gets the adapter settings it needs; because holders are recycled,
            // these fields are written again on every bind.
            if (card instanceof InsImgCard) {
                ((InsImgCard) card).setSourceType(3);
            } else if (card instanceof InsVideoCard) {
                ((InsVideoCard) card).setSourceType(3);
            } else if (card instanceof FeedReplayCard) {
                ((FeedReplayCard) card).setSourceType(3);
                ((FeedReplayCard) card).downloadWrapper = this.downloadWrapper;
            } else if (card instanceof PersonalLivingItemCard) {
                ((PersonalLivingItemCard) card).accountInfo = this.accountInfo;
                ((PersonalLivingItemCard) card).inviteEnabled = this.enabled;
                ((PersonalLivingItemCard) card).setLayoutTypes(this.statusCode, this.statusFlag);
            } else if (card instanceof FeedTopItemCard) {
                ((FeedTopItemCard) card).layoutType2 = 3;
            } else if (card instanceof PersonalGroupItemCard) {
                ((PersonalGroupItemCard) card).type = 3;
            } else if (card instanceof AnchorShortVideoCard) {
                ((AnchorShortVideoCard) card).setSourceType(3);
                ((AnchorShortVideoCard) card).videoListWrapper = this.downloadWrapper;
            } else if (card instanceof PersonalInformationCard) {
                ((PersonalInformationCard) card).cardType = 3;
            } else if (card instanceof AnchorFeedCard) {
                ((AnchorFeedCard) card).setSourceType(3);
                ((AnchorFeedCard) card).downloadWrapper = this.downloadWrapper;
            } else if (card instanceof PersonalTopFansCard) {
                ((PersonalTopFansCard) card).displayMode = 3;
                GuardinManager guardinManager = this.guardinManager;
                RecommendViewAdapterNew.OnCardListener onCardListener = this.recommendCardListener;
                ((PersonalTopFansCard) card).guardinManager = guardinManager;
                ((PersonalTopFansCard) card).cardListener = onCardListener;
                ((PersonalTopFansCard) card).showRecommend = this.hasMore;
                ((PersonalTopFansCard) card).userId = this.channelId;
                // The nickname is written only when it is non-empty; otherwise the card's userName
                // keeps whatever value it already had.
                if (this.accountInfo != null && !TextUtils.isEmpty(this.accountInfo.nickname)) {
                    ((PersonalTopFansCard) card).userName = this.accountInfo.nickname;
                }
            } else if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = this.lastCardOffset;
            }
            // The listener and the handler are set on every bind because a recycled holder may
            // come from another adapter state.
            card.setCardListener(this.cardListener);
            card.handler = Commons.getHandler(this.context);
            // The shifted position2 is passed, so the card indexes the card list directly under
            // the same page key.
            card.bindViewHolder(holder, position2, this.context, HomePageDataMgr.getAnchorPageKey(this.channelId, this.pageIndex));
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(this.channelId, this.pageIndex));
        int count = data != null ? data.size() : 0;
        // For example, 10 cards plus a header give 11 items.
        return this.headerView != null ? count + 1 : count;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        int position2;
        // An unmatched index or an out-of-range position falls back to ordinal 0, the first
        // CardType constant.
        int type = 0;
        // 1001 marks the header view, which takes position 0 when set
        if (position == 0 && this.headerView != null) {
            return 1001;
        }
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(this.channelId, this.pageIndex));
        if (this.headerView == null) {
            position2 = position;
        } else {
            position2 = position - 1;
        }
        if (data != null && position2 < data.size()) {
            CardDataBO cardDataBO = data.get(position2);
            new StringBuilder("x-->getItemViewType-->mType:").append(cardDataBO.index);
            // Selected is checked first; the index codes 1003, 1004, 3, 4 and 1 all map to
            // CARD_PROFILE_FEED_ITEM, so one card class renders them.
            if (cardDataBO.selected) {
                type = BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (cardDataBO.index == 1003) {
                type = BaseCard.CardType.CARD_PROFILE_FEED_ITEM.ordinal();
            } else if (cardDataBO.index == 1004) {
                type = BaseCard.CardType.CARD_PROFILE_FEED_ITEM.ordinal();
            } else if (cardDataBO.index == 3) {
                type = BaseCard.CardType.CARD_PROFILE_FEED_ITEM.ordinal();
            } else if (cardDataBO.index == 1009) {
                type = BaseCard.CardType.CARD_FEED_TOP_ITEM.ordinal();
            } else if (cardDataBO.index == 1013) {
                type = BaseCard.CardType.CARD_PERSONAL_LIVING_ITEM.ordinal();
            } else if (cardDataBO.index == 1015) {
                type = BaseCard.CardType.CARD_PERSONAL_FOOTPRINT_ITEM.ordinal();
            } else if (cardDataBO.index == 1016) {
                type = BaseCard.CardType.CARD_PERSONAL_EMPTY_ITEM.ordinal();
            } else if (cardDataBO.index == 1022) {
                type = BaseCard.CardType.CARD_PERSONAL_GROUP_ITEM.ordinal();
            } else if (cardDataBO.index == 4) {
                type = BaseCard.CardType.CARD_PROFILE_FEED_ITEM.ordinal();
            } else if (cardDataBO.index == 1025) {
                type = BaseCard.CardType.CARD_PERSONAL_INFORMATION_ITEM.ordinal();
            } else if (cardDataBO.index == 1) {
                type = BaseCard.CardType.CARD_PROFILE_FEED_ITEM.ordinal();
            } else if (cardDataBO.index == 1030) {
                type = BaseCard.CardType.CARD_PERSONAL_TOP_FANS_ITEM.ordinal();
            } else {
                new StringBuilder("position:").append(position2).append("   list:").append(data != null ? "size:" + data.size() : "null");
            }
        } else {
            new StringBuilder("position:").append(position2).append("   list:").append(data != null ? "size:" + data.size() : "null");
        }
        return type;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set when the adapter is
        // attached.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override // android.support.v7.widget.GridLayoutManager.SpanSizeLookup
                public final int getSpanSize(int position) {
                    // The header always spans 3.
                    if (AnchorRecycleAdapter.this.getItemViewType(position) == 1001) {
                        return 3;
                    }
                    int position2 = AnchorRecycleAdapter.this.headerView == null ? position : position - 1;
                    ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(AnchorRecycleAdapter.this.channelId, AnchorRecycleAdapter.this.pageIndex));
                    // A missing list or a position past its end spans 3.
                    if (data == null || position2 >= data.size()) {
                        return 3;
                    }
                    CardDataBO cardDataBO = data.get(position2);
                    if (cardDataBO.selected) {
                        return 3;
                    }
                    // Only the index codes 1003, 1004, 3 and 4 take a single span; every other
                    // index, 1 and 1030 included, and any selected card take 3.
                    if (cardDataBO.index == 1003) {
                        return 1;
                    }
                    if (cardDataBO.index == 1004) {
                        return 1;
                    }
                    if (cardDataBO.index == 3) {
                        return 1;
                    }
                    if (cardDataBO.index == 1009) {
                        return 3;
                    }
                    if (cardDataBO.index == 1013) {
                        return 3;
                    }
                    if (cardDataBO.index == 1014) {
                        return 3;
                    }
                    if (cardDataBO.index == 1015) {
                        return 3;
                    }
                    if (cardDataBO.index == 1016) {
                        return 3;
                    }
                    if (cardDataBO.index == 1022) {
                        return 3;
                    }
                    if (cardDataBO.index == 4) {
                        return 1;
                    }
                    if (cardDataBO.index == 1025) {
                        return 3;
                    }
                    return 3;
                }
            });
        }
    }

    /**
     * Splits spacing so columns get even gaps. With includeEdge, spacing 12 and spanCount 3:
     * column 0 gets left 12 and right 4, column 1 gets 8 and 8, column 2 gets 4 and 12, so each
     * inner gap is 4 plus 8, which is 12. Without edges: column 0 gets 0 and 8, column 1 gets 4
     * and 4, column 2 gets 8 and 0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        @Override // android.support.v7.widget.RecyclerView.ItemDecoration
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the raw adapter position modulo spanCount, so it counts the
            // header row too if there is one.
            int column = position % this.spanCount;
            if (this.includeEdge) {
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                // With edges only the first row gets top spacing and every row gets bottom
                // spacing; without edges every row after the first gets top spacing only.
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            outRect.left = (this.spacing * column) / this.spanCount;
            outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }

    /**
     * Wraps headerView as given, with no binding logic.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
