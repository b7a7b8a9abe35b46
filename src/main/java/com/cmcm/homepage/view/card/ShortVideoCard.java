/*
 * Renders a short-video feed card from the home-page card list and routes its taps. Binding starts
 * in bindViewHolder (RecyclerView path) or createItemView (adapter path). Both fetch the
 * CardDataBO at a position from HomePageDataMgr and hand it to bindView, which fills the
 * ShortVideoCardHolder stored in the item view's tag. bindView tags each clickable child with its
 * CardDataBO and registers this card as the listener, so onClick reads the card back from the
 * tapped view and picks a branch by view id. Taps on the video area go through a GestureDetector
 * instead: a single tap opens the player and a double tap triggers the like button.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.cmcm.cmlive.activity.event.ShareEvent;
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

import java.util.List;

import de.greenrobot.event.EventBus;

public class ShortVideoCard extends CommentBaseCard implements View.OnClickListener {

    /**
     * Passed unchanged to CMVideoPlayerFragment.launch on a single tap; this class never assigns
     * it, so it stays null unless the owner sets it.
     */
    public VideoListDownloadWrapper downloadWrapper;
    /**
     * Data key from the latest bind; the single-tap handler converts it with
     * HomePageDataMgr.toShortVideoKey before launching the player.
     */
    private String dataKey;
    /**
     * Height-to-width ratio applied to followRoot. bindView overwrites it on every bind and resets
     * it to 0.75 when the feed has no size.
     */
    private float aspectRatio = 0.75f;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String dataKey) {
        // Kept because bindView, onClick and the gesture callbacks all use the card's context
        // rather than a view's.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.card_short_video_follow, parent, false);
        // The card itself goes under the card_id tag; the holder constructor separately stores
        // itself as the plain tag.
        view.setTag(R.id.card_id, this);
        return new ShortVideoCardHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position,
                               Context context, String dataKey) {
        if (null == holder || null == holder.itemView || null == context) {
            return;
        }

        this.dataKey = dataKey;

        List<?> dataBOList = HomePageDataMgr.getInstance().getCards(
                HomePageDataMgr.DataType.HOME_PAGE, dataKey);

        int size = dataBOList.size();
        // Guards against stale positions: with 5 cards, position 5 or -1 returns without binding,
        // and an empty list rejects every position.
        if (position < 0 || position > size - 1) {
            return;
        }

        CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        View cardView = holder.itemView;
        bindView(cardView, cardData);
        recordCardItem(dataKey, cardData, position);
    }

    @Override
    public final View createItemView(int position, View convertView,
                               String dataKey, Context context) {
        this.context = context;
        this.dataKey = dataKey;
        View view;
        if (convertView == null || !(convertView.getTag() instanceof ShortVideoCardHolder)) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.card_short_video_follow, null);
            // The result is not kept because the constructor stores the holder as the view's plain
            // tag, which bindView reads back.
            new ShortVideoCardHolder(view);
        } else {
            view = convertView;
        }

        // This path does no range check, so position must be valid for the list under dataKey.
        CardDataBO cardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, dataKey).get(position);
        bindView(view, cardData);
        return view;
    }

    private void bindView(View view, final CardDataBO cardData) {

        if (cardListener != null) {
            cardListener.onCardClick(pageType, cardData);
        }

        // onClick falls back to this field only for views that carry no card tag.
        this.cardData = cardData;
        // The view must have been built with ShortVideoCardHolder, whose constructor set this tag;
        // any other tag fails the cast.
        final ShortVideoCardHolder holder = (ShortVideoCardHolder)view.getTag();
        final FeedBO data = (FeedBO)cardData.data;
        // Each clickable view carries its own card so onClick acts on the row that was tapped.
        holder.userHeader.setTag(R.id.card_id, cardData);
        holder.avatarImg.setTag(R.id.card_id, cardData);
        holder.nameGroup.setTag(R.id.card_id, cardData);
        holder.shareImg.setTag(R.id.card_id, cardData);
        holder.likeImg.setTag(R.id.card_id, cardData);
        holder.commentImg.setTag(R.id.card_id, cardData);
        holder.deleteImg.setTag(R.id.card_id, cardData);

        // The video container gets the resume icon and the loading bar so it can show them itself.
        holder.videoParent.setVideoResum(holder.videoResume);
        holder.videoParent.setVideoProgress(holder.progressBar);


        //头像logo综合处理
        holder.avatarImg.loadImage(data.userFace, R.drawable.default_icon);
        holder.avatarImg.setVirefiedImg(data.thumbnail);
        holder.avatarImg.setLabelSize(DimenUtils.dpToPx(12.0f), DimenUtils.dpToPx(12.0f));
        holder.avatarImg.setOnClickListener(this);

        // Looked up on every bind because the holder constructor does not fetch this view.
        holder.animationImg = (ImageView) view.findViewById(R.id.ins_img_animation);
        updateVisibility(holder.animationImg, data);

        holder.nameTv.setText(data.userName);
        holder.shareImg.setVisibility(View.VISIBLE);
        holder.shareImg.setOnClickListener(this);
        holder.nameGroup.setOnClickListener(this);

        int genderRes = AccountInfo.getGenderIcon(data.viewCount+"", 4);
        if (genderRes != -1) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(genderRes);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }
        holder.levelImg.setImageBitmap(UserUtils.getLevelBitmap(data.shareCount));
        holder.publishTimeTv.setText(TimeUtil.formatTimeAgo(data.addTime));
        holder.reviewNumIv.setVisibility(View.VISIBLE);
        holder.reviewNumTv.setVisibility(View.VISIBLE);
        holder.reviewNumTv.setText(data.updateTime+"");

        // A new detector is built on each bind so its callbacks capture this row's FeedBO and
        // holder; a recycled view gets a new touch listener that replaces the old one.
        final GestureDetector mGesture = new GestureDetector(context,
                new CustomSimpleOnGestureListener(data, new CustomSimpleOnGestureListener.EventCalllBack() {
                    @Override
                    public final boolean onSingleTap(FeedBO bo) {

                        // On the moments page (pageType 1) a video tap is logged with kid 2, the
                        // same code onClick uses for ins_video_img.
                        if (pageType == 1)
                        {
                            BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", bo.feedId);
                            tracer.put("kid", 2);
                            tracer.report();
                            PostALGDataUtil.postFunctionActive(1202);
                        }
                        VideoDataInfo videoDataInfo = FeedBO.fillVideoInfo(null, bo);
                        Intent it = new Intent();
                        it.putExtra("extra_dynamic_comment_like", 0);
                        // The cover bitmap now shown goes to the player, or null when the cover is
                        // not a BitmapDrawable.
                        Bitmap bm = extractBitmap(holder.videoParent.getImageView());
                        // The two launches differ only in the source argument: 10 on the moments
                        // page, 2 elsewhere.
                        if (pageType == 1)
                        {
                            CMVideoPlayerFragment.launch(context, it, videoDataInfo, downloadWrapper, bm, 10, HomePageDataMgr.toShortVideoKey(dataKey), -1, null, null, (byte) 0, (byte) 0);
                        } else {
                            CMVideoPlayerFragment.launch(context, it, videoDataInfo, downloadWrapper, bm, 2, HomePageDataMgr.toShortVideoKey(dataKey), -1, null, null, (byte) 0, (byte) 0);
                        }

                        if(cardListener != null){
                            // Action 11 is the same code onClick sends after opening a feed or a
                            // user page.
                            cardListener.onCardAction((byte) 11, bo);
                        }

                        return true;
                    }

                    @Override
                    public final boolean onDoubleTap(FeedBO bo) {
                        boolean isDoubleClickLike = false;
                        // A double tap only ever likes: on an already liked feed it returns false
                        // and nothing toggles. callOnClick runs this card's onClick for
                        // feed_like_img, so the same tracking, rapid-click check and toggleLike
                        // apply.
                        if (!bo.liked)
                        {
                            isDoubleClickLike = holder.likeImg.callOnClick();
                            return isDoubleClickLike;
                        }
                        return isDoubleClickLike;
                    }
                })
        );

        holder.videoParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                mGesture.onTouchEvent(event);
                // Returning true consumes every event, so the detector sees each full down-up
                // sequence and the container's own touch handling never runs.
                return true;
            }
        });

        if (!TextUtils.isEmpty(data.title))
        {
            holder.imgDescTv.setVisibility(View.VISIBLE);
            holder.imgDescTv.setText(data.title);
        } else {
            holder.imgDescTv.setVisibility(View.GONE);
        }

        // onClick's like branch reads this animation image back and passes it to toggleLike.
        holder.likeImg.setTag(R.id.like_animation_id, holder.animationImg);
        //是否收藏
        if (data.liked) {
            holder.likeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.likeImg.setImageResource(R.drawable.video_follow_like_black);
        }
        holder.likeImg.setOnClickListener(this);
        holder.commentImg.setOnClickListener(this);

        // Delete is shown only on the viewer's own posts; a GONE view gets no touches, so a
        // listener left from an earlier bind cannot fire.
        if(TextUtils.equals(data.userId, AccountManager.getInstance().getUserId())){
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(this);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
        }

        holder.userHeader.setOnClickListener(this);
        holder.commentsNumTv.setText(CommonsSDK.formatCount(data.sortTime));
        holder.likeNumTv.setText(CommonsSDK.formatCount(data.expireTime));
        // The count and label text views use the inherited clickListener, not this card's onClick.
        holder.commentsNumTv.setOnClickListener(clickListener);
        holder.likeNumTv.setOnClickListener(clickListener);
        holder.commentsDescTv.setOnClickListener(clickListener);
        holder.likeDescTv.setOnClickListener(clickListener);

        bind(context, pageType, data, holder.followRoot);

        // Height-to-width ratio of the cover, capped at 1.33
        if (data.width != 0 && data.height != 0)
        {
            // A 720x1280 portrait video gives 1280/720 ≈ 1.78, which is capped to 1.33; a 1280x720
            // landscape video gives 0.5625.
            aspectRatio = data.height*1.0f / data.width;
            if (aspectRatio > 1.33f)
            {
                aspectRatio = 1.33f;
            }
            holder.videoParent.loadImage(data.videoUrl, R.drawable.default_bg_new);
        } else {
            aspectRatio = 0.75f;
            holder.videoParent.loadImage(data.videoUrl, R.drawable.default_bg_new);
        }
        final ViewGroup.LayoutParams layoutParams = holder.followRoot.getLayoutParams();
        layoutParams.width = DimenUtils.getScreenWidth();
        // On a 1080 px wide screen a ratio of 1.33 gives 1436 px, 0.5625 gives 607 px and the 0.75
        // default gives 810 px; the int cast truncates.
        layoutParams.height = (int) (DimenUtils.getScreenWidth() * aspectRatio);
        holder.followRoot.setLayoutParams(layoutParams);

        if (data.isHidden())
        {
            holder.featureTv.setVisibility(View.VISIBLE);
        } else {
            holder.featureTv.setVisibility(View.GONE);
        }

        // The cheese badge shows only on the moments page and only for feeds that have a title.
        boolean showCheese = pageType == 1 && !TextUtils.isEmpty(data.title);
        holder.followCheezImg.setVisibility(showCheese ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles all card buttons for the cardData tagged on the clicked view, else the last-bound
     * one. Every branch needs cardData.data to be
     * a FeedBO.
     */
    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        int id = view.getId();
        Object tagged = view.getTag(R.id.card_id);
        // If the tag is missing or is not a CardDataBO, the last bound card is used.
        CardDataBO cardData = tagged instanceof CardDataBO ? (CardDataBO) tagged : this.cardData;
        if (cardData == null || !(cardData.data instanceof FeedBO)) {
            return;
        }

        FeedBO data = (FeedBO) cardData.data;
        if (id == R.id.card_user_header) {
            // Tapping your own header does nothing; the avatar and name branch below has the same
            // early return.
            if(data.userId.equals(AccountManager.getInstance().getUserId())){
                return;
            }

            // Opens feed detail with mode 3, the same mode the ins_video_img branch uses; the
            // comment button uses mode 0.
            CalvaTraClient.getInstance().liveInterface.openFeedDetail(context, data, 3);
            if (cardListener != null) {
                cardListener.onCardAction((byte) 11, data);
            }

            if (pageType == 1)
            {
                BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                tracer.put("kid", 1);
                tracer.report();
            }
        } else if (id == R.id.avatar_img || id == R.id.name_layout) {
            if(data.userId.equals(AccountManager.getInstance().getUserId())){
                return;
            }
            CalvaTraClient.getInstance().liveInterface.openUserPage(context, data.userId, 1, true);
            if (cardListener != null) {
                cardListener.onCardAction((byte) 11, data);
            }
        } else if (id == R.id.feed_like_img) {
            // This share-list event is reported before the rapid-click check, so throttled taps
            // are still logged with action 3.
            BaseTracer tracer6 = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
            tracer6.put("types", pageType);
            tracer6.put("action", 3);
            tracer6.putString("kid", "").report();
            if(ClickUtil.isRapidClick()) {
                return;
            }
            // bindView stored the animation image on the like button under like_animation_id.
            ImageView coverImg = (ImageView)view.getTag(R.id.like_animation_id);
            toggleLike(data, coverImg);

            if (pageType == 1)
            {
                BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                tracer.put("kid", 4);
                tracer.report();
                VideoFollowFra.trackLike(1, (byte) 4);
            }
        } else if (id == R.id.ins_video_img) {
            if (pageType == 1)
            {
                BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                tracer.put("kid", 2);
                tracer.report();
            }
            CalvaTraClient.getInstance().liveInterface.openFeedDetail(context, data, 3);
            if(cardListener != null){
                cardListener.onCardAction((byte) 11, data);
            }
        } else if (id == R.id.feed_comment_img) {
            BaseTracer tracer2 = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
            tracer2.put("types", pageType);
            tracer2.put("action",2);
            tracer2.putString("kid", "").report();
            if (pageType == 1)
            {
                BaseTracer tracer = new BaseTracerImpl("kewl_moments_cl").putString("vid", data.feedId);
                tracer.put("kid", 5);
                tracer.report();
                VideoFollowFra.trackComment(1, (byte) 4);
            }
            CalvaTraClient.getInstance().liveInterface.openFeedDetail(context, data, 0);
            if(cardListener != null){
                cardListener.onCardAction((byte) 11, data);
            }
        } else if (id == R.id.feed_delete_img) {
            if(cardListener != null){
                // Delete sends the whole CardDataBO with action 16; every other branch sends only
                // the FeedBO.
                cardListener.onCardAction((byte) 16, cardData);
            }

        } else if (id == R.id.feed_share_img) {

            BaseTracer tracer3 = new BaseTracerImpl("kewl_video_listshare").putString("videoid", data.feedId);
            tracer3.put("types", pageType);
            tracer3.put("action",1);
            tracer3.putString("kid", "").report();

            // Builds a VideoDataInfo from the feed, sets and refreshes its proxy access status,
            // and posts it in a ShareEvent with share mode 3 on the default EventBus.
            VideoDataInfo videoInfo = FeedBO.fillVideoInfo(null, data);
            videoInfo.infoProxy.access_status(1, 2);
            videoInfo.refreshFromProxy();
            videoInfo.hasFlagAd = true;

            ShareEvent event = new ShareEvent();
            event.videoInfo = videoInfo;
            event.shareMode = 3;
            EventBus.getDefault().post(event);

            if (cardListener != null) {
                cardListener.onCardAction((byte) 15, data);
            }
        }
    }

    /**
     * Returns the view's bitmap only when its drawable is a BitmapDrawable; a null view, a null
     * drawable or any other drawable type gives null.
     */
    public static Bitmap extractBitmap(ImageView imageView)
    {
        if (imageView == null)
        {
            return null;
        }
        Bitmap result = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable)
        {
            result = ((BitmapDrawable)drawable).getBitmap();
        }

        if (result == null)
        {
            drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable)
            {
                result = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        return result;
    }

    /**
     * Looks up every child of card_short_video_follow once and stores itself as the item view's
     * tag, which bindView depends on.
     */
    public static class ShortVideoCardHolder extends RecyclerView.ViewHolder {


        View userHeader;
        RoundImageView avatarImg;
        ImageView animationImg;
        TextView nameTv;
        ImageView genderImg;
        ImageView levelImg;
        TextView publishTimeTv;
        ImageView reviewNumIv;
        TextView reviewNumTv;
        public VisibilityFrameLayout videoParent;
        public ProgressBar progressBar;
        public DetachedImageView videoResume;
        ImageView likeImg;
        ImageView commentImg;
        ImageView shareImg;
        ImageView deleteImg;

        TextView commentsNumTv;
        TextView likeNumTv;

        TextView commentsDescTv;
        TextView likeDescTv;

        Group nameGroup;
        Group descGroup;

        TextView imgDescTv;
        TextView featureTv;

        ViewGroup followRoot;

        public ImageView followCheezImg;

        public ShortVideoCardHolder(View itemView) {
            super(itemView);

            userHeader = itemView.findViewById(R.id.card_user_header);
            avatarImg = (RoundImageView) itemView.findViewById(R.id.avatar_img);
            nameTv = (TextView)itemView.findViewById(R.id.name_tv);
            genderImg = (ImageView)itemView.findViewById(R.id.gender_img);
            levelImg = (ImageView)itemView.findViewById(R.id.level_tv);
            publishTimeTv = (TextView)itemView.findViewById(R.id.publish_time_tv);
            reviewNumTv = (TextView)itemView.findViewById(R.id.review_num_tv);
            reviewNumIv = (ImageView)itemView.findViewById(R.id.review_num_iv);
            videoParent = (VisibilityFrameLayout)itemView.findViewById(R.id.ins_video_parent);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_video_load);
            videoResume = (DetachedImageView)itemView.findViewById(R.id.iv_video_resume);
            likeImg = (ImageView) itemView.findViewById(R.id.feed_like_img);
            commentImg = (ImageView)itemView.findViewById(R.id.feed_comment_img);
            shareImg = (ImageView)itemView.findViewById(R.id.feed_share_img);
            deleteImg = (ImageView)itemView.findViewById(R.id.feed_delete_img);
            commentsNumTv = (TextView)itemView.findViewById(R.id.ins_comments_num);
            likeNumTv = (TextView)itemView.findViewById(R.id.ins_like_num);
            commentsDescTv = (TextView) itemView.findViewById(R.id.ins_comments_des);
            likeDescTv = (TextView)itemView.findViewById(R.id.ins_like_des);
            nameGroup = (Group)itemView.findViewById(R.id.name_layout);
            descGroup = (Group)itemView.findViewById(R.id.feed_desc_root);
            imgDescTv = (TextView)itemView.findViewById(R.id.ins_img_desc);
            featureTv = (TextView)itemView.findViewById(R.id.tv_feature);
            followRoot = (ViewGroup)itemView.findViewById(R.id.video_follow_root);
            followCheezImg = (ImageView)itemView.findViewById(R.id.img_follow_cheez);
            // Barrier and group membership is set in code. barrier1 spans the cheese badge and the
            // description, and barrier tracks the like button. nameGroup covers the name, gender
            // and level views, and its id, name_layout, maps to the user-page branch of onClick.
            Barrier barrier = (Barrier)itemView.findViewById(R.id.barrier1);
            barrier.setReferencedIds(new int[]{R.id.img_follow_cheez, R.id.ins_img_desc});
            barrier = (Barrier)itemView.findViewById(R.id.barrier);
            barrier.setReferencedIds(new int[]{R.id.feed_like_img});
            descGroup.setReferencedIds(new int[]{R.id.ins_img_desc});

            nameGroup.setReferencedIds(new int[]{R.id.name_tv, R.id.gender_img, R.id.level_tv});
            // bindView and createItemView read the holder back through this plain tag.
            itemView.setTag(this);
        }
    }


}
