/*
 * Draws the current bean list onto camera frames with OpenGL ES for the CameraEncoder2 callbacks;
 * the local frame gets beans with overlay false and the output frame gets those with overlay true.
 * On each pass, drawBeans deletes textures for keys queued through addNeedRemoveKey. It then
 * uploads each uninitialised bean's bitmap once per key and builds its drawable in output
 * coordinates. Last, it draws each bean in state 1 with a matrix built from its offset and scale.
 * setOutPutSize must run first because it sets the sizes and the projection, and prepareGL must
 * have built the programs before any bean with alpha below 1 is drawn.
 */
package com.cmcm.game.animation.renderer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.glrecoder.gles.DeMultiplyAlphaProgram;
import com.ralviria.recordlib.service.glrecoder.gles.Drawable2d;
import com.ralviria.recordlib.service.glrecoder.gles.FullFrameRect;
import com.ralviria.recordlib.service.glrecoder.gles.GlUtil;
import com.ralviria.recordlib.service.glrecoder.gles.PreMultiplyAlphaProgram;
import com.ralviria.recordlib.service.glrecoder.gles.Texture2dProgram;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RenderDispatchImpl implements CameraEncoder2.RenderDispatchListener {

    private static final String TAG = "RenderDispatchImpl";

    /**
     * One texture and drawable per key; beans that share a key share both.
     */
    private Map<String, BitmapRenderInfo> bitmapInfos = new HashMap<String, BitmapRenderInfo>();

    /**
     * A concurrent queue drained at the start of each drawBeans, so a removal requested by
     * addNeedRemoveKey takes effect on the next frame drawn.
     */
    private Queue<String> removeKeys = new ConcurrentLinkedQueue();

    // output / encoding config
    private int outputWidth;

    private int outputHeight;

    /**
     * Bean bounds are in surface pixels; addBitmap maps them into output pixels with these sizes.
     */
    private int surfaceWidth;

    private int surfaceHeight;

    // our gl program
    private PreMultiplyAlphaProgram preMultiplyProgram;

    private DeMultiplyAlphaProgram deMultiplyProgram;

    // mvp matrix for render
    private float[] mvpMatrix = new float[16];

    private float[] tempMatrix = new float[16];

    /**
     * Null until setOutPutSize runs; computeMatrix reads it on every draw.
     */
    private float[] projectionMatrix;

    /**
     * RGB stays white; drawBean overwrites the alpha component with each bean's alpha.
     */
    private float[] blendColor = {1.0f, 1.0f, 1.0f, 1.0f};

    public List<? extends BaseRenderBean> beans;

    /**
     * Thrown by addBitmap when texture creation returns a negative id, and caught in drawBeans,
     * which then deletes every texture.
     */
    final class TextureException extends RuntimeException {

    }

    @Override
    public void drawLocalFrame(FullFrameRect fullFrameBlit){
        drawBeans(fullFrameBlit, false);
    }

    @Override
    public void drawOutPutFrame(FullFrameRect fullFrameBlit){
        drawBeans(fullFrameBlit, true);
    }

    @Override
    public void destroyTexture(){
        for (BitmapRenderInfo info : bitmapInfos.values()) {
            // Ids of 0 or below were never created as textures, so they are skipped.
            if (info.textureId > 0) {
                GlUtil.deleteTexture(info.textureId);
            }
        }

        // Beans keep their initialized flag here; the size check in drawBeans clears the flags
        // itself after calling this.
        bitmapInfos.clear();
    }

    @Override
    public void addNeedRemoveKey(String key){
        removeKeys.offer(key);
    }

    @Override
    public void prepareGL(){
        // Created only when missing, so repeated calls reuse the programs; releaseGL nulls them so
        // this call builds them again.
        if (preMultiplyProgram == null) {
            preMultiplyProgram = new PreMultiplyAlphaProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }

        if(deMultiplyProgram == null){
            deMultiplyProgram = new DeMultiplyAlphaProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
    }

    @Override
    public void releaseGL(){
        if (preMultiplyProgram != null) {
            preMultiplyProgram.release();
            preMultiplyProgram = null;
        }

        if(deMultiplyProgram != null){
            deMultiplyProgram.release();
            deMultiplyProgram = null;
        }
    }

    private void removeBitmap(String key) {
        BitmapRenderInfo oldInfo = bitmapInfos.remove(key);
        if (oldInfo != null && oldInfo.textureId > 0) {
            GlUtil.deleteTexture(oldInfo.textureId);
        }
    }

    private void drawBeans(FullFrameRect fullFrameBlit, boolean overlay) {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        try {
            // delete outdated texture
            String key;
            while ((key = removeKeys.poll()) != null) {
                removeBitmap(key);
            }

            // just sanity check
            if (bitmapInfos.size() > 300) {
                destroyTexture();
                for (BaseRenderBean b : beans) {
                    b.initialized = false;
                }
            }

            for (BaseRenderBean bean : beans) {
                if (overlay != bean.overlay) {
                    continue;
                }

                // The flag is set even when addBitmap returned early for a null bitmap, so that
                // bean is not tried again until the flag is cleared.
                if (!bean.initialized) {
                    addBitmap(bean, bean.getBounds());
                    bean.initialized = true;
                }

                if (bean.getState() == 1) {
                    // draw the bitmap
                    drawBean(bean, fullFrameBlit);
                }
            }
        }catch(TextureException e){
            // Only TextureException is caught; other exceptions leave this method.
            e.printStackTrace();
            destroyTexture();
        }
    }

    private void drawBean(BaseRenderBean tb, FullFrameRect screen) {
        // A key that was never uploaded or has been removed draws nothing.
        if (!bitmapInfos.containsKey(tb.getKey())) {
            return;
        }

        BitmapRenderInfo info = bitmapInfos.get(tb.getKey());
        if (info == null || info.textureId <= 0) {
            return;
        }

        computeMatrix(tb);

        blendColor[3] = tb.getAlpha();

        // Alpha below 1 goes through the premultiply program built in prepareGL; full alpha uses
        // the frame blit.
        if (blendColor[3] < 1) {
            // draw with premultiply alpha
            preMultiplyProgram.draw(mvpMatrix, tb.drawable.getVertexArray(), 0, tb.drawable.getVertexCount(),
                    tb.drawable.getCoordsPerVertex(), tb.drawable.getVertexStride(), GlUtil.IDENTITY_MATRIX,
                    tb.drawable.getTexCoordArray(), info.textureId, tb.drawable.getTexCoordStride(), blendColor);
        } else {
            // draw with normal alpha
            screen.drawFrame(info.textureId, null, tb.drawable, mvpMatrix, blendColor);
        }
    }

    private void computeMatrix(BaseRenderBean tb) {
        // compute transform matrix
        Matrix.setIdentityM(tempMatrix, 0);
        // The offset is converted from surface pixels to projection units. For example, with a
        // 720x1280 output and a surface 1280 high, an offset of -100 gives a y shift of
        // 100*2/1280*1.7778*1, about 0.278, upward because of the sign flip.
        float ratio1 = outputHeight * 1f / outputWidth;
        float ratio2 = outputHeight * 1f / surfaceHeight;
        Matrix.translateM(tempMatrix, 0, 0, tb.getOffset() * -1 * (2f / outputHeight) * ratio1 * ratio2, 0f);
        // Matrix calls post-multiply, so vertices are first moved by minus the rect centre, then
        // scaled, moved back, and finally shifted by the offset; the bean therefore scales about
        // its own centre.
        Matrix.translateM(tempMatrix, 0, tb.drawable.mVerRect.centerX(), tb.drawable.mVerRect.centerY(), 0f);
        if (tb.getScale() != 1) {
            Matrix.scaleM(tempMatrix, 0, tb.getScale(), tb.getScale(), 1);
        }
        Matrix.translateM(tempMatrix, 0, -tb.drawable.mVerRect.centerX(), -tb.drawable.mVerRect.centerY(), 0f);
        Matrix.setIdentityM(mvpMatrix, 0);
        // mvp is projection times model.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
    }

    @Override
    public void setOutPutSize(int outputWidth, int outputHeight, int surfaceWidth, int surfaceHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;

        projectionMatrix = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);
        // x spans -1 to 1 and y spans plus and minus height over width, so one unit covers the
        // same pixel count on both axes; a 720x1280 output gives y from -1.7778 to 1.7778.
        Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -1.0f * outputHeight / outputWidth, 1.0f * outputHeight / outputWidth, 1f,
                -1f);
    }

    /**
     * Maps a surface-pixel point into output pixels through the centre crop of the output onto the
     * surface. Because the crop's top is 1 and its bottom is 0, h is negative, and the final
     * subtraction from outputHeight keeps y top-down. With equal 720x1280 sizes, (360, 320) maps
     * to (360, 320).
     */
    private void mapPoint(int width, int height, PointF pt) {
        RectF crop = computeCropRect(outputWidth, outputHeight, width, height);
        float w = crop.width() / width;
        float h = crop.height() / height;
        float x = crop.left + pt.x * w;
        float y = crop.top + pt.y * h;
        pt.set(x * outputWidth, outputHeight - y * outputHeight);
    }

    private void mapRect(int width, int height, RectF bounds) {
        PointF lt = new PointF(bounds.left, bounds.top);
        PointF rb = new PointF(bounds.right, bounds.bottom);
        mapPoint(width, height, lt);
        mapPoint(width, height, rb);
        bounds.set(lt.x, lt.y, rb.x, rb.y);
    }

    private void addBitmap(BaseRenderBean bean, RectF bounds) throws TextureException {
        if (bean.getBitmap() == null) {
            return;
        }

        // Works on a copy, so the bean's own bounds stay in surface pixels.
        RectF newRect = new RectF(bounds);
        mapRect(surfaceWidth, surfaceHeight, newRect);
        bean.outputRect = newRect;

        // check if old bitmap exists
        BitmapRenderInfo info = bitmapInfos.get(bean.getKey());
        // Only the first bean with a key creates and uploads a texture; later beans reuse it but
        // still rebuild the drawable from their own rect.
        if (info == null) {
            info = new BitmapRenderInfo();
            info.key = bean.getKey();
            info.width = bean.getWidth();
            info.height = bean.getHeight();
            int textureId = GlUtil.createTexture(false, info.width, info.height);
            if(textureId < 0){
                throw new TextureException();
            }else {
                info.textureId = textureId;
            }
            bitmapInfos.put(bean.getKey(), info);
            // glTexImage2D below reads width times height times 4 bytes, the RGBA unsigned-byte
            // size.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bean.getBitmap().getByteCount());
            bean.getBitmap().copyPixelsToBuffer(buffer);
            uploadTexture(info.textureId, info.width, info.height, buffer);
        }
        info.drawable = createDrawable(outputWidth, outputHeight, info.width, info.height, bean.isMirror(),
                newRect.width(), newRect.height(), newRect.left, newRect.top, info.drawable);
        bean.drawable = info.drawable;
    }

    private static void uploadTexture(int texture, int width, int height, ByteBuffer buffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlUtil.checkGlError("glBindTexture");
        // copyPixelsToBuffer advances the buffer position, so rewinding makes GL read from the
        // first byte.
        buffer.rewind();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                buffer);
        GlUtil.checkGlError("glTexImage2D");
    }

    private static Drawable2d createDrawable(int viewWidth, int viewHeight, int imageWidth, int imageHeight, boolean flip,
            float dstWidth, float dstHeight, float dx, float dy, Drawable2d old) {
        RectF texRect = null;

        // The crop is computed only when building a new drawable; when an old one is reused, null
        // is passed in its place.
        if (old == null) {
            texRect = computeCropRect(imageWidth, imageHeight, dstWidth, dstHeight);
        }

        RectF rect = new RectF(dx, dy, dx + dstWidth, dy + dstHeight);

        // Converts output pixels to projection units: x becomes px*2/w-1, and y is flipped and
        // scaled by h/w. With 720x1280, a rect at dy 0 gets a top of (1280*2/1280-1)*1.7778, or
        // 1.7778, which matches the projection's top.
        float dw = 2.0f / viewWidth;
        float dh = 2.0f / viewHeight;
        float ratio = viewHeight * 1.0f / viewWidth;
        rect.left = rect.left * dw - 1;
        rect.right = rect.right * dw - 1;
        rect.top = ((viewHeight - rect.top) * dh - 1) * ratio;
        rect.bottom = ((viewHeight - rect.bottom) * dh - 1) * ratio;

        return Drawable2d.createByRect(rect, texRect, flip, true, old);
    }

    private static RectF computeCropRect(int srcWidth, int srcHeight, float dstWidth, float dstHeight) {
        // center crop
        RectF texRect = new RectF(0, 1, 1, 0);
        float sx = (float) srcWidth / srcHeight;
        // Compares the destination height converted by the source aspect with the destination
        // width. A 200x100 source into a 100x100 destination gives 200 > 100, so left 0.25 and
        // right 0.75; a square source into 200x100 gives bottom 0.25 and top 0.75. Equal rounded
        // values mean no crop.
        float mHeightScaled = Math.round(dstHeight * sx);
        if (mHeightScaled > dstWidth) {
            float v = (1f - dstWidth / mHeightScaled) / 2f;
            texRect.left = v;
            texRect.right = 1f - v;
        } else if (mHeightScaled < dstWidth) {
            float v = (1f - mHeightScaled / dstWidth) / 2f;
            texRect.bottom = v;
            texRect.top = 1f - v;
        }

        return texRect;
    }
}
