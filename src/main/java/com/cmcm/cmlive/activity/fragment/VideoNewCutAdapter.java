/*
 * Binds a list of local image paths to fixed-width thumbnail cells laid out across a time span.
 * Each item stands for PIECE (6000) units of totalDuration and is one tenth of the screen wide,
 * except the last item, which is narrowed to the leftover span. Paths without the "file:/" prefix
 * get it added before LowMemImageView loads them.
 */
package com.cmcm.cmlive.activity.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class VideoNewCutAdapter extends
		RecyclerView.Adapter {

	/**
	 * Duration covered by one full thumbnail, in the same unit as totalDuration.
	 */
	private static final float PIECE = 6000.0F;
	private ArrayList<String> imagePaths;
	private long totalDuration;
	
	private int itemWidth;

	public VideoNewCutAdapter(ArrayList<String> imagePaths, long totalDuration) {
		this.imagePaths = imagePaths;
		this.totalDuration = totalDuration;
		// Screen width is read once in the constructor, so a later change of screen width does not
		// resize existing items.
		itemWidth = DimenUtils.getScreenWidth() / 10;
	}

	@Override
	public int getItemCount() {
		return imagePaths.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public LowMemImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (LowMemImageView) itemView
					.findViewById(R.id.item_video_new_img);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = View.inflate(viewGroup.getContext(),
				R.layout.item_video_new_cut, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		// The last thumbnail is narrowed to the leftover duration. Example: 3 paths, totalDuration
		// 15000: leftover 3000, so 3000/6000 = 0.5 of itemWidth, rounded up. A totalDuration of 0
		// with one path gives a zero width.
		if (position == imagePaths.size() - 1) {
			// Expects totalDuration to be at least 6000 times (count - 1); a smaller total makes
			// lastLong, and so the width, negative.
			float lastLong = totalDuration - PIECE
					* (imagePaths.size() - 1);
			float lastProgress = lastLong / PIECE;
			float width = lastProgress * itemWidth;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			lp.width = (int) Math.ceil(width);
			holder.imageView.setLayoutParams(lp);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			lp.width = itemWidth;
			holder.imageView.setLayoutParams(lp);
		}

		String path = imagePaths.get(position);
		String replace = "file:/";
		if (!path.startsWith(replace)) {
			path = replace + path;
		}
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.imageView.displayImage(path, R.drawable.default_bmp);
	}
}
