/*
 * Base class for feed cards that show a comment and like section and let the user like or unlike a
 * feed. bind stores the context, feed and position, then builds a DynamicCommentHelper on the
 * parent's next pre-draw, or refreshes the existing helper when the feed is unchanged. The helper
 * is given the shared clickListener, which opens the feed detail screen in comments mode (1) or
 * likes mode (2). toggleLike updates feed.likes and feed.liked at once and sends the request
 * through sendLike, whose callback undoes the local change on failure. Both paths notify
 * cardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CommentBaseCard extends BaseCard {
    private static final String TAG = "CommentBaseCard";
    protected Context context;
    protected FeedBO feed;
    private LikePresenter presenter;
    /**
     * Written only in sendLike's callback, with the id of the feed whose request just finished.
     */
    private String feedId = "";
    protected int pageType = 1;

    protected DynamicCommentHelper commentHelper;
    protected int position;


    /**
     * Tap routing: comment count, comment description, dynamic comment and comment avatar open
     * comments mode; like count and like description open likes mode. Other ids are ignored.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id ==R.id.ins_comments_num) {
                openComments(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            } else if (id ==R.id.ins_comments_des) {
                openComments(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            } else if (id ==R.id.ins_like_num) {
                openLikes(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            } else if (id ==R.id.ins_like_des) {
                openLikes(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            } else if (id ==R.id.feed_dynamic_comment) {
                openComments(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            } else if (id ==R.id.feed_dynamic_comment_avator) {
                openComments(CommentBaseCard.this.context, CommentBaseCard.this.feed);
            }
        }
    };


    /**
     * The helper is rebuilt only when there is none or when feedbo is a different object (a
     * reference check), so rebinding the same feed only refreshes.
     */
    protected final void bind(final Context context, final int pos, final FeedBO feedbo, final ViewGroup parent) {
        this.context = context;
        this.feed = feedbo;
        this.position = pos;
        if (this.commentHelper == null || feedbo != this.commentHelper.feed) {
            // If the observer is no longer alive, no listener is added and the old helper stays in
            // place until a later bind.
            if (parent.getViewTreeObserver().isAlive()) {
                parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public final boolean onPreDraw() {
                        // The listener removes itself first, so the helper is built once per bind
                        // and not on every frame.
                        if (parent.getViewTreeObserver().isAlive()) {
                            parent.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        // Releases the previous helper before replacing it, so a recycled card
                        // never keeps two helpers for one parent.
                        if (CommentBaseCard.this.commentHelper != null) {
                            CommentBaseCard.this.commentHelper.release();
                            CommentBaseCard.this.commentHelper = null;
                        }
                        CommentBaseCard.this.commentHelper = new DynamicCommentHelper(parent, feedbo, CommentBaseCard.this.clickListener, pos);
                        CommentBaseCard.this.commentHelper.refresh();
                        return true;
                    }
                });
            }
        } else {
            this.commentHelper.refresh();
        }
    }

    protected static void openComments(Context context, FeedBO feedbo) {
        CalvaTraClient.getInstance().liveInterface.openFeedDetail(context, feedbo, 1);
    }

    protected static void openLikes(Context context, FeedBO feedbo) {
        CalvaTraClient.getInstance().liveInterface.openFeedDetail(context, feedbo, 2);
    }

    public final void setSourceType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * The request is sent with the state from before the toggle, and the local change is made
     * straight after. Unliking removes every entry whose uid equals the current user id: likes [A,
     * me, B] become [A, B]. Liking puts a new entry for the current user at the front: [A, B]
     * becomes [me, A, B].
     */
    public final void toggleLike(final FeedBO feed, ImageView likeAnimByDb) {
        sendLike(feed, feed.liked);
        if (feed.liked) {
            List<LikeBO> likelist = new ArrayList<>();
            for (int i = 0; i < feed.likes.size(); i++) {
                if (!feed.likes.get(i).uid.equals(AccountManager.getInstance().getUserId())) {
                    likelist.add(feed.likes.get(i));
                }
            }
            feed.likes = likelist;
            feed.liked = false;
        } else {
            LikeBO likeBO = new LikeBO();
            likeBO.uid = AccountManager.getInstance().getUserId();
            likeBO.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
            likeBO.face = AccountManager.getInstance().getCurrentAccount().face;
            List<LikeBO> likelist = new ArrayList<>();
            likelist.add(likeBO);
            for (int i = 0; i < feed.likes.size(); i++) {
                likelist.add(feed.likes.get(i));
            }
            feed.likes = likelist;
            feed.liked = true;
            if (likeAnimByDb != null) {
                // Tags the animation view with the feed id, which updateVisibility later checks
                // for.
                likeAnimByDb.setTag(feed.feedId);
                playLikeAnimation(likeAnimByDb);
            }
        }
        if (this.cardListener != null) {
            this.cardListener.onCardAction((byte) 14, null);
        }
    }

    /**
     * Each call replaces presenter with a new LikePresenter for this feed. The result is posted to
     * handler, so the update below runs on that handler's thread.
     */
    private void sendLike(final FeedBO feed, final boolean isLike) {
        this.presenter = new LikePresenter(feed);
        this.presenter.addLike(isLike, new AsyncActionCallback() {
            public final void onResult(final int result, final Object objParam) {
                CommentBaseCard.this.handler.post(new Runnable() {
                    public final void run() {
                        CommentBaseCard.this.feedId = feed.feedId;
                        // On failure, isLike is the state from before the toggle. If it was false,
                        // toggleLike had added the user, so every entry for the user is removed
                        // again. If it was true, the user is put back at the front, unless the
                        // list already holds an equal LikeBO by LikeBO's equals.
                        if (result != 1) {
                            // request failed: roll back the optimistic change to the like list
                            if (!isLike) {
                                List<LikeBO> newlikelist = new ArrayList<>();
                                for (int i = 0; i < feed.likes.size(); i++) {
                                    if (!feed.likes.get(i).uid.equals(AccountManager.getInstance().getUserId())) {
                                        newlikelist.add(feed.likes.get(i));
                                    }
                                }
                                feed.likes = newlikelist;
                            } else {
                                LikeBO likeBO = new LikeBO();
                                likeBO.uid = AccountManager.getInstance().getUserId();
                                likeBO.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
                                likeBO.face = AccountManager.getInstance().getCurrentAccount().face;
                                List<LikeBO> newlikelist = new ArrayList<>();
                                for (int i = 0; i < feed.likes.size(); i++) {
                                    newlikelist.add(feed.likes.get(i));
                                }
                                if (!newlikelist.contains(likeBO)) {
                                    newlikelist.add(0, likeBO);
                                }
                                feed.likes = newlikelist;
                            }
                            feed.liked = isLike;
                            ToastUtils.showResId(CommentBaseCard.this.context, R.string.connect_failure, 1);
                            LogHelper.d(CommentBaseCard.TAG, "addOrCancelLike isLike = " + isLike + ", result = " + result + ", objParam = " + objParam);
                        } else if (isLike) {
                            feed.expireTime--;
                        } else {
                            feed.expireTime++;
                        }
                        if (CommentBaseCard.this.cardListener != null) {
                            CommentBaseCard.this.cardListener.onCardAction((byte) 14, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Timeline in ms, with each scale pivoting on the view's centre (type 1 is RELATIVE_TO_SELF):
     * 0–200 scale 1→1.4 while fading in; 200–300 scale 1.4→1.0; 300–400 scale 1.0→1.1; 400–500
     * scale 1.1→1.0; 500–900 fade out. The set is built with false, so each child keeps its own
     * interpolator.
     */
    private void playLikeAnimation(final ImageView view) {
        view.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(200);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(200);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnimation2.setDuration(100);
        scaleAnimation2.setStartOffset(200);
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1, 0.5f, 1, 0.5f);
        scaleAnimation3.setDuration(100);
        scaleAnimation3.setStartOffset(300);
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, 1, 0.5f, 1, 0.5f);
        scaleAnimation4.setDuration(100);
        scaleAnimation4.setStartOffset(400);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
        alphaAnimation2.setDuration(400);
        alphaAnimation2.setStartOffset(500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation1);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);
        animationSet.addAnimation(scaleAnimation4);
        animationSet.addAnimation(alphaAnimation2);
        view.startAnimation(animationSet);
        // The listener is attached after start, and that is enough because only onAnimationEnd
        // does work. It hides the view and detaches the animation, which updateVisibility then
        // reads as finished.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Acts only on a view that toggleLike has tagged with a String. Such a view is shown while an
     * animation is still attached and hidden otherwise, so a rebound card does not keep a finished
     * heart visible.
     */
    protected static void updateVisibility(ImageView likeAnimByDb, FeedBO feed) {
        if (likeAnimByDb != null && feed != null) {
            Object object = likeAnimByDb.getTag();
            if (object != null && (object instanceof String)) {
                if (likeAnimByDb.getAnimation() == null) {
                    likeAnimByDb.setVisibility(View.GONE);
                } else {
                    likeAnimByDb.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
