/*
 * Splits a URL string into protocol, host, port, path, query and fragment when parse builds the
 * object. java.net.URL is tried first; if it fails or reports no host, the string is split by hand
 * after a protocol taken from before "://". Any exception stops parsing and leaves the fields set
 * so far, so an empty string yields null fields and port 0.
 */
package com.cm.common.http;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class URL {
	private String url;
	private String protocol;
	public String host;
	private int port;
	private String path;
	private String query;
	private String fragment;

	public static final URL parse(String url) {
		return new URL(url);
	}

	private URL(String url) {

		try {
			this.url = url;
			if (TextUtils.isEmpty(this.url))
				return;
			java.net.URL URL = null;

			try {

				URL = new java.net.URL(this.url);
				this.protocol = URL.getProtocol();
				this.host = URL.getHost();
			} catch (Exception e) {
				// When java.net.URL rejects the string, for example because of an unknown scheme,
				// only the text before the first "://" becomes the protocol; without that
				// separator, parsing stops at the next check.
				int index = this.url.indexOf("://");
				if (index > 0) {
					this.protocol = this.url.substring(0, index);
				}
			}

			if (TextUtils.isEmpty(this.protocol))
				return;

			if (this.host == null || this.host.length() == 0) {

				// 无法由java.net.URL解析时手动拆分
				String rest = this.url.replaceFirst(Pattern.quote(this.protocol), "").replaceFirst("://",
						"");

				if (rest.contains("/")) {
					int pathIndex = rest.indexOf('/');
					String hostport = rest.substring(0, pathIndex);
					String hostportarr[] = hostport.split(":");
					if (hostportarr == null || hostportarr.length == 0)
						return;
					this.host = hostportarr[0];
					if (hostportarr.length > 1) {
						// A non-numeric port throws, and the outer catch ends parsing with host
						// already set.
						this.port = Integer.valueOf(hostportarr[1]);
					}
					rest = rest.substring(rest.indexOf('/'));
				}

				if (rest.contains("?")) {

					this.path = rest.substring(0, rest.indexOf('?'));
					rest = rest.substring(rest.indexOf('?') + 1);
				} else if (rest.startsWith("/")) {
					int hashIndex = rest.indexOf('#');
					if (hashIndex < 0) {
						this.path = rest;
						return;
					}
					this.path = rest.substring(0, hashIndex);
					this.fragment = rest.substring(hashIndex + 1);
					return;
				}

				if (rest.contains("#")) {
					this.query = rest.substring(0, rest.indexOf('#'));
					this.fragment = rest
							.substring(rest.indexOf('#') + 1);
					return;
				}

				// With no '/' and no '?', the remaining text is stored as the query and still
				// includes the host.
				this.query = rest;
				return;
			}

			if (URL == null) {
				return;
			}

			// The port is -1 when the URL names none; the fragment is taken from after the last
			// '#' of the raw string.
			this.port = URL.getPort();
			this.path = URL.getPath();
			this.query = URL.getQuery();
			if (this.url.contains("#")) {
				this.fragment = this.url.substring(this.url
						.lastIndexOf("#") + 1);

			}
		} catch (Exception e) {
			return;
		}
	}
}
