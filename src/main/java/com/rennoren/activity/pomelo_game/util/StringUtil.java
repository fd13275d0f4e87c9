package com.rennoren.activity.pomelo_game.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** TextWatcher text and EditText.getText(). */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** A time of 0 counts as unset. */
	public static boolean isEmpty(long value) {
		return value == 0;
	}

	/** A null never equals anything, so a missing code cannot match. */
	public static boolean equalStr(String a, String b) {
		return a != null && a.equals(b);
	}

	/** Digits only; empty and null are not numeric. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static String andString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** Number of non-overlapping occurrences of sub in text. */
	public static int getStringHasStrSize(String text, String sub) {
		int count = 0;
		if (isEmpty(text) || isEmpty(sub)) {
			return 0;
		}
		int i = text.indexOf(sub);
		while (i >= 0) {
			count++;
			i = text.indexOf(sub, i + sub.length());
		}
		return count;
	}
}
