/*
 * A SurfaceView with only the constructor used when it is inflated from layout XML.
 */
package com.ralviria.ksyrecordsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
