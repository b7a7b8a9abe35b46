/*
 * Renders an image post from a feed as a home-page card. There are two creation paths: the
 * RecyclerView path (createViewHolder, then bindViewHolder) and the adapter-view path
 * (createItemView). Both look up the CardDataBO by position in HomePageDataMgr and pass it to
 * bindCardData. bindCardData fills an InsImgCardHolder from the FeedBO and tags each clickable
 * view with the card under R.id.card_id, so the single onClick can tell which card was tapped.
 * Touches on the image go to a GestureDetector rather than onClick. The cardData field keeps the
 * last bound card, and onClick falls back to it when a view carries no card tag.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.drawable.Animatable;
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
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.dynamic.presenter.FeedPresenter;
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
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.ServerFrescoImage;
import com.facebook.drawee.controller.ControllerListener;

import de.greenrobot.event.EventBus;

public class InsImgCard extends CommentBaseCard implements View.OnClickListener {

    /**
     * Inflates without attaching to the parent, which RecyclerView requires. The root gets this
     * card under R.id.card_id, while the InsImgCardHolder constructor puts itself in the root's
     * plain tag for bindCardData to read back.
     */
    @Override public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String subCName) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.card_ins_image_follow, parent, false);
        view.setTag(R.id.card_id, this);
        return new InsImgCardHolder(view);
    }

    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String subCName) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        // size is the last valid index, so only positions 0..size are bound. With 5 cards size is
        // 4 and position 5 returns early; with an empty list size is -1 and every position
        // returns.
        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).size() - 1;
        if (position < 0 || position > size) {
            return;
        }
        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).get(position);
        bindCardData(holder.itemView, data);

    }

    @Override
    public final View createItemView(int position, View convertView, String subCName, Context context) {
        this.context = context;
        // A convertView is reused only if its plain tag is an InsImgCardHolder. Otherwise a fresh
        // layout is inflated, and the holder constructor tags it so bindCardData can cast getTag.
        // This path does not range-check position, so the caller must pass a valid index.
        if (convertView == null || !(convertView.getTag() instanceof InsImgCardHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_ins_image_follow, null);
            new InsImgCardHolder(convertView);
        } else {
            InsImgCardHolder holder = (InsImgCardHolder) convertView.getTag();
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, subCName).get(position);
        bindCardData(convertView, data);
        return convertView;
    }

    private void bindCardData(View convertView, CardDataBO cardData) {
        // Stored before anything else so onClick can fall back to this card for any view without
        // its own R.id.card_id tag.
        this.cardData = cardData;
        // The listener hears onCardClick on every bind, not only when the user taps.
        if (this.cardListener != null) {
            this.cardListener.onCardClick(this.pageType, cardData);
        }

        // Relies on the root's plain tag set in the InsImgCardHolder constructor; a root built any
        // other way fails this cast.
        final InsImgCardHolder holder = (InsImgCardHolder) convertView.getTag();
        // Binding casts directly, while onClick checks cardData.data with instanceof first, so
        // only FeedBO cards may reach this method.
        FeedBO feed = (FeedBO) cardData.data;
        holder.avatarImg.loadImage(feed.userFace, R.drawable.default_icon);
        holder.avatarImg.setVirefiedImg(feed.thumbnail);
        holder.avatarImg.setLabelSize(DimenUtils.dpToPx(12), DimenUtils.dpToPx(12));
        holder.avatarImg.setOnClickListener(this);
        holder.avatarImg.setTag(R.id.card_id, cardData);
        holder.nameTv.setText(feed.userName);
        holder.nameLayout.setOnClickListener(this);
        holder.nameLayout.setTag(R.id.card_id, cardData);
        // The gender icon is looked up from feed.viewCount turned into a string. A result of -1
        // hides the view, so a recycled row never keeps an icon from its previous feed.
        int genderResId = AccountInfo.getGenderIcon(feed.viewCount + "", 4);
        if (genderResId != -1) {
            holder.genderImg.setVisibility(View.VISIBLE);
            holder.genderImg.setImageResource(genderResId);
        } else {
            holder.genderImg.setVisibility(View.GONE);
        }
        // The level bitmap comes from feed.shareCount, the relative time from addTime, and the
        // review count text from updateTime printed as a plain number.
        holder.levelTv.setImageBitmap(UserUtils.getLevelBitmap(feed.shareCount));
        holder.publishTimeTv.setText(TimeUtil.formatTimeAgo(feed.addTime));
        holder.reviewNumTv.setText(feed.updateTime + "");

        // The load-failure callbacks read the feed id back from this tag when they fire. They do
        // not use a captured variable, so they get whatever feed id the view holds at that moment.
        holder.insImg.setTag(feed.feedId);
        // Of all the Fresco callbacks, only onIntermediateImageFailed and onFailure act; both pass
        // the tagged feed id to deleteInsUpload.
        holder.insImg.loadImage(feed.videoUrl, R.drawable.default_bg_new, new ControllerListener() {
            @Override public void onSubmit(String id, Object callerContext) {

            }

            @Override public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

            }

            @Override public void onIntermediateImageSet(String id, Object imageInfo) {

            }

            @Override public void onIntermediateImageFailed(String id, Throwable throwable) {
                FeedPresenter.getInstance().deleteInsUpload((String) holder.insImg.getTag());
            }

            @Override public void onFailure(String id, Throwable throwable) {
                FeedPresenter.getInstance().deleteInsUpload((String) holder.insImg.getTag());
            }

            @Override public void onRelease(String id) {

            }
        });
        // A new detector is built on every bind, capturing this feed and holder.
        // CustomSimpleOnGestureListener hands the feed back to each callback.
        final GestureDetector detector = new GestureDetector(context,
                new CustomSimpleOnGestureListener(feed, new CustomSimpleOnGestureListener.EventCalllBack() {
                    @Override
                    public boolean onSingleTap(FeedBO feed) {
                        // Tracking only runs when pageType is 1. It uses the same kid 2 as the
                        // ins_img branch of onClick.
                        if (InsImgCard.this.pageType == 1) {
                            // 统计ins的点击量
                            BaseTracer insclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feed.feedId);
                            insclick.put("kid", 2);
                            insclick.report();

                            PostALGDataUtil.postFunctionActive(1202);
                        }

                        // Opens the feed detail with mode 3, then reports action 11 to the
                        // listener, the same pair the ins_img branch of onClick uses.
                        CalvaTraClient.getInstance().delegate.openFeedDetail(InsImgCard.this.context, feed, 3);
                        if (InsImgCard.this.cardListener != null) {
                            InsImgCard.this.cardListener.onCardAction((byte) 11, feed);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(FeedBO feed) {
                        // A double tap can only like, never unlike. It performs the like button's
                        // click, so it passes through onClick's rapid-click guard, toggleLike and
                        // the like tracking. On an already liked post it returns false.
                        if (!feed.liked) {
                            return holder.feedLikeImg.callOnClick();
                        }
                        return false;
                    }
                }));
        // Returning true consumes every touch. Taps on the image are therefore handled only by the
        // gesture detector, never by a click listener on insImg.
        holder.insImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        if (feed.liked) {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_red);
        } else {
            holder.feedLikeImg.setImageResource(R.drawable.video_follow_like_black);
        }
        // The animation view rides on the like button under R.id.like_animation_id; onClick reads
        // it back and passes it to toggleLike.
        holder.feedLikeImg.setTag(R.id.like_animation_id,holder.insImgAnimation);
        updateVisibility(holder.insImgAnimation, feed);
        holder.feedLikeImg.setOnClickListener(this);
        holder.feedLikeImg.setTag(R.id.card_id, cardData);
        holder.feedCommentImg.setOnClickListener(this);
        holder.feedCommentImg.setTag(R.id.card_id, cardData);
        holder.feedShareImg.setOnClickListener(this);
        holder.feedShareImg.setTag(R.id.card_id, cardData);
        holder.feedDeleteImg.setTag(R.id.card_id, cardData);
        // TextUtils.equals tolerates nulls. The delete button is shown and given a listener only
        // when the post's userId equals the signed-in account's id.
        if (TextUtils.equals(feed.userId, AccountManager.getInstance().getUserId())) {
            holder.feedDeleteImg.setVisibility(View.VISIBLE);
            holder.feedDeleteImg.setOnClickListener(this);
        } else {
            holder.feedDeleteImg.setVisibility(View.GONE);
        }
        holder.cardUserHeader.setOnClickListener(this);
        holder.cardUserHeader.setTag(R.id.card_id, cardData);

        // The inherited bind fills videoFollowRoot for this feed and page type.
        bind(context, pageType, feed, holder.videoFollowRoot);
        // The comment count comes from feed.sortTime and the like count from feed.expireTime, both
        // shortened by formatCount.
        holder.insCommentsNum.setText(CommonsSDK.formatCount(feed.sortTime));
        holder.insLikeNum.setText(CommonsSDK.formatCount(feed.expireTime));
        // These four counters go to the inherited clickListener, not to this card's onClick.
        holder.insCommentsNum.setOnClickListener(this.clickListener);
        holder.insLikeNum.setOnClickListener(this.clickListener);
        holder.insCommentsDes.setOnClickListener(this.clickListener);
        holder.insLikeDes.setOnClickListener(this.clickListener);

        // A null or empty title hides the whole description group; otherwise the title is shown in
        // insImgDesc.
        if (!TextUtils.isEmpty(feed.title)) {
            holder.feedDescRoot.setVisibility(View.VISIBLE);
            holder.insImgDesc.setText(feed.title);
        } else {
            holder.feedDescRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the branch by the clicked view's id. Every branch needs a card whose data is a FeedBO,
     * or the click does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(R.id.card_id);
        // Prefers the card tagged on the clicked view, so each row acts on its own card; the field
        // is only a fallback.
        CardDataBO cardData = tag instanceof CardDataBO ? (CardDataBO) tag : this.cardData;
        if (cardData != null && cardData.data instanceof FeedBO) {
            FeedBO feedBO = (FeedBO) cardData.data;
            int id = view.getId();
            // A tap on the header of one's own post does nothing. Otherwise it opens the detail,
            // reports action 17 and, on pageType 1, tracks kid 1.
            if (id == R.id.card_user_header) {
                if (feedBO.userId.equals(AccountManager.getInstance().getUserId())) {
                    return;
                }
                CalvaTraClient.getInstance().delegate.openFeedDetail(context, feedBO, 3);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 17, feedBO);
                }

                if (this.pageType == 1) {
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
                // Repeated taps in quick succession are dropped, including the click that a double
                // tap performs.
                if (ClickUtil.isRapidClick()) {
                    return;
                }
                toggleLike(feedBO, (ImageView) view.getTag(R.id.like_animation_id));
                if (this.pageType == 1) {
                    // 统计ins的点击量
                    BaseTracer likeclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    likeclick.put("kid", 4);
                    likeclick.report();

                    // The second argument here is 1; the video card passes 2 for the same call.
                    VideoFollowFra.trackLike(1, (byte) 1);
                }
            } else if (id == R.id.ins_img) {
                if (this.pageType == 1) {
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

                    VideoFollowFra.trackComment(1, (byte) 1);
                }
                CalvaTraClient.getInstance().delegate.openFeedDetail(context, feedBO, 3);
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 11, feedBO);
                }
            } else if (id == R.id.feed_share_img){
                if (this.pageType == 1) {
                    // 统计ins的点击量
                    BaseTracer insclick = new BaseTracerImpl("kewl_moments_cl").putString("vid", feedBO.feedId);
                    insclick.put("kid", 6);
                    insclick.report();
                }

                // The card does not share anything itself. It posts a ShareEvent on the default
                // EventBus with videoUrl as the text and mode 1, for a subscriber to handle.
                ShareEvent shareEvent = new ShareEvent();
                shareEvent.shareText = feedBO.videoUrl;
                shareEvent.shareMode = 1;
                EventBus.getDefault().post(shareEvent);
            } else if (id == R.id.feed_delete_img){
                // Unlike the other actions, delete passes the whole CardDataBO with action 16, not
                // the FeedBO.
                if (this.cardListener != null) {
                    this.cardListener.onCardAction((byte) 16, (Object) cardData);
                }
            }
        }
    }

    /**
     * Looks up every child view once, so binding never searches the tree again.
     */
    public static class InsImgCardHolder extends RecyclerView.ViewHolder {

        View cardUserHeader;
        RoundImageView avatarImg;
        ImageView insImgAnimation;
        TextView nameTv;
        ImageView genderImg;
        ImageView levelTv;
        TextView publishTimeTv;
        TextView reviewNumTv;
        ServerFrescoImage insImg;
        ImageView feedLikeImg;
        ImageView feedCommentImg;
        ImageView feedShareImg;
        ImageView feedDeleteImg;
        ViewGroup videoFollowRoot;
        TextView insCommentsNum;
        TextView insLikeNum;
        TextView insCommentsDes;
        TextView insLikeDes;
        Group nameLayout;
        Group feedDescRoot;
        TextView insImgDesc;

        public InsImgCardHolder(View itemView) {
            super(itemView);
            cardUserHeader = itemView.findViewById(R.id.card_user_header);
            avatarImg = (RoundImageView) itemView.findViewById(R.id.avatar_img);
            insImgAnimation = (ImageView) itemView.findViewById(R.id.ins_img_animation);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            genderImg = (ImageView) itemView.findViewById(R.id.gender_img);
            levelTv = (ImageView) itemView.findViewById(R.id.level_tv);
            publishTimeTv = (TextView) itemView.findViewById(R.id.publish_time_tv);
            reviewNumTv = (TextView) itemView.findViewById(R.id.review_num_tv);
            insImg = (ServerFrescoImage) itemView.findViewById(R.id.ins_img);
            feedLikeImg = (ImageView) itemView.findViewById(R.id.feed_like_img);
            feedCommentImg = (ImageView) itemView.findViewById(R.id.feed_comment_img);
            feedShareImg = (ImageView) itemView.findViewById(R.id.feed_share_img);
            feedDeleteImg = (ImageView) itemView.findViewById(R.id.feed_delete_img);
            videoFollowRoot = (ViewGroup) itemView.findViewById(R.id.video_follow_root);
            insCommentsNum = (TextView) itemView.findViewById(R.id.ins_comments_num);
            insLikeNum = (TextView) itemView.findViewById(R.id.ins_like_num);
            insCommentsDes = (TextView) itemView.findViewById(R.id.ins_comments_des);
            insLikeDes = (TextView) itemView.findViewById(R.id.ins_like_des);
            nameLayout = (Group) itemView.findViewById(R.id.name_layout);
            feedDescRoot = (Group) itemView.findViewById(R.id.feed_desc_root);
            insImgDesc = (TextView) itemView.findViewById(R.id.ins_img_desc);
            // barrier1
            Barrier barrier1 = (Barrier) itemView.findViewById(R.id.barrier1);
            // The barriers and groups get their referenced ids in code. The name group covers
            // name_tv, gender_img and level_tv; the description group covers ins_img_desc.
            barrier1.setReferencedIds(new int[]{R.id.img_follow_cheez, R.id.ins_img_desc});

            //barrier
            Barrier barrier = (Barrier) itemView.findViewById(R.id.barrier);
            barrier.setReferencedIds(new int[]{R.id.feed_like_img});

            // feed_desc_root
            feedDescRoot.setReferencedIds(new int[]{R.id.ins_img_desc});
            // name_layout
            nameLayout.setReferencedIds(new int[]{R.id.name_tv, R.id.gender_img, R.id.level_tv});
            // Must stay: bindCardData and the convertView check in createItemView both read this
            // holder from the root's plain tag.
            itemView.setTag(this);
        }
    }
}
