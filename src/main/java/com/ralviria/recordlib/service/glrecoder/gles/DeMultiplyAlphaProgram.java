package com.ralviria.recordlib.service.glrecoder.gles;

/**
 * Draws a premultiplied-alpha texture as straight alpha: the colour is divided by the alpha
 * (left black where the alpha is 0), then multiplied by the blend colour.
 */
public class DeMultiplyAlphaProgram extends Texture2dProgram {

    private static final String FRAGMENT_SHADER_DE_MULTIPLY_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    vec3 rgb = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);\n" +
            "    gl_FragColor = vec4(rgb, color.a) * uColor;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_DE_MULTIPLY_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    vec3 rgb = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);\n" +
            "    gl_FragColor = vec4(rgb, color.a) * uColor;\n" +
            "}\n";

    public DeMultiplyAlphaProgram(ProgramType programType) {
        super(programType, programType == ProgramType.TEXTURE_EXT
                ? FRAGMENT_SHADER_DE_MULTIPLY_EXT : FRAGMENT_SHADER_DE_MULTIPLY_2D);
    }
}
