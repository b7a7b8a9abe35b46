package com.cmcm.dynamic.view.fragment;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LetterNoticeGiftFra$3 implements View.OnClickListener {
	private static final JoinPoint.StaticPart onClickPart;
	final LetterNoticeGiftFra fragment;

	static {
		Factory factory = new Factory("LetterNoticeGiftFra.java", LetterNoticeGiftFra$3.class);
		onClickPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.LetterNoticeGiftFra$3", "android.view.View",
				"v", "", "void"), 152);
	}

	LetterNoticeGiftFra$3(LetterNoticeGiftFra fragment) {
		this.fragment = fragment;
	}

	/**
	 * Sends the trimmed text, then hides the input and keyboard, then reports the click; the
	 * analytics aspect runs in finally even if sending throws.
	 */
	@Override
	public void onClick(View v) {
		try {
			JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
			try {
				// Trimming means text that is only whitespace is treated as empty and replaced by
				// the default hint.
				String text = this.fragment.mContentEdit.getText().toString().trim();
				LetterNoticeGiftFra.sendThanks(this.fragment, text);
				this.fragment.onVideoPlayed();
				LetterNoticeGiftFra.reportSendClick(this.fragment);
			} finally {
				ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
