/*
 * Abstract base that implements AnimatorListener but defines none of its callbacks, so subclasses
 * must supply them.
 */
package com.cmcm.view.utils;

import android.animation.Animator;

public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
}
