package com.cmcm.dynamic.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure whose body is the real onCreateView work; arguments come in the order fragment,
 * inflater, container, bundle.
 */
public class LetterNoticeGiftFra$AjcClosure1 extends AroundClosure {
	public LetterNoticeGiftFra$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public final Object run(Object[] args) {
		args = this.state;
		return LetterNoticeGiftFra.initView((LetterNoticeGiftFra)args[0], (LayoutInflater)args[1], (ViewGroup)args[2]);
	}
}
