/*
 * Draws solid-color geometry with GLES20 and keeps no GL objects between calls. Each draw call
 * compiles the fixed vertex and fragment shaders, links them into a new program and makes it
 * current. It then binds the position attribute and the color uniform, draws, and deletes the
 * program. All methods must run on a thread with a current GL context.
 */
package com.ralviria.recordlib.service.glrecoder;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Util {
    /**
     * The vertex shader passes vPosition through unchanged, so vertices must already be in clip
     * coordinates.
     */
    private final String vertexShaderCode = "attribute vec4 vPosition;"
            + "void main() {" + "  gl_Position = vPosition;" + "}";

    private final String fragmentShaderCode = "precision mediump float;"
            + "uniform vec4 vColor;" + "void main() {" + "  gl_FragColor = vColor;"
            + "}";
    /**
     * Bytes per float, used to turn a component count into a stride: 3 components give a 12-byte
     * stride.
     */
    private static final int LENGTH = 4;

    /**
     * Returns the shader handle right after compiling, without checking compile status.
     */
    public int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public int getVertexShader() {
        return loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
    }

    public int getFragmentShader() {
        return loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
    }

    /**
     * Shaders and program are created on every call; the shaders are flagged for deletion once
     * linked, and the caller owns the returned program.
     */
    public int getProgram() {
        int vertexShader = getVertexShader();
        int fragmentShader = getFragmentShader();

        int mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Left current on purpose: draw() sets vColor with glUniform4fv, which writes to the
        // current program.
        GLES20.glUseProgram(mProgram);
        return mProgram;
    }

    /**
     * vertexCount is passed as the number of components per vertex (1 to 4), not as a vertex
     * count. Exactly 3 vertices are drawn, so this renders one triangle.
     */
    public void draw(int vertexCount, FloatBuffer vertexBuffer, float[] color) {
        int program = getProgram();

        int mPositionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, vertexCount,
                GLES20.GL_FLOAT, false,
                vertexCount * LENGTH, vertexBuffer);

        int mColorHandle = GLES20.glGetUniformLocation(program, "vColor");
        // Reads 4 floats from color starting at index 0.
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // The program is rebuilt on every draw, so deleting it here keeps one program from piling
        // up per call.
        GLES20.glDeleteProgram(program);
    }

    /**
     * Same setup as the three-vertex draw, but it draws indexed triangles. The index count is
     * orderShort.length, and the indices are read from orderBuffer, so the two must describe the
     * same list. Example: 6 indices draw two triangles.
     */
    public void draw(int vertexCount, FloatBuffer vertexBuffer, float[] color,
                     short[] orderShort, ShortBuffer orderBuffer) {
        int program = getProgram();

        int mPositionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, vertexCount,
                GLES20.GL_FLOAT, false,
                vertexCount * LENGTH, vertexBuffer);

        int mColorHandle = GLES20.glGetUniformLocation(program, "vColor");
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, orderShort.length,
                GLES20.GL_UNSIGNED_SHORT, orderBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDeleteProgram(program);
    }
}
