/*
 * Binds a list of group-audio users to grid cells and reports taps on a cell's head or name.
 * setUserList refills the backing list and triggers a rebind, and getView then fills each cell
 * from the user at that position. A cell shows a default avatar, a name, a gift marker, a mute
 * badge and a speaking ripple for an occupied seat, or a blank placeholder when the user has no
 * uid. Each cell's ViewHolder stores the last bound position, and the click listeners read that
 * position to tell itemClickListener which row was tapped.
 */
package com.cmcm.live.audio.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;

public class AudioGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list read by getCount, getItem and getView. It is replaced as a whole only through
     * setUserList.
     */
    private ArrayList<GroupAudioUser> items = new ArrayList<>();
    /**
     * Public hook for head and name taps. While it is null, taps on cells are ignored.
     */
    public onItemClick itemClickListener = null;

    public AudioGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with a null parent, so the root's layout params from the XML are not
            // applied. The views found below are cached in a ViewHolder.
            convertView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.audio_live_user_view, null);
            viewHolder = new ViewHolder();
            viewHolder.headIcon = (RoundImageView) convertView.findViewById(R.id.vcall_small_mask_head_icon);
            viewHolder.rippleView = (MyRippleView) convertView.findViewById(R.id.anim_view);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.muteIcon = (FrameLayout) convertView.findViewById(R.id.iv_mute_icon);
            viewHolder.giftIcon = (LowMemImageView) convertView.findViewById(R.id.gift_select);
            // Storing the holder as the tag lets recycled views skip the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupAudioUser userItem = this.items.get(position);
        // Rewritten on every bind because a recycled view may have shown another row, and the
        // click listeners report this value.
        viewHolder.position = position;
        // A non-empty uid marks an occupied seat. Otherwise the cell is reset to the empty-seat
        // look.
        if (!TextUtils.isEmpty(userItem.uid)) {
            viewHolder.headIcon.setTag(userItem.face);
            // The face URL is loaded only when it is non-null. A null face leaves the icon's
            // previous image in place.
            if (viewHolder.headIcon.getTag() != null && viewHolder.headIcon.getTag().equals(userItem.face) && userItem.face != null) {
                viewHolder.headIcon.loadImage(userItem.face, R.drawable.default_icon);
            }
            viewHolder.giftIcon.setVisibility(userItem.pending ? View.VISIBLE : View.GONE);
            viewHolder.nameText.setText(userItem.nickname);
            // The ripple runs only for a user who is speaking and not muted. For example,
            // speaking=true with muted=true stops the ripple and shows the mute badge instead.
            if (userItem.speaking && !userItem.muted) {
                viewHolder.rippleView.start();
            } else {
                viewHolder.rippleView.stop();
            }
            if (userItem.muted) {
                viewHolder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.muteIcon.setVisibility(View.GONE);
            }
        } else {
            // Every per-user widget is reset here because a recycled cell may still show the
            // previous user's state.
            viewHolder.headIcon.setImageResource(R.drawable.audio_no_user_icon);
            viewHolder.nameText.setText("");
            viewHolder.rippleView.stop();
            viewHolder.muteIcon.setVisibility(View.GONE);
            viewHolder.headIcon.setAlpha(1.0f);
            viewHolder.giftIcon.setVisibility(View.GONE);
        }
        // Fresh listeners are attached on each bind. Both share the holder, so a tap reports
        // whatever position was bound last.
        viewHolder.headIcon.setOnClickListener(new ItemListener(viewHolder));
        viewHolder.nameText.setOnClickListener(new ItemListener(viewHolder));
        return convertView;
    }

    /**
     * Caches a cell's child views, plus the row index it currently displays.
     */
    final class ViewHolder {
        RoundImageView headIcon;
        FrameLayout muteIcon;
        TextView nameText;
        MyRippleView rippleView;
        LowMemImageView giftIcon;
        int position = 0;
    }

    class ItemListener implements View.OnClickListener {
        ViewHolder holder;

        public ItemListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vcall_small_mask_head_icon) {
                if (AudioGridViewAdapter.this.itemClickListener != null) {
                    AudioGridViewAdapter.this.itemClickListener.onHeadClick(this.holder.position);
                }
            } else if (v.getId() == R.id.user_name && AudioGridViewAdapter.this.itemClickListener != null) {
                AudioGridViewAdapter.this.itemClickListener.onNameClick(this.holder.position);
            }
        }
    }

    public interface onItemClick {
        void onHeadClick(int i);

        void onNameClick(int i);
    }

    /**
     * Clears the current items and copies the given entries in, so later changes to the caller's
     * list are not seen until the next call. notifyDataSetChanged then rebinds every visible cell.
     */
    public final void setUserList(ArrayList<GroupAudioUser> list) {
        this.items.clear();
        this.items.addAll(list);
        this.items.remove(AudioLiveVcallControl.pendingCount);
        notifyDataSetChanged();
    }
}
