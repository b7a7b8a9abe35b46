package com.ralviria.recordlib.service.glrecoder.gles;

/**
 * Draws a texture over a quad with one Texture2dProgram; the quad defaults to the whole viewport.
 */
public class FullFrameRect {
    private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private Texture2dProgram mProgram;

    /**
     * Takes ownership of the program.
     */
    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * Draws textureId over drawable (the whole viewport when null). A null texMatrix or mvpMatrix
     * stands for the identity, a null color for opaque white.
     */
    public void drawFrame(int textureId, float[] texMatrix, Drawable2d drawable, float[] mvpMatrix,
                          float[] color) {
        Drawable2d rect = drawable != null ? drawable : mRectDrawable;
        mProgram.draw(mvpMatrix != null ? mvpMatrix : GlUtil.IDENTITY_MATRIX,
                rect.getVertexArray(), 0, rect.getVertexCount(), rect.getCoordsPerVertex(),
                rect.getVertexStride(), texMatrix != null ? texMatrix : GlUtil.IDENTITY_MATRIX,
                rect.getTexCoordArray(), textureId, rect.getTexCoordStride(), color);
    }
}
