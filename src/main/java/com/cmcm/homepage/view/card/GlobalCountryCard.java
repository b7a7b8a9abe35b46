/*
 * Renders a country banner card from a card's first video: the uploader's name and an animated
 * image that opens the video player when tapped. createViewHolder builds a GlobalCountryCardHolder
 * whose height is a third of the screen width minus margins, computed once per class load.
 * bindViewHolder fetches the CardDataBO by position, stores the context in mContext for the click
 * handler, fills the holder, and always ends by calling recordCardItem.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

/**
 * 国家banner card
 *
 */
public class GlobalCountryCard extends BaseCard {
    /**
     * Set on each bind and read when the image is clicked, so a click launches from the context of
     * the latest bind.
     */
    Context mContext;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup par, Context ctx, String type) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.global_country_item, par, false);
        v.setTag(R.id.card_id, this);
        return new GlobalCountryCardHolder(v);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, Context ctx, String type) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }

        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.
                HOME_PAGE, type).size();
        // Rejects positions outside 0 to size - 1 before the list is indexed.
        if (position < 0 || position > size - 1) {
            return;
        }
        CardDataBO bo =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, type)
                        .get(position);
        View itemView = holder.itemView;
        cardData = bo;
        mContext = ctx;
        Object item = itemView.getTag();
        if (item != null && item instanceof GlobalCountryCardHolder) {
            GlobalCountryCardHolder cardHolder = (GlobalCountryCardHolder) itemView.getTag();
            // Only the first video is shown. With no videos, the holder keeps its previous content
            // and no click listener is installed.
            if (bo.videos != null && bo.videos.size() > 0) {
                final VideoDataInfo info = bo.videos.get(0);
                cardHolder.nameView.setText(info.uname);
                ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
                // The image URL comes from getVideoTitle(info), and startTime records when loading
                // began.
                urlData.url = getVideoTitle(info);
                urlData.startTime = System.currentTimeMillis();
                cardHolder.videoShotView.loadImage(urlData, null);
                cardHolder.videoShotView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info != null) {
                            VideoListDownloadWrapper wrapper = new VideoListDownloadWrapper();
                            // Each click creates a fresh download wrapper and launches with source
                            // code 31, then passes the card position to videoCardListener if one
                            // is set.
                            CMVideoPlayerFragment.launch(mContext, null, info, wrapper,
                                    null, 31, null, -1, null, null, layoutType, layoutStyle);
                            if (videoCardListener != null) {
                                videoCardListener.onVideoClick(info, null, position);
                            }
                        }
                    }
                });
            }
        }

        // Runs even when the tag or video checks above skipped filling the holder.
        recordCardItem(type, bo, position);
    }

    @Override
    public final View createItemView(int position, View convertView, String tabType, Context ctx) {
        return null;
    }

    public static class GlobalCountryCardHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ListAnimImageView videoShotView;

        public GlobalCountryCardHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            videoShotView = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            ViewGroup.LayoutParams param = itemView.getLayoutParams();
            if (param == null)
                param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            param.height = itemSize;
            itemView.setLayoutParams(param);

            itemView.setTag(this);
        }

        private static final int itemSize;
        static {
            // The screen width minus 36dp is split into three and rounded to nearest. For example,
            // a 1080 px screen at density 3 gives (1080 - 108) / 3 + 0.5 = 324.5, truncated to
            // 324. The value is computed once when the class loads, so it does not follow later
            // screen size changes.
            itemSize = (int) (((DimenUtils.getScreenWidth() - (DimenUtils.dpToPx(36f)))) / 3 + 0.5f);
        }
    }
}
