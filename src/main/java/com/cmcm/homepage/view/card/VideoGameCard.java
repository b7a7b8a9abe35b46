/*
 * Shows a single game video cell: cover animation, watch count, anchor name, title and verify
 * badge. createViewHolder inflates game_item_video_info_img, and its holder fixes the cover area
 * to a height computed once from the screen width. bindViewHolder takes the first video of the
 * card at the given position, stores that card in cardData and fills the views. A tap captures the
 * current frame of the cover animation and hands it, with the video and position, to
 * videoCardListener.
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
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.VideoWatchNumView;

/**
 * 更多游戏视频卡片
 */
public class VideoGameCard extends BaseCard {

    VideoGameCard() {}

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_item_video_info_img, parent, false);
        view.setTag(R.id.card_id, this);
        return new VideoGameCardHolder(view);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final Context context, final String pageKey) {
        if (holder == null) return;
        final View cardView = holder.itemView;
        if (cardView == null || context == null) return;
        final int dataSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();

        // With an empty list dataSize - 1 is -1, so every position returns here.
        if (position < 0 || position > (dataSize - 1)) return;
        final CardDataBO cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position); //当前操作的实体数据
        Object data = cardView.getTag();
        if (data != null && data instanceof VideoGameCardHolder) {
            // The card's cardData field is overwritten on each bind, so it holds the most recently
            // bound card.
            cardData = cardDataBO;
            final VideoGameCardHolder cardHolder = (VideoGameCardHolder) data;
            final VideoDataInfo info = cardDataBO.videos.get(0);

            final ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
            urlData.url = getVideoTitle(info);
            urlData.kind = position + 1;
            urlData.startTime = System.currentTimeMillis();

            cardHolder.videoImage.setIsVisibleToUser(isPageShown());
            cardHolder.videoImage.loadImage(urlData, null);
            cardHolder.watchNumView.setVideoDataInfo(info);
            cardHolder.anchorNameView.setText(info.uname);

            // An empty or null title falls back to the live_game_video_playing_new string, so the
            // title line is not left blank.
            if (!TextUtils.isEmpty(info.title)) {
                cardHolder.titleView.setText(info.title);
            } else {
                cardHolder.titleView.setText(context.getString(R.string.live_game_video_playing_new));
            }

            // The badge view is hidden when there is no badge URL; otherwise it is made visible
            // and loaded through displayImage.
            if (!TextUtils.isEmpty(info.wornBadgeDefault)) {
                cardHolder.verifyImage.setVisibility(View.VISIBLE);
                cardHolder.verifyImage.displayImage(info.wornBadgeDefault, 0, null);
            } else {
                cardHolder.verifyImage.setVisibility(View.GONE);
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取动画播放时的一帧
                    Bitmap bitmap = cardHolder.videoImage.getCapture();
                    if (videoCardListener != null)
                        videoCardListener.onVideoClick(info, bitmap, position);
                }
            });
        }
    }

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        return null;
    }

    public static class VideoGameCardHolder extends RecyclerView.ViewHolder {
        final ListAnimImageView videoImage;
        final private View coverLayout;
        final private TextView anchorNameView;
        final private TextView titleView;
        final private ServerFrescoImage verifyImage;
        final private VideoWatchNumView watchNumView;

        /**
         * Computed once when the class loads: half of the screen width minus 27 dp, plus 0.5,
         * divided by 1.78 and truncated to int. For a 1080 px screen where 27 dp is 81 px, this
         * gives about 500 / 1.78, so 280.
         */
        final public static int coverHeight = (int) (((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(27.0f)) / 2 + 0.5f) / 1.78f);

        public VideoGameCardHolder(View cardView) {
            super(cardView);

            coverLayout = cardView.findViewById(R.id.cover_layout);
            videoImage = (ListAnimImageView) cardView.findViewById(R.id.tag_img);
            watchNumView = (VideoWatchNumView) cardView.findViewById(R.id.num_view);
            anchorNameView = (TextView) cardView.findViewById(R.id.tv_video_anchor_name);
            titleView = (TextView) cardView.findViewById(R.id.tv_video_title);
            verifyImage = (ServerFrescoImage) cardView.findViewById(R.id.verify_img);

            ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
            // When the cover has no params, a new MATCH_PARENT by WRAP_CONTENT params object is
            // used so the height can still be set.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.height = coverHeight;
            coverLayout.setLayoutParams(params);
            // The tag lets bindViewHolder get this holder back through cardView.getTag().
            cardView.setTag(this);
        }
    }
}
