/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcm.game.drawinggame.bean;

public class DrawingGameStep {
}
