package com.ralviria.recordlib.service.glrecoder.gles;

/**
 * Draws a premultiplied-alpha texture with a translucent blend colour: every channel, colour and
 * alpha alike, is scaled by the blend alpha, so the result stays premultiplied.
 */
public class PreMultiplyAlphaProgram extends Texture2dProgram {

    private static final String FRAGMENT_SHADER_PRE_MULTIPLY_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    gl_FragColor = vec4(color.rgb * uColor.rgb, color.a) * uColor.a;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_PRE_MULTIPLY_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    gl_FragColor = vec4(color.rgb * uColor.rgb, color.a) * uColor.a;\n" +
            "}\n";

    public PreMultiplyAlphaProgram(ProgramType programType) {
        super(programType, programType == ProgramType.TEXTURE_EXT
                ? FRAGMENT_SHADER_PRE_MULTIPLY_EXT : FRAGMENT_SHADER_PRE_MULTIPLY_2D);
    }
}
