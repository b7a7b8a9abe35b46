/*
 * A ScrollView that hands each scroll change to one optional listener, passing only the new
 * vertical offset; the horizontal and previous offsets are not passed on.
 */
package com.cmcm.user.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private OnScrollListerner scrollListener;

	public interface OnScrollListerner {
		void onScroll(int scrollY);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	/**
	 * Only one listener is held: a later call replaces the earlier one, and passing null stops the
	 * forwarding.
	 */
	public void setScrollListerner(OnScrollListerner listerner) {
		this.scrollListener = listerner;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScroll(t);
		}
	}

}
