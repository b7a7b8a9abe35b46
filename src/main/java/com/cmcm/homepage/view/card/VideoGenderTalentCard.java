/*
 * Shows the first video of a home-page card as a tile that is half a card width tall, with a
 * thumbnail, watch count, user name, an optional title and a badge image that loads
 * asynchronously. createViewHolder inflates the layout and tags it with this card under card_id,
 * and the holder tags the item view with itself. bindViewHolder checks for that holder tag before
 * it binds anything. Each bind looks up the card in HomePageDataMgr's HOME_PAGE list by dataKey
 * and position, stores both on this card, and ends with recordCardItem. A click on the thumbnail
 * passes its captured bitmap to videoCardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

/**
 * 性别达人
 *
 */
public class VideoGenderTalentCard extends BaseCard {

    /**
     * Key of the most recent bind, overwritten each time a card passes the range check.
     */
    private String dataKey;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, final String dataKey) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_video_gender_talent, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoGenderTalentCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, final String dataKey) {
        if (viewHolder == null || viewHolder.itemView == null){
            return;
        }
        if (context == null) {
            return;
        }

        // Last valid index of the list, not its length: five cards give 4, so positions 0 to 4
        // pass, and an empty list gives -1, so every position is rejected.
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).size() - 1;
        if (position < 0 || position > size){
            return;
        }
        this.dataKey = dataKey;
        // The list is fetched again here rather than reused from the size lookup above.
        final CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        View itemView = viewHolder.itemView;

        this.cardData = cardData;
        Object tag = itemView.getTag();
        // The tag is only a holder when the view came from createViewHolder; other tags skip
        // binding but still reach recordCardItem.
        if (tag != null && tag instanceof VideoGenderTalentCardHolder) {
            if (videoCardListener != null) {
                // This runs during binding, once for each bind of a holder view, not in response
                // to a tap.
                videoCardListener.onCardVideoClick(cardData, position);
            }

            final VideoGenderTalentCardHolder cardHolder = (VideoGenderTalentCardHolder) itemView.getTag();
            // Only the first video in the card is displayed.
            final VideoDataInfo info = cardData.videos.get(0);

            ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
            data.url = getVideoTitle(info);
            // kind is one-based, so position 0 loads with kind 1; startTime marks when this load
            // was started, in milliseconds.
            data.kind = position + 1;
            data.startTime = System.currentTimeMillis();
            cardHolder.shotImage.loadImage(data, null);
            // The listener captures info and position from this bind, and on each tap it reads
            // whatever bitmap the thumbnail holds at that moment.
            cardHolder.shotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap capture = ((ListAnimImageView) v).getCapture();
                    if (videoCardListener != null) {
                        videoCardListener.onVideoClick(info, capture, position);
                    }
                }
            });

            cardHolder.watchNumView.setVideoDataInfo(info);
            cardHolder.userNameText.setText(info.uname);

            if (TextUtils.isEmpty(info.title)){
                cardHolder.descText.setVisibility(View.GONE);
            } else {
                cardHolder.descText.setVisibility(View.VISIBLE);
                cardHolder.descText.setText(info.title);
            }

            // The badge URL is stored as the view's tag so that the async callbacks can ignore
            // results for a view that has since been rebound to a different URL.
            cardHolder.verifyImage.setTag(info.wornBadgeDefault);
            CommonsSDK.loadImage(info.wornBadgeDefault, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String uri, View view, Bitmap bitmap) {
                    // A result for a URL other than the current tag is stale and dropped; a null
                    // bitmap for the current URL hides the badge.
                    if (!uri.equals(cardHolder.verifyImage.getTag())) {
                        return;
                    }
                    if (bitmap != null) {
                        cardHolder.verifyImage.setVisibility(View.VISIBLE);
                        cardHolder.verifyImage.setImageBitmap(bitmap);
                    } else {
                        cardHolder.verifyImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(String s, View view, FailReason failReason) {
                    // A failure hides the badge when its URL matches the current tag, and also
                    // when the reported URL is null.
                    if (s != null && !s.equals(cardHolder.verifyImage.getTag())) {
                        return;
                    }
                    cardHolder.verifyImage.setVisibility(View.GONE);
                }
            });
        }

        // Runs for every card that passes the range check, including when the view carries no
        // holder tag.
        recordCardItem(dataKey, cardData, position);
    }

    /**
     * Looks up the five child views once, so that binding does not repeat findViewById.
     */
    public static class VideoGenderTalentCardHolder extends RecyclerView.ViewHolder {
        ListAnimImageView shotImage;
        VideoWatchNumView watchNumView;
        TextView userNameText;
        TextView descText;
        ImageView verifyImage;

        public VideoGenderTalentCardHolder(View itemView) {
            super(itemView);
            shotImage = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);

            verifyImage = (ImageView) itemView.findViewById(R.id.verify_img);
            userNameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            descText = (TextView) itemView.findViewById(R.id.video_desc_tv);

            // Layout params are created as MATCH_PARENT by WRAP_CONTENT only when the inflated
            // view has none, so the height below always has a target.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = BaseCard.cardHalfWidth;
            itemView.setLayoutParams(lp);

            // bindViewHolder binds only when it finds this tag, so it must be set here.
            itemView.setTag(this);
        }
    }

    /**
     * Returns null, so this card supplies no view through the list-view path.
     */
    @Override
    public View createItemView(int posistion, View convertView, String dataKey, Context context) {
        return null;
    }

}
