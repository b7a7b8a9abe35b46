/*
 * Tracks a dragged overlay against a delete area kept by the activity. While the finger moves,
 * onMove refreshes that rectangle and switches the delete button between its normal icon and an
 * enlarged highlight icon. When the drag ends, onBitmapMove shows the edit controls again, hides
 * the delete button, and removes the overlay if it ended over or below the delete area.
 */
package com.cmcm.cmlive.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.view.VideoEditHandler;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.live.royal.R;

final class BitmapMoveHandler implements VideoEditHandler.OnBitmapMoveListener {

	final VideoEditActivity activity;

	BitmapMoveHandler(VideoEditActivity videoEditActivity) {
		activity = videoEditActivity;
	}

	@Override
	public final void onMove(MotionEvent motionevent) {
		// The rectangle is recomputed before each hit test so the test matches the current layout;
		// a null rectangle never counts as a hit.
		activity.computeDeleteRect();
		// A hit is a point inside the rectangle or anywhere at or below its bottom edge; for
		// example, y 900 with bottom 850 is a hit even when x lies outside.
		if ((activity.deleteRect != null && activity.deleteRect.contains((int)motionevent.getX(), (int)motionevent.getY())) || (activity.deleteRect != null && (int)motionevent.getY() >= activity.deleteRect.bottom)) {
			if(activity.bitmap == null){
				// The highlight icon is decoded and scaled by 1.5 only once, then cached in
				// activity.bitmap for later moves.
				Bitmap bitmap1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.live_shootvideo_edit_deleteon_ico);
				Matrix matrix = new Matrix();
				matrix.setScale(1.5F, 1.5F);
				activity.bitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
			}
			activity.deleteButton.setImageBitmap(activity.bitmap);
		} else {
			activity.deleteButton.setImageResource(R.drawable.live_shootvideo_edit_delete_ico);
		}
		// onFallback runs on every move, whether or not the point was over the delete area.
		activity.onFallback();
	}
	@Override
	public final void onBitmapMove(WrapBitmap wrapbitmap, MotionEvent motionevent) {

		if (activity.editFunctionLayout != null)
			activity.editFunctionLayout.setVisibility(View.VISIBLE);
		if (activity.deleteButton != null)
			activity.deleteButton.setVisibility(View.INVISIBLE);
		(new StringBuilder("x ")).append(motionevent.getX()).append("  y ").append(motionevent.getY());
		// Released on or below the delete area: remove the bitmap
		if ((activity.deleteRect != null && activity.deleteRect.contains((int)motionevent.getX(), (int)motionevent.getY())) || (activity.deleteRect != null && (int)motionevent.getY() >= activity.deleteRect.bottom)) {
			Rect rect = activity.deleteRect;
			if (activity.videoEditHandler != null)
				activity.videoEditHandler.removeBitmap(wrapbitmap, true);
		}
	}
}
