/*
 * Static helpers for account screens: input checks for email, password, phone and birthday, short
 * number labels such as "1.23M" or "3.46B", badge bitmaps and resource ids for user and anchor
 * levels, and portal URLs carrying the account's uid, token, device id, country and language. Most
 * methods stand alone. formatLargeCount hands values up to 999,000,000 to formatCount,
 * setLevelImage shows what getLevelBitmap draws, and getWithdrawUrl and getInviteUrl both end with
 * getCommonParams. The static URL fields are computed once when the class loads, while
 * getAcademyUrl and the URL builders read the portal base on every call.
 */
package com.cmcm.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.GlobalEnv;
import com.cmcm.LocaleUtil;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserUtils {
	public enum FollowType {
		FOLLOWING, FOLLOWERS;
	}

	public enum PageType {
		ME, OTHER, ME_TAG;
	}

	/**
	 * Unlike the static URL fields below, which capture the portal base once at class load, this
	 * reads it on every call.
	 */
	public static String getAcademyUrl() {
		return ServerAddressUtils.getPortalBaseUrl() + "/app/academy/dist/?source=liveEnd";
	}

	/**
	 * Null or empty input is false; otherwise the result is exactly what isEmailFormat returns.
	 */
	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		final boolean isEmailFormat = isEmailFormat(email);
		if (!isEmailFormat) {
			return false;
		}
		return true;
	}

	/**
	 * The '@' test only rejects early. The real check is a full match of the trimmed text against
	 * Android's EMAIL_ADDRESS pattern, so surrounding spaces are ignored, and any exception while
	 * matching counts as invalid.
	 */
	private static boolean isEmailFormat(String email) {
		if (null != email && email.contains("@")) {
			try {
				final Pattern emailAddress = Patterns.EMAIL_ADDRESS;
				final Matcher matcher = emailAddress.matcher(email.trim());
				return matcher.matches();
			} catch (Exception e) {
				// treated as an invalid address
			}
		}
		return false;
	}

	/**
	 * Only the length is checked, 6 to 20 characters inclusive, with any characters allowed:
	 * "abcdef" passes and "abcde" fails.
	 */
	public static boolean isValidPassword(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			return false;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			return false;
		}
		return true;
	}

	/**
	 * Both numbers must be non-empty and all digits. For US and JP, a 10-digit number must not
	 * start with 0 and an 11-digit one must: "1234567890" and "01234567890" pass, "0123456789"
	 * fails. ID needs 9 to 11 digits and CN exactly 11. The locale is compared case-insensitively,
	 * and any other locale, including null, accepts every digit string. areaCode is only checked
	 * for digits.
	 */
	public static boolean isValidPhone(String locale, String areaCode, String phoneNum) {
		if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phoneNum)) {
			return false;
		}
		if (!areaCode.matches("^[0-9]*$") || !phoneNum.matches("^[0-9]*$")) {
			return false;
		}
		if ("US".equalsIgnoreCase(locale)) {
			if (phoneNum.length() == 10) {
				if (phoneNum.charAt(0) == '0') {
					return false;
				}
			} else if (phoneNum.length() == 11) {
				if (phoneNum.charAt(0) != '0') {
					return false;
				}
			} else {
				return false;
			}
			return true;
		} else if ("ID".equalsIgnoreCase(locale)) {
			if (phoneNum.length() < 9 || phoneNum.length() > 11) {
				return false;
			}
			return true;
		} else if ("CN".equalsIgnoreCase(locale)) {
			if (phoneNum.length() != 11) {
				return false;
			}
			return true;
		} else if ("JP".equalsIgnoreCase(locale)) {
			if (phoneNum.length() == 10) {
				if (phoneNum.charAt(0) == '0') {
					return false;
				}
			} else if (phoneNum.length() == 11) {
				if (phoneNum.charAt(0) != '0') {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Values of 1,000,000 and up are shown in millions and 10,000 to 999,999 in thousands, with
	 * later digits cut off, not rounded; smaller or negative values are printed as they are. The
	 * remainder's digit count shows its leading zeros: 1,234,567 splits into 1 and 234567, giving
	 * "1.23M"; 1,050,000 has the five-digit remainder 50000, giving "1.05M"; 12,345,678 gives
	 * "12.3M" and 123,456,789 gives "123M".
	 */
	public static String formatCount(int count) {
		String str = "";
		if (count >= Math.pow(10, 6)) {
			Integer div = (int) (count / Math.pow(10, 6));
			Integer remain = (int) (count % Math.pow(10, 6));
			String sdiv = div.toString();
			String sremain = remain.toString();
			if (sdiv.length() >= 3) {
				str = sdiv + "M";
			} else if (sdiv.length() == 2) {
				if (sremain.length() == 6) {
					str = sdiv + "." + sremain.substring(0, 1) + "M";
				} else {
					str = sdiv + ".0M";
				}
			} else if (sdiv.length() == 1) {
				if (sremain.length() == 6) {
					str = sdiv + "." + sremain.substring(0, 2) + "M";
				} else if (sremain.length() == 5) {
					str = sdiv + ".0" + sremain.substring(0, 1) + "M";
				} else {
					str = sdiv + ".00M";
				}
			}
		} else if (count >= Math.pow(10, 4)) {
			// Thousands follow the same scheme with 10^3: 12,345 splits into 12 and 345, giving
			// "12.3K"; 12,045 has the two-digit remainder 45, giving "12.0K"; 123,456 gives
			// "123K".
			Integer div = (int) (count / Math.pow(10, 3));
			Integer remain = (int) (count % Math.pow(10, 3));
			String sdiv = div.toString();
			String sremain = remain.toString();
			if (sdiv.length() >= 3) {
				str = sdiv + "K";
			} else if (sdiv.length() == 2) {
				if (sremain.length() == 3) {
					str = sdiv + "." + sremain.substring(0, 1) + "K";
				} else {
					str = sdiv + ".0K";
				}
			} else if (sdiv.length() == 1) {
				if (sremain.length() == 3) {
					str = sdiv + "." + sremain.substring(0, 2) + "K";
				} else if (sremain.length() == 2) {
					str = sdiv + ".0" + sremain.substring(0, 1) + "K";
				} else {
					str = sdiv + ".00K";
				}
			}
		} else {
			str = String.valueOf(count);
		}
		return str;
	}

	/**
	 * Takes a decimal string, so counts beyond int range can be labelled. Up to 999,000,000 it
	 * parses to int and reuses formatCount. Text that is not a number throws NumberFormatException
	 * from BigDecimal, and a value below Integer.MIN_VALUE throws from Integer.parseInt.
	 */
	public static String formatLargeCount(String count) {
		String str = "";
		BigDecimal b1 = new BigDecimal(count);
		if (b1.compareTo(new BigDecimal(String.valueOf(999000000))) <= 0) {
			str = formatCount(Integer.parseInt(count));
		} else if (b1.compareTo(new BigDecimal(String.valueOf(999000000))) > 0 && b1.compareTo(new BigDecimal(Integer.MAX_VALUE)) <= 0) {
			BigDecimal b = new BigDecimal(count);
			DecimalFormat df2 = new DecimalFormat("0.00");
			str = df2.format((float) (b.intValue() / Math.pow(10, 9))) + "B";
		} else if (b1.compareTo(new BigDecimal(Integer.MAX_VALUE)) > 0) {
			// Above int range, this scale-2 division only counts the digits before the point, and
			// that count picks the decimals: 3,456,789,012 gives "3.46B", 34,567,890,123 gives
			// "34.6B", and three or more digits give none, so 345,678,901,234 gives "346B".
			BigDecimal result = b1.divide(new BigDecimal(Math.pow(10, 9)), 2, BigDecimal.ROUND_HALF_UP);
			System.out.println("result = " + result.toString());
			String rs = result.toString();
			int twoLastIndex = rs.indexOf(".");
			if (twoLastIndex != -1) {
				String sint = rs.substring(0, twoLastIndex);
				switch (sint.length()) {
				case 1:
					result = decimalScale(b1, Math.pow(10, 9), 2);
					str = result.toString() + "B";
					break;
				case 2:
					result = decimalScale(b1, Math.pow(10, 9), 1);
					str = result.toString() + "B";
					break;
				case 3:
					result = decimalScale(b1, Math.pow(10, 9), 0);
					str = result.toString() + "B";
					break;
				}
				if (sint.length() > 3) {
					result = decimalScale(b1, Math.pow(10, 9), 0);
					str = result.toString() + "B";
				}
			} else {
				if (rs.length() <= 3) {
					str = rs + "B";
				} else {
					str = rs + "B";
				}
			}
		}
		return str;
	}

	/**
	 * Divides b1 by th and rounds half up to newScale decimals; th comes from a double, which
	 * holds 10^9 exactly.
	 */
	private static BigDecimal decimalScale(BigDecimal b1, double th, int newScale) {
		return b1.divide(new BigDecimal(th), newScale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Counts UTF-16 char units, so the result equals cs.length(), and a character outside the
	 * Basic Multilingual Plane, such as an emoji, counts as 2. A null argument throws
	 * NullPointerException.
	 */
	public static int countChars(CharSequence cs) {
		int l = cs.length();
		int nleft = 0;
		for (int i = 0; i < l; i++) {
			char charAt = cs.charAt(i);
			nleft++;
		}
		return nleft;
	}

	/**
	 * birthday is only tested for emptiness; the comparison uses year, month and day. month is
	 * compared with Calendar.MONTH, so it must be zero-based (January is 0), unlike in isAdult.
	 * Returns true when the given date is today or earlier in the device's default time zone.
	 */
	public static boolean hasDatePassed(String birthday, int year, int month, int day) {
		if (TextUtils.isEmpty(birthday)) {
			return false;
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH);
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

		if (nowYear > year) {
			return true;
		} else if (nowYear == year) {
			if (nowMonth > month) {
				return true;
			} else if (nowMonth == month) {
				if (nowDay >= day) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * month is one-based here, since the current month is Calendar.MONTH plus 1. Years are
	 * compared first, then months, then days, so someone whose 18th birthday is today counts as
	 * adult: offsets 18, 0 and 0 give true.
	 */
	public static boolean isAdult(int year, int month, int day) {
		final Calendar instanceCurrent = Calendar.getInstance();
		int currentYear = instanceCurrent.get(Calendar.YEAR);
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int currentDay = Calendar.getInstance().get(Calendar.DATE);
		new StringBuilder().append("UserUtils :: isBirthdayValid() ").append("params: year = [").append(year).append("], month = [").append(month).append("], day = [").append(day).append("]").append("currentYear = [").append(currentYear).append("], currentMonth = [").append(currentMonth).append("], currentDay = [").append(currentDay)
				.append("]");
		int offset = currentYear - year;
		if (offset > 18) {
			return true;
		} else if (offset < 18) {
			return false;
		} else {
			offset = currentMonth - month;
			if (offset > 0) {
				return true;
			} else if (offset < 0) {
				return false;
			} else {
				offset = currentDay - day;
				if (offset < 0) {
					return false;
				}
				return true;
			}
		}
	}

	/**
	 * Returns true only when the text splits on '-' into exactly three integers, read as year,
	 * one-based month and day, that pass isAdult. Unpadded parts such as "1" parse the same as
	 * "01", and any parse error gives false.
	 */
	public static boolean isBirthdayStringValid(String birthdayString) {
		if (TextUtils.isEmpty(birthdayString)) {
			return false;
		}
		// e.g. 2015-05-06
		final boolean result;
		try {
			final String[] values = birthdayString.split("-");
			if (values.length == 3) {
				int year = Integer.parseInt(values[0]);
				int month = Integer.parseInt(values[1]);
				int day = Integer.parseInt(values[2]);
				result = isAdult(year, month, day);
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * When given one of the listed message or top-fan drawable ids, decodes that drawable
	 * unchanged; the value is compared as an id before it is treated as a level. Any other value
	 * has its number drawn onto a level background. Returns null when decoding fails or the
	 * decoded image has no size.
	 */
	public static Bitmap getLevelBitmap(int level) {
		final Context context = ApplicationDelegate.getContext();
		final Resources resources = context.getResources();
		if (level == R.drawable.fans_msg_icon) {
			return BitmapFactory.decodeResource(resources, R.drawable.fans_msg_icon);
		} else if (level == R.drawable.guardian_msg_icon) {
			return BitmapFactory.decodeResource(resources, R.drawable.guardian_msg_icon);
		} else if (level == R.drawable.guardian_msg_height_icon) {
			return BitmapFactory.decodeResource(resources, R.drawable.guardian_msg_height_icon);
		} else if (level == R.drawable.live_message_nearby) {
			return BitmapFactory.decodeResource(resources, R.drawable.live_message_nearby);
		} else if (level == R.drawable.ic_new_user) {
			return BitmapFactory.decodeResource(resources, level);
		} else if (level == R.drawable.topfans_top1 || level == R.drawable.topfans_top2 || level == R.drawable.topfans_top3) {
			return BitmapFactory.decodeResource(resources, level);
		}

		// the background is chosen from the clamped level, the text shows the level as given
		int clampedLevel = Math.max(Math.min(level, 150), 1);
		// level_1 covers 1 to 9, and above that each band of ten has its own background: 37 uses
		// level_30, 150 uses level_150, and 500 is clamped to 150.
		int id = R.drawable.level_1;
		if (clampedLevel > 9) {
			if (clampedLevel <= 19) {
				id = R.drawable.level_10;
			} else if (clampedLevel <= 29) {
				id = R.drawable.level_20;
			} else if (clampedLevel <= 39) {
				id = R.drawable.level_30;
			} else if (clampedLevel <= 49) {
				id = R.drawable.level_40;
			} else if (clampedLevel <= 59) {
				id = R.drawable.level_50;
			} else if (clampedLevel <= 69) {
				id = R.drawable.level_60;
			} else if (clampedLevel <= 79) {
				id = R.drawable.level_70;
			} else if (clampedLevel <= 89) {
				id = R.drawable.level_80;
			} else if (clampedLevel <= 99) {
				id = R.drawable.level_90;
			} else if (clampedLevel <= 109) {
				id = R.drawable.level_100;
			} else if (clampedLevel <= 119) {
				id = R.drawable.level_110;
			} else if (clampedLevel <= 129) {
				id = R.drawable.level_120;
			} else if (clampedLevel <= 139) {
				id = R.drawable.level_130;
			} else if (clampedLevel <= 149) {
				id = R.drawable.level_140;
			} else if (clampedLevel <= 150) {
				id = R.drawable.level_150;
			}
		}

		final Bitmap levelBitmap = BitmapFactory.decodeResource(resources, id);
		if (levelBitmap == null) {
			return levelBitmap;
		}
		int height = levelBitmap.getHeight();
		int width = levelBitmap.getWidth();

		if (height <= 0 || width <= 0) {
			return null;
		}

		int startX = width / 12;
		String levelStr = String.valueOf(level);

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		/* 去锯齿 */
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Levels 120 and up get gold text and lower levels white.
		if (level >= 120) {
			paint.setColor(Color.parseColor("#FFFFD900"));
		} else {
			paint.setColor(Color.parseColor("#FFFFFFFF"));
		}
		canvas.drawBitmap(levelBitmap, 0, 0, paint);

		// Integer division: a badge 36 pixels high gives 18 + 6 = 24-pixel text.
		float textSize = height / 2 + height / 6;
		paint.setTextSize(textSize);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// ascent is negative, so this baseline puts the middle of the text at the middle of the
		// image.
		float recOffset = (height - (fontMetrics.ascent + fontMetrics.descent)) / 2;

		// Paint aligns text left by default, so startX is where the text begins. On a badge 96
		// pixels wide, one digit starts at 8 + 48 = 56 and two digits at 48. Three digits start at
		// -6 + 48 = 42 and use a smaller size, 18 + 5 = 23 for a height of 36.
		if (1 == levelStr.length()) {
			startX += 0;
		} else if (2 == levelStr.length()) {
			startX = 0;
		} else if (3 == levelStr.length()) {
			startX = 0 - width / 16;
			textSize = height / 2 + height / 7;
			paint.setTextSize(textSize);
		}

		startX += width / 2;
		paint.setStrokeWidth(DimenUtils.dpToPx(3));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText(String.valueOf(level), startX, recOffset, paint);
		return bitmap;
	}

	/**
	 * 0 has its own icon. Negatives and 1 to 9 are bronze, the next three bands of ten are silver,
	 * gold and platinum, and 40 or more is diamond.
	 */
	public static int getAnchorLevelIcon(final int level) {
		int res = R.drawable.anchor_level_bronze_icon;
		if (level == 0) {
			res = R.drawable.anchor_level_bronze_icon_0;
		} else if (level < 10) {
			res = R.drawable.anchor_level_bronze_icon;
		} else if (level < 20) {
			res = R.drawable.anchor_level_silver_icon;
		} else if (level < 30) {
			res = R.drawable.anchor_level_gold_icon;
		} else if (level < 40) {
			res = R.drawable.anchor_level_platinum_icon;
		} else {
			res = R.drawable.anchor_level_diamond_icon;
		}
		return res;
	}

	/**
	 * Uses the same bands as getAnchorLevelIcon, except that 0 and negatives share the bronze
	 * background.
	 */
	public static int getAnchorLevelBg(int level) {
		int resId;
		if (level < 10) {
			resId = R.drawable.anchor_level_bronze_bg;
		} else if (level < 20) {
			resId = R.drawable.anchor_level_silver_bg;
		} else if (level < 30) {
			resId = R.drawable.anchor_level_gold_bg;
		} else if (level < 40) {
			resId = R.drawable.anchor_level_platinum_bg;
		} else {
			resId = R.drawable.anchor_level_diamond_bg;
		}
		return resId;
	}

	public static String formatLevelText(int level) {
		return "BLv." + level;
	}

	/**
	 * -1 and anything over 150 hide the view. Other values are shown, including other negatives,
	 * which getLevelBitmap clamps to the level-1 background. If the bitmap is null, the image is
	 * cleared but the view is still made visible.
	 */
	public static void setLevelImage(ImageView view, int lvl) {
		if (lvl == -1) {
			view.setVisibility(View.GONE);
		} else if (lvl > 150) {
			view.setVisibility(View.GONE);
		} else {
			view.setImageBitmap(getLevelBitmap(lvl));
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null view is ignored.
	 */
	public static void setFollowIcon(ImageView imageview, boolean isFollowed) {
		if (imageview != null) {
			if (isFollowed) {
				imageview.setImageResource(R.drawable.icon_list_following);
			} else {
				imageview.setImageResource(R.drawable.follow);
			}
		}
	}

	/**
	 * Picks a new-style anchor background using the same bands of ten as getAnchorLevelIcon and
	 * writes "BLv." plus the level over it in white. Returns null when decoding fails or the image
	 * has no size.
	 */
	public static Bitmap getAnchorLevelNewBitmap(int level) {
		Context context = ApplicationDelegate.getContext();
		final Bitmap levelBitmap = BitmapFactory.decodeResource(context.getResources(), level < 10 ? R.drawable.anchor_level_bronze_new_icon : level < 20 ? R.drawable.anchor_level_silver_new_icon : level < 30 ? R.drawable.anchor_level_gold_new_icon : level < 40 ? R.drawable.anchor_level_platinum_new_icon : R.drawable.anchor_level_diamond_new_icon);
		if (levelBitmap == null) {
			return levelBitmap;
		}
		int height = levelBitmap.getHeight();
		int width = levelBitmap.getWidth();

		if (height <= 0 || width <= 0) {
			return null;
		}

		int startX = width / 12;
		String levelStr = String.valueOf("BLv." + level);

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		/* 去锯齿 */
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FFFFFFFF"));
		canvas.drawBitmap(levelBitmap, 0, 0, paint);

		float textSize = height / 2 + height / 6;
		paint.setTextSize(textSize);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float recOffset = (height - (fontMetrics.ascent + fontMetrics.descent)) / 2;

		if (1 == levelStr.length()) {
			startX += 0;
		} else if (2 == levelStr.length()) {
			startX = 0;
		} else if (3 == levelStr.length()) {
			startX = 0 - width / 16;
			textSize = height / 3 + height / 5;
			paint.setTextSize(textSize);
		}

		// For the "BLv." text, startX ends as width/12 + width/4, which is 10 + 30 = 40 on a badge
		// 120 pixels wide.
		startX += width / 4;
		paint.setStrokeWidth(com.cmcm.live.utils.DimenUtils.dpToPx(3.0F));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText(levelStr, startX, recOffset, paint);
		return bitmap;
	}

	/**
	 * Both fields hold the same path and are fixed at class load; getDashboardUrl marks the test
	 * environment only by adding host=featuremix-qa to the query.
	 */
	public static final String dashboardUrl = ServerAddressUtils.getPortalBaseUrl() + "/app/fdashboard/dist/index.html";
	public static final String dashboardQaUrl = ServerAddressUtils.getPortalBaseUrl() + "/app/fdashboard/dist/index.html";

	public static String getDashboardUrl() {

		if (CommonConflict.isTestEnv) {
			return dashboardQaUrl + String.format("?country_code=%s&host=featuremix-qa", GlobalEnv.getIsoCountryCode());
		} else {
			return dashboardUrl + String.format("?country_code=%s", GlobalEnv.getIsoCountryCode());
		}
	}

	/**
	 * Returns 0 when withdrawal is not allowed. Otherwise it returns 1 when the remote beauty type
	 * is 1 or 2, and 2 for any other type.
	 */
	public static int getCashType(boolean canWithdraw) {
		int type = 2;
		if (RemoteConfig.getBeautyType() == 1 || RemoteConfig.getBeautyType() == 2) {
			type = 1;
		}

		if (canWithdraw) {
			return type;
		}
		return 0;
	}

	/**
	 * True only when the remote virtual-currency switch is on and the current account's country is
	 * in the US region.
	 */
	public static boolean isFeatureEnabled() {
		return CloudConfigDefine.isVirtualCurrencyUsSwitchOn() && CommonsSDK.isUsRegion(AccountManager.getInstance().getCurrentAccount().countryCode);
	}

	/**
	 * The new page places its query after "#/index?", inside the fragment, while the older pages
	 * use a plain query whose path depends on the test flag. Each form carries uid, session token
	 * and device id, then '&' and getCommonParams, such as
	 * "uid=123&token=abc&deviceid=xyz&area=US&lan=en". Values are inserted by String.format as
	 * they are.
	 */
	public static String getWithdrawUrl(boolean isNewFlag) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(ServerAddressUtils.getPortalBaseUrl());
		if (isNewFlag) {
			sBuilder.append("/app/newwithdraw/dist/index.html#/index?");
		} else {
			if (CommonConflict.isTestEnv) {
				sBuilder.append("/app/withdraw-dev/?");
			} else {
				sBuilder.append("/app/withdraw/?");
			}
		}
		final AccountManager accountManager = AccountManager.getInstance();
		final String accountId = accountManager.getUserId();
		final String token = SessionManager.getInstance().getToken();
		final String androidId = CommonsSDK.getSecureAndroidId(ApplicationDelegate.getContext());
		String uid = String.format("uid=%s&token=%s&deviceid=%s", accountId, token, androidId);
		sBuilder.append(uid);

		sBuilder.append("&").append(UserUtils.getCommonParams());
		LogUtils.log();
		return sBuilder.toString();
	}

	/**
	 * Appends "?uid=<id>&" and the common area and language parameters to the invite path, which
	 * is the same in both environments.
	 */
	public static String getInviteUrl() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(ServerAddressUtils.getPortalBaseUrl());
		if (CommonConflict.isTestEnv) {
			sBuilder.append("/media/invitev2/invite_details.html");
		} else {
			sBuilder.append("/media/invitev2/invite_details.html");
		}
		final AccountManager accountManager = AccountManager.getInstance();
		final String accountId = accountManager.getUserId();
		String uid = String.format("?uid=%s", accountId);
		sBuilder.append(uid).append("&").append(UserUtils.getCommonParams());
		return sBuilder.toString();
	}

	/**
	 * Returns "area=<ISO country>&lan=<language>", such as "area=US&lan=en", with no leading
	 * separator, so callers add '&' or '?'.
	 */
	public static String getCommonParams() {
		String country = GlobalEnv.getIsoCountryCode();
		String lan = LocaleUtil.getLocale().getLanguage();
		return String.format("area=%s&lan=%s", country, lan);
	}

	public static boolean allowDevMode = false;

	/**
	 * The static block builds the regex (.*)(\+|#|%|\\|"|'|/)+(.*), which matches any text
	 * containing at least one of + # % \ " ' /. It is a StringBuilder, so callers need toString()
	 * before using it as a pattern.
	 */
	public static final StringBuilder illegalCharPattern = new StringBuilder("");

	static {
		illegalCharPattern.append("(.*)");
		illegalCharPattern.append("(");
		illegalCharPattern.append("\\+|#|%|\\\\|\"|'|/");
		illegalCharPattern.append(")+");
		illegalCharPattern.append("(.*)");
	}

	// The helpers above under the names other code calls them by.
	public static final StringBuilder ILLEGAL_NAME_PATTERN = illegalCharPattern;
	/**
	 * These copy the dashboard strings, and ILLEGAL_NAME_PATTERN points at the same StringBuilder
	 * as illegalCharPattern, so appending through either name changes both.
	 */
	public static final String featureMixUrl = dashboardUrl;
	public static final String featureMixQaUrl = dashboardQaUrl;
	/**
	 * This is the getAcademyUrl address without its query, fixed at class load.
	 */
	public static final String SCHOOL_URL_PREFIX = ServerAddressUtils.getPortalBaseUrl() + "/app/academy/dist/";

	public static boolean a(String email) {
		return isValidEmail(email);
	}

	public static boolean b(String password) {
		return isValidPassword(password);
	}

	/**
	 * The int overload returns formatCount's label and the String overload returns
	 * formatLargeCount's, so 1234567 and "1234567" both give "1.23M".
	 */
	public static String formatNumber(int count) {
		return formatCount(count);
	}

	public static String formatNumber(String count) {
		return formatLargeCount(count);
	}

	/** True when the current uid ends with an even digit; the half of users that get the new withdraw page. */
	public static boolean isEvenUid() {
		// Only the last character counts: "1234" gives true and "1235" gives false. A trailing 0
		// counts as even, and an empty uid or a last character that is not a digit gives false.
		String uid = AccountManager.getInstance().getUserId();
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		char last = uid.charAt(uid.length() - 1);
		return Character.isDigit(last) && (last - '0') % 2 == 0;
	}

	/** The url with its parameters and the app language appended. */
	public static String getLanguageParamWithUrlParam(String url, String params) {
		// params is appended as it is, or as nothing when null. lan follows '&' if the joined text
		// already holds a '?', otherwise '?': "/page" with "?a=1" gives "/page?a=1&lan=en", and
		// "/page" with null gives "/page?lan=en".
		String lan = LocaleUtil.getLocale().getLanguage();
		String joined = url + (params == null ? "" : params);
		return joined + (joined.contains("?") ? "&" : "?") + "lan=" + lan;
	}

	/** The beauty level to apply: the cloud level when beauty is on, 0 when off. */
	public static int getBeautyLevel(boolean enable) {
		return enable ? RemoteConfig.getBeautyLevel() : 0;
	}
}
