// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): an animation listener whose calls do nothing unless overridden.
package com.zopim.android.sdk.anim;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
