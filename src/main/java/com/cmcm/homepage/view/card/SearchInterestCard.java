/*
 * Binds one video tile in the home-page RecyclerView for search interest results. createViewHolder
 * inflates the video item layout and builds a holder that fixes the row height and tags itself
 * onto the item view. bindViewHolder takes the card at the given position from HomePageDataMgr and
 * fills the thumbnail, badge, user name, watch count and title from the first entry of the card's
 * videos. It also sets a click that opens the video player. videoClickListener and downloadWrapper
 * are public, set from outside, and read only inside that click. recordCardItem runs on every bind
 * that passes the position check.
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

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;
import com.live.royal.R;

public class SearchInterestCard extends BaseCard {

    public OnVideoClickListener videoClickListener;
    public VideoListDownloadWrapper downloadWrapper;

    public static class SearchInterestCardHolder extends RecyclerView.ViewHolder {
        final ListAnimImageView videoShot;
        private final VideoWatchNumView watchNumView;
        final ImageView verifyImage;
        private final TextView userNameView;
        private final TextView descView;
        /**
         * Height of one tile: the screen width less 36 dp, divided by three. With a width of 1080
         * and dpToPx(36f) giving 108, this is 324.
         */
        public static final int imageHeight = (int) ((DimenUtils.getScreenWidth() - DimenUtils.dpToPx(36f)) / 3 + .5f);
        public SearchInterestCardHolder(final View itemView) {
            super(itemView);
            this.videoShot = itemView.findViewById(R.id.img_video_shot);
            this.watchNumView = itemView.findViewById(R.id.num_view);
            this.verifyImage = itemView.findViewById(R.id.verify_img);
            this.userNameView = itemView.findViewById(R.id.user_name_tv);
            this.descView = itemView.findViewById(R.id.video_desc_tv);
            // Every item's height is forced to imageHeight, and layout params are created when the
            // inflated view has none.
            int height = imageHeight;
            ViewGroup.LayoutParams param = itemView.getLayoutParams();
            if (param == null) {
                param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            param.height = height;
            itemView.setLayoutParams(param);
            itemView.setTag(this);
        }
    }

    @Override
    public View createItemView(int viewType, View converView, String tabId, Context context) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String tabId){
        View item = LayoutInflater.from(context).inflate(R.layout.item_video_feature, viewGroup, false);
        item.setTag(R.id.card_id, this);
        return new SearchInterestCardHolder(item);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final Context context, String tabId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }
        int itemCount = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).size();
        // Rejects positions outside the current card list; an empty list rejects every position.
        if (position < 0 || position > itemCount - 1) {
            return;
        }
        final CardDataBO mCardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabId).get(position);
        View item = viewHolder.itemView;
        final Object holderTag = item.getTag();
        if (holderTag == null || !(holderTag instanceof SearchInterestCardHolder)) {
            // An item view that does not carry this holder type is still recorded, but nothing is
            // drawn.
            recordCardItem(tabId, mCardDataBO, position);
            return;
        }
        final SearchInterestCardHolder holder = (SearchInterestCardHolder) holderTag;

        this.cardData = mCardDataBO;
        // Only the first video of the card is shown. A null or empty list leaves the holder's
        // previous content and click listener in place.
        if (mCardDataBO.videos != null && mCardDataBO.videos.size() > 0) {
            final VideoDataInfo info = mCardDataBO.videos.get(0);
            if (info != null) {
                holder.videoShot.setRetryAfterFailed(true);
                ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
                // The image URL comes from getVideoTitle(info), and kind carries the 1-based
                // position, so position 0 loads with kind 1.
                urlData.url = (getVideoTitle(info));
                urlData.kind = position + 1;
                urlData.startTime = System.currentTimeMillis();
                holder.videoShot.setSource(1);
                holder.videoShot.loadImage(urlData, null);

                // The badge callback compares the returned URL with the tag set on verifyImage
                // below. A result for a holder since rebound to another video is dropped, and a
                // null bitmap hides the badge.
                ImageUtils.LoadImageCallback imageLoaderCallback = new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoaded(String url, View view, Bitmap result) {
                        if (!url.equals(holder.verifyImage.getTag())) {
                            return;
                        }
                        if (result != null) {
                            holder.verifyImage.setVisibility(View.VISIBLE);
                            holder.verifyImage.setImageBitmap(result);

                        } else {
                            holder.verifyImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadFailed(String url, View view, FailReason failReason) {
                        // A failure hides the badge when the URL matches the current tag or is
                        // null.
                        if (url == null || url.equals(holder.verifyImage.getTag())) {
                            holder.verifyImage.setVisibility(View.GONE);
                        }
                    }
                };
                // The tag is set before the load starts, so the callback's comparison sees the
                // current badge URL.
                holder.verifyImage.setTag(info.wornBadgeDefault);
                Commons.loadImage(info.wornBadgeDefault, imageLoaderCallback);
                holder.userNameView.setText(info.uname);
                holder.watchNumView.setVideoDataInfo(info);
                // An empty title hides the description line instead of showing blank text.
                if (TextUtils.isEmpty(info.title)) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(info.title);
                }
                // The click opens the player with the thumbnail's current capture, this card's
                // layoutType and layoutStyle, and the shared downloadWrapper. It then notifies
                // videoClickListener if one is set. The search click is reported only when both
                // vid and userId are non-empty.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        CMVideoPlayerFragment.launch(context, null, info, downloadWrapper, holder.videoShot.getCapture(), 50, null, -1, null, null, layoutType, layoutStyle);
                        if (videoClickListener != null) {
                            videoClickListener.onVideoClick(info, position);
                        }
                        if (!TextUtils.isEmpty(info.vid) && !TextUtils.isEmpty(info.userId)) {
                            SearchDataReporter.reportSearchClick(2, "6", "1", info.vid, info.userId);
                        }
                    }
                });
            }
        }
        recordCardItem(tabId, mCardDataBO, position);
    }
}
