/*
 * Shows the first video of a nearby card as a tile one third of a card width tall, with a
 * thumbnail, a distance line and a star border from the inherited bindStarBorder, and with the
 * join-voice image hidden. Cards are read from HomePageDataMgr's HOME_PAGE list under the string
 * form of categoryId, while dataKey is used only for recordCardItem. A tap forwards the
 * thumbnail's captured bitmap to videoCardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerFrescoImage;

/**
 * 附近发现 VideoNearbyCard
 */
public class VideoNearbyCard extends HomeCommonCard {

    /**
     * Used as the lookup key in string form: 12 becomes "12", and the default 0 becomes "0".
     */
    public int categoryId;

    VideoNearbyCard() {}

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, final String dataKey) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.nearby_item_video_info_item, parent, false);
        convertView.setTag(R.id.card_id, this);
        return new VideoNearbyCardHolder(convertView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Context context, String dataKey) {
        if (viewHolder == null || viewHolder.itemView == null){
            return;
        }
        if (context == null) {
            return;
        }

        // Cards are looked up by categoryId rather than the dataKey argument, so categoryId must
        // be set before binding; the dataKey is still passed to recordCardItem.
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, categoryId + "").size() - 1;
        // Positions beyond the last index, or any position in an empty category, leave the view
        // untouched and unrecorded.
        if (position < 0 || position > size){
            return;
        }
        final CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, categoryId + "").get(position);
        View itemView = viewHolder.itemView;

        this.cardData = cardData;

        Object tag = itemView.getTag();
        if (tag != null && tag instanceof VideoNearbyCardHolder) {
            // A card with no videos binds nothing but is still recorded below.
            if (cardData.videos != null && cardData.videos.size() > 0) {
                final VideoNearbyCardHolder holder = (VideoNearbyCardHolder) tag;
                final VideoDataInfo info = cardData.videos.get(0);
                // The thumbnail is told, as of this bind, whether the page is shown.
                holder.shotImage.setIsVisibleToUser(isPageShown());
                holder.shotImage.setType(1);
                holder.shotImage.setRetryAfterFailed(true);
                ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
                data.url = BaseCard.getVideoTitle(info);
                data.kind = position + 1;
                data.startTime = System.currentTimeMillis();
                holder.shotImage.loadImage(data, null);
                // An empty or null distance shows the unknown-location text; otherwise the
                // distance fills the format string, so "2.3km" is inserted as its argument.
                holder.descText.setText(TextUtils.isEmpty(info.distance)? context.getString(R.string.nearby_header_location_unknown) :
                        context.getString(R.string.nearby_location_str, info.distance));
                // Hidden on every bind, so a recycled view never shows it.
                holder.joinVoiceImage.setVisibility(View.GONE);

                bindStarBorder(info, holder);

                // A new listener replaces the old one on each bind, so a tap reports the latest
                // info and position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap capture = holder.shotImage.getCapture();
                        if (videoCardListener != null) {
                            videoCardListener.onVideoClick(info, capture, position);
                        }
                    }
                });
            }
        }

        recordCardItem(dataKey, cardData, position);
    }

    @Override
    public View createItemView(int posistion, View convertView, String dataKey, Context context) {
        return null;
    }

    public static class VideoNearbyCardHolder extends HomeCommonCardHolder {
        final ListAnimImageView shotImage;
        private final ServerFrescoImage joinVoiceImage;
        private final TextView descText;

        public VideoNearbyCardHolder(View itemView) {
            super(itemView);
            shotImage = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            joinVoiceImage = (ServerFrescoImage) itemView.findViewById(R.id.img_join_voice);
            descText = (TextView) itemView.findViewById(R.id.video_desc_tv);
            // Every holder is sized to BaseCard.cardThirdWidth through the inherited helper.
            setViewHeight(itemView, BaseCard.cardThirdWidth);
            // bindViewHolder binds only when it finds this tag.
            itemView.setTag(this);
        }
    }

}
