package com.cmcm.cmlive.activity.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.cmcm.shortvideo.ShortTagListMessage;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row click listener. It forwards the tapped tag and then reports the click to analytics.
 */
class ShortPublishTagFra$1 implements AdapterView.OnItemClickListener {
	private static final JoinPoint.StaticPart onItemClickPart;
	final ShortPublishTagFra fra;
	
	static {
		Factory factory = new Factory("ShortPublishTagFra.java", ShortPublishTagFra$1.class);
		onItemClickPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick", "com.cmcm.cmlive.activity.fragment.ShortPublishTagFra$1",
				"android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 100);
	}
	
	ShortPublishTagFra$1(ShortPublishTagFra fra) {
		this.fra = fra;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			JoinPoint point = Factory.makeJP(onItemClickPart, this, this,
					new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
			try {
				// The selection is forwarded only when rows exist and a callback is set, so a tap
				// on an empty list does nothing.
				if (fra.adapter != null && fra.adapter.getCount() > 0 && fra.tagCallBack != null) {
					// position - 1 is used because the pull-to-refresh list counts a header row
					// ahead of the adapter rows. Position 1 maps to adapter item 0.
					fra.tagCallBack.onTagSelected((ShortTagListMessage.ShortTagInfo) fra.adapter.getItem(position - 1));
				}
			} finally {
				// Analytics is notified in finally, so the click is recorded even if the callback
				// throws.
				AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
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
