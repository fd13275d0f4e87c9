package com.rennoren.activity.pomelo_game.util;

import java.text.Normalizer;

public class Utils {

	/**
	 * No pinyin table is bundled: Latin letters (accents dropped) and digits are kept in lower case,
	 * every other character becomes "#", so names group under A–Z or "#".
	 */
	public static String getPingYin(String name) {
		if (name == null) {
			return "";
		}
		String s = Normalizer.normalize(name, Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.getType(c) == Character.NON_SPACING_MARK) {
				continue;
			}
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append('#');
			}
		}
		return sb.toString();
	}
}
