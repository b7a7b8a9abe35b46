/*
 * Holds one DisplayMetrics, read once from system resources, and an empty Particle inner class.
 */
package com.ralviria.ksyrecordsdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ParticleAnimator {

	private static DisplayMetrics displayMetrics = Resources.getSystem()
			.getDisplayMetrics();

	public class Particle {
	}
}
