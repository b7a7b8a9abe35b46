/*
 * Renders one short-video feed item (a FeedBO held in a CardDataBO) as a home-page card and
 * handles taps on it. createViewHolder or createItemView inflates the layout and builds a holder
 * that stores itself as the item view's tag. bindViewHolder and createItemView fetch the card by
 * position from HomePageDataMgr for the page key, then bindVideoCard fills the holder and wires
 * the listeners. Most buttons share this card as one OnClickListener, so onClick finds the tapped
 * item's data by walking up to the holder rather than trusting the last-bound field. Touches on
 * the video area go through a GestureDetector: a single tap opens the player and a double tap
 * likes.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.ClickUtil;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.letter.Gallery.utils.ImageUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.DetachedImageView;
import com.cmcm.view.VisibilityFrameLayout;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;
import com.cmcm.util.UserUtils;

public class PersonalShortVideoCard extends CommentBaseCard implements View.OnClickListener{

    /**
     * Overwritten on every bind; the single-tap handler later reads it to build the player's
     * short-video key, so it holds the page of the most recent bind.
     */
    private String pageKey;

    /**
     * Passed unchanged to CMVideoPlayerFragment.launch on a single tap; it is assigned from
     * outside and stays null until then.
     */
    public VideoListDownloadWrapper downloadWrapper;

    /**
     * The card is stored on the view under R.id.card_id, while the holder stores itself as the
     * plain tag that bindVideoCard and cardDataOf read.
     */
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageKey) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.card_short_video_follow, parent, false);
        view.setTag(R.id.card_id, this);
        return new PersonalShortVideoCard.PersonalShortVideoCardHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String pageKey) {
        // Binds only when the holder, its item view and the context all exist; otherwise the call
        // does nothing.
        if (holder != null && holder.itemView != null && context != null) {
            this.pageKey = pageKey;
            // itemCount is the last valid index, one less than the size: with 5 cards it is 4, so
            // positions 0 to 4 bind and 5 returns early. With no cards it is -1 and every position
            // returns.
            int itemCount = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                    pageKey).size() - 1;
            if (position < 0 || position > itemCount) return;

            CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                    pageKey).get(position);
            bindVideoCard(holder.itemView, cardData);
            // recordCardItem runs only on this RecyclerView path; createItemView binds without
            // recording.
            recordCardItem(pageKey, cardData, position);
        }

    }

    /**
     * Reuses convertView when its tag is already a holder; otherwise it inflates a new view with
     * no parent. Unlike bindViewHolder, the position is not range-checked, so the list get fails
     * for an out-of-range position.
     */
    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        this.context = context;
        this.pageKey = pageKey;
        if (convertView != null && convertView.getTag() instanceof PersonalShortVideoCard.PersonalShortVideoCardHolder) {
            convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_short_video_follow, null);
            // The holder is built only because its constructor tags itself onto the view, where
            // bindVideoCard finds it.
            new PersonalShortVideoCard.PersonalShortVideoCardHolder(convertView);
        }

        CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                pageKey).get(position);

        bindVideoCard(convertView, cardData);
        return convertView;

    }

    /**
     * The view's plain tag must be a PersonalShortVideoCardHolder and cardData.data must be a
     * FeedBO, or the casts throw. Clickable views get this card as their listener, and cardDataOf
     * later recovers which item was tapped.
     */
    private void bindVideoCard(View convertView, final CardDataBO cardData) {
        // onCardClick fires on every bind, before any tap by the user.
        if (cardListener != null) {
            cardListener.onCardClick(pageType, cardData);
        }
        // onClick reads the card stored on the holder of the tapped view, falling back to this
        // field only when no holder is found.
        this.cardData = cardData;
        final PersonalShortVideoCard.PersonalShortVideoCardHolder holder = (PersonalShortVideoCard.PersonalShortVideoCardHolder) convertView.getTag();
        // Keeping the card on the holder lets cardDataOf recover the right item from a recycled
        // view.
        holder.cardData = cardData;
        final FeedBO data = (FeedBO)cardData.data;
        holder.videoParent.setVideoResum(holder.videoResume);
        holder.videoParent.setVideoProgress(holder.videoProgress);
        // 用户信息
        holder.avatarImage.loadImage(data.userFace, R.drawable.default_icon);
        holder.avatarImage.setVirefiedImg(data.thumbnail);
        holder.avatarImage.setLabelSize(DimenUtils.dpToPx(12.0f), DimenUtils.dpToPx(12.0f));
        holder.avatarImage.setOnClickListener(this);
        // animationImg is looked up here on each bind rather than in the holder constructor; it is
        // later attached to likeImg so a like can animate it.
        holder.animationImg = (ImageView) convertView.findViewById(R.id.ins_img_animation);
        updateVisibility(holder.animationImg, data);
        holder.nameText.setText(data.userName);
        holder.shareImg.setVisibility(View.VISIBLE);
        holder.shareImg.setOnClickListener(this);

        holder.nameGroup.setOnClickListener(this);

        // The gender icon comes from AccountInfo.getGenderIcon with the feed's viewCount as a
        // string and 4; a result of -1 means no icon, and the view is hidden.
        final int genderIcon = AccountInfo.getGenderIcon("" + data.viewCount, 4);
        if (genderIcon != -1) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(genderIcon);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }

        // The level badge is built from shareCount, and the review count shows updateTime.
        holder.levelImg.setImageBitmap(UserUtils.getLevelBitmap(data.shareCount));
        holder.publishTimeText.setText(TimeUtil.formatTimeAgo(data.addTime));
        holder.reviewNumIcon.setVisibility(View.VISIBLE);
        holder.reviewNumText.setVisibility(View.VISIBLE);
        holder.reviewNumText.setText(data.updateTime + "");

        holder.videoParent.loadImage(data.videoUrl, R.drawable.default_bg_new);
        // A new detector is created on each bind and captured by the touch listener below, so it
        // always carries the FeedBO of this holder's latest bind.
        final GestureDetector detector = new GestureDetector(context, new CustomSimpleOnGestureListener(data, new CustomSimpleOnGestureListener.EventCalllBack() {
                    @Override
                    public boolean onDoubleTap(FeedBO video) {
                        // A double tap only ever likes: if the video is already liked it returns
                        // false and nothing happens. callOnClick runs onClick's like branch,
                        // including its rapid-click guard and tracing.
                        if (!video.liked) {
                            return holder.likeImg.callOnClick();
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTap(FeedBO video) {
                        if (pageType == 1) {
                            BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", video.feedId);
                            tracer.put("kid", 2);
                            tracer.report();
                        }

                        // The cover bitmap currently shown is handed to the player together with
                        // the VideoDataInfo built from the feed.
                        Bitmap resource = ImageUtils.toBitmap(holder.videoParent.getImageView());
                        VideoDataInfo videoDataInfo = FeedBO.fillVideoInfo(null, video);
                        Intent intent = new Intent();
                        intent.putExtra("extra_dynamic_comment_like", 0);
                        // The two launches differ only in the source argument: 10 when pageType is
                        // 1, and 2 otherwise.
                        if (pageType == 1) {
                            CMVideoPlayerFragment.launch(context, intent, videoDataInfo, downloadWrapper, resource, 10, HomePageDataMgr.toShortVideoKey(pageKey), -1, null, null, (byte) 0, (byte) 0);
                        } else {
                            CMVideoPlayerFragment.launch(context, intent, videoDataInfo, downloadWrapper, resource, 2, HomePageDataMgr.toShortVideoKey(pageKey), -1, null, null, (byte) 0, (byte) 0);
                        }

                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 11, video);
                        }
                        return true;
                    }
                }));
        // Returning true consumes every touch, so all taps on videoParent go through the detector
        // and its own click handling never runs.
        holder.videoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        // 视频描述
        if (!TextUtils.isEmpty(data.title)) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(data.title);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        // like
        holder.likeImg.setTag(R.id.like_animation_id, holder.animationImg);
        if (data.liked) {
            holder.likeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.likeImg.setImageResource(R.drawable.video_follow_like_black);
        }
        holder.likeImg.setOnClickListener(this);
        // comment
        holder.commentImg.setOnClickListener(this);
        // The delete button shows only when the feed's userId matches the signed-in user's id;
        // TextUtils.equals also counts two nulls as a match.
        if (TextUtils.equals(data.userId, AccountManager.getInstance().getUserId())) {
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(this);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
        }

        holder.headerView.setOnClickListener(this);
        // The comment count shows sortTime and the like count shows expireTime, both through
        // PraiseView.formatCount. These four labels use the inherited clickListener rather than
        // this card's onClick.
        holder.commentsNumText.setText(PraiseView.formatCount(data.sortTime));
        holder.likeNumText.setText(PraiseView.formatCount(data.expireTime));
        holder.commentsNumText.setOnClickListener(clickListener);
        holder.likeNumText.setOnClickListener(clickListener);
        holder.commentsDesText.setOnClickListener(clickListener);
        holder.likeDesText.setOnClickListener(clickListener);

        //hot comment
        bind(context, pageType, data, holder.followRoot);

    }

    @Override
    public void onClick(View view) {
        // All branches read the FeedBO from the card bound to the tapped view. The ins_video_img case
        // is reached only if some view with that id uses this listener. Taps on videoParent itself
        // are consumed by the touch listener.
        if (view != null) {
            CardDataBO cardData = cardDataOf(view);
            FeedBO data = (FeedBO) cardData.data;
            switch (view.getId()) {
                // Avatar and name taps open the author's page only for another user's post; on
                // your own post they do nothing. data.userId must be non-null for equals.
                case R.id.avatar_img:
                case R.id.name_layout:
                    if (!data.userId.equals(AccountManager.getInstance().getUserId())) {
                        AnchorAct.startWithVideo(context, data.userId, null, 1, true);

                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 11, data);
                        }
                    }
                    break;
                case R.id.ins_video_img:
                    if (pageType == 1) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                        tracer.put("kid", 2);
                        tracer.report();
                    }
                    // A detail open like this one is followed by onCardAction 11 in every branch
                    // that opens something.
                    DynamicDetailActivity.start(context, data, 3);
                    if (cardListener != null) {
                        cardListener.onCardAction((byte) 11, data);
                    }
                    break;
                case R.id.card_user_header:
                    // A header tap opens the detail screen in mode 3 only for other users' posts,
                    // tracing kid 1 when pageType is 1.
                    if (!data.userId.equals(AccountManager.getInstance().getUserId())) {
                        DynamicDetailActivity.start(context, data, 3);
                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 11, data);
                        }
                        if (pageType == 1) {
                            BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                            tracer.put("kid", 1);
                            tracer.report();
                        }
                    }
                    break;
                case R.id.feed_comment_img:
                    // A comment tap always reports a list-share trace with action 2, then opens
                    // the detail screen in mode 0.
                    BaseTracer tracer = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
                    tracer.put("types", pageType);
                    tracer.put("action", 2);
                    tracer.putString("kid", "").report();
                    if (pageType == 1) {
                        BaseTracer tracer2 = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                        tracer2.put("kid", 5);
                        tracer2.report();
                        VideoFollowFra.trackComment(1, (byte) 4);
                    }
                    DynamicDetailActivity.start(context, data, 0);
                    if (cardListener != null) {
                        cardListener.onCardAction((byte) 11, data);
                    }
                    break;

                case R.id.feed_delete_img:
                    if (cardListener != null) {
                        // Delete passes the whole CardDataBO rather than the FeedBO, with action
                        // 16, so the listener gets the card itself.
                        cardListener.onCardAction((byte) 16, cardData);
                    }
                    break;
                case R.id.feed_like_img:
                    // The like trace is reported before the rapid-click check, so it is sent even
                    // when the toggle is then skipped.
                    BaseTracer tracer1 = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
                    tracer1.put("types", pageType);
                    tracer1.put("action", 3);
                    tracer1.putString("kid", "").report();
                    if (!ClickUtil.isRapidClick()){
                        // Here the view is likeImg, whose like_animation_id tag bindVideoCard set;
                        // a view without that tag gives null.
                        ImageView tag = (ImageView)view.getTag(R.id.like_animation_id);
                        toggleLike(data, tag);
                        if (pageType == 1) {
                            BaseTracer tracer2 = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                            tracer2.put("kid", 4);
                            tracer2.report();
                            VideoFollowFra.trackLike(1, (byte) 4);
                        }
                    }
                    break;
                case R.id.feed_share_img:
                    BaseTracer tracer2 = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
                    tracer2.put("types", pageType);
                    tracer2.put("action", 1);
                    tracer2.putString("kid", "").report();
                    // Share builds a VideoDataInfo from the feed, sets its access status and
                    // refreshes it from the proxy, marks hasFlagAd, and posts a ShareEvent with
                    // shareMode 3 on the default EventBus.
                    VideoDataInfo dataInfo = FeedBO.fillVideoInfo(null, data);
                    dataInfo.infoProxy.access_status(1, 2);
                    dataInfo.refreshFromProxy();
                    dataInfo.hasFlagAd = true;
                    ShareEvent event = new ShareEvent();
                    event.videoInfo = dataInfo;
                    event.shareMode = 3;
                    EventBus.getDefault().post(event);
                    if (cardListener != null) {
                        cardListener.onCardAction((byte) 15, data);
                    }
                    break;
            }
        }
    }


    /**
     * Starts at the tapped view and climbs through parents while each one is a View, returning the
     * first holder tag that has a card. For example, a tap on likeImg climbs until it reaches the
     * item view tagged with the holder. If the climb reaches a parent that is not a View, or null,
     * it falls back to the last-bound field.
     */
    private CardDataBO cardDataOf(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Object tag = ((View) v).getTag();
            if (tag instanceof PersonalShortVideoCardHolder && ((PersonalShortVideoCardHolder) tag).cardData != null) {
                return ((PersonalShortVideoCardHolder) tag).cardData;
            }
        }
        return cardData;
    }


    /**
     * Finds every child view once, sets the constraint helpers' referenced ids in code, and tags
     * itself on the item view; cardData is replaced on each bind.
     */
    public static class PersonalShortVideoCardHolder extends RecyclerView.ViewHolder {

        CardDataBO cardData;

        //头部用户信息
        View headerView;
        RoundImageView avatarImage;
        TextView nameText;
        ImageView genderImg;
        ImageView levelImg;
        TextView publishTimeText;
        TextView reviewNumText;
        ImageView reviewNumIcon;

        //video
        public VisibilityFrameLayout videoParent;
        public ProgressBar videoProgress;
        public DetachedImageView videoResume;

        //底部互动的like和评论
        ImageView likeImg;
        ImageView commentImg;
        ImageView shareImg;
        ImageView deleteImg;
        ImageView animationImg;
        TextView commentsNumText;
        TextView likeNumText;
        TextView commentsDesText;
        TextView likeDesText;

        //视频描述
        Group nameGroup;
        Group descGroup;
        TextView descText;
        ViewGroup followRoot;

        public PersonalShortVideoCardHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.card_user_header);
            avatarImage = (RoundImageView) itemView.findViewById(R.id.avatar_img);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            genderImg = (ImageView) itemView.findViewById(R.id.gender_img);
            levelImg = (ImageView) itemView.findViewById(R.id.level_tv);
            publishTimeText = (TextView) itemView.findViewById(R.id.publish_time_tv);
            reviewNumText = (TextView) itemView.findViewById(R.id.review_num_tv);
            reviewNumIcon = (ImageView) itemView.findViewById(R.id.review_num_iv);
            videoParent = (VisibilityFrameLayout) itemView.findViewById(R.id.ins_video_parent);
            videoProgress = (ProgressBar) itemView.findViewById(R.id.progress_video_load);
            videoResume = (DetachedImageView) itemView.findViewById(R.id.iv_video_resume);
            likeImg = (ImageView) itemView.findViewById(R.id.feed_like_img);
            commentImg = (ImageView) itemView.findViewById(R.id.feed_comment_img);
            shareImg = (ImageView) itemView.findViewById(R.id.feed_share_img);
            deleteImg = (ImageView) itemView.findViewById(R.id.feed_delete_img);
            commentsNumText = (TextView) itemView.findViewById(R.id.ins_comments_num);
            likeNumText = (TextView) itemView.findViewById(R.id.ins_like_num);
            commentsDesText = (TextView) itemView.findViewById(R.id.ins_comments_des);
            likeDesText = (TextView) itemView.findViewById(R.id.ins_like_des);
            nameGroup = (Group) itemView.findViewById(R.id.name_layout);
            descGroup = (Group) itemView.findViewById(R.id.feed_desc_root);
            descText = (TextView) itemView.findViewById(R.id.ins_img_desc);
            followRoot = (ViewGroup) itemView.findViewById(R.id.video_follow_root);
            // barrier1 tracks the follow button and the description, and barrier tracks the like
            // button; the Groups below are given their member ids the same way.
            Barrier path = (Barrier) itemView.findViewById(R.id.barrier1);
            path.setReferencedIds(new int[]{R.id.img_follow_cheez, R.id.ins_img_desc});

            Barrier imgPath = (Barrier) itemView.findViewById(R.id.barrier);
            imgPath.setReferencedIds(new int[]{R.id.feed_like_img});

            descGroup.setReferencedIds(new int[]{R.id.ins_img_desc});
            nameGroup.setReferencedIds(new int[]{R.id.name_tv, R.id.gender_img, R.id.level_tv});
            // This plain tag is what bindVideoCard casts and what cardDataOf searches for.
            itemView.setTag(this);

        }
    }


}
