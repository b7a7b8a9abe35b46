package com.cmcm.game.animation.renderer;

import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;

/**
 * Cache entry holding the GL texture and quad for one bean key.
 */
public class BitmapRenderInfo implements Comparable{
        public String key;

        public Drawable2d drawable;

        public int textureId;

        public int width;

        public int height;

        public int zOrder;

        /**
         * Sorts by ascending zOrder; the argument must be a BitmapRenderInfo, otherwise
         * the cast throws.
         */
        @Override
        public int compareTo(Object another) {
            return zOrder - ((BitmapRenderInfo) another).zOrder;
        }
    }
