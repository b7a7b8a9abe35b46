/*
 * Shows a guide list of suggested anchors, each with an avatar, a trimmed name, a count, praise
 * text and a check mark for the follow choice. getView puts a FollowItemValue on the follow area
 * and the user ID on the row root, and onClick reads these tags back. Tapping the follow area
 * flips the check mark and writes the choice into the ship field of the friends entries; this
 * class sends no request for it. Tapping the row opens a follow dialog, whose changes are written
 * into friends and shown by a refresh once the dialog closes.
 */
package com.cmcm.user.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GuideFollowAdapter extends BaseAdapter implements View.OnClickListener {
    public List<AnchorFriend> friends;
    /**
     * A value of 5 shows the video count with the live-people icon; any other value shows the
     * follower count.
     */
    private int displayMode;
    private Context context;

    /**
     * Replaces the list reference and redraws; a null list shows zero rows through getCount.
     */
    public final void setFriends(List<AnchorFriend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    private AnchorDialogQueryManager queryManager = null;
    public GuideFollowAdapter(Context cxt, int displayMode) {
        this.context = cxt;
        this.queryManager = new AnchorDialogQueryManager();
        this.displayMode = displayMode;
    }

    public int getCount() {
        if (this.friends != null) {
            return this.friends.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return this.friends.get(position);
    }

    public long getItemId(int position) {
        return (long) ((AnchorFriend) this.friends.get(position)).hashCode();
    }

    /**
     * When no view can be reused, inflates a row with no parent, then binds it from the entry's
     * account info. The check mark and the FollowItemValue both come from ship, so they agree
     * after every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AnchorFriend anchor = (AnchorFriend) this.friends.get(position);
        AccountInfo accountInfo = anchor.accountInfo;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.guide_follow_list, null);
            holder = new ViewHolder();
            holder.avatarImage = (RoundImageView) view.findViewById(R.id.guide_follow_image);
            holder.nameText = (TextView) view.findViewById(R.id.guide_follow_name);
            holder.countText = (TextView) view.findViewById(R.id.guide_follow_followers);
            holder.praiseText = (TextView) view.findViewById(R.id.guide_follow_praise_num);
            holder.checkedImage = (ImageView) view.findViewById(R.id.following_checked);
            holder.watchIcon = (ImageView) view.findViewById(R.id.watch_icon);
            holder.divider = view.findViewById(R.id.guide_follow_divider);
            holder.rootView = view.findViewById(R.id.guide_follow_root);
            holder.rootView.setOnClickListener(this);
            holder.followArea = (RelativeLayout) view.findViewById(R.id.follow_area);
            holder.followArea.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.avatarImage.loadImage(accountInfo.face, R.drawable.default_icon);
        String userName = accountInfo.nickname;
        // Names of 20 or more characters are cut to their first 15 plus "...". For example, a
        // 22-character name shows as 18 characters, while shorter names appear whole.
        if (!TextUtils.isEmpty(userName) && userName.length() >= 20) {
            userName = userName.substring(0, 15) + "...";
        }
        holder.nameText.setText(userName);
        if (this.displayMode == 5) {
            holder.countText.setText(String.valueOf(accountInfo.videoCount));
            holder.watchIcon.setImageResource(R.drawable.live_people_ico);
        } else {
            holder.countText.setText(String.valueOf(accountInfo.followerCount));
        }
        holder.praiseText.setText(accountInfo.praise);
        if (anchor.ship == 1) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImage.setVisibility(View.INVISIBLE);
        }
        FollowItemValue itemValue = new FollowItemValue();
        itemValue.selected = anchor.ship == 1;
        itemValue.userId = accountInfo.userId;
        // onClick reads these tags: the FollowItemValue on the follow area for the check toggle,
        // and the plain userId string on the root for the dialog.
        holder.followArea.setTag(itemValue);
        holder.rootView.setTag(accountInfo.userId);
        // Only the last row drops its divider.
        if (position == this.friends.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.avatarImage.setVirefiedType(accountInfo.isVerified);
        return view;
    }

    private static final JoinPoint.StaticPart clickJoinPoint;
    static {
        Factory factory = new Factory("GuideFollowAdapter.java", GuideFollowAdapter.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.GuideFollowAdapter", "android.view.View", "v", "", "void"), 179);
    }

    /**
     * A follow-area tap requires login and then toggles the choice; a root tap opens the follow
     * dialog. The join point is passed to the analytics aspect on normal return and also, before
     * rethrowing, on any throwable.
     */
    public void onClick(View view) {
        JoinPoint makeJP = Factory.makeJP(clickJoinPoint, this, this, view);
        try {
            if (view.getId() == R.id.follow_area) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
                } else {
                    Object holderObject = view.getTag();
                    if (holderObject != null && (holderObject instanceof FollowItemValue)) {
                        FollowItemValue holder2 = (FollowItemValue) holderObject;
                        // Selecting reports kid 2; deselecting is not reported.
                        holder2.selected = !holder2.selected;
                        if (holder2.selected) {
                            BaseTracer tracer = new BaseTracerImpl("kewl_30010");
                            tracer.setValue("kid", 2);
                            tracer.report();
                        }
                        // The check mark is found among the tapped follow area's descendants and
                        // flipped directly, so the row updates without notifyDataSetChanged.
                        ImageView checkedImage = (ImageView) view.findViewById(R.id.following_checked);
                        checkedImage.setVisibility(checkedImage.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        // Every entry whose userId matches, ignoring case, takes ship 1 when the
                        // mark is now visible and 0 otherwise, so later binds redraw the same
                        // choice.
                        for (AnchorFriend friend : this.friends) {
                            if (holder2.userId.equalsIgnoreCase(friend.accountInfo.userId)) {
                                friend.ship = checkedImage.getVisibility() == View.VISIBLE ? 1 : 0;
                            }
                        }
                    }
                }
            } else if (view.getId() == R.id.guide_follow_root) {
                // A one-element array lets the anonymous callback and the dismiss listener share a
                // mutable flag with this method.
                final boolean[] changed = new boolean[]{false};
                // The stored context is cast to Activity here, so row taps need an adapter that
                // was built with an Activity.
                AnchorDialog anchorDialog = new AnchorDialog((Activity) this.context);
                Dialog dialog = anchorDialog.createFollowDialog(
                        this.queryManager, (String) view.getTag(), new AnchorBaseDialog.FollowStatusCallback() {

                            // Applies the dialog's follow result to every entry whose userId
                            // matches, ignoring case, and marks the list as changed.
                            public void onFollowChanged(String accountId, boolean isAttention) {
                                for (AnchorFriend friend : GuideFollowAdapter.this.friends) {
                                    if (friend.accountInfo.userId.equalsIgnoreCase(accountId)) {
                                        friend.ship = isAttention ? 1 : 0;
                                        changed[0] = true;
                                    }
                                }
                            }
                        });
                // The redraw waits until the dialog closes and is skipped when nothing changed.
                anchorDialog.dismissListener = new AnchorBaseDialog.DismissListener() {
                    public final void onDismiss() {
                        if (changed[0]) {
                            GuideFollowAdapter.this.notifyDataSetChanged();
                        }
                    }
                };
                dialog.show();
            }
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
        } catch(Throwable t) {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
            throw t;
        }
    }

    /**
     * Holds the cached views of one row, kept as the row's tag for reuse.
     */
    public static class ViewHolder {
        private View divider;
        private RoundImageView avatarImage;
        private TextView nameText;
        private TextView countText;
        private TextView praiseText;
        private ImageView checkedImage;
        private View rootView;
        private RelativeLayout followArea;
        private ImageView watchIcon;

        public ViewHolder() {
        }
    }
}
