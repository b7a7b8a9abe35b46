/*
 * Classifies a URI string by its leading scheme, and turns a possibly relative href found in a
 * page into a full address. getSchemeCode compares the trimmed text's first characters without
 * regard to case and returns one of the short codes below, falling back to ENTIEYURI_NONE.
 * resolveUrl branches on a context code. For 0 it builds the address from the page url's host and
 * directory, for 1 or 5 it returns the trimmed href, and any other code gives href back untouched.
 */
package com.cm.common.http;

/**
 * @ClassName: URI
 * @Description: 简化的URI
 */
public class URI {

	/**
	 * Codes returned by getSchemeCode; the values do not follow declaration order, since HTTPS is
	 * 5.
	 */
	public static final short ENTIEYURI_NONE = 0;
	public static final short ENTIEYURI_HTTP = 1;
	public static final short ENTIEYURI_HTTPS = 5;
	public static final short ENTIEYURI_WAIS = 2;
	public static final short ENTIEYURI_MAILTO = 3;
	public static final short ENTIEYURI_JAVASCRIPT = 4;

	/**
	 * Matches only the first characters after trimming, ignoring case, so "https" and "http" both
	 * start with "http"; the fifth character decides between them. An input shorter than a
	 * prefix does not match it, and "http" with nothing after it gives ENTIEYURI_HTTP.
	 */
	public static short getSchemeCode(String anURI) {

		// Each branch checks the trimmed length first so that the indexed characters exist; a null
		// anURI throws here, because trim is called without a null check.
		if (anURI.trim().length() >= 4 && ((anURI.trim().toCharArray()[0] == 'h' || anURI.trim().toCharArray()[0] == 'H'))
				&& ((anURI.trim().toCharArray()[1] == 't' || anURI.trim().toCharArray()[1] == 'T'))
				&& ((anURI.trim().toCharArray()[2] == 't' || anURI.trim().toCharArray()[2] == 'T'))
				&& ((anURI.trim().toCharArray()[3] == 'p' || anURI.trim().toCharArray()[3] == 'P'))) {

			if (anURI.trim().length() > 4 && (anURI.trim().toCharArray()[4] == 's' || anURI.trim().toCharArray()[4] == 'S')) {
				return ENTIEYURI_HTTPS;
			} else {
				return ENTIEYURI_HTTP;
			}

		} else if (anURI.trim().length() >= 4 && ((anURI.trim().toCharArray()[0] == 'w' || anURI.trim().toCharArray()[0] == 'W'))
				&& ((anURI.trim().toCharArray()[1] == 't' || anURI.trim().toCharArray()[1] == 'T'))
				&& ((anURI.trim().toCharArray()[2] == 'a' || anURI.trim().toCharArray()[2] == 'A'))
				&& ((anURI.trim().toCharArray()[3] == 'i' || anURI.trim().toCharArray()[3] == 'I'))) {
			return ENTIEYURI_WAIS;
		} else if (anURI.trim().length() >= 6 && ((anURI.trim().toCharArray()[0] == 'm' || anURI.trim().toCharArray()[0] == 'M'))
				&& ((anURI.trim().toCharArray()[1] == 'a' || anURI.trim().toCharArray()[1] == 'A'))
				&& ((anURI.trim().toCharArray()[2] == 'i' || anURI.trim().toCharArray()[2] == 'I'))
				&& ((anURI.trim().toCharArray()[3] == 'l' || anURI.trim().toCharArray()[3] == 'L'))
				&& ((anURI.trim().toCharArray()[4] == 't' || anURI.trim().toCharArray()[4] == 'T'))
				&& ((anURI.trim().toCharArray()[5] == 'o' || anURI.trim().toCharArray()[5] == 'O'))) {
			return ENTIEYURI_MAILTO;
		} else if (anURI.trim().length() >= 10 && ((anURI.trim().toCharArray()[0] == 'j' || anURI.trim().toCharArray()[0] == 'J'))
				&& ((anURI.trim().toCharArray()[1] == 'a' || anURI.trim().toCharArray()[1] == 'A'))
				&& ((anURI.trim().toCharArray()[2] == 'v' || anURI.trim().toCharArray()[2] == 'V'))
				&& ((anURI.trim().toCharArray()[3] == 'a' || anURI.trim().toCharArray()[3] == 'A'))
				&& ((anURI.trim().toCharArray()[4] == 's' || anURI.trim().toCharArray()[4] == 'S'))
				&& ((anURI.trim().toCharArray()[5] == 'c' || anURI.trim().toCharArray()[5] == 'C'))
				&& ((anURI.trim().toCharArray()[6] == 'r' || anURI.trim().toCharArray()[6] == 'R'))
				&& ((anURI.trim().toCharArray()[7] == 'i' || anURI.trim().toCharArray()[7] == 'I'))
				&& ((anURI.trim().toCharArray()[8] == 'p' || anURI.trim().toCharArray()[8] == 'P'))
				&& ((anURI.trim().toCharArray()[9] == 't' || anURI.trim().toCharArray()[9] == 'T'))) {
			return ENTIEYURI_JAVASCRIPT;
		} else {
			return ENTIEYURI_NONE;
		}

	}

	/**
	 * 把有可能是相当路径的href转化为完成的URL地址
	 *
	 * @param href
	 *            :就是body中包含的href地址，有可能是相对路径
	 * @param contextType
	 *            :是网络还是本地文件；如果是本地文件，直接返回href本身即可；<br>
	 *            0 :是WEB 上下文环境，网络应用，需要补全路径<br>
	 *            1 :是File 上下文环境，本地应用，只需使用<br>
	 * @param url
	 *            :正在读取的WEB页面地址url,本参数只用于contextType =0 的时候<br>
	 * @return 完整的URL地址
	 */
	public static String resolveUrl(String href, short contextType, String url) {
		boolean locFlag = true;
		switch (contextType) {
		case 0:
			locFlag = false;
			break;
		case 1:
		case 5:
			locFlag = true;
			break;
		// Codes other than 0, 1 and 5 return before any null check, so a null href can come back
		// as null.
		default:
			// 其他类型原样返回
			return href;
		}
		try {
			// A null or empty href gives null, while a blank href is returned as given rather than
			// trimmed.
			if ((href == null) || (href.length() <= 0))
				return null;
			String trimmedHref = href.trim();
			if ((trimmedHref == null) || (trimmedHref.length() <= 0))
				return href;
			String url_tmp = "";
			// When url is null or empty, url_tmp stays empty; in context 0 the substring(0, 4)
			// below then throws and the catch returns an empty string, as it does for any url
			// shorter than four characters.
			if ((url != null) && (url.length() > 0)) {
				url_tmp = url.trim();
				if ((url_tmp == null) || (url_tmp.length() <= 0))
					return href;
			}
			href = trimmedHref;
			// Drops the query so that the slash searches below see only scheme, host and path; the
			// original url is still used for ? and # hrefs. A '?' at index 0 is kept.
			int tmpflag = url_tmp.indexOf('?');
			if (tmpflag > 0)
				url_tmp = url_tmp.substring(0, tmpflag);
			if (locFlag) {
				// 如果是本地或簡單文件,就只返回href本身即可
				return href;
			} // locFlag
			else { // 网络环境，需要补全路径
				// 首先的到域名的尾部
				int indexOfProtocalSign = ((url_tmp.substring(0, 4)).toLowerCase().compareTo("http")) == 0 ? 8 : 0;
				int indexOfSlash = indexOfProtocalSign > 0 ? url_tmp.indexOf('/', indexOfProtocalSign)
						: url_tmp.indexOf('/', 0);
				int indexOfDomain = indexOfSlash > 0 ? indexOfSlash : url_tmp.length();
				int indexOfLastSlash = url_tmp.lastIndexOf('/');
				indexOfLastSlash = (indexOfLastSlash < indexOfProtocalSign) ? url_tmp.length()
						: indexOfLastSlash;
				String path = "";
				if ((href.length() > 0) && (href.charAt(0) == '/')) {
					// 以/开头，拼接到域名之后
					path = url_tmp.substring(0, indexOfDomain);
				} else if ((href.charAt(0) == '?') || (href.charAt(0) == '#')) {
					// ?query 或 #fragment 直接拼接到页面地址之后
					String page = url.trim();
					int cut = page.indexOf('#');
					if (cut >= 0)
						page = page.substring(0, cut);
					cut = (href.charAt(0) == '?') ? page.indexOf('?') : -1;
					return (cut >= 0 ? page.substring(0, cut) : page) + href;
				} else if ((href.length() > 0) && ((href.charAt(0) != '.'))) {
					// sss/ddd.html
					path = url_tmp.substring(0, indexOfLastSlash);
				} else {
					// ./xxx.html->根路径本身，和单独的.都是路径本身！！；依次处理.或..
					path = url_tmp.substring(0, indexOfLastSlash);
					// Strips leading ../ segments. Each is removed only while the remaining text
					// is longer than three characters, and a leading ./ stays in href as is.
					String nakedPath = href;
					boolean doSpec = false;
					// Starts at -1 because the loop increments before testing, so it ends equal to
					// the number of ../ segments removed.
					int deep = -1; // 0 is current, 1 is parent, 2 is parent's
									// parent
					do {
						deep++;
						if ((nakedPath != null) && (nakedPath.length() > 3)) {
							doSpec = ((nakedPath.substring(0, 3)).compareTo("../")) == 0;
							if (doSpec) {
								nakedPath = nakedPath.substring(3, nakedPath.length());
							} // doSpec
						}
						else {
							doSpec = false;
						}
					} while (doSpec);
					while (deep-- > 0) {
						indexOfLastSlash = path.lastIndexOf('/');
						if (indexOfLastSlash > 0) {
							path = path.substring(0, indexOfLastSlash);
						}
					}
					href = nakedPath;
				} // else ./x.y
				// Joins base and href with exactly one slash: it adds one when neither side has
				// it, drops one from href when both do, and otherwise concatenates.
				if ((href.charAt(0) != '/') && (path.charAt(path.length() - 1) != '/')) {
					path = path + "/" + href;
				} else if ((href.charAt(0) == '/') && (path.charAt(path.length() - 1) == '/')) {
					path = path + href.substring(1, href.length()); // 去掉一个
				} else {
					path = path + href;
				}
				return path;
			}
		} catch (Exception ex) {
			// Any runtime exception, such as an out-of-range substring or a null url, yields an
			// empty string instead of propagating.
			return "";
		}
	}
}
