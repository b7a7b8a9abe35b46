/*
 * Feeds a RecyclerView with bonus records: one row per record, plus a trailing footer that shows
 * load-more progress or a connection error. Records are appended with addRecords and emptied with
 * clearRecords. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder all read
 * the same list, so whenever rows exist the footer sits at index records.size(). Row clicks reach
 * the OnRecordItemClickListener given to the constructor, carrying the record bound to that row.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;

import java.util.ArrayList;

public class BonusRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnRecordItemClickListener clickListener;
    /**
     * Set only by the footer's bind, which onBindViewHolder always calls with position 0.
     */
    private int currentPosition;
    private final int normalViewType = 1;
    private ArrayList<BonusRecordsMessage.BonusRecord> records;
    /**
     * Footer state read by LoadMoreViewHolder.bind: 1 gives a blank footer, 2 the connection-error
     * text, and any other value the loading indicator. It is package-private, so classes in this
     * package can change it, and the change shows on the footer's next bind.
     */
    int loadState = 1;

    final class LoadMoreViewHolder extends RecordViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bind(BonusRecordsMessage.BonusRecord tempData, int position) {
            StaggeredGridLayoutManager.LayoutParams p;
            BonusRecordAdapter.this.currentPosition = position;
            // Under a StaggeredGridLayoutManager the footer spans every column; under other layout
            // managers the params are left alone.
            if (this.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                p = (StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams();
                p.setFullSpan(true);
            }
            View view = this.itemView;
            TextView loadingState = (TextView) view.findViewById(R.id.txt_loading_state);
            LinearLayout loadImage = (LinearLayout) view.findViewById(R.id.img_load_more);
            // In state 1 the root view's visibility is not touched, so it keeps whatever an
            // earlier bind set; states 2 and 3 force it visible.
            if (BonusRecordAdapter.this.loadState == 1) {
                loadingState.setText("");
                loadImage.setVisibility(View.INVISIBLE);
            } else if (BonusRecordAdapter.this.loadState == 2) {
                loadingState.setText(R.string.tips_connection_error);
                loadImage.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            } else {
                loadingState.setText("");
                loadImage.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    abstract class RecordViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(BonusRecordsMessage.BonusRecord bonusRecord, int i);

        public RecordViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NormalViewHolder extends RecordViewHolder implements View.OnClickListener {
        TextView descText;
        TextView goldText;
        RoundImageView avatar;
        TextView nameText;
        ImageView statusIcon;
        View rootView;
        ColorStateList descDefaultColors;

        public NormalViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.avatar = (RoundImageView) itemView.findViewById(R.id.iv_head);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.goldText = (TextView) itemView.findViewById(R.id.tv_gold_num);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.iv_bonus_status);
            this.descText = (TextView) itemView.findViewById(R.id.tv_bonus_desc);
            // Captures the layout's own text colours before any bind changes them, so status 0 can
            // restore them on a recycled row.
            this.descDefaultColors = this.descText.getTextColors();
        }

        @Override
        public final void bind(BonusRecordsMessage.BonusRecord data, int position) {
            BonusRecordsMessage.BonusTaskSender bonusUserInfo = data.sender;
            this.avatar.loadImage(bonusUserInfo.avatarUrl, R.drawable.default_icon);
            this.avatar.setVirefiedType(bonusUserInfo.verified);
            this.nameText.setText(bonusUserInfo.userName);
            this.goldText.setText(data.coinNumber + "");
            // A new listener per bind captures this record, so a recycled row reports the record
            // it now shows, not an earlier one.
            this.rootView.setOnClickListener(new OnItemClickListener(data));
            Drawable drawable;
            // coinStatus picks the description: 1 shows the chest icon, the remaining coin count
            // and a trailing arrow; 0 shows processing; 2 shows done in grey. Any other value
            // leaves the icon, text, colour and drawable from the row's previous bind.
            if (data.coinStatus == 1) {
                this.statusIcon.setVisibility(View.VISIBLE);
                this.statusIcon.setImageResource(R.drawable.ic_bonus_little_chest);
                this.descText.setText(ApplicationDelegate.c().getString(R.string.bonus_new_left, data.coinLeftNumber + ""));
                this.descText.setTextColor(Color.parseColor("#FF333333"));
                drawable = BonusRecordAdapter.this.context.getResources().getDrawable(R.drawable.com_arrow);
                this.descText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else if (data.coinStatus == 0) {
                this.statusIcon.setVisibility(View.GONE);
                // Text colour is restored to the layout's original colour, so a recycled row does
                // not keep the colour from an earlier bind.
                this.descText.setText(ApplicationDelegate.c().getString(R.string.bonus_new_processing));
                this.descText.setTextColor(this.descDefaultColors);
                this.descText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (data.coinStatus == 2) {
                this.statusIcon.setVisibility(View.GONE);
                this.descText.setText(ApplicationDelegate.c().getString(R.string.bonus_new_done));
                this.descText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.descText.setTextColor(Color.parseColor("#FF999999"));
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    public static interface OnRecordItemClickListener {
        void onRecordClick(BonusRecordsMessage.BonusRecord bonusRecord);
    }

    class OnItemClickListener implements View.OnClickListener {
        BonusRecordsMessage.BonusRecord record;

        public OnItemClickListener(BonusRecordsMessage.BonusRecord record) {
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            // With no listener given to the constructor, clicks are ignored.
            if (BonusRecordAdapter.this.clickListener != null) {
                BonusRecordAdapter.this.clickListener.onRecordClick(this.record);
            }
        }
    }

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder record = ((RecordViewHolder) holder);
        // The footer has no record, so it is bound with null and 0; every other position is below
        // records.size() and indexes the list directly.
        if (record instanceof LoadMoreViewHolder) {
            record.bind(null, 0);
        } else {
            record.bind(this.records.get(position), position);
        }
    }

    public BonusRecordAdapter(Context context, OnRecordItemClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    /**
     * Creates the list on first use and appends in order, keeping duplicates. No notify call is
     * made here, so rows refresh only when the caller notifies the adapter.
     */
    public final void addRecords(ArrayList<BonusRecordsMessage.BonusRecord> list) {
        if (this.records == null) {
            this.records = new ArrayList<>();
        }
        this.records.addAll(list);
    }

    /**
     * Keeps the list object but empties it; getItemCount then returns 0, so the footer disappears
     * too.
     */
    public final void clearRecords() {
        if (this.records != null) {
            this.records.clear();
        }
    }

    @Override
	public int getItemCount() {
        // An empty or never-filled list shows nothing, not even the footer; otherwise, for
        // example, 3 records give 4 rows, the last being the footer.
        if (this.records == null || this.records.size() <= 0) {
            return 0;
        }
        // One extra row for the load-more footer
        return this.records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached when getItemCount is nonzero, so records is set. With 3 records, position 3
        // is the footer (type 2) and positions 0 to 2 are records (type 1).
        if (position == this.records.size()) {
            return 2;
        }
        return 1;
    }

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordViewHolder holder = null;
        View view;
        // Type 1 inflates a record row and type 2 the footer; any other type returns null.
        switch (viewType) {
        case 1:
            holder = new NormalViewHolder(LayoutInflater.from(this.context).inflate(R.layout.dialog_records_item, parent, false));
            break;
        case 2:
            view = LayoutInflater.from(this.context).inflate(R.layout.item_video_info_lat_loadmore, parent, false);
            holder = new LoadMoreViewHolder(view);
            break;
        }
        return holder;
    }
}
