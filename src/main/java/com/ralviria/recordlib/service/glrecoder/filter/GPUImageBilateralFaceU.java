/*
 * Applies a skin-smoothing and colour-toning pass as a GPU fragment filter, with four strength
 * values: smoothing, whitening, rosiness and pink tint. The constructor gives the parent filter a
 * pass-through vertex shader and the fragment shader below. onInit looks up the uniform locations
 * once the program is linked. Each output-size change uploads the frame size and the four stored
 * strengths. setBeautyLevel always updates the fields, but it uploads them at once only after the
 * program exists.
 */
package com.ralviria.recordlib.service.glrecoder.filter;

import android.opengl.GLES20;

/** 美颜 */
public class GPUImageBilateralFaceU extends GPUImageFilter {

	/**
	 * The shader blurs only the green channel. The centre pixel gets weight 0.2 and 20 neighbours
	 * get 0.08 (outer ring of 12) or 0.1 (inner ring of 8). Each neighbour weight is cut by 3.6
	 * times its green difference from the centre, so a difference of 0.278 or more counts zero and
	 * edges keep their detail. Example: centre 0.5 and neighbour 0.6 give 0.08 × (1 − 0.36) =
	 * 0.0512. The total weight stays between 0.2 and 1.96, so the division never meets zero.
	 */
	public static final String BILATERAL_FRAGMENT_SHADER3 = ""
			+ "precision highp float;\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform vec2 imageSize;\n"
			+ "uniform mediump float smooth ;\n"
			+ "uniform float rosy;\n"
			+ "uniform float fair;\n"
			+ "uniform float pink;\n"
			+
			"const vec3 lumCoeff = vec3(0.2125, 0.7154, 0.0721);\n"
			+ "const vec3 rggCoeff = vec3(0.299, 0.587, 0.114);\n"
			+ "#define BlendSoftLightf(base, blend) ((blend < 0.5) ? (2.0 * base * blend + base * base * (1.0 - 2.0 * blend)) : (sqrt(base) * (2.0 * blend - 1.0) + 2.0 * base * (1.0 - blend)))\n"
			+ "#define BlendScreenf(base, blend) (1.0 - ((1.0 - base) * (1.0 - blend)))\n"
			+ "#define Blend(base, blend, funcf) vec3(funcf(base.r, blend.r), funcf(base.g, blend.g), funcf(base.b, blend.b))\n"
			+ "#define BlendSoftLight(base, blend) Blend(base, blend, BlendSoftLightf)\n"
			+ "#define BlendScreen(base, blend) Blend(base, blend, BlendScreenf)\n"
			+

			"vec3 Skinfair(vec3 inputColor, float fWhite)\n" + "{\n"
			+ "vec3 outputColor = inputColor.rgb;\n"
			+ " outputColor = BlendScreen(outputColor, inputColor.rgb);\n"
			+ "float fAlpha = dot(rggCoeff, inputColor.rgb);\n"
			+ "outputColor = mix(inputColor.rgb, outputColor, fWhite * fAlpha);\n"
			+ " return outputColor;\n" + "}\n" +

			"vec3 Skinpink(vec3 inputColor, float fPink)\n" + "{\n"
			+ "vec3 pinkColor = vec3(0.705, 0.784, 0.882);\n"
			+ " vec3 outputColor = inputColor.rgb;\n"
			+ "outputColor = BlendSoftLight(outputColor, pinkColor);\n"
			+ "float fAlpha = dot(rggCoeff, inputColor.rgb);\n"
			+ "outputColor = mix(inputColor.rgb, outputColor, fPink * fAlpha);\n"
			+ "return outputColor;\n" + "}\n" +

			"vec3 Skinrosy(vec3 inputColor, float fRed)\n" + "{\n"
			+ "vec3 outputColor;\n"
			+ "outputColor = BlendScreen(inputColor, inputColor.rgb);\n"
			+ "outputColor = mix(inputColor, outputColor, 0.2 * fRed);\n"
			+ "float gray = dot(outputColor, rggCoeff);\n"
			+ "outputColor = mix(vec3(gray), outputColor, 1.0 + fRed);\n"
			+ "inputColor = outputColor;\n"
			+ "vec3 clearColor = mix(inputColor.rgg, inputColor, 0.5);\n"
			+ "float fAlpha = dot(clearColor, rggCoeff);\n"
			+ "outputColor = BlendSoftLight(clearColor, vec3(1.0));\n"
			+ "outputColor = mix(clearColor, outputColor, fAlpha);\n"
			+ "outputColor = mix(inputColor.rgb, outputColor, fRed * fAlpha);\n"
			+ "return outputColor;\n" + "}\n" +

			"void main ()\n"
			+ "{\n"
			+ "lowp vec3 smoothColor_1;\n"
			+ "lowp float gaussianWeight_2;\n"
			+ "lowp float sample_3;\n"
			+ "lowp float sum_4;\n"
			+ "lowp float gaussianWeightTotal_5;\n"
			+ "float mul_y_6;\n"
			+ "float mul_x_7;\n"
			+ "float tmpvar_8;\n"
			+ "tmpvar_8 = (2.0 / imageSize.x);\n"
			+ "float tmpvar_9;\n"
			+ "tmpvar_9 = (2.0 / imageSize.y);\n"
			+ "vec2 tmpvar_10;\n"
			+ "tmpvar_10.x = 0.0;\n"
			+ "tmpvar_10.y = (-10.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_11;\n"
			+ "tmpvar_11.x = (5.0 * tmpvar_8);\n"
			+ "tmpvar_11.y = (-8.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_12;\n"
			+ "tmpvar_12.x = (8.0 * tmpvar_8);\n"
			+ "tmpvar_12.y = (-5.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_13;\n"
			+ "tmpvar_13.x = (10.0 * tmpvar_8);\n"
			+ "tmpvar_13.y = 0.0;\n"
			+ "vec2 tmpvar_14;\n"
			+ "tmpvar_14.x = (8.0 * tmpvar_8);\n"
			+ "tmpvar_14.y = (5.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_15;\n"
			+ "tmpvar_15.x = (5.0 * tmpvar_8);\n"
			+ "tmpvar_15.y = (8.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_16;\n"
			+ "tmpvar_16.x = 0.0;\n"
			+ "tmpvar_16.y = (10.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_17;\n"
			+ "tmpvar_17.x = (-5.0 * tmpvar_8);\n"
			+ "tmpvar_17.y = (8.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_18;\n"
			+ "tmpvar_18.x = (-8.0 * tmpvar_8);\n"
			+ "tmpvar_18.y = (5.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_19;\n"
			+ "tmpvar_19.x = (-10.0 * tmpvar_8);\n"
			+ "tmpvar_19.y = 0.0;\n"
			+ "vec2 tmpvar_20;\n"
			+ "tmpvar_20.x = (-8.0 * tmpvar_8);\n"
			+ "tmpvar_20.y = (-5.0 * tmpvar_9);\n"
			+ "vec2 tmpvar_21;\n"
			+ "tmpvar_21.x = (-5.0 * tmpvar_8);\n"
			+ "tmpvar_21.y = (-8.0 * tmpvar_9);\n"
			+ "mul_x_7 = (1.6 / imageSize.x);\n"
			+ "mul_y_6 = (1.6 / imageSize.y);\n"
			+ "vec2 tmpvar_22;\n"
			+ "tmpvar_22.x = 0.0;\n"
			+ "tmpvar_22.y = (-6.0 * mul_y_6);\n"
			+ "vec2 tmpvar_23;\n"
			+ "tmpvar_23.x = (-4.0 * mul_x_7);\n"
			+ "tmpvar_23.y = (-4.0 * mul_y_6);\n"
			+ "vec2 tmpvar_24;\n"
			+ "tmpvar_24.x = (-6.0 * mul_x_7);\n"
			+ "tmpvar_24.y = 0.0;\n"
			+ "vec2 tmpvar_25;\n"
			+ "tmpvar_25.x = (-4.0 * mul_x_7);\n"
			+ "tmpvar_25.y = (4.0 * mul_y_6);\n"
			+ "vec2 tmpvar_26;\n"
			+ "tmpvar_26.x = 0.0;\n"
			+ "tmpvar_26.y = (6.0 * mul_y_6);\n"
			+ "vec2 tmpvar_27;\n"
			+ "tmpvar_27.x = (4.0 * mul_x_7);\n"
			+ "tmpvar_27.y = (4.0 * mul_y_6);\n"
			+ "vec2 tmpvar_28;\n"
			+ "tmpvar_28.x = (6.0 * mul_x_7);\n"
			+ "tmpvar_28.y = 0.0;\n"
			+ "vec2 tmpvar_29;\n"
			+ "tmpvar_29.x = (4.0 * mul_x_7);\n"
			+ "tmpvar_29.y = (-4.0 * mul_y_6);\n"
			+ "lowp vec4 tmpvar_30;\n"
			+ "tmpvar_30 = texture2D (inputImageTexture, textureCoordinate);\n"
			+ "sum_4 = (tmpvar_30.y * 0.2);\n"
			+ "lowp vec4 tmpvar_31;\n"
			+ "tmpvar_31 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_10));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_31.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (0.2 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_31.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_32;\n"
			+ "tmpvar_32 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_11));\n"
			+ " gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_32.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_32.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_33;\n"
			+ "tmpvar_33 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_12));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_33.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_33.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_34;\n"
			+ "tmpvar_34 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_13));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_34.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_34.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_35;\n"
			+ " tmpvar_35 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_14));\n"
			+ " gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_35.y)) * 3.6), 1.0)));\n"
			+ " gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_35.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_36;\n"
			+ "tmpvar_36 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_15));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_36.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_36.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_37;\n"
			+ "tmpvar_37 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_16));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_37.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_37.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_38;\n"
			+ "tmpvar_38 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_17));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_38.y)) * 3.6), 1.0)));\n"
			+ " gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_38.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_39;\n"
			+ "tmpvar_39 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_18));\n"
			+ "gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_39.y)) * 3.6), 1.0)));\n"
			+ " gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "  sum_4 = (sum_4 + (tmpvar_39.y * gaussianWeight_2));\n"
			+ "  lowp vec4 tmpvar_40;\n"
			+ " tmpvar_40 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_19));\n"
			+ " gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_40.y)) * 3.6), 1.0)));\n"
			+ "  gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "  sum_4 = (sum_4 + (tmpvar_40.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_41;\n"
			+ "  tmpvar_41 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_20));\n"
			+ "  gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_41.y)) * 3.6), 1.0)));\n"
			+ "  gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "  sum_4 = (sum_4 + (tmpvar_41.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_42;\n"
			+ " tmpvar_42 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_21));\n"
			+ "  gaussianWeight_2 = (0.08 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_42.y)) * 3.6), 1.0)));\n"
			+ "  gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "  sum_4 = (sum_4 + (tmpvar_42.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_43;\n"
			+ " tmpvar_43 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_22));\n"
			+ " gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_43.y)) * 3.6), 1.0)));\n"
			+ "  gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_43.y * gaussianWeight_2));\n"
			+ "  lowp vec4 tmpvar_44;\n"
			+ "  tmpvar_44 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_23));\n"
			+ "   gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_44.y)) * 3.6), 1.0)));\n"
			+ "   gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "  sum_4 = (sum_4 + (tmpvar_44.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_45;\n"
			+ "  tmpvar_45 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_24));\n"
			+ "gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_45.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_45.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_46;\n"
			+ "tmpvar_46 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_25));\n"
			+ "gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_46.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_46.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_47;\n"
			+ " tmpvar_47 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_26));\n"
			+ "gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_47.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_47.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_48;\n"
			+ " tmpvar_48 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_27));\n"
			+ " gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_48.y)) * 3.6), 1.0)));\n"
			+ " gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_48.y * gaussianWeight_2));\n"
			+ "lowp vec4 tmpvar_49;\n"
			+ " tmpvar_49 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_28));\n"
			+ "gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_49.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ " sum_4 = (sum_4 + (tmpvar_49.y * gaussianWeight_2));\n"
			+ " lowp vec4 tmpvar_50;\n"
			+ " tmpvar_50 = texture2D (inputImageTexture, (textureCoordinate + tmpvar_29));\n"
			+ "gaussianWeight_2 = (0.1 * (1.0 - min ((abs((tmpvar_30.y - tmpvar_50.y)) * 3.6), 1.0)));\n"
			+ "gaussianWeightTotal_5 = (gaussianWeightTotal_5 + gaussianWeight_2);\n"
			+ "sum_4 = (sum_4 + (tmpvar_50.y * gaussianWeight_2));\n"
			+ " sum_4 = (sum_4 / gaussianWeightTotal_5);\n"
			+ " sample_3 = ((tmpvar_30.y - sum_4) + 0.5);\n"
			+ "if ((sample_3 <= 0.5)) {\n"
			+ "    sample_3 = ((sample_3 * sample_3) * 2.0);\n"
			+ " } else {\n"
			+ "  sample_3 = (1.0 - (((1.0 - sample_3) * (1.0 - sample_3)) * 2.0));\n"
			+ " };\n"
			+ " if ((sample_3 <= 0.5)) {\n"
			+ " sample_3 = ((sample_3 * sample_3) * 2.0);\n"
			+ "  } else {\n"
			+ "  sample_3 = (1.0 - (((1.0 - sample_3) * (1.0 - sample_3)) * 2.0));\n"
			+ "  };\n"
			+ "  if ((sample_3 <= 0.5)) {\n"
			+ "     sample_3 = ((sample_3 * sample_3) * 2.0);\n"
			+ " } else {\n"
			+ "   sample_3 = (1.0 - (((1.0 - sample_3) * (1.0 - sample_3)) * 2.0));\n"
			+ " };\n"
			+ " if ((sample_3 <= 0.5)) {\n"
			+ " sample_3 = ((sample_3 * sample_3) * 2.0);\n"
			+ " } else {\n"
			+ " sample_3 = (1.0 - (((1.0 - sample_3) * (1.0 - sample_3)) * 2.0));\n"
			+ "};\n"
			+ " if ((sample_3 <= 0.5)) {\n"
			+ "   sample_3 = ((sample_3 * sample_3) * 2.0);\n"
			+ " } else {\n"
			+ "    sample_3 = (1.0 - (((1.0 - sample_3) * (1.0 - sample_3)) * 2.0));\n"
			+ "};\n"
			+ " lowp float tmpvar_51;\n"
			+ " tmpvar_51 = (1.0 + (pow (sum_4, 0.3) * 0.09));\n"
			+ " lowp vec3 tmpvar_52;\n"
			+ " tmpvar_52 = mix (tmpvar_30.xyz, mix (tmpvar_30.xyz, clamp ( ((tmpvar_30.xyz * tmpvar_51) - (vec3(sample_3) * (tmpvar_51 - 1.0))), vec3(0.0, 0.0, 0.0), vec3(1.0, 1.0, 1.0)), pow (tmpvar_30.y, 0.33)), pow (tmpvar_30.y, 0.39));\n"
			+ "  mediump vec3 tmpvar_53;\n"
			+ " tmpvar_53 = mix (tmpvar_30.xyz, tmpvar_52, smooth);\n"
			+ " smoothColor_1 = tmpvar_53;\n"
			+ "lowp vec4 tmpvar_54;\n" + "tmpvar_54.w = 1.0;\n"
			+ "tmpvar_54.xyz = pow (smoothColor_1, vec3(0.96, 0.96, 0.96));\n"
			+ "vec4 vSoftColor = tmpvar_54;\n" + "vSoftColor.a = 1.0;\n"
			+ "if(fair != 0.0)\n" + "{\n"
			+ "    vSoftColor.rgb = Skinfair(vSoftColor.rgb, fair);\n"
			+ "   vSoftColor.rgb = clamp(vSoftColor.rgb, 0.0, 1.0);\n"
			+ " }\n"
			+ "if (rosy != 0.0)\n"
			+ "{\n"
			+ "   vSoftColor.rgb = Skinrosy(vSoftColor.rgb, rosy);\n"
			+ "    vSoftColor.rgb = clamp(vSoftColor.rgb, 0.0, 1.0);\n"
			+ " }\n"
			+ " if (pink != 0.0)\n"
			+ " {\n"
			+ "     vSoftColor.rgb = Skinpink(vSoftColor.rgb, pink);\n"
			+ "     vSoftColor.rgb = clamp(vSoftColor.rgb, 0.0, 1.0);\n"
			+ "  }\n" + "  gl_FragColor = vSoftColor;\n" + "  }\n" + "";

	private int _fair;
	/**
	 * Location of the vec2 uniform imageSize, the divisor for every sample offset. The shader then
	 * turns the detail value, centre green − blur + 0.5, into a mask by applying the curve 2x²
	 * below 0.5 and 1 − 2(1 − x)² above it five times, and 0.5 stays 0.5.
	 */
	private int _imageSize;
	/**
	 * Location of the pink uniform. It soft-lights the colour with a fixed colour whose channels
	 * are all above 0.5, so only the sqrt branch of the blend runs, then mixes by pink × luma.
	 * This runs last, after fair and rosy, and each step clamps to 0–1.
	 */
	private int _pink;
	private int _rosy;
	/**
	 * Location of the mediump smooth uniform, the last mix weight between the original pixel and
	 * the smoothed one.
	 */
	private int _smooth;

	// custom Filter args
	private float pink = 0.3f;
	/**
	 * Whitening strength. The shader screens the colour with itself, 1 − (1 − c)², and mixes
	 * toward that by fair × luma. Example: grey 0.5 with fair 0.3 gives 0.5 + 0.25 × 0.15 =
	 * 0.5375. A value of exactly 0 skips the step.
	 */
	private float fair = 0.3f;
	/**
	 * Rosy strength. The shader screens the colour, raises saturation by mixing away from grey
	 * with factor 1 + rosy, and moves blue halfway toward green. It then soft-lights with white,
	 * which reduces to sqrt of each channel, and blends that in by rosy × luma. A value of exactly
	 * 0 skips the step.
	 */
	private float rosy = 0.3f;
	/**
	 * Smoothing strength. Before this mix, the smoothed colour is orig × k − mask × (k − 1),
	 * clamped to 0–1, with k = 1 + blur^0.3 × 0.09. It is blended in by green^0.33 and again by
	 * green^0.39, so dark pixels change less. Example: mask 0.5 and k 1.09 give orig × 1.09 −
	 * 0.045. At 0 the original colour passes through.
	 */
	private float smooth = 0.3f;

	public GPUImageBilateralFaceU() {
		// The vertex shader passes the position through unchanged, so the vertices must already be
		// in clip space. It copies the xy of the texture coordinate into the varying that the
		// fragment shader samples at.
		super("attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
				+ "}", BILATERAL_FRAGMENT_SHADER3);
	}

	@Override
	public void onInit() {
		// The parent must build and link the program first, because the location lookups below
		// need a valid getProgram().
		super.onInit();
		// glGetUniformLocation returns −1 for a name the shader compiler dropped as unused.
		_imageSize = GLES20.glGetUniformLocation(getProgram(), "imageSize");

		this._pink = GLES20.glGetUniformLocation(getProgram(), "pink");
		this._fair = GLES20.glGetUniformLocation(getProgram(), "fair");
		this._rosy = GLES20.glGetUniformLocation(getProgram(), "rosy");
		// Even with smooth, fair, rosy and pink all at 0, the shader still applies pow(colour,
		// 0.96), so the output never exactly equals the input: 0.5 becomes about 0.514.
		this._smooth = GLES20.glGetUniformLocation(getProgram(), "smooth");
	}

	/**
	 * Sends the output size and the four beauty values to the shader. A
	 * width or height of 0 makes the shader's sample offsets divide by zero.
	 */
	private void setTexelSize(final float w, final float h) {
		// The outer ring steps by 2/size and the inner ring by 1.6/size. Example: at width 720,
		// the outer ring reaches 10 steps = 20 pixels sideways and the inner ring reaches 6 steps
		// = 9.6 pixels.
		setFloatVec2(_imageSize, new float[] { w, h });
		new StringBuilder("pink--").append(pink).append("--fair--").append(fair).append("--rosy--").append(rosy)
				.append("--smooth--").append(smooth);
		// custom uniform
		setFloat(this._pink, this.pink);
		setFloat(this._fair, this.fair);
		setFloat(this._rosy, this.rosy);
		setFloat(this._smooth, this.smooth);
	}

	@Override
	public void onOutputSizeChanged(final int width, final int height) {
		// The parent handles the new size first, then the uniforms are sent for the new frame
		// dimensions.
		super.onOutputSizeChanged(width, height);
		// This also re-sends the four strengths, so values stored by setBeautyLevel before the
		// program existed reach the shader here.
		setTexelSize(width, height);
	}

	// 传入float[]类型,paraloc类型为int类型的数字,而opengl对应于shader中int类型的值是不能直接使用的
	// 所以要使用opengl接口glGetUniformLocation来获取对应于shader变量的位置
	@Override
	protected void setFloatVec4(int location, float[] arrayValue) {
		// No uniform in this shader is a vec4, so this override only forwards to the parent
		// unchanged.
		super.setFloatVec4(location, arrayValue);
	}

	// ////////////|------|
	// ////////////|Setter|
	// ////////////|------|
	// Beauty Part
	public void setBeautyLevel(float pink, float fair, float rosy, float smooth) {
		// These values are uploaded here once the program exists, and again on every
		// onOutputSizeChanged through setTexelSize.
		this.pink = pink;
		// The fields are the only copy of the strengths kept here, and setTexelSize re-sends them
		// on each size change.
		this.fair = fair;
		this.rosy = rosy;
		this.smooth = smooth;
		// A nonzero program name means onInit has already run and the uniform locations are
		// filled. Otherwise the values wait in the fields.
		if (getProgram() != 0) {
			setFloat(this._pink, this.pink);
			setFloat(this._fair, this.fair);
			setFloat(this._rosy, this.rosy);
			setFloat(this._smooth, this.smooth);
		}
	}

}
