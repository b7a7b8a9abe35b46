/*
 * Keeps the settings for drawing a verification-code image, with defaults set in the field
 * initializers, and a Random created in the private constructor. The instance field is volatile,
 * so a write to it becomes visible to every thread.
 */
package com.cmcm.util;

import java.util.Random;

public class VerificationCodeUtil {
    private final static String TAG = VerificationCodeUtil.class.getName();
    private static volatile VerificationCodeUtil instance;

    /**图片宽度**/
    private int imageWidth = 120;
    /**图片高度**/
    private int imageHeight = 50;
    /**干扰线数量**/
    private int lineCount = 5;
    /**字体大小**/
    private int fontSize = 15;
    /**字符间距**/
    private int charSpacing = 15;
    /**噪点数量**/
    private int noiseCount = 20;
    /**干扰线粗细**/
    private int strokeWidth = 1;
    /**验证码字符个数**/
    private int codeLength = 25;
    private  Random random = null;

    private VerificationCodeUtil(){
        random = new Random();
    }
}
