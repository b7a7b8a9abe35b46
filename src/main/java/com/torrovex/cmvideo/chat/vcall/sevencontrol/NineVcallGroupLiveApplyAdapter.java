/*
 * ListView adapter for pending call applicants (ApplyUserInfo), showing each one's avatar,
 * verification mark, name and anchor-level badge. Rows follow the view-holder pattern: a holder is
 * built once per inflated row and kept in its tag. isUnionLive picks the row layout and whether
 * the apply button is shown. applyUsers starts null; getCount treats null as empty, but getItem,
 * getItemId and getView need a list.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;

import java.util.List;

public class NineVcallGroupLiveApplyAdapter extends BaseAdapter {


    List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyUsers = null;
    private Activity activity;
    private Handler handler = null;
    boolean isSpecialLayout;
    String searchKeyword = "";
    ApplyOnCliclListener applyListener;
    private boolean isUnionLive;//判断连麦是否是七路连麦

    public NineVcallGroupLiveApplyAdapter(Activity activity) {
        this.activity = activity;
        isUnionLive = false;
        handler = HandlerUtils.getHandler(activity);
    }

    @Override
    public int getCount() {
        return applyUsers == null ? 0 : applyUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Requires applyUsers to be set and position to be within range.
        return applyUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        GroupLiveApplyOrCancelData.ApplyUserInfo applyInfo = applyUsers.get(position);
        // The id is the entry's hashCode, so two entries with equal hashes share an id.
        return applyInfo.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupLiveApplyOrCancelData.ApplyUserInfo applyUser = applyUsers.get(position);
        ApplyViewHolder holder = null;

        // The layout and button visibility are decided only when a row is inflated; a recycled row
        // keeps what it was built with, even if isUnionLive has changed since.
        if (convertView == null) {
            holder = new ApplyViewHolder();
            if (isUnionLive) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.seven_union_uplive_list_item, parent, false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.nine_audience_apply_list, parent, false);
            }

            holder.rootView = convertView.findViewById(R.id.apply_root_view);
            holder.avatarView = (RoundImageView) convertView.findViewById(R.id.apply_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.apply_name);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.apply_class_level);
            holder.classIcon = (ImageView) convertView.findViewById(R.id.personal_class_img);
            holder.classNameView = (TextView) convertView.findViewById(R.id.personal_class_name_tv);
            holder.applyButton = (TextView) convertView.findViewById(R.id.apply_btn);
            holder.dividerView = (TextView) convertView.findViewById(R.id.apply_divider);
            if (!isUnionLive) {
                holder.applyButton.setVisibility(View.GONE);
            } else {
                holder.applyButton.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ApplyViewHolder) convertView.getTag();
        }

        if (holder != null && applyUser != null) {
            // One listener serves both the avatar and the button and tells them apart by view id.
            // An avatar tap passes this row's applicant to applyListener if one is set.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.apply_image) {
                        if(applyListener!=null){
                            applyListener.onApplyClick(applyUser);
                        }
                    } else if (v.getId() == R.id.apply_btn) {
                        if(applyListener!=null) {
                            ApplyOnCliclListener listener = applyListener;
                        }
                    }
                }
            };

            holder.avatarView.setOnClickListener(clickListener);
            holder.applyButton.setOnClickListener(clickListener);

            holder.avatarView.loadImage(applyUser.logo, R.drawable.default_icon);
            holder.avatarView.setVirefiedType(applyUser.isVerify);
            // A null name sets empty text so a recycled row does not keep the previous applicant's
            // name.
            if (applyUser.uname != null) {
                holder.nameView.setText(applyUser.uname);
            } else {
                holder.nameView.setText("");
            }

            // The anchor level sets the badge background, icon and label text through UserUtils.
            int anchorLevel = applyUser.anchorLevel;
            holder.levelLayout.setBackgroundResource(UserUtils.getAnchorLevelBg(anchorLevel));
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.classIcon.setImageResource(UserUtils.getAnchorLevelIcon(anchorLevel));
            holder.classNameView.setText(UserUtils.formatLevelText(anchorLevel));
        }

        return convertView;
    }


    /**
     * Static, holding no adapter reference; it caches the row's view lookups in convertView's tag.
     */
    static final class ApplyViewHolder {

        public View rootView;
        public RoundImageView avatarView;
        public TextView nameView;
        public LinearLayout levelLayout;
        public ImageView classIcon;
        public TextView classNameView;
        public TextView applyButton;
        public TextView dividerView;

    }

    public interface ApplyOnCliclListener{
        void onApplyClick(GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo);
    }

}
