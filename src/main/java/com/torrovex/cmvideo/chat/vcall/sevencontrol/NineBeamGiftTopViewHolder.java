/*
 * Standalone holder that binds a seat's avatar, rank badge or host icon, and selection styling,
 * using the same colors and alpha as the adapter's inner holder. Unlike that holder, it keeps
 * selectedUid privately, so a tap changes only this holder's own comparison. It reloads the avatar
 * on every bind with no tag cache, and it has no special case for rank -1.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

public class NineBeamGiftTopViewHolder extends BaseRecyclerViewHolder<SevenVcallData> {

    private View rootView;
    private RoundImageView avatarView;
    private TextView indexView;
    private LowMemImageView hostIconView;

    private String selectedUid;

    @Override
    public final void onRecycle() {}

    protected NineBeamGiftTopViewHolder() {
        // Passes a null view and a null context to the base constructor.
        super(null, null);
    }

    @Override
    public final void bindPosition(int pos) {
        final VCallUser data = getData().vCallUser;
        if (data != null) {
            // Loads on every bind, even when the same face is already shown.
            avatarView.loadImage(data.face, R.drawable.default_icon);
            int rank = getData().index;
            // Like the adapter, this holder treats rank 0 as the host.
            if (rank == 0) { // 主播
                indexView.setVisibility(View.GONE);
                hostIconView.setVisibility(View.VISIBLE);
            } else {
                indexView.setVisibility(View.VISIBLE);
                hostIconView.setVisibility(View.GONE);
            }

            // Rank 0 is displayed as "1". Any other value, including negatives, is shown as is.
            int finalRank = rank == 0 ? rank + 1 : rank;
            indexView.setText(String.valueOf(finalRank));

            // Selected holders get a pink border and full opacity; the rest get a white border and
            // alpha 0.3.
            if (TextUtils.equals(data.uid, selectedUid)) {
                avatarView.setBorder(1, Color.parseColor("#FFff42ff"));
                rootView.setAlpha(1f);
            } else {
                avatarView.setBorder(1, Color.parseColor("#FFffffff"));
                rootView.setAlpha(0.3f);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedUid = data.uid;
                    if (senderClickListener != null) {
                        onSenderClickListener listener = senderClickListener;
                    }
                }
            });
        }
    }
    private onSenderClickListener senderClickListener;

    public interface onSenderClickListener {
    }
}
