/*
 * Shows a list of recommended accounts in a RecyclerView, either as follow cards or as a trailing
 * "last" entry. setFriends copies the entries into the adapter and triggers a full rebind.
 * getItemViewType picks the kind of entry, onCreateViewHolder inflates a layout from that kind
 * plus layoutStyle, and onBindViewHolder fills it in. Each card's follow button is driven by
 * updateFollowButton: it reports tracing, sends a follow or unfollow request, then on the main
 * thread stores the server's answer in the friend's ship field and redraws. layoutStyle is shared
 * by creation, binding and click handling, and the constructor sets it to 1.
 */
package com.cmcm.user.recommend.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.dynamic.view.activity.RecommendFollowAct;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.adapter.FollowAdapter;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.XRoundRectImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over AnchorFriend entries; one AnchorFriend per row, with the row's look chosen per
 * entry and per layoutStyle.
 */
public class RecommendViewAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate layouts, read strings and colours, and start activities from click handlers.
     */
    Context context;

    /**
     * Backing list, created once in the constructor; setFriends refills this same list instead of
     * keeping the caller's list, so later changes to the caller's list do not reach the adapter.
     */
    private List<AnchorFriend> friends;

    /**
     * Read only by the follow tracing; nothing in this class assigns it, so it stays 0 and the
     * reported card value is 1.
     */
    private int cardType;

    /**
     * Selects between the two layout families: 1 uses the profile and anc_last layouts, any other
     * value uses the new and last layouts.
     */
    int layoutStyle = 0;

    /**
     * Compared with 1019 in the follow click handler to decide which tracing to report; nothing in
     * this class assigns it, so it keeps its default 0.
     */
    private int sourceId;

    /**
     * Notified when the last entry is clicked.
     */
    public OnCardListener cardListener;

    public DoFavorListener favorListener;

    public interface OnCardListener {

        void onCardClick();
    }

    public interface DoFavorListener {

    }

    /**
     * Starts with an empty list and layoutStyle 1, so rows use the profile-style layouts unless
     * layoutStyle is changed before binding.
     */
    public RecommendViewAdapterNew(Context context) {
        this.context = context;
        this.friends = new ArrayList<AnchorFriend>();
        this.layoutStyle = 1;

        String syslogStr = " data.size()) mRecList == " + Log.getStackTraceString(new Throwable());
    }

    /**
     * A null argument is ignored and leaves the current rows in place; otherwise the contents are
     * replaced and notifyDataSetChanged rebinds every visible row.
     */
    public final void setFriends(List<AnchorFriend> data) {
        if (data == null) {
            return;
        }
        String syslogStr = " data.size()) =" + data.size() + " " + Log.getStackTraceString(new Throwable());
        if (this.friends != null) {
            this.friends.clear();
            this.friends.addAll(data);
            notifyDataSetChanged();
        }

    }

    /**
     * Four layouts come from two choices: type 0 gives a LastViewHolder and any other type gives a
     * CardViewHolder, and layoutStyle 1 picks the profile or anc_last variant. Inflating with a
     * null parent means the XML root's layout parameters are not applied.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 0) {
            // last
            if (layoutStyle == 1) {
                return new LastViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_recommend_view_anc_last,
                                null));
            } else {
                return new LastViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_recommend_view_last,
                                null));
            }

        } else {
            if (layoutStyle == 1) {
                return new CardViewHolder(
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_recommend_view_profile, null));
            }
            return new CardViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_recommend_view_new, null));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (friends != null) {
            if (position < friends.size()) {
                AnchorFriend friend = friends.get(position);
                if (friend.broadcastCount == 1) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null || friends == null) {
            return;
        }
        final AnchorFriend friend = friends.get(position);
        if (viewHolder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
            if (cardViewHolder != null) {
                if (friend == null || friend.accountInfo == null) {
                    return;
                }
                final AccountInfo accountInfo = friend.accountInfo;
                // The name is set before the style branch because both card layouts show it.
                cardViewHolder.nameText.setText(accountInfo.nickname);
                if (layoutStyle == 1) {
                    //if status is living
                    boolean isLiving = accountInfo.isLive == 1;
                    // The living layout is shown only when isLive is 1, and the level image
                    // is hidden in both cases. Both branches set visibility so that recycled
                    // holders are reset.
                    if (isLiving) {
                        cardViewHolder.levelImage.setVisibility(View.GONE);
                        cardViewHolder.livingLayout.setVisibility(View.VISIBLE);
                    } else {
                        cardViewHolder.livingLayout.setVisibility(View.GONE);
                        cardViewHolder.levelImage.setVisibility(View.GONE);
                    }
                    // Tapping the round avatar opens AnchorAct for this user; an empty userId
                    // skips the launch.
                    cardViewHolder.roundCoverImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String userId = accountInfo.userId;
                            if (!TextUtils.isEmpty(userId)) {
                                AnchorAct.startWithVideo(context, userId, null, 6, true);
                            }

                            if (cardListener != null) {

                            }
                        }
                    });
                    cardViewHolder.roundCoverImage.setTag(accountInfo.face);
                    // The default avatar drawable is shown while the face image loads or if
                    // loading fails.
                    cardViewHolder.roundCoverImage.displayImage(accountInfo.face,
                            R.drawable.recommend_card_default_avatar,
                            new ImageUtils.LoadImageCallback() {
                                @Override
                                public final void onLoaded(String s, View view, Bitmap bitmap) {
                                }

                                @Override
                                public final void onLoadFailed(String s, View view, FailReason failReason) {
                                }
                            });
                } else {
                    // A createTime of 0 means no level, so the live tag is shown instead when
                    // isLive is 1. Any other value is cast to int and used as the level for
                    // the level image.
                    if (accountInfo.createTime == 0) {
                        cardViewHolder.levelImage.setVisibility(View.GONE);
                        cardViewHolder.liveTagText.setVisibility(
                                accountInfo.isLive == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        cardViewHolder.liveTagText.setVisibility(View.GONE);
                        context.getResources();
                        FollowAdapter.setLevelImage(cardViewHolder.levelImage,
                                (int) friend.accountInfo.createTime);
                    }

                    // Style 0 uses the Fresco cover image instead of the round one, with the same
                    // tap behaviour as in style 1.
                    cardViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String userId = accountInfo.userId;
                            if (!TextUtils.isEmpty(userId)) {
                                AnchorAct.startWithVideo(context, userId, null, 6, true);
                            }

                            if (cardListener != null) {

                            }
                        }

                    });
                    cardViewHolder.coverImage.loadUri(Uri.parse(accountInfo.face), null);
                }

                // The follow button is bound the same way in both styles.
                updateFollowButton(cardViewHolder.followText, friend);

                // set verify badge icon
                int resId = AccountInfo.getBadgeIcon(accountInfo.isVerified);
                // getBadgeIcon returns -1 when there is no badge, and the view is then hidden so a
                // recycled holder does not keep an earlier badge.
                if (resId != -1) {
                    cardViewHolder.verifyImage.setVisibility(View.VISIBLE);
                    cardViewHolder.verifyImage.setImageResource(resId);
                } else {
                    cardViewHolder.verifyImage.setVisibility(View.GONE);
                }
            }
        } else if (viewHolder instanceof LastViewHolder) {
            final LastViewHolder lastViewHolder = (LastViewHolder) viewHolder;
            if (lastViewHolder != null) {
                // The last entry opens RecommendFollowAct only in style 0, but cardListener is
                // notified in either style.
                lastViewHolder.lastLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (layoutStyle == 0) {
                            RecommendFollowAct.launch(context);
                        }
                        if (cardListener != null) {
                            cardListener.onCardClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the button from friend.ship and attaches the click handler. For example, ship 1 shows
     * "following" with the following background, and any other ship value shows "anchor_follow" in
     * style 1 or "follow" otherwise. The friend is stored as the view's tag so that async results
     * can check whether the view still shows this friend.
     */
    final void updateFollowButton(final TextView textView, final AnchorFriend friend) {
        if (textView == null || friend == null) {
            return;
        }

        boolean hasFollow = friend.ship == 1;
        if (layoutStyle == 1) {
            textView.setText(
                    hasFollow ? context.getString(R.string.following) :
                            context.getString(R.string.anchor_follow));
        } else {
            textView.setText(
                    hasFollow ? context.getString(R.string.following) :
                            context.getString(R.string.follow));
        }

        textView.setBackgroundResource(
                hasFollow ? R.drawable.follow_btn_following : R.drawable.follow_btn_follow);

        textView.setTextColor(context.getResources().getColor(R.color.white_ff));
        textView.setTag(friend);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing runs only when layoutStyle is not 1. With sourceId 1019 a
                // kewl_followsuggest event is also reported, and with cardType 0 the first
                // argument to traceFollowSuggest is 1 because 0 + 4 is not 0.
                if (sourceId == 1019) {
                    if (layoutStyle != 1) {
                        BaseTracer baseTracer =
                                new BaseTracerImpl("kewl_followsuggest");
                        baseTracer.put("datatype", 2);
                        baseTracer.put("card", cardType == 0 ? 1 : 2);
                        baseTracer.put("section", 1);
                        baseTracer.report();
                        RecommendManager.traceFollowSuggest(
                                cardType + 4 == 0 ? 0 : 1,
                                friend.accountInfo.userId,
                                friend.newFans);
                    }
                } else {
                    if (layoutStyle != 1) {
                        RecommendManager
                                .traceFollowSuggest(6, friend.accountInfo.userId, friend.newFans);
                    }
                }
                // Clicks stay disabled until the success or error callback re-enables them, so
                // repeated taps cannot send overlapping requests.
                textView.setClickable(false);

                if (textView == null || friend == null || friend.accountInfo == null) {
                    return;
                }
                boolean isFollowed = friend.ship == 1; // 0 or 1
                // The request asks for the opposite of the current state: ship 1 sends false to
                // unfollow, and any other value sends true to follow.
                FollowCommonManager
                        .followUserWithScene(10001, friend.accountInfo.userId,
                                !isFollowed, new FollowCommonManager.FollowCommonCallBack() {
                                    @Override
                                    public final void onSuccess(Object o, final boolean isFollow) {
                                        // Posted to the main thread because the work updates
                                        // views.
                                        MainThreadHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                textView.setClickable(true);
                                                if (isFollow) {
                                                    // Local state is taken from the server's isFollow
                                                    // rather than flipped locally. The button is then
                                                    // redrawn from that state if it still shows this friend.
                                                    friend.ship = 1;
                                                } else {
                                                    friend.ship = 0;
                                                }
                                                // If the holder was recycled to another friend
                                                // meanwhile, the tag no longer matches. Only the
                                                // model is updated then, and the row is redrawn from
                                                // the new ship value when it is next bound.
                                                if (textView.getTag() == friend) {
                                                    updateFollowButton(textView, friend);
                                                }
                                                if (favorListener != null) {

                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public final void onError() {
                                        // On error the button is only re-enabled; ship is
                                        // unchanged, so the button keeps its previous state.
                                        MainThreadHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                textView.setClickable(true);
                                            }
                                        });
                                    }
                                });

            }

        });
    }

    /**
     * Holder for the trailing entry; only its clickable layout is looked up.
     */
    static final class LastViewHolder extends RecyclerView.ViewHolder {
        public View lastLayout;

        public LastViewHolder(View view) {
            super(view);
            lastLayout = view.findViewById(R.id.follow_user_last_layout);
        }
    }

    /**
     * Looks up the views of both card styles. Binding reads coverImage, liveTagText and the level
     * image only in style 0, and roundCoverImage and livingLayout only in style 1.
     */
    static final class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public FrescoImageWarpper coverImage;
        public ImageView verifyImage;
        public TextView followText;
        public TextView liveTagText;
        public ImageView levelImage;
        public LinearLayout livingLayout;
        public XRoundRectImageView roundCoverImage;

        public CardViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            coverImage = (FrescoImageWarpper) view.findViewById(R.id.cover_img);
            verifyImage = (ImageView) view.findViewById(R.id.verify_img);
            followText = (TextView) view.findViewById(R.id.follow_tv);
            liveTagText = (TextView) view.findViewById(R.id.follow_live_tag);
            levelImage = (ImageView) view.findViewById(R.id.follow_user_level);
            livingLayout = (LinearLayout) view.findViewById(R.id.status_living);
            roundCoverImage = (XRoundRectImageView) view.findViewById(R.id.cover_img_round);
        }
    }

}
