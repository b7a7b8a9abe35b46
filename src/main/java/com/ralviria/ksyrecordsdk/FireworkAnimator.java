/*
 * Declares an empty config interface, a no-argument constructor and a static DisplayMetrics read
 * from system resources.
 */
package com.ralviria.ksyrecordsdk;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class FireworkAnimator {

    public interface IConfigInfo {
    }

    private static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    public FireworkAnimator() {
    }
}
