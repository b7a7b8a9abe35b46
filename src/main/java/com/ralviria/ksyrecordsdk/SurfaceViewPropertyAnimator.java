/*
 * Only nests an empty static PropertyAnimaItem class.
 */
package com.ralviria.ksyrecordsdk;

public class SurfaceViewPropertyAnimator {
	public static class PropertyAnimaItem {
	}
}
