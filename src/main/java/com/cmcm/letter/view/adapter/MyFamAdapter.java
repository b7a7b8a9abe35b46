/*
 * Drives a RecyclerView list of "fam" groups from a list of MyFamInfo entries, using each entry's
 * status as its row type. onCreateViewHolder inflates one layout per type, MyFamViewHolder looks
 * up only that layout's views, and onBindViewHolder fills them from the entry's extra quota
 * object, its group and its members. Clicks go through small listener classes that keep the
 * adapter and entry and forward to the public callback when they fire, so the callback can be set
 * or replaced after rows are bound. The public isOwnerView flag is read only while binding, so
 * changing it affects rows only once they are bound again.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.GroupTagInfo;
import com.cmcm.letter.view.BO.MyFamInfo;
import com.cmcm.letter.view.BO.UserGroupQuota;
import com.cmcm.letter.view.chat.GroupTagLocalConfig;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.LogUtils;
import com.live.royal.R;

import java.math.BigInteger;
import java.util.List;

public class MyFamAdapter extends RecyclerView.Adapter {

    private List<MyFamInfo> items;
    /**
     * Row backgrounds chosen by pickBackgroundRes; the array length, nine, is the modulus applied
     * to the user id.
     */
    private static final int[] rootBgDrawables = new int[] {
            R.drawable.my_fam_list_item_root_bg_1,
            R.drawable.my_fam_list_item_root_bg_2,
            R.drawable.my_fam_list_item_root_bg_3,
            R.drawable.my_fam_list_item_root_bg_4,
            R.drawable.my_fam_list_item_root_bg_5,
            R.drawable.my_fam_list_item_root_bg_6,
            R.drawable.my_fam_list_item_root_bg_7,
            R.drawable.my_fam_list_item_root_bg_8,
            R.drawable.my_fam_list_item_root_bg_9
          };

    private Context context;
    /**
     * Read in onBindViewHolder for MY_FAM_MY_GROUP rows; switches ordinary members with visible
     * set to the expand button instead of avatars.
     */
    public boolean isOwnerView = false;
    public boolean hasFreeChance;

    public MyFamAdapter(Context context, List<MyFamInfo> items){
        this.context = context;
        this.items = items;
    }


    /**
     * May stay null; every click listener checks it at click time and does nothing when it is
     * null.
     */
    public MyFraAdapterCallBack callback;

    /**
     * The row type is the entry's status value, which must be one of the MyFamViewType constants
     * for onCreateViewHolder to inflate a layout.
     */
    @Override
    public int getItemViewType(int position) {
        int currStatus = items.get(position).status;
        return currStatus;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Holders are recycled, so each branch sets visibility explicitly on every view it may have
     * hidden or shown for an earlier entry.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
        final MyFamViewHolder myHolder = (MyFamViewHolder) holder;

        final MyFamInfo myFamInfo = items.get(position);
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if(myFamInfo==null) return;
        final int currViewType = myFamInfo.status;

        // The quota text is only rewritten when extra is a UserGroupQuota; otherwise the view
        // keeps its layout or previous text.
        if(currViewType == MyFamViewType.MY_FAM_NO_IN_GROUP){

            if( myFamInfo.extra!=null && myFamInfo.extra instanceof UserGroupQuota){
                UserGroupQuota quotaObj = (UserGroupQuota) myFamInfo.extra;
                final int limit = quotaObj.limit;

                myHolder.noInGroupText.setText(BloodEyeApplication.getInstance().getString(R.string.my_fam_no_in_group_hint,limit));
            }

        }else if(currViewType == MyFamViewType.MY_FAM_HEADER){
            //头部

            if( myFamInfo.extra !=null && myFamInfo.extra instanceof UserGroupQuota){
                final UserGroupQuota userQuota = (UserGroupQuota) myFamInfo.extra;

                int freeCount = userQuota.freeCount;
                // With freeCount 0 the button reads as creating a first fam; any other value,
                // including a negative one, picks the "another" wording.
                if(freeCount == 0){
                    myHolder.createButton.setText(BloodEyeApplication.getInstance().getString(R.string.create_a_fam));
                }else{
                    myHolder.createButton.setText(BloodEyeApplication.getInstance().getString(R.string.create_another_fam));
                }
            }

            myHolder.createButton.setOnClickListener(new CreateClickListener(this));

        }else if(currViewType == MyFamViewType.MY_FAM_MY_GROUP) {
            // Background depends only on the group owner's user id, so the same group gets the
            // same colour on every bind.
            myHolder.rootView.setBackgroundResource(MyFamAdapter.pickBackgroundRes(myFamInfo.group.userInfo.userId));
            myHolder.rootView.setOnClickListener(new GroupClickListener(this, myFamInfo));
            //我的帮会或推荐帮会
            bindGroupHeader(myHolder, myFamInfo);
            bindGroupInfo(myHolder, myFamInfo);

            //600秒内活跃才显示活跃时间
            long activityTime = myFamInfo.joinTime;
            long nowTime = System.currentTimeMillis();
            // Age in whole seconds since joinTime, which is taken as epoch milliseconds; for
            // example, 330000 ms ago gives 330 seconds.
            long tmpSecond = (nowTime - activityTime)/1000;
            LogUtils.log();
            // Hidden when joinTime is negative, lies in the future, or is more than 600 seconds
            // old.
            if(activityTime <0||tmpSecond<0 || tmpSecond>600){
                myHolder.activityTimeText.setVisibility(View.GONE);
            }else{
                myHolder.activityTimeText.setVisibility(View.VISIBLE);
                // Up to and including 60 seconds shows the "current" string; beyond that the
                // minutes are truncated, so 330 seconds shows 5.
                if(tmpSecond<=60){
                    myHolder.activityTimeText.setText(context.getString(R.string.group_activity_time_curr));
                }
                else{
                    long dividendM = tmpSecond/60;
                    myHolder.activityTimeText.setText(context.getString(R.string.group_activity_time, String.valueOf(dividendM)));
                }
            }

            //成员头像 0~4 个

            if(isOwnerView){
                // In the owner view an ordinary-role member with visible set gets the expand
                // button instead of avatars; for group type other than 0 expansionText is
                // hidden.
                if(myFamInfo.group.myRole == GroupDetailBo.normalStatus && myFamInfo.visible){
                    // In this case activity time and avatars are both hidden even if the timestamp
                    // is recent.
                    myHolder.activityTimeText.setVisibility(View.GONE);
                    myHolder.userImgList.setVisibility(View.GONE);
                    // Only group type 0 gets a clickable expand label.
                    if(myFamInfo.group.type == 0) {
                        myHolder.expansionText.setVisibility(View.VISIBLE);
                        myHolder.expansionText.setOnClickListener(new ExpandClickListener(this, myFamInfo));
                    } else {
                        myHolder.expansionText.setVisibility(View.GONE);
                    }
                }else{
                    myHolder.expansionText.setVisibility(View.GONE);
                    // A null or empty member list hides the whole avatar strip.
                    if(myFamInfo.members==null || myFamInfo.members.isEmpty()){
                        myHolder.userImgList.setVisibility(View.GONE);
                    } else{
                        myHolder.userImgList.setVisibility(View.VISIBLE);
                        // All four slots are hidden first so slots left over from a recycled row
                        // do not show stale avatars.
                        myHolder.userImg1.setVisibility(View.GONE);
                        myHolder.userImg2.setVisibility(View.GONE);
                        myHolder.userImg3.setVisibility(View.GONE);
                        myHolder.userImg4.setVisibility(View.GONE);
                        List<UserInfo> userInfoList = myFamInfo.members;
                        int size = userInfoList.size();
                        // showIndex counts filled slots and only advances when a member has a
                        // non-empty icon, so members without one are skipped without leaving gaps;
                        // for members [A without icon, B, C], B fills slot 1 and C slot 2, and
                        // slots 3 and 4 stay hidden.
                        int showIndex = 0;
                        for(int i=0; i< size; i++){
                            UserInfo userInfo = userInfoList.get(i);
                            switch (showIndex){
                                case 0:
                                    if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                        bindUserAvatar(myHolder.userImg1, userInfo, myFamInfo.group.ownerUid);
                                        showIndex++;
                                    }
                                    break;
                                case 1:
                                    if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                        bindUserAvatar(myHolder.userImg2, userInfo, myFamInfo.group.ownerUid);
                                        showIndex++;
                                    }
                                    break;
                                case 2:
                                    if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                        bindUserAvatar(myHolder.userImg3, userInfo, myFamInfo.group.ownerUid);
                                        showIndex++;
                                    }
                                    break;
                                case 3:
                                    if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                        bindUserAvatar(myHolder.userImg4, userInfo, myFamInfo.group.ownerUid);
                                        showIndex++;
                                    }
                                    break;
                                // Once four avatars are shown, remaining members are ignored.
                                default:
                                    break;
                            }

                        }
                    }
                }
            }else {
                // Outside owner view the expand label is always hidden and the avatar strip
                // follows the same fill rules as above.
                myHolder.expansionText.setVisibility(View.GONE);
                if(myFamInfo.members==null || myFamInfo.members.isEmpty()){
                    myHolder.userImgList.setVisibility(View.GONE);
                } else{
                    myHolder.userImgList.setVisibility(View.VISIBLE);
                    myHolder.userImg1.setVisibility(View.GONE);
                    myHolder.userImg2.setVisibility(View.GONE);
                    myHolder.userImg3.setVisibility(View.GONE);
                    myHolder.userImg4.setVisibility(View.GONE);
                    List<UserInfo> userInfoList = myFamInfo.members;
                    int size = userInfoList.size();
                    int showIndex = 0;
                    for(int i=0; i< size; i++){
                        UserInfo userInfo = userInfoList.get(i);
                        switch (showIndex){
                            case 0:
                                if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                    bindUserAvatar(myHolder.userImg1, userInfo, myFamInfo.group.ownerUid);
                                    showIndex++;
                                }
                                break;
                            case 1:
                                if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                    bindUserAvatar(myHolder.userImg2, userInfo, myFamInfo.group.ownerUid);
                                    showIndex++;
                                }
                                break;
                            case 2:
                                if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                    bindUserAvatar(myHolder.userImg3, userInfo, myFamInfo.group.ownerUid);
                                    showIndex++;
                                }
                                break;
                            case 3:
                                if(userInfo!=null&& !TextUtils.isEmpty(userInfo.icon)){
                                    bindUserAvatar(myHolder.userImg4, userInfo, myFamInfo.group.ownerUid);
                                    showIndex++;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        }else if(currViewType == MyFamViewType.MY_FAM_RECOMMEND_HEADER){
            //推荐bar
        }else if(currViewType == MyFamViewType.MY_FAM_RECOMMEND){
            //推荐帮会
            bindGroupHeader(myHolder, myFamInfo);
            bindGroupInfo(myHolder, myFamInfo);
            myHolder.rootView.setBackgroundResource(MyFamAdapter.pickBackgroundRes(myFamInfo.group.userInfo.userId));
            myHolder.rootView.setOnClickListener(new RecommendClickListener(this, myFamInfo));
            // The group description becomes the recommendation text; an empty or null one hides
            // the view.
            String recommendString = myFamInfo.group.desc;
            if(!TextUtils.isEmpty(recommendString)){
                myHolder.recommendText.setVisibility(View.VISIBLE);
                myHolder.recommendText.setText(recommendString);
            }else{
                myHolder.recommendText.setVisibility(View.GONE);
            }
            // Both the row and the join label are clickable, forwarding to different callback
            // methods.
            myHolder.joinInText.setOnClickListener(new JoinClickListener(this, myFamInfo));
        }

    }

    /**
     * Marks the group owner's avatar with a one-pixel border in a fixed colour and clears the
     * border for everyone else, which a recycled view needs; shows a default icon while or if the
     * image does not load.
     */
    private static void bindUserAvatar(RoundImageView imgView, UserInfo userInfo, String ownerUid){
        imgView.setVisibility(View.VISIBLE);
        if(TextUtils.equals(ownerUid, userInfo.userId)){
            imgView.setBorder(1, Color.parseColor("#FFFCC02B"));
        }else{
            imgView.setBorder(0, 0);
        }
        imgView.loadImage(userInfo.icon, R.drawable.default_icon);
    }

    /**
     * Null checks let this run on holders where the layout lacks the host image or live badge.
     */
    private static void bindGroupHeader(MyFamViewHolder myFamViewHolder, MyFamInfo myFamInfo){
        //帮会头像
        if(myFamViewHolder.hostImg!=null){
            myFamViewHolder.hostImg.loadImage(myFamInfo.group.userInfo.icon, R.drawable.default_group_avatar);
        }

        if(myFamViewHolder.hostLiveView!=null){
            // The live badge is shown only while the group's broadcast flag is set.
            myFamViewHolder.hostLiveView.setVisibility(myFamInfo.group.broadcast ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Expects nameText, numText and tagText to be present, as they are for both group row types.
     */
    private static void bindGroupInfo(MyFamViewHolder myFamViewHolder, MyFamInfo myFamInfo){
        //帮会名称
        myFamViewHolder.nameText.setText(myFamInfo.group.userInfo.userNickName);
        //帮会人数
        myFamViewHolder.numText.setText(myFamInfo.group.memberCount + "");

        //帮会标签
        List<GroupTagInfo> tagInfoList = myFamInfo.group.tags;
        // tagName stays empty unless the first tag maps to a name, which hides the tag view below.
        String tagName = "";
        if(tagInfoList!=null && !tagInfoList.isEmpty()){
            myFamViewHolder.tagText.setVisibility(View.VISIBLE);
            GroupTagInfo firstTag = tagInfoList.get(0);
            // The instance is fetched before the static lookup; its return value is not kept.
            GroupTagLocalConfig.getInstance();
            tagName = GroupTagLocalConfig.getTagName(firstTag.tagId);
        }

        if(!TextUtils.isEmpty(tagName)){
            myFamViewHolder.tagText.setVisibility(View.VISIBLE);
            myFamViewHolder.tagText.setText(tagName);
        }else{
            myFamViewHolder.tagText.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a numeric user id string to one of the nine backgrounds by taking the id modulo the
     * array length; for example "10" gives remainder 1 and the second drawable, and "18" gives
     * remainder 0 and the first.
     */
    public static int pickBackgroundRes(String userId) {
        int backgroundIndex = 0;
        try {
            // A null, empty or non-numeric id throws here; the catch leaves the index at 0, so
            // such ids always get the first background.
            BigInteger id = new BigInteger(userId);
            int length = MyFamAdapter.rootBgDrawables.length;
            // BigInteger handles ids longer than a long, and mod with a positive modulus never
            // returns a negative value.
            BigInteger remainder = id.mod(new BigInteger("" + length));
            backgroundIndex = remainder.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the index inside the array no matter what the conversion produced.
        if(backgroundIndex <0 || backgroundIndex >MyFamAdapter.rootBgDrawables.length-1){
            backgroundIndex = 0;
        }
        return MyFamAdapter.rootBgDrawables[backgroundIndex];
    }

    /**
     * Each type gets its own layout; MyFamViewHolder then looks up views by the same type, so both
     * must agree on the type values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;


        if(viewType == MyFamViewType.MY_FAM_NO_IN_GROUP){
            // Inflating with a null parent means the layout root's own layout_* attributes are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.my_fam_no_in_group_header, null);
        }else if(viewType == MyFamViewType.MY_FAM_HEADER){
            view = LayoutInflater.from(context).inflate(R.layout.my_fam_header, null);
        }else if(viewType == MyFamViewType.MY_FAM_MY_GROUP){
            view = LayoutInflater.from(context).inflate(R.layout.my_fam_list_item_my_group, null);
        }else if(viewType == MyFamViewType.MY_FAM_RECOMMEND_HEADER){
            view = LayoutInflater.from(context).inflate(R.layout.my_fam_list_item_recommend_header, null);
        }else if(viewType == MyFamViewType.MY_FAM_RECOMMEND){
            view = LayoutInflater.from(context).inflate(R.layout.my_fam_list_item_recommend, null);
        }

        // For a type outside the five constants, view is still null when the holder is built.
        return new MyFamViewHolder(view, viewType);
    }

    /**
     * Values returned from getItemViewType and passed to onCreateViewHolder; they come directly
     * from MyFamInfo.status.
     */
    public final static class MyFamViewType{
        public final static int MY_FAM_NO_IN_GROUP = 1;
        public final static int MY_FAM_HEADER = 2;
        public final static int MY_FAM_MY_GROUP = 3;
        public final static int MY_FAM_RECOMMEND_HEADER = 4;
        public final static int MY_FAM_RECOMMEND = 5;
    }

    /**
     * Implemented by the hosting screen; group clicks pass only the GroupDetailBo, while an expand
     * click passes the whole entry.
     */
    public interface MyFraAdapterCallBack{
        void onCreateClick();
        void onGroupClick(GroupDetailBo groupBo);
        void onExpandClick(MyFamInfo famInfo);
        void onRecommendClick(GroupDetailBo groupBo);
        void onJoinClick(GroupDetailBo groupBo);
    }

    /**
     * Holds the adapter rather than the callback itself, so a callback set after binding is still
     * used.
     */
    static class CreateClickListener implements View.OnClickListener {
        final MyFamAdapter this$0;

        CreateClickListener(MyFamAdapter myFamAdapter) {
            this.this$0 = myFamAdapter;
        }

        @Override
        public void onClick(View view) {
            if (this.this$0.callback != null) {
                this.this$0.callback.onCreateClick();
            }
        }
    }

    /**
     * Keeps the entry that was bound, so a click reports the group from bind time even if the list
     * changes later.
     */
    static class GroupClickListener implements View.OnClickListener {
        final MyFamAdapter this$0;
        final MyFamInfo val$myFamInfo;

        GroupClickListener(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
            this.this$0 = myFamAdapter;
            this.val$myFamInfo = myFamInfo;
        }

        @Override
        public void onClick(View view) {
            if (this.this$0.callback != null) {
                this.this$0.callback.onGroupClick(this.val$myFamInfo.group);
            }
        }
    }

    /**
     * Attached only to the expand label of MY_FAM_MY_GROUP rows in owner view for group type 0.
     */
    static class ExpandClickListener implements View.OnClickListener {
        final MyFamAdapter this$0;
        final MyFamInfo val$myFamInfo;

        ExpandClickListener(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
            this.this$0 = myFamAdapter;
            this.val$myFamInfo = myFamInfo;
        }

        @Override
        public void onClick(View view) {
            if (this.this$0.callback != null) {
                this.this$0.callback.onExpandClick(this.val$myFamInfo);
            }
        }
    }

    /**
     * Attached to the whole row of a recommended group, separate from the join label's listener.
     */
    static class RecommendClickListener implements View.OnClickListener {
        final MyFamAdapter this$0;
        final MyFamInfo val$myFamInfo;

        RecommendClickListener(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
            this.this$0 = myFamAdapter;
            this.val$myFamInfo = myFamInfo;
        }

        @Override
        public void onClick(View view) {
            if (this.this$0.callback != null) {
                this.this$0.callback.onRecommendClick(this.val$myFamInfo.group);
            }
        }
    }

    /**
     * Fires from the join label on recommended rows and passes that entry's group.
     */
    static class JoinClickListener implements View.OnClickListener {
        final MyFamAdapter this$0;
        final MyFamInfo val$myFamInfo;

        JoinClickListener(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
            this.this$0 = myFamAdapter;
            this.val$myFamInfo = myFamInfo;
        }

        @Override
        public void onClick(View view) {
            if (this.this$0.callback != null) {
                this.this$0.callback.onJoinClick(this.val$myFamInfo.group);
            }
        }
    }
}
