/*
 * Draws a bitmap watermark as a textured rectangle sprite into a given framebuffer.
 * setWatermarkBmp uploads the texture and stores a placement rect expressed in a frame 640 units
 * high. surfaceChanged scales that rect to surface pixels, builds the shader program and sets the
 * projection. onDraw then draws when a texture exists. surfaceChanged returns before building the
 * program while no rect is set, so it must follow setWatermarkBmp for anything to be drawn.
 */
package com.ralviria.recordlib.service.glrecoder;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralviria.recordlib.service.glrecoder.filter.OpenGlUtils;
import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;
import com.ralviria.recordlib.service.glrecoder.gles.GlUtil;
import com.ralviria.recordlib.service.glrecoder.gles.Sprite2d;
import com.ralviria.recordlib.service.glrecoder.gles.Texture2dProgram;

public class WatermarkLayer {
    /**
     * Orthographic projection set in surfaceChanged, mapping x 0..width and y 0..height in surface
     * pixels.
     */
    private float[] displayProjectionMatrix = new float[16];
    private final Drawable2d rectangleDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
    /**
     * -1 means no texture is loaded; onDraw and releaseGl both test for a value of 0 or more.
     */
    private int mWatermarkTextureId = -1;
    DrawerInfo mWatermarkDrawerInfo;
    private int surfaceWidth;
    private int surfaceHeight;
    private Sprite2d rectangle = new Sprite2d(rectangleDrawable); //水印BMP
    private Rect mWatermarkRect; //水印BMP的Rect
    private Texture2dProgram texture2dProgram;

    /**
     * Placement in surface pixels computed by surfaceChanged; drawSprite applies it only while
     * valid is true.
     */
    public class DrawerInfo {
        private float scaleX;
        private float scaleY;
        private float centerX;
        private float centerY;
        private float angle;
        private boolean valid = true;
    }

    public WatermarkLayer() {
        // Placeholder scale; drawSprite replaces it from the DrawerInfo on every draw.
        rectangle.setScale(6f, 6f);
    }

    public void surfaceChanged(int width, int height, boolean isHorizontalCapture) {
        // A zero size is ignored, keeping the previous size and projection.
        if (width == 0 || height == 0) return;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        if (null == mWatermarkDrawerInfo) {
            mWatermarkDrawerInfo = new DrawerInfo();
        }
        if (null == mWatermarkRect) {
            return;
        }

        // With an aspect ratio above 0.7 and horizontal capture, the center moves right by (480 -
        // 368) / 2 = 56 reference units before scaling. Integer math throughout. Example: rect
        // left 20, right 120, surface height 1280 gives (140 + 112) / 2 * 1280 / 640 = 252 here,
        // and 70 * 1280 / 640 = 140 in the other branch.
        if ((float) width / (float) height > 0.7 &&
                ((float) width / (float) height) > 0.7 && isHorizontalCapture) {
            mWatermarkDrawerInfo.centerX = ((mWatermarkRect.left + mWatermarkRect.right + 480 - 368) / 2 * surfaceHeight / 640);
        } else {
            mWatermarkDrawerInfo.centerX = ((mWatermarkRect.left + mWatermarkRect.right) / 2 * surfaceHeight / 640);
        }
        // Flips Y: the rect measures y down from the top of the 640-unit frame, while the
        // projection puts y = 0 at the bottom. Example: top 10, bottom 60, height 1280 gives (640
        // - 35) * 2 = 1210.
        mWatermarkDrawerInfo.centerY = ((640 - (mWatermarkRect.top + mWatermarkRect.bottom) / 2) * surfaceHeight / 640);
        // Size scales by height / 640 with integer truncation: width 100 at height 1280 gives 200,
        // at height 1000 gives 156.
        mWatermarkDrawerInfo.scaleX = ((mWatermarkRect.right - mWatermarkRect.left) * surfaceHeight / 640);
        mWatermarkDrawerInfo.scaleY = ((mWatermarkRect.bottom - mWatermarkRect.top) * surfaceHeight / 640);

        // Needs a current GL context; the program is created once and kept until surfaceDestroyed.
        prepareGL();

        Matrix.orthoM(displayProjectionMatrix, 0, 0f, width, 0.0f, height, -1.0f, 1.0f);
    }

    private void prepareGL() {
        if (null == texture2dProgram) {
            texture2dProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
    }

    public void surfaceDestroyed() {
        releaseGl();
    }

    /**
     * Placement data and the rect are kept, so a later surfaceChanged rebuilds the program. The
     * texture is gone, though, so setWatermarkBmp must be called again before anything is drawn.
     */
    private void releaseGl() {
        if (null != texture2dProgram) {
            texture2dProgram.release();
            texture2dProgram = null;
        }
        if (mWatermarkTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mWatermarkTextureId}, 0);
            mWatermarkTextureId = -1;
            rectangle.setTexture(OpenGlUtils.NO_TEXTURE);
        }
    }

    public void setWatermarkBmp(Bitmap watermarkBitMap,Rect rect){
        // Uploads a GL texture, so it must run on the thread that owns the GL context.
        mWatermarkTextureId = OpenGlUtils.loadTexture(watermarkBitMap, rectangle.getTexture(), false);
        if (null == mWatermarkDrawerInfo) {
            mWatermarkDrawerInfo = new DrawerInfo();
        }
        mWatermarkDrawerInfo.valid = true;
        mWatermarkDrawerInfo.angle = 0;
        // Copied, so later changes to the caller's Rect do not move the watermark.
        mWatermarkRect = new Rect(rect);
    }

    public void onDraw(int fbo) {
        Sprite2d sprite;
        DrawerInfo drawerInfo;
        GlUtil.checkGlError("draw start");
        // The framebuffer is bound even when there is nothing to draw, and it stays bound after
        // return.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        if ( mWatermarkTextureId >= 0) {
            rectangle.setTexture(mWatermarkTextureId);
            sprite = rectangle;
            drawerInfo = mWatermarkDrawerInfo;
            drawSprite(sprite, drawerInfo);
        }
        GlUtil.checkGlError("draw done");
    }

    private void drawSprite(Sprite2d sprite, DrawerInfo drawerInfo) {
        // Skips drawing while no program exists, that is before a surfaceChanged with a rect set,
        // or after surfaceDestroyed.
        if (null != drawerInfo && null != texture2dProgram) {
            if (drawerInfo.valid) {
                sprite.setScale(drawerInfo.scaleX, drawerInfo.scaleY);
                sprite.setPosition(drawerInfo.centerX, drawerInfo.centerY);
                sprite.setRotation(drawerInfo.angle);
                sprite.draw(texture2dProgram, displayProjectionMatrix );
            }
        }
    }
}
