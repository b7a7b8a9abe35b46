/*
 * Shows a list of RichItemInfo rows in a RecyclerView, each with an avatar, a nickname, a
 * formatted contribution count and a check-style switch icon. Callers fill the public items list
 * and set noticeChangeListener. onBindViewHolder reads the item at its position and wires the
 * switch click, which reports that item's uid with the opposite remind state. The adapter never
 * changes an item itself, so a row's icon changes only after the caller updates items and has the
 * row bound again.
 */
package com.cmcm.notification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.notification.bean.RichItemInfo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

import java.util.ArrayList;

public class RichNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list is public and callers replace or append to it directly, so they must tell the
     * adapter about changes; getItemCount and the bind bounds check both read its current size.
     */
    public ArrayList<RichItemInfo> items = new ArrayList<>();
    /**
     * May stay null, in which case switch taps do nothing.
     */
    public OnNoticeChangeListener noticeChangeListener;

    public RichNoticeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rich_notice, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Skips binding when the position is outside the current items, for example if the list
        // shrank before the adapter was notified.
        if (holder != null && holder instanceof ItemViewHolder && position >= 0 && position < items.size()) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Declared final so the click listener below reads the item bound at this moment, not
            // whatever the position holds later.
            final RichItemInfo item = items.get(position);

            itemHolder.avatar.loadImage(item.faceUrl, R.drawable.default_icon);
            itemHolder.nameView.setText(item.nickname);
            itemHolder.contributionView.setText(UserUtils.formatCount(item.contribution));

            // Only the value 1 shows the switch as on; 0 or any other value shows it as off.
            if (item.remindState == 1) {
                itemHolder.switchView.setImageResource(R.drawable.check_on);
            } else {
                itemHolder.switchView.setImageResource(R.drawable.check_off);
            }

            itemHolder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noticeChangeListener != null) {
                        // Sends the flipped state without storing it: an item with remindState 1
                        // reports 0, and one with 0 (or 2) reports 1.
                        noticeChangeListener.onSwitchChanged(item.uid, item.remindState == 1 ? 0 : 1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {

        private final RoundImageView avatar;
        private final TextView nameView;
        private final TextView contributionView;
        private final ImageView switchView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.user_image);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            contributionView = (TextView) itemView.findViewById(R.id.contribution_tv);
            switchView = (ImageView) itemView.findViewById(R.id.notice_switch);
        }
    }

    public interface OnNoticeChangeListener {
        void onSwitchChanged(String uid, int remindState);
    }
}
