package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * AspectJ-instrumented click listener for PublishShortVideoFragment$6. It only forwards the click
 * to the fragment's publishVideo.
 */
class PublishShortVideoFragmentPublishClickListener implements View.OnClickListener {
	private static final JoinPoint.StaticPart onClickStaticPart;
	static {
		Factory factory = new Factory("PublishShortVideoFragment.java", PublishShortVideoFragmentPublishClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.PublishShortVideoFragment$6", "android.view.View", "v", "", "void"), 293);
	}

	final PublishShortVideoFragment fragment;

	PublishShortVideoFragmentPublishClickListener(PublishShortVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
			try {
				PublishShortVideoFragment.publishVideo(this.fragment);
			} finally {
				// Placed in finally, so the click is still recorded if publishVideo throws.
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Rethrows a checked Throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
