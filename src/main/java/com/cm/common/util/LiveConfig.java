package com.cm.common.util;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push settings per live type, taken from the host part ("host_config") of the server's config reply
 * (init/getconfig, data.ddconfig), beside the audience part that LiveGetConfigMessage reads.
 */
public class LiveConfig {
    private static final LiveConfig sInstance = new LiveConfig();

    private static final HashMap<Integer, LivePushConfigData> sPushConfigs = new HashMap<>();
    private static final SevenConfig sSevenConfig = new SevenConfig();
    private static final LiveTypeConfig sDefaultLiveTypeConfig = new LiveTypeConfig();

    public int previewWidth;
    public int previewHeight;
    private boolean openZegoTextureIn;

    public static LiveConfig getInstance() {
        return sInstance;
    }

    public synchronized void parseConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(str);
            if (root.optInt("status") != 200) {
                return;
            }
            JSONObject data = root.optJSONObject("data");
            JSONObject ddconfig = data == null ? null : data.optJSONObject("ddconfig");
            JSONObject host = ddconfig == null ? null : ddconfig.optJSONObject("host_config");
            if (host == null) {
                return;
            }
            previewWidth = host.optInt("preview_width", previewWidth);
            previewHeight = host.optInt("preview_height", previewHeight);
            openZegoTextureIn = host.optInt("zego_texture_in", openZegoTextureIn ? 1 : 0) == 1;
            synchronized (LiveConfig.class) {
                sSevenConfig.hostIndex = host.optInt("seven_host_index", sSevenConfig.hostIndex);
                sDefaultLiveTypeConfig.liveConfigByType = host.optInt("default_live_type", sDefaultLiveTypeConfig.liveConfigByType);
                JSONArray list = host.optJSONArray("push_config");
                if (list != null) {
                    sPushConfigs.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            LivePushConfigData conf = LivePushConfigData.fromJson(item);
                            sPushConfigs.put(conf.liveType, conf);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isOpenZegoTextureIn() {
        return openZegoTextureIn;
    }

    /**
     * The push settings of a live type; with useDefault, the default live type's settings stand in
     * for a type the server sent none for. For a landscape stream width and height are swapped.
     * Null when there are none.
     */
    public static synchronized LivePushConfigData getLiveConfig(int liveType, boolean useDefault, boolean landscape) {
        LivePushConfigData conf = sPushConfigs.get(liveType);
        if (conf == null && useDefault) {
            conf = sPushConfigs.get(sDefaultLiveTypeConfig.liveConfigByType);
        }
        if (conf == null || !landscape) {
            return conf;
        }
        LivePushConfigData turned = conf.copy();
        turned.width = conf.height;
        turned.height = conf.width;
        turned.recWidth = conf.recHeight;
        turned.recHeight = conf.recWidth;
        turned.mixWidth = conf.mixHeight;
        turned.mixHeight = conf.mixWidth;
        return turned;
    }

    public static synchronized SevenConfig getSevenConfig() {
        return sSevenConfig;
    }

    public static synchronized LiveTypeConfig getDefaultLiveTypeConfig() {
        return sDefaultLiveTypeConfig;
    }

    public static class SevenConfig {
        public int hostIndex;
    }

    public static class LiveTypeConfig {
        /** The live type whose push settings stand in by default; -1 while the server sent none. */
        public int liveConfigByType = -1;
    }

    public static class LivePushConfigData implements Cloneable {
        public int liveType;
        public int width;
        public int height;
        public int videoBitrate;
        public int gop;
        public int mixBitrate;
        private int mixMinBitrate;
        private int mixMaxBitrate;
        private int mixWidth;
        private int mixHeight;
        public int recWidth;
        public int recHeight;
        public int recVbr;
        public int recVbrMin;
        public String role;
        public String roleName;
        private int imType;
        private int voiceNum;

        static LivePushConfigData fromJson(JSONObject item) {
            LivePushConfigData conf = new LivePushConfigData();
            conf.liveType = item.optInt("live_type");
            conf.width = item.optInt("width");
            conf.height = item.optInt("height");
            conf.videoBitrate = item.optInt("video_bitrate");
            conf.gop = item.optInt("gop");
            conf.mixBitrate = item.optInt("mix_bitrate");
            conf.mixMinBitrate = item.optInt("mix_min_bitrate");
            conf.mixMaxBitrate = item.optInt("mix_max_bitrate");
            conf.mixWidth = item.optInt("mix_width");
            conf.mixHeight = item.optInt("mix_height");
            conf.recWidth = item.optInt("rec_width");
            conf.recHeight = item.optInt("rec_height");
            conf.recVbr = item.optInt("rec_vbr");
            conf.recVbrMin = item.optInt("rec_vbr_min");
            conf.role = item.optString("role");
            conf.roleName = item.optString("role_name");
            conf.imType = item.optInt("im_type", 5);
            conf.voiceNum = item.optInt("voice_num");
            return conf;
        }

        LivePushConfigData copy() {
            try {
                return (LivePushConfigData) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public int getMixMinBitrate() {
            return mixMinBitrate;
        }

        public int getMixMaxBitrate() {
            return mixMaxBitrate;
        }

        public int getMixWidth() {
            return mixWidth;
        }

        public int getMixHeight() {
            return mixHeight;
        }

        public int getImType() {
            return imType;
        }

        public int getVoiceNum() {
            return voiceNum;
        }

        @Override
        public String toString() {
            return "type=" + liveType + " " + width + "x" + height + " vbr=" + videoBitrate + " gop=" + gop
                    + " mix=" + mixBitrate + "[" + mixMinBitrate + "," + mixMaxBitrate + "] " + mixWidth + "x" + mixHeight
                    + " rec=" + recWidth + "x" + recHeight + " " + recVbr + "/" + recVbrMin + " role=" + roleName;
        }
    }
}
