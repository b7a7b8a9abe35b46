/*
 * Shows a list of broadcasters, each row built from the first FondBroadcastBo of a FondBo, with a
 * like icon the user can toggle. setData stores the list and counts rows whose first broadcast
 * already reports select status 1. The click handlers that onBindViewHolder attaches then keep
 * that count, selectedCount, in step, and refuse an eighth selection with a toast. After each
 * accepted toggle the ItemClick listener, if set, receives the broadcast and its position. Call
 * setData before binding so the count matches the list.
 */
package com.cmcm.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class FondGuidListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setData; setData then keeps the
     * caller's list object itself.
     */
    private List<FondBo> fondList = new ArrayList<FondBo>();
    Context context;
    /**
     * Set by setData and afterwards changed only by the click handlers below, one step per
     * accepted tap.
     */
    int selectedCount = 0;
    public ItemClick itemClickListener;
    /**
     * Created on the first bind, then appended to on every bind, including rebinds of a recycled
     * holder.
     */
    public ArrayList<ImageView> likeIcons;

    public FondGuidListAdapter(Context context) {
        this.context = context;
    }

    public final void setData(List<FondBo> list) {
        // A null list is ignored, keeping the previous data and count.
        if (list == null) {
            return;
        }
        fondList = list;
        // Count the broadcasters that are already selected
        int selected = 0;
        for (int i = 0; i < fondList.size(); i++) {
            FondBo item = fondList.get(i);
            // Only type 0 rows with at least one broadcast count, and only the first broadcast of
            // each is checked.
            if (item != null && item.type == 0 && item.broadcasts.size() > 0) {
                FondBroadcastBo broadcast = item.broadcasts.get(0);
                if (broadcast != null && broadcast.access_select_status(0, 1) == 1) {
                    selected++;
                }
            }
        }
        selectedCount = selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same broadcaster layout, whatever getItemViewType returns.
        return new BroadcastViewHolder(LayoutInflater.from(context).inflate(R.layout.item_guid_fond_broadcaster,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        // Skips positions outside the current list, such as a stale position after setData swapped
        // in a shorter list.
        if (position < 0 || position >= fondList.size()) {
            return;
        }

        if (holder instanceof BroadcastViewHolder) {
            final BroadcastViewHolder broadcastVH = (BroadcastViewHolder) holder;
            FondBo data = fondList.get(position);

            if (data != null) {
                final List<FondBroadcastBo> broadcasts = data.broadcasts;
                if (broadcasts != null && !broadcasts.isEmpty()) {
                    final FondBroadcastBo item = broadcasts.get(0);
                    if (item == null) {
                        return;
                    }

                    String coverUrl = item.access_cover_url("", 1);
                    String broadcastName = item.access_broadcast_name("", 1);
                    item.access_broadcast_id("0", 1);
                    int status = item.access_select_status(0, 1);

                    if (likeIcons == null) {
                        likeIcons = new ArrayList<>();
                    }
                    likeIcons.add(broadcastVH.likeIcon);

                    broadcastVH.coverView.displayImage(coverUrl, R.drawable.default_bg_new);
                    broadcastVH.nameView.setText(broadcastName);

                    // The icon shows the status at bind time; the click handler reads the status
                    // again, so a row toggled after binding still flips the right way.
                    if (status == 1) {
                        broadcastVH.likeIcon.setImageResource(R.drawable.feed_liked_personal_icon);
                    } else {
                        broadcastVH.likeIcon.setImageResource(R.drawable.feed_like_follow_icon);
                    }
                    broadcastVH.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Example: with selectedCount at 7, tapping an unselected row raises
                            // it to 8, which is over the cap, so the toast shows, the count
                            // returns to 7 and the handler returns before the status, icon or
                            // listener change.
                            if (item.access_select_status(0, 1) == 1) {
                                selectedCount--;
                                // Deselecting has no limit; the status is written with
                                // access_select_status(0, 2) and the follow icon is restored.
                                item.access_select_status(0, 2);
                                broadcastVH.likeIcon.setImageResource(R.drawable.feed_like_follow_icon);
                            } else {
                                selectedCount++;

                                // At most 7 broadcasters may be selected
                                if (selectedCount > 7) {
                                    ToastUtils.showResId(context, R.string.fond_select_limit, Toast.LENGTH_SHORT);
                                    selectedCount--;
                                    return;
                                }
                                item.access_select_status(1, 2);
                                broadcastVH.likeIcon.setImageResource(R.drawable.feed_liked_personal_icon);
                            }
                            // The listener hears about accepted toggles in both directions, never
                            // about a refused selection.
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item, position);
                            }

                        }
                    });
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return fondList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type becomes the view type; a null row falls back to the base class default.
        FondBo item = fondList.get(position);
        if (item != null) {
            return item.type;
        }
        return super.getItemViewType(position);
    }

    final class BroadcastViewHolder extends RecyclerView.ViewHolder {
        private final RoundRectImageView coverView;
        final ImageView likeIcon;
        private final TextView nameView;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.fond_broadcast_cover_iv);
            likeIcon = itemView.findViewById(R.id.fond_broadcast_like_iv);
            nameView = itemView.findViewById(R.id.fond_broadcast_name_tv);
        }
    }

    public interface ItemClick {
        void onItemClick(FondBroadcastBo item, int position);
    }

}
