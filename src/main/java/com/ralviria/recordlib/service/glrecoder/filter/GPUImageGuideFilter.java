package com.ralviria.recordlib.service.glrecoder.filter;

import android.opengl.GLES20;

/**
 * Self-guided edge-keeping smoothing: from the mean and variance of a 5x5 grid of samples
 * spread over the radius, each colour channel becomes a * I + (1 - a) * mean with
 * a = var / (var + eps), so flat areas are smoothed and edges kept. alpha mixes the result with
 * the original picture (1 is fully smoothed).
 */
public class GPUImageGuideFilter extends GPUImageFilter {
    public static final String GUIDE_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelStep;\n" +
            "uniform float eps;\n" +
            "uniform float alpha;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    vec3 sumSq = vec3(0.0);\n" +
            "    for (int i = -2; i <= 2; i++) {\n" +
            "        for (int j = -2; j <= 2; j++) {\n" +
            "            vec3 c = texture2D(inputImageTexture,\n" +
            "                    textureCoordinate + vec2(float(i), float(j)) * texelStep).rgb;\n" +
            "            sum += c;\n" +
            "            sumSq += c * c;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 mean = sum / 25.0;\n" +
            "    vec3 variance = max(sumSq / 25.0 - mean * mean, 0.0);\n" +
            "    vec3 a = variance / (variance + eps);\n" +
            "    vec3 smoothed = a * center.rgb + (1.0 - a) * mean;\n" +
            "    gl_FragColor = vec4(mix(center.rgb, smoothed, alpha), center.a);\n" +
            "}";

    private final int mRadius;
    private final int mStepOffset;
    private int mTexelStepLocation;
    private int mEpsLocation;
    private int mAlphaLocation;
    private float mEps = 0.01f;
    private float mAlpha = 1.0f;

    /**
     * @param radius     the window radius in pixels
     * @param stepOffset extra pixels between samples on top of radius / 2 (0 for none)
     * @param width      the picture's width
     * @param height     the picture's height
     */
    public GPUImageGuideFilter(int radius, int stepOffset, int width, int height) {
        super(NO_FILTER_VERTEX_SHADER, GUIDE_FRAGMENT_SHADER);
        mRadius = radius;
        mStepOffset = stepOffset;
        mOutputWidth = width;
        mOutputHeight = height;
    }

    @Override
    public void onInit() {
        super.onInit();
        mTexelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        mEpsLocation = GLES20.glGetUniformLocation(getProgram(), "eps");
        mAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTexelStep(mOutputWidth, mOutputHeight);
        setEps(mEps);
        setAlpha(mAlpha);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setTexelStep(width, height);
    }

    private void setTexelStep(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float step = mRadius / 2.0f + mStepOffset;
        setFloatVec2(mTexelStepLocation, new float[]{step / width, step / height});
    }

    /** The variance at which a window counts as an edge: larger values smooth more. */
    public void setEps(float eps) {
        mEps = eps;
        setFloat(mEpsLocation, eps);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        setFloat(mAlphaLocation, alpha);
    }
}
