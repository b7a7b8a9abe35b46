/*
 * Renders one home-page short-video feed card, either as a RecyclerView holder or as a list
 * convertView. It looks up the CardDataBO at the given position in HomePageDataMgr and binds its
 * FeedBO into an AnchorShortVideoCardHolder. bindCardView makes the card itself the click listener
 * for the avatar, name, header, like, comment, share and delete views, and onClick dispatches on
 * the view id to open a profile or detail page, toggle a like, post a share event or ask
 * cardListener to delete the card. The fields cardData, context and channelId are overwritten on
 * every bind and read later by onClick and the tap callbacks. Taps on the video area go through a
 * GestureDetector instead: a single tap launches the video player and a double tap presses the
 * like button.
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
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 短视频主页卡片UI
 */
public class AnchorShortVideoCard extends CommentBaseCard implements View.OnClickListener {

    // onClick 的 AspectJ 连接点，用于点击埋点
    private static final JoinPoint.StaticPart onClickJoinPoint;
    /**
     * Set on each bind and read by the single-tap handler to build the short-video key handed to
     * the player.
     */
    private String channelId;
    /**
     * Passed unchanged into CMVideoPlayerFragment.launch; nothing in this class assigns it, so it
     * stays null unless a caller sets it.
     */
    public VideoListDownloadWrapper videoListWrapper; // 用于传递给下个页面

    static {
        // Describes onClick's signature once, so each click can cheaply build a JoinPoint for the
        // click-reporting aspect.
        Factory factory = new Factory("AnchorShortVideoCard.java", AnchorShortVideoCard.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.AnchorShortVideoCard",
                        "android.view.View", "v", "", "void"), 267);
    }

    /**
     * Inflates without attaching to the parent, which supplies only layout params. The holder
     * constructor sets the root's plain tag to the holder; bindCardView reads the holder back from
     * that tag.
     */
    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String channelId) {
        // Kept because later clicks and the GestureDetector built in bindCardView need it to start
        // activities.
        this.context = context;

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.card_short_video_follow, parent, false);
        // Keyed tag so code holding only the item view can get back to this card.
        itemView.setTag(R.id.card_id, this);
        return new AnchorShortVideoCardHolder(itemView);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String channelId) {
        // Skips everything for a null holder, item view or context, leaving the view as it was.
        if (holder != null && holder.itemView != null && context != null) {
            this.channelId = channelId;
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).size();
            // Only indexes 0 to count-1 are bound; with 3 cards, positions 0, 1 and 2 bind, while
            // -1 or 3 are skipped silently and the view keeps its old content.
            if(position >= 0 && position <= count-1) {
                CardDataBO lastCardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(position);
                View itemView = holder.itemView;
                bindCardView(itemView, lastCardData);
                // The card is recorded only after a successful bind, so skipped positions are
                // never reported.
                recordCardItem(channelId,lastCardData, position);
            }
        }
    }

    /**
     * List-adapter path. It reuses convertView only when its tag is this holder type and otherwise
     * inflates a fresh view, whose constructor sets the tag. Unlike bindViewHolder there is no
     * range check, so position must be a valid index into the channel's cards.
     */
    @Override
    public final View createItemView(int position, View convertView,
                                       String channelId, Context context) {
        this.context = context;
        this.channelId = channelId;
        View view;
        if (convertView != null && convertView.getTag() instanceof AnchorShortVideoCardHolder) {
            view = convertView;
            AnchorShortVideoCardHolder holder = (AnchorShortVideoCardHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.card_short_video_follow, null);
            AnchorShortVideoCardHolder holder = new AnchorShortVideoCardHolder(view);
        }

        // bindCardView finds the holder again through the view's tag.
        CardDataBO lastCardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(position);
        bindCardView(view, lastCardData);
        return view;
    }

    /**
     * Fills every holder view from the feed and installs the listeners. cardListener.onCardClick
     * is invoked on every bind, before cardData is replaced.
     */
    private void bindCardView(View rootView, final CardDataBO cardData) {
        if (cardListener != null) {
            cardListener.onCardClick(pageType, cardData);
        }
        // onClick reads the feed from this field, so it always holds the most recently bound
        // card's data.
        this.cardData = cardData;
        // Depends on the holder constructor having set the root's tag; any other tag fails this
        // cast.
        final AnchorShortVideoCardHolder holder = (AnchorShortVideoCardHolder) rootView.getTag();

        // cardData.data must be a FeedBO, or the cast throws.
        final FeedBO feedData = (FeedBO)cardData.data;

        // 视频截图
        holder.insVideoParent.setVideoResum(holder.videoResumeImage);
        holder.insVideoParent.setVideoProgress(holder.progressVideoLoad);
        int defavatar = R.drawable.default_icon;
        holder.avatarImg.loadImage(feedData.userFace, defavatar);

        // 个人标识图标
        holder.avatarImg.setVirefiedImg(feedData.thumbnail);

        // Makes the verified label a 12dp by 12dp square, converted to pixels for the current
        // density.
        holder.avatarImg.setLabelSize(DimenUtils.dp2px(12.0F), DimenUtils.dp2px(12.0F));
        holder.avatarImg.setOnClickListener(this);

        // Resolved again from the root on each bind; updateVisibility then shows or hides it from
        // the feed.
        holder.insImgAnimation = (ImageView) rootView.findViewById(R.id.ins_img_animation);
        updateVisibility(holder.insImgAnimation, feedData);

        // 用户名字
        holder.nameTv.setText(feedData.userName);
        holder.feedShareImg.setVisibility(View.VISIBLE);
        holder.feedShareImg.setOnClickListener(this);

        holder.nameLayout.setOnClickListener(this);

        // 用户性别年龄
        int level = AccountInfo.getGenderIcon(feedData.viewCount+"", 4);
        if (level != -1) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(level);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }

        // 用户等级
        holder.levelImg.setImageBitmap(Commons.getLevelBitmap(feedData.shareCount));

        // 上传时间
        holder.publishTimeTv.setText(TimeUtil.formatTimeAgo(feedData.addTime));
        // Both views are made visible unconditionally; the text is updateTime converted to a
        // string.
        holder.reviewNumImg.setVisibility(View.VISIBLE);
        holder.reviewNumTv.setVisibility(View.VISIBLE);
        holder.reviewNumTv.setText(feedData.updateTime + "");

        // Loads the cover into the container, using default_bg_new as the placeholder.
        holder.insVideoParent.loadImage(feedData.videoUrl, R.drawable.default_bg_new);

        // A new detector is built on every bind and captured by the touch listener below, so
        // gestures always act on this bind's feedData and holder.
        GestureDetector gestureDetector = new GestureDetector(context, new CustomSimpleOnGestureListener(feedData, new CustomSimpleOnGestureListener.EventCalllBack() {

            @Override
            public final boolean onSingleTap(final FeedBO inFeedData) {
                // 点击详情跳转到视频播放页面
                if (pageType == 1) {
                    // Only pageType 1 reports the moments click, with kid 2.
                    BaseTracer traceItem = new BaseTracerImpl("kewl_moments_cl")
                            .putString("vid", inFeedData.feedId);
                    traceItem.put("kid", 2);
                    traceItem.report();
                }

                // The cover currently shown is captured and handed to the player with the launch
                // arguments.
                Bitmap bitmap = ImageUtils.getBitmap(holder.insVideoParent.getImageView());

                // Builds the player's VideoDataInfo from the feed, passing null as the first
                // argument.
                VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null,
                        inFeedData);

                Intent intent = new Intent();
                intent.putExtra("extra_dynamic_comment_like", 0);

                // The two launches differ only in the fifth argument: 10 when pageType is 1 and 2
                // otherwise.
                if (pageType == 1) {
                    CMVideoPlayerFragment.launch(context, intent, videoInfo, videoListWrapper, bitmap, 10, HomePageDataMgr.toShortVideoKey(channelId), -1, null, null, (byte) 0, (byte) 0);
                } else {
                    CMVideoPlayerFragment.launch(context, intent, videoInfo, videoListWrapper, bitmap, 2, HomePageDataMgr.toShortVideoKey(channelId), -1, null, null, (byte) 0, (byte) 0);
                }

                if (cardListener != null) {
                    cardListener.onCardAction((byte) 11, inFeedData);
                }
                return true;
            }

            @Override
            public final boolean onDoubleTap(FeedBO FeedData) {
                // A double tap only ever likes: if the feed is already liked it returns false
                // without unliking. callOnClick routes through onClick with the like view, so
                // tracing, the rapid-click guard and toggleLike all run as for a normal tap.
                if (!FeedData.liked) {
                    return holder.feedLikeImg.callOnClick();
                }
                return false;
            }
        }));

        // Returning true consumes every touch, so the container's own click handling never runs;
        // taps on the video reach the code only through the detector.
        holder.insVideoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }

        });

        // 视频标题
        if (!TextUtils.isEmpty(feedData.title)) {
            holder.insImgDesc.setVisibility(View.VISIBLE);
            holder.insImgDesc.setText(feedData.title);
        } else {
            holder.insImgDesc.setVisibility(View.GONE);
        }

        // The like button carries its animation view as a tag so onClick can pass it to toggleLike
        // without the holder.
        holder.feedLikeImg.setTag(R.id.like_animation_id, holder.insImgAnimation);
        // The icon shows the stored liked state; toggleLike is the one that changes it later.
        if (feedData.liked) {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_black);
        }

        holder.feedLikeImg.setOnClickListener(this);
        holder.feedCommentImg.setOnClickListener(this);

        // 自己发布的动态才显示删除按钮
        if (TextUtils.equals(feedData.userId, AccountManager.getInstance().getUserId())) {
            holder.feedDeleteImg.setVisibility(View.VISIBLE);
            holder.feedDeleteImg.setOnClickListener(this);
        } else {
            holder.feedDeleteImg.setVisibility(View.GONE);
        }

        holder.userHeader.setOnClickListener(this);

        //评论数、点赞数字
        holder.insCommentsNum.setText(PraiseView.formatCount(feedData.sortTime));
        holder.insLikeNum.setText(PraiseView.formatCount(feedData.expireTime));

        // These four views use clickListener rather than this card, so their taps never reach
        // onClick.
        holder.insCommentsNum.setOnClickListener(clickListener);
        holder.insLikeNum.setOnClickListener(clickListener);
        holder.insCommentsDes.setOnClickListener(clickListener);
        holder.insLikeDes.setOnClickListener(clickListener);

        // Hands the follow-area root to the inherited bind as the last step, after all views are
        // set.
        bind(context, pageType, feedData, holder.videoFollowRoot);
    }

    /**
     * Builds the join point first, then dispatches on the view id. The aspect's onViewClickAOP
     * runs exactly once whether the switch finishes or throws, and any throwable is rethrown after
     * that report. cardData must already be bound to a FeedBO.
     */
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);

        //初始化日志Tracer实例
        BaseTracer baseTracer = null;
        //初始化事件实例
        ShareEvent event = null;
        try {
            if (view != null) {
                final FeedBO feedData = (FeedBO) cardData.data;
                switch (view.getId()) {
                    case R.id.avatar_img:
                    case R.id.name_layout:
                        // Tapping your own avatar or name does nothing; equals is called on
                        // feedData.userId, so that field must be non-null.
                        if (!feedData.userId.equals(AccountManager.getInstance().getUserId())) {
                            AnchorAct.startWithVideo(context, feedData.userId, null, 1, true);

                            if (cardListener != null) {
                                cardListener.onCardAction((byte) 11, feedData);
                            }
                        }
                        break;
                    // For other users' posts the header opens the detail page in mode 3 and
                    // notifies action 11; pageType 1 also logs kid 1.
                    case R.id.card_user_header:
                        if (!feedData.userId.equals(AccountManager.getInstance().getUserId())) {
                            DynamicDetailActivity.start(context, feedData, 3);

                            if (cardListener != null) {
                                cardListener.onCardAction((byte) 11, feedData);
                            }
                            if (pageType == 1) {
                                BaseTracer traceItem1 = new BaseTracerImpl("kewl_moments_cl")
                                        .putString("vid", feedData.feedId);
                                traceItem1.put("kid", 1);
                                traceItem1.report();
                            }
                        }
                        break;
                    // Opens the detail page in mode 3 for any author, not only other users, after
                    // the pageType 1 trace with kid 2.
                    case R.id.ins_video_img:
                        if (pageType == 1) {
                            BaseTracer traceItem = new BaseTracerImpl("kewl_moments_cl")
                                    .putString("vid", feedData.feedId);
                            traceItem.put("kid", 2);
                            traceItem.report();
                        }

                        // 转跳到动态详情页面：
                        DynamicDetailActivity.start(context, feedData, 3);

                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 11, feedData);
                        }

                        break;
                    case R.id.feed_comment_img:

                        // Every comment tap is reported as listshare action 2 before pageType is
                        // checked.
                        baseTracer = new BaseTracerImpl("kewl_video_listshare").putString("videoid", feedData.feedId);
                        baseTracer.put("types", pageType);
                        baseTracer.put("action", 2);
                        baseTracer.putString("kid", "").report();

                        if (pageType == 1) {
                            BaseTracer traceItem = new BaseTracerImpl("kewl_moments_cl")
                                    .putString("vid", feedData.feedId);
                            traceItem.put("kid", 5);
                            traceItem.report();

                            VideoFollowFra.trackComment(1, (byte) 4);
                        }

                        // Mode 0 here, while the header and video taps use mode 3.
                        DynamicDetailActivity.start(context, feedData, 0);

                        if (cardListener != null) {
                            cardListener.onCardAction((byte) 11, feedData);
                        }

                        break;
                    case R.id.feed_delete_img:
                        if (cardListener != null) {
                            // Sends the whole card rather than the feed, with action 16, so the
                            // listener can remove the card.
                            cardListener.onCardAction((byte) 16, (Object) cardData);
                        }
                        break;
                    case R.id.feed_like_img:
                        // The listshare trace is reported before the rapid-click check, so quick
                        // repeated taps are still counted even though they do not toggle.
                        baseTracer = new BaseTracerImpl("kewl_video_listshare").putString("videoid", feedData.feedId);
                        baseTracer.put("types", pageType);
                        baseTracer.put("action", 3);
                        baseTracer.putString("kid", "").report();

                        // Leaves the switch early, skipping the toggle and the moments trace.
                        if (ClickUtil.isRapidClick()) {
                            break;
                        }
                        // The animation view comes from the tag that bindCardView set on the like
                        // button.
                        toggleLike(feedData, (ImageView) view.getTag(R.id.like_animation_id));

                        if (pageType == 1) {
                            BaseTracer traceItem = new BaseTracerImpl("kewl_moments_cl")
                                    .putString("vid", feedData.feedId);
                            traceItem.put("kid", 4);
                            traceItem.report();

                            VideoFollowFra.trackLike(1, (byte) 4);
                        }

                        break;
                    case R.id.feed_share_img:
                        baseTracer = new BaseTracerImpl("kewl_video_listshare").putString("videoid", feedData.feedId);
                        baseTracer.put("types", pageType);
                        baseTracer.put("action", 1);
                        baseTracer.putString("kid", "").report();
                        // Builds a fresh VideoDataInfo, sets access_status(1, 2) on its proxy,
                        // refreshes it from the proxy and sets hasFlagAd before sharing.
                        VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null, feedData);
                        videoInfo.infoProxy.access_status(1, 2);
                        videoInfo.refreshFromProxy();
                        videoInfo.hasFlagAd = true;

                        // 分享渠道选择使用事件进行分发:
                        event = new ShareEvent();
                        event.videoInfo = videoInfo;
                        event.shareMode = 3;
                        EventBus.getDefault().post(event);

                        if (cardListener != null) {
                            // Shares are reported to the listener as action 15, unlike the action
                            // 11 used for navigation.
                            cardListener.onCardAction((byte) 15, feedData);
                        }
                        break;
                }
            }
        } catch (Throwable throwable) {
            //单击视图自动添加日志
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);

            throw throwable;
        }

        //单击视图自动添加日志
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }

    /**
     * Looks up every child view once and sets ConstraintLayout barriers and groups in code. Its
     * last step stores itself as the root's plain tag, which createItemView and bindCardView rely
     * on.
     */
    public static class AnchorShortVideoCardHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarImg;
        TextView nameTv;
        ImageView genderImg;
        ImageView levelImg;
        TextView publishTimeTv;
        TextView reviewNumTv;
        ImageView reviewNumImg;

        ImageView feedLikeImg;
        TextView insCommentsNum;
        ImageView feedCommentImg;
        TextView insLikeNum;
        View userHeader; // 动态发布人头像区域。
        Group nameLayout;

        public VisibilityFrameLayout insVideoParent;
        public ProgressBar progressVideoLoad;
        public DetachedImageView videoResumeImage;

        ImageView insImgAnimation;

        TextView insCommentsDes;
        ImageView feedShareImg;
        ImageView feedDeleteImg;
        TextView insLikeDes;

        Group feedDescRoot;
        TextView insImgDesc;
        ViewGroup videoFollowRoot;

        public AnchorShortVideoCardHolder(View view) { // 构造函数。
            super(view);
            userHeader = view.findViewById(R.id.card_user_header);
            avatarImg = view.findViewById(R.id.avatar_img);
            nameTv = view.findViewById(R.id.name_tv);
            genderImg = view.findViewById(R.id.gender_img);
            levelImg = view.findViewById(R.id.level_tv);
            publishTimeTv = view.findViewById(R.id.publish_time_tv);
            reviewNumTv = view.findViewById(R.id.review_num_tv);
            reviewNumImg = view.findViewById(R.id.review_num_iv);

            insVideoParent = view.findViewById(R.id.ins_video_parent);
            progressVideoLoad = view.findViewById(R.id.progress_video_load);
            videoResumeImage = view.findViewById(R.id.iv_video_resume);

            feedLikeImg = view.findViewById(R.id.feed_like_img);
            feedCommentImg = view.findViewById(R.id.feed_comment_img);
            feedShareImg = view.findViewById(R.id.feed_share_img);
            feedDeleteImg = view.findViewById(R.id.feed_delete_img);

            insCommentsNum = view.findViewById(R.id.ins_comments_num);
            insLikeNum = view.findViewById(R.id.ins_like_num);
            insCommentsDes = view.findViewById(R.id.ins_comments_des);
            insLikeDes = view.findViewById(R.id.ins_like_des);

            nameLayout = view.findViewById(R.id.name_layout);

            feedDescRoot = view.findViewById(R.id.feed_desc_root);
            insImgDesc = view.findViewById(R.id.ins_img_desc);

            videoFollowRoot = view.findViewById(R.id.video_follow_root);

            // barrier1 tracks the follow view and the description; barrier tracks only the like
            // button.
            Barrier barrier = view.findViewById(R.id.barrier1);
            barrier.setReferencedIds(new int[]{
                    R.id.img_follow_cheez,
                    R.id.ins_img_desc
            });

            Barrier barrier1 = view.findViewById(R.id.barrier);
            barrier1.setReferencedIds(new int[]{
                    R.id.feed_like_img
            });

            // feedDescRoot wraps only the description view, so its visibility affects that view
            // alone.
            feedDescRoot.setReferencedIds(new int[]{
                    R.id.ins_img_desc
            });

            // Referencing these three views makes the group's visibility apply to the name, gender
            // and level views together.
            nameLayout.setReferencedIds(new int[] {R.id.name_tv, R.id.gender_img, R.id.level_tv});

            // The tag is set last, once every field has been looked up.
            view.setTag(this);
        }
    }
}
