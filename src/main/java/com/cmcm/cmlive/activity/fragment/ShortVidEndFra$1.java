package com.cmcm.cmlive.activity.fragment;

/**
 * Delayed task from createView that moves focus to the title field.
 */
final class ShortVidEndFra$1 implements Runnable {
	final ShortVidEndFra fra;
	
	public final void run() {
		fra.titleEdit.requestFocus();
	}
	
	ShortVidEndFra$1(final ShortVidEndFra fra) {
		this.fra = fra;
	}
}
