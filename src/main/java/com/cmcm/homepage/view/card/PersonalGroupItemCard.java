/*
 * Renders a home-page card for one group, showing avatar, first tag, member count, name, a live
 * marker and a background picked from the group's user id. It supports list-view reuse through
 * createItemView and RecyclerView binding through createViewHolder and bindViewHolder. Both paths
 * fetch the card at the position from HomePageDataMgr for the process key and pass it to bindView.
 * GroupViewHolder stores itself as the root view's tag, which is how bindView reaches the child
 * views. Tapping the card opens group info or the group chat depending on the viewer's role.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.adapter.MyFamAdapter;
import com.cmcm.letter.view.chat.GroupTagLocalConfig;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class PersonalGroupItemCard extends BaseCard {
    /**
     * Looks up every child view once in the constructor, so binding only sets values on cached
     * references.
     */
    static final class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        TextView numView;
        TextView nameView;
        TextView hostLiveView;
        RoundImageView avatar;

        View background;

        public GroupViewHolder(View view) {
            super(view);
            background = view.findViewById(R.id.item_anchor_group_bg);

            avatar = (RoundImageView) view.findViewById(R.id.item_anchor_group_img);
            nameView = (TextView) view.findViewById(R.id.group_name);
            tagView = (TextView) view.findViewById(R.id.group_tag);
            numView = (TextView) view.findViewById(R.id.group_num);
            hostLiveView = (TextView) view.findViewById(R.id.my_fam_list_item_my_group_host_live);
            // This tag lets createItemView recognise reusable views and lets bindView find the
            // holder; without it bindView returns early and nothing is shown.
            view.setTag(this);
        }
    }

    public int type = 1;

    @Override
    public final View createItemView(int position, View hv, String processKey, Context context) {
        View view;
        // A view is reused only when its tag is a GroupViewHolder; otherwise a new layout is
        // inflated and the holder constructor tags it.
        if (hv != null && hv.getTag() instanceof GroupViewHolder) {
            view = hv;
            GroupViewHolder holder = (GroupViewHolder) hv.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_anchor_group, null);
            GroupViewHolder holder = new GroupViewHolder(view);
        }
        ArrayList<CardDataBO> mDataList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, processKey);
        CardDataBO boTmp = mDataList.get(position);
        bindView(view, boTmp, context);
        cardData = boTmp;
        return view;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String processKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_anchor_information, parent, false);
        // The card itself is stored under a keyed tag, leaving the plain tag free for the holder.
        view.setTag(R.id.card_id, this);
        GroupViewHolder holder = new GroupViewHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String processKey) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, processKey).size();
        // Keeps get below in range: with 5 cards, positions 0 to 4 bind, while -1 or 5 return with
        // no change.
        if (position < 0 || position > count - 1) {
            return;
        }
        ArrayList<CardDataBO> mDataList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, processKey);
        CardDataBO boTmp = mDataList.get(position);
        bindView(holder.itemView, boTmp, context);
    }

    private void bindView(View view,  CardDataBO boTmp, final Context context) {
        // Returns early when the card or holder is missing; after that groupDetail and its
        // userInfo are dereferenced without checks, so the data must be a GroupDetailBo with
        // userInfo set.
        GroupViewHolder holder = (GroupViewHolder)view.getTag();
        if (boTmp == null || holder == null) {
            return;
        }

        final GroupDetailBo groupDetail = (GroupDetailBo)boTmp.data;
        holder.avatar.loadImage(groupDetail.userInfo.icon, R.drawable.default_group_avatar);
        // Only the first tag is shown, as a name looked up in the local tag config; a null or
        // empty tag list hides the tag view.
        if (groupDetail.tags == null || groupDetail.tags.size() <= 0) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(GroupTagLocalConfig.getInstance().getTagName(groupDetail.tags.get(0).tagId));
        }
        if (groupDetail.broadcast) {
            holder.hostLiveView.setVisibility(View.VISIBLE);
        } else {
            holder.hostLiveView.setVisibility(View.GONE);
        }
        // Appending an empty string turns the count into its text form.
        holder.numView.setText(groupDetail.memberCount + "");
        holder.nameView.setText(groupDetail.userInfo.userNickName);
        int backgroundRes = MyFamAdapter.pickBackgroundRes(groupDetail.userInfo.userId);
        holder.background.setBackgroundResource(backgroundRes);
        // The listener is replaced on each bind and captures the current groupDetail and context,
        // so a reused view opens the group it was last bound to.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A viewer whose role is unknown gets the group info screen; any known role goes
                // straight to the chat.
                if (groupDetail.role == GroupDetailBo.unknownStatus) {
                    GroupInfoActivity.start(context, groupDetail.userInfo.userId, 1);
                } else {
                    // Before the chat opens, userInfo is marked as type 4 and given the group's
                    // role and member count, changing the card data in place; the context must be
                    // an Activity for the cast below.
                    groupDetail.userInfo.userType = 4;
                    groupDetail.userInfo.role = groupDetail.role;
                    groupDetail.userInfo.memberCount = groupDetail.memberCount;
                    LetterChatAct.start((Activity) context, 201, groupDetail.userInfo, 1);
                }
            }
        });
    }
}
