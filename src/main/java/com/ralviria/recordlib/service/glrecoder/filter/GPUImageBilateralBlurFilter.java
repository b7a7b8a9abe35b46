/*
 * Smooths an image with an edge-preserving blur on the GPU, lifts its midtones, and blends the
 * result with the untouched pixel by an adjustable level. The constructor gives GPUImageFilter a
 * pass-through vertex shader and the bilateral fragment shader, and keeps the level in a field.
 * Once onInit has looked up the blurLevel uniform, onInitialized writes the stored level into it.
 * Later setBlurLevel calls update both the field and the uniform. The level therefore lives in two
 * places, mBlurLevel on the Java side and the shader uniform, and setBlurLevel keeps them in step.
 */
package com.ralviria.recordlib.service.glrecoder.filter;

import android.opengl.GLES20;

public class GPUImageBilateralBlurFilter extends GPUImageFilter {

    /**
     * Samples seven taps along x at offsets -6 to 6 in steps of 2, scaled by 1/240, and seven taps
     * along y scaled by 1/320, so the centre pixel is read twice. Each tap weighs
     * gaussian[abs(offset)] times one minus six times its RGB distance from the centre, capped at
     * 1.04. A tap at offset 2 with distance 0.1 gets 0.12*(1-0.6)=0.048. The two centre taps add
     * 0.2 to Z, while negative weights total at most 0.04*0.356, so Z stays positive. brighter
     * maps 0 to 0, 1 to 1 and 0.5 to about 0.55.
     */
    public static final String BILATERAL_FRAGMENT_SHADER3 = "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float blurLevel;\n" +
            "\n" +
            "#define MSIZE 13\n" +
            "\n" +
            "float gaussian[9];\n" +
            "\n" +
            " vec3 brighter(vec3 c) {\n" +
            "   float beta = 1.5;\n" +
            "   float log_beta = log(beta);\n" +
            "   float beta_1 = beta - 1.0;\n" +
            "   return vec3( log(c.r * beta_1 + 1.0), log(c.g * beta_1 + 1.0), log(c.b * beta_1 + 1.0) ) / log_beta;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   vec3 c = texture2D(inputImageTexture, textureCoordinate.xy).rgb;\n" +
            "   const int kSize = (MSIZE-1)/2;\n" +
            "   vec3 final_colour = vec3(0.0);\n" +
            "\tfloat Z = 0.0;\n" +
            "   vec3 cc;\n" +
            "   float distanceFromCentralColor;\n" +
            "   int distanceFromCentralCoord;\n" +
            "   float factor;\n" +
            "   gaussian[0] = 0.10;\n" +
            "   gaussian[1] = 0.15;\n" +
            "   gaussian[2] = 0.12;\n" +
            "   gaussian[3] = 0.09;\n" +
            "   gaussian[4] = 0.05;\n" +
            "   gaussian[5] = 0.02;\n" +
            "   gaussian[6] = 0.008;\n" +
            "   gaussian[7] = 0.002;\n" +
            "   gaussian[8] = 0.0005;\n" +
            "\n" +
            "\t//for (int i = -kSize; i <= kSize; i += 2)\n" +
            "\t//{\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(-6.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-6.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(-4.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-4.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(-2.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-2.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(0.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(2.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(2.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(4.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(4.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(float(6.0/240.0), 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(6.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t//}\n" +
            "\t//for (int i = -kSize; i <= kSize; i += 2)\n" +
            "\t//{\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(-6.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-6.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(-4.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-4.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(-2.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(-2.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, 0.0) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(0.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(2.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(2.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(4.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(4.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t    cc = texture2D(inputImageTexture, textureCoordinate.xy + vec2(0.0, float(6.0/320.0)) ).rgb;\n" +
            "       distanceFromCentralCoord = int(abs(float(6.0)));\n" +
            "       distanceFromCentralColor = min(distance(cc, c) * 6.0, 1.04);\n" +
            "       factor = gaussian[distanceFromCentralCoord] * (1.0 - distanceFromCentralColor);\n" +
            "       Z += factor;\n" +
            "       final_colour += cc * factor;\n" +
            "\t//}\n" +
            "   gl_FragColor = vec4(mix(c, brighter(final_colour/Z), blurLevel), 1.0);\n" +
            "}";

    /**
     * Mix factor between the source pixel and the brightened blur, uploaded as the lowp uniform
     * blurLevel. A value of 0 leaves the pixel unchanged, 1 outputs only the filtered colour, and
     * 0.5 averages the two. It is kept here so that a value chosen before the uniform is located
     * can still be applied in onInitialized.
     */
    private float mBlurLevel;
    /**
     * Uniform handle filled in by onInit. Until then it holds the int default 0, so any
     * setBlurLevel call made earlier passes 0 to setFloat instead of the real location.
     */
    private int mBlurLevelLocation;

    /**
     * 双边模糊滤镜，模糊强度为1.0f
     */
    public GPUImageBilateralBlurFilter() {
        // Full strength, so the output is entirely the filtered, brightened colour and none of the
        // original pixel.
        this(1.0f);
    }

    /**
     * 双边模糊滤镜
     *
     * @param blurLevel 模糊强度
     */
    public GPUImageBilateralBlurFilter(float blurLevel) {
        // The vertex stage copies the position through unchanged and hands the xy of the texture
        // coordinate to the fragment stage as textureCoordinate, the varying that the bilateral
        // shader samples around.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", BILATERAL_FRAGMENT_SHADER3);
        // Only stored here; nothing reaches the shader until onInitialized, after onInit has found
        // the uniform location.
        mBlurLevel = blurLevel;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit() using the handle from getProgram(). glGetUniformLocation
        // returns -1 if the program has no active uniform named blurLevel.
        mBlurLevelLocation = GLES20.glGetUniformLocation(getProgram(), "blurLevel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Replays the level held since construction, or since the latest setBlurLevel call, into
        // the uniform that onInit just located.
        setBlurLevel(mBlurLevel);
    }

    public void setBlurLevel(final float blurLevel) {
        // The field is updated before the upload, so a later onInitialized re-sends this newest
        // value rather than the constructor's.
        mBlurLevel = blurLevel;
        // Sends the value to the handle found by onInit; before onInit runs, that handle is still
        // 0.
        setFloat(mBlurLevelLocation, mBlurLevel);
    }

}
