/*
 * Forwards each candidate point zxing finds while decoding into the ViewfinderView's
 * possibleResultPoints set, which onDraw swaps out and draws on its next frame.
 */
package com.cmcm.user.lib_zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	/**
	 * 这个方法会调用，这个时机就是实时绘制“小绿点”的时机（正在解析的二维码中的特征点）
	 */	
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.possibleResultPoints.add(point);
	}

}
