/*
 * RecyclerView adapter that shows one icon-and-title cell per share target and reports taps on the
 * icon as that item's share type. setShareItems replaces the list as a whole, and each bind reads
 * the item at its position. Clicks go to the public clickListener, which is looked up at tap time.
 */
package com.cmcm.user.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;

import java.util.LinkedList;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    public LinkedList<ShareResUtil.ShareResData> shareItems = new LinkedList<>();

    public ShareClickListener clickListener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored, so the adapter keeps its current items. Otherwise the given list
     * itself is stored, so later changes the caller makes to it are shown only after another
     * notify.
     */
    public final void setShareItems(LinkedList<ShareResUtil.ShareResData> shareList) {
        if (shareList == null) {
            return;
        }
        this.shareItems = shareList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        RecyclerView.ViewHolder vh = new ShareItemHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder == null || holder.itemView == null) {
            return;
        }
        // Holders of another type and positions outside the list are left unbound.
        if (holder instanceof ShareItemHolder && position >= 0 && position < shareItems.size()) {
            final ShareItemHolder itemHolder = (ShareItemHolder) holder;
            final ShareResUtil.ShareResData shareData = shareItems.get(position);
            if (shareData != null) {
                itemHolder.iconView.setImageResource(shareData.iconRes);
                itemHolder.nameView.setText(shareData.titleRes);
                // Only the icon is clickable. Because the listener is read at click time, setting
                // clickListener after binding still takes effect, and with no listener taps do
                // nothing.
                itemHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ShareAdapter.this.clickListener != null) {
                            ShareAdapter.this.clickListener.onShareClick(shareData.type);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    static final class ShareItemHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        public ShareItemHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.share_icon);
            nameView = (TextView) itemView.findViewById(R.id.share_name_tv);
        }
    }
}
