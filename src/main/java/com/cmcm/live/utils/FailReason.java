package com.cmcm.live.utils;

/**
 * Information about a cause of image loading fail
 */
public class FailReason {

	/**
	 * This may be null when no cause was captured.
	 */
	public final Throwable throwable;

	public FailReason(final Throwable throwable) {
		this.throwable = throwable;
	}

	public final Throwable getThrowable() {
		return this.throwable;
	}
}
