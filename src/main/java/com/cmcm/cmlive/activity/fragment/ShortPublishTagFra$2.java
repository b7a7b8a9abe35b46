package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Close button listener. It reports a null tag, meaning no tag was chosen.
 */
class ShortPublishTagFra$2 implements View.OnClickListener {
	private static final JoinPoint.StaticPart onClickPart;
	final ShortPublishTagFra fra;
	
	static {
		Factory factory = new Factory("ShortPublishTagFra.java", ShortPublishTagFra$2.class);
		onClickPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.ShortPublishTagFra$2", "android.view.View",
				"v", "", "void"), 108);
	}
	
	ShortPublishTagFra$2(ShortPublishTagFra fra) {
		this.fra = fra;
	}
	
	@Override
	public void onClick(final View v) {
		try {
			JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
			try {
				ShortPublishTagFra owner = fra;
				if (owner.tagCallBack != null) {
					// A null argument tells the callback to close the panel with no selection.
					owner.tagCallBack.onTagSelected(null);
				}
			} finally {
				// The click is recorded in finally, even when the callback throws.
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
