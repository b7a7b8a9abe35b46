/*
 * Fills a ListView from the public accounts list, reusing row views through a FollowViewHolder
 * kept as the row's tag. The adapter is the click listener for the clickable parts of a row:
 * profile parts carry the account's userId as tag and open the profile, while the follow button
 * carries a FollowItemValue built on each bind from isPrivate. A follow click flips the icon at
 * once, asks FollowCommonManager to apply the change, and then either writes the new state into
 * accounts through updateFollowState or flips it back on error, both posted to the activity's
 * handler.
 */
package com.cmcm.letter.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.fragment.MsgVisitListFra;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.util.UserUtils;

public class MsgVisitAdapter extends BaseAdapter implements View.OnClickListener {

	public MsgVisitListFra.PageType pageType;
	
	public List<AccountInfo> accounts = new ArrayList<AccountInfo>();
	
	private Activity activity;
	
	public MsgVisitAdapter(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return accounts.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		FollowViewHolder holder = null;
		final AccountInfo accountInfo = accounts.get(position);

		// Listeners are attached only when a row is inflated; tags, which depend on the account,
		// are set on every bind below so the shared onClick can tell rows apart.
		if (null == convertView) {
			// 绑定布局
			holder = new FollowViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.msg_visit_list, parent, false);
			holder.rootView = view.findViewById(R.id.follow_list_root);
			holder.avatarView = (RoundImageView) view.findViewById(R.id.following_image);
			holder.rootView.setOnClickListener(this);
			holder.avatarView.setOnClickListener(this);
			holder.nameView = (TextView) view.findViewById(R.id.following_name);
			holder.fansCountView = (TextView) view.findViewById(R.id.tv_fans_num);
			holder.levelView = (ImageView) view.findViewById(R.id.following_level_image);
			holder.sexView = (ImageView) view.findViewById(R.id.iv_sex);
			holder.followView = (ImageView) view.findViewById(R.id.following_follow);
			holder.dividerView = (TextView) view.findViewById(R.id.follow_divider);
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.following_item);
			view.findViewById(R.id.following_follow_ll).setOnClickListener(this);
			holder.itemLayout.setOnClickListener(this);
			holder.followView.setOnClickListener(this);
			// 绑定holder
			view.setTag(holder);
		} else {
			// 复用holder
			view = convertView;
			holder = (FollowViewHolder) view.getTag();
		}

		// A reused view without a holder tag, or a null account, is returned without binding.
		if (holder == null || accountInfo == null) {
			return view;
		}
		// 设置分割线
		if (position == accounts.size() - 1) {
			holder.dividerView.setVisibility(View.INVISIBLE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		// 设置头像
		holder.avatarView.loadImage(accountInfo.face, R.drawable.default_icon);
		// This userId tag is what openProfile reads when the avatar is tapped.
		holder.avatarView.setTag(accountInfo.userId);
		holder.avatarView.setVirefiedType(accountInfo.isVerified);
		//显示性别图标
		if ("1".equals(accountInfo.sex)){
			holder.sexView.setBackgroundResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
			holder.sexView.setVisibility(View.VISIBLE);
		}else if ("0".equals(accountInfo.sex)){
			holder.sexView.setBackgroundResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
			holder.sexView.setVisibility(View.VISIBLE);
		}else{
			// Unknown sex hides the icon; male and female rows show it again.
			holder.sexView.setVisibility(View.GONE);
		}
		// 设置粉丝数
		holder.fansCountView.setText(accountInfo.followerCount + "");
		// The follow button is hidden, keeping its space, on the signed-in user's own row.
		if (TextUtils.equals(AccountManager.getInstance().getUserId(),accountInfo.userId)){
			holder.followView.setVisibility(View.INVISIBLE);
		}else{
			holder.followView.setVisibility(View.VISIBLE);
		}

		// 昵称最多显示13位，超出的用省略号
		{
			holder.rootView.setTag(accountInfo.userId);
			holder.itemLayout.setTag(accountInfo.userId);
			// E.g. a 16-character nickname shows its first 13 characters followed by "...".
			if (accountInfo.nickname.length() > 13) {
				holder.nameView.setText(accountInfo.nickname.substring(0, 13) + "...");
			} else {
				holder.nameView.setText(accountInfo.nickname);
			}
		}

		{
			ImageView these = holder.levelView;
			// createTime is cast to int; -1 or any value above 150 hides the level image, any
			// other value draws UserUtils.getLevelBitmap for it.
			int createTime = (int) accountInfo.createTime;
			if (createTime == -1) {
				these.setVisibility(View.GONE);
			} else {
				if (createTime > 150) {
					these.setVisibility(View.GONE);
				} else {
					these.setImageBitmap(UserUtils.getLevelBitmap(createTime));
					these.setVisibility(View.VISIBLE);
				}
			}
		}

		{
			// A fresh value object on every bind ties the button to this account; onClick mutates
			// it, and the error path compares it by identity to learn whether the view still shows
			// the same account.
			FollowItemValue value = new FollowItemValue();
			value.selected = accountInfo.isPrivate;
			value.userId = accountInfo.userId;
			holder.followView.setTag(value);
			setFollowIcon(holder.followView, value.selected);
		}

		return view;
	}

	public static void setFollowIcon(ImageView followViews, boolean dataVal) {
		if (followViews != null) {
			if (dataVal) {
				followViews.setImageResource(R.drawable.icon_list_following);
			} else {
				followViews.setImageResource(R.drawable.follow);
			}
		}
	}

	private static final JoinPoint.StaticPart clickJoinPoint;
	static {
		Factory factory = new Factory("MsgVisitAdapter.java", MsgVisitAdapter.class);
		clickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.MsgVisitAdapter",
						"android.view.View", "v", "", "void"), 182);
	}
	@Override
	public void onClick(final View v) {
		try {
			JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
			try {
				// The three profile parts share one case and the follow button has its own; any
				// other id does nothing but still reaches the aspect call in finally.
				switch (v.getId()) {
					case R.id.follow_list_root:
					case R.id.following_item:
					case R.id.following_image: {
						openProfile(v);
						break;
					}
					case R.id.following_follow: {
						// A logged-out user is sent to login and the icon is left unchanged.
						if (!AccountManager.getInstance().isLoggedIn()) {
							LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
						} else {
							if (null != v) {
								Object obj = v.getTag();
								if (obj != null && obj instanceof FollowItemValue) {
									final FollowItemValue followItem = (FollowItemValue) obj;
									// Tapping one's own follow button does nothing; this return
									// still runs the finally block, so the aspect is notified.
									if (TextUtils.equals(AccountManager.getInstance().getUserId(),followItem.userId))
									{
										return;
									}
									// 设置选中取反
									followItem.selected = !followItem.selected;
									setFollowIcon((ImageView) v, followItem.selected);

									final View view = v;
									FollowCommonManager.FollowCommonCallBack callBack = new FollowCommonManager.FollowCommonCallBack() {
										@Override
										public void onSuccess(Object self, boolean res) {
											if (self != null && self instanceof FollowItemValue) {
												final FollowItemValue tag = (FollowItemValue) self;
												// The account list is updated only when the callback
												// returns the same value object that was sent, on the
												// UI thread, as getView reads it.
												if (tag.equals(followItem)){
													Commons.getHandler(activity).post(new Runnable() {
														@Override
														public void run() {
															updateFollowState(accounts, tag);
														}
													});
												}
											}
										}
										@Override
										public void onError() {
											// On failure the flag is flipped back on the UI
											// thread, and the icon is redrawn only if the view
											// still holds this same value object, since a reused
											// row may now show another account.
											Commons.getHandler(activity).post(new Runnable() {
												@Override
												public void run() {
													followItem.selected = !followItem.selected;
													if (view.getTag() == followItem) {
														setFollowIcon((ImageView) view, followItem.selected);
													}
												}
											});
										}
									};

									FollowCommonManager.followItem(followItem.userId, followItem.selected,
											followItem, callBack);
								}
							}
						}
					}
						break;
					default:
						break;
				}
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Updates only the first account whose userId matches, copying the value's selected flag into
	 * isPrivate so the next getView shows the confirmed state; a null list or value does nothing.
	 */
	public static void updateFollowState(List<AccountInfo> list, FollowItemValue self) {
		if (self == null || list == null) return;
		for (AccountInfo info : list) {
			if (info != null && TextUtils.equals(info.userId, self.userId)) {
				if (self.selected) {
					info.isPrivate = true;
				} else {
					info.isPrivate = false;
				}
				return;
			}
		}
	}

	/**
	 * Opens the profile for the tag's text, which getView sets to the userId; a view with no tag
	 * is ignored.
	 */
	private void openProfile(View v) {
		if (null != v) {
			Object obj = v.getTag();
			if (obj != null) {
				AnchorAct.startWithVideo(activity, obj.toString(), null, 0, true);
			}
		}
	}

	static final class FollowViewHolder {
		public View rootView;
		public TextView nameView;
		public ImageView followView;
		public ImageView levelView;
		public ImageView sexView;
		public RoundImageView avatarView;
		public TextView fansCountView;
		public TextView dividerView;
		public LinearLayout itemLayout;
	}
}
