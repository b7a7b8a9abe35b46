/*
 * Shows one replay video from the home-page card list as a feed card. The card supports both the
 * RecyclerView path (createViewHolder, then bindViewHolder) and the adapter path (createItemView),
 * and both go through bindCard. bindCard fills the holder's views and makes this card the click
 * listener for the row's controls. It also puts a gesture detector on the video image: a single
 * tap opens the player, and a double tap likes an unliked feed. One card instance serves many
 * rows, so each holder keeps its own cardData, and this.cardData only holds the most recently
 * bound item. onClick finds the row's item by walking up from the clicked view to the
 * holder-tagged root, and falls back to that last-bound item only when no such root is found.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.Barrier;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.ClickUtil;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.LiveFlashTextView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import de.greenrobot.event.EventBus;

public class FeedReplayCard extends CommentBaseCard implements View.OnClickListener {
    /**
     * When this is non-null and pageType is 1, the result of registerWrapper() goes into the
     * player intent as "extra_player_video_download"; otherwise that extra is left out.
     */
    public VideoListDownloadWrapper downloadWrapper;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context ctx, String flag) {
        context = ctx;
        View root = LayoutInflater.from(ctx).inflate(R.layout.card_feed_replay_follow, viewGroup, false);
        root.setTag(R.id.card_id, this);
        return new FeedReplayCardHolder(root);
    }


    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context ctx, String flag) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }
        int lastIndex = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).size() - 1;
        if (position < 0 || position > lastIndex) {
            return;
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).get(position);
        bindCard(holder.itemView, data);
        recordCardItem(flag, data, position);
    }

    @Override
    public final View createItemView(int position, View view, String flag, Context context) {
        this.context = context;
        if (view == null || !(view.getTag() instanceof FeedReplayCardHolder)) {
            // new view; the holder tags the view itself
            view = LayoutInflater.from(context).inflate(R.layout.card_feed_replay_follow, null);
            new FeedReplayCardHolder(view);
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).get(position);
        bindCard(view, data);
        return view;
    }

    /**
     * The view must carry a FeedReplayCardHolder tag, and cardData.data must be a FeedBO, because
     * both are cast without a check. The item is stored on the holder for per-row clicks and on
     * this card as the fallback for onClick. cardListener.onCardClick also fires on every bind.
     */
    private void bindCard(View view, final CardDataBO cardData) {
        if (cardListener != null) {
            cardListener.onCardClick(pageType, cardData);
        }
        this.cardData = cardData;
        final FeedReplayCardHolder holder = (FeedReplayCardHolder)view.getTag();
        holder.cardData = cardData;

        final FeedBO liveCategory = (FeedBO) cardData.data;
        holder.avatarImg.loadImage(liveCategory.userFace, R.drawable.default_icon);
        holder.avatarImg.setVirefiedImg(liveCategory.thumbnail);
        // The verified badge on the avatar is sized to 12dp by 12dp.
        holder.avatarImg.setLabelSize(DimenUtils.dpToPx(12f), DimenUtils.dpToPx(12f));
        holder.avatarImg.setOnClickListener(this);

        holder.nameText.setText(liveCategory.userName);
        holder.nameLayout.setOnClickListener(this);

        // The gender icon is looked up from viewCount as a string together with 4. A result of -1
        // means there is no icon, so the view is hidden rather than left showing a recycled row's
        // image.
        int level = AccountInfo.getGenderIcon(liveCategory.viewCount + "", 4);
        if (level != -1){
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(level);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }
        holder.levelImg.setImageBitmap(UserUtils.getLevelBitmap(liveCategory.shareCount));
        holder.publishTimeText.setText(TimeUtil.formatTimeAgo(liveCategory.addTime));

        holder.reviewNumText.setText(liveCategory.updateTime + "");
        if (liveCategory.liked){
            holder.likeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.likeImg.setImageResource(R.drawable.video_follow_like_black);
        }
        // The row's animation view is stored on its like button, so onClick can find the correct
        // per-row view even though this card instance is shared.
        holder.likeImg.setTag(R.id.like_animation_id, holder.animationImg);
        updateVisibility(holder.animationImg, liveCategory);
        holder.likeImg.setOnClickListener(this);
        holder.commentImg.setOnClickListener(this);
        holder.shareImg.setOnClickListener(this);
        // The delete button is shown only when the feed's userId matches the signed-in user's id.
        // The listener is set only in that branch.
        if (TextUtils.equals(liveCategory.userId, AccountManager.getInstance().getUserId())) {
            // 自己的视频 可以删除
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(this);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
        }
        // The status tag is fully reset on every bind (not flashing, rgb 51,51,51 text, replay
        // label and background), so a recycled view shows nothing from its previous row.
        holder.onlineStatusText.setFlashed(false);
        holder.onlineStatusText.setTextColor(Color.rgb(51,51,51));
        holder.onlineStatusText.setText(R.string.video_replay_flag);
        holder.onlineStatusText.setBackgroundResource(R.drawable.video_replay_tag);

        holder.userHeaderView.setOnClickListener(this);

        holder.videoImg.loadImage(liveCategory.videoUrl, R.drawable.default_bg_new);

        // A new detector is built on each bind. It captures this row's liveCategory and holder, so
        // taps act on the feed that was bound last to this view.
        final GestureDetector gestureDetector = new GestureDetector(context,
                new CustomSimpleOnGestureListener(liveCategory, new CustomSimpleOnGestureListener.EventCalllBack() {
                    @Override
                    public boolean onSingleTap(FeedBO feedBO) {
                        if(cardListener != null) {
                            cardListener.onCardAction((byte) 11, feedBO);
                        }
                        // Tracking is sent only on pageType 1, with kid 2 for a video tap.
                        if (pageType == 1){
                            BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_cl").put("vid", feedBO.feedId);
                            baseTracer.put("kid", 2);
                            baseTracer.report();
                        }
                        // 视频回放
                        VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null, feedBO);
                        videoInfo.refreshFromProxy();

                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK is added only when
                        // OSVersionUtils.requiresNewTaskFlag() returns true.
                        if (OSVersionUtils.requiresNewTaskFlag()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra("extra_dynamic_comment_like", 0);
                        // pageType 1 passes 10 to putPlayerExtras and may attach the download
                        // wrapper. Every other pageType passes 2 and has no download extra.
                        if (pageType == 1) {
                            CMVideoPlayerFragment.putPlayerExtras(intent, videoInfo.vid, 10, false);
                            if (downloadWrapper != null) {
                                intent.putExtra("extra_player_video_download", downloadWrapper.registerWrapper());
                            }
                        } else {
                            CMVideoPlayerFragment.putPlayerExtras(intent, videoInfo.vid, 2, false);
                        }
                        intent.setClass(context, CMVideoPlayerActivity.class);
                        context.startActivity(intent);

                        if(cardListener != null) {
                            cardListener.onCardAction((byte) 11, feedBO);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(FeedBO feedBO) {
                        // Liking reuses the like button's click path, so the same rapid-click
                        // guard, tracking and toggleLike apply. On an already liked feed the
                        // double tap returns false and changes nothing.
                        if (!feedBO.liked){
                            return holder.likeImg.callOnClick();
                        }
                        return false;
                    }
                }));
        // The listener always returns true, so the video image takes every touch. The detector
        // needs the whole down/up stream to tell single taps from double taps.
        holder.videoImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The comment count comes from sortTime and the like count from expireTime, both run
        // through CommonsSDK.formatCount. Taps on these counts and their labels go to the
        // inherited clickListener, not to this card's onClick.
        holder.commentsNumText.setText(CommonsSDK.formatCount(liveCategory.sortTime));
        holder.likeNumText.setText(CommonsSDK.formatCount(liveCategory.expireTime));
        holder.commentsNumText.setOnClickListener(clickListener);
        holder.likeNumText.setOnClickListener(clickListener);
        holder.commentsDesText.setOnClickListener(clickListener);
        holder.likeDesText.setOnClickListener(clickListener);

        // A null or empty title hides the description group, and through the group the description
        // text it references.
        if (!TextUtils.isEmpty(liveCategory.title)){
            holder.descRootGroup.setVisibility(View.VISIBLE);
            holder.imgDescText.setText(liveCategory.title);
        }  else {
            holder.descRootGroup.setVisibility(View.GONE);
        }
        holder.replayNumText.setText(""+ liveCategory.playCount);
        // The inherited bind fills the follow area inside videoFollowRoot for this feed and
        // pageType.
        bind(context, pageType, liveCategory, holder.videoFollowRoot);
    }

    /**
     * Looks up all of the card's child views once per inflated layout. In code, the constructor
     * sets which views the two barriers and the two groups reference: the name group covers name,
     * gender and level, so one listener and one id handle taps on any of them. The root is tagged
     * with the holder last, and bindCard and findBoundCard both read that tag.
     */
    public static class FeedReplayCardHolder extends RecyclerView.ViewHolder {
        View userHeaderView;
        RoundImageView avatarImg;
        ImageView animationImg;
        TextView nameText;
        ImageView genderImg;
        ImageView levelImg;
        TextView publishTimeText;
        TextView reviewNumText;
        ImageView likeImg;
        ImageView commentImg;
        ImageView shareImg;
        ImageView deleteImg;
        LiveFlashTextView onlineStatusText;
        LowMemImageView videoImg;

        TextView commentsNumText;
        TextView likeNumText;
        TextView commentsDesText;
        TextView likeDesText;

        Group nameLayout;
        Group descRootGroup;
        TextView imgDescText;

        ViewGroup videoFollowRoot;
        TextView replayNumText;

        CardDataBO cardData;

        public FeedReplayCardHolder(View view) {
            super(view);
            userHeaderView = view.findViewById(R.id.card_user_header);
            avatarImg = view.findViewById(R.id.avatar_img);
            animationImg = view.findViewById(R.id.ins_img_animation);
            nameText = view.findViewById(R.id.name_tv);
            genderImg = view.findViewById(R.id.gender_img);
            levelImg = view.findViewById(R.id.level_tv);
            publishTimeText = view.findViewById(R.id.publish_time_tv);
            reviewNumText = view.findViewById(R.id.review_num_tv);
            likeImg = view.findViewById(R.id.feed_like_img);
            commentImg = view.findViewById(R.id.feed_comment_img);
            shareImg = view.findViewById(R.id.feed_share_img);
            deleteImg = view.findViewById(R.id.feed_delete_img);
            onlineStatusText = view.findViewById(R.id.img_status_online);
            videoImg = view.findViewById(R.id.ins_video_img);

            commentsNumText = view.findViewById(R.id.ins_comments_num);
            likeNumText = view.findViewById(R.id.ins_like_num);
            commentsDesText = view.findViewById(R.id.ins_comments_des);
            likeDesText = view.findViewById(R.id.ins_like_des);

            nameLayout = view.findViewById(R.id.name_layout);
            descRootGroup = view.findViewById(R.id.feed_desc_root);
            imgDescText = view.findViewById(R.id.ins_img_desc);

            videoFollowRoot = view.findViewById(R.id.video_follow_root);
            replayNumText = view.findViewById(R.id.txt_replay_num);

            ((Barrier)view.findViewById(R.id.barrier1)).setReferencedIds(new int[]{R.id.img_follow_cheez, R.id.ins_img_desc});
            ((Barrier)view.findViewById(R.id.barrier)).setReferencedIds(new int[]{R.id.feed_like_img});
            descRootGroup.setReferencedIds(new int[]{R.id.ins_img_desc});
            nameLayout.setReferencedIds(new int[]{R.id.name_tv, R.id.gender_img, R.id.level_tv});
            view.setTag(this);
        }
    }

    /**
     * Walks from v up through its parents as long as each parent is a View, and returns the
     * cardData of the first one tagged with a holder. For example, a tap on the like image climbs
     * to the row root and gets that row's item. The method returns null if the chain ends without
     * a holder tag.
     */
    private static CardDataBO findBoundCard(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            Object tag = ((View) p).getTag();
            if (tag instanceof FeedReplayCardHolder) {
                return ((FeedReplayCardHolder) tag).cardData;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }
        int i = v.getId();
        // Acts on the card bound to the row whose view was clicked.
        CardDataBO cardData = findBoundCard(v);
        // The fallback is the last item bound by this card, which may belong to a different row
        // than the one clicked.
        if (cardData == null) {
            cardData = this.cardData;
        }
        // Clicks are ignored unless the item carries a FeedBO.
        if (cardData != null && cardData.data instanceof FeedBO) {
            FeedBO liveFeed = (FeedBO) cardData.data;
            if (i == R.id.card_user_header) {
                // Header taps on the user's own feed do nothing. userId must be non-null here
                // because equals is called on it.
                if (liveFeed.userId.equals(AccountManager.getInstance().getUserId())) {
                    return;
                }
                // Opens the feed with 3, then reports action 11 and, on pageType 1 only, tracks
                // kid 1.
                CalvaTraClient.getInstance().delegate.openFeed(context, liveFeed, 3);
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 11, liveFeed);
                }
                if (pageType == 1){
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_cl").put("vid", liveFeed.feedId);
                    baseTracer.put("kid", 1);
                    baseTracer.report();
                }
            } else if (i == R.id.avatar_img || i == R.id.name_layout) {
                // As with the header, the user's own avatar or name does not open a profile.
                if (liveFeed.userId.equals(AccountManager.getInstance().getUserId())) {
                    return;
                }
                CalvaTraClient.getInstance().delegate.openUserPage(context, liveFeed.userId, 1, true);
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 11, liveFeed);
                }
            } else if (i == R.id.feed_like_img) {
                // Rapid repeat clicks are dropped before any tracking or like toggle happens. This
                // guard also covers double taps on the video, which route through this branch.
                if (ClickUtil.isRapidClick()){
                    return;
                }
                if (pageType == 1){
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_cl").put("vid", liveFeed.feedId);
                    baseTracer.put("kid", 4);
                    baseTracer.report();
                    VideoFollowFra.trackLike(1, (byte) 3);
                }
                // This is the animation view stored on the like button in bindCard, so the like
                // animation plays in the row that was clicked.
                ImageView animationImg = (ImageView) v.getTag(R.id.like_animation_id);
                toggleLike(liveFeed, animationImg);
            } else if (i == R.id.feed_comment_img) {
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 11, liveFeed);
                }
                if (pageType == 1){
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_cl").put("vid", liveFeed.feedId);
                    baseTracer.put("kid", 5);
                    baseTracer.report();
                    VideoFollowFra.trackComment(1, (byte) 3);
                }
                // The comment button opens the same feed with 0 instead of 3, after reporting
                // action 11 and, on pageType 1, tracking kid 5.
                CalvaTraClient.getInstance().delegate.openFeed(context, liveFeed, 0);
            } else if (i == R.id.feed_share_img) {
                //show video share
                if (pageType == 1){
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_moments_cl").put("vid", liveFeed.feedId);
                    baseTracer.put("kid", 6);
                    baseTracer.report();
                }

                // Sharing marks the proxy's access status with (1, 2) before refreshing, then
                // posts a ShareEvent in shareMode 2 on the default EventBus for whatever
                // subscriber shows the share UI.
                VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null, liveFeed);
                videoInfo.infoProxy.access_status(1, 2);
                videoInfo.refreshFromProxy();
                ShareEvent e = new ShareEvent();
                e.videoInfo = videoInfo;
                e.shareMode = 2;
                EventBus.getDefault().post(e);
                if(cardListener != null){
                    cardListener.onCardAction((byte) 15, liveFeed);
                }
            } else if (i == R.id.feed_delete_img){
                if (cardListener != null){
                    // Delete hands the whole CardDataBO to the listener, not just the FeedBO, and
                    // does nothing else here.
                    cardListener.onCardAction((byte) 16, cardData);
                }
            }
        }
    }
}
