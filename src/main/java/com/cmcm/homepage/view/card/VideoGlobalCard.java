/*
 * Shows the first video of a home-page card as a tile whose height is about half the screen width
 * less 27dp, with a thumbnail, user name, optional title and watch count. The level badge views
 * are filled in but their layout is hidden. createViewHolder inflates the layout and tags it with
 * this card, and the holder tags the item view with itself for bindViewHolder to find. Clicks on
 * the whole tile go through VideoGlobalCardClickListener, which reads this card's
 * videoCardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;
import com.live.royal.R;
import com.cmcm.util.UserUtils;

/**
 * 全球发现
 */
public class VideoGlobalCard extends BaseCard {

    /**
     * The constructor is package-private, so instances can only be created from within this
     * package.
     */
    VideoGlobalCard() {}

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent, Context context, String dataKey) {
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.global_item_video_info_item, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoGlobalCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Context context, final String dataKey) {
        if (viewHolder == null || viewHolder.itemView == null){
            return;
        }
        if (context == null) {
            return;
        }

        // Last valid index: a list of 3 accepts positions 0 to 2, and an empty list rejects all of
        // them.
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).size() - 1;
        if (position < 0 || position > size){
            return;
        }
        final CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        View itemView = viewHolder.itemView;

        this.cardData = cardData;
        Object tag = itemView.getTag();
        // Without the holder tag, binding is skipped but the card is still recorded at the end.
        if (tag != null && tag instanceof VideoGlobalCardHolder) {
            if (videoCardListener != null) {
                videoCardListener.onCardVideoClick(cardData, position);
            }

            VideoGlobalCardHolder holder = (VideoGlobalCardHolder) tag;

            // A card with a null or empty video list binds nothing and leaves the recycled view's
            // earlier contents, but it is still recorded.
            if (cardData.videos != null && cardData.videos.size() > 0) {
                final VideoDataInfo info = cardData.videos.get(0);

                holder.shotImage.setType(2);
                holder.shotImage.setRetryAfterFailed(true);
                ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
                data.url = getVideoTitle(info);
                // One-based kind: position 4 loads with kind 5.
                data.kind = position + 1;
                data.startTime = System.currentTimeMillis();
                holder.shotImage.loadImage(data, null);

                // The level text is cleared and the background is built from info.level cast to
                // int, then the whole level layout is set GONE, so none of it shows in this tile.
                holder.levelNumber.setText("");
                holder.levelBg.setImageBitmap(UserUtils.getLevelBitmap((int) info.level));
                holder.levelLayout.setVisibility(View.GONE);

                holder.nameText.setText(info.uname);
                // An empty or null title hides the title view so it takes no space.
                if (!TextUtils.isEmpty(info.title)) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(info.title);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                holder.watchNumView.setVideoDataInfo(info);
                // Each bind installs a new listener that replaces the old one, so a tap reports
                // the info and position of the latest bind.
                itemView.setOnClickListener(new VideoGlobalCardClickListener(this, holder, info, position));

            }
        }

        recordCardItem(dataKey, cardData, position);
    }


    @Override
    public View createItemView(int posistion, View convertView, String dataKey, Context context) {
        return null;
    }

    public static class VideoGlobalCardHolder extends RecyclerView.ViewHolder {
        /**
         * Computed once, when the holder class is first initialised: (screen width − 27dp) / 2,
         * with +0.5 to round when truncated to int; a 1080 px screen where 27dp is 81 px gives
         * about 500 px.
         */
        private static final int itemHeight = (int) ((DimenUtils.getScreenWidth() -
                DimenUtils.dpToPx(27.0F)) / 2 + .5f);

        final ListAnimImageView shotImage;
        private final View levelLayout;
        private final ImageView levelBg;
        private final TextView levelNumber;
        private final TextView nameText;
        private final TextView titleText;
        private final VideoWatchNumView watchNumView;

        public VideoGlobalCardHolder(View itemView) {
            super(itemView);
            shotImage = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            levelLayout = itemView.findViewById(R.id.new_item_level);
            levelBg = (ImageView) itemView.findViewById(R.id.user_level_bg);
            levelNumber = (TextView) itemView.findViewById(R.id.user_level_number);
            nameText = (TextView) itemView.findViewById(R.id.new_item_name);
            titleText = (TextView) itemView.findViewById(R.id.new_item_title);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Every holder gets the same fixed height, regardless of the inflated layout's own
            // height.
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);

            // bindViewHolder checks for this tag before it binds.
            itemView.setTag(this);
        }
    }
}
