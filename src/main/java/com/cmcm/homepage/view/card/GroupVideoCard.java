/*
 * Shows a home-page card built from a single video. createViewHolder inflates and tags the item
 * view. bindViewHolder then takes the card at the given position from the HomePageDataMgr list for
 * the fixed channelId, loads the first video's capture image into the ListAnimImageView and fills
 * the name and title text. A click passes that first video, and the bitmap captured at click time,
 * to videoCardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

public class GroupVideoCard extends BaseCard {
    private String channelId = "109";

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context ctx, String currentChannel) {
        View convertView = LayoutInflater.from(ctx).inflate(R.layout.item_card_video_group, parent, false);
        // This keyed tag links the view back to this card. The plain tag, read later through
        // getTag(), is set separately by the VideoViewHolder constructor.
        convertView.setTag(R.id.card_id, this);

        return new VideoViewHolder(convertView);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder vh, int position, Context ctx, String currentChannel) {
        if (vh == null || vh.itemView == null || ctx == null) {
            return;
        }
        // The list is read from the fixed channelId, not from the currentChannel parameter. The
        // position must fall in 0..size-1; for example, with 3 cards, position 3 fails the check
        // and returns before anything is bound.
        int cardSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).size();
        if (position < 0 || position > cardSize - 1) {
            return;
        }
        final CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(position);
        View itemView = vh.itemView;
        // cardData is assigned before the holder and video checks, so it holds this card even when
        // an empty video list makes the bind return early.
        cardData = data;

        Object holder = itemView.getTag();
        // Binding needs a VideoViewHolder tag and at least one video; only element 0 is ever
        // shown.
        if (holder == null || !(holder instanceof VideoViewHolder) ||
                data.videos == null || data.videos.size() == 0) {
            return;
        }
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        final VideoDataInfo info = data.videos.get(0);
        videoHolder.shotImage.setRetryAfterFailed(true);//加载出错后，再获取时重试
        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        urlData.url = info.videoCapture;
        urlData.kind = position;
        urlData.startTime = System.currentTimeMillis();
        videoHolder.shotImage.setIsVisibleToUser(isPageShown());
        videoHolder.shotImage.loadImage(urlData, null);

        videoHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture is read when the click happens, not at bind time, so whatever the
                // image view holds by then is passed on. Clicks do nothing while videoCardListener
                // is null.
                Bitmap capture = videoHolder.shotImage.getCapture();
                if (videoCardListener != null) {
                    videoCardListener.onVideoClick(info, capture, 0);
                }
            }
        });
        videoHolder.nameText.setText(info.uname);
        videoHolder.titleText.setText(info.title);
    }

    @Override
    public final View createItemView(int position, View convertView, final String currentChannel, Context ctx) {
        // Always returns null; this card supplies its views only through the RecyclerView holder
        // methods above.
        return null;
    }

    final static class VideoViewHolder extends RecyclerView.ViewHolder {
        ListAnimImageView shotImage;
        private View      rootView;
        private TextView  nameText;
        private TextView  titleText;

        /**
         * Stores itself as the view's plain tag, which bindViewHolder reads back through getTag().
         */
        public VideoViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            shotImage = (ListAnimImageView) convertView.findViewById(R.id.img_video_shot);
            nameText = (TextView) convertView.findViewById(R.id.tv_video_name);
            titleText = (TextView) convertView.findViewById(R.id.tv_video_title);
            convertView.setTag(this);
        }
    }
}
