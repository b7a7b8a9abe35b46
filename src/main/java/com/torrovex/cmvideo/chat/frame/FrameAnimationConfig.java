/*
 * Reads an animation folder's config.txt into an AnimationConfig: the file is read whole, parsed
 * as one JSON object, and its frame arrays, sprite and nickname styles, canvas size, frame
 * indices, named sub-animations, placement percentages and playback settings are copied field by
 * field, with defaults for optional keys. Nested types each parse their own JSON part: FrameConfig
 * holds per-frame transforms, SpriteConfig holds size and corner radius, NicknameConfig holds text
 * styling, and ShadowBorderConfig holds the shadow and border keys those last two share. JSON and
 * I/O failures are logged and give a null result instead of an exception.
 */
package com.torrovex.cmvideo.chat.frame;

import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 序列动画配置文件
 */
public class FrameAnimationConfig {

    /**
     * Plain holder filled by loadConfig; the initial values stand when a key is absent, e.g.
     * senderInfoStyle 3, soundIndex -1, and 0 for staticFrame and the three percentages.
     */
    public static class AnimationConfig {
        int[] mainFrames;
        Map<String, SubAnimationConfig> subAnimations;
        private int height;
        int width;
        int frameCount;
        int fps;
        boolean fullScreen;
        public int loopCount = 1;
        int position = 0;
        int staticFrame;
        FrameConfig[] senderAvatarFrames;
        public SpriteConfig senderAvatarConfig;
        FrameConfig[] hostAvatarFrames;
        public SpriteConfig hostAvatarConfig;
        FrameConfig[] senderNickNameFrames;
        public NicknameConfig senderNicknameConfig;
        FrameConfig[] hostNickNameFrames;
        NicknameConfig hostNicknameConfig;
        int senderInfoStyle = 3;

        /**
         * Fractions of one, converted by loadConfig from whole percents, e.g. 25 becomes 0.25.
         */
        float leftPercent = 0.0f;
        float topPercent = 0.0f;
        float widthPercent = 0.0f;

        int soundIndex = -1;

    }

    public static class SpriteConfig extends ShadowBorderConfig {
        int width;
        int height;
        int cornerRadius;

        /**
         * Shadow and border keys are optional through the superclass, but width, height and
         * cornerRadius use getInt, so a missing one throws JSONException.
         */
        public SpriteConfig(JSONObject json) throws JSONException {
            super(json);
            width = json.getInt("width");
            height = json.getInt("height");
            cornerRadius = json.getInt("cornerRadius");
        }
    }

    public static class NicknameConfig extends ShadowBorderConfig {
        int alignment;//文字对齐
        String color;//字体颜色
        public int nameStyle;//样式种类，默认0

        /**
         * Every key is optional: a missing alignment or nameStyle becomes 0 and a missing color an
         * empty string.
         */
        public NicknameConfig(JSONObject json) throws JSONException {
            super(json);
            alignment = json.optInt("alignment");
            color = json.optString("color");
            nameStyle = json.optInt("nameStyle", 0);
        }
    }

    public static class FrameConfig {
        float alpha;
        float rotate;
        float x;
        float y;
        float width;
        float height;
        float scale;

        /**
         * Returns null for a null array, otherwise one FrameConfig per element in the same order;
         * a non-object element or a missing key throws JSONException.
         */
        public static FrameConfig[] fromJsonArray(JSONArray json) throws JSONException {
            if (json == null) {
                return null;
            }
            FrameConfig[] configs = new FrameConfig[json.length()];

            for (int i = 0; i < json.length(); i++) {
                configs[i] = new FrameConfig(json.getJSONObject(i));
            }

            return configs;
        }

        /**
         * All seven keys are required through getDouble, and each double is narrowed to float.
         */
        private FrameConfig(JSONObject json) throws JSONException {
            rotate = (float) json.getDouble("rotate");
            alpha = (float) json.getDouble("alpha");
            x = (float) json.getDouble("x");
            y = (float) json.getDouble("y");
            height = (float) json.getDouble("height");
            width = (float) json.getDouble("width");
            scale = (float) json.getDouble("scale");
        }
    }

    /**
     * Filled by loadConfig from the sprite object and frame array that belong to one name listed
     * under sub.
     */
    public static class SubAnimationConfig {
        SpriteConfig sprite;
        FrameConfig[] frames;
    }


    /**
     * 加载序列动画配置
     *
     * @param animationFolder 动画的展开目录
     * @return 配置结果
     */
    public static AnimationConfig loadConfig(String animationFolder) throws JSONException, IOException {
        try {
            // Reads the whole file in one call: available() on a file stream gives the remaining
            // byte count, and a short read is logged with that count and returned as null.
            File configFile = new File(animationFolder, "config.txt");
            FileInputStream fin = new FileInputStream(configFile);
            int count = fin.available();
            byte[] configBuffer = new byte[count];
            if (fin.read(configBuffer) != count) {
                fin.close();
                log("generateConfig", "count " + count);
                return null;
            } else {
                fin.close();
                // Bytes are decoded with the platform default charset, UTF-8 on Android.
                String s = new String(configBuffer);
                JSONObject configJson = new JSONObject(s);
                AnimationConfig config = new AnimationConfig();
                // Frame arrays are optional: a missing key yields null through optJSONArray and
                // fromJsonArray.
                config.senderAvatarFrames = FrameConfig.fromJsonArray(configJson.optJSONArray("hostAvatar"));
                config.hostAvatarFrames = FrameConfig.fromJsonArray(configJson.optJSONArray("senderAvatar"));
                // isNull is true for a missing key and for an explicit JSON null, so either one
                // leaves the style field null.
                if (!configJson.isNull("hostAvatarConfig")) {
                    config.hostAvatarConfig = new SpriteConfig(configJson.optJSONObject("hostAvatarConfig"));
                }

                if (!configJson.isNull("senderAvatarConfig")) {
                    config.senderAvatarConfig = new SpriteConfig(configJson.optJSONObject("senderAvatarConfig"));
                }

                config.senderNickNameFrames = FrameConfig.fromJsonArray(configJson.optJSONArray("hostNickName"));
                config.hostNickNameFrames = FrameConfig.fromJsonArray(configJson.optJSONArray("senderNickName"));
                if (!configJson.isNull("hostNickNameConfig")) {
                    config.hostNicknameConfig = new NicknameConfig(configJson.optJSONObject("hostNickNameConfig"));
                }

                if (!configJson.isNull("senderNickNameConfig")) {
                    config.senderNicknameConfig = new NicknameConfig(configJson.optJSONObject("senderNickNameConfig"));
                }

                // Canvas size and frame count are required; a missing key throws JSONException,
                // which is caught below and gives null.
                config.height = configJson.getInt("height");
                config.width = configJson.getInt("width");
                config.frameCount = configJson.getInt("frame");
                if (!configJson.isNull("static")) {
                    config.staticFrame = configJson.getInt("static");
                }

                // Optional list of frame indices, copied in order into an int array.
                if (!configJson.isNull("main")) {
                    JSONArray mainArray = configJson.getJSONArray("main");
                    int[] mainFrames = new int[mainArray.length()];
                    for (int i = 0; i < mainArray.length(); i++) {
                        mainFrames[i] = mainArray.getInt(i);
                    }

                    config.mainFrames = mainFrames;
                }

                // Each name under sub needs a top-level object keyed by the name plus c and an
                // array keyed by the name plus f, e.g. wing needs wingc and wingf; one missing key
                // ends the whole load with null, and a repeated name keeps only the last map
                // entry.
                if (!configJson.isNull("sub")) {
                    JSONArray subArray = configJson.getJSONArray("sub");
                    Map<String, SubAnimationConfig> subAnimationMap = new HashMap<>(subArray.length());

                    for (int i = 0; i < subArray.length(); i++) {
                        String name = subArray.getString(i);
                        SubAnimationConfig subConfig = new SubAnimationConfig();

                        subConfig.sprite = new SpriteConfig(configJson.getJSONObject(name + "c"));
                        subConfig.frames = FrameConfig.fromJsonArray(configJson.getJSONArray(name + "f"));
                        subAnimationMap.put(name, subConfig);
                    }

                    config.subAnimations = subAnimationMap;
                }
                // Only the value 1 turns full screen on; a missing key or any other value leaves
                // it off.
                int full_screen = configJson.optInt("full_screen", 0);
                config.fullScreen = full_screen == 1;
                // Multiplying by 1.0f forces float division, so 35 gives 0.35 rather than integer
                // 0.
                if(!configJson.isNull("leftPercent")) {
                    config.leftPercent = 1.0f * configJson.getInt("leftPercent") / 100;
                }
                if(!configJson.isNull("topPercent")) {
                    config.topPercent = 1.0f * configJson.getInt("topPercent") / 100;
                }
                if(!configJson.isNull("widthPercent")) {
                    config.widthPercent = 1.0f * configJson.getInt("widthPercent") / 100;
                }
                config.fps = configJson.optInt("fps", 12); // 如果读不到，就是默认12帧
                // loopCount falls back to 1 and soundIndex to -1 when their keys are absent.
                config.loopCount = configJson.optInt("loopCount", 1);
                config.position = configJson.optInt("position", 12);
                if(!configJson.isNull("senderInfoStyle")) {
                    config.senderInfoStyle = configJson.getInt("senderInfoStyle");
                }
                config.soundIndex = configJson.optInt("soundIndex", -1);

                return config;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log("generateConfig_JSONException", e.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            log("generateConfig_FileNotFoundException", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            log("generateConfig_IOException", e.toString());
        }
        return null;
    }

    /**
     * A null key is logged as the string null, and any exception from the logger is swallowed so
     * logging cannot break loading; the key count, for example, gives the tag
     * FrameAnimationConfig::count.
     */
    private static void log(String key, String content) {
        try {
            if (key == null) {
                key = "null";
            }
            KewlLiveLogger.log("FrameAnimationConfig" + ":" + ":" + key, "content: " + content);
        } catch (Exception e) {
        }
    }


    /**
     * Shared base for sprite and nickname styles; every key is optional, so missing colors become
     * empty strings and missing offsets, blur and width become 0.
     */
    static class ShadowBorderConfig {
        private String shadowColor;
        private String borderColor;
        private int shadowX;
        private int shadowY;
        private int shadowBlur;
        private int borderWidth;

        public ShadowBorderConfig(final JSONObject json) throws JSONException {
            shadowColor = json.optString("shadowColor");
            borderColor = json.optString("borderColor");
            shadowX = json.optInt("shadowX");
            shadowY = json.optInt("shadowY");
            shadowBlur = json.optInt("shadowBlur");
            borderWidth = json.optInt("borderWidth");
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public int getShadowX() {
            return shadowX;
        }

        public int getShadowY() {
            return shadowY;
        }

        public int getShadowBlur() {
            return shadowBlur;
        }

        public int getBorderWidth() {
            return borderWidth;
        }
    }
}
