package com.ralviria.recordlib.service.glrecoder.gles;

import android.opengl.Matrix;

/**
 * A Drawable2d placed on screen: a texture, a position (its centre), a scale and a rotation in
 * degrees, combined into a model-view matrix when drawn.
 */
public class Sprite2d {
    private Drawable2d mDrawable;
    private int mTextureId;
    private float mAngle;
    private float mScaleX, mScaleY;
    private float mPosX, mPosY;

    private float[] mModelViewMatrix;
    private boolean mMatrixReady;

    private float[] mScratchMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
        mTextureId = -1;
        mScaleX = mScaleY = 1.0f;
        mModelViewMatrix = new float[16];
        mMatrixReady = false;
    }

    /**
     * Rebuilds the model-view matrix: translate to the position, rotate about z, then scale.
     */
    private void recomputeMatrix() {
        float[] modelView = mModelViewMatrix;

        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, mPosX, mPosY, 0.0f);
        if (mAngle != 0.0f) {
            Matrix.rotateM(modelView, 0, mAngle, 0.0f, 0.0f, 1.0f);
        }
        Matrix.scaleM(modelView, 0, mScaleX, mScaleY, 1.0f);
        mMatrixReady = true;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mMatrixReady = false;
    }

    /**
     * Sets the rotation in degrees, brought within (-360, 360).
     */
    public void setRotation(float angle) {
        while (angle >= 360.0f) {
            angle -= 360.0f;
        }
        while (angle <= -360.0f) {
            angle += 360.0f;
        }
        mAngle = angle;
        mMatrixReady = false;
    }

    /**
     * Sets the position of the sprite's centre.
     */
    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
        mMatrixReady = false;
    }

    public int getTexture() {
        return mTextureId;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    /**
     * Draws the sprite with the given program and projection matrix.
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        if (!mMatrixReady) {
            recomputeMatrix();
        }
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, mModelViewMatrix, 0);

        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(),
                mDrawable.getVertexStride(), GlUtil.IDENTITY_MATRIX, mDrawable.getTexCoordArray(),
                mTextureId, mDrawable.getTexCoordStride(), null);
    }
}
