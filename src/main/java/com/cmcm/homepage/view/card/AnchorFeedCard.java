/*
 * Renders one FeedBO card from the HomePageDataMgr HOME_PAGE list of a page key, through
 * RecyclerView holders or a recycled convertView. Create calls store context and pageKey; bind
 * looks the card up by position, fills the picture and icons by feed type, reports it for three
 * types, and sets margins from the card's rank among feed cards. Clicks on the picture or like
 * image read the card tagged on the view, open a player or detail screen, then notify the
 * listener. context, pageKey and cardData are per-instance state, so onClick uses whatever the
 * last create or bind call left.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

import java.util.ArrayList;

public class AnchorFeedCard extends CommentBaseCard implements View.OnClickListener {

    /**
     * Key of the card list in HomePageDataMgr; set by every create and bind call and read again by
     * the margin pass in bindCard and by onClick.
     */
    private String pageKey;
    /**
     * Passed to the player on SHORT_VIDEO and INS_VIDEO clicks, and registered into the REPLAY
     * intent when pageType is 1.
     */
    public VideoListDownloadWrapper downloadWrapper;

    /**
     * Caches the card's child views; the constructor stores the holder as the item view's plain
     * tag, which bindCard reads back, so every bound view must be built through this holder.
     */
    public static class AnchorFeedHolder extends RecyclerView.ViewHolder{

        ViewGroup followRoot;

        public FrescoImageWarpper contentPicture;
        ImageView animationImage;
        ImageView likeImage;
        TextView likeNum;
        public ProgressBar loadProgress;

        ImageView insIcon;
        ImageView insVideoIcon;

        TextView featureText;

        public AnchorFeedHolder(View itemView) {
            super(itemView);
            followRoot = (ViewGroup) itemView.findViewById(R.id.feed_follow_root);
            contentPicture = (FrescoImageWarpper) itemView.findViewById(R.id.feed_content_picture);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.feed_progress_load);
            animationImage = (ImageView) itemView.findViewById(R.id.feed_img_animation);
            likeImage = (ImageView) itemView.findViewById(R.id.feed_like_img);
            likeNum = (TextView)itemView.findViewById(R.id.feed_like_num);
            insIcon = (ImageView) itemView.findViewById(R.id.feed_from_ins);
            insVideoIcon = (ImageView) itemView.findViewById(R.id.img_ins_video);
            featureText = (TextView) itemView.findViewById(R.id.tv_feature);
            itemView.setTag(this);
        }
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, Context context, String contentKey) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        this.pageKey = contentKey;
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, contentKey).size();
        // Positions outside the current card list are ignored; an empty list rejects every
        // position, since size - 1 is then -1.
        if (position < 0 || position > size - 1) {
            return;
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,contentKey).get(position);
        bindCard(holder.itemView, data);
        recordCardItem(contentKey, data, position);
    }

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        this.context = context;
        this.pageKey = pageKey;
        AnchorFeedHolder holder;
        // A recycled view is reused only if its plain tag is this card's holder; otherwise a fresh
        // layout is inflated and the holder constructor tags it.
        if (convertView != null && (convertView.getTag() instanceof AnchorFeedHolder)) {
            holder = (AnchorFeedHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.anchor_card_feed_layout, null);
            holder = new AnchorFeedHolder(convertView);
        }
        // There is no range check here, so position must index the list or get throws
        // IndexOutOfBoundsException.
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        bindCard(convertView, data);
        return convertView;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String contentKey) {
        this.context = context;
        this.pageKey = contentKey;
        View view = LayoutInflater.from(context).inflate(R.layout.anchor_card_feed_layout, parent, false);
        // The keyed card_id tag holds this card object, separate from the plain tag that the
        // holder constructor sets to itself.
        view.setTag(R.id.card_id, this);
        return new AnchorFeedHolder(view);
    }

    private void bindCard(View view, CardDataBO data) {
        if (cardListener != null) {
            cardListener.onCardClick(pageType, data);
        }
        // Remembered so onClick can fall back to it when a clicked view carries no card tag.
        this.cardData = data;
        AnchorFeedHolder holder = (AnchorFeedHolder) view.getTag();
        // The payload must be a FeedBO or this cast throws; a null payload leaves the views as
        // they were.
        FeedBO feedInfo = (FeedBO) data.data;
        if (feedInfo == null) {
            return;
        }

        if (feedInfo.isHidden()) {
            holder.featureText.setVisibility(View.VISIBLE);
        } else {
            holder.featureText.setVisibility(View.GONE);
        }

        // Stays empty for COMMENT and for any type without a case, so the picture is given an
        // empty Uri.
        String url = "";
        switch (feedInfo.type) {

            // Prefers the play url and falls back to videoUrl when it is null or empty; the report
            // sends action 1 for a bind and type 1 for a short video.
            case SHORT_VIDEO:
                url = feedInfo.getPlayUrl();
                if (url == null || url.isEmpty()) {
                    url = feedInfo.videoUrl;
                }
                holder.insIcon.setVisibility(View.GONE);
                holder.insVideoIcon.setVisibility(View.GONE);
                reportVideoList(feedInfo.feedId, 1, 1);
                break;
            // No break: REPLAY falls through to COMMENT, so it takes videoUrl and hides both icons
            // without sending a report.
            case REPLAY:
                url = feedInfo.videoUrl;
            case COMMENT:
                holder.insIcon.setVisibility(View.GONE);
                holder.insVideoIcon.setVisibility(View.GONE);
                break;
            case INS_IMAGE:
                url = feedInfo.videoUrl;
                holder.insIcon.setVisibility(View.VISIBLE);
                holder.insVideoIcon.setVisibility(View.GONE);
                reportVideoList(feedInfo.feedId, 1, 2);
                break;
            case INS_VIDEO:
                url = feedInfo.getPlayUrl();
                if (url == null || url.isEmpty()) {
                    url = feedInfo.videoUrl;
                }
                holder.insIcon.setVisibility(View.VISIBLE);
                holder.insVideoIcon.setVisibility(View.VISIBLE);
                reportVideoList(feedInfo.feedId, 1, 3);
                break;
        }

        // The drawing cache lets onClick pass v.getDrawingCache() to the player launch.
        holder.contentPicture.setDrawingCacheEnabled(true);
        holder.contentPicture.displayImage(Uri.parse(url), null);
        holder.contentPicture.setOnClickListener(this);
        // These keyed tags let onClick read the card bound to the clicked view rather than the
        // last bound card.
        holder.contentPicture.setTag(R.id.card_id, data);

        holder.likeImage.setOnClickListener(this);
        holder.likeImage.setTag(R.id.card_id, data);
        holder.likeImage.setTag(R.id.feed_img_animation, holder.animationImage);
        holder.likeNum.setOnClickListener(this);
        holder.likeNum.setText(feedInfo.expireTime +"");

        // number of feed cards before this one, used to pick the column margins
        int j = 0;
        ArrayList<CardDataBO> items = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey);
        // With no list the margins keep whatever the layout or a previous bind set.
        if (items == null || items.size() <= 0) {
            return;
        }
        // Matching is by identity; cards whose payload is not a FeedBO are not counted, and if
        // data is absent from the list, j counts every feed card.
        for (CardDataBO tmp : items) {
            if (tmp == data) {
                break;
            }
            if (tmp != null) {
                if (tmp.data != null) {
                    if (tmp.data instanceof FeedBO) {
                        j++;
                    }
                }
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.followRoot.getLayoutParams();
        // Example: the fifth feed card has j = 4, and 4 % 3 = 1 gives 3 dp start and 2 dp end; a
        // remainder of 0 gives 5 and 2 dp, and 2 gives 3 and 5 dp.
        int temp = j % 3;
        if (temp == 0) {
            //第一个
            layoutParams.setMarginStart(DimenUtils.dp2px(5.0f));
            layoutParams.setMarginEnd(DimenUtils.dp2px(2.0f));
        } else if (temp == 1) {
            layoutParams.setMarginStart(DimenUtils.dp2px(3.0f));
            layoutParams.setMarginEnd(DimenUtils.dp2px(2.0f));
        }else {
            layoutParams.setMarginStart(DimenUtils.dp2px(3.0f));
            layoutParams.setMarginEnd(DimenUtils.dp2px(5.0f));
        }
        holder.followRoot.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Uses the card bound to the clicked view, falling back to the card most recently
            // bound to this instance.
            Object tagged = v.getTag(R.id.card_id);
            CardDataBO clicked = tagged instanceof CardDataBO ? (CardDataBO) tagged : cardData;
            FeedBO feedBO = (FeedBO) clicked.data;
            int id = v.getId();
            if (id == R.id.feed_content_picture || id == R.id.feed_like_img) {
                switch (feedBO.type) {
                    case SHORT_VIDEO:
                        reportVideoList(feedBO.feedId, 2, 1);
                        VideoDataInfo dataInfo = FeedBO.fillVideoInfo(null, feedBO);
                        dataInfo.refreshFromProxy();
                        Intent finalIntent = new Intent();
                        finalIntent.putExtra("extra_dynamic_comment_like", 0);
                        // Builds the player data from the feed, then launches the player with the
                        // view's drawing cache and the page key converted by toShortVideoKey.
                        String fromPage = HomePageDataMgr.toShortVideoKey(pageKey);
                        CMVideoPlayerFragment.launch(context, finalIntent, dataInfo, downloadWrapper, v.getDrawingCache(), 30, fromPage, -1, null, null, (byte) 0, (byte) 0);
                        break;
                    case REPLAY:
                        dataInfo = FeedBO.fillVideoInfo(null, feedBO);
                        dataInfo.refreshFromProxy();
                        finalIntent = new Intent();
                        finalIntent.putExtra("extra_dynamic_comment_like", 0);
                        // Page type 1 passes 10 to putPlayerExtras and attaches the registered
                        // download wrapper when one is set; other page types pass 2.
                        if (pageType == 1) {
                            CMVideoPlayerFragment.putPlayerExtras(finalIntent, dataInfo.vid, 10, false);
                            if (downloadWrapper != null) {
                                finalIntent.putExtra("extra_player_video_download", downloadWrapper.registerWrapper());
                            }
                        } else {
                            CMVideoPlayerFragment.putPlayerExtras(finalIntent, dataInfo.vid, 2, false);
                        }
                        finalIntent.setClass(context, CMVideoPlayerActivity.class);
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK on the OS versions that OSVersionUtils reports.
                        if (!(context instanceof Activity)) {
                            if (OSVersionUtils.requiresNewTaskFlag()) {
                                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                        context.startActivity(finalIntent);
                        break;
                    case INS_IMAGE:
                        reportVideoList(feedBO.feedId, 2, 2);
                        // INS_IMAGE opens the detail screen instead of a player.
                        DynamicDetailActivity.start(context, feedBO, 3);
                        break;
                    case INS_VIDEO:
                        reportVideoList(feedBO.feedId, 2, 3);
                        dataInfo = FeedBO.fillVideoInfo(null, feedBO);
                        dataInfo.refreshFromProxy();
                        finalIntent = new Intent();
                        finalIntent.putExtra("extra_dynamic_comment_like", 0);
                        fromPage = HomePageDataMgr.toShortVideoKey(pageKey);
                        CMVideoPlayerFragment.launch(context, finalIntent, dataInfo, downloadWrapper, v.getDrawingCache(), 30, fromPage, -1, null, null, (byte) 0, (byte) 0);
                        break;
                }
                // Both the listener notification and the postFunctionActive call run for every
                // click on the two views, including feed types without a case.
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 11, feedBO);
                }

                PostALGDataUtil.postFunctionActive(4013);
            }
        }
    }

    /**
     * Sends one kewl_profilevideo_list event: action 1 comes from bindCard and 2 from onClick, kid
     * 1, 2 or 3 marks SHORT_VIDEO, INS_IMAGE or INS_VIDEO, and source is always 2.
     */
    private static void reportVideoList(String vid, int action, int type) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_profilevideo_list");
        BaseTracer baseTracer2 = baseTracer.putString("vid", vid);
        baseTracer2.put("action", action);
        baseTracer2.put("source", 2);
        baseTracer2.put("kid", type);
        baseTracer2.report();
    }
}
