/*
 * Renders a video post from a feed as a home-page card, using the same two creation paths as the
 * image card to reach bindCardData. Each InsVideoCardHolder stores its own CardDataBO. onClick
 * finds that card by walking up from the clicked view to the holder's tag, instead of using
 * per-view card tags. A single tap on the video area launches CMVideoPlayerFragment, with the
 * view's drawing cache and a short-video key built from dataKey, which bindViewHolder sets. The
 * share button is hidden and has no branch in onClick.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.content.Intent;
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
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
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
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.DetachedImageView;
import com.cmcm.view.VisibilityFrameLayout;

public class InsVideoCard extends CommentBaseCard implements View.OnClickListener {

    /**
     * Holds the subCName from the last bindViewHolder call. createItemView does not set it, so on
     * that path it keeps its earlier value, or null if none was set.
     */
    private String dataKey;

    @Override public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String subCName) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.card_ins_video_follow, parent, false);
        view.setTag(R.id.card_id, this);
        return new InsVideoCardHolder(view);
    }

    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String subCName) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        // Stored before the range check, so even a skipped position updates the key.
        this.dataKey = subCName;
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).size() - 1;
        if (position < 0 || position > size) {
            return;
        }
        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).get(position);
        bindCardData(holder.itemView, data);
        // The card is recorded with its key and position only after binding, and only on the
        // RecyclerView path.
        recordCardItem(subCName, data, position);
    }

    @Override
    public final View createItemView(int position, View convertView, String subCName, Context context) {
        this.context = context;
        // A convertView is reused only if its plain tag is an InsVideoCardHolder; otherwise a new
        // layout is inflated and tagged by the holder constructor. position is not range-checked
        // here.
        if (convertView == null || !(convertView.getTag() instanceof InsVideoCardHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_ins_video_follow, null);
            new InsVideoCardHolder(convertView);
        } else {
            InsVideoCardHolder holder = (InsVideoCardHolder) convertView.getTag();
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).get(position);
        bindCardData(convertView, data);
        return convertView;
    }

    /**
     * Not assigned in this class. Whatever value it holds when the video is tapped goes unchanged
     * to CMVideoPlayerFragment.launch.
     */
    public VideoListDownloadWrapper downloadWrapper;

    private void bindCardData(View convertView, CardDataBO cardData) {
        // The listener is called before cardData is updated, so during onCardClick the field still
        // names the previously bound card.
        if (this.cardListener != null) {
            this.cardListener.onCardClick(this.pageType, cardData);
        }
        this.cardData = cardData;

        final InsVideoCardHolder holder = (InsVideoCardHolder) convertView.getTag();
        // Per-row copy that findCardData returns. The field on the card only ever holds the last
        // bound card.
        holder.cardData = cardData;
        FeedBO feed = (FeedBO) cardData.data;
        // The video container is given the resume icon and the load progress bar of this row.
        holder.insVideoParent.setVideoResum(holder.videoResumeImg);
        holder.insVideoParent.setVideoProgress(holder.progressVideoLoad);
        holder.avatarImg.loadImage(feed.userFace, R.drawable.default_icon);
        holder.avatarImg.setVirefiedImg(feed.thumbnail);
        holder.avatarImg.setLabelSize(DimenUtils.dpToPx(12), DimenUtils.dpToPx(12));
        holder.avatarImg.setOnClickListener(this);
        // The holder constructor never sets insImgAnimation. This lookup is what gives the like
        // button's like_animation_id tag a view.
        holder.insImgAnimation = (ImageView)convertView.findViewById(R.id.ins_img_animation);
        updateVisibility(holder.insImgAnimation, feed);
        holder.nameTv.setText(feed.userName);
        // Always hidden, because onClick has no share branch for this card.
        holder.feedShareImg.setVisibility(View.GONE);
        holder.nameLayout.setOnClickListener(this);
        // The gender icon comes from feed.viewCount as a string, and -1 hides it. Level, relative
        // time and review text come from shareCount, addTime and updateTime.
        int genderResId = AccountInfo.getGenderIcon(feed.viewCount + "", 4);
        if (genderResId != -1) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(genderResId);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }
        holder.levelTv.setImageBitmap(UserUtils.getLevelBitmap(feed.shareCount));
        holder.publishTimeTv.setText(TimeUtil.formatTimeAgo(feed.addTime));
        holder.reviewNumTv.setText(feed.updateTime + "");
        holder.insVideoParent.loadImage(feed.videoUrl, R.drawable.default_bg_new);
        // Enables the drawing cache so getDrawingCache in the single-tap handler can return a
        // bitmap of what the container shows.
        holder.insVideoParent.setDrawingCacheEnabled(true);
        final GestureDetector detector = new GestureDetector(context,
                new CustomSimpleOnGestureListener(feed, new CustomSimpleOnGestureListener.EventCalllBack() {
                    @Override
                    public boolean onSingleTap(FeedBO bo) {
                        // Tracking for pageType 1 only, with kid 2 as in the ins_video_img branch
                        // of onClick.
                        if (InsVideoCard.this.pageType == 1) {
                            // 统计ins的点击量
                            BaseTracer insclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", bo.feedId);
                            insclick.put("kid", 2);
                            insclick.report();

                            PostALGDataUtil.postFunctionActive(1202);
                        }

                        // Builds the player's VideoDataInfo from the feed with no existing info.
                        // The intent extra is set to 0 before launch.
                        VideoDataInfo info = FeedBO.fillVideoInfo(null, bo);
                        Intent intent = new Intent();
                        intent.putExtra("extra_dynamic_comment_like", 0);

                        // The player gets the downloadWrapper field, the container's cached
                        // bitmap, the short-video key derived from dataKey, and the inherited
                        // layoutType and layoutStyle.
                        CMVideoPlayerFragment.launch(InsVideoCard.this.context, intent, info, downloadWrapper,
                                holder.insVideoParent.getDrawingCache(), 33, HomePageDataMgr.toShortVideoKey(dataKey), -1, null, null,
                                layoutType, layoutStyle);
                        if(InsVideoCard.this.cardListener != null){
                            InsVideoCard.this.cardListener.onCardAction((byte) 11, bo);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(FeedBO feed) {
                        // A double tap only likes. It performs the like button's click so the
                        // rapid-click guard and tracking in onClick still apply; it returns false
                        // when already liked.
                        if (!feed.liked) {
                            return holder.feedLikeImg.callOnClick();
                        }
                        return false;
                    }
                }));
        // Consuming every touch means the video container's taps are handled only by the gesture
        // detector.
        holder.insVideoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        // Unlike the image card, visibility is toggled on the description text itself rather than
        // on the feedDescRoot group.
        if (!TextUtils.isEmpty(feed.title)) {
            holder.insImgDesc.setVisibility(View.VISIBLE);
            holder.insImgDesc.setText(feed.title);
        } else {
            holder.insImgDesc.setVisibility(View.GONE);
        }
        if (feed.liked) {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_black);
        }
        holder.feedLikeImg.setTag(R.id.like_animation_id,holder.insImgAnimation);
        holder.feedLikeImg.setOnClickListener(this);
        holder.feedCommentImg.setOnClickListener(this);
        // The delete button is shown and clickable only on the signed-in user's own posts;
        // TextUtils.equals tolerates a null userId.
        if (TextUtils.equals(feed.userId, AccountManager.getInstance().getUserId())) {
            holder.feedDeleteImg.setVisibility(View.VISIBLE);
            holder.feedDeleteImg.setOnClickListener(this);
        } else {
            holder.feedDeleteImg.setVisibility(View.GONE);
        }
        holder.cardUserHeader.setOnClickListener(this);
        // The comment count comes from sortTime and the like count from expireTime. Taps on the
        // counters and their labels go to the inherited clickListener.
        holder.insCommentsNum.setText(CommonsSDK.formatCount(feed.sortTime));
        holder.insLikeNum.setText(CommonsSDK.formatCount(feed.expireTime));
        holder.insCommentsNum.setOnClickListener(this.clickListener);
        holder.insLikeNum.setOnClickListener(this.clickListener);
        holder.insCommentsDes.setOnClickListener(this.clickListener);
        holder.insLikeDes.setOnClickListener(this.clickListener);

        // The inherited bind fills videoFollowRoot after all other views are set.
        bind(context, this.pageType, feed, holder.videoFollowRoot);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // None of the clickable views carry a card tag here, so the card is found through the view
        // hierarchy.
        CardDataBO cardData = findCardData(view);
        if (cardData != null && cardData.data instanceof FeedBO) {
            FeedBO feedBO = (FeedBO) cardData.data;
            // Header taps are ignored on one's own post. Otherwise they open the detail with mode
            // 3, report action 17 and, on pageType 1, track kid 1.
            if (id == R.id.card_user_header) {
                if (feedBO.userId.equals(AccountManager.getInstance().getUserId())) {
                    return;
                }
                CalvaTraClient.getInstance().delegate.openFeedDetail(context, feedBO, 3);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 11, feedBO);
                }

                if(this.pageType == 1){
                    // 统计ins的点击量
                    BaseTracer headerclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    headerclick.put("kid", 1);
                    headerclick.report();
                }
            } else if (id == R.id.avatar_img || id == R.id.name_layout) {
                if (feedBO.userId.equals(AccountManager.getInstance().getUserId())) {
                    return;
                }
                CalvaTraClient.getInstance().delegate.openUserPage(context, feedBO.userId, 1, true);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 11, feedBO);
                }
            } else if (id == R.id.feed_like_img) {
                // Repeated taps are dropped before toggleLike, which receives the animation view
                // tagged in bindCardData.
                if (ClickUtil.isRapidClick()) {
                    return;
                }
                toggleLike(feedBO, (ImageView) view.getTag(R.id.like_animation_id));
                if(this.pageType == 1){
                    // 统计ins的点击量
                    BaseTracer likeclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    likeclick.put("kid", 4);
                    likeclick.report();

                    // Passes 2 as the second argument, where the image card passes 1.
                    VideoFollowFra.trackLike(1, (byte) 2);
                }
            } else if (id == R.id.ins_video_img) {
                if(this.pageType == 1){
                    // 统计ins的点击量
                    BaseTracer insclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    insclick.put("kid", 2);
                    insclick.report();
                }
                CalvaTraClient.getInstance().delegate.openFeedDetail(context, feedBO, 3);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 11, feedBO);
                }
            } else if (id == R.id.feed_comment_img) {
                if(this.pageType == 1){
                    // 统计ins的点击量
                    BaseTracer commentclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    commentclick.put("kid", 5);
                    commentclick.report();

                    VideoFollowFra.trackComment(1, (byte) 2);
                }
                // The comment button opens the detail with mode 0, while the header and video
                // branches use 3.
                CalvaTraClient.getInstance().delegate.openFeedDetail(context, feedBO, 0);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 11, feedBO);
                }
            } else if (id == R.id.feed_delete_img) {
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 16, (Object) cardData);
                }
            }
        }
    }

    /**
     * Walks from the clicked view up through its parents while each parent is a View, and stops at
     * the first plain tag that is an InsVideoCardHolder. A click on feed_like_img climbs to the
     * card root, whose tag is the holder, and returns that row's card. If no holder is found, it
     * falls back to the last bound card.
     */
    private CardDataBO findCardData(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Object tag = ((View) v).getTag();
            if (tag instanceof InsVideoCardHolder) {
                return ((InsVideoCardHolder) tag).cardData;
            }
        }
        return this.cardData;
    }

    /**
     * Looks up every child view once. insImgAnimation and cardData are filled in by bindCardData
     * instead.
     */
    public static class InsVideoCardHolder extends RecyclerView.ViewHolder {


        View cardUserHeader;
        RoundImageView avatarImg;
        TextView nameTv;
        ImageView genderImg;
        ImageView levelTv;
        TextView publishTimeTv;
        TextView reviewNumTv;
        public VisibilityFrameLayout insVideoParent;
        public ProgressBar progressVideoLoad;
        public DetachedImageView videoResumeImg;
        ImageView feedLikeImg;
        ImageView feedCommentImg;
        ImageView feedShareImg;
        ImageView feedDeleteImg;
        TextView insCommentsNum;
        TextView insLikeNum;
        TextView insCommentsDes;
        TextView insLikeDes;
        Group nameLayout;
        Group feedDescRoot;
        TextView insImgDesc;
        ViewGroup videoFollowRoot;
        ImageView insImgAnimation;
        /**
         * Set on every bind; findCardData reads it so a click acts on this row's card.
         */
        CardDataBO cardData;

        public InsVideoCardHolder(View itemView) {
            super(itemView);
            cardUserHeader = itemView.findViewById(R.id.card_user_header);
            avatarImg = (RoundImageView) itemView.findViewById(R.id.avatar_img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            genderImg = (ImageView) itemView.findViewById(R.id.gender_img);
            levelTv = (ImageView) itemView.findViewById(R.id.level_tv);
            publishTimeTv = (TextView) itemView.findViewById(R.id.publish_time_tv);
            reviewNumTv = (TextView) itemView.findViewById(R.id.review_num_tv);
            insVideoParent = (VisibilityFrameLayout) itemView.findViewById(R.id.ins_video_parent);
            progressVideoLoad = (ProgressBar) itemView.findViewById(R.id.progress_video_load);
            videoResumeImg = (DetachedImageView) itemView.findViewById(R.id.iv_video_resume);
            feedLikeImg = (ImageView) itemView.findViewById(R.id.feed_like_img);
            feedCommentImg = (ImageView) itemView.findViewById(R.id.feed_comment_img);
            feedShareImg = (ImageView) itemView.findViewById(R.id.feed_share_img);
            feedDeleteImg = (ImageView) itemView.findViewById(R.id.feed_delete_img);
            insCommentsNum = (TextView) itemView.findViewById(R.id.ins_comments_num);
            insLikeNum = (TextView) itemView.findViewById(R.id.ins_like_num);
            insCommentsDes = (TextView) itemView.findViewById(R.id.ins_comments_des);
            insLikeDes = (TextView) itemView.findViewById(R.id.ins_like_des);
            nameLayout = (Group) itemView.findViewById(R.id.name_layout);
            feedDescRoot = (Group) itemView.findViewById(R.id.feed_desc_root);
            insImgDesc = (TextView) itemView.findViewById(R.id.ins_img_desc);
            videoFollowRoot = (ViewGroup) itemView.findViewById(R.id.video_follow_root);
            // barrier1
            Barrier barrier1 = (Barrier) itemView.findViewById(R.id.barrier1);
            // The barriers and groups get their referenced ids in code. The name group covers
            // name_tv, gender_img and level_tv.
            barrier1.setReferencedIds(new int[]{R.id.img_follow_cheez, R.id.ins_img_desc});

            //barrier
            Barrier barrier = (Barrier) itemView.findViewById(R.id.barrier);
            barrier.setReferencedIds(new int[]{R.id.feed_like_img});

            // feed_desc_root
            feedDescRoot.setReferencedIds(new int[]{R.id.ins_img_desc});
            // name_layout
            nameLayout.setReferencedIds(new int[]{R.id.name_tv, R.id.gender_img, R.id.level_tv});
            // Must stay: bindCardData, the convertView check and findCardData all find the holder
            // through the root's plain tag.
            itemView.setTag(this);
        }
    }
}
