package com.cm.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.http.check.HostDefine;

import com.cm.kinfoc.base.InfocCommonBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The reporter's configuration: an INI file in the app's assets with a [common] section (product,
 * validity, server urls per topic as server0, server1 ...) and one section per table (sampling as
 * probability and userprobability, in 1/10000).
 */
public class KInfoControl {

    static final String CONFIG_ASSET = "kinfoc.ini";

    /**
     * Values of one INI file, by section and key.
     */
    public static final class Config {
        private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

        void load(InputStream in) throws Exception {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                Map<String, String> values = sections.get(section);
                if (values == null) {
                    values = new HashMap<String, String>();
                    sections.put(section, values);
                }
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }

        public String getString(String section, String key, String defaultValue) {
            Map<String, String> values = sections.get(section);
            String value = values == null ? null : values.get(key);
            return value == null ? defaultValue : value;
        }

        public int getInt(String section, String key, int defaultValue) {
            String value = getString(section, key, null);
            if (value == null) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public boolean loaded = false;
    public final Config config = new Config();

    public KInfoControl() {
        InputStream in = null;
        try {
            Context context = InfocCommonBase.getInstance().getContext();
            in = context.getAssets().open(CONFIG_ASSET);
            config.load(in);
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The upload url of a topic, or null when the configuration names none.
     */
    public String getServerUrl(int topicId) {
        if (!loaded) {
            return null;
        }
        String url = config.getString("common", "server" + topicId, null);
        return TextUtils.isEmpty(url) ? null : HostDefine.replaceHost(url);
    }
}
