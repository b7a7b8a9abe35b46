/*
 * Extends ViewPager to remember the x position where each touch gesture starts and to compare
 * later move positions against a threshold. The threshold defaults to 200 pixels and can be
 * changed with setCriticalValue. All events still pass on to ViewPager's own handling.
 */
package com.cmcm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {
	private int lastDownX;

	private int criticalValue = 200;
	public SlideViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);

	}

	private onSideListener sideListener;

	public void setOnSideListener(onSideListener listener){
		this.sideListener = listener;
	}

	//set the slide distance that counts as a side slide
	public void setCriticalValue(int criticalValue) {
		this.criticalValue = criticalValue;
	}

	public static interface onSideListener{
	}

	public SlideViewPager(Context context) {
		this(context,null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// This is recorded in dispatchTouchEvent rather than onTouchEvent, so the down position is
		// captured even when a child view consumes ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastDownX = (int) event.getX();//record start position

		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			//left to next
			if(lastDownX - ev.getX() > criticalValue){
				getCurrentItem();
				getAdapter().getCount();
			}
			//right to last
			if (ev.getX() - lastDownX > criticalValue) {
				getCurrentItem();
			}
		}

		return super.onTouchEvent(ev);
	}
}
