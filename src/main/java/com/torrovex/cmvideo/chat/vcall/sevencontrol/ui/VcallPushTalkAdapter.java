/*
 * Adapts push-talk items for a RecyclerView and keeps a status string for each position, built
 * from the item's isVcallIng and talkControlOn. The first setData records those strings, adds all
 * items and refreshes the whole list. Later calls replace the items, call notifyItemChanged per
 * position according to the recorded strings, and then store the new strings. The selected
 * position reaches each holder through prepareViewHolder, and clear drops the recorded statuses
 * along with the items.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cm.common.adapter.OnItemClickListener;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.util.HashMap;
import java.util.List;

public class VcallPushTalkAdapter extends BaseRecyclerAdapter {

	/**
	 * Passed to each holder's setType in prepareViewHolder. Setting it triggers no refresh, so
	 * only holders prepared afterwards see the new value.
	 */
	protected int selectedPosition;
	// Last known status string per position, used to detect item changes
	protected HashMap<Integer, String> lastStatuses = new HashMap();

	public VcallPushTalkAdapter(Context context, OnItemClickListener onItemClickListener) {
		super(context, onItemClickListener);
	}

	private VcallPushTalkHolder newHolder(ViewGroup parent) {
		return new VcallPushTalkHolder(this.inflater.inflate(R.layout.item_vcall_push_talk, parent, false), this
				.context);
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public final void setData(List list) {
		// Existing items mean this is an update; an empty list takes the first-fill branch below.
		if (this.items.size() > 0) {
			this.items.clear();
			this.items.addAll(list);

			for (int i = 0; i < list.size(); ++i) {
				SevenVcallData data = (SevenVcallData) list.get(i);
				String lastStatus = (String) this.lastStatuses.get(Integer.valueOf(i));
				if (data != null && data.vCallUser != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(data.vCallUser.isVcallIng).append(data.vCallUser.talkControlOn);
					String status = sb.toString();
					if (!TextUtils.isEmpty(lastStatus) && !TextUtils.isEmpty(status) && !lastStatus.equals(status)
							|| !TextUtils.isEmpty(lastStatus) || TextUtils.isEmpty(status)
							|| TextUtils.isEmpty(lastStatus) || !TextUtils.isEmpty(status)) {
						this.notifyItemChanged(i);
						sb = new StringBuilder("11 lastStatus : ");
						sb.append(lastStatus).append(" status : ").append(status);
					}

					this.lastStatuses.put(i, status);
				} else {
					// A null entry is refreshed only if it previously had a status, and an empty
					// string is stored as its status.
					if (!TextUtils.isEmpty(lastStatus)) {
						this.notifyItemChanged(i);
					}

					this.lastStatuses.put(i, "");
				}
			}
		} else {

			// The first fill records a status for each position before adding the items.
			for (int i = 0; i < list.size(); ++i) {
				SevenVcallData data = (SevenVcallData) list.get(i);
				if (data != null && data.vCallUser != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(data.vCallUser.isVcallIng).append(data.vCallUser.talkControlOn);
					String status = sb.toString();
					this.lastStatuses.put(i, status);
				} else {
					this.lastStatuses.put(i, "");
				}
			}

			this.items.addAll(list);
			// A single full refresh covers all positions added at once.
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Both creation paths use newHolder, so they yield the same holder type.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.newHolder(parent);
	}

	@Override
	public final BaseRecyclerViewHolder createViewHolder(ViewGroup parent) {
		return this.newHolder(parent);
	}

	@Override
	public final void prepareViewHolder(BaseRecyclerViewHolder holder) {
		((VcallPushTalkHolder) holder).setType(this.selectedPosition);
	}

	@Override
	public final void clear() {
		super.clear();
		// Statuses are cleared with the items, so the next setData starts from an empty map.
		this.lastStatuses.clear();
	}


}
