/*
 * Resolves the device's country code from several sources in a fixed priority and answers region
 * questions about codes. getIsoCountryCode and getCountryCodeDetailed each walk a chain of stored
 * settings, SIM, network and locale values, fall back to "US", and cache their answer in a static
 * field that later calls return. The setters change the override, zp and locale inputs those
 * chains read. The is* helpers test a given code, and getCountryFlagUrl builds an image address
 * from one. All state is static and shared by every caller.
 */
package com.cmcm;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**全局变量类*/
public class GlobalEnv {

	/**
	 * Cache for getCountryCodeDetailed; setZpCountryCode resets it to "" so the next call
	 * recomputes.
	 */
	private static String countryCode;
	/**
	 * Cache for getIsoCountryCode, filled only when its chain reaches the SIM, network and locale
	 * stage; none of the setters clear it.
	 */
	private static String isoCountryCode;
	private static String zpCountryCode;
	private static String localCountry;
	private static String overrideCountryCode;

	private static final String[] euCountryCodes = { "BE", "BG", "CZ", "DK",
			"DE", "EE", "IE", "GR", "ES", "FR", "HR", "IT", "CY", "LV", "LT",
			"LU", "HU", "MT", "NL", "AT", "PL", "PT", "RO", "SI", "SK", "FI",
			"SE", "GB" };

	private static final String[] middleEastCountryCodes = { "PK", "JO", "SA",
			"KW", "QA", "OM", "LB", "SY", "IQ", "YE", "BH", "AE", "DZ", "MA",
			"TN", "EG", "LY", "SD", "TR" };

	/**
	 * Filled lazily from the arrays above on the first lookup, as fixed-size views.
	 */
	private static List<String> euCountries = new ArrayList<String>();
	private static List<String> middleEastCountries = new ArrayList<String>();

	/**
	 * Filled once at class load with 48 fixed values.
	 */
	private static final List<Integer> mobileCountryCodes = new ArrayList<Integer>();

	static {
		mobileCountryCodes.add(202);
		mobileCountryCodes.add(204);
		mobileCountryCodes.add(206);
		mobileCountryCodes.add(208);
		mobileCountryCodes.add(214);
		mobileCountryCodes.add(216);
		mobileCountryCodes.add(219);
		mobileCountryCodes.add(222);
		mobileCountryCodes.add(226);
		mobileCountryCodes.add(230);
		mobileCountryCodes.add(231);
		mobileCountryCodes.add(232);
		mobileCountryCodes.add(234);
		mobileCountryCodes.add(235);
		mobileCountryCodes.add(238);
		mobileCountryCodes.add(240);
		mobileCountryCodes.add(242);
		mobileCountryCodes.add(244);
		mobileCountryCodes.add(246);
		mobileCountryCodes.add(247);
		mobileCountryCodes.add(248);
		mobileCountryCodes.add(260);
		mobileCountryCodes.add(262);
		mobileCountryCodes.add(266);
		mobileCountryCodes.add(268);
		mobileCountryCodes.add(270);
		mobileCountryCodes.add(272);
		mobileCountryCodes.add(273);
		mobileCountryCodes.add(278);
		mobileCountryCodes.add(280);
		mobileCountryCodes.add(284);
		mobileCountryCodes.add(288);
		mobileCountryCodes.add(290);
		mobileCountryCodes.add(293);
		mobileCountryCodes.add(295);
		mobileCountryCodes.add(308);
		mobileCountryCodes.add(340);
		mobileCountryCodes.add(346);
		mobileCountryCodes.add(348);
		mobileCountryCodes.add(350);
		mobileCountryCodes.add(354);
		mobileCountryCodes.add(376);
		mobileCountryCodes.add(543);
		mobileCountryCodes.add(546);
		mobileCountryCodes.add(547);
		mobileCountryCodes.add(647);
		mobileCountryCodes.add(742);
		mobileCountryCodes.add(750);
	}

	/**
	 * A locally set code, then the override, then the server-sent code are checked before the
	 * cache, so setting any of them changes the next result even after a value has been cached.
	 */
	public static String getIsoCountryCode() {
		String countryCode = null;
		// 首先拿客户端自己判断地域
		try {
			countryCode = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
					.getCountryCodeLocal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(countryCode)) {
			return countryCode;
		}

		if (!TextUtils.isEmpty(overrideCountryCode)) {
			return overrideCountryCode;
		}

		try {
			countryCode = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
					.getString("server_country_code", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(countryCode)) {
			return countryCode;
		}

		if (!TextUtils.isEmpty(isoCountryCode)) {
			return isoCountryCode;
		}

		// SIM and network codes are consulted only when a SIM operator is present, and the network
		// code only when the SIM code is empty.
		if (hasSimCard()) {
			countryCode = getSimCountryCode();
			log("getISOCode code_3 = " + countryCode);
			if (TextUtils.isEmpty(countryCode)) {
				countryCode = getNetworkCountryCode();
			}
		}

		log("getISOCode code_4 = " + countryCode);

		if (TextUtils.isEmpty(countryCode)) {
			countryCode = getLocaleCountryCode();
		}

		log("getISOCode code_5 = " + countryCode);

		if (TextUtils.isEmpty(countryCode)) {
			countryCode = "US";
		}

		// Only this path writes the cache: a device without a SIM and with locale fr_FR caches
		// "FR", which later calls return unless an earlier source gets set.
		isoCountryCode = countryCode;
		return isoCountryCode;
	}

	private static void log(String msg) {
		// Logs only in debug builds; logger errors are printed, not thrown.
		if (CommonConflict.isDebug) {
			try {
				LogHelper.d("GlobalEnv", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getCountryCodeDetailed() {
		String code = null;

		// 首先拿客户端自己判断地域
		try {
			code = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
					.getCountryCodeLocal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(code)) {
			return code;
		}

		// Unlike getIsoCountryCode, this chain does not consult the override or the server-sent
		// code, and it tries the zp code between the network and the locale.
		if (!TextUtils.isEmpty(countryCode)) {
			return countryCode;
		}

		// Records each source tried and its value, e.g. "sim: network:DE " when the SIM code is
		// empty and the network gives DE; the string is logged before returning.
		StringBuilder sb = new StringBuilder();
		if (hasSimCard()) {
			code = getSimCountryCode();
			sb.append("sim:");
			sb.append(code);
			sb.append(" ");
			if (TextUtils.isEmpty(code)) {
				code = getNetworkCountryCode();
				sb.append("network:");
				sb.append(code);
				sb.append(" ");
			}
		}

		if (TextUtils.isEmpty(code)) {
			code = zpCountryCode;
			sb.append("zpcc:");
			sb.append(code);
			sb.append(" ");
		}

		if (TextUtils.isEmpty(code)) {
			code = getLocaleCountryCode();
			sb.append("locale:");
			sb.append(code);
			sb.append(" ");
		}

		if (TextUtils.isEmpty(code)) {
			code = "US";
			sb.append("default:");
			sb.append(code);
		}
		LogHelper.d("CountryCode", sb.toString());

		countryCode = code;
		return code;
	}

	public static void setOverrideCountryCode(String override) {
		overrideCountryCode = override;
	}

	public static void setZpCountryCode(String zpcc) {
		zpCountryCode = zpcc;
		// An empty string counts as unset in getCountryCodeDetailed, so this forces it to
		// recompute with the new zp code; isoCountryCode is left as is.
		countryCode = "";
	}

	public static boolean hasSimCard() {
		try {
			TelephonyManager tm = (TelephonyManager) ApplicationDelegate
					.getContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			// A non-empty SIM operator string counts as having a SIM; any exception, such as a
			// missing telephony service, gives false.
			String mcc_mnc = tm.getSimOperator();
			log("existSimCard mcc_mnc = " + mcc_mnc);
			if (!TextUtils.isEmpty(mcc_mnc)) {
				return true;
			}
		} catch (Exception e) {
			log("existSimCard Exception = " + e);
			e.printStackTrace();
		}

		return false;
	}

	public static String getNetworkCountryCode() {
		TelephonyManager tm = (TelephonyManager) ApplicationDelegate
				.getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Upper-cased when present, e.g. "de" becomes "DE"; an empty or null value is returned as
		// is.
		String countryIso = tm.getNetworkCountryIso();
		log("getNetworkCountryCode countryIso = " + countryIso);
		if (!TextUtils.isEmpty(countryIso)) {
			countryIso = countryIso.toUpperCase();
		}

		return countryIso;
	}

	public static String getSimCountryCode() {
		TelephonyManager tm = (TelephonyManager) ApplicationDelegate
				.getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		String countryIso = tm.getSimCountryIso();
		log("getSimCountryCode countryIso = " + countryIso);

		if (!TextUtils.isEmpty(countryIso)) {
			countryIso = countryIso.toUpperCase();
		}

		return countryIso;
	}

	public static String getLocaleCountryCode() {
		log("getLocaleCountryCode sLocalCountry = " + localCountry);
		// A code set through setLocaleCountryCode takes precedence over the system locale and is
		// returned without upper-casing; otherwise the result is never empty because a locale
		// without a country gives "US".
		if (!TextUtils.isEmpty(localCountry)) {
			return localCountry;
		}

		String countryIso = LocaleUtil.getLocale().getCountry();
		log("getLocaleCountryCode countryIso = " + countryIso);
		if (!TextUtils.isEmpty(countryIso)) {
			countryIso = countryIso.toUpperCase();
		} else {
			countryIso = "US";
		}

		return countryIso;
	}

	public static void setLocaleCountryCode(String localCountryCode) {
		localCountry = localCountryCode;
	}

	/**
	 * Whether the device's region is one of those that get the one-album photo upload (FillInfoAct).
	 * No file names those regions, so none does.
	 */
	private static final String[] UPLOAD_ALBUM_REGIONS = new String[0];

	/**
	 * Compares the resolved ISO code case-insensitively with each listed region; the context
	 * argument is not read.
	 */
	public static boolean isRegionEnabled(Context context) {
		String code = getIsoCountryCode();
		for (String region : UPLOAD_ALBUM_REGIONS) {
			if (region.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isJapan(String code) {
		// Each of these single-country helpers returns false for null or empty input and otherwise
		// compares case-insensitively with one code.
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("JP");
	}

	public static boolean isUnitedStates(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("US");
	}

	public static boolean isChina(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("CN");
	}

	public static boolean isTaiwan(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("TW");
	}

	public static boolean isIndonesia(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("ID");
	}

	public static boolean isIndia(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("IN");
	}

	public static boolean isVietnam(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("VN");
	}

	public static boolean isIran(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("IR");
	}

	public static boolean isGermany(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("DE");
	}

	public static boolean isBrazil(String code) {
		return TextUtils.isEmpty(code) ? false : code.equalsIgnoreCase("BR");
	}

	public static boolean isAnglophoneCountry(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}

		return countryCode.equalsIgnoreCase("GB")
				|| countryCode.equalsIgnoreCase("AU")
				|| countryCode.equalsIgnoreCase("NZ");
	}

	public static boolean isMiddleEastCountry(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}

		if (middleEastCountries.isEmpty()) {
			middleEastCountries = Arrays.asList(middleEastCountryCodes);
		}

		// Input is upper-cased and trimmed first, so " sa" matches "SA".
		return middleEastCountries.contains(countryCode.toUpperCase().trim());
	}

	public static boolean isEuCountry(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}

		if (euCountries.isEmpty()) {
			euCountries = Arrays.asList(euCountryCodes);
		}
		// Compared exactly as given, so "DE" matches but "de" or " DE" does not.
		return euCountries.contains(countryCode);
	}

	public static String getCountryFlagUrl(String countryCode) {
		String url = "";
		if (!TextUtils.isEmpty(countryCode)) {
			// The host-replaced base plus "/live/search3/" is followed by the upper-cased, trimmed
			// code and ".png", e.g. " gb" ends in "GB.png"; empty input gives "".
			url = HostDefine.replaceHost("http://cdn.example") + "/live/search3/";
			url += countryCode.toUpperCase().trim() + ".png";
		}
		return url;
	}
}
