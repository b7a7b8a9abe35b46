/*
 * Holds the views for one row of MyFamAdapter, looking them up by the row type passed at
 * construction. Each type fills only its own fields and leaves the rest null, so the adapter's
 * bind code for a type may touch only those views. Both group row types share the host and info
 * lookups through the two private helpers, and the recommend header keeps no views at all.
 */
package com.cmcm.letter.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

public class MyFamViewHolder extends RecyclerView.ViewHolder {
    public TextView createButton;


    public TextView noInGroupText;


    // my group list

    //帮会主播头像
    public RoundImageView hostImg;
    //主播有直播关联角标显示
    public View hostLiveView;

    //帮会名称
    public TextView nameText;
    //帮会人数
    public TextView numText;

    //帮会标签
    public TextView tagText;

    //ROOT VIEW
    public View rootView;

    //帮会活跃时间
    public TextView activityTimeText;
    //成员头像 0~4 个
    public ViewGroup userImgList;

    public RoundImageView userImg1;
    public RoundImageView userImg2;
    public RoundImageView userImg3;
    public RoundImageView userImg4;

    //展开某个帮会的成员列表
    public TextView expansionText;

    // recommend list
    public TextView recommendText;
    public TextView joinInText;

    /**
     * currType must match the layout inflated for itemView; an id missing from that layout leaves
     * the field null.
     */
    public MyFamViewHolder(View itemView, int currType) {
        super(itemView);
        if(currType == MyFamAdapter.MyFamViewType.MY_FAM_NO_IN_GROUP){
            this.noInGroupText = itemView.findViewById(R.id.my_fam_no_in_group_text1);
        }else if(currType == MyFamAdapter.MyFamViewType.MY_FAM_HEADER){
            this.createButton = itemView.findViewById(R.id.my_fam_create_button);
        }else if(currType == MyFamAdapter.MyFamViewType.MY_FAM_MY_GROUP){

            // Group rows and recommended rows look up the same root id, so both layouts must
            // define it for the background and click handling.
            this.rootView = itemView.findViewById(R.id.my_fam_list_item_my_group_root);

            bindHostViews(itemView);
            bindInfoViews(itemView);

            this.activityTimeText = itemView.findViewById(R.id.group_activity_time);
            //成员头像
            this.userImgList = itemView.findViewById(R.id.group_img_list);
            // Four fixed slots; the adapter fills them in order and never shows more than four
            // avatars.
            this.userImg1 = itemView.findViewById(R.id.group_user_img_01);
            this.userImg2 = itemView.findViewById(R.id.group_user_img_02);
            this.userImg3 = itemView.findViewById(R.id.group_user_img_03);
            this.userImg4 = itemView.findViewById(R.id.group_user_img_04);
            //帮会展开
            this.expansionText = itemView.findViewById(R.id.group_expansion_tv);

        }else if(currType == MyFamAdapter.MyFamViewType.MY_FAM_RECOMMEND_HEADER){

        }else if(currType == MyFamAdapter.MyFamViewType.MY_FAM_RECOMMEND){
            //推荐帮会
            this.rootView = itemView.findViewById(R.id.my_fam_list_item_my_group_root);

            bindHostViews(itemView);
            bindInfoViews(itemView);

            this.recommendText = itemView.findViewById(R.id.group_recommend);
            this.joinInText = itemView.findViewById(R.id.group_join_in);

        }
    }

    //帮会头像
    private void bindHostViews(View itemView){
        // Either view may be absent from a layout; bindGroupHeader in the adapter checks both for
        // null.
        this.hostImg = itemView.findViewById(R.id.my_fam_list_item_my_group_host_img);
        this.hostLiveView = itemView.findViewById(R.id.my_fam_list_item_my_group_host_live);
    }

    //帮会名称
    private void bindInfoViews(View itemView){
        // Unlike the host views, these three are used without null checks when binding, so group
        // layouts must include them.
        this.nameText = itemView.findViewById(R.id.group_name);
        this.tagText = itemView.findViewById(R.id.group_tag);
        this.numText = itemView.findViewById(R.id.group_num);
    }
}
