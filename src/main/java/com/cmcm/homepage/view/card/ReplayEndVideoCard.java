/*
 * Renders a replay card that shows the first video of a card item: thumbnail, uploader name, watch
 * count and an optional badge image loaded asynchronously. createViewHolder inflates the layout
 * and builds a holder that fixes the height and stores itself as the view's plain tag.
 * bindViewHolder looks up the item at the position in HomePageDataMgr, recovers that holder, fills
 * it and then records the item with recordCardItem. The badge url is also kept as a keyed tag on
 * the badge view, and the load callback compares against it to discard stale results.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.VideoWatchNumView;

public class ReplayEndVideoCard extends BaseCard {
    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_replay_end, parent, false);
        // The card_id tag lets the card be found from its view without clashing with the holder's
        // plain tag.
        view.setTag(R.id.card_id, ReplayEndVideoCard.this);
        ReplayEndVideoCardHolder holder = new ReplayEndVideoCardHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Valid positions run from 0 to size-1; anything else returns before the item is read or
        // recorded.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        View holder = viewHolder.itemView;

        Object object = holder.getTag();
        // If the view's plain tag is not this card's holder, filling is skipped, but
        // recordCardItem still runs afterwards.
        if (object != null && (object instanceof ReplayEndVideoCardHolder)) {
            final ReplayEndVideoCardHolder cardHolder = (ReplayEndVideoCardHolder)object;
            this.cardData = data;
            // With no videos nothing is drawn, and the click listener from an earlier bind is
            // removed.
            if (data.videos != null && data.videos.size() > 0) {
                // Only the first video is shown, even when the list holds more.
                final VideoDataInfo info = data.videos.get(0);
                cardHolder.thumbnail.displayImage(info.videoCapture, 0, null);
                // The tag must be set before loadImage, because the callback compares the loaded
                // url against it.
                cardHolder.verifyIcon.setTag(R.id.verify_img, info.wornBadgeDefault);
                CommonsSDK.loadImage(info.wornBadgeDefault, new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoaded(String url, View view, Bitmap bitmap) {
                        // The callback can arrive after this view was rebound, so the badge is
                        // shown only if the loaded url matches the badge of the video now bound to
                        // this view; programme videos never show it.
                        if (!url.equals(cardHolder.verifyIcon.getTag(R.id.verify_img))) {
                            return;
                        }
                        // Even with a matching url, a null bitmap or a programme video hides the
                        // badge.
                        if (bitmap != null && url.equals(info.wornBadgeDefault) && !info.isProgramme()) {
                            cardHolder.verifyIcon.setVisibility(View.VISIBLE);
                            cardHolder.verifyIcon.setImageBitmap(bitmap);
                        } else {
                            cardHolder.verifyIcon.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadFailed(String s, View view, FailReason failReason) {
                        // A failed load hides the badge without checking which url failed.
                        cardHolder.verifyIcon.setVisibility(View.GONE);
                    }
                });
                cardHolder.userName.setText(info.uname);
                cardHolder.viewCount.setVideoDataInfo(info);

                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cover bitmap is fetched when the click happens, not at bind time,
                        // and is passed to videoCardListener with the position captured at bind.
                        Bitmap cover = CommonsSDK.loadBitmap(info.videoCapture);
                        if (videoCardListener != null) {
                            videoCardListener.onVideoClick(info, cover, position);
                        }
                    }
                });
            } else {
                holder.setOnClickListener(null);
                // Clearing the tag makes any badge callback still pending from an earlier bind
                // fail the url match and return.
                cardHolder.verifyIcon.setTag(R.id.verify_img, null);
                cardHolder.verifyIcon.setVisibility(View.GONE);
                cardHolder.userName.setText("");
            }
        }

        // This runs for every position that passes the range check, whether or not the holder was
        // filled.
        recordCardItem(pageType, data, position);
    }

    public static class ReplayEndVideoCardHolder extends RecyclerView.ViewHolder {
        protected final FrescoImageWarpper thumbnail;
        final ImageView verifyIcon;
        private final TextView userName;
        private VideoWatchNumView viewCount;

        public ReplayEndVideoCardHolder(View view) {
            super(view);
            this.thumbnail = (FrescoImageWarpper) view.findViewById(R.id.img_video_shot);
            this.verifyIcon = (ImageView) view.findViewById(R.id.verify_img);
            this.userName = (TextView) view.findViewById(R.id.user_name_tv);
            this.viewCount = (VideoWatchNumView) view.findViewById(R.id.num_view);


            // The height is fixed to the shared cardThirdWidth value, replacing whatever the
            // inflated layout gave.
            int cardHeight = BaseCard.cardThirdWidth;
            ViewGroup.LayoutParams lParam = view.getLayoutParams();
            if(lParam == null) {
                lParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lParam.height = cardHeight;
            view.setLayoutParams(lParam);
            view.setTag(this);
        }
    }

}
