/*
 * Scale animation type with nothing beyond BaseAnimation's config, duration setter and start time.
 */
package com.cmcm.game.animation;

public class ScaleAnimation extends BaseAnimation {

}
