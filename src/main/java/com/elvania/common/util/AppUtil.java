package com.elvania.common.util;

import java.util.Locale;

/**
 * Plain-Java helpers for strings and numbers. The parse methods take values straight from server
 * rows and screens: null, blank or malformed input gives 0 rather than an exception.
 */
public class AppUtil {

	/**
	 * True for null, "" and strings of whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Null gives "", so the result can go straight into URLEncoder.
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Two decimals with a dot, e.g. 12.5f gives "12.50", so parseFloat reads it back.
	 */
	public static String formatAmount(float amount) {
		return String.format(Locale.US, "%.2f", amount);
	}
}
