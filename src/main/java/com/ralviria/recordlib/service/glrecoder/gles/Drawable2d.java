package com.ralviria.recordlib.service.glrecoder.gles;

import android.graphics.RectF;

import java.nio.FloatBuffer;

/**
 * A 2D quad drawn as a triangle strip: vertex positions, texture coordinates and the rect they
 * cover in normalized device coordinates.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * SIZEOF_FLOAT;
    private static final int TEXCOORD_STRIDE = 2 * SIZEOF_FLOAT;

    /** A unit square centered on the origin, for sprites scaled to pixel sizes. */
    private static final float RECTANGLE_COORDS[] = {
            -0.5f, -0.5f,   // 0 bottom left
            0.5f, -0.5f,   // 1 bottom right
            -0.5f, 0.5f,   // 2 top left
            0.5f, 0.5f,   // 3 top right
    };

    /** A square that fills the whole viewport. */
    private static final float FULL_RECTANGLE_COORDS[] = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f,   // 3 top right
    };

    private static final float RECTANGLE_TEX_COORDS[] = {
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
    };

    /** The rect the vertices cover, top above bottom. */
    public RectF mVerRect;

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    private int mVertexCount;

    public enum Prefab {
        RECTANGLE, FULL_RECTANGLE
    }

    public Drawable2d(Prefab shape) {
        switch (shape) {
            case RECTANGLE:
                mVertexArray = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
                mVerRect = new RectF(-0.5f, 0.5f, 0.5f, -0.5f);
                break;
            case FULL_RECTANGLE:
                mVertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
                mVerRect = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);
                break;
            default:
                throw new RuntimeException("Unknown shape " + shape);
        }
        mTexCoordArray = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);
        mVertexCount = 4;
    }

    private Drawable2d() {
    }

    /**
     * Builds a quad over dstRect (device coordinates, top above bottom) sampling texRect (top 1,
     * bottom 0 for an unflipped texture). flipX swaps the texture's left and right, flipY its top
     * and bottom. When old is given it is reused: its vertices are replaced, and its texture
     * coordinates too unless texRect is null, in which case it keeps the ones it has. A new quad
     * without texRect samples the whole texture.
     */
    public static Drawable2d createByRect(RectF dstRect, RectF texRect, boolean flipX, boolean flipY,
                                         Drawable2d old) {
        Drawable2d drawable = old != null ? old : new Drawable2d();
        drawable.mVerRect = new RectF(dstRect);
        drawable.mVertexArray = GlUtil.createFloatBuffer(new float[]{
                dstRect.left, dstRect.bottom,
                dstRect.right, dstRect.bottom,
                dstRect.left, dstRect.top,
                dstRect.right, dstRect.top,
        });
        drawable.mVertexCount = 4;
        if (texRect == null && old != null && old.mTexCoordArray != null) {
            return drawable;
        }
        RectF tex = texRect != null ? new RectF(texRect) : new RectF(0.0f, 1.0f, 1.0f, 0.0f);
        if (flipX) {
            float left = tex.left;
            tex.left = tex.right;
            tex.right = left;
        }
        if (flipY) {
            float top = tex.top;
            tex.top = tex.bottom;
            tex.bottom = top;
        }
        drawable.mTexCoordArray = GlUtil.createFloatBuffer(new float[]{
                tex.left, tex.bottom,
                tex.right, tex.bottom,
                tex.left, tex.top,
                tex.right, tex.top,
        });
        return drawable;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getVertexStride() {
        return VERTEX_STRIDE;
    }

    public int getTexCoordStride() {
        return TEXCOORD_STRIDE;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }
}
