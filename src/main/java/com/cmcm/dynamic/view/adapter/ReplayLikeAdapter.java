/*
 * Shows the presenter's likes as rows of item_like, each with an avatar, a name, gender and level
 * icons and a follow toggle. The holder is stored in the row under the item_like layout id and
 * reused when the row is recycled. Tapping a row opens that user's profile. Tapping the follow
 * icon flips its drawable and the like's relation at once, then sends a follow or unfollow
 * request. The follow icon's tag records which drawable is shown, and setFollowIcon keeps image
 * and tag together so the click handler can read the current state.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;

public class ReplayLikeAdapter extends BaseAdapter {

	private LikePresenter presenter = null;
	Context context = null;
	/**
	 * Only 1 (dark name text) and 2 (white name text) change the name and divider colours; other
	 * values leave them as they were.
	 */
	private int style = 0;

	public ReplayLikeAdapter(Context context, LikePresenter presenter, int style) {
		this.context = context;
		this.presenter = presenter;
		this.style = style;
	}

	@Override
	public int getCount() {
		if (presenter == null) {
			return 0;
		} else {
			return presenter.config.likes.size();
		}
	}

	@Override
	public Object getItem(int index) {
		if (presenter == null) {
			return null;
		} else {
			return presenter.config.likes.get(index);
		}
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		LikeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_like, null);
			holder = new LikeViewHolder();
			holder.itemLayout = convertView;
			holder.avatarView = (RoundImageView) convertView.findViewById(R.id.img_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			holder.dividerView = (TextView) convertView.findViewById(R.id.txt_divider);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.img_gender);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.img_level);
			holder.followIcon = (ImageView) convertView.findViewById(R.id.img_follow);
			// The holder uses a keyed tag, which leaves the row's plain tag free for the user id
			// set below.
			convertView.setTag(R.layout.item_like, holder);
		} else {
			holder = (LikeViewHolder) convertView.getTag(R.layout.item_like);
		}
		if (holder != null) {
			final LikeBO bo = presenter.config.likes.get(index);
			holder.itemLayout.setTag(bo.uid);
			// A new listener is made on each bind so the click captures this row's LikeBO, not the
			// one a recycled row showed before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 打开用户主页
					CalvaTraClient.getInstance().liveInterface.openUserProfile(context, bo.uid, 10, true);
				}
			});
			holder.avatarView.setImageUrl(bo.face, R.drawable.default_icon);
			holder.avatarView.setVirefiedType(bo.verified);
			holder.nameText.setText(bo.nickname);
			if (style == 1) {
				holder.nameText.setTextColor(Color.parseColor("#FF333333"));
				holder.dividerView.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
			} else if (style == 2) {
				holder.nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
				holder.dividerView.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
			}
			// sex is turned into a string before the comparison, so only values equal to 1 or 0
			// show an icon, and any other value hides it.
			if (TextUtils.equals("1", "" + bo.sex)) {
				// 男
				holder.genderIcon.setVisibility(View.VISIBLE);
				holder.genderIcon.setImageResource(R.drawable.ic_dialog_male);
			} else if (TextUtils.equals("0", "" + bo.sex)) {
				// 女
				holder.genderIcon.setVisibility(View.VISIBLE);
				holder.genderIcon.setImageResource(R.drawable.ic_dialog_female);
			} else {
				holder.genderIcon.setVisibility(View.GONE);
			}
			// Levels from 1 to 150 inclusive get a bitmap; 0, negative values and values above 150
			// hide the icon.
			if (bo.level > 0 && bo.level <= 150) {
				holder.levelIcon.setImageBitmap(UserUtils.getLevelBitmap(bo.level));
				holder.levelIcon.setVisibility(View.VISIBLE);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}
			// The signed-in user's own row gets no follow toggle.
			if (TextUtils.equals(AccountManager.getInstance().getUserId(), bo.uid)) {
				holder.followIcon.setVisibility(View.GONE);
			} else {
				holder.followIcon.setVisibility(View.VISIBLE);
				// The drawable chosen here also decides what a later tap does, because the click
				// handler reads it back from the tag.
				if (AccountInfo.isRecoverableCode(bo.relation)) {
					setFollowIcon(holder.followIcon, R.drawable.icon_list_following);
				} else {
					setFollowIcon(holder.followIcon, R.drawable.follow);
				}
				holder.followIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Nothing happens unless the context is a BaseActivity and ensureNetwork
						// returns true.
						if (context instanceof BaseActivity) {
							if (((BaseActivity)context).ensureNetwork()) {
								boolean setFollow = false;
								// The tag is always an Integer here, because setFollowIcon ran
								// before this listener was attached.
								int tag = (Integer) view.getTag();
								// For example, a row showing icon_list_following sends setFollow
								// false and switches to the follow drawable, while a row showing
								// follow sends true and switches to icon_list_following.
								if (tag == R.drawable.icon_list_following) {
									bo.relation = 50009;
									setFollowIcon((ImageView)view, R.drawable.follow);
								} else if (tag == R.drawable.follow) {
									setFollow = true;
									bo.relation = 50001;
									setFollowIcon((ImageView)view, R.drawable.icon_list_following);
								}
								// Both callbacks are empty, so the icon and relation keep the
								// values set above whatever the request returns.
								FollowCommonManager.followUser(bo.uid, setFollow, new FollowCommonManager.FollowCommonCallBack() {
									@Override
									public void onSuccess(Object data, boolean setfollow) {
									}

									@Override
									public void onError() {
									}
								});
							}
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Sets the image and the tag together; the tag is what the follow click handler compares
	 * against the two drawables.
	 */
	public static void setFollowIcon(ImageView followIcon, int res) {
		followIcon.setImageResource(res);
		followIcon.setTag(res);
	}

	final class LikeViewHolder {
		View itemLayout;
		RoundImageView avatarView;
		TextView nameText;
		TextView dividerView;
		ImageView genderIcon;
		ImageView levelIcon;
		ImageView followIcon;
	}
}
