/*
 * Binds a single-video tile on the home page: a screenshot with load animation, the anchor's name
 * and level badge, a voice-room mark, and either a watch-count view or a coloured left label.
 * bindViewHolder fetches the card by position for the actionID and uses only the first video in
 * its list. It sets each optional view to shown or hidden so a recycled holder drops state from
 * earlier binds. Tapping the tile passes the video, a capture of its screenshot and the position
 * to the video card listener. recordCardItem runs at the end of every bind that passes the range
 * check.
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
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.DrawableUtils;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.VideoWatchNumView;

public class VideoNewCard extends HomeCommonCard {

    /**
     * Package-private, so only classes in this package can create the card.
     */
    VideoNewCard() {

    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context mContext,
                                                          String actionId) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.new_item_video_info_item, parent, false);
        v.setTag(R.id.card_id, this);
        VideoNewCardHolder holder = new VideoNewCardHolder(v);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position,
                                     Context mContext,
                                     String actionID) {
        if (holder == null || holder.itemView == null || mContext == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).size();
        // Guards the get(position) below; with 5 cards, positions 0 to 4 pass and 5 returns.
        if (position < 0 || position > count - 1) {
            return;
        }
        CardDataBO mCardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionID).get(position);
        View view = holder.itemView;
        cardData = mCardDataBO;
        Object tag = view.getTag();
        // The tag must be this holder type and the card must carry at least one video. Otherwise
        // no view is filled, but the card is still recorded at the end.
        if (null != tag && tag instanceof VideoNewCardHolder && null != mCardDataBO.videos && mCardDataBO.videos.size() > 0) {
            if(null != videoCardListener){
                // The listener is told about each bind of a card with videos, before any view is
                // filled.
                videoCardListener.onCardVideoClick(mCardDataBO , position);
            }

            final VideoNewCardHolder cardHolder = (VideoNewCardHolder) tag;
            final VideoDataInfo videoInfo = mCardDataBO.videos.get(0);
            //左侧标签
            VideoDataInfo.LabelInfo labelInfo = videoInfo.getLabelInfo();
            // The coloured left label replaces the watch count only for a valid label of type 3.
            // Every other case takes the else branch, which shows the count and hides all label
            // views.
            if (null != labelInfo && labelInfo.isTypeValid() && labelInfo.type == 3) {
                cardHolder.watchNumView.setVisibility(View.GONE);
                cardHolder.leftLabelLayout.setVisibility(View.VISIBLE);
                if (null != cardHolder && null != labelInfo && labelInfo.isTypeValid()) {
                    cardHolder.labelLayout.setVisibility(View.GONE);
                    cardHolder.labelImage.setVisibility(View.GONE);
                    if (labelInfo.type == 3 && !TextUtils.isEmpty(labelInfo.color)) {
                        // The same 4dp radius goes to the first and third radius arguments, with 0
                        // for the other two, and the label's colour string colours the drawable.
                        float radius = DimenUtils.dp2px(4.0F);
                        cardHolder.leftLabelLayout.setBackground(DrawableUtils.createCornerGradientDrawable(radius, 0.0F, radius, 0.0F, labelInfo.color));
                        if (TextUtils.isEmpty(labelInfo.img)) {
                            cardHolder.leftLabelImage.setVisibility(View.GONE);
                        } else {
                            cardHolder.leftLabelImage.setVisibility(View.VISIBLE);
                            cardHolder.leftLabelImage.displayImage(labelInfo.img, R.drawable.leadboard_cover_default, null);
                        }
                        if (TextUtils.isEmpty(labelInfo.text)) {
                            cardHolder.leftLabelText.setVisibility(View.GONE);
                        } else {
                            cardHolder.leftLabelText.setVisibility(View.VISIBLE);
                            cardHolder.leftLabelText.setText(labelInfo.text);
                        }
                        // subImg drives labelImage, which was hidden just above, so the icon
                        // appears only when a URL is present.
                        if (TextUtils.isEmpty(labelInfo.subImg)) {
                            cardHolder.labelImage.setVisibility(View.GONE);
                        } else {
                            cardHolder.labelImage.setVisibility(View.VISIBLE);
                            cardHolder.labelImage.displayImage(labelInfo.subImg, 0, null);
                        }
                    } else {
                        // A type-3 label with an empty colour falls back to the watch count, the
                        // same as having no label.
                        cardHolder.leftLabelLayout.setVisibility(View.GONE);
                        cardHolder.watchNumView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                cardHolder.watchNumView.setVisibility(View.VISIBLE);
                cardHolder.leftLabelLayout.setVisibility(View.GONE);
                // These are hidden explicitly because a recycled holder may still show label views
                // from a previous card.
                cardHolder.labelLayout.setVisibility(View.GONE);
                cardHolder.labelImage.setVisibility(View.GONE);
            }

            //人气值
            cardHolder.watchNumView.setVideoDataInfo(videoInfo);
            //主播截图
            cardHolder.videoShotImage.setType(2);
            cardHolder.videoShotImage.setRetryAfterFailed(true);
            // The request carries the position as kind and the bind time as start time. Whether
            // the page is shown is set before loadImage is called.
            ListAnimImageView.UrlData urlD = new ListAnimImageView.UrlData();
            urlD.url = getVideoTitle(videoInfo);
            urlD.kind = position;
            urlD.startTime = System.currentTimeMillis();
            cardHolder.videoShotImage.setIsVisibleToUser(isPageShown());
            cardHolder.videoShotImage.setSource(2);
            cardHolder.videoShotImage.loadImage(urlD, null);

            // When the cloud-config test switch is on, the level badge is hidden. Otherwise the
            // anchor level is cast to int and drawn as a bitmap.
            if (CloudConfigDefine.isTestSwitchOn()) {
                cardHolder.anchorLevelBg.setVisibility(View.GONE);
            } else {
                cardHolder.anchorLevelBg.setVisibility(View.VISIBLE);
                cardHolder.anchorLevelBg.setImageBitmap(UserUtils.getAnchorLevelNewBitmap((int) videoInfo.anchorLevel));
            }

            //主播名字
            cardHolder.userNameText.setText(videoInfo.uname);

            //匿名语音房标记
            cardHolder.joinVoiceImage.setVisibility(View.VISIBLE);
            bindStarBorder(videoInfo, cardHolder);

            // The listener is replaced on each bind, so a recycled view reports the video and
            // position of its latest bind. The screenshot capture is taken at click time, not at
            // bind time.
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap = cardHolder.videoShotImage.getCapture();
                    if(null != videoCardListener){
                        videoCardListener.onVideoClick(videoInfo , bitmap , position);
                    }
                }
            });
        }
        // Runs whether or not the video views were bound, as long as the position was in range.
        recordCardItem(actionID, mCardDataBO, position);
    }

    @Override
    public final View createItemView(int viewType, View convertView, String actionID,
                                     Context mContext) {
        return null;
    }

    /**
     * Extends HomeCommonCardHolder, whose labelLayout and labelImage fields are used in
     * bindViewHolder alongside the views found here.
     */
    public static class VideoNewCardHolder extends HomeCommonCardHolder {
        final ListAnimImageView videoShotImage;
        private final ImageView anchorLevelBg;
        private VideoWatchNumView watchNumView;
        private final TextView userNameText;
        private final ServerFrescoImage joinVoiceImage;
        private final View leftLabelLayout;
        private final FrescoImageWarpper leftLabelImage;
        private final TextView leftLabelText;

        public VideoNewCardHolder(View itemView) {
            super(itemView);
            videoShotImage = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            anchorLevelBg = (ImageView) itemView.findViewById(R.id.anchor_level_bg);
            userNameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            joinVoiceImage = (ServerFrescoImage) itemView.findViewById(R.id.img_join_voice);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);

            //label
            leftLabelLayout = itemView.findViewById(R.id.left_label_layout);
            leftLabelImage = (FrescoImageWarpper) itemView.findViewById(R.id.left_label_img);
            leftLabelText = (TextView) itemView.findViewById(R.id.left_label_txt);

            // The height is set to BaseCard.cardThirdWidth once, when the holder is created.
            setViewHeight(itemView, BaseCard.cardThirdWidth);
            // bindViewHolder reads this plain tag back and skips binding when it is not a
            // VideoNewCardHolder.
            itemView.setTag(this);
        }
    }

}
