/*
 * Shows a selectable list of users with a placeholder row kept at the tail. addUsers appends each
 * batch and moves that placeholder back to the end. getView draws placeholder rows from their own
 * layout and real rows through a recycled holder. A row's check state is read from the hosting
 * activity's selectedUsers list. Taps on the check icon go to memberDataChangeListener and trigger
 * a redraw, while taps on the avatar or nickname open that user's page unless it is the signed-in
 * user.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.activity.GroupFindFriendActivity;
import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowAdapter;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class InviteUserListAdapter extends BaseAdapter implements View.OnClickListener {

    public int tracerTag = 1;// 埋点上报时的tag
    private Context context;
    /**
     * When null, check taps are still reported but neither notify anyone nor refresh the list.
     */
    public OnMemberDataChangeListener memberDataChangeListener;
    /**
     * After any non-empty addUsers call this ends with exactly one "empty_id" placeholder; clear
     * leaves it fully empty.
     */
    private List<UserInfo> users = new ArrayList<>();

    public InviteUserListAdapter(Context mContext) {
        context = mContext;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches getItemViewType, where 0 is a real user and 1 the placeholder, so a recycled
        // view is only offered to a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserInfo person = users.get(position);
        if (!TextUtils.equals(person.userId, "empty_id")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Shared scratch reference, only meaningful inside a single getView call.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo person = users.get(position);

        // Placeholder rows are inflated fresh each time and ignore convertView.
        if (TextUtils.equals(person.userId, "empty_id")) {
            return LayoutInflater.from(context).inflate(R.layout.invite_user_list_fra_item_empty, null);
        } else {
            // With two view types, a non-null convertView here always came from a real row, so its
            // tag is a ViewHolder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.invite_member_list, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.group_invite_avater);
                viewHolder.gender = (ImageView) convertView.findViewById(R.id.group_invite_gender);
                viewHolder.checkIn = (ImageView) convertView.findViewById(R.id.member_check_in);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.group_invite_nickname);
                viewHolder.level = (ImageView) convertView.findViewById(R.id.group_invite_level);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.avatar.loadImage(person.icon, R.drawable.default_icon);
            viewHolder.avatar.setVirefiedImg(person.wornBadge);

            // Caps the nickname width at the screen width minus 174dp; e.g. a 1080px screen at 3x
            // density leaves 1080 - 522 = 558px.
            viewHolder.nickname.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(174.0F));
            viewHolder.nickname.setText(person.userNickName);
            // The userId tags are read back in onClick to pick the profile to open.
            viewHolder.avatar.setTag(person.userId);
            viewHolder.nickname.setTag(person.userId);
            context.getResources();
            FollowAdapter.setLevelImage(viewHolder.level, person.level);
            // VALUE_ONE shows the male icon, VALUE_ZERO the female icon, and any other value hides
            // the icon.
            if (person.userSex == DataDef.VALUE_ONE) {
                viewHolder.gender.setVisibility(View.VISIBLE);
                viewHolder.gender.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
            } else if (person.userSex == DataDef.VALUE_ZERO) {
                viewHolder.gender.setVisibility(View.VISIBLE);
                viewHolder.gender.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
            } else {
                viewHolder.gender.setVisibility(View.GONE);
            }
            viewHolder.avatar.setOnClickListener(this);
            viewHolder.nickname.setOnClickListener(this);

            // The whole UserInfo rides on the check icon so onClick can hand it to the listener.
            viewHolder.checkIn.setTag(person);
            // Stays empty when the context is neither host activity, so every row then shows as
            // unselected.
            List<UserInfo> selectedPersons = new ArrayList<>();
            if (context instanceof GroupInviteActivity) {
                selectedPersons = ((GroupInviteActivity) context).selectedUsers;
            } else if (context instanceof GroupFindFriendActivity) {
                selectedPersons = ((GroupFindFriendActivity) context).selectedUsers;
            }
            if (selectedPersons.contains(person)) {
                viewHolder.checkIn.setImageResource(R.drawable.group_select);
            } else {
                viewHolder.checkIn.setImageResource(R.drawable.group_unselect);
            }
            viewHolder.checkIn.setOnClickListener(this);

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_invite_avater:
            case R.id.group_invite_nickname:
                String id = (String) v.getTag();
                String userId = AccountManager.getInstance().getUserId();
                // Tapping your own avatar or name does nothing.
                if (!id.equals(userId)) {
                    AnchorAct.startWithVideo(context, id, null, 0, true);
                }
                break;
            case R.id.member_check_in:
                UserInfo person = (UserInfo) v.getTag();
                if (memberDataChangeListener != null) {
                    memberDataChangeListener.onMemberSelected(person);
                    // Redraws so every check icon is re-read from the host's selectedUsers list.
                    notifyDataSetChanged();
                }

                // Reported on each check tap, with kid 2 and the current tracerTag.
                BaseTracer tracer = new BaseTracerImpl("kewl_fam014");
                tracer.put("kid", 2);
                tracer.put("tag", tracerTag);
                tracer.report();
                break;
            default:
                break;
        }
    }

    public static class ViewHolder {
        private RoundImageView avatar;
        private TextView nickname;
        private ImageView level;
        private ImageView gender;
        private ImageView checkIn;
    }


    /**
     * Also drops the placeholder, so the list shows no rows at all.
     */
    public final void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    public final void addUsers(List<UserInfo> userInfoList) {
        // A null or empty batch is ignored and adds no placeholder.
        if (userInfoList != null && userInfoList.size() > 0) {
            if (users.size() > 0) {
                // Example: [A, B, empty] plus [C] becomes [A, B, C, empty], not [A, B, empty, C,
                // empty].
                if (TextUtils.equals(users.get(users.size() - 1).userId, "empty_id")) {
                    users.remove(users.get(users.size() - 1));
                }
            }
            users.addAll(userInfoList);
            users.add(createEmptyUser());
            notifyDataSetChanged();
        }
    }

    public interface OnMemberDataChangeListener {
        void onMemberSelected(UserInfo member);
    }

    // 列表末尾的占位条目
    private static UserInfo createEmptyUser() {
        UserInfo temp = new UserInfo();
        temp.userId = "empty_id";
        return temp;
    }

}
