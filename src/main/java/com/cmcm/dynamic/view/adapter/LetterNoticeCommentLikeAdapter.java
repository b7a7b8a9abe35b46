/*
 * Shows a list of notices about feed posts: likes, comments and replies. `addFeeds` and
 * `clearFeeds` fill the backing list, and neither one notifies observers itself. `getView`
 * inflates a row or reuses one through a `ViewHolder`. It then binds the user, cover and time,
 * chooses the play or replay marker by `feedType`, and hands off to `bindTypeVisibility`, which
 * picks the like, comment or reply layout from `noticeType`. Taps on the avatar or name open the
 * user page, and taps on the content open the detail screen through `openDetail`. Short-video rows
 * also open the video player.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.FeedNoticeBo;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.dynamic.view.widget.NoticeTagLayout;
import com.cmcm.dynamic.view.widget.ViewUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class LetterNoticeCommentLikeAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing list for every row. It is created in the constructor, so it is never null, and only
     * `addFeeds` and `clearFeeds` change it.
     */
    private List<FeedNoticeBo> feedList;
    /**
     * Used to inflate rows, read strings and colors, and start every activity launched from a row.
     */
    Context context;

    public LetterNoticeCommentLikeAdapter(Context context) {
        this.context = context;
        feedList = new ArrayList<>();
    }

    public int getCount() {
        return feedList.size();
    }

    /**
     * A null list is ignored. Items are appended after the existing ones, so paging calls build up
     * the list in order.
     */
    public final void addFeeds(List<FeedNoticeBo> mFeedList) {
        if (mFeedList != null) {
            feedList.addAll(mFeedList);
        }
    }

    public final void clearFeeds() {
        feedList.clear();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from `feedList` in `getView`, not through this method, which
        // always returns null.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means a new row: it is inflated and its child lookups are cached in the tag.
        // A recycled row reuses the cached holder, so every field set below must be reset on each
        // bind.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_comment_or_like, null);
            holder.headImg = (RoundImageView) view.findViewById(R.id.item_notice_head_img);
            holder.coverImg = (RoundRectImageView) view.findViewById(R.id.item_notice_cover);
            holder.likeIcon = (ImageView) view.findViewById(R.id.item_notice_like);
            holder.replayText = (TextView) view.findViewById(R.id.item_notice_replay);
            holder.playIcon = (ImageView) view.findViewById(R.id.item_notice_play);
            holder.genderIcon = (ImageView) view.findViewById(R.id.item_notice_gender);
            holder.nameText = (TextView) view.findViewById(R.id.item_notice_name);
            holder.levelText = (TextView) view.findViewById(R.id.item_notice_level);
            holder.titleText = (TextView) view.findViewById(R.id.item_notice_title);
            holder.timeText = (TextView) view.findViewById(R.id.item_notice_time);
            holder.contentLayout = (FrameLayout) view.findViewById(R.id.item_notice_layout);
            holder.tagLayout = (NoticeTagLayout) view.findViewById(R.id.item_notice_layout_tag);
            holder.nameContainer = (LinearLayout) view.findViewById(R.id.notice_name_container);
            holder.userLayout = view.findViewById(R.id.layout_notice_user);
            holder.bodyLayout = view.findViewById(R.id.layout_notice_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binds only positions from 0 to size-1; with three items, that is 0, 1 and 2. Any other
        // position returns the view unbound.
        if (i >= 0 && i <= feedList.size() - 1 && holder != null) {
            FeedNoticeBo bo = feedList.get(i);

            if (bo != null) {
                final String feedType = bo.feedType;
                final String noticeType = bo.noticeType;

                // `bo.user` is dereferenced without a check, so a notice without a user throws
                // here.
                holder.headImg.loadImage(bo.user.face, R.drawable.default_icon);
                holder.headImg.setVirefiedType(bo.user.isVerified);
                // Final copy so the anonymous listener can capture the current row's notice.
                final FeedNoticeBo finalBo = bo;
                holder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnchorAct.startWithVideo(context, finalBo.user.uid, null, 14, true);
                    }
                });

                holder.nameText.setText(bo.user.nickname);

                // The sex value is passed as a string. A result of -1 means there is no icon, so
                // the view is hidden rather than left with a recycled image.
                int gender =  AccountInfo.getGenderIcon(bo.user.sex + "", 4);
                if (gender != -1) {
                    holder.genderIcon.setVisibility(View.VISIBLE);
                    holder.genderIcon.setImageResource(gender);
                } else {
                    holder.genderIcon.setVisibility(View.GONE);
                }

                // The level is drawn only as a background bitmap. The text is cleared so nothing
                // sits on top of that image.
                holder.levelText.setBackground(new BitmapDrawable(Commons.checkString(bo.user.level)));
                holder.levelText.setText("");

                holder.tagLayout.setData(bo);
                holder.coverImg.loadImage(bo.content.cover, R.drawable.bg_ins_img);
                holder.timeText.setText(TimeUtil.formatTimeAgo(bo.time));

                // The row's notice is stored on the content frame so the shared `onClick` of this
                // adapter can find it. Because it is reset on every bind, a recycled frame always
                // opens the notice it currently shows.
                holder.contentLayout.setTag(bo);
                holder.contentLayout.setOnClickListener(this);

                final FeedNoticeBo finalBo2 = bo;
                holder.nameContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnchorAct.startWithVideo(context, finalBo2.user.uid, null, 14, true);
                    }
                });

                // These listeners are set only for SHORT_VIDEO rows. They are cleared first so
                // a recycled row of another type does not open a short video.
                holder.userLayout.setOnClickListener(null);
                holder.coverImg.setOnClickListener(null);
                holder.bodyLayout.setOnClickListener(null);



                // A switch on a string throws if `feedType` is null. An unmatched type falls to
                // `default`, which changes neither the markers nor the notice-type views.
                switch (feedType) {
                case "VIDEO":
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.replayText.setVisibility(View.GONE);
                    bindTypeVisibility(holder, bo, noticeType);

                    break;
                case "IMG":
                    holder.playIcon.setVisibility(View.GONE);
                    holder.replayText.setVisibility(View.GONE);
                    bindTypeVisibility(holder, bo, noticeType);

                    break;
                case "SHORT_VIDEO":
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.replayText.setVisibility(View.GONE);
                    bindTypeVisibility(holder, bo, noticeType);

                    // Short videos open the player from the content area and the cover
                    if (!bo.noticeType.equalsIgnoreCase("LIKE")) {
                        final ViewHolder holder1 = holder;
                        final FeedNoticeBo finalBo3 = bo;

                        holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The player is set up from an empty `VideoDataInfo` whose video
                                // id is set from the feed id. The body path also adds the
                                // `extra_dynamic_comment_like` extra and passes 22, whereas the
                                // cover path passes 32 with no extra.
                                VideoDataInfo mVideo = new VideoDataInfo("");
                                mVideo.infoProxy.access_vid(finalBo3.feedId, 2);
                                Intent intent = new Intent();
                                intent.putExtra("extra_dynamic_comment_like", 1);
                                CMVideoPlayerFragment.launch(
                                        context,
                                        intent,
                                        mVideo,
                                         null,
                                        holder1.coverImg.getDrawingCache(), 22, "32", -1, null, null, (byte) 0, (byte) 0);
                            }
                        });
                    }

                    // Unlike the avatar and name listeners, this one passes false as the last
                    // argument to `startWithVideo`.
                    holder.userLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnchorAct.startWithVideo(context, finalBo2.user.uid, null, 14, false);
                        }
                    });

                    // New finals are needed here because the ones declared inside the LIKE check
                    // above are out of scope.
                    final ViewHolder holder1 = holder;
                    final FeedNoticeBo finalBo3 = bo;
                    holder.coverImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoDataInfo mVideo = new VideoDataInfo("");
                            mVideo.infoProxy.access_vid(finalBo3.feedId, 2);
                            Intent intent = new Intent();
                            CMVideoPlayerFragment.launch(
                                    context,
                                    intent,
                                    mVideo,
                                     null,
                                    holder1.coverImg.getDrawingCache(), 32, "32", -1, null, null, (byte) 0, (byte) 0);
                        }
                    });

                    break;
                case "REPLAY":
                    holder.playIcon.setVisibility(View.GONE);
                    holder.replayText.setVisibility(View.VISIBLE);
                    bindTypeVisibility(holder, bo, noticeType);

                    break;
                default:
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Switches the tag strip, like icon and title between the like, comment and reply layouts. An
     * unmatched notice type leaves all three as the recycled row had them.
     */
    private void bindTypeVisibility(ViewHolder holder, FeedNoticeBo bo, String type) {
        if ("LIKE".equalsIgnoreCase(type)) {
            holder.tagLayout.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);

        } else if ("COMMENT".equalsIgnoreCase(type)) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(bo.commentContent);
            // A recycled reply row may still carry a text click listener and a link movement
            // method. Both are removed so a comment row's title is plain text.
            holder.titleText.setOnClickListener(null);
            holder.titleText.setMovementMethod(null);
            holder.titleText.setClickable(false);
        } else if ("REPLY".equalsIgnoreCase(type)) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            bindAtMention(holder, bo);
        }
    }

    private void bindAtMention(ViewHolder holder, final FeedNoticeBo bo) {
        String atName;

        // `getUserId()` is called on the result, so a null user id throws here.
        if (AccountManager.getInstance().getUserId().equals(bo.parentUid)) {
            atName = "@" + context.getString(R.string.main_bottom_me);
        } else {
            atName = "@" + bo.parentNickname;
        }

        // A null `commentContent` is concatenated as the text "null".
        String mStr = atName + " " + bo.commentContent;

        SpannableString sp = new SpannableString(mStr);
        sp.setSpan(new ViewUtils.Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().getUserId().equals(bo.parentUid)) {
                    AnchorAct.startWithVideo(context, bo.parentUid, null, 14, true);
                }
            }
        }), 0, atName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, atName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.titleText.setText(sp);
        // A tap on the text outside the span opens the feed detail.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(bo);
            }
        });

        // A `ClickableSpan` receives touches only while a `LinkMovementMethod` is set, so without
        // this line the "@name" link would not respond.
        holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public final void openDetail(FeedNoticeBo bo) {
        // Maps the feed type string to `FeedBO.FeedType`. Any value other than IMG, VIDEO, REPLAY
        // or SHORT_VIDEO becomes null and is passed on unchanged. A null `feedType` throws on the
        // first `equals`.
        FeedBO.FeedType feedType = bo.feedType.equals("IMG") ? FeedBO.FeedType.INS_IMAGE : bo.feedType.equals("VIDEO") ?
                FeedBO.FeedType.INS_VIDEO :
                bo.feedType.equals("REPLAY") ? FeedBO.FeedType.REPLAY : bo.feedType.equals("SHORT_VIDEO") ? FeedBO.FeedType.SHORT_VIDEO : null;

        // `bo.content` is dereferenced, so a notice without content throws here.
        DynamicDetailActivity.startById(context, bo.feedId, bo.feedUid, bo.content.contentId, feedType);
    }

    @Override
    public void onClick(View view) {
        // Only the content frame registers this listener, and its tag is the notice set in
        // `getView`.
        if (view.getId() == R.id.item_notice_layout) {
            FeedNoticeBo bo = (FeedNoticeBo) view.getTag();
            openDetail(bo);
        }
    }
    /**
     * Caches the child views of one row so a recycled view skips the `findViewById` lookups.
     */
    final class ViewHolder {
        RoundImageView headImg;
        RoundRectImageView coverImg;
        ImageView likeIcon;
        TextView replayText;
        ImageView playIcon;
        ImageView genderIcon;
        TextView nameText;
        TextView levelText;
        TextView titleText;
        TextView timeText;
        FrameLayout contentLayout;
        NoticeTagLayout tagLayout;
        LinearLayout nameContainer;
        View userLayout;
        View bodyLayout;
    }
}
