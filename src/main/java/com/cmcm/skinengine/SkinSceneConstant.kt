/*
 * Declares an empty class with an empty companion object.
 */
package com.cmcm.skinengine

class SkinSceneConstant {
    companion object
}
