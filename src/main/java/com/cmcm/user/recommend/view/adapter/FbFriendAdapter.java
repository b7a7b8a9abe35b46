/*
 * Backs a single-layout list of RecFbFriendBO items, each row showing the item's fields, an
 * optional level badge and a follow toggle. getView reuses rows through ViewHolder, stores the
 * shown drawable id and the item on the follow button, and a click sends followUser asking for the
 * opposite of the shown state. FollowCommonCallBack then records the outcome in followedIds and in
 * the item's selected flag on the main thread, and it repaints the button only if the button still
 * carries that item. Tapping the row opens AnchorAct for the item's name.
 */
package com.cmcm.user.recommend.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.recommend.presenter.BO.RecFbFriendBO;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.HashSet;
import java.util.List;
import com.cmcm.util.UserUtils;

public class FbFriendAdapter extends BaseAdapter {
	/**
	 * Held by reference; null yields an empty adapter.
	 */
	private List<RecFbFriendBO> friends;
	/**
	 * The success callback writes to this set without checking it; the constructor makes it.
	 */
	HashSet<String> followedIds;
	Activity activity = null;
	public FbFriendAdapter(List<RecFbFriendBO> friends, Activity activity) {
		this.friends = friends;
		this.followedIds = new HashSet<>();
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends != null ? friends.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// There is only one layout, so any recycled view is reused with its ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.item_recommend_fb_friends, null);
			holder = new ViewHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			holder.fbNameText = (TextView) convertView.findViewById(R.id.txt_fb_name);
			holder.followButton = (ImageView) convertView.findViewById(R.id.btn_follow);
			holder.levelImage =  (ImageView) convertView.findViewById(R.id.img_level);
			holder.dividerStart = (TextView) convertView.findViewById(R.id.divider_start);
			holder.dividerEnd = (TextView) convertView.findViewById(R.id.divider_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.avatar.loadImage(friends.get(position).alias,R.drawable.default_icon);
		holder.nameText.setText(StringUtil.formatName(friends.get(position).avatar));
		holder.fbNameText.setText(friends.get(position).fbId);
		// The untagged slot records the shown drawable for the click handler, and the
		// R.id.btn_follow slot records the item for the callback's identity check.
		if(friends.get(position).selected) {
			holder.followButton.setImageResource(R.drawable.icon_list_following);
			holder.followButton.setTag(R.drawable.icon_list_following);
		} else {
			holder.followButton.setImageResource(R.drawable.follow);
			holder.followButton.setTag(R.drawable.follow);
		}
		holder.followButton.setTag(R.id.btn_follow, friends.get(position));
		// The level badge is only set when reason is non-empty, and reason must parse as an
		// integer. When it is empty, the badge is cleared.
		if (!TextUtils.isEmpty(friends.get(position).reason)){
			holder.levelImage.setImageBitmap(UserUtils.getLevelBitmap(Integer.parseInt(friends.get(position).reason)));
		} else {
			holder.levelImage.setImageBitmap(null);
		}
		final ViewHolder v = holder;
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button stays disabled until a callback re-enables it, which blocks duplicate
				// requests.
				v.followButton.setEnabled(false);
				RecFbFriendBO bo = friends.get(position);
				if (bo != null) {
					if (v.followButton.getTag() != null
							&& v.followButton.getTag() instanceof Integer) {
						// If the button shows icon_list_following, this sends an unfollow (false);
						// otherwise it sends a follow (true).
						boolean isFocus = (int) v.followButton.getTag() != R.drawable.icon_list_following;
						FollowCommonManager.followUser(bo.name, isFocus, new FollowCommonCallBack(bo, v.followButton));
					}
				}

			}
		});
		// Only the last row shows its start divider.
		if (position == friends.size() -1){
			holder.dividerStart.setVisibility(View.VISIBLE);
		}else {
			holder.dividerStart.setVisibility(View.INVISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					AnchorAct.startWithVideo(activity, friends.get(position).name,null,0,true);
				}
			}
		});
		return convertView;
	}

    private class FollowCommonCallBack implements  FollowCommonManager.FollowCommonCallBack{
	    final RecFbFriendBO bo;
	    final ImageView view;

	    FollowCommonCallBack(RecFbFriendBO bo, ImageView v) {
		    this.bo = bo;
		    this.view = v;
	    }

	    @Override
	    public final void onSuccess(Object result, final boolean focus) {
		    // View and set changes are posted to the main thread.
		    MainThreadHandler.post(new Runnable() {
			    @Override
			    public final void run() {
				    if(focus) {
					    followedIds.add(bo.name);
					    // The button is repainted only if it still carries this item, so a
					    // recycled button keeps its current row's state.
					    if (view.getTag(R.id.btn_follow) == bo) {
						    view.setImageResource(R.drawable.icon_list_following);
						    view.setTag(R.drawable.icon_list_following);
					    }
					    // Reported only after a successful follow, never after an unfollow.
					    RecommendManager.traceFollowSuggest(7,bo.name,0);
				    } else {
					    followedIds.remove(bo.name);
					    if (view.getTag(R.id.btn_follow) == bo) {
						    view.setImageResource(R.drawable.follow);
						    view.setTag(R.drawable.follow);
					    }
				    }

				    // The selected flag is updated either way, so the next bind of this item
				    // reflects the result.
				    bo.selected = focus;
				    view.setEnabled(true);
			    }
		    });

	    }

	    @Override
	    public final void onError() {
		    // The button is re-enabled only while the activity is alive; otherwise it stays
		    // disabled.
		    if (activity != null  && !activity.isDestroyed() && !activity.isFinishing()) {
			    Commons.getHandler(activity).post(new Runnable() {
				    @Override
				    public void run() {
					    view.setEnabled(true);
				    }
			    });
		    }

	    }
    }

	/**
	 * Caches one row's views so rebinding needs no further findViewById calls.
	 */
	final class ViewHolder {
		RoundImageView avatar;
		TextView nameText;
		ImageView followButton;
		TextView fbNameText;
		ImageView levelImage;
		TextView dividerStart;
		TextView dividerEnd;
	}



}
