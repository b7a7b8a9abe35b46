/*
 * Shows one home-page card as a tile for the first video of its card data. The tile has the
 * publisher name, a watch count, an animated preview, and a country flag when GlobalEnv has a flag
 * URL for the video's country code. bindViewHolder reads the card from HomePageDataMgr by
 * attachTag and position and finds the holder through the item view's tag. It then sets a click
 * handler that opens the player, tells clickListener and records the click through the card's
 * PostALGDataUtil.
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

import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

public class WorldAroundCard extends HomeCommonCard {

    /**
     * Optional; when null, clicks still open the player and are recorded.
     */
    public OnVideoClickListener clickListener;
    public VideoListDownloadWrapper downloadWrapper;
    private String listKey;
    /**
     * One data util per card; each click on this card adds an entry to it.
     */
    PostALGDataUtil algDataUtil = new PostALGDataUtil();

    @Override
    public final View createItemView(int i, View view, String dataListKey, Context context) {
        // Only the RecyclerView path is used; this entry point builds nothing and returns null.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String attachTag) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_world_around, parent, false);
        // Keyed tag pointing back at this card, apart from the plain tag holding the holder.
        view.setTag(R.id.card_id, this);
        return new AroundCardHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, final Context context, String attachTag) {
        if (holder != null && holder.itemView != null && context != null) {
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, attachTag).size();
            // Positions outside 0..count-1 are ignored, so an empty list binds and records
            // nothing.
            if (position >= 0 && position <= count - 1) {
                this.listKey = attachTag;
                CardDataBO videoCardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, attachTag).get(position);
                View view = holder.itemView;
                this.cardData = videoCardData;
                Object holderTag = view.getTag();
                // Filling needs the holder tag and at least one video; the item is still recorded
                // below when this guard fails.
                if (holderTag != null && holderTag instanceof AroundCardHolder && videoCardData.videos != null && videoCardData.videos.size() > 0) {
                    final AroundCardHolder cardHolder = (AroundCardHolder) holderTag;

                    final VideoDataInfo videoDataInfo = videoCardData.videos.get(0);
                    // A null first video skips every view update and the click handler.
                    if (videoDataInfo != null) {

                        cardHolder.viewNumView.setVisibility(View.VISIBLE);

                        cardHolder.nameText.setText(videoDataInfo.uname);
                        cardHolder.viewNumView.setVideoDataInfo(videoDataInfo);

                        String flagUrl = GlobalEnv.getCountryFlagUrl(videoDataInfo.countryCode);
                        // An empty flag URL hides the flag picture; otherwise it is shown and
                        // loaded from that URL.
                        if (TextUtils.isEmpty(flagUrl)) {
                            cardHolder.picture.setVisibility(View.GONE);
                        } else {
                            cardHolder.picture.setVisibility(View.VISIBLE);
                            cardHolder.picture.displayImage(flagUrl, 0, null);
                        }

                        // Visibility and retry are set before loadImage is called.
                        cardHolder.shotImage.setIsVisibleToUser(isPageShown());
                        cardHolder.shotImage.setRetryAfterFailed(true);
                        ListAnimImageView.UrlData newData = new ListAnimImageView.UrlData();
                        // The image URL comes from getVideoTitle of the video, and kind is the
                        // position plus one.
                        newData.url = getVideoTitle(videoDataInfo);
                        newData.kind = position + 1;
                        newData.startTime = System.currentTimeMillis();
                        cardHolder.shotImage.loadImage(newData, null);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The player opens with the preview captured at click time and
                                // this card's layoutType and layoutStyle.
                                CMVideoPlayerFragment.launch(context, null, videoDataInfo, downloadWrapper, cardHolder.shotImage.getCapture(),
                                        72, null, -1, null, null, layoutType, layoutStyle);

                                if (clickListener != null) {
                                    clickListener.onVideoClick(videoDataInfo, position);
                                }

                                // 上报点击ALG数据
                                byte scanTp = PostALGDataUtil.resolveItemType(videoDataInfo, (byte) 0);
                                // The click is recorded under "WorldAroundCard" with the video id,
                                // the user id and the rank score cast to short. The item type
                                // comes from resolveItemType, with 0 as its fallback argument.
                                algDataUtil.addSwipeData("WorldAroundCard", 107,
                                        videoDataInfo.vid, videoDataInfo.userId,
                                        (short) videoDataInfo.rankScore, (byte) 3,
                                        PostALGDataUtil.getV(videoDataInfo), PostALGDataUtil.getC(videoDataInfo),
                                        scanTp, (byte) 2);

                            }
                        });
                    }

                }
                // Recorded for every in-range position, even when the video was not shown.
                recordCardItem(attachTag, videoCardData, position);
            }
        }
    }

    /**
     * A non-static inner class: it sizes the item view with the enclosing card's cardThirdWidth
     * through setViewHeight, then stores itself as the view's plain tag for bindViewHolder.
     */
    final class AroundCardHolder extends HomeCommonCard.HomeCommonCardHolder {
        ListAnimImageView shotImage;
        VideoWatchNumView viewNumView;
        FrescoImageWarpper picture;
        TextView nameText;
        ImageView flagImage;
        TextView flagText;

        public AroundCardHolder(View view) {
            super(view);
            shotImage = (ListAnimImageView) view.findViewById(R.id.img_video_shot);
            viewNumView = (VideoWatchNumView) view.findViewById(R.id.num_view);
            nameText = (TextView) view.findViewById(R.id.around_item_name);
            picture = (FrescoImageWarpper) view.findViewById(R.id.around_img);
            flagText = (TextView) view.findViewById(R.id.flag_text);
            flagImage = (ImageView) view.findViewById(R.id.flag_img);
            setViewHeight(view, cardThirdWidth);

            view.setTag(this);
        }
    }
}
