/*
 * Lays out a grid of broadcasters under a description row, and lets the user select up to seven of
 * them. setData2 stores the list, counts the broadcasters already selected, then adds a type 2
 * header at index 0 when needed. Item types pick the holders: 0 is a broadcaster cell, 1 a
 * FondTagView row, and any other value a text row. onAttachedToRecyclerView gives type 0 cells one
 * span and every other row three on a GridLayoutManager. Each bound cell gets a height of
 * itemWidth and margins chosen by its column, and accepted like taps update selectedCount and
 * notify the FondListener.
 */
package com.cmcm.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.homepage.FondListener;
import com.cmcm.homepage.FondTagView;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class FondListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty until setData2 runs; setData2 keeps the caller's list itself, so the header that
     * addHeader inserts also appears in that caller's list.
     */
    private List<FondBo> fondList = new ArrayList<FondBo>();
    Context context;
    /**
     * Example: on a 1080 px wide screen where 60 dp is 180 px, each cell is (1080 - 180) / 3 = 300
     * px high.
     */
    private final int itemWidth;
    /**
     * Set by updateSelectedCount and then changed only by the click handlers, one step per
     * accepted tap.
     */
    int selectedCount = 0;
    public FondListener listener;

    public FondListAdapter(Context context) {
        this.context = context;
        // Three columns across the screen, minus the horizontal margins
        itemWidth = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(60f)) / 3;
    }

    public final void setData2(List<FondBo> list) {
        if (list == null) {
            return;
        }
        fondList = list;
        // The count is taken before the header goes in; the header is type 2, so it would be
        // skipped by the count either way.
        updateSelectedCount();
        addHeader();
    }

    private void updateSelectedCount() {
        int sel = 0;
        for (int i = 0; i < fondList.size(); i++) {
            FondBo item = fondList.get(i);
            // Counts only type 0 rows with at least one broadcast, checking just the first
            // broadcast of each.
            if (item != null && item.type == 0 && item.broadcasts.size() > 0) {
                FondBroadcastBo broadcast = item.broadcasts.get(0);
                if (broadcast != null && broadcast.access_select_status(0, 1) == 1) {
                    sel++;
                }
            }
        }
        selectedCount = sel;
    }

    // Inserts the description header unless the list already starts with a non-broadcaster item
    private void addHeader() {
        // An empty list also gets the header, so getItemCount becomes 1. The same list passed in a
        // second time already starts with the type 2 header, so it is left as is and no second
        // header is added.
        if (fondList.size() > 0 && fondList.get(0).type != 0) {
            return;
        }
        FondBo headerFond = new FondBo();
        headerFond.type = 2;
        fondList.add(0, headerFond);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a broadcaster cell and type 1 wraps a new FondTagView. Any other type,
        // including the header's 2, gets the text layout.
        if (viewType == 0) {
            return new BroadcastViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fond_broadcast, parent,
                    false));
        } else if (viewType == 1) {
            return new TagViewHolder(new FondTagView(context));
        }
        return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fond_text,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        if (position < 0 || position >= fondList.size()) {
            return;
        }

        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            FondBo data = fondList.get(position);
            // Only the type 2 header gets text here; any other row landing in this holder keeps
            // the layout's text or a previous binding's.
            if (data != null && data.type == 2) {
                titleViewHolder.titleView.setText(R.string.fond_setting_broadcaster_desc);
            }
            // Returns early so a title row is not checked against the other holder types.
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

                    View itemView = broadcastVH.itemView;
                    // A fresh LayoutParams is built on every bind, so margins set for one column
                    // never carry over when a holder is recycled into another.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            itemWidth);
                    // Column margins; position 0 is the header, so columns start at 1
                    int index = position % 3;
                    // Example: positions 1, 2 and 3 give index 1, 2 and 0. That is a left cell
                    // with a 16 dp outer margin, a middle cell with 10 dp on both sides, and a
                    // right cell with 16 dp at its end. This lines up only while exactly one
                    // full-width row comes before the broadcasters.
                    if (index == 1) {
                        lp.setMargins(DimenUtils.dpToPx(16f), DimenUtils.dpToPx(5f), DimenUtils.dpToPx(4f),
                                DimenUtils.dpToPx(5f));
                        // Start and end margins are set alongside left and right, so right-to-left
                        // layouts, which resolve start and end, get the same spacing.
                        lp.setMarginStart(DimenUtils.dpToPx(16f));
                        lp.setMarginEnd(DimenUtils.dpToPx(4f));
                    } else if (index == 2) {
                        lp.setMargins(DimenUtils.dpToPx(10f), DimenUtils.dpToPx(5f), DimenUtils.dpToPx(10f),
                                DimenUtils.dpToPx(5f));
                        lp.setMarginStart(DimenUtils.dpToPx(10f));
                        lp.setMarginEnd(DimenUtils.dpToPx(10f));
                    } else {
                        lp.setMargins(DimenUtils.dpToPx(4f), DimenUtils.dpToPx(5f), DimenUtils.dpToPx(16f),
                                DimenUtils.dpToPx(5f));
                        lp.setMarginStart(DimenUtils.dpToPx(4f));
                        lp.setMarginEnd(DimenUtils.dpToPx(16f));
                    }
                    itemView.setLayoutParams(lp);

                    String coverUrl = item.access_cover_url("", 1);
                    String broadcastName = item.access_broadcast_name("", 1);
                    // Status 1 shows the liked icon; anything else shows the follow icon.
                    int status = item.access_select_status(0, 1);

                    broadcastVH.coverView.displayImage(coverUrl, R.drawable.default_bg_new);
                    broadcastVH.nameView.setText(broadcastName);

                    if (status == 1) {
                        broadcastVH.likeIcon.setImageResource(R.drawable.feed_liked_personal_icon);
                    } else {
                        broadcastVH.likeIcon.setImageResource(R.drawable.feed_like_follow_icon);
                    }
                    broadcastVH.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the status again on each tap, since the row may have been
                            // toggled after it was bound.
                            if (item.access_select_status(0, 1) == 1) {
                                selectedCount--;
                                item.access_select_status(0, 2);
                                broadcastVH.likeIcon.setImageResource(R.drawable.feed_like_follow_icon);
                            } else {
                                // Example: with seven selected, a tap on an eighth makes the count
                                // 8, so the toast shows, the count drops back to 7, and the
                                // handler returns without changing the status or icon or calling
                                // the listener.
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
                            // The FondListener receives the broadcast after every accepted toggle,
                            // whether the broadcaster was selected or deselected.
                            if (listener != null) {
                                listener.onFondBroadcast(item);
                            }
                        }
                    });
                }
            }
        }

        // Tag rows hand data.tags to the FondTagView made in onCreateViewHolder; the instanceof
        // check skips any other view.
        if (holder instanceof TagViewHolder) {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            FondBo data = fondList.get(position);
            if (data != null) {
                View itemView = tagViewHolder.itemView;
                if (itemView != null && itemView instanceof FondTagView) {
                    FondTagView tagView = (FondTagView) itemView;
                    tagView.setData(data.tags);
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
        // The row's type field is the view type, so 0 and 1 pick their own holders and every other
        // value gets the text holder; a null row falls back to the base class default.
        FondBo item = fondList.get(position);
        if (item != null) {
            return item.type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Span rules are set only when a GridLayoutManager is in use.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gm = (GridLayoutManager) lm;
            // Broadcasters take one column, other items the full row
            gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= 0 && position < fondList.size()) {
                        FondBo item = fondList.get(position);
                        if (item != null && item.type == 0) {
                            return 1;
                        }
                    }
                    // Out-of-range positions, null rows and every non-broadcaster type return 3,
                    // matching the three columns itemWidth is computed for.
                    return 3;
                }
            });
        }
    }

    static final class BroadcastViewHolder extends RecyclerView.ViewHolder {

        private final LowMemImageView coverView;
        final ImageView likeIcon;
        private final TextView nameView;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.fond_broadcast_cover_iv);
            likeIcon = itemView.findViewById(R.id.fond_broadcast_like_iv);
            nameView = itemView.findViewById(R.id.fond_broadcast_name_tv);
        }

    }

    final static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.fond_title_tv);
        }

    }

    final static class TagViewHolder extends RecyclerView.ViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }

    }
}
