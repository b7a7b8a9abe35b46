package com.ralviria.recordlib.service.glrecoder.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Maps each colour channel through a tone curve read from a Photoshop curve (.acv) file: the
 * red, green and blue curves, then the composite RGB curve. The 256 values of each channel are
 * kept in a 256x1 texture that the shader looks up.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    private static final String TAG = "GPUImageToneCurveFilter";

    public static final String TONE_CURVE_FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D toneCurveTexture;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;\n" +
            "     lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;\n" +
            "     lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;\n" +
            "\n" +
            "     gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" +
            " }";

    private final int[] mToneCurveTexture = new int[]{OpenGlUtils.NO_TEXTURE};
    private int mToneCurveTextureUniformLocation;

    private int[] mRgbCompositeCurve = identityCurve();
    private int[] mRedCurve = identityCurve();
    private int[] mGreenCurve = identityCurve();
    private int[] mBlueCurve = identityCurve();

    public GPUImageToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, TONE_CURVE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mToneCurveTextureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, mToneCurveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateToneCurveTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mToneCurveTexture[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, mToneCurveTexture, 0);
            mToneCurveTexture[0] = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (mToneCurveTexture[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
            GLES20.glUniform1i(mToneCurveTextureUniformLocation, 3);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    /**
     * Reads the curves of an .acv file: a version and a curve count (16-bit big-endian), then per
     * curve a point count and (output, input) pairs, in the order RGB composite, red, green, blue.
     * A stream that cannot be read leaves the curves as they are. The stream is closed.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            readShort(input); // version
            int totalCurves = readShort(input);
            ArrayList<PointF[]> curves = new ArrayList<PointF[]>(totalCurves);
            for (int i = 0; i < totalCurves; i++) {
                int pointCount = readShort(input);
                PointF[] points = new PointF[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    float y = readShort(input);
                    float x = readShort(input);
                    points[j] = new PointF(x, y);
                }
                curves.add(points);
            }
            if (curves.size() > 0) {
                mRgbCompositeCurve = createCurve(curves.get(0));
            }
            if (curves.size() > 1) {
                mRedCurve = createCurve(curves.get(1));
            }
            if (curves.size() > 2) {
                mGreenCurve = createCurve(curves.get(2));
            }
            if (curves.size() > 3) {
                mBlueCurve = createCurve(curves.get(3));
            }
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    updateToneCurveTexture();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "setFromCurveFileInputStream", e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    private static int readShort(InputStream input) throws IOException {
        int hi = input.read();
        int lo = input.read();
        if (hi < 0 || lo < 0) {
            throw new IOException("unexpected end of curve file");
        }
        return (hi << 8) | lo;
    }

    private void updateToneCurveTexture() {
        if (mToneCurveTexture[0] == OpenGlUtils.NO_TEXTURE) {
            return;
        }
        byte[] toneCurve = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            toneCurve[i * 4] = (byte) mRgbCompositeCurve[mRedCurve[i]];
            toneCurve[i * 4 + 1] = (byte) mRgbCompositeCurve[mGreenCurve[i]];
            toneCurve[i * 4 + 2] = (byte) mRgbCompositeCurve[mBlueCurve[i]];
            toneCurve[i * 4 + 3] = (byte) 0xff;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(toneCurve));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private static int[] identityCurve() {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = i;
        }
        return curve;
    }

    /**
     * The 256 values of the natural cubic spline through the points (0..255 on both axes),
     * clamped to 0..255; fewer than two points give the identity.
     */
    private static int[] createCurve(PointF[] points) {
        if (points == null || points.length < 2) {
            return identityCurve();
        }
        PointF[] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = sorted.length;
        double[] sd = secondDerivatives(sorted);
        int[] curve = new int[256];
        for (int x = 0; x < 256; x++) {
            double y;
            if (x <= sorted[0].x) {
                y = sorted[0].y;
            } else if (x >= sorted[n - 1].x) {
                y = sorted[n - 1].y;
            } else {
                int k = 0;
                while (k < n - 2 && x > sorted[k + 1].x) {
                    k++;
                }
                PointF cur = sorted[k];
                PointF next = sorted[k + 1];
                double h = next.x - cur.x;
                double t = (x - cur.x) / h;
                double a = 1 - t;
                y = a * cur.y + t * next.y
                        + (h * h / 6) * ((a * a * a - a) * sd[k] + (t * t * t - t) * sd[k + 1]);
            }
            curve[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return curve;
    }

    /** Second derivatives of the natural cubic spline through the sorted points. */
    private static double[] secondDerivatives(PointF[] p) {
        int n = p.length;
        double[] y2 = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (p[i].x - p[i - 1].x) / (p[i + 1].x - p[i - 1].x);
            double q = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / q;
            double d = (p[i + 1].y - p[i].y) / (p[i + 1].x - p[i].x)
                    - (p[i].y - p[i - 1].y) / (p[i].x - p[i - 1].x);
            u[i] = (6.0 * d / (p[i + 1].x - p[i - 1].x) - sig * u[i - 1]) / q;
        }
        y2[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        return y2;
    }
}
