/*
 * Holds per-host WebView settings and picks the one that applies to a URL, with helpers that parse
 * a URL's scheme or host. CMWebConfig is a plain set of setting values with defaults. getConfig
 * compares each entry's host case-insensitively against the whole URL or its parsed host and
 * returns the first match. It falls back to defaultConfig when nothing matches or no list is
 * present. The manager is a lazily created singleton obtained through getInstance.
 */
package com.cm.common.webview;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.cm.common.runtime.ApplicationDelegate;

import java.net.URI;
import java.util.List;

@SuppressWarnings("unused")
public class CMWebConfigManager {

    public static String[] schemes = {
            "http",
            "https",
            "calvatra",
            "file",
            "intent",
            "market",
            "mailto",
    };

    /**
     * Settings for one host, with defaults; the cacheDir default is read from
     * ApplicationDelegate's application when an instance is constructed, so construction needs
     * that application to be available.
     */
    public static class CMWebConfig {
        /**
         * getConfig matches this against either the full URL or its parsed host, ignoring case;
         * null matches nothing.
         */
        public String host;
        /*
         * DomStorageEnabled
         */
        public boolean domStorageEnabled = true;
        /*
         * 是否屏蔽网络图片
         */
        public boolean blockNetworkImage = false;
        /*
         * 设置是否允许WebView 记录表单中的用户数据（auto-fill）。
         */
        public boolean saveFormData = false;

        /*
         * 设置是否支持JavaScript
         */
        public boolean javaScriptEnabled = true;
        /*
         * 设置是否支持缩放
         */
        public boolean supportZoom = true;
        /*
         * 设置内置的缩放控件
         */
        public boolean builtInZoomControls = true;
        /*
         * 是否显示WebView内置的缩放控件
         */
        public boolean displayZoomControls = false;
        public boolean loadWithOverviewMode = false;
        /*
         * 设置是否开启数据库存储API权限。
         */
        public boolean databaseEnabled = true;
        /*
         * 设置是否开启应用APPCache。
         */
        public boolean appCacheEnabled = true;
        /*
         * 设置是否开启WebView的HTML5 DOMStorage API 功能。
         */
        public boolean domStorageCache = true;
        /*
         * 设置缓存保存目录
         */
        public String cacheDir = ApplicationDelegate.getApplication().getCacheDir().getAbsolutePath();
        /*
         * 设置WebView的缓存模式，-1 即 LOAD_DEFAULT。
         */
        public int cacheMode = -1;

        public boolean useWideViewPort = true;

        public boolean allowFileAccess = true;

        /*
         * 是否允许混合内容（HTTPS页面加载HTTP资源）
         */
        public boolean mixedContentAllowed = false;

        /**
         * Sets whether geolocation is enabled.
         *
         */
        public boolean geolocationEnabled = true;
        public boolean saveDataEnabled = true;
        /*
         * 设置适应屏幕的布局
         */
        public WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
    }

	/**
	 * Volatile, so double-checked locking here publishes the object only after its state is set.
	 */
	private static volatile CMWebConfigManager instance = null;

	private CMWebConfigManager() {
	}

	public static final CMWebConfigManager getInstance() {
		if (instance == null) {
			synchronized (CMWebConfigManager.class) {
				if (instance == null) {
					instance = new CMWebConfigManager();
				}
			}
		}
		return instance;
	}

    /**
     * Returns null for empty input, for text URI.create rejects (the exception is printed and
     * swallowed), or when the URI has no scheme, such as a relative path.
     */
    public static String getScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }

        return scheme;
    }
    /**
     * Parses like getScheme, but a URI without a host returns the input unchanged; for example
     * "about:blank" yields "about:blank", so getConfig can match such URLs by their full text.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return null;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }

        return host;
    }
	/**
	 * Returned whenever no entry matches; built together with the manager, so its cacheDir is
	 * taken at that moment.
	 */
	CMWebConfig defaultConfig = new CMWebConfig();
	private List<CMWebConfig> configs;

	/**
	 * 按host查找配置，未找到时返回默认配置
	 */
	public final CMWebConfig getConfig(String url) {
        if (TextUtils.isEmpty(url)) {
            return defaultConfig;
        }

        if (configs == null || configs.isEmpty()) {
            return defaultConfig;
        }

		String host = getHost(url);
		// Entries are scanned in list order and null entries are skipped, so when hosts are
		// duplicated the earliest entry wins.
		for (int i = 0; i < configs.size(); i++) {
			CMWebConfig config = configs.get(i);
			// 如果找到该URL的配置
            if (config != null && (url.equalsIgnoreCase(config.host)
                    || (host != null && host.equalsIgnoreCase(config.host)))) {
                return config;
			}
		}
        return defaultConfig;

	}

}
