/*
 * Shows short-video comments in a list, each row bound from one CommentBO held in the public
 * comments list, which callers fill through addComments. getView inflates a row or reuses one,
 * binds the comment to it and adds click listeners. These forward to the Callback given at
 * construction, and item and avatar clicks also send a tracer event. A like tap changes the
 * selected flag and score locally through updateLikeState and then redraws, so the shown count
 * changes right after onLikeClick is called. The style value picks one of two colour schemes and
 * the comment style passed to the reply-span binder.
 */
package com.cmcm.dynamic.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.presenter.CommentPresenter;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.widget.ViewUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the avatar's click listener, and onClick tells that case apart by view id.
 */
public class ShortVideoCommentAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Read by index in getCount, getItemViewType and getView. addComments only appends and does
     * not call notifyDataSetChanged.
     */
    public List<CommentBO> comments = new ArrayList<>();

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Values 1 and 2 select the colour schemes in getView; any other value keeps the inflated
     * layout's colours and leaves commentStyle at 2.
     */
    private int style;
    /**
     * Compared with each comment's authorName to add the "(Poster)" suffix; null or empty turns
     * the suffix off.
     */
    private  String posterId;
    /**
     * May be null, and every listener checks it before forwarding.
     */
    Callback callback;

    private CommentPresenter commentPresenter;
    private LikePresenter likePresenter;

    // Sends a comment interaction event to the tracer
    static void reportAction(String reuserid,int action){
        // Action 1 is sent for a row click and action 2 for an avatar click, each with the current
        // account's user id.
        BaseTracer tracer = new BaseTracerImpl("kewl_video_comment").putString("reuserid ",reuserid);
        tracer.put("action", action);
        tracer.report();
    }
    public ShortVideoCommentAdapter(Activity activity,
                                    CommentPresenter commentPresenter,
                                    LikePresenter likePresenter,
                                    int style, String posterId,
                                    Callback callback) {
        this.activity = activity;
        this.commentPresenter = commentPresenter;
        this.likePresenter = likePresenter;
        this.style = style;
        this.posterId = posterId;
        this.callback = callback;
        inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
    }

    /**
     * Applies a like toggle to each comment whose userId matches s.userId. TextUtils.equals is
     * used, so two null ids match. selected true adds one to score and false subtracts one, then
     * the flag is copied. Every matching entry is changed, not just the first. Example: score 4
     * with s.selected true becomes 5 and selected; a later call with false brings it back to 4. A
     * null s is ignored.
     */
    public final void updateLikeState(CommentBO s) {
        if (s == null) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            if (TextUtils.equals(comments.get(i).userId, s.userId)) {
                CommentBO existingLiveMessageBO = comments.get(i);
                if (s.selected) {
                    existingLiveMessageBO.score++;
                } else {
                    existingLiveMessageBO.score--;
                }
                comments.get(i).selected = s.selected;
            }
        }
    }


    /**
     * Appends with no clearing or de-duplication, and a null list is ignored. The list only
     * redraws once the caller calls notifyDataSetChanged.
     */
    public final void addComments(List<CommentBO> s) {
        if (s == null) {
            return;
        }

        comments.addAll(s);
    }


    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Any non-null entry gets type 1. A null entry gets the BaseAdapter default type 0, and
     * getView binds nothing for that type.
     */
    @Override
    public int getItemViewType(int position) {
        CommentBO commentEntity = comments.get(position);
        if (commentEntity != null) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == 1) {
            CommentHolder holder;

            // Rows are inflated with no parent. The holder is kept as the view tag so that
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_short_video_comment, null);
                holder = new CommentHolder();
                holder.detailLayout = convertView.findViewById(R.id.layout_detailed_comment);
                holder.resendLayout = (ViewGroup) convertView.findViewById(R.id.layout_resend);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.txt_comment_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.txt_publish_time);
                holder.divider = (TextView) convertView.findViewById(R.id.txt_divider);
                holder.deleteDivider = (TextView) convertView.findViewById(R.id.txt_divider_delete);
                holder.likeLayout = convertView.findViewById(R.id.layout_like);
                holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
                holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like);
                holder.avatarBg = convertView.findViewById(R.id.avatar_img_bg);
                holder.hotIcon = (ImageView) convertView.findViewById(R.id.most_hot_icon);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            // A recycled view with no tag gives a null holder, and that view is returned without
            // binding.
            if (holder == null) {
                return convertView;
            }

            final CommentBO commentEntity = comments.get(position);

            // A deleted comment hides the detail area but keeps its row, so row positions stay
            // matched to indexes in comments.
            if (commentEntity.deleted) {
                holder.detailLayout.setVisibility(View.GONE);
                return convertView;
            }
            // Visibility has to be reset here because a recycled row may have been hidden for a
            // deleted comment.
            holder.detailLayout.setVisibility(View.VISIBLE);

            // The listener reads the comment from the view's keyed tag, which holds the comment
            // bound most recently. position is captured from this bind call.
            holder.detailLayout.setTag(R.id.layout_detailed_comment, commentEntity);
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        CommentBO commentBO = (CommentBO) v.getTag(R.id.layout_detailed_comment);
                        callback.onItemClick(commentBO, position);
                    }
                    reportAction(AccountManager.getInstance().getUserId(), 1);

                }
            });

            // The avatar image comes from content and its badge from replyCount. authorName is
            // stored as the tag that onClick passes to onUserClick.
            holder.avatar.displayImage(commentEntity.content, R.drawable.default_icon);
            holder.avatar.setVirefiedType(commentEntity.replyCount);
            holder.avatar.setTag(commentEntity.authorName);
            holder.avatar.setOnClickListener(this);

            // Both views are hidden on every bind, and nothing in this adapter shows them.
            holder.hotIcon.setVisibility(View.GONE);
            holder.avatarBg.setVisibility(View.GONE);

            // The icon follows selected. With style 2 the like-count colour changes too, while
            // style 1 sets one fixed colour further down.
            if (commentEntity.selected) {
                holder.likeIcon.setImageResource(R.drawable.live_short_video_comment_like_selected_ico_new);

                if(style == 2) {
                    holder.likeCount.setTextColor(Color.parseColor("#99FF42FF"));
                }
            } else {
                holder.likeIcon.setImageResource(R.drawable.live_short_video_comment_like_ico_new);

                if(style == 2) {
                    holder.likeCount.setTextColor(Color.parseColor("#99FFFFFF"));
                }
            }

            // A comment with visible false shows a resend control. onResend fires only while liked
            // is still false, and the tap sets liked to true, so later taps on the same entity do
            // nothing.
            if (commentEntity.visible) {
                holder.resendLayout.setVisibility(View.GONE);
            } else {
                holder.resendLayout.setVisibility(View.VISIBLE);
                holder.resendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            if (!commentEntity.liked) {
                                callback.onResend(commentEntity);
                            }
                        }
                        commentEntity.liked = true;
                    }
                });
            }

            // Calls the callback first, then toggles locally through a temporary CommentBO that
            // carries only userId and the flipped flag, then redraws. Example: selected false with
            // score 7 becomes selected with score 8 for every comment with that userId.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLikeClick(commentEntity);
                    }

                    CommentBO tmp = new CommentBO();
                    tmp.userId = commentEntity.userId;
                    tmp.selected = !commentEntity.selected;

                    updateLikeState(tmp);
                    notifyDataSetChanged();
                }
            });

            // The name view passes authorName to onUserClick, while replyToClickListener passes
            // replyToUid.
            View.OnClickListener userClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onUserClick(commentEntity.authorName);
                    }
                }
            };

            View.OnClickListener replyToClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onUserClick(commentEntity.replyToUid);
                    }
                }
            };

            View.OnClickListener commentItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onItemClick(commentEntity, position);
                    }
                }
            };

            String publishTime = TimeUtil.formatTimeAgo(commentEntity.createTime);

            // Passed to bindReplySpans. It stays 2 unless style is 2, in which case it becomes 1.
            int commentStyle = 2;

            if(style == 1) {
                holder.likeCount.setTextColor(Color.parseColor("#99333333"));
                holder.timeText.setTextColor(Color.parseColor("#99333333"));
                holder.divider.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
                holder.deleteDivider.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
            }else if(style == 2) {
                commentStyle = 1;
                holder.timeText.setTextColor(Color.parseColor("#99FFFFFF"));
                holder.divider.setBackgroundColor(Color.parseColor("#30FFFFFF"));
                holder.deleteDivider.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
            }

            holder.timeText.setText(publishTime);
            String userName;
            // The name shown comes from authorFace, and "(Poster)" is added only when posterId
            // equals authorName.
            userName = commentEntity.authorFace;
            if (!TextUtils.isEmpty(posterId) && posterId.equals(commentEntity.authorName)) {
                userName = userName + "(Poster)";
            }
            holder.nameText.setText(userName);
            // score is cast to int before it is formatted.
            holder.likeCount.setText(UserUtils.formatCount((int) commentEntity.score));
            holder.nameText.setOnClickListener(userClickListener);

            ViewUtils.bindReplySpans(
                    holder.contentText,
                    commentEntity,
                    commentStyle,
                    commentItemClickListener,
                    replyToClickListener
            );
        }

        return convertView;
    }


    /**
     * Only the avatar registers this listener. Its tag holds authorName, and action 2 is reported
     * even when there is no callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar: {
                if (callback != null) {
                    callback.onUserClick((String) v.getTag());
                }
                reportAction(AccountManager.getInstance().getUserId(), 2);
                break;
            }
        }
    }

    /**
     * Holds a row's child views and is stored as that row's tag.
     */
    static final class CommentHolder {
        View detailLayout;
        ViewGroup resendLayout;
        RoundImageView avatar;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView divider;
        TextView deleteDivider;
        View likeLayout;
        ImageView likeIcon;
        TextView likeCount;
        View avatarBg;
        ImageView hotIcon;
    }

    /**
     * onUserClick receives either authorName or replyToUid from getView.
     */
    public interface Callback {
        void onResend(CommentBO bo);
        void onItemClick(CommentBO bo, int position);

        void onUserClick(String authorId);

        void onLikeClick(CommentBO bo);
    }
}
