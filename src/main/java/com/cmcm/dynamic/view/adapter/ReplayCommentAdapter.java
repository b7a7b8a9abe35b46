/*
 * Feeds the presenter's comment list into rows of the item_detailed_comment layout, reusing each
 * row's views through a holder kept in the row's tag. Rows for deleted comments are hidden, and
 * the rest get an avatar, a time, style-dependent colours and clickable text spans. Avatar and row
 * taps go through this adapter's own onClick, which reads what getView stored in the tapped view's
 * tag. Name, reply and resend taps use listeners built for each row, and all of them end in the
 * Callback.
 */
package com.cmcm.dynamic.view.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.presenter.CommentPresenter;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.widget.ViewUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

public class ReplayCommentAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Source of the rows: getCount and getItem read its config.comments, and when it is null the
	 * count is zero, so no rows are drawn.
	 */
	private CommentPresenter presenter = null;
	private LayoutInflater inflater = null;
	Callback callback = null;
	/**
	 * Picks the text and divider colours and the span content type; only the values 1 and 2 change
	 * anything.
	 */
	private int style = 0;

	public ReplayCommentAdapter(CommentPresenter presenter, int style, Callback callback) {
		this.presenter = presenter;
		this.style = style;
		this.callback = callback;
		inflater = LayoutInflater.from(ApplicationDelegate.getContext());
	}

	@Override
	public int getCount() {
		if (presenter != null) {
			return presenter.config.comments.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int index) {
		if (presenter != null) {
			return presenter.config.comments.get(index);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public void onClick(final View v) {
		// R.id values are not compile-time constants in a library module
		int id = v.getId();
		// Avatar views carry the author name as their plain tag, while the row layout carries its
		// CommentBO under the layout id key, so each branch reads the tag that getView set for
		// that view.
		if (id == R.id.img_avatar) {
			if (callback != null) {
				callback.onAvatarClick((String) v.getTag());
			}
		} else if (id == R.id.layout_detailed_comment) {
			if (callback != null) callback.onCommentClick((CommentBO)v.getTag(R.id.layout_detailed_comment));
		}
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A recycled row already holds its holder in the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_detailed_comment, null);
			holder = new CommentViewHolder();
			holder.itemLayout = convertView.findViewById(R.id.layout_detailed_comment);
			holder.resendLayout = (ViewGroup) convertView.findViewById(R.id.layout_resend);
			holder.avatarView = (RoundImageView) convertView.findViewById(R.id.img_avatar);
			holder.contentText = (TextView) convertView.findViewById(R.id.txt_comment_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.txt_publish_time);
			holder.dividerView = (TextView) convertView.findViewById(R.id.txt_divider);
			holder.deleteDividerView = (TextView) convertView.findViewById(R.id.txt_divider_delete);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder)convertView.getTag();
		}
		if (holder != null) {
			final CommentBO bo = presenter.config.comments.get(index);
			// The row is hidden with GONE rather than removed, so deleted comments still count
			// towards getCount.
			if (bo.deleted) {
				holder.itemLayout.setVisibility(View.GONE);
			} else {
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setTag(R.id.layout_detailed_comment, bo);
				holder.itemLayout.setOnClickListener(this);
				holder.avatarView.setImageUrl(bo.content, R.drawable.default_icon);
				holder.avatarView.setVirefiedType(bo.replyCount);
				holder.avatarView.setTag(bo.authorName);
				holder.avatarView.setOnClickListener(this);
				// Comments whose visible flag is false show the resend area instead.
				if (bo.visible) {
					holder.resendLayout.setVisibility(View.GONE);
				} else {
					holder.resendLayout.setVisibility(View.VISIBLE);
					holder.resendLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The liked flag is set after the first tap, so later taps on the same
							// resend area do not call onResendClick again.
							if (callback != null && !bo.liked) {
								callback.onResendClick(bo);
							}
							bo.liked = true;
						}
					});
				}
				View.OnClickListener onNameClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) callback.onAvatarClick(bo.authorName);
					}
				};
				View.OnClickListener onReplyClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the reply target passes replyToUid to the same onAvatarClick
						// used for authors.
						if (callback != null) callback.onAvatarClick(bo.replyToUid);
					}
				};
				View.OnClickListener onCommentClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) callback.onCommentClick(bo);
					}
				};

				String time = TimeUtil.formatTimeAgo(bo.createTime);

				// The value stays 2 unless style is 2: style 1 passes 2 to bindCommentSpans, and
				// style 2 passes 1.
				int contentType = 2;
				// For styles other than 1 or 2 no colours are set, so a recycled row keeps the
				// colours it already had.
				if (style == 1) {
					holder.timeText.setTextColor(Color.parseColor("#99333333"));
					holder.dividerView.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
					holder.deleteDividerView.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
				} else if (style == 2){
					holder.timeText.setTextColor(Color.parseColor("#99FFFFFF"));
					holder.dividerView.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
					holder.deleteDividerView.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
					contentType = 1;
				}

				holder.timeText.setText(time);
				// The three listeners go to ViewUtils together with the comment, so each clickable
				// part of the text can reach the Callback.
				ViewUtils.bindCommentSpans(
						holder.contentText,
						bo,
						contentType,
						onNameClickListener,
						onReplyClickListener,
						onCommentClickListener);
			}
		}
		return convertView;
	}

	/**
	 * Per-row cache of the views found when the row was inflated.
	 */
	final class CommentViewHolder {
		View itemLayout;
		ViewGroup resendLayout;
		RoundImageView avatarView;
		TextView contentText;
		TextView timeText;
		TextView dividerView;
		TextView deleteDividerView;
	}

	/**
	 * Each callback call is skipped when no Callback was given to the constructor.
	 */
	public interface Callback {
		void onAvatarClick(String puid);
		void onCommentClick(CommentBO bo);
		void onResendClick(CommentBO bo);
	}
}
