/*
 * Lists the CardDataBO entries that callers put in the public cardList, showing only the first
 * video of each card as a cover, anchor name, title and badge. The click handler reads
 * searchResult, tabType and subTabType when clicked, not when bound, so later changes to them
 * apply to rows already on screen. A click launches CMVideoPlayerFragment, then notifies
 * videoClickListener, then reports the search click. The nested view holder fixes the cover size
 * at construction from dimensions computed once at class load.
 */
package com.cmcm.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.VideoWatchNumView;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    public OnVideoClickListener videoClickListener;

    /**
     * Public and filled by callers; the adapter does not notify itself when the list changes.
     */
    public ArrayList<CardDataBO> cardList;
    /**
     * Only read on click, to pick the player source type.
     */
    public SearchCommonResult searchResult;

    public byte tabType;
    public byte subTabType;

    public SearchGameAdapter(Context context) {
        this.context = context;
        cardList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.game_item_video_info_img, parent, false);
        SearchGameViewHolder viewHolder = new SearchGameViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null || !(holder instanceof SearchGameViewHolder)) {
            return;
        }
        // Guards against a position past the end, for example after the list shrinks without a
        // notify.
        if (cardList == null || position >= cardList.size()) {
            return;
        }

        final SearchGameViewHolder gameViewHolder = (SearchGameViewHolder) holder;

        CardDataBO cardDataBO = cardList.get(position);

        // Only the first video of each card is shown; a card with no videos clears the holder, so
        // a recycled view does not keep its previous content and click listener.
        VideoDataInfo dataInfo = null;
        if (cardDataBO.videos.size() > 0) {
            dataInfo = cardDataBO.videos.get(0);
        }
        if (dataInfo == null) {
            gameViewHolder.tagImage.setVisibility(View.GONE);
            gameViewHolder.anchorNameView.setText(null);
            gameViewHolder.titleView.setText(null);
            gameViewHolder.verifyImage.setVisibility(View.GONE);
            gameViewHolder.itemView.setOnClickListener(null);
            return;
        }

        // A final copy, so the anonymous click listener can capture it.
        final VideoDataInfo clickedInfo = dataInfo;

        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        // The image URL is whatever BaseCard.getVideoTitle returns for this video. kind is the
        // position counted from 1, so position 0 gives kind 1.
        urlData.url = BaseCard.getVideoTitle(dataInfo);
        urlData.kind = position + 1;
        urlData.startTime = System.currentTimeMillis();

        gameViewHolder.tagImage.setVisibility(View.VISIBLE);
        gameViewHolder.tagImage.loadImage(urlData, null);
        // The watch count is hidden on every bind that has a video.
        gameViewHolder.numView.setVisibility(View.GONE);
        gameViewHolder.anchorNameView.setText(dataInfo.uname);

        // A null or empty title falls back to the live_game_video_playing_new string.
        if (!TextUtils.isEmpty(dataInfo.title)) {
            gameViewHolder.titleView.setText(dataInfo.title);
        } else {
            gameViewHolder.titleView.setText(BloodEyeApplication.getInstance().getString(R.string.live_game_video_playing_new));
        }

        // The badge shows only when wornBadgeDefault is non-empty; otherwise it is hidden so a
        // recycled row does not keep a previous badge.
        if (!TextUtils.isEmpty(dataInfo.wornBadgeDefault)) {
            gameViewHolder.verifyImage.setVisibility(View.VISIBLE);
            gameViewHolder.verifyImage.displayImage(dataInfo.wornBadgeDefault, 0, null);
        } else {
            gameViewHolder.verifyImage.setVisibility(View.GONE);
        }

        gameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluated at click time. A resultType of 5 gives 57, and anything else,
                // including a null searchResult, gives 45.
                int sourceType = (searchResult != null && searchResult.resultType == 5) ? 57 : 45;
                // Each click creates a new VideoListDownloadWrapper and passes the cover's current
                // capture to the player.
                CMVideoPlayerFragment.launch(context, null, clickedInfo, new VideoListDownloadWrapper(), gameViewHolder.tagImage.getCapture(), sourceType, null,
                        -1, null, null, tabType, subTabType);
                if (videoClickListener != null) {
                    // position is the value captured when the row was bound.
                    videoClickListener.onVideoClick(clickedInfo, position);
                }
                SearchDataReporter.reportSearchClick(2, "3", "1", clickedInfo.vid, clickedInfo.userId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cardList == null ? 0 : cardList.size();
    }

    public static class SearchGameViewHolder extends RecyclerView.ViewHolder {

        private final View coverLayout;
        private final View rootGame;
        private final ListAnimImageView tagImage;
        private final VideoWatchNumView numView;
        private final TextView anchorNameView;
        private final TextView titleView;
        private final ServerFrescoImage verifyImage;

        /**
         * 166dp is converted to pixels once, when the class loads.
         */
        public static final int coverWidth = DimenUtils.dpToPx(166.0F);
        /**
         * The height keeps a 1.78 width-to-height ratio and is truncated; for example, a width of
         * 498 px gives 279.77, which becomes 279.
         */
        public static final int coverHeight = (int)((float)coverWidth / 1.78f);

        public SearchGameViewHolder(View itemView) {
            super(itemView);

            coverLayout = itemView.findViewById(R.id.cover_layout);
            rootGame = itemView.findViewById(R.id.root_game);
            tagImage = (ListAnimImageView) itemView.findViewById(R.id.tag_img);
            numView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);
            anchorNameView = (TextView) itemView.findViewById(R.id.tv_video_anchor_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            verifyImage = (ServerFrescoImage) itemView.findViewById(R.id.verify_img);

            // The cover gets a fixed size, and the root takes the cover's width while its height
            // wraps its content.
            setViewSize(coverLayout, coverWidth, coverHeight);

            setViewSize(rootGame, coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Reuses the view's existing params so any layout-specific fields survive. Plain
         * WRAP_CONTENT params are created only when the view has none, and both sizes are then
         * overwritten.
         */
        private static void setViewSize(View view, int width, int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
