/*
 * Binds a list of AnchorFriend entries into follow-guide rows showing avatar, name, follower and
 * praise counts, and a follow check mark. getView tags each row root with the user id and the
 * follow area with a fresh FollowItemValue; onClick reads those tags back. A root tap opens that
 * anchor's page; a follow-area tap needs a login, flips the selection and icon at once, then asks
 * FollowCommonManager to follow or unfollow, undoing the flip on error.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.List;

public class OldGuidFollowAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<AnchorFriend> friends;
    private boolean showVerified;

    public interface FollowClickCallBack {
    }

    public static class ViewHolder {
        private ImageView checkedIcon;
        private RoundImageView avatar;
        private TextView name;
        private RelativeLayout followArea;
        private TextView followers;
        private View divider;
        private TextView praiseNum;
        private View root;
    }

    @Override
    public int getCount() {
        if (this.friends != null) {
            return this.friends.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the friend object's hashCode, not a position.
        return ((AnchorFriend) this.friends.get(position)).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnchorFriend userInfo = (AnchorFriend) this.friends.get(position);
        AccountInfo accountinfo = userInfo.accountInfo;
        ViewHolder viewHolder;
        // Click listeners are attached only when a row is inflated; recycled rows keep them and
        // get new tags below.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.guide_follow_list, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.guide_follow_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.guide_follow_name);
            viewHolder.followers = (TextView) convertView.findViewById(R.id.guide_follow_followers);
            viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.guide_follow_praise_num);
            viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.following_checked);
            viewHolder.divider = convertView.findViewById(R.id.guide_follow_divider);
            viewHolder.root = convertView.findViewById(R.id.guide_follow_root);
            viewHolder.root.setOnClickListener(this);
            viewHolder.followArea = (RelativeLayout) convertView.findViewById(R.id.follow_area);
            viewHolder.followArea.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.avatar.loadImage(accountinfo.face, R.drawable.default_icon);
        String nickName = accountinfo.nickname;
        // Only with showVerified set, names of 20 or more characters become their first 15 plus
        // "..."; a 22-character name shows as 18 characters, while a 19-character name stays
        // whole.
        if (this.showVerified && !TextUtils.isEmpty(nickName) && nickName.length() >= 20) {
            nickName = nickName.substring(0, 15) + "...";
        }
        viewHolder.name.setText(nickName);
        viewHolder.followers.setText(String.valueOf(accountinfo.followerCount));
        viewHolder.praiseNum.setText(accountinfo.praise);
        // A new value is made on each bind, so a rebound row holds a different object than any
        // follow request still pending for its old tag.
        FollowItemValue fiv = new FollowItemValue();
        fiv.selected = FollowAdapter.isFollowed(userInfo.ship);
        fiv.userId = accountinfo.userId;
        viewHolder.followArea.setTag(fiv);
        // INVISIBLE rather than GONE keeps the row layout fixed whether or not the user is
        // followed.
        viewHolder.checkedIcon.setVisibility(fiv.selected ? View.VISIBLE : View.INVISIBLE);
        viewHolder.root.setTag(accountinfo.userId);
        // The last row hides its divider.
        if (position == this.friends.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        if (this.showVerified) {
            viewHolder.avatar.setVirefiedType(accountinfo.isVerified);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The root tag is the user id set in getView; toString turns it into the id passed to
            // the anchor page.
            case R.id.guide_follow_root:
                if (v != null) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        AnchorAct.startWithVideo(this.context, tag.toString(), null, 0, true);
                        BaseTracer mBaseTracer = new BaseTracerImpl("kewl_30010");
                        // kid 3 marks opening a profile; the follow branch reports kid 2, and only
                        // when following.
                        mBaseTracer.set("kid", 3);
                        mBaseTracer.report();
                        return;
                    }
                    return;
                }
                return;
            case R.id.follow_area:
                // Logged-out users are sent to login and the follow state is left untouched.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
                    return;
                }
                Object tag2 = v.getTag();
                if (tag2 != null && (tag2 instanceof FollowItemValue)) {
                    final FollowItemValue item = (FollowItemValue) tag2;
                    final View area = v;
                    // Flips the state before the request. A failed request flips the tag back,
                    // and the icon too while the row still holds this tag.
                    item.selected = !item.selected;
                    if (item.selected) {
                        BaseTracer mBaseTracer2 = new BaseTracerImpl("kewl_30010");
                        mBaseTracer2.set("kid", 2);
                        mBaseTracer2.report();
                    }
                    // The icon is looked up under the tapped follow area, so it must be a child of
                    // that area.
                    final ImageView checkedIcon = (ImageView) v.findViewById(R.id.following_checked);
                    // Toggles the current visibility instead of reading item.selected, matching
                    // the flip above.
                    checkedIcon.setVisibility(checkedIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    FollowCommonManager.followItem(item.userId, item.selected, item, new FollowCommonManager.FollowCommonCallBack() {
                        @Override
                        public final void onSuccess(Object obj, boolean followed) {
                        }

                        @Override
                        public final void onError() {
                            // May arrive off the UI thread, so the views are changed on it.
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.selected = !item.selected;
                                    // Identity comparison with the area's current tag tells
                                    // whether the row has been rebound since the tap.
                                    if (area.getTag() == item) {
                                        checkedIcon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }
}
