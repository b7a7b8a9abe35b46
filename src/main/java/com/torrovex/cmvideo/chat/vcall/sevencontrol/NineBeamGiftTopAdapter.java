/*
 * RecyclerView adapter that shows seat entries (SevenVcallData) as a row of avatars, each with a
 * rank number or a host icon. The entry whose uid equals selectedUid gets a pink border at full
 * opacity, and all others are dimmed. Every holder is an inner class, so all of them read the
 * adapter's selectedUid and senderClickListener. A tap stores the tapped uid and passes the
 * VCallUser to the listener; other items update their highlight only when they are bound again.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

public class NineBeamGiftTopAdapter extends BaseRecyclerAdapter {

    /**
     * Null until the caller sets it or an item is tapped; bindPosition compares it with
     * TextUtils.equals.
     */
    public String selectedUid;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every item uses the one layout from createViewHolder.
        return createViewHolder(parent);
    }

    /**
     * Non-static, so each holder reads and writes the enclosing adapter's selection and listener.
     */
    final class GiftTopViewHolder extends BaseRecyclerViewHolder<SevenVcallData> {

        private View rootView;
        private RoundImageView avatarView;
        private TextView indexView;
        private LowMemImageView hostIconView;
        private View tipView;

        @Override
        public final void onRecycle() {
        }

        public GiftTopViewHolder(View itemView, Context context) {
            super(itemView, context);
            this.rootView = itemView;
            avatarView = (RoundImageView) itemView.findViewById(R.id.iv_gift_head);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            hostIconView = (LowMemImageView) itemView.findViewById(R.id.iv_host_icon);
            tipView = itemView.findViewById(R.id.fl_tip);
        }

        @Override
        public final void bindPosition(int pos) {
            final VCallUser data = getData().vCallUser;
            if (data != null) {
                int rank = getData().index;
                // Rank 0 marks the host and shows the host icon instead of a number; rank -1 hides
                // the tip view together with the index and host icon.
                tipView.setVisibility(View.VISIBLE);
                if (rank == 0) { // 主播
                    indexView.setVisibility(View.GONE);
                    hostIconView.setVisibility(View.VISIBLE);
                } else if (rank == -1) {
                    tipView.setVisibility(View.GONE);
                    indexView.setVisibility(View.GONE);
                    hostIconView.setVisibility(View.GONE);
                } else {
                    indexView.setVisibility(View.VISIBLE);
                    hostIconView.setVisibility(View.GONE);
                }

                // Rank 0 is shown as "1", though the index view is hidden for the host anyway.
                // Rank 3 shows "3", and rank -1 is written but hidden.
                int finalRank = rank == 0 ? rank + 1 : rank;
                indexView.setText(String.valueOf(finalRank));

                if (TextUtils.equals(data.uid, selectedUid)) {
                    avatarView.setBorder(1, Color.parseColor("#FFff42ff"));
                    rootView.setAlpha(1f);
                } else {
                    avatarView.setBorder(1, Color.parseColor("#FFffffff"));
                    rootView.setAlpha(0.3f);
                }


                // The tag caches the last face URL loaded into this view, so rebinding the same
                // user skips the reload. Clearing the bitmap first keeps a recycled view from
                // briefly showing the previous user's avatar. data.face must be non-null.
                if (!data.face.equals(avatarView.getTag())) {
                    avatarView.setImageBitmap(null);

                    new StringBuilder("refreshView: data.getFace():  ").append(data.face);
                    avatarView.loadImage(data.face, R.drawable.default_icon);

                    avatarView.setTag(data.face);
                }

                // A new listener is set on each bind so it captures this item's current data, not
                // the data of an earlier bind.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedUid = data.uid;
                        if (senderClickListener != null) {
                            senderClickListener.onSenderClick(data);
                        }
                    }
                });
            }
        }
    }

    public onSenderClickListener senderClickListener;

    public interface onSenderClickListener {
        public void onSenderClick(VCallUser user);
    }

    public NineBeamGiftTopAdapter(Context context) {
        super(context);
    }

    @Override
    public final BaseRecyclerViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new GiftTopViewHolder(inflater.inflate(R.layout.item_nine_beam_gift_top, parent, false), context);
    }
}
