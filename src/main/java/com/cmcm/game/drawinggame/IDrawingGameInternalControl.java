/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.cmcm.game.drawinggame;

public interface IDrawingGameInternalControl {
}
