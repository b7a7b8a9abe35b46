/*
 * Shows a strip of group avatars from a list passed in through setGroups, and opens either a
 * group's info screen or its chat when its avatar is tapped. setGroups swaps the list and redraws
 * every row. Each bind loads the group icon, with a default drawable as fallback, and attaches a
 * new click listener that captures that row's group.
 */
package com.cmcm.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class AnchorGroupListAdapter extends RecyclerView.Adapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Starting with an empty list makes getItemCount 0 before setGroups is called; setGroups then
     * stores the caller's list reference as given.
     */
    private List<GroupDetailBo> groups = new ArrayList<>();

    public AnchorGroupListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setGroups(List<GroupDetailBo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.groups.size();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The item is inflated without a parent, so the root layout params from the XML are not
        // resolved against the RecyclerView.
        View item = this.inflater.inflate(R.layout.item_anchor_group_list, (ViewGroup) null);
        return new ViewHolder(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatarView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.avatarView = (RoundImageView) itemView.findViewById(R.id.anchor_group_img);
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder groupHolder = (ViewHolder) holder;
        final GroupDetailBo info = this.groups.get(position);
        groupHolder.avatarView.loadImage(info.userInfo.icon, R.drawable.default_group_avatar);
        groupHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                // A myRole of -1 opens the group info screen for the group's userId; any other
                // role opens the chat.
                if (info.myRole == -1) {
                    GroupInfoActivity.start(AnchorGroupListAdapter.this.context, info.userInfo.userId, 1);
                    return;
                }
                // The group's UserInfo object is changed in place, so userType 4, role and
                // memberCount stay set on the GroupDetailBo afterwards.
                UserInfo user = info.userInfo;
                user.userType = 4;
                user.role = info.role;
                user.memberCount = info.memberCount;
                // The cast requires that the Context given to the constructor is an Activity,
                // because the chat is started with request code 201.
                LetterChatAct.start((Activity) AnchorGroupListAdapter.this.context, 201, user, 1);
            }
        });
    }
}
