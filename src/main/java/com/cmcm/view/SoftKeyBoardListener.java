/*
 * Infers when the soft keyboard is shown or hidden from changes in the height of the activity
 * window's visible display frame, checked on every global layout of the decor view. The first
 * layout only records a baseline. Later changes larger than 300 pixels are reported to the
 * listener and become the new baseline. Instances come from create(), and unregister detaches the
 * layout observer.
 */
package com.cmcm.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
	private View decorView;
	int lastHeight;
	private OnSoftKeyBoardChangeListener listener;
	
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public final void onGlobalLayout() {
			Rect rect = new Rect();
			decorView.getWindowVisibleDisplayFrame(rect);
			int currentHeight = rect.height();
			// Zero means no baseline yet, so the first layout pass is stored rather than reported.
			if (lastHeight == 0){
				lastHeight = currentHeight;
				return;
			}
			if (lastHeight == currentHeight){
				return;
			}
			// Changes of 300 pixels or less are ignored and leave lastHeight as it was, so they
			// are measured against the same baseline. A drop from 1800 to 1100 reports a 700-pixel
			// keyboard.
			if (lastHeight - currentHeight > 300) {
				if(listener != null){
					listener.onKeyboardShown(lastHeight - currentHeight);
				}
				lastHeight = currentHeight;
			} else if (currentHeight - lastHeight > 300) {
				if(listener != null){
					listener.onKeyboardHidden();
				}
				lastHeight = currentHeight;
			}
		}
	};

	private SoftKeyBoardListener(Activity activity) {
		// A null activity yields an instance with no decorView and no observer; unregister then
		// does nothing.
		if (activity == null){
			return;
		}
		decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	public final void unregister(){
		if(decorView != null){
			decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}
	}

	public static SoftKeyBoardListener create(Activity activity, OnSoftKeyBoardChangeListener listener){
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
		softKeyBoardListener.listener = listener;
		return softKeyBoardListener;
	}
	
	
	public interface OnSoftKeyBoardChangeListener {
		void onKeyboardShown(int height);

		void onKeyboardHidden();
	}

}
