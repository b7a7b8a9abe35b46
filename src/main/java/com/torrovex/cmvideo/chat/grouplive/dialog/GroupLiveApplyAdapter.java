/*
 * Renders apply users as rows in a ListView, each with an avatar, name, anchor level badge and a
 * button. The row layout and the button's visibility depend on useUnionLayout, which is fixed at
 * construction. Each bind attaches one click listener to the avatar and the button. It dispatches
 * by view id to the public listener field: avatar taps call onApplyClick and button taps call
 * onCancelClick, both with the row's entry. The list is set through setApplyList, which also
 * notifies the ListView, and vcallType picks the name colour.
 */
package com.torrovex.cmvideo.chat.grouplive.dialog;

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
import com.torrovex.cmvideo.chat.vcall.vcallcontrol.HostVcallSwitchControl;

import java.util.List;

public class GroupLiveApplyAdapter extends BaseAdapter {
    private Handler handler = null;
    private Activity activity;
    /**
     * The list stays null until setApplyList runs, and getCount reports 0 meanwhile. The list is
     * kept by reference, so the caller's later changes appear on the next notifyDataSetChanged.
     */
    private List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyList = null;
    private boolean useUnionLayout;
    private String hostId = "";
    private boolean isHost;

    public GroupLiveApplyAdapter(Activity activity, boolean useUnionLayout) {
        this.activity = activity;
        this.useUnionLayout = useUnionLayout;
        this.handler = HandlerUtils.getHandler(activity);
    }

    public interface ApplyOnCliclListener {
        public void onApplyClick(GroupLiveApplyOrCancelData.ApplyUserInfo info);

        public void onCancelClick(GroupLiveApplyOrCancelData.ApplyUserInfo info);
    }

    public final void setApplyList(List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyList) {
        this.applyList = applyList;
        this.notifyDataSetChanged();
    }

    public final void setHostInfo(boolean isHost, String hostId) {
        this.isHost = isHost;
        this.hostId = hostId;
    }

    @Override
    public int getCount() {
        if (applyList == null) {
            return 0;
        }
        return applyList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null guard, so this is only valid for positions below getCount.
        return applyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entry's hashCode.
        return applyList.get(position).hashCode();
    }

    /**
     * Set by the owning dialog. It is read at click time, so a null listener makes taps do
     * nothing.
     */
    public ApplyOnCliclListener listener;

    /**
     * Only UNION_VCALL and NINE_VCALL change the name colour; any other value, including null,
     * leaves the colour as it is.
     */
    public HostVcallSwitchControl.VcallType vcallType;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final GroupLiveApplyOrCancelData.ApplyUserInfo info = applyList.get(position);
        // A row view is inflated only when none is recycled; its ViewHolder is stored as the tag
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            View view;
            if (useUnionLayout) {
                view = LayoutInflater.from(activity).inflate(R.layout.seven_union_uplive_list_item, parent, false);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.nine_audience_apply_list, parent, false);
            }
            convertView = view;
            holder.rootView = view.findViewById(R.id.apply_root_view);
            holder.avatar = ((RoundImageView) view.findViewById(R.id.apply_image));

            holder.nameText = (TextView)view.findViewById(R.id.apply_name);
            holder.levelLayout = (LinearLayout)view.findViewById(R.id.apply_class_level);
            holder.levelImage = (ImageView)view.findViewById(R.id.personal_class_img);
            holder.levelNameText = (TextView)view.findViewById(R.id.personal_class_name_tv);

            holder.applyButton = (TextView)view.findViewById(R.id.apply_btn);
            holder.divider = (TextView)view.findViewById(R.id.apply_divider);

            // The button shows only in the union layout, so only that layout can trigger
            // onCancelClick.
            if (!useUnionLayout) {
                holder.applyButton.setVisibility(View.GONE);
            } else {
                holder.applyButton.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // holder is null only when a recycled view carries no tag.
        if (holder != null && info != null) {


            // The listener is rebuilt on every bind and captures this position's entry, so a
            // recycled row reports the entry it currently shows.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.apply_image) {
                        if (GroupLiveApplyAdapter.this.listener != null) {
                            GroupLiveApplyAdapter.this.listener.onApplyClick(info);
                        }
                    } else if (v.getId() == R.id.apply_btn) {
                        if (GroupLiveApplyAdapter.this.listener != null) {
                            GroupLiveApplyAdapter.this.listener.onCancelClick(info);
                        }
                    }
                }
            };
            holder.avatar.setOnClickListener(listener);
            holder.applyButton.setOnClickListener(listener);

            // default_icon is the placeholder used while the logo loads or when it is missing.
            holder.avatar.loadImage(info.logo, R.drawable.default_icon);
            holder.avatar.setVirefiedType(info.isVerify);
            // A null name is written as empty text so a recycled row does not keep the previous
            // name.
            if (info.uname != null) {
                holder.nameText.setText(info.uname);
            } else {
                holder.nameText.setText("");
            }
            if (vcallType == HostVcallSwitchControl.VcallType.UNION_VCALL) {
                holder.nameText.setTextColor(android.graphics.Color.WHITE);
            } else if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
                // Opaque dark grey in ARGB form.
                holder.nameText.setTextColor(0xff333333);
            }
            // The badge background, icon and text all derive from the same anchorLevel through
            // UserUtils.
            holder.levelLayout.setBackgroundResource(UserUtils.getAnchorLevelBg(info.anchorLevel));
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.levelImage.setImageResource(UserUtils.getAnchorLevelIcon(info.anchorLevel));
            holder.levelNameText.setText(UserUtils.formatLevelText(info.anchorLevel));
        }
        return convertView;
    }

    static final class ViewHolder {
        public View rootView;
        public RoundImageView avatar;
        public TextView nameText;
        public LinearLayout levelLayout;
        public ImageView levelImage;
        public TextView levelNameText;
        public TextView applyButton;
        public TextView divider;
    }
}
