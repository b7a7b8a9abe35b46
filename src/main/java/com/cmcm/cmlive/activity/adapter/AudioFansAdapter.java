/*
 * Lists fans with their avatar, nickname and formatted score from a public icons list, and passes
 * a tapped row's HeadIcon to a FanClickListener. Each row inflates recycler_item_fan and looks up
 * its three views once in FanViewHolder. Binding only fills those views and replaces the row's
 * click listener. A null icons list yields zero rows.
 */
package com.cmcm.cmlive.activity.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.FanClickListener;
import com.cmcm.livesdk.R;
import com.cmcm.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

import java.util.List;

public class AudioFansAdapter extends RecyclerView.Adapter {
    public List<HeadIcon> icons;
    FanClickListener listener;

    public AudioFansAdapter(FanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Null is treated as empty, so binding never runs against an unset list.
        if (icons == null) {
            return 0;
        }
        return icons.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        View inflate = from.inflate(R.layout.recycler_item_fan, viewGroup, false);
        FanViewHolder fanViewHolder = new FanViewHolder(inflate);
        return fanViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        FanViewHolder fanViewHolder = (FanViewHolder) viewHolder;
        final HeadIcon icon = icons.get(i);
        fanViewHolder.avatarView.setImageURI(icon.avatarUrl);
        fanViewHolder.nameView.setText(icon.nickname);
        // Concatenating with an empty string turns whatever formatCount returns into text for
        // setText.
        fanViewHolder.contributeView.setText(("" + UserUtils.formatCount(icon.score)));
        // Each bind installs a new listener that captures this row's icon, so a recycled row never
        // reports the previous fan.
        fanViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onFanClick(icon);
                }
            }
        });
    }

    static final class FanViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as ViewHolder.itemView, which this field hides inside the class.
         */
        private View itemView;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView contributeView;

        public FanViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_fan_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_fan_name);
            contributeView = (TextView) itemView.findViewById(R.id.tv_fan_contribute);
        }
    }
}
