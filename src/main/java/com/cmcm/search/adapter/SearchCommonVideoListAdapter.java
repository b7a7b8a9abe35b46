/*
 * Feeds a RecyclerView of square video cards built from search results. Each CardDataBO in items
 * is bound through its first video, which supplies the thumbnail, badge, uploader name, watch
 * count and description. The caller sets items, sortType, sourceType, sourcePage, searchResult and
 * clickListener directly. A card tap launches CMVideoPlayerFragment with a source code chosen by
 * sortType, reports the click through SearchDataReporter, and then passes the video and its
 * position to clickListener.
 */
package com.cmcm.search.adapter;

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
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchCommonVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cards are 108 dp wide; CARD_HEIGHT equals the width, so every card is square.
     */
    public static final int CARD_WIDTH = DimenUtils.dpToPx(108.0f);
    public static final int CARD_HEIGHT = CARD_WIDTH;
    public OnVideoClickListener clickListener;
    Context context;
    /**
     * Non-null after construction, though onBindViewHolder and getItemCount still check for null.
     */
    public ArrayList<CardDataBO> items;
    /**
     * Picks the player source code and the report values in the card click handler; a value other
     * than 2 to 5 launches nothing.
     */
    public int sortType;
    public byte sourcePage;
    public byte sourceType;
    /**
     * Supplies the keyword reported for sortType 4 and 5.
     */
    public SearchCommonResult searchResult;

    /**
     * Looks up the card's subviews once and forces the item view to the fixed card size.
     */
    public static class SearchCommonViewHolder extends RecyclerView.ViewHolder {
        final ListAnimImageView thumbnail;
        private final VideoWatchNumView watchNumView;
        final ImageView verifyImage;
        private final TextView userNameView;
        private final TextView descView;

        public SearchCommonViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            this.watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);
            this.verifyImage = (ImageView) itemView.findViewById(R.id.verify_img);
            this.userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            this.descView = (TextView) itemView.findViewById(R.id.video_desc_tv);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // When the view has no params, wrap_content params (-2) are created and then
            // overwritten with the card size.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-2, -2);
            }
            layoutParams.width = SearchCommonVideoListAdapter.CARD_WIDTH;
            layoutParams.height = SearchCommonVideoListAdapter.CARD_HEIGHT;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public SearchCommonVideoListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item view the parent's
        // layout params, which the holder then resizes.
        return new SearchCommonViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_search_common, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Foreign holders and positions beyond items are skipped, and their views keep what they
        // showed before.
        if (holder != null && (holder instanceof SearchCommonViewHolder)) {
            if (this.items != null) {
                if (position < this.items.size()) {
                    final SearchCommonViewHolder viewHolder = (SearchCommonViewHolder) holder;
                    CardDataBO uiBean = (CardDataBO) this.items.get(position);
                    final VideoDataInfo info;
                    // videoList must be non-null. An empty list clears the holder, so a recycled
                    // view does not keep its previous content and click listener.
                    if (uiBean.videos.size() > 0) {
                        info = (VideoDataInfo) uiBean.videos.get(0);
                    } else {
                        info = null;
                    }
                    if (info != null) {
                        viewHolder.thumbnail.setVisibility(View.VISIBLE);
                        viewHolder.watchNumView.setVisibility(View.VISIBLE);
                        viewHolder.thumbnail.setRetryAfterFailed(true);
                        // kind is the 1-based position and startTime is the bind time; the third
                        // card, for example, gets kind 3.
                        ListAnimImageView.UrlData data = new ListAnimImageView.UrlData();
                        data.url = BaseCard.getVideoTitle(info);
                        data.kind = position + 1;
                        data.startTime = System.currentTimeMillis();
                        viewHolder.thumbnail.loadImage(data, null);
                        final String badge = info.wornBadgeDefault;
                        // The badge view is shown only when a bitmap loaded for exactly this badge
                        // URI; a null bitmap, a different URI or a failed load hides it.
                        Commons.loadImage(badge, new ImageUtils.LoadImageCallback() {
                            @Override
                            public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage == null || !imageUri.equals(badge)) {
                                    viewHolder.verifyImage.setVisibility(View.GONE);
                                    return;
                                }
                                viewHolder.verifyImage.setVisibility(View.VISIBLE);
                                viewHolder.verifyImage.setImageBitmap(loadedImage);
                            }

                            @Override
                            public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
                                viewHolder.verifyImage.setVisibility(View.GONE);
                            }
                        });
                        viewHolder.userNameView.setText(info.uname);
                        viewHolder.watchNumView.setVideoDataInfo(info);
                        // A null or empty description hides the text view instead of leaving a
                        // blank line.
                        if (TextUtils.isEmpty(info.description)) {
                            viewHolder.descView.setVisibility(View.GONE);
                        } else {
                            viewHolder.descView.setVisibility(View.VISIBLE);
                            viewHolder.descView.setText(info.description);
                        }
                        // The listener captures info and the position at bind time, and
                        // clickListener later receives both.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (SearchCommonVideoListAdapter.this.sortType) {
                                    case 2:
                                        CMVideoPlayerFragment.launch(SearchCommonVideoListAdapter.this.context, null, info, new VideoListDownloadWrapper(), viewHolder.thumbnail.getCapture(), 46, null, -1, null, null, SearchCommonVideoListAdapter.this.sourceType, SearchCommonVideoListAdapter.this.sourcePage);
                                        // The click is reported only when both ids are present.
                                        // Types 2 and 3 use fixed report types "4" and "5", while
                                        // 4 and 5 take the topic keyword of searchResult.
                                        if (!(TextUtils.isEmpty(info.vid) || TextUtils.isEmpty(info.userId))) {
                                            SearchDataReporter.reportSearchClick(2, "4", "1", info.vid, info.userId);
                                        }
                                        break;
                                    case 3:
                                        CMVideoPlayerFragment.launch(SearchCommonVideoListAdapter.this.context, null, info, new VideoListDownloadWrapper(), viewHolder.thumbnail.getCapture(), 47, null, -1, null, null, SearchCommonVideoListAdapter.this.sourceType, SearchCommonVideoListAdapter.this.sourcePage);
                                        if (!(TextUtils.isEmpty(info.vid) || TextUtils.isEmpty(info.userId))) {
                                            SearchDataReporter.reportSearchClick(2, "5", "1", info.vid, info.userId);
                                        }
                                        break;
                                    // Same launch with its own source code; the keyword report
                                    // also requires searchResult to be non-null.
                                    case 4:
                                        CMVideoPlayerFragment.launch(SearchCommonVideoListAdapter.this.context, null, info, new VideoListDownloadWrapper(), viewHolder.thumbnail.getCapture(), 48, null, -1, null, null, SearchCommonVideoListAdapter.this.sourceType, SearchCommonVideoListAdapter.this.sourcePage);
                                        if (!(SearchCommonVideoListAdapter.this.searchResult == null || TextUtils.isEmpty(SearchCommonVideoListAdapter.this.searchResult.keyword) || TextUtils.isEmpty(info.vid) || TextUtils.isEmpty(info.userId))) {
                                            SearchDataReporter.reportSearchClick(2, SearchCommonVideoListAdapter.this.searchResult.keyword, "1", info.vid, info.userId);
                                        }
                                        break;
                                    case 5:
                                        CMVideoPlayerFragment.launch(SearchCommonVideoListAdapter.this.context, null, info, new VideoListDownloadWrapper(), viewHolder.thumbnail.getCapture(), 57, null, -1, null, null, SearchCommonVideoListAdapter.this.sourceType, SearchCommonVideoListAdapter.this.sourcePage);
                                        if (!(SearchCommonVideoListAdapter.this.searchResult == null || TextUtils.isEmpty(SearchCommonVideoListAdapter.this.searchResult.keyword) || TextUtils.isEmpty(info.vid) || TextUtils.isEmpty(info.userId))) {
                                            SearchDataReporter.reportSearchClick(2, SearchCommonVideoListAdapter.this.searchResult.keyword, "1", info.vid, info.userId);
                                        }
                                        break;
                                }
                                // Runs for every sortType, including values that launch nothing.
                                if (SearchCommonVideoListAdapter.this.clickListener != null) {
                                    SearchCommonVideoListAdapter.this.clickListener.onVideoClick(info, position);
                                }
                            }
                        });
                    } else {
                        viewHolder.thumbnail.setVisibility(View.GONE);
                        viewHolder.watchNumView.setVisibility(View.GONE);
                        viewHolder.verifyImage.setVisibility(View.GONE);
                        viewHolder.descView.setVisibility(View.GONE);
                        viewHolder.userNameView.setText(null);
                        viewHolder.itemView.setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no cards.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }
}
