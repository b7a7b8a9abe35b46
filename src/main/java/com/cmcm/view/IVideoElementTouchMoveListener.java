/*
 * Declares an empty interface with no methods for classes to implement.
 */
package com.cmcm.view;

public interface IVideoElementTouchMoveListener {
}
