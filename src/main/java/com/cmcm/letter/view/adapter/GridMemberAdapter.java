/*
 * Renders group members as avatar tiles in a RecyclerView, each showing the member's icon and worn
 * badge with a 16dp label size. A marker image is shown only for members whose role equals
 * GroupDetailBo.normalStatus. The members list is package-visible and has no setter here, so code
 * in the same package fills it and must then call notifyDataSetChanged itself.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GridMemberAdapter extends RecyclerView.Adapter {

	List<UserInfo> members = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;

	public GridMemberAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// No parent is passed, so the item root gets no layout params from the XML.
		View view = inflater.inflate(R.layout.item_info_member, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final UserInfo info = members.get(position);
		viewHolder.avatar.displayImage(info.icon, R.drawable.default_icon);
		viewHolder.avatar.setVirefiedImg(info.wornBadge);
		viewHolder.avatar.setLabelSize(DimenUtils.dp2px(16F), DimenUtils.dp2px(16F));
		// The marker's visibility is set in both branches, so a recycled tile never keeps the
		// previous member's state.
		if (info.role == GroupDetailBo.normalStatus) {
			viewHolder.icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.GONE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		RoundImageView avatar;
		ImageView icon;

		public ViewHolder(View view) {
			super(view);
			avatar = (RoundImageView) view.findViewById(R.id.group_info_member_img);
			icon = (ImageView) view.findViewById(R.id.group_info_member_icon);
		}
	}
}
