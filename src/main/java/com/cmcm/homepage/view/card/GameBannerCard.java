/*
 * Renders a home-page card with a scrolling banner of game videos over a background image, plus a
 * title, an avatar indicator and a caption naming the current video's uploader. createViewHolder
 * inflates the layout and builds a GameBannerCardHolder, which links the indicator to the banner
 * and fixes the row height. bindViewHolder looks up the card's FeatureGameBean through
 * HomePageDataMgr by position and fills the holder. Banner clicks open the video player and post
 * swipe analytics through the shared mALGDataUtil, page changes rewrite the caption, and scrolls
 * are forwarded to mCallback.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.bo.FeatureGameBean;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.GameBannerScrollCallback;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.widget.banner.AvatarIndicator;
import com.cmcm.widget.gamebanner.FeatureGameBanner;

public class GameBannerCard extends BaseCard {

    /**
     * Passed to the video player when a banner item is clicked. It is read at click time, so it
     * may be set after binding.
     */
    public VideoListDownloadWrapper mDownloadWrapper;
    /**
     * Receives banner scroll events. It is looked up on every scroll, so a null value simply drops
     * them.
     */
    public GameBannerScrollCallback mCallback;
    /**
     * One instance per card, shared by every click listener this card installs.
     */
    private PostALGDataUtil mALGDataUtil = new PostALGDataUtil();

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup par, final Context ctx,
                                                          String type) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.layout_game_banner_view, par, false);
        // Tagging the view with the card lets code that holds only the view find the card that
        // built it.
        v.setTag(R.id.card_id, this);
        return new GameBannerCardHolder(v);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder,
                                     final int position, final Context ctx, String type) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }

        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.
                HOME_PAGE, type).size();
        // Rejects positions outside 0 to size - 1. With 3 cards, position 3 returns here before
        // get() is called.
        if (position < 0 || position > size - 1) {
            return;
        }
        CardDataBO bo =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, type)
                        .get(position);
        // If the data is missing or is not a FeatureGameBean, the holder is left as it was.
        if (bo == null || !(bo.data instanceof FeatureGameBean)) {
            return;
        }
        final FeatureGameBean bean = (FeatureGameBean) bo.data;
        final GameBannerCardHolder cardHolder = (GameBannerCardHolder) holder;
        // In right-to-left layouts the background is loaded from bean.iconUrl, otherwise from
        // bean.name. The title text comes from bean.coverUrl.
        if (LanguageUtil.isRtlLayout()) {
            cardHolder.bgImage.displayImage(bean.iconUrl, 0, null);
        } else {
            cardHolder.bgImage.displayImage(bean.name, 0, null);
        }
        cardHolder.titleView.setText(bean.coverUrl);

        // The banner and the indicator get the same list, so their pages line up. The caption
        // starts on the first video's uploader and is only set when the list has items.
        cardHolder.banner.setBannerData(bean.videos);
        cardHolder.indicator.setData(bean.videos);
        if (bean.videos != null && !bean.videos.isEmpty()) {
            cardHolder.descView.setText(bean.videos.get(0).uname);
        }

        cardHolder.banner.setOnItemClickListener(new FeatureGameBanner.OnItemClickListener() {
            @Override
            public final void onItemClick(int position, Bitmap img) {
                // Here position is the banner page, not the card position. It selects the video
                // that is passed to the player along with the thumbnail bitmap and source code 74.
                VideoDataInfo item = bean.videos.get(position);
                CMVideoPlayerFragment.launch(ctx, null, item, mDownloadWrapper, img,
                        74, null, -1, null, null, layoutType,
                        layoutStyle);

                if (item != null) {
                    // Swipe analytics are posted only for a non-null item, with the page index
                    // narrowed to a short.
                    byte algVal = PostALGDataUtil.resolveItemType(item, (byte) 0);
                    mALGDataUtil.addSwipeData("VideoListFragment", 110,
                            item.vid, item.userId, (short) position,
                            (byte) 2, PostALGDataUtil.getV(item),
                            PostALGDataUtil.getC(item), algVal, (byte) 2);
                }
            }
        });

        cardHolder.banner.setMoveToChangeNickName(new FeatureGameBanner.
                OnMoveToChangeNickName() {
            @Override
            public final void onNickNameChange(int position) {
                // Keeps the caption in step with the page the banner moved to.
                if (bean.videos != null && !bean.videos.isEmpty()) {
                    cardHolder.descView.setText(bean.videos.get(position).uname);
                }
            }
        });

        cardHolder.banner.setOnPageScroll(new GameBannerScrollCallback() {
            @Override
            public final void onBannerScroll(VideoDataInfo info) {
                if (mCallback != null) {
                    mCallback.onBannerScroll(info);
                }
            }
        });

    }

    @Override
    public final View createItemView(int position, View convertView,
                                     String tabType, Context ctx) {
        // Returns null; this card builds its views only through createViewHolder.
        return null;
    }


    public static class GameBannerCardHolder extends RecyclerView.ViewHolder {
        private ServerFrescoImage bgImage;
        private TextView titleView;
        private TextView descView;
        public FeatureGameBanner banner;
        private AvatarIndicator indicator;

        public GameBannerCardHolder(View itemView) {
            super(itemView);
            banner = (FeatureGameBanner) itemView.findViewById(R.id.game_banner);
            bgImage = (ServerFrescoImage) itemView.findViewById(R.id.game_banner_bg);
            titleView = (TextView) itemView.findViewById(R.id.game_banner_title);
            descView = (TextView) itemView.findViewById(R.id.game_banner_desc);
            indicator = (AvatarIndicator) itemView.findViewById(R.id.game_indicator);
            // Binds the indicator to this banner so that it follows the banner's pages.
            indicator.setBanner(banner);

            ViewGroup.LayoutParams para = itemView.getLayoutParams();
            // A freshly inflated view may have no layout params yet, so default ones are made
            // before the height is forced to cardHalfWidth.
            if (para == null) {
                para = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            para.height = cardHalfWidth;
            itemView.setLayoutParams(para);
            // Storing the holder as the view's tag lets code that has only the view recover the
            // holder.
            itemView.setTag(this);
        }
    }
}
