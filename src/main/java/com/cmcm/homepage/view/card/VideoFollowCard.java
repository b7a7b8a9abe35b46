/*
 * Builds and fills one grid cell for a followed user's video on the home page. createViewHolder
 * inflates the layout and tags the root view twice: with this card under R.id.card_id, and with
 * its holder as the plain tag so bindViewHolder can get the holder back. bindViewHolder looks up
 * the card at the given position in HomePageDataMgr's HOME_PAGE list for the page key. From the
 * first video it fills the cover image, watch count and user name, wires the tap to
 * videoCardListener and records the card display.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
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
import com.cmcm.view.VideoWatchNumView;

/**
 * 创建关注者列表(网格卡片)
 */
public class VideoFollowCard extends HomeCommonCard {

    VideoFollowCard() {}

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_follow_adapter, parent, false);
        view.setTag(R.id.card_id, this);
        return new VideoFollowCardHolder(view);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final Context context, final String pageKey) {
        if (holder == null) return;
        final View cardView = holder.itemView;
        if (cardView == null || context == null) return;
        // With an empty list dataSize is 0, so the check below becomes position > -1 and every
        // non-negative position returns early.
        final int dataSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();

        if (position < 0 || position > (dataSize - 1)) return;
        final CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position); //当前操作的实体数据
        Object data = cardView.getTag();
        // The holder comes from the view's plain tag, which the holder constructor sets. If
        // something else is stored there, no view is filled, but the card display is still
        // recorded below.
        if (data != null && data instanceof VideoFollowCardHolder) {
            final VideoFollowCardHolder cardHolder = (VideoFollowCardHolder) data;
            // This assumes videos has at least one element. Info may still be null, and the image
            // branch below and the username line handle that, but the click listener uses it as it
            // is.
            final VideoDataInfo info = cardDataBO.videos.get(0);
            bindLabel(info, cardHolder); // 绑定标签数据

            final ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
            String imageUrl;
            if (info == null) {
                imageUrl = "";
            } else {
                // Image source order: guest capture first, then extraText, then
                // getVideoTitle(info), with the result passed through orEmpty.
                String capture = info.guestVideoCapture;
                if (TextUtils.isEmpty(capture)) {
                    capture = info.extraText;
                }
                imageUrl = BaseCard.orEmpty(TextUtils.isEmpty(capture) ? getVideoTitle(info) : capture);
            }
            urlData.url = imageUrl;
            // kind is the one-based position, so the first card (position 0) gets kind 1.
            urlData.kind = position + 1;
            urlData.startTime = System.currentTimeMillis();

            // Passes the page's shown state to the image view before the load is started.
            cardHolder.shotImage.setIsVisibleToUser(isPageShown());
            cardHolder.shotImage.loadImage(urlData, null);

            cardHolder.watchNumView.setVideoDataInfo(info);
            // A non-empty guest name wins over uname. For example, guestUname "" and uname "abc"
            // shows "abc", and a null info shows an empty name.
            cardHolder.usernameView.setText(info == null ? "" : (TextUtils.isEmpty(info.guestUname) ? info.uname : info.guestUname));

            // A new listener replaces the one from any earlier bind of this recycled view, so a
            // tap reports the latest info and position.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoCardListener != null)
                        videoCardListener.onVideoClick(info, null, position);
                }
            });
        }
        recordCardItem(pageKey, cardDataBO, position); //卡片展示统计
    }

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        return null;
    }

    public static class VideoFollowCardHolder extends HomeCommonCard.HomeCommonCardHolder {
        final private ListAnimImageView shotImage;
        final private TextView usernameView;
        final private VideoWatchNumView watchNumView;

        public VideoFollowCardHolder(View cardView) {
            super(cardView);

            shotImage = (ListAnimImageView) cardView.findViewById(R.id.img_video_shot);
            usernameView = (TextView) cardView.findViewById(R.id.txt_video_username);
            watchNumView = (VideoWatchNumView) cardView.findViewById(R.id.num_view);
            // The cell's height is set to BaseCard.cardHalfWidth.
            setViewHeight(cardView, BaseCard.cardHalfWidth);
            // Storing the holder as the view's tag is what lets bindViewHolder find it through
            // cardView.getTag().
            cardView.setTag(this);
        }
    }
}
