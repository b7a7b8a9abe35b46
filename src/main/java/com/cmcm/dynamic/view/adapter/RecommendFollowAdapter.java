/*
 * Shows recommended accounts to follow, one row per AnchorFriend in the public friends list, with
 * avatar, name, level images, follower count, description text, live tag and check mark. The check
 * mark mirrors friend.ship, where 1 means selected. Tapping the follow area flips the mark and
 * writes the new state both to a FollowItemValue in the view tag and back to friend.ship, so the
 * list itself carries the selection the owner reads. When the user is logged out, that tap opens
 * login instead. Tapping the row opens the account's page, and tapping the class level area opens
 * a web page.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.ClassLevelUtil;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.util.UserUtils;

public class RecommendFollowAdapter extends BaseAdapter {
	/**
	 * The owner fills this list; getView reads it by position and writes selection changes back
	 * into its items.
	 */
	public List<AnchorFriend> friends = new ArrayList<>();
	Context context;

	public RecommendFollowAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return friends.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled without a holder, so every child is found with findViewById on each
		// bind. Inflating with a null parent gives no parent layout params.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.guide_follow_item, null);
		}
		// An out-of-range position or a null friend returns the row unbound.
		if (convertView != null && position < friends.size() && position >= 0) {
			final AnchorFriend friend = friends.get(position);
			if (friend != null) {
				// Fill in the data
				final AccountInfo accountInfo = friend.accountInfo;
				RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.guide_follow_avatar);
				avatar.displayImage(accountInfo.face, R.drawable.default_icon);
				avatar.setVirefiedType(accountInfo.isVerified);
				TextView name = (TextView) convertView.findViewById(R.id.guide_follow_name);
				name.setText(StringUtil.formatName(accountInfo.nickname));
				ImageView levelImg = (ImageView) convertView.findViewById(R.id.user_level_bg);
				levelImg.setImageBitmap(UserUtils.getLevelBitmap((int) accountInfo.createTime));
				TextView levelText = (TextView) convertView.findViewById(R.id.user_level_number);
				levelText.setText("");
				TextView fansCount = (TextView) convertView.findViewById(R.id.guide_follow_fans);
				fansCount.setText(String.valueOf(accountInfo.followerCount));
				TextView desc = (TextView) convertView.findViewById(R.id.guide_follow_desc);
				String signature = accountInfo.accessToken;
				// The default signature is looked up here but its value is not used
				BloodEyeApplication.getInstance().getString(com.cmcm.infoc.R.string.sign_default);
				signature = AccountInfo.passThrough(signature);
				desc.setText(signature);
				TextView liveTag = (TextView) convertView.findViewById(R.id.follow_live_tag);
				liveTag.setVisibility(accountInfo.isSpecial ? View.VISIBLE : View.GONE);
				// Preselected state
				ImageView checkImg = (ImageView) convertView.findViewById(R.id.following_checked);
				// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not
				// shift when the mark toggles.
				if (friend.ship == 1) {
					checkImg.setVisibility(View.VISIBLE);
				} else {
					checkImg.setVisibility(View.INVISIBLE);
				}
				final View ll_class_level = convertView.findViewById(R.id.ll_class_level);
				final ImageView iv_class_Img= (ImageView) convertView.findViewById(R.id.personal_class_img);
				TextView tv_class_name = (TextView) convertView.findViewById(R.id.personal_class_name_tv);
				ll_class_level.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = ClassLevelUtil.getUserPageUrl(accountInfo.userId);
						ActivityAct.launchHideClose(context, url, "");

					}
				});
				// The class level area is always shown; the icon and text come from anchorLevel.
				ll_class_level.setVisibility(View.VISIBLE);
				iv_class_Img.setImageResource(UserUtils.getAnchorLevelIcon(accountInfo.anchorLevel));
				tv_class_name.setText(UserUtils.formatLevelText(accountInfo.anchorLevel));
				final View checkArea = convertView.findViewById(R.id.follow_area);
				// Each bind creates a new tag seeded from ship, so a recycled row never keeps
				// another friend's selection.
				FollowItemValue value = new FollowItemValue();
				value.selected = friend.ship == 1;
				value.userId = accountInfo.userId;
				checkArea.setTag(value);
				checkArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AccountManager.getInstance().isLoggedIn()) {
							// Not logged in
							LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(),2,4);
						} else {
							// The tag is read from the tapped view at click time, so it is the
							// value installed by the latest bind.
							Object tag = v.getTag();
							if (tag != null && tag instanceof FollowItemValue) {
								FollowItemValue value = (FollowItemValue) tag;
								// The mark is flipped from its current visibility, and ship is
								// then read back from it: visible gives 1 and hidden gives 0. E.g.
								// ship 0 starts hidden, one tap makes the mark visible and sets
								// ship to 1.
								value.selected = !value.selected;
								ImageView checkImg = (ImageView) checkArea.findViewById(R.id.following_checked);
								checkImg.setVisibility(checkImg.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
								friend.ship = checkImg.getVisibility() != View.VISIBLE ? 0 : 1;
							}
						}
					}
				});

				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// An empty userId skips navigation.
						String uid = accountInfo.userId;
						if (!TextUtils.isEmpty(uid)) {
							AnchorAct.startWithVideo(context, uid, null, 7, true);
						}
					}
				});

			}
		}
		return convertView;
	}
}
