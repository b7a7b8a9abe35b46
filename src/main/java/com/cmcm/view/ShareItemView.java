/*
 * Builds a vertical share tile in code: an icon stacked above a white caption, both centered
 * horizontally, with sizes read from dimension resources. The constructor leaves both empty, so
 * callers fill the tile afterwards through setIcon and setTitle.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class ShareItemView extends LinearLayout {
	private ImageView icon;
	private TextView title;

	public ShareItemView(Context context) {
		this(context, null);
	}

	/**
	 * Private, so within this class only the public one-argument constructor reaches it, always
	 * passing null attributes and a zero default style.
	 */
	private ShareItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private ShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(LinearLayout.VERTICAL);
		initViews();
	}

	private void initViews() {
		icon = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.size_41), getResources().getDimensionPixelSize(R.dimen.size_41));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		icon.setLayoutParams(lp);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		title = new TextView(getContext());
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.gravity = Gravity.CENTER_HORIZONTAL;
		tlp.topMargin = getResources().getDimensionPixelSize(R.dimen.size_7);
		title.setLayoutParams(tlp);
		title.setTextColor(Color.WHITE);
		// The size is given in raw pixels, so the dimension resource's pixel value is used as is
		// and is not scaled again as sp.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_12));
		addView(icon, 0);
		addView(title, 1);
	}

	public void setTitle(int title) {
		updateTitle(title, false);
	}

	/**
	 * The int is a string resource id handed to setText. Passing true also switches the caption to
	 * a fixed color; passing false leaves the current color unchanged.
	 */
	public final void updateTitle(int title, boolean isSelected) {

		if (this.title != null){
			this.title.setText(title);
		}

	    if (isSelected){
			this.title.setTextColor(Color.parseColor("#666666"));
		}

	}

	public void setIcon(int icon) {
		if (this.icon != null){
			this.icon.setImageResource(icon);
		}
	}

	public void setTitleColor(int color) {
		if (this.icon != null){
			this.title.setTextColor(color);
		}
	}


}
