/*
 * Backs a RecyclerView of candidate users, each row showing an avatar, a name, two level badges
 * and a select mark. Callers fill the list through setUsers or addUsers. Both drop duplicate uids,
 * then mark each user disabled from VcallInviteManager.isInvited. In mode 1, setUsers also appends
 * a null entry, which binds as a plain text row. Tapping an enabled row reports its state before
 * the tap to the OnSelectCallBack, then flips the user's selected flag and rebinds every row.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VcallInviteAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private int mode;
    /**
     * Holds User entries in display order; it may end with a null entry, which binds as the text
     * row instead of a user.
     */
    private List<User> users = new ArrayList<>();
    VcallInviteDialog.OnSelectCallBack selectCallBack;

    public VcallInviteAdapter(Context context, int mode, VcallInviteDialog.OnSelectCallBack selectCallBack) {
        this.context = context;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.selectCallBack = selectCallBack;
    }

    /**
     * Replaces the whole list. Duplicates are skipped through contains, which relies on
     * User.equals comparing uid, so only the first of same-uid entries is kept; e.g. uids [a, b,
     * a] become [a, b], plus a trailing null in mode 1.
     */
    public final void setUsers(List<User> list) {
        this.users.clear();
        for (int i = 0; i < list.size(); i++) {
            if (!this.users.contains(list.get(i))) {
                this.users.add(list.get(i));
            }
        }

        // in mode 1 a trailing null entry is shown as the text row
        if (this.mode == 1 && this.users.size() > 0 && this.users.get(this.users.size() - 1) != null)
            this.users.add(null);

        // Disabled flags are recomputed after the list is built, so the null row is skipped and
        // every user reflects the current invited set before the full rebind.
        refreshDisabledStates();
        notifyDataSetChanged();
    }

    /**
     * Appends only users whose uid is not already present, keeping existing entries and their
     * selected flags; unlike setUsers it appends no null text row.
     */
    public final void addUsers(List<User> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!this.users.contains(list.get(i))) {
                this.users.add(list.get(i));
            }
        }
        refreshDisabledStates();
        notifyDataSetChanged();
    }

    /**
     * Every non-null user's disabled flag is overwritten, so a user becomes enabled again if
     * VcallInviteManager.isInvited now returns false for its uid.
     */
    private void refreshDisabledStates() {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i) != null) {
                users.get(i).disabled = VcallInviteManager.isInvited(users.get(i).uid);
            }
        }
    }

    public int getItemCount() {
        return this.users.size();
    }

    /**
     * Flips the selected flag of the first user whose uid equals str and rebinds only that row;
     * nothing happens when no uid matches. Unlike a tap on the row, this does not call the
     * OnSelectCallBack.
     */
    public final void toggleSelection(String str) {
        for (int i = 0; i < this.users.size(); i++) {
            if (this.users.get(i) != null && this.users.get(i).uid.equals(str)) {
                this.users.get(i).selected = !this.users.get(i).selected;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Every row uses the same layout whatever the view type; onBindViewHolder then shows either
     * its user part or its text part.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VcallInviteHolder(this.inflater.inflate(R.layout.item_vcall_invite_user, null));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final VcallInviteHolder vcallInviteHolder = (VcallInviteHolder) viewHolder;
        final User user = this.users.get(i);
        if (user == null) {
            vcallInviteHolder.contentLayout.setVisibility(View.GONE);
            vcallInviteHolder.textLayout.setVisibility(View.VISIBLE);
            return;
        }
        vcallInviteHolder.textLayout.setVisibility(View.GONE);
        vcallInviteHolder.contentLayout.setVisibility(View.VISIBLE);


        vcallInviteHolder.anchorLevelLayout.setBackgroundResource(UserUtils.getAnchorLevelBg(user.anchorLevel));
        vcallInviteHolder.anchorLevelIcon.setImageResource(UserUtils.getAnchorLevelIcon(user.anchorLevel));
        vcallInviteHolder.anchorLevelText.setText(UserUtils.formatLevelText(user.anchorLevel));
        vcallInviteHolder.levelIcon.setImageBitmap(UserUtils.getLevelBitmap(user.userLevel));

        vcallInviteHolder.avatar.loadImage(user.face, R.drawable.default_icon);
        vcallInviteHolder.nameView.setText(user.nickname);
        // Disabled rows get the unable icon, the invite label and the other name color; selected
        // and unselected rows differ only in the select icon.
        if (user.disabled) {
            vcallInviteHolder.selectIcon.setImageResource(R.drawable.icon_select_unable);
            vcallInviteHolder.contentLayout.setClickable(false);
            vcallInviteHolder.inviteView.setVisibility(View.VISIBLE);
            vcallInviteHolder.nameView.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.topic_tab_text_color_normal));
        } else {
            if (user.selected) {
                vcallInviteHolder.selectIcon.setImageResource(R.drawable.group_select);
                vcallInviteHolder.nameView.setTextColor(ApplicationDelegate.getContext().getResources()
                        .getColor(R.color.feature_card_reserve_time_text_color_normal));
                vcallInviteHolder.inviteView.setVisibility(View.GONE);
                vcallInviteHolder.contentLayout.setClickable(true);
            } else {
                vcallInviteHolder.selectIcon.setImageResource(R.drawable.live_shot_post_unsave_icn);
                vcallInviteHolder.nameView.setTextColor(ApplicationDelegate.getContext().getResources()
                        .getColor(R.color.feature_card_reserve_time_text_color_normal));
                vcallInviteHolder.inviteView.setVisibility(View.GONE);
                vcallInviteHolder.contentLayout.setClickable(true);
            }
        }

        vcallInviteHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check is what ignores taps on disabled rows, since every bound row gets a
                // click listener.
                if (user.disabled)
                    return;
                // The callback sees the state before the tap: a selected user is reported as
                // deselected, and only then does the flag flip.
                if (user.selected)
                    selectCallBack.onUserDeselected(user);
                else {
                    selectCallBack.onUserSelected(user);
                }
                user.selected = !user.selected;
                // Rebinds all rows, not just this one, so the changed icon and colors are redrawn.
                notifyDataSetChanged();
            }
        });

        // The friend icon shows only in mode 2 when AccountInfo.isSpecialErrorCode accepts
        // followStatus; otherwise it is hidden, which also clears it on recycled rows.
        if (this.mode == 2 && AccountInfo.isSpecialErrorCode(user.followStatus)) {
            vcallInviteHolder.friendIcon.setVisibility(View.VISIBLE);
        } else {
            vcallInviteHolder.friendIcon.setVisibility(View.GONE);
        }
    }

    public static class User {
        public int anchorLevel;
        public boolean disabled;
        public String face;
        public int followStatus;
        public String nickname;
        public boolean selected;
        public String uid;
        public int userLevel;


        /**
         * Returns null for a null object. Missing uid, face or nickname become empty strings, and
         * missing levels become 0, through the opt getters. Without a role key, followStatus is
         * read directly and defaults to 50008, the same value that role 1 gives.
         */
        public static User fromJson(JSONObject jSONObject) {
            if (jSONObject == null) {
                return null;
            }
            User user = new User();
            user.uid = jSONObject.optString("uid");
            user.face = jSONObject.optString("face");
            user.nickname = jSONObject.optString("nickname");
            // a "role" of 1 maps to status 50008, any other role to 50003
            if (jSONObject.has("role")) {
                user.followStatus = jSONObject.optInt("role") == 1 ? 50008 : 50003;
            } else {
                user.followStatus = jSONObject.optInt("followStatus", 50008);
            }
            user.userLevel = jSONObject.optInt("userlevel");
            user.anchorLevel = jSONObject.optInt("anchorlevel");
            return user;
        }


        /**
         * A user equals another user with an equal uid, or a String equal to its uid; the other
         * user's uid must be non-null or this throws. This is what lets contains and remove in the
         * adapter and the dialog match users by uid.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof User)) {
                if (obj instanceof String) {
                    return ((String) obj).equals(this.uid);
                }
                return false;
            }
            return ((User) obj).uid.equals(this.uid);
        }
    }

    public static class VcallInviteHolder extends RecyclerView.ViewHolder {

        public RoundImageView avatar;
        public View contentLayout;
        public ImageView friendIcon;
        public TextView inviteView;
        public TextView nameView;
        public ImageView selectIcon;
        public View textLayout;

        public View anchorLevelLayout;
        public TextView anchorLevelText;
        public ImageView anchorLevelIcon;
        public ImageView levelIcon;

        public VcallInviteHolder(View view) {
            super(view);

            this.avatar = (RoundImageView) view.findViewById(R.id.img_user);
            this.nameView = (TextView) view.findViewById(R.id.txt_name);
            this.inviteView = (TextView) view.findViewById(R.id.txt_invite);
            this.friendIcon = (ImageView) view.findViewById(R.id.img_friend);
            this.selectIcon = (ImageView) view.findViewById(R.id.img_select);
            this.contentLayout = view.findViewById(R.id.layout_content);
            this.textLayout = view.findViewById(R.id.layout_txt);
            this.levelIcon = (ImageView) view.findViewById(R.id.img_level);
            this.anchorLevelLayout = view.findViewById(R.id.layout_anchorlevel);
            this.anchorLevelText = (TextView) view.findViewById(R.id.txt_anchorlevel);
            this.anchorLevelIcon = (ImageView) view.findViewById(R.id.img_anchorlevel);

            // Caps the name width at the screen width less 200 dp; e.g. a 1080 px screen at 3x
            // density leaves 1080 - 600 = 480 px.
            this.nameView.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(200));
        }
    }
}
