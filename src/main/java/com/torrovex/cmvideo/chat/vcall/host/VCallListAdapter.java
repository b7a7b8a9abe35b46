/*
 * Adapter that shows call users in a list, one row per VCallUser. setUsers copies the given users
 * into the adapter's own list and notifies observers. getView builds or reuses a row through a
 * ViewHolder, and each row's click area stores its position as a tag so onClick can look the user
 * up and pass it to the ItemClickInterface. Rows differ in avatar, level badge, shown name and
 * whether the special badges and action label appear.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.util.StringUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;
import java.util.List;

public class VCallListAdapter extends BaseAdapter
        implements View.OnClickListener {

    private Context context;
    private VCallListAdapter.ItemClickInterface listener;
    /**
     * The adapter owns this list and never reassigns it; setUsers replaces its contents instead.
     */
    private List<VCallUser> users = new ArrayList<>();

    public VCallListAdapter(Context context, VCallListAdapter.ItemClickInterface listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users == null ? null : this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not follow a user across setUsers calls.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        VCallListAdapter.ViewHolder holder;
        VCallUser user = (VCallUser) this.getItem(position);
        if (user != null && this.users != null) {
            // A recycled view is reused only if its tag is a ViewHolder; otherwise a new row is
            // inflated and its child views are looked up once and cached in the holder.
            if (convertView != null && convertView.getTag() instanceof VCallListAdapter.ViewHolder) {
                holder = (VCallListAdapter.ViewHolder) convertView.getTag();
                itemView = convertView;
            } else {
                holder = new VCallListAdapter.ViewHolder();
                // Inflated without a parent, so the layout_ attributes on the XML root are not
                // applied.
                itemView = LayoutInflater.from(this.context).inflate(R.layout.item_vcall_hostlist,
                        null);
                holder.headImage = (RoundImageView) itemView.findViewById(R.id.nomal_user_head);
                holder.nameText = (TextView) itemView.findViewById(R.id.user_name);
                holder.levelImage = (ImageView) itemView.findViewById(R.id.user_level_bg);
                holder.levelText = (TextView) itemView.findViewById(R.id.user_level_number);
                holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.vacll_liner);
                holder.specialHeadImage = (LowMemImageView) itemView.findViewById(R.id.special_user_head);
                holder.headTypeImage = (LowMemImageView) itemView.findViewById(R.id.user_head_type);
                holder.actionText = (TextView) itemView.findViewById(R.id.pre_tv);
                itemView.setTag(holder);
            }

            if (holder != null) {
                // The avatar URL is stored as the image's tag and read back below to choose
                // between loading it and the default icon; an empty face shows the default icon.
                holder.headImage.setTag(user.face);
                // The level text is cleared, leaving the level bitmap alone to show the level.
                holder.levelText.setText("");
                // user.level must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise.
                holder.levelImage.setImageBitmap(UserUtils.getLevelBitmap(Integer.parseInt(user.level)));
                // The position tag is reset on every bind, so a recycled row always points at its
                // current position when onClick reads it.
                holder.itemLayout.setTag(position);
                holder.itemLayout.setOnClickListener(this);

                if (user.face.equalsIgnoreCase((String) holder.headImage.getTag())) {
                    if (!StringUtil.isEmpty((String) holder.headImage.getTag())) {
                        holder.headImage.displayImage((String) holder.headImage.getTag(), R.drawable.default_icon);
                    } else {
                        holder.headImage.setImageResource(R.drawable.default_icon);
                    }
                } else {
                    holder.headImage.setImageResource(R.drawable.default_icon);
                }

                if (!StringUtil.isEmpty(user.verifyType)) {
                    // A non-empty verifyType must parse as an int to set the verified mark.
                    holder.headImage.setVirefiedType(Integer.parseInt(user.verifyType));
                }

                // Type 1 users show searchName when it is set; all others, or type 1 without one,
                // show nickname, and a null nickname prints as "null".
                if (user.type == 1 && user.searchName != null) {
                    holder.nameText.setText(user.searchName);
                } else {
                    holder.nameText.setText("" + user.nickname);
                }

                // Both branches set every badge and label field, so a recycled row never keeps the
                // previous user's special state.
                if (user.isSpecial) {
                    holder.specialHeadImage.setVisibility(View.VISIBLE);
                    holder.headTypeImage.setVisibility(View.VISIBLE);
                    holder.actionText.setText(R.string.vcall_list_button_pre);
                    holder.actionText.setBackgroundResource(R.drawable.bg_unfollow_guide_new);
                } else {
                    holder.specialHeadImage.setVisibility(View.GONE);
                    holder.headTypeImage.setVisibility(View.GONE);
                    holder.actionText.setText(R.string.vcall_list_button_inv);
                    holder.actionText.setBackgroundResource(R.drawable.bg_vcall_preview);
                }
            }
        }

        return itemView;
    }

    @Override
    public void onClick(View view) {
        // The user is read from the current list at click time, using the position stored by
        // getView.
        VCallUser user = this.users.get(((Integer) view.getTag()).intValue());
        this.listener.onItemClick(user);
    }

    public final void setUsers(List<VCallUser> list) {
        // A null list is ignored and the current rows stay; an empty list clears them. Elements
        // are copied in, so later changes to the caller's list show only after another setUsers.
        if (list != null && this.users != null) {
            this.users.clear();
            this.users.addAll(list);
            notifyDataSetChanged();
        }

    }

    /**
     * Receives the user of the tapped row.
     */
    public interface ItemClickInterface {
        void onItemClick(VCallUser user);
    }

    /**
     * Caches a row's child views so reused rows skip findViewById.
     */
    public static class ViewHolder {
        private LowMemImageView headTypeImage;
        private LowMemImageView specialHeadImage;
        private RoundImageView headImage;
        private TextView nameText;
        private ImageView levelImage;
        private TextView actionText;
        private TextView levelText;
        private RelativeLayout itemLayout;
    }
}
