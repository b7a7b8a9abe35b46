/*
 * Backs a contact recommendation list in which each RecContactBO's status picks one of three row
 * layouts: 0 a hint row showing the item's source text, 1 a row with a follow toggle, 2 a row with
 * an SMS invite button. getView reuses or builds a holder for the row's type, binds the item's
 * fields and attaches click listeners. A follow click calls FollowCommonManager.followUser, and
 * FollowCommonCallBack then updates the item's selected flag, the shared followedIds set and the
 * button. An invite click opens an SMS app and adds the item's name to invitedIds. The adapter
 * keeps the list reference it is given rather than a copy.
 */
package com.cmcm.user.recommend.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracerCacheImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.recommend.presenter.BO.RecContactBO;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import com.cmcm.util.UserUtils;

public class ContactsAdapter extends BaseAdapter {
	/**
	 * Used to open AnchorAct on a follow-row click and to check the screen is still alive after a
	 * follow error; when null, row clicks only report tracking.
	 */
	Activity activity = null;
	private List<RecContactBO> contacts = null;
	/**
	 * Names are added after a successful follow and removed after a successful unfollow; this set
	 * is public, so callers can read the outcome.
	 */
	public HashSet<String> followedIds = new HashSet<>();
	/**
	 * Only the follow row at exactly this position shows its start divider; the field starts at 0
	 * until a caller sets it.
	 */
	public int lastFollowPosition;
	//if invited, we add it to the set
	public HashSet<String> invitedIds = new HashSet<>();
	public ContactsAdapter(@NonNull List<RecContactBO> list, Activity activity) {
		this.contacts = list;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		// A null list yields an empty adapter rather than an exception.
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		FollowHolder followHolder = null; InviteHolder inviteHolder = null;HintHolder hintHolder = null;
		switch (type){
			case 0:
				// A recycled view is reused only when its tag is this type's holder; otherwise a
				// fresh layout is inflated, so a row never binds into the wrong holder class.
				if (convertView == null || !(convertView.getTag() instanceof HintHolder)) {
					convertView = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.item_contacts_hint, null);
					hintHolder = new HintHolder();
					hintHolder.dividerLayout = (ViewGroup) convertView.findViewById(R.id.layout_divider);
					hintHolder.hintText = (TextView) convertView.findViewById(R.id.tv_hint);
					convertView.setTag(hintHolder);
				} else {
					hintHolder = (HintHolder) convertView.getTag();
				}
				// The hint at position 0 hides its divider, so the list does not open with a
				// divider line.
				if (position == 0){
					hintHolder.dividerLayout.setVisibility(View.GONE);
				}else {
					hintHolder.dividerLayout.setVisibility(View.VISIBLE);
				}
				hintHolder.hintText.setText(contacts.get(position).source);
				break;
			case 1:
				if (convertView == null || !(convertView.getTag() instanceof FollowHolder)) {
					convertView = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.item_contacts_follow, null);
					followHolder = new FollowHolder();
					followHolder.avatar = (RoundImageView) convertView.findViewById(R.id.img_avatar);
					followHolder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_name);
					followHolder.levelImage = (ImageView) convertView.findViewById(R.id.img_level);
					followHolder.nicknameText = (TextView) convertView.findViewById(R.id.txt_nickname);
					followHolder.followButton = (ImageView) convertView.findViewById(R.id.btn_follow);
					followHolder.dividerStart = (TextView) convertView.findViewById(R.id.divider_start);
					followHolder.dividerEnd = (TextView) convertView.findViewById(R.id.divider_end);
					convertView.setTag(followHolder);
				} else {
					followHolder = (FollowHolder) convertView.getTag();
				}

				followHolder.avatar.loadImage(contacts.get(position).alias,R.drawable.default_icon);
				followHolder.nameText.setText(contacts.get(position).email);
				followHolder.nicknameText.setText(StringUtil.formatName(contacts.get(position).avatar));
				// The level badge is only set when region is non-empty, and region must parse as
				// an integer. When it is empty, the badge is cleared.
				if (!TextUtils.isEmpty(contacts.get(position).region)){
					followHolder.levelImage.setImageBitmap(UserUtils.getLevelBitmap(Integer.parseInt(contacts.get(position).region)));
				} else {
					followHolder.levelImage.setImageBitmap(null);
				}
				// The untagged slot records which drawable is shown, and the click handler reads
				// it to choose follow or unfollow; the slot keyed by R.id.btn_follow holds the
				// item, so the callback can tell whether a recycled button still shows it.
				if(contacts.get(position).selected) {
					followHolder.followButton.setImageResource(R.drawable.icon_list_following);
					followHolder.followButton.setTag(R.drawable.icon_list_following);
				} else {
					followHolder.followButton.setImageResource(R.drawable.follow);
					followHolder.followButton.setTag(R.drawable.follow);
				}
				followHolder.followButton.setTag(R.id.btn_follow, contacts.get(position));

				final FollowHolder holder = followHolder;
				followHolder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The button stays disabled until the callback re-enables it, which blocks
						// a second request while one is pending.
						holder.followButton.setEnabled(false);
						RecContactBO bo = contacts.get(position);
						if (bo != null) {
							if (holder.followButton.getTag() != null && holder.followButton.getTag() instanceof  Integer) {
								// If the button shows icon_list_following, isFocus is false and an
								// unfollow is sent; if it shows the follow drawable, isFocus is
								// true.
								boolean isFocus = (int)holder.followButton.getTag() != R.drawable.icon_list_following;
								FollowCommonManager.followUser(bo.name, isFocus, new FollowCommonCallBack(bo, holder.followButton));
							}
						}

						// The kid 1 event is reported on every click, whether or not a request was
						// sent.
						new BaseTracerCacheImpl("kewl_recon_list_cl").put("kid", "1").report();
					}
				});

				if (position == lastFollowPosition){
					followHolder.dividerStart.setVisibility(View.VISIBLE);
				}else {
					followHolder.dividerStart.setVisibility(View.INVISIBLE);
				}
				// A click on the row body, outside the follow button, opens AnchorAct for the
				// item's name and reports kid 2.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity != null) {
							AnchorAct.startWithVideo(activity,contacts.get(position).name,null,0,true);
						}
						new BaseTracerCacheImpl("kewl_recon_list_cl").put("kid", "2").report();
					}
				});

				break;
			case 2:
				if (convertView == null || !(convertView.getTag() instanceof InviteHolder)) {
					convertView = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.item_contacts_invite, null);
					inviteHolder = new InviteHolder();
					inviteHolder.avatar  = (RoundImageView) convertView.findViewById(R.id.img_avatar);
					inviteHolder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_name);
					inviteHolder.phoneText = (TextView) convertView.findViewById(R.id.txt_phone);
					inviteHolder.inviteButton = (TextView) convertView.findViewById(R.id.btn_invite);
					inviteHolder.dividerStart = (TextView) convertView.findViewById(R.id.divider_start);
					inviteHolder.dividerEnd = (TextView) convertView.findViewById(R.id.divider_end);
					convertView.setTag(inviteHolder);
				} else {
					inviteHolder = (InviteHolder) convertView.getTag();
				}
				// The item's alias is parsed as a contact Uri to read the contact's photo; a null
				// stream falls back to default_icon.
				InputStream inS = ContactsContract.Contacts.openContactPhotoInputStream(BloodEyeApplication.getInstance().getContentResolver(), Uri.parse(contacts.get(position).alias));
				if (inS != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(inS);
					// The stream is closed once decoding is done; a failed close is ignored
					// because the bitmap is already decoded.
					try {
						inS.close();
					} catch (IOException e) {
					}
					inviteHolder.avatar.setImageBitmap(bitmap);
				} else {
					inviteHolder.avatar.setImageResource(R.drawable.default_icon);
				}
				inviteHolder.nameText.setText(StringUtil.formatName(contacts.get(position).email));
				inviteHolder.phoneText.setText(contacts.get(position).reason);
				inviteHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Uri smsToUri = Uri.parse("smsto:"+ contacts.get(position).reason);
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						intent.putExtra("sms_body", BloodEyeApplication.getInstance().getString(R.string.sms_invite_hint));
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context, not from an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PackageManager pm = BloodEyeApplication.getInstance().getPackageManager();
						if (pm != null) {
							// The intent is started only if an activity can handle it. With none,
							// nothing happens: no report and no entry in invitedIds.
							List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
							boolean hasActForward = (list != null && list.size() > 0);
							if (hasActForward) {
								BloodEyeApplication.getInstance().startActivity(intent);

								new BaseTracerCacheImpl("kewl_recon_list_cl").put("kid", "3").report();
								invitedIds.add(contacts.get(position).name);
							}
						}
					}
				});
				// Only the last row of the whole list shows its start divider.
				if (position == contacts.size() - 1){
					inviteHolder.dividerStart.setVisibility(View.VISIBLE);
				}else {
					inviteHolder.dividerStart.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				// A status outside 0 to 2 makes getView throw.
				throw new IllegalArgumentException("illegal view type");
		}
		return convertView;
	}

	/**
	 * Applies the result of a follow or unfollow request to the item, the shared id set and the
	 * button that sent it while that button still shows the item.
	 */
	private class FollowCommonCallBack implements  FollowCommonManager.FollowCommonCallBack{
		final RecContactBO bo;
		final ImageView view;

		FollowCommonCallBack(RecContactBO bo, ImageView v) {
			this.bo = bo;
			this.view = v;
		}

		@Override
		public final void onSuccess(Object result, final boolean focus) {
			MainThreadHandler.post(new Runnable() {
				@Override
				public final void run() {
					// The work is posted to the main thread because it changes views; the shared
					// set is also changed there.
					if(focus) {
						followedIds.add(bo.name);
						// The button is repainted only if it still carries this item; a button
						// recycled to another row keeps that row's state.
						if (view.getTag(R.id.btn_follow) == bo) {
							view.setImageResource(R.drawable.icon_list_following);
							view.setTag(R.drawable.icon_list_following);
						}

						RecommendManager.traceFollowSuggest(8,bo.name,0);
					} else {
						followedIds.remove(bo.name);
						if (view.getTag(R.id.btn_follow) == bo) {
							view.setImageResource(R.drawable.follow);
							view.setTag(R.drawable.follow);
						}
					}

					// The selected flag is set whether or not the button was repainted, so the
					// next getView for this item shows the new state.
					bo.selected = focus;
					view.setEnabled(true);
				}
			});

		}

		@Override
		public final void onError() {
			// The button is re-enabled only while the activity is alive; if the activity is null,
			// finishing or destroyed, it stays disabled.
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
	 * Caches the views of an inflated follow row so rebinding needs no further findViewById calls.
	 */
	final class FollowHolder {
		RoundImageView avatar;
		TextView nameText;
		ImageView levelImage;
		TextView nicknameText;
		ImageView followButton;
		TextView dividerStart;
		TextView dividerEnd;
	}

	final class InviteHolder {
		RoundImageView avatar;
		TextView nameText;
		TextView phoneText;
		TextView inviteButton;
		TextView dividerStart;
		TextView dividerEnd;
	}

	final class HintHolder {
		ViewGroup dividerLayout;
		TextView  hintText;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every status value that getItemViewType can return, which is 0, 1 and 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's status is used directly as the view type and indexes the switch in getView.
		return contacts.get(position).status;
	}
}
